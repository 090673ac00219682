/*
 * A grid-based member picker. It reads a list of ISelect items from the Intent and sorts it by
 * pinyin letter only when AUTO_SORT is set, then shows avatars with shortened names and checkboxes
 * in a GridView. Tapping a cell toggles its selection and keeps addedMembers in step, and the done
 * item returns addedMembers as the result. A selected avatar gets a marker added through
 * PreDrawListener before it is drawn, and a checkbox change reloads the avatar bitmap from
 * ImuImageCache. As in the contact picker, items selected on entry are fixed when SELECTED_ENABLED
 * is false.
 */
package com.renvitro.app.core.im.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.im.contact.CharacterParser;
import com.renvitro.app.core.im.contact.PinyinComparator;
import com.renvitro.app.core.im.contact.myClass.ComparatorInterface;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.utils.ImuImageCache;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.core.volley.mediacache.ImuBitmap;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectMembersActivity extends ReturnActivity implements AdapterView.OnItemClickListener {

	GridView gridView;

	SelectMembersAdapter adapter;

	private ReturnMenuItem menuItem;

	boolean selectedEnabled;
	List<ISelect> list;
	/**
	 * Chosen items, starting with those preselected on entry; it must stay an ArrayList for the
	 * cast in the done handler.
	 */
	List addedMembers;
	/**
	 * When false the incoming order is kept and no sort letters are assigned.
	 */
	boolean autoSort;

	int fixedCount = 0;  // 不可移除的已选群成员个数

	private CharacterParser characterParser;// 汉字转换成拼音的类
	private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类

	public static final String TITLE = "title";
	public static final String DATA_SOURCE = "dataSource";
	public static final String SELECTED_ENABLED = "selectedEnabled";
	public static final String SELECTED_LIST = "selectedList";
	/**
	 * Boolean extra that turns on pinyin sorting; it defaults to false.
	 */
	public static final String AUTO_SORT = "autoSort";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_common_gridlayout);

		// This must run first because it creates addedMembers and menuItem, which the loop and
		// setCompleteBtn below use.
		initView();
		String title = getIntent().getStringExtra(TITLE);
		setTitle(title);	// 设置actionbar标题
		// The DATA_SOURCE extra must be present; the loop below iterates over it directly.
		this.list = (List<ISelect>)getIntent().getSerializableExtra(DATA_SOURCE);
		this.autoSort = getIntent().getBooleanExtra(AUTO_SORT, false);
		if (autoSort)
			filledData(list);
		for(ISelect select : list){
			if(select.isSelected()){
				addedMembers.add(select);
			}
		}
		if(list.size() == 0){
			inPage(2, getResources().getString(R.string.not_member));
		}
		this.selectedEnabled = getIntent().getBooleanExtra(SELECTED_ENABLED, false);
		if(!this.selectedEnabled){
			// Preselected items are locked and not counted on the done button.
			this.fixedCount = addedMembers.size();
		}
		// No filtering exists here, so the adapter and onItemClick share the same list and
		// positions line up directly.
		adapter = new SelectMembersAdapter(SelectMembersActivity.this, list);
		gridView.setAdapter(adapter);
		setCompleteBtn(addedMembers.size());
	}

	private void initView(){
		gridView = (GridView)findViewById(R.id.im_common_gridview);
		gridView.setOnItemClickListener(this);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		addedMembers = new ArrayList();
		menuItem = new ReturnMenuItem(this).setTitle("完成").show(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(SELECTED_LIST, (ArrayList)addedMembers);
				// Result code -1 is Activity.RESULT_OK.
				setResult(-1, intent);
				finish();
			}
		});
		addMenuItem(menuItem);
	}

	/**
	 * 为列表项设置排序首字母，并按照a-z排序
	 *
	 * @param list 待排序列表
	 * @return 已排序列表，列表项不是ComparatorInterface时返回null
	 */
	private List filledData(List list) {  //A-Z
		// 检测列表项是否实现ComparatorInterface
		List<?> list1;
		// Only the first item's type is checked; an empty list is returned unchanged.
		if (list.size() > 0 && !(list.get(0) instanceof ComparatorInterface)) {
			list1 = null;
		} else {
			for (int i = 0; i < list.size(); i++) {
				// 汉字转换成拼音
				if (((ComparatorInterface) list.get(i)).getSortLetters() == null) {
					String pinyin = characterParser.getSelling(((ISelect) (list.get(i))).getName());
					// An empty pinyin falls back to "#", as does any first character outside A-Z.
					String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						((ComparatorInterface) list.get(i)).setSortLetters(sortString.toUpperCase());
					} else {
						((ComparatorInterface) list.get(i)).setSortLetters("#");
					}
				}
			}
			// 根据a-z进行排序
			Collections.sort(list, pinyinComparator);
			list1 = list;
		}
		return list1;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		CheckBox cb = (CheckBox)view.findViewById(R.id.im_commonItem_checkBox);
		// A disabled checkbox marks a locked preselected cell, so the tap is ignored.
		if(cb.isEnabled()) {
			if (cb.isChecked()) {
				if (addedMembers.contains(list.get(i)))
					addedMembers.remove(list.get(i));
				// The flag is updated before the checkbox because PreDrawListener reads it when
				// the avatar is redrawn.
				list.get(i).setSelected(false);
				cb.setChecked(false);
			} else {
				addedMembers.add(list.get(i));
				list.get(i).setSelected(true);
				cb.setChecked(true);
			}
			setCompleteBtn(addedMembers.size());
		}
	}

	/**
	 * 设置完成按钮状态：
	 * @param i 当前已选成员个数，包括固定数量
     */
	void setCompleteBtn(int i){
		// Selections beyond the fixed ones: a nonzero count enables the done button, and zero
		// resets its title.
		i = i - fixedCount;
		if(i == 0) {
			menuItem.setTitle("完成");
			menuLL.invalidate();
		}else{
			menuItem.getView().setEnabled(true);
			menuLL.invalidate();
		}
	}

	class SelectMembersAdapter extends BaseAdapter{
		private List<ISelect> list;
		private Context mContext;

		SelectMembersAdapter(Context context, List<ISelect> list){
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final ISelect selectList = list.get(i);
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.im_common_grid_item, null);
				viewHolder.imageView = (MyNetworkImageView) view.findViewById(R.id.im_commonItem_image);
				viewHolder.name = (TextView) view.findViewById(R.id.im_commonItem_name);
				viewHolder.checkBox = (CheckBox)view.findViewById(R.id.im_commonItem_checkBox);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Spaces are removed, then names of three or more characters are cut, e.g. "Ann Lee"
			// becomes "AnnLee" and then "Ann...", and "Ann" also becomes "Ann...".
			String name = selectList.getName().replace(" ", "");
			if(name.length() >= 3){
				name = name.substring(0, 3) + "...";
			}
			viewHolder.name.setText(name);
			viewHolder.imageView.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			//默认头像
			viewHolder.imageView.setDefaultImageResId(R.drawable.im_avatar_default);
			//错误时头像
			viewHolder.imageView.setErrorImageResId(R.drawable.im_avatar_default);
			// The pre-draw hook gets this position so it can check the item's selected flag when
			// the avatar is drawn.
			viewHolder.imageView.setImageUrl(list.get(i).getImage(), new PreDrawListener(i, viewHolder.imageView),  true);
			// The listener is replaced before setChecked, so on a recycled view any change fired
			// by binding uses this cell's index, not the previous cell's.
			viewHolder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(i, viewHolder.imageView));
			viewHolder.checkBox.setChecked(selectList.isSelected());
			if (selectList.isSelected() && !selectedEnabled) {
				viewHolder.checkBox.setEnabled(false);
			} else {
				viewHolder.checkBox.setEnabled(true);
			}
			return view;
		}

		final class ViewHolder {
			MyNetworkImageView imageView;
			TextView name;
			CheckBox checkBox;
		}

		/**
		 * 选中状态改变时重新设置头像
		 */
		class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
			/**
			 * Adapter position captured at bind time and used to index the adapter's list.
			 */
			int index;
			MyNetworkImageView imageView;

			CheckedChangeListener(int index, MyNetworkImageView imageView) {
				this.index = index;
				this.imageView = imageView;
			}

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Bitmap selectBitmap;  // 头像bitmap对象
				// The cached avatar is looked up by image URL; on a cache miss the default avatar
				// drawable is converted and used instead.
				ImuBitmap imuBitmap = ImuImageCache.getInstance().getImuBitmap(list.get(index).getImage());
				if (imuBitmap != null) {
					selectBitmap = imuBitmap.bitmap;
				} else {
					selectBitmap = BitmapUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.im_avatar_default));
				}
				imageView.setImageBitmap(selectBitmap);  // 更新头像状态
			}
		}

		/**
		 * 绘制头像前为已选中的成员添加选中标记
		 */
		class PreDrawListener implements MyNetworkImageView.IPreDraw {
			int index;
			MyNetworkImageView imageView;

			PreDrawListener(int index, MyNetworkImageView imageView) {
				this.index = index;
				this.imageView = imageView;
			}

			@Override
			public Bitmap preDraw(Bitmap bitmap) {
				// Only selected items are combined with the im_common_selected drawable;
				// unselected bitmaps are returned unchanged.
				if (list.get(index).isSelected()) {
					bitmap = CircleBitmap.getSelectedBitmap(bitmap, BitmapUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.im_common_selected)), 128, getResources().getColor(R.color.blue_pressed), 4);
				}
				return bitmap;
			}
		}
	}
}
