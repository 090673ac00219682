package com.renvitro.app.core.im.contact.myGroups;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.scut.R;

/**
 * Search result screen for the text passed under SEARCH_CONTENT.
 */
public class SearchResaultActivity extends ReturnActivity{
	private ListView listView;
	private SearchResaultAdater adater;
	public static String SEARCH_CONTENT = "searchContent";
	private String searchContent;
 @Override
 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.im_search_result);
	 // Null when the caller did not supply the extra.
	 searchContent = getIntent().getStringExtra(SEARCH_CONTENT);
	 setTitle("搜索列表");

	 filter();
	 initView();
 }
private void filter() {
	
}
private void initView() {
	listView = (ListView) findViewById(R.id.im_search_result_lv);
	
}
class SearchResaultAdater extends BaseAdapter{

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
}
}
