/*
 * Caches the group list in a static list, loaded from GroupsDB on the first getInstance call, and
 * keeps it in step with database writes; adding a group also asks ImNet to query its details.
 * recycle drops the instance and the list so the next getInstance reloads from the database.
 */
package com.renvitro.app.core.androidpn.utils;

import android.content.Context;

import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.db.GroupInfoDB;
import com.renvitro.app.core.im.db.GroupsDB;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.NewsDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupsHelp {
	
	private static GroupsHelp groupsHelp=null;
	
	private static List<Group> groupList=null;
	
	private static Context mContext;
	/**
	 * 获取群组列表辅助类
	 * @param context 上下文
	 * @return GroupsHelp 帮助类实例
	 */
	public static GroupsHelp getInstance(Context context) {
		mContext=context;
		if (groupsHelp == null) {
			groupsHelp = new GroupsHelp();
			groupList=new ArrayList<Group>();
			groupList=GroupsDB.getInstance(mContext).getAll();
		} 
		
		return groupsHelp;
	}
	public static void recycle(){
		groupsHelp = null;
		groupList = null;
	}
	
	private GroupsHelp(){
		
	}
	
	public  List<Group> getGroupList() {
			return groupList;
	}
	
	public  Group getGroup(long groupId) {
		for(Group temp:groupList){
			if(temp.getId()==groupId){
				return temp;
			}
		}
		return null;
	}
	
	/**
	 * 添加群组
	 */
	public void addGroup(Group group) {
		GroupsDB.getInstance(mContext).updateOrInsert(group);
		ImNet.getInstance(mContext).queryGroupInfo(""+group.getId());
		// Equality follows Group.equals; a match is replaced at its old index, and otherwise the
		// group is appended.
		if (groupList.contains(group)) {
			int index=groupList.indexOf(group);
			synchronized (groupList) {
				groupList.remove(index);
				groupList.add(index, group);
			}
		} else {
			synchronized (groupList) {
				groupList.add(group);
			}
		}
	}


	/**
	 * 添加群组列表
	 */
	public void addGroupList(List<Group> list) {
		// The list is first replaced by the given groups, which are then written to the database.
		// The loop then calls queryGroupInfo and addGroup for each group, so every group is
		// queried twice and written again, and addGroup replaces each entry in place.
		synchronized (groupList) {
			groupList.clear();
			groupList.addAll(list);
		}
		GroupsDB.getInstance(mContext).updateOrInsert(list);
		for (Group group : list) {
			ImNet.getInstance(mContext).queryGroupInfo(""+group.getId());
			addGroup(group);
		}
	}


	public boolean contain(long groupId) {
		for(Group temp:groupList){
			if(temp.getId()==groupId){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除群组
	 */
	public void del(long id) {
		// Removes the group row, its stored info, and the news and group-chat history stored under
		// code 7 for this id, then drops every cached entry with the id.
		GroupsDB.getInstance(mContext).delGroup(id);
		GroupInfoDB.getInstance(mContext).delInfoByID(id);
		NewsDB.getInstance(mContext).deleteTargetMsg(7, id);
		MessagesDB.getInstanceGroupChat(mContext).deleMsgHistory(7, id);
		Iterator<Group> iter = groupList.iterator();
		synchronized (groupList) {
			while (iter.hasNext()) {
				Group temp = iter.next();
				if (temp.getId() == id) {
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * 删除所有群组
	 */
	public void delAll(){
		GroupsDB.getInstance(mContext).delAll();
		synchronized (groupList) {
			groupList.clear();
		}
	}

}
