/*
 * Adapter over classmates that shows avatar, nickname and a letter header on the first row of each
 * letter group. The list is kept by reference and there is no update method, so a caller that
 * changes it must call notifyDataSetChanged itself.
 */
package com.renvitro.app.core.im.contact.myClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvitro.app.core.androidpn.model.ClassmateList;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.List;

/**
 * 班级同学列表，按首字母分组，每组第一行显示字母
 */
public class MyClassAdapter extends BaseAdapter implements SectionIndexer {
	private List<ClassmateList.User> list;
	private Context mContext;

	public MyClassAdapter(Context mContext, List<ClassmateList.User> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final ClassmateList.User user = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.im_contact_item, null);
			viewHolder.head = (MyNetworkImageView) view.findViewById(R.id.im_head_img);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.im_name_tv);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.im_catalog_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
		// Set on every bind, since a recycled row would otherwise keep the avatar of the classmate
		// it showed before.
		viewHolder.head.setImageUrl(NetImg.addDomain(user.getUserAvatar()), true);

		// 该分组的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(user.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(user.getUserNickname());
		return view;
	}

	final static class ViewHolder {
		MyNetworkImageView head;
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 分组为首字母的char值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first char, e.g. 'B' is 66; a null or empty sort letter string throws
		// here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 该字母第一次出现的位置，没有时为-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * No section array is offered; only the mapping between positions and sections is implemented.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}
}
