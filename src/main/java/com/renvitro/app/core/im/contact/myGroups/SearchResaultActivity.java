/*
 * Lists the groups whose name contains a search text and opens a group chat when one is tapped.
 * onCreate reads the text from the intent, then filter() must run before initView(), because the
 * adapter and the empty-result check both read the groups list that filter() fills. Tapping a row
 * starts ChatActivity with that group's id in the friendId extra and a chatType of 7.
 */
package com.renvitro.app.core.im.contact.myGroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResaultActivity extends ReturnActivity{
	private ListView listView;
	private SearchResaultAdater adater;
	/**
	 * Intent extra key for the text to search group names for.
	 */
	public static String SEARCH_CONTENT = "searchContent";
	private String searchContent;
	/**
	 * Starts empty, so after filter() it holds only the matching groups, in the order GroupsHelp
	 * returns them.
	 */
	private List<Group> groups = new ArrayList<Group>();
 @Override
 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.im_search_result);
	 searchContent = getIntent().getStringExtra(SEARCH_CONTENT);
	 setTitle("搜索列表");

	 filter();
	 initView();
 }
private void filter() {
	for (Group group : GroupsHelp.getInstance(this).getGroupList()) {
		// Case-sensitive substring match; an empty search text matches every group.
		if (group.getGroupName().contains(searchContent)) {
			groups.add(group);
		}
	}
}
private void initView() {
	listView = (ListView) findViewById(R.id.im_search_result_lv);
	adater = new SearchResaultAdater();
	listView.setAdapter(adater);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SearchResaultActivity.this, ChatActivity.class);
			// The row position indexes groups directly because the adapter shows that same list in
			// order.
			intent.putExtra("friendId", groups.get(position).getId());
			intent.putExtra("chatType", 7);
			startActivity(intent);
		}
	});
	// When nothing matched, inPage is called with a message saying there is no related
	// information.
	if (groups.size() == 0) {
		inPage(2, "没有相关信息哦~");
	}
}
class SearchResaultAdater extends BaseAdapter{

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is offered for reuse; the title is set on every call,
		// so recycled rows show the current group.
		if (convertView == null) {
			convertView = LayoutInflater.from(SearchResaultActivity.this).inflate(R.layout.im_common_item, null);
		}
		((TextView) convertView.findViewById(R.id.im_common_title)).setText(groups.get(position).getGroupName());
		return convertView;
	}
	
}
}
