/*
 * Shows friendships as rows with a round avatar, a name, a checkbox and a letter header that
 * appears only on the first row of each sort-letter group. The checkbox state comes from two
 * caller-owned sets that the adapter reads but never modifies. Ids in idset show checked and
 * locked, and friendships in added show checked but still editable. Header placement depends on
 * getSectionForPosition and getPositionForSection agreeing on the first character of
 * getSortLetters.
 */
package com.renvitro.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.HashSet;
import java.util.List;

public class AddMembersAdapter extends BaseAdapter implements SectionIndexer {
	private List<Friendship> list = null;
	private HashSet<Long> idset;
	private Context mContext;
	private HashSet<Friendship> added;

	public AddMembersAdapter(Context mContext, List<Friendship> list, HashSet<Long> idset,
							 HashSet<Friendship> added) {
		this.idset = idset;
		this.mContext = mContext;
		this.list = list;
		this.added = added;
	}

	public void updateListView(List<Friendship> list) {
		this.list = list;
		notifyDataSetChanged();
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
		ViewHolder viewHolder = null;
		final Friendship friendship = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_addmembers_item, null);
			viewHolder.head = (MyNetworkImageView) view
					.findViewById(R.id.im_head_img);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.im_name_tv);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.im_catalog_tv);
			viewHolder.cb1 = (CheckBox) view.findViewById(R.id.cb1);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// idset is matched by friend id, while added is matched by the Friendship object itself,
		// so that lookup relies on Friendship's equals and hashCode.
		if (idset.contains(list.get(position).getFriendId() )) {
			viewHolder.cb1.setChecked(true);
			viewHolder.cb1.setEnabled(false);
		} else {
			if (added.contains(list.get(position))) {
				viewHolder.cb1.setChecked(true);
			} else {
				viewHolder.cb1.setChecked(false);
			}
			// Re-enabling is needed because a recycled row may have been disabled while it showed
			// a member from idset.
			viewHolder.cb1.setEnabled(true);
		}

		viewHolder.head.setIsAvatar(true);
		viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setImageUrl(NetImg.addDomain(friendship.getAvatar()), true);

		// Example: sort letters "B" give section 66, getPositionForSection(66) returns the first
		// index whose letters start with 'B', and only that row shows the "B" header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(friendship.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(this.list.get(position).getFriendName());

		return view;

	}

	final static class ViewHolder {
		MyNetworkImageView head;
		TextView tvLetter;
		TextView tvTitle;
		CheckBox cb1;
	}

	/**
	 * Returns the character code of the first sort letter, so "A" gives 65. An empty sort string
	 * throws StringIndexOutOfBoundsException.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}


	/**
	 * Scans linearly from the top on every call, and getView calls it for each row. It returns -1
	 * when no entry starts with the section character.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Takes the trimmed first character in upper case and falls back to "#" for anything outside
	 * A–Z, so " zoe" gives "Z" and "3x" gives "#". A blank string throws on substring.
	 */
	private String getAlpha(String str) {
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
