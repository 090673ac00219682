/*
 * Fills a list with one row per class and shows only the class's unit name. Rows are reused
 * through a ViewHolder stored as the view's tag. The shared row layout also has content, time and
 * dot views, and each getView call hides all three, so a recycled row never shows them. The avatar
 * only gets a default and an error image resource; no image URL is set here.
 */
package com.renvitro.app.core.im.contact.myClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvitro.app.core.androidpn.model.ClassmateList;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.List;

public class ClassesAdapter extends BaseAdapter {

	Context mContext;
	List<ClassmateList.Classmate> classmateList;
	public ClassesAdapter(Context mContext, List<ClassmateList.Classmate> classmateList){
		this.mContext = mContext;
		this.classmateList = classmateList;
	}
	
	@Override
	public int getCount() {
		return classmateList.size();
	}

	@Override
	public Object getItem(int position) {
		return classmateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order and not any id of the class.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ClassmateList.Classmate  classmate= classmateList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			// Views are looked up only for a newly inflated row; later calls reuse the holder from
			// the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
			holder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_common_head);
			holder.title = (TextView) convertView.findViewById(R.id.im_common_title);
			holder.content = (TextView) convertView.findViewById(R.id.im_common_content);
			holder.time = (TextView) convertView.findViewById(R.id.im_common_time);
			holder.dot = (FrameLayout) convertView.findViewById(R.id.im_common_dot);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		holder.head.setErrorImageResId(R.drawable.im_avatar_default);
		
		holder.title.setText(classmate.getUnitName());
		// These are hidden again on every bind, so a recycled row stays correct even if other code
		// had shown them.
		holder.content.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);
		holder.dot.setVisibility(View.GONE);
		return convertView;
	}
	
	final static class ViewHolder{
		MyNetworkImageView head;
		TextView title;
		TextView content;
		TextView time;
		FrameLayout dot;
	}

}
