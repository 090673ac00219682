/*
 * Models a paged friend-list response. The outer SuperParser subclass wraps a FriendListInner,
 * which holds a list of Friendship entries along with totalCount, pageSize and pageNo. A main
 * method parses a sample JSON response with the Gson instance from XmppTool and prints the result.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.parser.SuperParser;
import com.google.gson.Gson;

import java.util.List;

public class FriendList extends SuperParser {
	private FriendListInner friendList;

	public FriendListInner getFriendList() {
		return friendList;
	}

	public void setFriendList(FriendListInner friendList) {
		this.friendList = friendList;
	}

	public class FriendListInner {
		private List<Friendship> list;
		/**
		 * In the sample parsed by main, totalCount 7, pageSize 50 and pageNo 1 come with a
		 * seven-entry list.
		 */
		int totalCount,pageSize,pageNo;

		public List<Friendship> getList() {
			return list;
		}

		public void setList(List<Friendship> list) {
			this.list = list;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}

	}

	/**
	 * Runs as a plain Java program without Android and prints the toString of the parsed
	 * FriendList.
	 */
	public static void main(String[] args) {
		String mm = "{\"code\":\"1\",\"friend_list\":{\"totalCount\":7,\"pageSize\":50,\"pageNo\":1,\"list\":[{\"id\":1,\"userId\":1,\"friendId\":2,\"friendName\":\"a\",\"friendStatus\":1,\"friendType\":1,\"gmtModified\":\"2014-07-23 01:33:51\",\"gmtCreated\":\"2014-07-29 09:55:39\",\"isDeleted\":0},{\"id\":2,\"userId\":1,\"friendId\":2,\"friendName\":\"friend2\",\"friendStatus\":1,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:14:38\",\"gmtCreated\":\"2014-07-29 09:55:40\",\"isDeleted\":0},{\"id\":4,\"userId\":1,\"friendId\":3,\"friendName\":\"friend3\",\"friendStatus\":1,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:20:27\",\"gmtCreated\":\"2014-07-29 09:55:41\",\"isDeleted\":0},{\"id\":6,\"userId\":1,\"friendId\":4,\"friendName\":\"friend4\",\"friendStatus\":3,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:21:11\",\"gmtCreated\":\"2014-07-29 09:55:43\",\"isDeleted\":1},{\"id\":8,\"userId\":1,\"friendId\":5,\"friendName\":\"friend5\",\"friendStatus\":3,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:21:39\",\"gmtCreated\":\"2014-07-29 09:55:44\",\"isDeleted\":0},{\"id\":10,\"userId\":1,\"friendId\":6,\"friendName\":\"friend6\",\"friendStatus\":3,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:22:08\",\"gmtCreated\":\"2014-07-29 09:55:45\",\"isDeleted\":0},{\"id\":12,\"userId\":1,\"friendId\":7,\"friendName\":\"friend7\",\"friendStatus\":3,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:46:26\",\"gmtCreated\":\"2014-07-29 09:55:46\",\"isDeleted\":0}]},\"info\":\"操作好友信息成功\"}";
		// The sample names the page "friend_list" while the field is friendList, so whether it is
		// filled depends on how XmppTool's Gson is set up.
		Gson gson = XmppTool.getGson();
		System.out.println(gson.fromJson(mm, FriendList.class));
	}
}
