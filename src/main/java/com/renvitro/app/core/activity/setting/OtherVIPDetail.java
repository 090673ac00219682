/*
 * Shows one VIP package's title, time, price and detail as received from the list screen, and
 * turns a tap on the buy image into an order. getIntentdate must run before initView, because
 * initView writes the fields it fills into the text views. The image here is always the same
 * drawable, not the one shown in the list.
 */
package com.renvitro.app.core.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.trade.OrderActivity;
import com.renvitro.app.core.utils.trade.PayFactory;

/**
 * 校园VIP套餐详情
 * 
 * 
 */
public class OtherVIPDetail extends ReturnActivity implements View.OnClickListener {
	
	private ImageView detailImage;

	private TextView detailTitle, detailTime, detailSum, detailDetail;
	
	private ImageView pay;
	
	private String title,time,sum,detail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_vip_detail);
		getIntentdate();
		initView();
	}
	
	private void initView(){
		setTitle("校园VIP套餐详情");
		detailImage = (ImageView) findViewById(R.id.other_vip_detail_img);
		detailTitle = (TextView) findViewById(R.id.other_vip_detail_title);
		detailSum = (TextView) findViewById(R.id.other_vip_detail_price);
		detailTime = (TextView) findViewById(R.id.other_vip_detail_time);
		detailDetail = (TextView) findViewById(R.id.other_vip_detail);
		pay=(ImageView)findViewById(R.id.other_vip_detail_buy);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.wei_zhan);
		detailImage.setImageBitmap(bm);
		detailTime.setText(time);
		detailTitle.setText(title);
		detailSum.setText(sum);
		detailDetail.setText(detail);
		
		pay.setOnClickListener(this);
	}
	
	private void getIntentdate(){
		// Expects the intent to carry extras with the four string keys that OtherVIP puts; a
		// missing key leaves its field null.
		title=(String)getIntent().getExtras().get("title");
		sum=(String)getIntent().getExtras().get("sum");
		time=(String)getIntent().getExtras().get("time");
		detail=(String)getIntent().getExtras().get("detail");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.other_vip_detail_buy:
			Intent pay = new Intent();
			pay.setClass(this, OrderActivity.class);
			pay.putExtra("spId", "1");
			// The order carries a fixed spId of 1 and a count of 1, the package title as both
			// destId and title, the detail as note, the time as attr, and the price as a long
			// converted from the sum text by PayFactory.
			pay.putExtra("destId", title);
			//title
			pay.putExtra("title", title);
			//note
			pay.putExtra("note", detail);
			//count
			pay.putExtra("count", 1);
			//Long数字
			pay.putExtra("price", PayFactory.cashString2Long(sum));
			//attr
			pay.putExtra("attr", time);
			this.startActivity(pay);
			// Closes the detail screen, so it does not stay beneath the order screen.
			this.finish();
		default:
			break;
		}
	}
}
