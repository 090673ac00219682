/*
 * Holds one circle post with its comments and praise users, and builds the styled, clickable text
 * shown for them. setPraiseUsers caches the praise line in praiseUserString, while getPraisedUsers
 * builds the same layout afresh on each call. getReviewString builds one comment line and finds
 * reply targets among userComments through getName and getId. Clicking a name opens
 * OtherPersonalData_OthersShow with the user id as a "userId" string extra, guarded by a
 * comparison with Service.getInstance().getImId().
 */
package com.renvitro.app.core.parser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 圈动态详情
 * 
 * 
 */
public class MateGroupMsgDetailParser extends SuperParser {
	
	
	
	/**
	 * 用户头像
	 */
	public String msgUserAvatar;

	/**
	 * 用户昵称
	 */
	public String msgUserNickname;

	/**
	 * 用户ID
	 */
	public Long msgUserId;

	public String msgContent;

	public String msgImgList = "";

	public String msgFromId;

	public String msgFromType;

	public String msgFromName;

	public String msgActionName;

	public String msgExtra;

	public Date msgTime;

	/**
	 * Built only by setPraiseUsers, either directly or through addPraiseUser and removePraiseUser;
	 * it stays null until one of them runs.
	 */
	public SpannableStringBuilder praiseUserString;

	public String reportTimeString;

	public List<Reviews> userComments = new ArrayList<MateGroupMsgDetailParser.Reviews>();
	
	/**
	 * Uses the id-based equality of MateGroupDynamicParser.Info.User, so removal matches by
	 * praiseUserId.
	 */
	public List<MateGroupDynamicParser.Info.User> praiseUsers = new ArrayList<MateGroupDynamicParser.Info.User>();
	
	public void addPraiseUser (MateGroupDynamicParser.Info.User user, Context context) {
		praiseUsers.add (user);
		// This context is the one the click spans later use to start activities.
		setPraiseUsers (context);
	}

	public void removePraiseUser (MateGroupDynamicParser.Info.User user, Context context) {
		praiseUsers.remove (user);
		setPraiseUsers (context);
	}
	
