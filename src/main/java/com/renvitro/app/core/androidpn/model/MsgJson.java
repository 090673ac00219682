/*
 * Plain bean for the structure inside a message's content: text, a media URL and a link URL, each
 * null until set.
 */
package com.renvitro.app.core.androidpn.model;

/**
 * 消息content字段的JSON结构：文字、媒体地址、链接
 */
public class MsgJson {
	private String text;
	private String mediaUrl;
	private String url;

	public MsgJson() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
