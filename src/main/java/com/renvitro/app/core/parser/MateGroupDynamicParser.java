/*
 * Holds one page of circle posts and prepares each one for display. addAll runs each incoming Info
 * through setImgList, setReportTimeString and setReviewString before appending it, so every entry
 * carries a split image list, a formatted time and a styled praise line. An Info keeps its praise
 * users as id-keyed User objects and rebuilds that line whenever one is added or removed.
 */
package com.renvitro.app.core.parser;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.renvitro.app.core.utils.DateFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 圈动态解析 
 * 
 *
 */
public class MateGroupDynamicParser extends SuperParser {
	
	/**
	 * 当前页总页数
	 */
	public Integer pageCount = 0;
	
	/**
	 * Starts empty with room for 10 entries; addAll appends without clearing.
	 */
	public List<Info> quanMsgs = new ArrayList<MateGroupDynamicParser.Info>(10);
	
	
	/**
	 * Eight spaces that open every praise line; span offsets start after them.
	 */
	public static final String SPACING = "        ";
	
	
	public static class Info implements Serializable{
		
		
		public static class User implements Serializable{
			public Long praiseUserId;
			public String praiseUserNickname;
			public User (Long userid, String userNickname) {
				this.praiseUserId = userid;
				this.praiseUserNickname = userNickname;
			}
			
			/**
			 * Equality and hash use praiseUserId alone, so removePraiseUser drops the first entry
			 * with the same id, whatever its nickname.
			 */
			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				User user = (User) o;
				return praiseUserId.equals (user.praiseUserId);
			}
			
			@Override
			public int hashCode() {
				return praiseUserId.hashCode ();
			}
		}
		
		public int sectionId;
		
		public int videoPointIdx;
		
		public String courserId;
		
		public List<String> imgList;
		
		public Long msgId;

	/** 用户头像*/
	public String userAvatar;

	/** 用户昵称*/
	public String userNickname;

	/** 用户ID*/
	public Long userId;

	/** 要转发的文章ID*/
	public long materialId;

	public String materialName;
	
	public String msgContent;
	
	public String msgImgList = "";
	
	public String msgFromId;
	
	public String msgFromType;
	
	public String msgFromName;
	
	public String msgActionName;
	
	public String msgExtra;
	
	public Date msgTime;
	
	/**
	 * 回复总数
	 */
	public Integer msgCommentCount;
	
	public String reportTimeString;
	
	/**
	 * Transient, so it is lost on serialization; getReviewsString rebuilds it when it is null.
	 */
	public transient SpannableStringBuilder praiseUsr;
	
	public List<User> praiseUsers = new ArrayList<User> ();
	
	public void addPraiseUser (User user) {
		praiseUsers.add (user);
		setReviewString ();
	}
	
	public void removePraiseUser (User user) {
		praiseUsers.remove (user);
		setReviewString ();
	}
	
	public void setImgList () {
		
		
		// The regex matches empty or whitespace-only text, so imgList is replaced only when there
		// is real content. For example, "a.jpg;b.jpg" becomes a fixed-size list of two names;
		// otherwise imgList keeps its prior value.
		if (msgImgList!=null && !msgImgList.matches ("^\\s*?$")) {
			imgList = Arrays.asList (msgImgList.split (";"));
		}
	}
	
	public void setReportTimeString () {
		reportTimeString = DateFormatUtils.getFormattedDate (this.msgTime);
	}
	
	public void setReviewString() {

		int start, end;
		// end tracks the builder length: it is 8 after SPACING, grows by each name's length to
		// close that name's span, and ++end steps over the trailing 、.
		end = SPACING.length();
		praiseUsr = new SpannableStringBuilder();
		praiseUsr.append (SPACING);
		for (User user : praiseUsers) {
			// A null nickname appends only the separator and produces an empty span.
			praiseUsr.append (user.praiseUserNickname != null ? user.praiseUserNickname : "").append ("、");
			start = end;
			end += (user.praiseUserNickname != null ? user.praiseUserNickname.length () : 0);
			praiseUsr.setSpan (new RelativeSizeSpan (1f), start,
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			praiseUsr.setSpan (new ForegroundColorSpan (Color.BLUE), start,
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			praiseUsr.setSpan (new ClickableSpan () {
				@Override
				public void onClick(View widget) {
					// TODO 链接到个人
				}
				
				@Override
				public void updateDrawState (TextPaint ds) {
					ds.setColor (ds.linkColor);
					ds.setUnderlineText (false);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			++end;
		}
		
		// Trace with one user "ab": the text becomes eight spaces plus "ab、", the span is [8,10)
		// and end is 11, so delete(10,11) removes the last 、 before the suffix is added. With no
		// users, end is 8 and the delete removes the last space.
		if (end > 0)
			praiseUsr.delete(end-1,
				end).append ("觉得很赞");
		else
			praiseUsr.append ("觉得很赞");
	}
	
	public SpannableStringBuilder getReviewsString () {
		// With no praise users this returns null rather than the bare suffix.
		if (praiseUsers.isEmpty ())
			return null;
		
		if (praiseUsr == null)
			setReviewString ();
		return praiseUsr;
	}
	
	
}
	
	public void addAll (List<Info> data) {
		Info info;
		for (Iterator<Info> iterator = data.iterator (); iterator.hasNext (); ) {
			info = iterator.next ();
			info.setImgList ();
			info.setReportTimeString ();
			info.setReviewString ();
			quanMsgs.add (info);
		}
	}

}
