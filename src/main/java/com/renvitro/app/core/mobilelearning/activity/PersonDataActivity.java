/*
 * Opens a personal-info screen: it sets the title and menu text, inflates the person_data layout
 * and binds the avatar and text fields to members.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.scut.R;

public class PersonDataActivity extends ReturnActivity {
	ImageView personhead;
	TextView personnickname;
	TextView personnumber;
	TextView personphone;
	TextView personacademic;
	TextView personprofession;
	TextView personclass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_data);
		// initVar only sets the title and menu text, so calling it before the views are bound is
		// harmless.
		initVar();
		initView();
	}

	/**
	 * Only binds the views; nothing in this class writes text or images into them.
	 */
	private void initView() {
		personhead = (ImageView) findViewById(R.id.person_head);
		personnickname = (TextView) findViewById(R.id.person_nickname);
		personnumber = (TextView) findViewById(R.id.person_number);
		personphone = (TextView) findViewById(R.id.person_phone);
		personacademic = (TextView) findViewById(R.id.person_academic);
		personprofession = (TextView) findViewById(R.id.person_profession);
		personclass = (TextView) findViewById(R.id.person_class);
	}

	private void initVar() {
		setTitle("个人信息");
		setMenuText("保存");
	}
}
