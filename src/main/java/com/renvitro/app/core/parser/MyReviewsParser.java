/*
 * Holds a page of review notices and turns each into display text. Each Info pairs a message with
 * the comment made on it. getMsg and getReview render these as SpannableStringBuilder text, with a
 * nickname marked by a ClickableSpan drawn in the link color and without underline. getReview
 * chooses its wording by comparing commentUserId with the logged-in user id from Service.
 */
package com.renvitro.app.core.parser;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyReviewsParser extends SuperParser {
	/**
	 * Boxed, but set to 0 so an unboxing read before any value is assigned does not throw.
	 */
	public Integer pageCount=0;
	public List<Info> comments = new ArrayList<Info>();	
	
	public static class Info {
		public Date msgTime; // 消息时间
		public Long userId; // 用户ID信息
		public String userNickname; // 用户昵称
		public String userAvatar; // 用户头像
		public String msgContent; // 消息内容(评论过的)
		public String msgImgList; // 消息内容(评论过的)的缩略图地址
		public Long commentId; // 回复评论的ID
		public Long commentUserId; // 评论人ID
		public String commentUserNickname; // 评论人昵称
		public String commentUserAvatar; // 评论人头像
		public String commentContent; // 评论内容
		public String commentCommentId; // 回复哪个具体评论的ID
		public Date commentTime; // 评论时间
		
		
        /**
         * Formats commentTime, not msgTime, through DateFormatUtils.
         */
        public String getTime(){
        	return DateFormatUtils.getFormattedDate(commentTime);
        }
        
        /**
         * The result is nickname, then a colon, then msgContent. userNickname must be non-null
         * because its length sets the end of the span.
         */
        public SpannableStringBuilder getMsg(Context context){
        	SpannableStringBuilder ssb = new SpannableStringBuilder();
        	String name = userNickname;
        	ssb.append(name);
        	ssb.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(ds.linkColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

				}
			}, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	ssb.append(":");
        	ssb.append(msgContent);
        	return ssb;
        }
        
        public SpannableStringBuilder getReview(Context context){
        	// Compares the decimal text of commentUserId with the current login id. A null
        	// commentUserId becomes the text "null" through String.valueOf.
        	boolean fromCurrentUsr = String.valueOf(this.commentUserId).equals(Service.getInstance().getCurrentLoginUserId()); 
        	SpannableStringBuilder ssb = new SpannableStringBuilder();        
        	if (fromCurrentUsr){         		
        		ssb.append("我");
        		ssb.append("回复");
        		ssb.append(commentUserNickname);
        		ssb.append("：");
        		ssb.append(commentContent);
        		// The span starts at 3 because 我 plus 回复 is three characters. For a nickname "Ann"
        		// it covers positions 3 to 6, so commentUserNickname must be non-null.
        		ssb.setSpan(new ClickableSpan() {
    				@Override
    				public void updateDrawState(TextPaint ds) {
    					ds.setColor(ds.linkColor);
    					ds.setUnderlineText(false);
    				}

    				@Override
    				public void onClick(View widget) {

    				}
    			}, 3, 3 + commentUserNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	} else {         		
        		ssb.append(userNickname);
        		ssb.append("回复我：");
        		ssb.append(commentContent);
        		// In this branch the highlighted name is userNickname at the start, spanning from
        		// 0 to its length.
        		ssb.setSpan(new ClickableSpan() {
    				@Override
    				public void updateDrawState(TextPaint ds) {
    					ds.setColor(ds.linkColor);
    					ds.setUnderlineText(false);
    				}

    				@Override
    				public void onClick(View widget) {

    				}
    			}, 0, userNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        		
        	}    
        	return ssb;
        }
    }
}
