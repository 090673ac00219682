/*
 * Shows either the members of one class or a list of classes, chosen by the "type" intent extra.
 * With type CLASS, the classes arrive serialized in the intent along with "item", the index of the
 * class to show. Its members get sort letters, are sorted, and fill the list, and the side bar
 * jumps to a letter's first row. Any other type requests the classes from the network instead: one
 * class is shown straight away as members, several become a class list, and none shows an
 * empty-info page. type, item and classmateList are shared between the response handler and
 * onItemClick.
 */
package com.renvitro.app.core.im.contact.myClass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.model.ClassmateList;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.contact.CharacterParser;
import com.renvitro.app.core.im.contact.PinyinComparator;
import com.renvitro.app.core.im.contact.SideBar;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.Collections;
import java.util.List;

public class MyClassActivity extends ReturnActivity implements AdapterView.OnItemClickListener{
	
	public static final String TYPE = "type";
	/**
	 * This is the default for both the type and the item extras when they are absent.
	 */
	public static final int NO_DEFINE = -1;
	public static final int CLASS = 0;
	public static final int CLASS_LIST = 1;
	
	/**
	 * This starts from the intent extra and can be switched to CLASS or CLASS_LIST by the network
	 * response. onItemClick reads it to decide what a tap opens.
	 */
	private int type;
	private ListView listView;
	MyClassAdapter myClassAdapter;
	ClassesAdapter classesAdapter;
	private SideBar sideBar;
	private TextView dialog;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	ClassmateList classmateList;
	ClassmateList.Classmate classmate;
	/**
	 * This is the index of the shown class within classmateList, or -1 when none was given.
	 */
	private int item;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_result);
		SetActionbarColor.setColor(this);
		
		// This must run before the extras are handled, because the branches below use listView.
		initView();
		
		type = getIntent().getIntExtra(TYPE, NO_DEFINE);
		if(type == CLASS){
			classmateList = (ClassmateList) getIntent().getSerializableExtra("classmateList");
			item = getIntent().getIntExtra("item",-1);
			// title shows the selected class, falling back to the first one
			int titleItem = item != NO_DEFINE ? item : 0;
			// The title reads "unit name(N人)", where N is the number of users or 0 when users is
			// null; for example, "Class 3" with 30 users gives "Class 3(30人)". When item is -1 the
			// title uses class 0, but the block below leaves the list without an adapter.
			setTitle(classmateList.getClassmate().get(titleItem).getUnitName()+"("+(classmateList.getClassmate().get(titleItem).getUsers() != null ? classmateList.getClassmate().get(titleItem).getUsers().size() : 0)+"人)");
			if(item != NO_DEFINE){
				classmateList = (ClassmateList) getIntent().getSerializableExtra("classmateList");
				if(classmateList.getClassmate().get(item).getUsers() != null){
					myClassAdapter = new MyClassAdapter(this, filledData(classmateList.getClassmate().get(item).getUsers()));
				}
				// When users is null, myClassAdapter stays null and the list shows no rows.
				listView.setAdapter(myClassAdapter);
			}
		}else{
			inBusy();
			ImNet.requestClassMate(true, new ClassMateListener(this.getApplicationContext()), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					outBusy();
				}
			});
		}
		
	}
	
	void initView() {
		listView = (ListView) findViewById(R.id.im_search_result_lv);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		
		sideBar.setTextView(dialog);
		sideBar.setVisibility(View.VISIBLE);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
		
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the member list supports jumping to a letter; in class-list mode
				// myClassAdapter is null, so touches on the side bar do nothing.
				if (myClassAdapter != null) {
					int position = myClassAdapter.getPositionForSection(s.charAt(0));
					// A result of -1 means no row has that letter, so the list stays where it is.
					if (position != -1)
						listView.setSelection(position);
				}
			}
			
		}); 
		listView.setOnItemClickListener(this);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}
	
	private class ClassMateListener extends ImuResponse<ClassmateList> {

		public ClassMateListener(Context context) {
			super(context);
		}
		@Override
		public void onImuResponseSuccess(ClassmateList response) {
			System.out.println("onResponse:"+response);
			if(response!=null&&response.getClassmate()!=null){
				classmateList = response;
				// A single class skips the class list: the mode switches to CLASS with item 0, so
				// taps open member profiles.
				if(response.getClassmate().size()==1){
					type = CLASS;
					item = 0;
					if(response.getClassmate().get(item).getUsers() != null){
						myClassAdapter = new MyClassAdapter(MyClassActivity.this, filledData(response.getClassmate().get(item).getUsers()));
					}
					listView.setAdapter(myClassAdapter);
					setTitle(response.getClassmate().get(item).getUnitName() + "(" + (response.getClassmate().get(item).getUsers() != null ? response.getClassmate().get(item).getUsers().size() : 0) + "人)");
				}else if(response.getClassmate().size()>1){
					setTitle("班级列表");
					classesAdapter = new ClassesAdapter(MyClassActivity.this, response.getClassmate());
					listView.setAdapter(classesAdapter);
					type = CLASS_LIST;
				}else{
					// This branch is reached when the response has an empty class list.
					inPage(2, getResources().getString(R.string.not_class_info));
				}
			}
		}
		@Override
		public void onImuResponseFail(ClassmateList error) {
			Toast.makeText(getApplicationContext(), error.info, Toast.LENGTH_LONG).show();
		}
		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on a class opens a new instance of this activity with type CLASS and the tapped
		// index as item.
		if(type == CLASS_LIST){
			Intent intent = new Intent(MyClassActivity.this,MyClassActivity.class);
			intent.putExtra(TYPE, CLASS);
			intent.putExtra("classmateList", classmateList);
			intent.putExtra("item", position);
			startActivity(intent);
		}else{
			Intent it = new Intent(this, OtherPersonalData_OthersShow.class);
			// filledData sorts the list it is given in place. This lookup reads the users from
			// classmateList again, so the tapped position matches the displayed order only when
			// getUsers returns that same list object.
			it.putExtra("userId", "" + classmateList.getClassmate().get(item).getUsers().get(position).getUserId());
			startActivity(it);
		}
		
	}
	
	/**
	 * 为ListView填充数据
	 */
	private List<ClassmateList.User> filledData(List<ClassmateList.User> myClasses){
		// A null list is returned unchanged and is not sorted.
		if (myClasses != null) {
			for(int i=0; i<myClasses.size(); i++){
				// Sort letters that are already set are kept, and only missing ones are computed.
				if (myClasses.get(i).getSortLetters() == null) {
					if (myClasses.get(i).getUserNickname() != null && myClasses.get(i).getUserNickname().length() > 0) {
						// The sort letter is the first character of getSelling's result for the
						// nickname, in upper case. A first character outside A–Z, or an empty or
						// null nickname, gets "#".
						String sortString = characterParser.getSelling(myClasses.get(i).getUserNickname()).substring(0, 1).toUpperCase();
						if (sortString.matches("[A-Z]")) {
							myClasses.get(i).setSortLetters(sortString.toUpperCase());
						} else {
							myClasses.get(i).setSortLetters("#");
						}
					} else {
						myClasses.get(i).setSortLetters("#");
					}
				}
			}
			// This sorts in place with PinyinComparator, so the caller's list object is reordered
			// and then returned.
			Collections.sort(myClasses, pinyinComparator);
		}
		return myClasses;
	}
}
