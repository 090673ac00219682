/*
 * Holds the GroupInfo of one group, loaded from GroupInfoDB, and answers member queries and
 * applies member changes to both the database and the in-memory relations list. getInstance caches
 * a single helper and rebuilds it, reloading from the database, only when asked for a group id
 * other than the one last loaded. The static makeAvatar builds a composite circular picture from
 * the user's own head and the images of selected users.
 */
package com.renvitro.app.core.androidpn.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.model.GroupInfo;
import com.renvitro.app.core.androidpn.model.GroupMember;
import com.renvitro.app.core.im.common.ISelect;
import com.renvitro.app.core.im.db.GroupInfoDB;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.imuuploadimage.MyHead;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.volley.mediacache.ImuBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoHelp {

	private static GroupInfoHelp groupInfoHelp=null;
	private static Context mContext;
	public static int MAX_HEAD_IN_AVATAR=5;
	/**
	 * Starts at -1 so the first getInstance always builds a helper. Because it is static, it is
	 * overwritten whenever another id is requested, replacing the helper that earlier callers may
	 * still hold.
	 */
	private static long groupId=-1;
	private GroupInfo groupInfo;
	GroupInfoDB db;


	private GroupInfoHelp(Context context,long id){
		mContext=context;
		groupId=id;
		db  = GroupInfoDB.getInstance(context);
		// Most methods call getRelations on this value without a null check; only getMemberById
		// tolerates a null member list.
		groupInfo=db.getInfoByID(id);
	}
	
	public static GroupInfoHelp getInstance(Context context, long id) {
		if (groupId != id) {
			groupInfoHelp = new GroupInfoHelp(context,id);
		} 
		return groupInfoHelp;
	}
	
	public static GroupInfoHelp getInstance(Context context, String id) {
		// Long.parseLong throws NumberFormatException when id is not a decimal number.
		if (groupId != Long.parseLong(id)) {
			groupInfoHelp = new GroupInfoHelp(context,Long.parseLong(id.trim()));
		} 
		return groupInfoHelp;
	}
	
	/**
	 * 获取群组信息
	 * @return GroupInfo 群组信息对象
	 */
	
	public GroupInfo getGroupInfo() {
		return groupInfo;
	}
	
	public Group getGroup() {
		return groupInfo.getGroup();
	}
	
	public void setGroupInfo(GroupInfo groupInfo) {
		db.updateOrInsert(groupInfo);
		this.groupInfo=groupInfo;
	}
	
	public List<GroupMember> getMemberList(){
		return groupInfo.getRelations();
	}
	
	public GroupMember getHolder(){
		// Returns the first member with role 1, or null when no member has it.
		for( GroupMember member: groupInfo.getRelations()){
			if(member.getGroupRole()==1){
				return member;
			}
		}
		return null;
	}
	
	public List<GroupMember> getAdmins(){
		List<GroupMember> temp =new ArrayList<GroupMember>();
		for( GroupMember member: groupInfo.getRelations()){
			if(member.getGroupRole() == 2){
				temp.add(member);
			}
		}
		return temp;
	}
	
	public List<GroupMember> getBaseMembers(){
		List<GroupMember> temp =new ArrayList<GroupMember>();
		for( GroupMember member: groupInfo.getRelations()){
			if(member.getGroupRole() == 3){
				temp.add(member);
			}
		}
		return temp;
	}
	
	/**
	 * 群用户ID 获取成员信息
	 * @param id 用户ID 
	 * @return GroupMember 群成员信息，没有则为空
	 */
	public GroupMember getMemberById(long id){
		List<GroupMember> members =groupInfo.getRelations();
		if(members!=null){
			for(GroupMember temp:members){
				if(temp.getUserId() == id){
					return  temp;
				}
			}
		}
		return null;
	}
	
	/**
	 * 添加群成员
	 * @param member 群成员
	 * @return true 成功 false 失败
	 */
	public boolean addMember(GroupMember member) {
		boolean result;
		synchronized (groupInfo.getRelations()) {
			// An equal member (by GroupMember.equals) is removed from the list and the database,
			// and the new one is then appended at the end. A replaced member therefore moves to
			// the last position before it is written to the database.
			if (groupInfo.getRelations().contains(member)) {
				int index=groupInfo.getRelations().indexOf(member);
				GroupMember temp= groupInfo.getRelations().remove(index);
				db.delMember(groupId, temp);
				
			}
			result=groupInfo.getRelations().add(member);
		}
		db.addMember(groupId, member);
		return result;
	}
	
	/**
	 * 删除群成员
	 * @param member 群成员
	 * @return true 成功 false 失败
	 */
	public boolean delMember(GroupMember member){
		// The database delete runs regardless; the result reports only whether the in-memory list
		// held the member.
		db.delMember(groupId, member);
		boolean result;
		synchronized (groupInfo.getRelations()) {
			result=  groupInfo.getRelations().remove(member);
		}
		return result;
	}

	/**
	 * 修改群成员权限
	 * @param member 群成员
	 * @param role 角色 
	 * @return true 成功 false 失败
	 */
	public boolean setGroupRole(GroupMember member,int role){
		// The role is written to the database even when the member is not cached, in which case
		// false is returned; only the first cached entry with the user id is changed.
		db.setRole(groupId, member, role);
		for( GroupMember temp: groupInfo.getRelations()){
			if(temp.getUserId()==member.getUserId()){
				temp.setGroupRole(role);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是否存在此ID为群用户ID的用户
	 * @param userId  群用户ID 
	 * @return true 存在 false 不存在
	 */
	public boolean containMember(long userId){
		for( GroupMember temp: groupInfo.getRelations()){
			if(temp.getUserId()==userId){
				return true;
			}
		}		
		return false;
	}
	
	public boolean delThiz(){
		// Delegates to GroupsHelp.del, which removes the group's database rows, its messages and
		// its cached entry. This helper's own groupInfo is left as it is, and true is always
		// returned.
		GroupsHelp.getInstance(mContext).del(groupId);
		return true;
	}
	
	/**
	 * 生成群聊头像
	 * @param mContext 上下文
	 * @param selectedList 选择用户列表 
	 * @return Bitmap 返回位图
	 */
	public static Bitmap makeAvatar(Context mContext ,List<ISelect> selectedList){
		// 先取出自己的头像，再取出所选用户的头像
		int num=0;
		List<Bitmap> avatars=new ArrayList<Bitmap>();
		if(MyHead.getInstance(mContext.getApplicationContext()).hasHead()){
			avatars.add(MyHead.getInstance(mContext.getApplicationContext()).load());
			num++;
		}
		for(ISelect select:selectedList){
			// The user's own head counts toward MAX_HEAD_IN_AVATAR. For example, with an own head
			// and six selected users who have images, only the first four are fetched, giving
			// five. A null fetch result is skipped without counting.
			if(num<MAX_HEAD_IN_AVATAR && select.getImage()!=null){
				ImuBitmap temp = MediaCacheUtil.getInstance(mContext.getApplicationContext()).getNetBitmap(
						select.getImage(), true, NetImg.QUALITY_THUMBNAIL);
				if (temp != null) {
					avatars.add(temp.bitmap);
					num++;
				}
			}
		}
		// With no pictures at all, the default group avatar is returned in circular form.
		if(avatars.isEmpty()){
			return CircleBitmap.getcircleBitmap(BitmapUtils.drawable2Bitmap(mContext.getResources().getDrawable(R.drawable.group_avatar_default)));
		}
		
		return CircleBitmap.getMultiCircleBitmap(avatars, 58, mContext.getResources().getColor(R.color.background), 1);
	}
	

}
