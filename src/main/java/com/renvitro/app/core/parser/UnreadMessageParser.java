/*
 * Holds unread notices as a list of MyMessage records that starts empty. The meaning of each
 * record's content fields depends on its noticeId value.
 */
package com.renvitro.app.core.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 未读信息
 */
public class UnreadMessageParser extends SuperParser{
	/**
	 * Starts empty, so readers can iterate it without a null check.
	 */
	public List<MyMessage> notices = new ArrayList<MyMessage>();
	
	/**
	 * Static nested class, so instances can be created without an enclosing UnreadMessageParser.
	 * Fields are public and have no accessors.
	 */
	public static class MyMessage {
	    /** 未读消息相应的消息ID */
	    public long noticeMsgId;
	    /** 1、私信；2、动弹评论；3、动弹 @；4、管理员加精；5、动弹点赞；6、新关注者；7、群聊天评论；8、群聊天 @；
	         9、同步校内园；10、小恩公告；11、ALLIMU日报；12、大管家正常消息；13、系统正常消息；14、止步通知；15、淘宝价格变化；*/
	    public long noticeId;
	    /** 通知内容。*/
	    public String noticeContent;
	    /** 哪个用户给登录用户发的消息 */
	    public long fromUserId;
	    /** 用户昵称 */
	    public String fromUserNickname;
	    /** 用户头像 */
	    public String fromUserAvatar;
	    /** 通知时间 */
	    public Date noticeTime;
	    /** 1：代表消息的内容是一张图片，消息中会有3个连续的[;2：代表消息是语音消息;其他为0 */
	    public short isImage; 
	    /**消息内容。当消息类型是私信时，是私信的内容；当消息类型是动弹评论时，是动弹的内容；
	                           当消息类型是动弹@时，是动弹的内容；当消息类型是管理员加精时，是动弹的内容；
	                           当消息类型是动弹点赞时，是动弹的内容；当消息类型是新关注者时，是用户个人说的的内容；
	                           当消息类型是群聊天评论时，是群组描述；当消息类型是群聊天@时，是群组描述；
	                           当消息类型是同步校内圈时，是动弹的内容；当消息类型是小恩公告时，是小恩公告的内容；
	                           当消息类型是ALLIMU日报时，是ALLIMU日报的内容；当消息类型是大管家正常消息时，是大管家消息的内容;
	                           当消息类型是系统正常消息时，是系统消息的内容；当消息类型是止步通知时，是止步通知的内容；
	                           当消息类型是淘宝价格变化时，是淘宝价格变化的内容。*/
	    public String noticeMsgContent;
	}
}