    public void setPraiseUsers(final Context context) {
		
		int start, end;
		// Eight spaces, then each nickname in blue and clickable, separated by 、, with the last 、
		// replaced by 觉得很赞. For example, one user "ab" gives the span [8,10) and end 11 before the
		// delete.
		end = SPACING.length ();
		praiseUserString = new SpannableStringBuilder ();
		praiseUserString.append (SPACING);
		for (final MateGroupDynamicParser.Info.User user : praiseUsers) {
			praiseUserString.append (user.praiseUserNickname).append ("、");
			start = end;
			end += user.praiseUserNickname.length ();
			praiseUserString.setSpan (new ForegroundColorSpan (Color.BLUE), 
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			praiseUserString.setSpan (new ClickableSpan () {
				public void onClick(View widget) {
					
					// The profile screen opens only when this id and the current user's id from
					// Service compare as different.
					if (user.praiseUserId != Service.getInstance ().getImId ()) {
						Intent intent = new Intent (context, OtherPersonalData_OthersShow.class);
						intent.putExtra ("userId", String.valueOf (user.praiseUserId));
						context.startActivity (intent);
					}
				}

				public void updateDrawState (TextPaint ds) {
					ds.setColor (ds.linkColor);
					ds.setUnderlineText (false);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			++end;
		}

		if (end > 0)
			praiseUserString.delete(end-1,
				end).append ("觉得很赞");
		else
			praiseUserString.append ("觉得很赞");
	}

	public SpannableStringBuilder getPraiseUserString () {
		// Returns null when there are no praise users; otherwise it returns the cached string,
		// which reflects the list only as of the last setPraiseUsers call.
		if (praiseUsers.isEmpty ())
			return null;

		return praiseUserString;
	}

	public void setReportTimeString() {
		// Formats msgTime through DateFormatUtils; call it after msgTime is set, since
		// getReportTimeString only returns the stored result.
		reportTimeString = DateFormatUtils.getFormattedDate(msgTime);
	}

	public String getReportTimeString () {
		return reportTimeString;
	}
	
	public String getName (Long id) {
		
		// Linear search that compares comment ids by longValue, not by reference; returns the
		// nickname of the first matching comment's author, or null.
		for (Reviews reviews : userComments) {
			if (reviews.commentId.longValue () == id.longValue ())
				return reviews.commentUserNickname;
		}
		
		return null;
	}

	public Long getId(Long id) {
		// Same search as getName but returns the author's user id; the reply link in
		// getReviewString calls it at click time.
		for (Reviews reviews : userComments) {
			if (reviews.commentId.longValue () == id.longValue ())
				return reviews.commentUserId;
		}

		return null;
	}

	public SpannableStringBuilder getPraisedUsers(final Context context) {
		
		int end, start;
		end = SPACING.length ();
		// Creates a new builder on each call and stores nothing, unlike setPraiseUsers.
		SpannableStringBuilder ssb = new SpannableStringBuilder ();
		ssb.append (SPACING);
		for (final MateGroupDynamicParser.Info.User user : praiseUsers) {
			
			ssb.append (user.praiseUserNickname).append ("、");
			start = end;
			end += user.praiseUserNickname.length();
			ssb.setSpan (new ForegroundColorSpan (Color.BLUE), 
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan (new ClickableSpan () {
				public void onClick(View widget) {
					
					// 如果是自己则不链接
					if (user.praiseUserId != Service.getInstance ().getImId ()) {
						Intent intent = new Intent (context, OtherPersonalData_OthersShow.class);
						intent.putExtra ("userId", String.valueOf (user.praiseUserId));
						context.startActivity (intent);
					}
				}

				public void updateDrawState (TextPaint ds) {
					ds.setColor (ds.linkColor);
					ds.setUnderlineText (false);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			++end;
		}
		
		if (end > 0)
			ssb.delete(end-1,
				end).append ("觉得很赞");
		else
			ssb.append ("觉得很赞");
		
		return ssb;
	}
	
	public SpannableStringBuilder getReviewString (final Reviews reviews, final Context context) {
		int start, end;
		start = end = 0;
		SpannableStringBuilder ssb = new SpannableStringBuilder ();

		ssb.append (reviews.commentUserNickname);
		end += reviews.commentUserNickname.length ();
		// A scale of 1 leaves the text size unchanged.
		ssb.setSpan (new RelativeSizeSpan (1f), start,
				end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan (new ForegroundColorSpan (Color.BLUE), 
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan (new ClickableSpan () {
			@Override
			public void onClick(View widget) {
				// 如果是自己则不链接
				if (reviews.commentUserId != Service.getInstance ().getImId ()) {
					Intent intent = new Intent (context, OtherPersonalData_OthersShow.class);
					intent.putExtra ("userId", String.valueOf (reviews.commentUserId));
					context.startActivity (intent);
				}
			}

			@Override
			public void updateDrawState (TextPaint ds) {
				ds.setColor (ds.linkColor);
				ds.setUnderlineText (false);
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A null or 0 parent comment id marks a top-level comment, so only replies get the 回复
		// target part.
		if (reviews.commentCommentId != null && reviews.commentCommentId != 0L) {
			ssb.append ("回复");
			start = end;
			// 回复 is two chars, so end advances by 2. For example, "ab" replying to "cd" gives
			// spans [0,2), [2,4) and [4,6), with the colon at [6,7).
			end += 2;
			ssb.setSpan (new ForegroundColorSpan (Color.BLACK), 
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The reply target's name comes from the comment in userComments whose commentId
			// equals commentCommentId.
			String name = getName (reviews.commentCommentId);
			start = end;
			end += name.length ();
			ssb.append (name);
			ssb.setSpan (new RelativeSizeSpan (1f), start,
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan (new ForegroundColorSpan (Color.BLUE), 
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan (new ClickableSpan () {
				@Override
				public void onClick(View widget) {
					// 如果是自己则不链接
					if (MateGroupMsgDetailParser.this.getId(reviews.commentCommentId) != Service.getInstance ().getImId ()) {
						Intent intent = new Intent (context, OtherPersonalData_OthersShow.class);
						intent.putExtra ("userId", String.valueOf (MateGroupMsgDetailParser.this.getId(reviews.commentCommentId)));
						context.startActivity (intent);
					}
				}

				@Override
				public void updateDrawState (TextPaint ds) {
					ds.setColor (ds.linkColor);
					ds.setUnderlineText (false);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		ssb.append (":");
		// The post-increment makes start the colon's index and end one past it.
		start = end++;
		ssb.setSpan (new ForegroundColorSpan (Color.BLACK), 
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ssb;
	}

	/**
	 * One comment; equality and hash use commentId only, so list lookups and removals match by id.
	 */
	public static class Reviews{
		public Long commentId;

		/**
		 * 评论用户ID
		 */
		public Long commentUserId;

		/**
		 * 评论用户昵称
		 */
		public String commentUserNickname;

		/**
		 * 评论用户头像
		 */
		public String commentUserAvatar;

		/**
		 * 评论内容
		 */
		public String commentContent;

		/**
		 * 评论时间
		 */
		public Date commentTime;

		/**
		 * 评论的评论ID
		 */
		public Long commentCommentId;
		
		/**
		 * Builds a key-only instance, which is enough for equals-based lookups such as
		 * List.indexOf or remove.
		 */
		public Reviews (Long commentId) {
			this.commentId = commentId;
		}

		public Reviews() {
		}

		@Override
		public boolean equals (Object o) {
			if (this == o) return true;
			if (o == null || getClass () != o.getClass ()) return false;
			
			Reviews reviews = (Reviews) o;
			
			return commentId.equals (reviews.commentId);
		}
		
		@Override
		public int hashCode () {
			return commentId.hashCode ();
		}
	}

	/**
	 * Eight-space lead-in before praise names; private to this class and separate from
	 * MateGroupDynamicParser.SPACING, though equal in content.
	 */
	private static final String SPACING = "        ";
	


}
