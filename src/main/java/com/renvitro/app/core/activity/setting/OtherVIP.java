/*
 * Shows a pull-to-refresh list of VIP package offers and opens a detail screen for the tapped one.
 * onCreate runs initVar, getData and initView in that order: the list and the list view are
 * created first, getData fills twelve sample rows, and initView binds an adapter that reads those
 * rows by index. Each row is a map keyed image, title, time, detail and sum, and a tap copies the
 * four text values into an intent for OtherVIPDetail. Refreshing does not reload anything.
 */
package com.renvitro.app.core.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 校园VIP活动
 * 
 */
public class OtherVIP extends ReturnActivity {
	private PullToRefreshListView pulltorefreshListView;
	/**
	 * Backing rows shared by the adapter and the click handler; each map holds a Bitmap under
	 * image and strings under title, time, detail and sum.
	 */
	private List<HashMap<String, Object>> vipDetail;

	private BaseAdapter listviewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_vip);
		initVar();
		getData();
		initView();
		setListener();
	}

	private void initVar() {
		vipDetail = new ArrayList<HashMap<String, Object>>();
		pulltorefreshListView = (PullToRefreshListView) findViewById(R.id.other_order_listview);
	}

	private void getData() {
		vipDetail.clear();
		DecimalFormat df = new DecimalFormat("#.##");
		// Builds twelve rows, with i running from 1 to 12; each row decodes the same drawable and
		// puts i into its text fields.
		for (int i = 1; i < 13; i++) {
			HashMap<String, Object> temp = new HashMap<String, Object>();
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.vip_combo);
			temp.put("image", bm);
			temp.put("title", "校园一送一套餐" + i);
			temp.put("time", "2014/7/" + (i+1));
			temp.put("detail", "校园一送一套餐详情" + i);
			// A random amount in [-500, 500), formatted with at most two decimals and given a
			// leading plus when it is not negative; for example, 123.456 becomes +123.46 and -42.5
			// stays -42.5.
			double d=Math.random()*1000-500;
			String s = "";
			if(d>=0){
				s="+";
			}
			s+=df.format(d);
			temp.put("sum", s);
			vipDetail.add(temp);
		}
	}
	
	private void initView(){
		setTitle("VIP套餐");
		pulltorefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Ends the refresh indicator at once and leaves vipDetail unchanged.
						pulltorefreshListView.onRefreshComplete();
					}
				});
		listviewAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return vipDetail.size();
			}

			@Override
			public Object getItem(int position) {
				return vipDetail.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OrderViewHolder holder = new OrderViewHolder();
				// The child views are inflated and cached only for a new row; a recycled row
				// reuses the holder stored in its tag, so the lookups run once per row view.
				if (convertView == null) {
					convertView = LayoutInflater.from(OtherVIP.this).inflate(
							R.layout.other_vip_detail_list, null);
					holder.titleTV = (TextView) convertView
							.findViewById(R.id.other_vip_combo_title);
					holder.timeTV = (TextView) convertView
							.findViewById(R.id.other_vip_combo_time);
					holder.sumTV = (TextView) convertView
							.findViewById(R.id.other_vip_combo_price);
					holder.vipIV = (ImageView) convertView
							.findViewById(R.id.other_vip_combo_img);
					convertView.setTag(holder);
				} else {
					holder = (OrderViewHolder) convertView.getTag();
				}
				holder.vipIV.setImageBitmap((Bitmap) vipDetail.get(position).get(
						"image"));
				holder.titleTV.setText(vipDetail.get(position).get("title")
						.toString());
				holder.timeTV.setText(vipDetail.get(position).get("time")
						.toString());
				holder.sumTV.setText(vipDetail.get(position).get("sum")
						.toString());
				return convertView;
			}
		};
		pulltorefreshListView.setAdapter(listviewAdapter);
		
		pulltorefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int clickedPosition, long id) {
				// The row id comes from getItemId, which returns the position, so it indexes
				// vipDetail directly; a negative id is ignored and nothing opens.
				if (id >= 0) {
					int position = (int) id;
					HashMap<String, Object> temp = vipDetail.get(position);
					
					Intent othervipdetail = new Intent(OtherVIP.this,OtherVIPDetail.class);
					othervipdetail.putExtra("title", vipDetail.get(position).get("title").toString());
					othervipdetail.putExtra("time", vipDetail.get(position).get("time").toString());
					othervipdetail.putExtra("sum", vipDetail.get(position).get("sum").toString());
					othervipdetail.putExtra("detail", vipDetail.get(position).get("detail").toString());
					startActivity(othervipdetail);
					return;
				}
			}
		});
	}
	
	private void setListener() {
	}

	/**
	 * Holds a row's child views so getView does not have to look them up again on reuse.
	 */
	private class OrderViewHolder {
		public TextView titleTV, timeTV, sumTV;
		public ImageView vipIV;
	}
}
