/*
 * Keeps the friend list in a static list, loaded from ContactsDB the first time getInstance runs,
 * and answers lookups and filters by scanning it. Methods that change friends write to ContactsDB
 * and then update or reload the cached list. getInstance stores the passed context on every call,
 * and later database calls use the last one stored; recycle drops both the instance and the list
 * so the next getInstance reloads from the database.
 */
package com.renvitro.app.core.androidpn.utils;

import android.content.Context;

import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.im.contact.CharacterParser;
import com.renvitro.app.core.im.db.ContactsDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendsHelp {
	private static FriendsHelp friendsHelp = null;
	private static List<Friendship> friendList = null;
	private static Context mContext;
	private CharacterParser characterParser;
	/**
	 * 获取实例
	 * @param context 上下文
	 * @return FriendsHelp 辅助类
	 */
	public static FriendsHelp getInstance(Context context) {
		mContext = context;
		if (friendsHelp == null) {
			friendsHelp = new FriendsHelp();
			// The empty list is replaced at once by the result of getAll, so the cache is whatever
			// list object ContactsDB returns.
			friendList = new ArrayList<Friendship>();
			friendList = ContactsDB.getInstance(mContext).getAll();
		}
		return friendsHelp;
	}
	
	/**
	 * After recycle, every lookup on an old reference would iterate a null list, so callers must
	 * go through getInstance again.
	 */
	public static void recycle(){
		friendsHelp = null;
		friendList = null;
	}

	private FriendsHelp() {
		characterParser = CharacterParser.getInstance();
	}

	/**
	 * 获取好友列表
	 * @return List<Friendship> 好友列表
	 */
	public List<Friendship> getFriendList() {
		// Returns the cached list itself rather than a copy, so changes made by callers show up in
		// every later lookup.
		return friendList;
	}

	public static void setFriendsHelp(FriendsHelp friendsHelp) {
		FriendsHelp.friendsHelp = friendsHelp;
	}

	/**
	 * 获取正常好友的列表
	 * @return List<Friendship> 结果列表
	 */
	public List<Friendship> getConfirmedFriends() {
		List<Friendship> confirmedList = new ArrayList<Friendship>();
		// Keeps entries whose status and type are both 1; the returned list is new but holds the
		// cached objects.
		for (Friendship temp : friendList) {
			if ((temp.getFriendStatus() == 1)
					&& (temp.getFriendType() == 1)) {
				confirmedList.add(temp);
			}
		}
		return confirmedList;
	}

	/**
	 * 获取服务号列表
	 * @return List<Friendship> 服务号列表
	 */
	public List<Friendship> getSps() {
		List<Friendship> sps = new ArrayList<Friendship>();
		for (Friendship temp : friendList) {
			if ((temp.getFriendStatus() == 1)
					&& (temp.getFriendType() == 3)) {
				sps.add(temp);
			}
		}
		return sps;
	}
	/**
	 * 获取非服务号列表
	 * @return List<Friendship> 非服务号列表
	 */
	public List<Friendship> getFriendsIgnoreSp() {
		List<Friendship> others = new ArrayList<Friendship>();
		for (Friendship temp : friendList) {
			// Unlike getSps, status is not checked here, so type-3 entries are dropped whatever
			// their status.
			if (!(temp.getFriendType() == 3)) {
				others.add(temp);
			}
		}
		return others;
	}
	
	/**
	 * 通过类型获取好友列表
	 * @param type 目标类型
	 * @return List<Friendship> 结果列表
	 */
	public List<Friendship> getFriendsByType(int type) {
		List<Friendship> others = new ArrayList<Friendship>();
		for (Friendship temp : friendList) {
			if (temp.getFriendType() == type) {
				others.add(temp);
			}
		}
		return others;
	}

	/**
	 * 通过用户ID获取拥有用户信息的对象
	 * @param friendId 用户ID
	 * @return Friendship 返回好友信息对象
	 */
	public Friendship getFriendship(long friendId) {
		Friendship temp = null;
		// Linear scan; the first entry with this friend id wins, and null is returned when none
		// matches.
		for (int i = 0; i < friendList.size(); i++) {
			if (friendList.get(i).getFriendId() == friendId) {
				temp = friendList.get(i);
				break;
			}
		}
		return temp;
	}

	/**
	 * 通过ID判断是否是好友
	 * @param friendId 用户ID
	 * @return boolean true：是 false：不是
	 */
	public boolean isFriend(long friendId) {
		// Needs status 1 as well as a matching id, whereas containFriend accepts any status.
		for (Friendship temp : friendList) {
			if ((temp.getFriendId() == friendId)
					&& (temp.getFriendStatus() == 1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 通过用户ID获取好友关系的ID
	 * @param userID 用户ID
	 * @return Long 好友关系的ID ，没有则为空
	 */
	public Long getFriendshipId(long userID) {
		Long temp = null;
		for (Friendship f : friendList) {
			if (f.getFriendId() == userID) {
				temp = f.getId();
				break;
			}
		}
		return temp;
	}
	
	/**
	 * 通过好友ID获取好友的状态码
	 * @param friendId 申请方的ID
	 * @return int 申请方的状态码
	 */
	public int getFriendStatus(long friendId) {
		int temp = -1;
		for (Friendship f : friendList) {
			if (f.getFriendId() == friendId) {
				temp = f.getFriendStatus();
				break;
			}
		}
		return temp;
	}
	
	/**
	 * 通过用户ID获好友类型
	 * @param friendId 好友ID
	 * @return int 好友类型
	 */
	public int getFriendType(long friendId) {
		int temp = -1;
		for (Friendship f : friendList) {
			if (f.getFriendId() == friendId) {
				temp = f.getFriendType();
				break;
			}
		}
		return temp;
	}
	/**
	 * 通过好友对象添加好友
	 * @param friendship 好友信息对象
	 */
	public void add(Friendship friendship) {
		// filledData sets the sort letter on the passed object itself, the row is written to
		// ContactsDB, and then an equal cached entry (by Friendship.equals) is replaced at its old
		// index; otherwise the new one is appended.
		Friendship temp = filledData(friendship);
		ContactsDB.getInstance(mContext).insertFriend(temp);
		synchronized (friendList) {
			if (friendList.contains(temp)) {
				int index = friendList.indexOf(temp);
				friendList.remove(index);
				friendList.add(index, temp);
			} else {
				friendList.add(temp);
			}
		}
	}

	/**
	 * 通过好友列表批量添加好友
	 * @param fs 好友信息对象列表
	 */
	public void addAll(List<Friendship> fs) {
		// The cache is not merged with fs but cleared and reloaded from ContactsDB, so it ends up
		// holding every stored row, including rows not in fs. The same list object is kept, so
		// lists already returned by getFriendList stay current.
		List<Friendship> temp = filledData(fs);
		ContactsDB.getInstance(mContext).insertFriendList(temp);
		synchronized (friendList) {
			friendList.clear();
			friendList.addAll(ContactsDB.getInstance(mContext).getAll());
		}
	}
	
	/**
	 * 改变好友信息状态
	 * @param id 好友ID
	 * @param Status 好友信息状态
	 */
	public void changeStatus(long id, int Status) {
		// Every entry with this friend id is updated, and each one triggers its own database
		// update; no match means no database write.
		for (Friendship f : friendList) {
			if (f.getFriendId() == id) {
				f.setFriendStatus(Status);
				ContactsDB.getInstance(mContext).updateFriendshipStatus(id,
						Status);
			}
		}

	}
	
	/**
	 * 判断是否有改好友ID
	 * @param friendId 好友ID
	 * @return 存在为true 不存在为false
	 */
	public boolean containFriend(long friendId) {
		for (Friendship temp : friendList) {
			if (temp.getFriendId() == friendId)
				return true;

		}
		return false;
	}
	
	/**
	 * 判断该好友关系ID是否存在于好友列表里
	 * @param friendshipId 好友关系ID
	 * @return 存在为true 不存在为false
	 */
	public boolean containFriendshipId(long friendshipId) {
		for (Friendship temp : friendList) {
			if (temp.getId() == friendshipId)
				return true;
		}
		return false;
	}

	/**
	 * 删除所有好友
	 */
	public void del() {
		ContactsDB.getInstance(mContext).deleteAll();
		synchronized (friendList) {
			friendList.clear();
		}
	}

	/**
	 * 删除某一类类型的好友
	 * @param type 好友类型
	 */
	public void del(int type) {
		try {
			ContactsDB.getInstance(mContext).deleteTargetType(type);
			synchronized (friendList) {
				// Unlike the other delete methods, this assigns a new list object, so lists
				// already returned by getFriendList no longer track the cache. Any exception from
				// the delete or the reload is swallowed, and the cache keeps its old contents.
				friendList = ContactsDB.getInstance(mContext).getAll();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 通过ID删除此好友的信息
	 * @param userID
	 */
	public void del(long userID) {
		ContactsDB.getInstance(mContext).deleteTargetFriend(userID);
		synchronized (friendList) {
			// The iterator's remove lets every entry with this id be deleted during the scan
			// without a ConcurrentModificationException.
			Iterator<Friendship> iter = friendList.iterator();
			while (iter.hasNext()) {
				Friendship temp = iter.next();
				if (temp.getFriendId() == userID) {
					iter.remove();
				}
			}
		}
	}
	/**
	 * 通过好友信息删除此好友
	 * @param friendship 好友信息对象
	 */
	public void del(Friendship friendship) {
		ContactsDB.getInstance(mContext).deleteTargetFriend(
				friendship.getFriendId());
		synchronized (friendList) {
			Iterator<Friendship> iter = friendList.iterator();
			while (iter.hasNext()) {
				Friendship temp = iter.next();
				if (temp.getFriendId() == friendship.getFriendId()) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * 通过好友的ID获取名字
	 * @param friendId 好友ID
	 * @return String 好友名
	 */
	public String getNameById(long friendId) {
		// Falls back from nickname to friend name to the id as decimal text; for example, an empty
		// nickname, a null name and id 42 give "42". An empty string comes back only when no
		// friend has the id.
		Friendship temp = getFriendship(friendId);
		String name = "";
		if (temp != null) {
			name = temp.getNickName();
			if ((name == null) || (name.equals(""))) {
				name = temp.getFriendName();
				if ((name == null) || (name.equals(""))) {
					name = temp.getFriendId() + "";
					if ((name == null) || (name.equals("")))
						;
				}
			}
		}
		return name;
	}

	/**
	 * 初始化所有好友的被选中状态
	 */
	public void initSelected() {
		for (Friendship temp : friendList) {
			temp.setSelected(false);
		}
	}

	/**
	 * 填充好友列表信息
	 * @param date 好友对象列表
	 * @return List<Friendship> 好友信息列表
	 */
	public List<Friendship> filledData(List<Friendship> date) {
		for (int i = 0; i < date.size(); i++) {
			Friendship friend = date.get(i);
			filledData(friend);
		}
		return date;
	}
	/**
	 * 填充好友列表信息
	 * @param friend 单个好友对象
	 * @return Friendship 好友信息
	 */
	public Friendship filledData(Friendship friend) {
		// 汉字转换成拼音
		if (friend.getSortLetters() == null
				|| friend.getSortLetters().equals("")) {
			// Only runs when no sort letter is set. An empty pinyin gets the sort letter "#".
			String pinyin = characterParser.getSelling(friend.getFriendName());
			// For example, a pinyin of "zhang" gives "Z" and is kept, while a pinyin starting with
			// a digit gives that digit, which fails the A-Z test and becomes "#".
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				friend.setSortLetters(sortString.toUpperCase());
			} else {
				friend.setSortLetters("#");
			}
		}
		return friend;
	}
}
