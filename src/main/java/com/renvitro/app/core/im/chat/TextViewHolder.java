/*
 * Chat row holder for text messages: it puts the message text into the left or right emoji text
 * view chosen by the inherited switchView. A long press stores the row's text in the static
 * copyText, which all text holders share. The constructor registers the row for a context menu on
 * the activity, so mContext must be an Activity.
 */
package com.renvitro.app.core.im.chat;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgJson;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.scut.R;
import com.rockerhieu.emojicon.EmojiconTextView;

class TextViewHolder extends ViewHolderBase{
	public EmojiconTextView leftContent;
	public EmojiconTextView rightContent;
	public static String copyText;
	
	TextViewHolder(Context mContext) {
		super(mContext,R.layout.im_chat_text_item);
		leftContent=(EmojiconTextView)view.findViewById(R.id.im_chat_content_left);
		rightContent=(EmojiconTextView)view.findViewById(R.id.im_chat_content_right);
		((Activity)mContext).registerForContextMenu(view);
	}
	
	@Override
	void setContent(Msg msg) {
			MsgJson msgJson=ImuJson.fromJson(msg.getContent(), MsgJson.class);
			// Messages with no text skip both the update and the long-press listener.
			if(msgJson.getText()!=null){
				switchView(leftContent, rightContent).setText(msgJson.getText());
				view.setOnLongClickListener(new CopyListener(msgJson.getText()));
			}
	}
	
	private class CopyListener implements View.OnLongClickListener{
		String text;
		private CopyListener(String text){
			this.text=text;
		}

		@Override
		public boolean onLongClick(View view) {
			copyText=text;
			return false;
		}
		
	}

}
