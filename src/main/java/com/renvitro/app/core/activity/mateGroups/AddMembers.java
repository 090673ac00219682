/*
 * Lets the user pick friends to add to a group. Confirmed friends load from the local store and
 * are refreshed page by page from the server, then sorted by pinyin initial and shown in a
 * checkable list with a search box and a letter sidebar. Ids passed in under "id" become idset,
 * which the adapter receives together with addedMembers, the set that item clicks fill. The finish
 * menu item sends the selected friend ids through MateGroupRequest.addMembers and on success
 * returns their ids, names and avatars as the activity result. List changes reach the screen
 * through handler message 0.
 */
package com.renvitro.app.core.activity.mateGroups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ButtonMenuItem;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.adapter.AddMembersAdapter;
import com.renvitro.app.core.androidpn.model.FriendList;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.contact.CharacterParser;
import com.renvitro.app.core.im.contact.ClearEditText;
import com.renvitro.app.core.im.contact.PinyinComparator;
import com.renvitro.app.core.im.contact.SideBar;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.MateGroupRequest;
import com.renvitro.app.core.net.NetRequest;
import com.renvitro.app.core.net.NetUtil;
import com.renvitro.app.core.parser.SuperParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AddMembers extends ReturnActivity implements AdapterView.OnItemClickListener {
	/**
	 * Friends ticked in the list; the same set is handed to the adapter and read when finish is
	 * pressed.
	 */
	public HashSet<Friendship> addedMembers;
	/**
	 * Ids read from the intent's "id" list, with empty strings skipped; handed to the adapter
	 * alongside addedMembers.
	 */
	public HashSet<Long> idset;
	public ButtonMenuItem menuItem;
	private AddMembersAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * The same list object is given to the adapter, so it is cleared and refilled in place rather
	 * than reassigned.
	 */
	private List<Friendship> confirmedList;
	private ClearEditText mClearEditText;
	private SideBar sideBar;
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	private FriendsHelp friendsHelp;
	private ListView sortListView;
	/**
	 * These three lists grow in step on success, one entry per added friend, and are sent back as
	 * result extras.
	 */
	private ArrayList<String> nameList;
	private ArrayList<String> idList;
	private ArrayList<String> avatarList;
	private String quanId;
	/**
	 * A page with exactly this many entries makes the listener request the following page.
	 */
	private final static int PAGE_SIZE = 50;
	private int offset = 0;
	Gson gson;
	FrameLayout contactView;
	LinearLayout addFriend;
	LinearLayout addService;
	LinearLayout myClass;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact);

		setTitle("添加成员");
		initObjects();
		addMenuItem(menuItem);

		getFriendListFromDB();
		initViews();
		// Page 1 is asked for with 50 entries, matching PAGE_SIZE, so a full first page chains on
		// to page 2.
		requestList("1", 50, new FriendListListener(getApplicationContext()),
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("请求联系人列表失败!");
					}
				});

		setListener();
	}

	private void setListener() {
		sortListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reloads from the local store, assigns sort letters and sorts, then refreshes the list
		// through the handler.
		getFriendListFromDB();
		filledData(confirmedList);
		handler.obtainMessage(0).sendToTarget();
		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && isShouldHideInput(ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// True when the touch lies inside the contact view
	public boolean isShouldHideInput(MotionEvent event) {
		// The bounds checks are strict, so a touch exactly on an edge counts as outside. Example:
		// view at (0,200) sized 720x1000 gives true for y=700 and false for y=200.
		View[] v = { contactView };
		for (int i = 0; i < v.length; i++) {
			if (v[i] != null) {
				int[] leftTop = { 0, 0 };
				v[i].getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + v[i].getHeight();
				int right = left + v[i].getWidth();
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					return true;
				}
			}
		}
		return false;
	}

	private void initObjects() {
		idset = new HashSet<Long>();
		addedMembers = new HashSet<Friendship>();
		nameList = new ArrayList<String>();
		idList = new ArrayList<String>();
		avatarList = new ArrayList<String>();
		// The launching intent must carry a "Bundle" extra; groupId is the group sent with the add
		// request.
		quanId = getIntent().getBundleExtra("Bundle").getString("groupId");
		menuItem = new ButtonMenuItem(this).setTitle("完成")
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							// Finish does nothing while no friend is selected.
							if (!addedMembers.isEmpty())
								startNetRequest();
					}
				});
		List<String> list;
		// A missing "id" list is treated as empty; each non-empty entry goes through Long.valueOf,
		// so a non-numeric entry throws NumberFormatException.
		if (getIntent().getBundleExtra("Bundle").getStringArrayList("id") == null)
			list = new ArrayList<String>();
		else
			list = getIntent().getBundleExtra("Bundle").getStringArrayList("id");
		for (String id : list) {
			if (!id.equals(""))
				idset.add(Long.valueOf(id));
		}

		gson = XmppTool.getGson();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		confirmedList = new ArrayList<Friendship>();
		friendsHelp = FriendsHelp.getInstance(this);
	}

	private void initViews() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		contactView = (FrameLayout) findViewById(R.id.im_contact_fl);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Looks up the first friend under the touched letter; -1 means none, so the list
				// stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView = (ListView) findViewById(R.id.contact_lv);

		// Sort letters are set and the list sorted before the adapter is built on it.
		filledData(confirmedList);


		adapter = new AddMembersAdapter(this, confirmedList, idset,
				addedMembers);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke filters the whole confirmedList again.
				filterData(s.toString(), confirmedList);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	void getFriendListFromDB() {
		confirmedList.clear();
		confirmedList.addAll(FriendsHelp.getInstance(this).getConfirmedFriends());

	}

	/**
	 * Friends without a sort letter get the first pinyin character uppercased if it is A–Z,
	 * otherwise "#"; empty pinyin also gives "#". Example: pinyin "zhang" gives "Z". The list
	 * sorted and returned is confirmedList, not the argument.
	 */
	private List<Friendship> filledData(List<Friendship> friendList) {

		for (int i = 0; i < friendList.size(); i++) {
			if (friendList.get(i).getSortLetters() == null) {
				String pinyin = characterParser.getSelling(friendList.get(i)
						.getFriendName());
				String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

				if (sortString.matches("[A-Z]")) {
					friendList.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					friendList.get(i).setSortLetters("#");
				}
				// Writes the friend back through FriendsHelp once its letter is set.
				FriendsHelp.getInstance(this).add(friendList.get(i));
			}
		}
		Collections.sort(confirmedList, pinyinComparator);
		return confirmedList;
	}

	/**
	 * Empty text shows every friend; otherwise a friend stays if its name contains the text or its
	 * pinyin starts with it, e.g. "zh" keeps a name whose pinyin is "zhang". The result is sorted
	 * and passed to adapter.updateListView.
	 */
	private void filterData(String filterStr, List<Friendship> list) {
		List<Friendship> filterDateList = new ArrayList<Friendship>();

		if (TextUtils.isEmpty(filterStr)) {
			// Here the filtered list is the input list itself, so the sort below reorders it in
			// place.
			filterDateList = list;
		} else {
			filterDateList.clear();
			for (Friendship sortModel : list) {
				String name = sortModel.getFriendName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name)
								.startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Both paging values travel as strings; the posted request to ImNet.FRIEND_LIST is parsed into
	 * FriendList.
	 */
	void requestList(String pageNo, int pageSize,
			Response.Listener<FriendList> listener,
			Response.ErrorListener errorListener) {
		HashMap<String, String> parames = new HashMap<String, String>();
		parames.put("pageNo", pageNo);
		parames.put("pageSize", pageSize + "");
		// Final copies so the anonymous callback can capture the listeners.
		final Response.Listener<FriendList> listener2 = listener;
		final Response.ErrorListener errorListener2 = errorListener;
		new NetRequest().finishRequsetLocalTime(parames,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(HashMap parames) {
						// Delivered on the main thread: the listener rebuilds confirmedList, which the adapter shows.
						NetUtil.doPostRequest(ImNet.FRIEND_LIST, parames,
								true, listener2, errorListener2,
								FriendList.class);

					}
				});

	}

	/**
	 * Handles one page: a full page chains to the next request, and only the last page sorts the
	 * list and refreshes the screen.
	 */
	private class FriendListListener extends ImuResponse<FriendList> {

		public FriendListListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(FriendList response) {
			// A response without a list leaves confirmedList as it was.
			if (response.getFriendList() == null
					|| response.getFriendList().getList() == null)
				return;
			synchronized (confirmedList) {
				// Page 1 replaces what was loaded from the local store; later pages append.
				if (response.getFriendList().getPageNo() == 1)
					confirmedList.clear();
				for (Friendship friendship : response.getFriendList().getList()) {
					// Every friend is stored locally, but the list keeps only those with status 1
					// and a type other than 3.
					friendsHelp.add(friendship);
					if (friendship.getFriendStatus() == 1
							&& friendship.getFriendType() != 3) {
						confirmedList.add(friendship);
					}
				}
			}
			// Example: 120 friends arrive as pages of 50, 50 and 20; the page of 20 ends the chain
			// and triggers sorting and the refresh.
			if (response.getFriendList().getList().size() == PAGE_SIZE) {
				requestList((response.getFriendList().getPageNo() + 1) + "",
						PAGE_SIZE, new FriendListListener(
								getApplicationContext()),
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
							}
						});
			} else {
				synchronized (confirmedList) {
					filledData(confirmedList);
				}

				handler.obtainMessage(0).sendToTarget();
			}

		}

		@Override
		public void onImuResponseFail(FriendList response) {
			// Shows the server's info text for a failed response.
			Toast.makeText(getApplicationContext(), response.info,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb1);
		// Rows whose checkbox is disabled ignore clicks.
		if (cb.isEnabled()) {
			if (cb.isChecked()) {
				cb.setChecked(false);
				// Toggles the row's checkbox and mirrors it into addedMembers; being a set, a
				// friend is held at most once.
				if (addedMembers.contains(adapter.getItem(position)))
					addedMembers.remove(adapter.getItem(position));
			} else {
				cb.setChecked(true);
				addedMembers.add((Friendship) adapter.getItem(position));
			}
			// The title shows the count, e.g. "完成(3)" with three selected; with none selected the
			// item is disabled.
			if (addedMembers.isEmpty()) {
				menuItem.setTitle("完成");
				menuItem.setEnable(false);
				menuLL.invalidate();
			} else {
				menuItem.setEnable(true);
				menuItem.setTitle("完成" + "(" + addedMembers.size() + ")");
				menuLL.invalidate();
			}
		}
	}

	/**
	 * Finish is disabled and the busy state shown while the request runs; onResponseFinally or the
	 * error listener restores both.
	 */
	public void startNetRequest() {
		inBusy();
		menuItem.setEnable(false);
		StringBuilder sb = new StringBuilder();
		for (Friendship fs : addedMembers) {
			sb.append(fs.getFriendId()).append(",");
		}
		// Joins ids with commas and drops the trailing one: ids 12 and 34 give "12,34", in HashSet
		// iteration order.
		String ids = sb.toString().replaceFirst(",$", "");
		final Intent i = new Intent();
		// This intent carries the lists as they stand before the request and is used only for the
		// cancel result.
		i.putStringArrayListExtra("id", idList);
		i.putStringArrayListExtra("avatar", avatarList);
		i.putStringArrayListExtra("name", nameList);
		// An empty id string sets RESULT_CANCELED and finishes the activity.
		if (ids == null || ids.equals("")) {
			setResult(RESULT_CANCELED, i);
			finish();
		}
		MateGroupRequest.addMembers(quanId, ids, true,
				new ImuResponse<SuperParser>(this) {

					@Override
					public void onImuResponseSuccess(SuperParser response) {

						Intent i = new Intent();
						// Appends each selected friend's id, name and avatar in the same order, so
						// one index refers to one friend in all three lists, then returns
						// RESULT_OK.
						for (Friendship fs : addedMembers) {
							idList.add(String.valueOf(fs.getFriendId()));
							nameList.add(fs.getFriendName());
							avatarList.add(fs.getAvatar());
						}
						i.putStringArrayListExtra("name", nameList);
						i.putStringArrayListExtra("id", idList);
						i.putStringArrayListExtra("avatar", avatarList);
						setResult(RESULT_OK, i);
						finish();
					}

					@Override
					public void onImuResponseFail(SuperParser response) {
						Toast.makeText(AddMembers.this, R.string.refresh_fail,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onResponseFinally() {
						menuItem.setEnable(true);
						outBusy();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(AddMembers.this, R.string.refresh_fail,
								Toast.LENGTH_LONG).show();
						menuItem.setEnable(true);
						outBusy();
					}
				});
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages run there; what 0
	 * refreshes the adapter and other codes are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
