/*
 * Holds one page of the user's posts with their circles, and builds each post's time-and-circle
 * line, in which the circle name links to the GroupsInfo screen.
 */
package com.renvitro.app.core.parser;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renvitro.app.core.activity.mateGroups.GroupsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的回复
 * 
 *
 */
public class MyMsgsParser extends SuperParser {
	

	public static class Info{
		
		/** 圈消息ID*/
		public Long msgId;
		
		/** 圈ID */
		public Long quanId;
		
		public String quanPic;
		public Short quanIsDeleted;
		
		/** 圈名称 */
		public String quanName;

		/** 用户头像*/
		public String userAvatar;
		
		/** 用户昵称*/
		public String userNickname;

		/** 用户ID*/
		public String userId;

		public String msgContent;
		
		public String msgImgList;
		
		/** 回复时间 */
		public String msgTime;
		
		public SpannableStringBuilder getPublishTime (final Context context) {
			SpannableStringBuilder ssb = new SpannableStringBuilder ();
			// The offsets assume " 发表在" is 4 chars, so a 5-char msgTime gives a link span of [9, 9
			// + quanName length) that covers only the name.
			ssb.append (msgTime).append (" 发表在").append (quanName);
			ssb.setSpan (new ClickableSpan () {
				
				@Override
				public void updateDrawState (TextPaint ds) {
					// Link color with no underline, so the circle name reads as a plain colored
					// word.
					ds.setColor (ds.linkColor);
					ds.setUnderlineText (false);
				}
				
				@Override
				public void onClick (View widget) {
					Intent intent = new Intent (context, GroupsInfo.class);
					// The circle id is passed as a string under the "groupId" extra.
					intent.putExtra ("groupId", String.valueOf (quanId));
					context.startActivity (intent);
				}
			}, msgTime.length () + 4, msgTime.length () + 4 + quanName.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			return ssb;
		}
		
	}
	
	/**
	 * pageCount starts at 0 and quanMsgs starts empty, so both can be read before any data is
	 * filled in.
	 */
	public Integer pageCount = 0;
	
	public List<Info> quanMsgs = new ArrayList<Info>();
}
