/*
 * Shows the entries of the parser's quanMsgs list, each as a row with publish time, emoji-capable
 * content text and one optional image. Counts and items are read from the parser on every call, so
 * a change to that list appears after notifyDataSetChanged. The list view is handed to
 * FluencyAdapter in the constructor.
 */
package com.renvitro.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renvitro.app.core.parser.MyMsgsParser;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class MyMsgsAdapter extends FluencyAdapter {
	private MyMsgsParser data;
	private Context context;

	public MyMsgsAdapter(Context context, AbsListView absListView, MyMsgsParser data) {
		super(absListView);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.quanMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return data.quanMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_msg_item, null);
			holder = new Holder();
			holder.content = (EmojiconTextView) convertView.findViewById(R.id.content);
			holder.time = (EmojiconTextView) convertView.findViewById(R.id.time);
			holder.img = (MyNetworkImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MyMsgsParser.Info info = data.quanMsgs.get(position);

		// getPublishTime receives the context, which it takes as an argument for formatting the
		// time.
		holder.time.setText(info.getPublishTime(context));
		holder.content.setText(info.msgContent);

		// msgImgList holds semicolon-separated URLs, and only the first is shown, so "a.jpg;b.jpg"
		// loads "a.jpg". A null or empty value hides the image, and a recycled row is switched
		// back to VISIBLE in the other branch.
		if (info.msgImgList == null || info.msgImgList.equals("")) {
			holder.img.setVisibility(View.GONE);
		}else {
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setDefaultImageResId(R.drawable.im_chat_image_loading);
			holder.img.setErrorImageResId(R.drawable.im_chat_image_error);
			holder.img.setImageUrl(info.msgImgList.split(";")[0], false);
		}


		return convertView;
	}

	static class Holder {
		public EmojiconTextView content;
		public EmojiconTextView time;
		public MyNetworkImageView img;
	}
}
