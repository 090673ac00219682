// Stand-in for emojicon (com.rockerhieu.emojicon): small working replacement written from this project's callers.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Iphone;

/** A grid of the Iphone emoji; a tap is passed to the activity if it listens. */
public class EmojiconGridFragment extends Fragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createGrid(this);
	}

	/**
	 * The grid always holds the whole Iphone set in seven columns, whereas the library's fragment
	 * is created with the set of emoji it should show.
	 */
	static GridView createGrid(final Fragment fragment) {
		GridView grid = new GridView(fragment.getActivity());
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return Iphone.DATA.length;
			}

			@Override
			public Object getItem(int position) {
				return Iphone.DATA[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				EmojiconTextView view = (EmojiconTextView) convertView;
				if (view == null) {
					view = new EmojiconTextView(parent.getContext());
					view.setGravity(Gravity.CENTER);
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				}
				view.setText(Iphone.DATA[position].getEmoji());
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (fragment.getActivity() instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) fragment.getActivity()).onEmojiconClicked(Iphone.DATA[position]);
				}
			}
		});
		return grid;
	}
}
