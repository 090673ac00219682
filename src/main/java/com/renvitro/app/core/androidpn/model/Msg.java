/*
 * Chat message holding the fields the server sends plus local bookkeeping such as the database row
 * ID and read flags. Identity is local: equals needs the same _id and messageType, and hashCode
 * uses _id alone, so equal messages always share a hash. getUniId picks the conversation a message
 * belongs to. notifier is kept out of serialization.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.data.Service;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条IM消息：服务端下发的字段加上本地字段（_id、发送状态、已读、已听、提醒方式）
 */
public class Msg implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 本地数据库中的行ID */
	private long _id;
	/** 服务端消息ID，未发出的消息为空串 */
	private String id = "";
	private int messageType;
	private String fromName;
	private long fromId;
	private long toId;
	private long groupId;
	private String title;
	private int contentType;
	private String content;
	private Date gmtCreated;
	/** 服务端未给出时为"0"，即本应用的spId */
	private String spId = "0";
	/** 1 表示重发，不做去重 */
	private int reSend;
	private boolean status;
	private boolean readed;
	private boolean listened;
	/**
	 * Because the field is transient, a deserialized Msg has a null notifier until setNotifier is
	 * called.
	 */
	private transient Notifier notifier;

	public Msg() {
	}

	/**
	 * spId keeps "0" and reSend keeps 0 under this constructor, since neither is a parameter.
	 */
	public Msg(long _id, String id, int messageType, String fromName, long fromId, long toId, long groupId, String title,
			int contentType, String content, Date gmtCreated, boolean status, boolean readed, boolean listened) {
		this._id = _id;
		this.id = id;
		this.messageType = messageType;
		this.fromName = fromName;
		this.fromId = fromId;
		this.toId = toId;
		this.groupId = groupId;
		this.title = title;
		this.contentType = contentType;
		this.content = content;
		this.gmtCreated = gmtCreated;
		this.status = status;
		this.readed = readed;
		this.listened = listened;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getGmtCreated() {
		return gmtCreated;
	}

	public void setGmtCreated(Date gmtCreated) {
		this.gmtCreated = gmtCreated;
	}

	public String getSpId() {
		return spId;
	}

	public void setSpId(String spId) {
		this.spId = spId;
	}

	public int getReSend() {
		return reSend;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean isListened() {
		return listened;
	}

	public void setListened(boolean listened) {
		this.listened = listened;
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public void setNotifier(Notifier notifier) {
		this.notifier = notifier;
	}

	/**
	 * 会话ID：群消息为群ID，其余为对方的ID
	 */
	public long getUniId() {
		// When messageType is 7, groupId is returned without looking at the sender or receiver.
		if (messageType == 7) {
			return groupId;
		}
		// Otherwise the other party is returned: toId if fromId equals Service.imId, else fromId.
		// Example: fromId equal to Service.imId with toId 42 gives 42; fromId 42 gives 42 whatever
		// toId is.
		return fromId == Service.imId ? toId : fromId;
	}

	/**
	 * 同一张表中的同一行（本地_id相同）即为同一条消息
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Msg) {
			Msg msg = (Msg) o;
			return _id == msg.get_id() && messageType == msg.getMessageType();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same fold as Long.hashCode on _id. Leaving messageType out stays consistent
		// with equals.
		return (int) (_id ^ (_id >>> 32));
	}

	/**
	 * 通知时是否响铃、震动
	 */
	public class Notifier {
		private boolean sound;
		private boolean vibrate;

		public Notifier(boolean sound, boolean vibrate) {
			this.sound = sound;
			this.vibrate = vibrate;
		}

		public boolean isSound() {
			return sound;
		}

		public boolean isVibrate() {
			return vibrate;
		}
	}
}
