/*
 * A contact picker screen. It reads a list of ISelect items from the launching Intent, gives each
 * one a pinyin-based first letter and sorts by it, then shows the list in a ListView with letter
 * headers. A side letter bar jumps to a letter, and a search box filters by name substring or
 * pinyin prefix. Tapping a row toggles its selection and keeps addedMembers in step with each
 * item's selected flag. The done menu item returns addedMembers as the result; when
 * SELECTED_ENABLED is false, items selected on entry are locked and are not counted on that
 * button.
 */
package com.renvitro.app.core.im.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.im.contact.CharacterParser;
import com.renvitro.app.core.im.contact.ClearEditText;
import com.renvitro.app.core.im.contact.PinyinComparator;
import com.renvitro.app.core.im.contact.SideBar;
import com.renvitro.app.core.im.contact.myClass.ComparatorInterface;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectContactActivity extends ReturnActivity implements AdapterView.OnItemClickListener {
	/**
	 * Touches inside this area's window bounds hide the soft keyboard, see isShouldHideInput.
	 */
	FrameLayout contactView;

	private ListView listView;
	private SideBar sideBar;
	private TextView dialog;
	SelectContactAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;// 汉字转换成拼音的类
	private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类

	/**
	 * Always the full data source; filtering hands new lists to the adapter but leaves this one
	 * whole, so every filter starts from all items.
	 */
	List<ISelect> list;
	/**
	 * Holds the chosen ISelect items, starting with those preselected on entry; it must stay an
	 * ArrayList because the done handler casts it to one for the result extra.
	 */
	List addedMembers;
	/**
	 * Subtracted in setCompleteBtn; e.g. 3 preselected with fixedCount 3, after one more tap the
	 * button reads 完成(1).
	 */
	int fixedCount = 0;// 不可移除的已选联系人个数
	private ReturnMenuItem menuItem;
	/**
	 * When false, getView disables the checkbox of every row whose item is selected, so those rows
	 * ignore taps.
	 */
	boolean selectedEnabled;

	/**
	 * Intent extra keys; DATA_SOURCE must hold a Serializable list of ISelect items that also
	 * implement ComparatorInterface, and SELECTED_LIST is the result key.
	 */
	public static final String TITLE = "title";
	public static final String DATA_SOURCE = "dataSource";
	public static final String SELECTED_ENABLED = "selectedEnabled";
	public static final String SELECTED_LIST = "selectedList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: initData needs characterParser from initObjects and listView and menuItem
		// from initViews.
		setContentView(R.layout.im_contact);
		SetActionbarColor.setColor(this);
		initObjects();
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * On ACTION_DOWN it may hide the keyboard and then dispatches normally; other actions go
	 * straight to the window and fall back to onTouchEvent when no view consumes them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 按下事件时获取当前拥有焦点的View
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The focused view is taken first because hiding the keyboard needs its window token;
			// with no focus nothing is hidden.
			View v = getCurrentFocus();
			// 触摸位置在联系人列表区域内时关闭虚拟键盘
			if(isShouldHideInput(ev)){
				InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
				if (imm != null && v != null)
					// 关闭虚拟键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}

		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 判断触摸位置是否位于联系人列表区域内，位于其中时需要隐藏软键盘
	 * @param event 触摸事件event
	 * @return 触摸位置在联系人列表区域内返回true
     */
	public boolean isShouldHideInput(MotionEvent event){
		// A null view is skipped, so before initViews runs this returns false.
		View[] views = {contactView};
		for (int i=0; i<views.length; i++) {
			if(views[i] != null){
				int[] leftTop = {0, 0};
				// 获取该View当前的location位置
				views[i].getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + views[i].getHeight();
				int right = left + views[i].getWidth();
				// Strict comparisons, so a touch exactly on an edge does not count as inside.
				if(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom){
					// 点击的是监听组件中的一个，隐藏软键盘
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The list created here is replaced by the Intent extra in initData.
	 */
	private void initObjects(){
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		list = new ArrayList<ISelect>();
		addedMembers = new ArrayList();

	}

	// 从Intent读取数据并初始化联系人列表
	void initData(){

		String title = getIntent().getStringExtra(TITLE);

		setTitle(title);	// 设置actionbar标题
		// The DATA_SOURCE extra must be present, because the loop below iterates over it directly.
		this.list = (List<ISelect>) getIntent().getSerializableExtra(DATA_SOURCE);
		// Sorts the list in place; the return value is not needed because the same list object is
		// sorted.
		filledData(this.list);
		for(ISelect select : list){
			if(select.isSelected()){
				addedMembers.add(select);
			}
		}
		// Without this extra the default is false, so preselected items become fixed.
		this.selectedEnabled = getIntent().getBooleanExtra(SELECTED_ENABLED, false);
		if(!this.selectedEnabled){
			this.fixedCount = addedMembers.size();
		}
		if(list.size() == 0){
			// An empty source shows the not_member message, but the adapter is still attached
			// below.
			inPage(2, getResources().getString(R.string.not_member));
		}
		adapter = new SelectContactAdapter(SelectContactActivity.this, list);
		listView.setAdapter(adapter);
		// Sets the done button's initial title and enabled state from the preselected count.
		setCompleteBtn(addedMembers.size());
	}

	private void initViews() {
		//实例化
		listView = (ListView)findViewById(R.id.contact_lv);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		contactView = (FrameLayout)findViewById(R.id.im_contact_fl);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					// Header rows shift adapter positions, so their count is added back.
					listView.setSelection(position + listView.getHeaderViewsCount());
				}

			}
		});

		listView.setOnItemClickListener(this);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString(), list);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 设置完成按钮监听
		menuItem = new ReturnMenuItem(this).setTitle("完成").show(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Result code -1 is the value of Activity.RESULT_OK.
				intent.putExtra(SELECTED_LIST, (ArrayList)addedMembers);
				SelectContactActivity.this.setResult(-1, intent);
				finish();
			}
		});
		addMenuItem(menuItem);
	}

	/**
	 * 为列表项设置排序首字母，并按照a-z排序
	 * @param list 待排序列表
	 * @return 已排序列表，列表项不是ComparatorInterface时返回null
     */
	private List filledData(List list){
		// 检测列表项是否实现ComparatorInterface
		List<?> list1;
		// Only the first item is checked; an empty list passes through and is returned unchanged.
		if(list.size() > 0 && !(list.get(0) instanceof ComparatorInterface)) {
			list1 = null;
		}else{
			for (int i = 0; i < list.size(); i++) {
				// 汉字转换成拼音
				if (((ComparatorInterface) list.get(i)).getSortLetters() == null) {
					// Letters are only computed for items that have none, so letters already set
					// are kept.
					String pinyin = characterParser.getSelling(((ISelect) (list.get(i))).getName());
					// E.g. if getSelling returns "li" the letter is "L"; an empty result, or one
					// starting with "3", ends up as "#".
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

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr 过滤字符串
	 * @param selectList 待过滤列表
	 */
	private List filterData(String filterStr, List<ISelect> selectList){
		List<ComparatorInterface> filterDateList = new ArrayList<ComparatorInterface>();
		List<ComparatorInterface> list;
		// Same item-type check as filledData; when it fails, nothing is updated and null is
		// returned.
		if(selectList.size() > 0 && !(selectList.get(0) instanceof ComparatorInterface)){
			list = null;
		}else {

			if (TextUtils.isEmpty(filterStr)) {
				// An empty query re-sorts and restores the full list to the adapter.
				filterDateList = filledData(selectList);
			} else {
				filterDateList.clear();
				for (ISelect select : selectList) {
					String name = select.getName();
					// A match is either the raw query inside the name (case-sensitive) or the
					// name's pinyin starting with the query ignoring case, e.g. "li" matches a
					// name whose pinyin begins "li".
					if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).toLowerCase().startsWith(filterStr.toString().toLowerCase())) {
						filterDateList.add((ComparatorInterface) select);
					}
				}
			}

			// 根据a-z进行排序
			if (filterDateList != null) {
				Collections.sort(filterDateList, pinyinComparator);
				// From here the adapter holds a different list than this.list, so row positions
				// refer to the filtered list.
				adapter.updateListView(filterDateList);
			}
			list = filterDateList;
		}
		return list;
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb1);
		// 过滤后列表位置对应适配器当前显示的数据
		ISelect item = (ISelect) adapter.getItem(i);
		// A disabled checkbox marks a locked row, so taps on it change nothing.
		if(cb.isEnabled()) {
			if (cb.isChecked()) {
				if (addedMembers.contains(item))
					addedMembers.remove(item);
				// getView reads this flag, so recycled rows keep showing the right state.
				item.setSelected(false);
				cb.setChecked(false);
			} else {
				addedMembers.add(item);
				item.setSelected(true);
				cb.setChecked(true);
			}
			setCompleteBtn(addedMembers.size());
		}
	}

	void setCompleteBtn(int i){
		// Only selections beyond the fixed ones count; e.g. fixedCount 2 and 5 selected gives
		// "完成(3)", while 0 disables the button.
		i = i - fixedCount;
		if(i == 0) {
			menuItem.setTitle("完成");
			menuItem.getView().setEnabled(false);
            menuLL.invalidate();
		}else{
			menuItem.getView().setEnabled(true);
			menuItem.setTitle("完成(" + i +")");
			menuLL.invalidate();
		}

	}

	/**
	 * Sections are char codes of sort letters; getSections returns null and is not used for lookup
	 * here.
	 */
	class SelectContactAdapter extends BaseAdapter implements SectionIndexer{
		private List<ISelect> list;
		private Context mContext;

		SelectContactAdapter(Context context, List<ISelect> list){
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
			final ISelect select = list.get(i);
			// Rows are recycled, with their child views cached in a ViewHolder tag.
			ViewHolder viewHolder = null;
			if(view  == null){
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.im_common_selectlist_item, null);
				viewHolder.head = (MyNetworkImageView)view.findViewById(R.id.im_head_img);
				viewHolder.name = (TextView) view.findViewById(R.id.im_name_tv);
				viewHolder.tvLetter = (TextView)view.findViewById(R.id.im_catalog_tv);
				viewHolder.checkBox = (CheckBox)view.findViewById(R.id.cb1);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}

			viewHolder.name.setText(select.getName());
			//根据首字母出现的位置决定是否显示
			int section = getSectionForPosition(i);
			// A header shows only on the first row of its letter; with rows A, A, B, row 2 maps to
			// 66 and is the first B, so it shows "B", while row 1 maps to 65 whose first row is 0,
			// so it hides.
			if(i == getPositionForSection(section)){
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(((ComparatorInterface) list.get(i)).getSortLetters());
			}else{
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			//默认头像
			viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
			//错误时头像
			viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
			viewHolder.head.setImageUrl(list.get(i).getImage(), true);
			viewHolder.checkBox.setChecked(select.isSelected());
			// Depends on the item's current flag, not on its state when the screen opened.
			if(select.isSelected() && !selectedEnabled){
				viewHolder.checkBox.setEnabled(false);
			}else{
				viewHolder.checkBox.setEnabled(true);
			}
			return view;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的char ascii值
		 */
		@Override
		public int getSectionForPosition(int i) {
			// Returns the sort letter's char code, e.g. "#" gives 35.
			return ((ComparatorInterface) list.get(i)).getSortLetters().charAt(0);
		}

		/**
		 * 根据分类首字母的Char ascii 值获取其第一次出现的位置
		 */
		@Override
		public int getPositionForSection(int i) {
			// Linear scan that returns the first match; getView calls it for every row it binds.
			for(int x = 0; x < getCount(); x++){
				String sortStr = ((ComparatorInterface) list.get(x)).getSortLetters();
				char   firstChar = sortStr.toUpperCase().charAt(0);
				if(firstChar == i){
					return x;
				}
			}
			return -1;
		}

		/**
		 * 当Activity源数据更新后，listView更新数据
		 * @param list
		 */
		public void updateListView(List list){
			// Swaps the reference without copying, so later changes to the passed list show up
			// here.
			this.list = list;
			notifyDataSetChanged();
		}

		final class ViewHolder{
			MyNetworkImageView head;
			TextView name;
			TextView tvLetter;
			CheckBox checkBox;
		}
	}
}
