/*
 * Binds each user entry in the parser's users list to a list row showing a round avatar, the
 * nickname, a second text line and a gender icon. getCount, getItem and getView all read the same
 * data.users list. Rows are recycled: on first inflation a Holder caching the child views is
 * stored as the row's tag, and recycled rows read it back. Whether the avatar URL is loaded
 * depends on canLoadImage() from the parent FluencyAdapter.
 */
package com.renvitro.app.core.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.parser.TownmanParser;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

public class TownmanAdapter extends FluencyAdapter {

	/**
	 * Codes compared against userSex in getView; null or any other value hides the gender icon.
	 */
	public static final int MALE = 1;
	public static final int FEMALE = 2;
	private Context context;
	private TownmanParser data;

	public TownmanAdapter(Context context, AbsListView listView,
			TownmanParser data) {
		// The list view goes to FluencyAdapter, whose canLoadImage() decides per row whether the
		// avatar URL is set.
		super(listView);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.users.size();
	}

	@Override
	public Object getItem(int position) {
		return data.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View v;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(
					R.layout.activity_nearby_townman, null);

			holder = new Holder();
			holder.imageView = (MyNetworkImageView) v
					.findViewById(R.id.usr_img);
			holder.tv1 = (TextView) v
					.findViewById(R.id.usr_name);
			holder.tv2 = (TextView) v
					.findViewById(R.id.usr_des);
			holder.tv3 = (TextView) v
					.findViewById(R.id.distance);
			holder.sex = (ImageView) v.findViewById(R.id.sex);
			// The distance view is hidden once, at inflation; recycled rows keep the same holder,
			// so it stays hidden on every row.
			holder.tv3.setVisibility(View.INVISIBLE);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (Holder) v.getTag();
		}

		final TownmanParser.Info item = data.users.get(position);

		/** 异步获取网络图片 */
		holder.imageView.setIsAvatar(true);
		holder.imageView.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		holder.imageView.setDefaultImageResId(R.drawable.im_avatar_default);
		holder.imageView.setErrorImageResId(R.drawable.im_avatar_default);
		holder.imageView.setIsAvatar(true);
		holder.imageView.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
		// When loading is not allowed an empty URL is set, so a recycled row does not keep the
		// previous user's avatar URL; a null avatar is passed as null instead of going through
		// NetImg.addDomain.
		if (canLoadImage()) {
			holder.imageView.setImageUrl(
					item.userAvatar == null ? null : NetImg
							.addDomain(item.userAvatar), true);
		} else {
			holder.imageView.setImageUrl("", true);
		}

		holder.tv1.setText(item.userNickname);
		holder.tv2.setText(item.userTheSame);

		// userSex is a boxed value, so the null test must come first: comparing null with FEMALE
		// would unbox it and throw a NullPointerException.
		if (item.userSex == null) {
			holder.sex.setVisibility(View.GONE);
			Log.v("TAG", "Unknown gender");
		} else if (item.userSex == FEMALE) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.gender_female);
		} else if (item.userSex == MALE) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.gender_male);
		} else {
			holder.sex.setVisibility(View.GONE);
			Log.v("TAG", "Unknown gender");
		}

		return v;
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated: tv1 is the
	 * nickname, tv2 the userTheSame text, tv3 the hidden distance.
	 */
	static class Holder {
		public MyNetworkImageView imageView;
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public ImageView sex;
	}

}
