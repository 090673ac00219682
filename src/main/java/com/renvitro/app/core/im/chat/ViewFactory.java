/*
 * Creates or recycles chat row views and fills them from a message. Content type 1 maps to text, 2
 * to picture and 5 to voice, and any other type falls back to text. A new holder is stored as its
 * view's tag, and a recycled view gets its holder back from that tag. The time string set through
 * setTime applies to the next create call only, after which it is reset.
 */
package com.renvitro.app.core.im.chat;

import android.content.Context;
import android.view.View;

import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.im.common.MsgManager;

import java.util.List;

public class ViewFactory {
	private static Context mContext;
	private static ViewFactory factory;
	private List<String> pictureAdresses;
	ViewHolderBase holderBase;
	String timeString;
	public ViewFactory(Context mContext){
		ViewFactory.mContext=mContext;
	}
	
	/**
	 * Creates the shared instance on first call, and replaces the static context on every call.
	 */
	public static ViewFactory getInstance(Context mContext) {
		if(factory==null){
			factory= new ViewFactory(mContext);
		}
		ViewFactory.mContext=mContext;
		return factory;
	}
	
	/**
	 * 根据消息的内容类型创建或复用对应的View
	 * @param view 可复用的View，为null时新建
	 * @param msg 消息
	 * @param isLoad 图片消息是否加载内容
	 * @return
	 */
	public View create(View view,Msg msg,boolean isLoad){
		if (view==null) {
			switch (msg.getContentType()) {
			case 1:
				holderBase=new TextViewHolder(mContext);
				break;
			case 2:
				holderBase=new PictureViewHolder(mContext);
				((PictureViewHolder)holderBase).setPictureAdresses(pictureAdresses);
				break;
			case 5:
				holderBase=new VoiceViewHolder(mContext);
				break;
			default:
				holderBase=new TextViewHolder(mContext);
				break;
			}
			holderBase.view.setTag(holderBase);
		}else {
			// The holder comes from the tag unchanged, so a recycled view must come from a row of
			// the same content type.
			holderBase = (ViewHolderBase) view.getTag();
		}
		holderBase.setSideVisible(msg);
		holderBase.setHead(mContext,msg);
		holderBase.setTime(timeString);
		holderBase.setName(MsgManager.getInstance().getName(mContext,msg));
		holderBase.setResendBtn(msg);
		// Picture messages with isLoad false get setContent(null), so their image content is not
		// loaded.
		if (!isLoad&&msg.getContentType()==2) {
			holderBase.setContent(null);
		}else {
			holderBase.setContent(msg);
		}
		// Reset so the time appears only on the row built right after setTime.
		timeString ="";
		return holderBase.view;
	}

	public ViewFactory setTime(String time) {
		this.timeString=time;
		return this;
	}
	public ViewFactory setPictureAdresses(List<String> adresses) {
		this.pictureAdresses=adresses;
		return this;
	}
	
}
