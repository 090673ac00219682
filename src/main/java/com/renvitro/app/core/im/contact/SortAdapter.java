/*
 * Adapter over a friend list that is expected to be ordered by sort letters. getView reuses row
 * views through ViewHolder and shows a letter header on a row exactly when getPositionForSection
 * maps that row's section back to its own position.
 */
package com.renvitro.app.core.im.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录好友列表，按首字母分组，每组第一行显示字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<Friendship> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<Friendship> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 数据变化时调用此方法更新列表：内容换入构造时给的列表，调用方对该列表的增删仍然显示
	 */
	public void updateListView(List<Friendship> list) {
		// Copying first lets the caller pass this.list itself; without the copy, clear would also
		// empty the source before addAll.
		List<Friendship> shown = new ArrayList<Friendship>(list);
		this.list.clear();
		this.list.addAll(shown);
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
		ViewHolder viewHolder;
		final Friendship friendship = list.get(position);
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
		// The avatar URL is set on every bind because a recycled row would otherwise still show
		// its previous friend's image.
		viewHolder.head.setImageUrl(NetImg.addDomain(friendship.getAvatar()), true);

		// 该分组的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(friendship.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(friendship.getFriendName());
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
		// Every item needs a non-null, non-empty sort letter string, or this call throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 该字母第一次出现的位置，没有时为-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// The scan runs from the top and compares the section with the upper-cased first char,
			// so a row's header depends on the first row that matches.
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
