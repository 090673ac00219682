/*
 * Backs a grid of service accounts with one cell per list entry, using the position as the item
 * id. Cells are reused through a ViewHolder stored as the view's tag. Each getView call therefore
 * resets the round avatar, its placeholder and error images, the logo URL and the shortened name
 * on whichever cell it is given.
 */
package com.renvitro.app.core.im.contact.addServiceAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvitro.app.core.androidpn.model.ServiceList;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.List;

public class AddServiceAccountAdapter extends BaseAdapter {

	List<ServiceList.Sp> sps;
	Context mContext;
	
	public AddServiceAccountAdapter(Context mContext, List<ServiceList.Sp> sps){
		this.mContext = mContext;
		this.sps = sps;
	}
	
	@Override
	public int getCount() {
		return sps.size();
	}

	@Override
	public Object getItem(int position) {
		return sps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ServiceList.Sp sp = sps.get(position);
		ViewHolder holder;
		// Only a newly inflated cell looks up its child views; a recycled cell takes them from its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_grid_item, null);
			holder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_commonItem_image);
			holder.name = (TextView) convertView.findViewById(R.id.im_commonItem_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		holder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		holder.head.setErrorImageResId(R.drawable.im_avatar_default);
		// The logo path is passed through NetImg.addDomain before it is handed to the image view.
		holder.head.setImageUrl(NetImg.addDomain(sp.getSpLogo()),true);
		holder.head.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
		
		// Spaces are removed first, then any name of three or more characters is cut to its first
		// three plus "...". For example, "Lib Desk" becomes "LibDesk" and then "Lib...", and "ABC"
		// becomes "ABC...". "AB" is shown unchanged.
		String name = sp.getSpName().replace(" ", "");
		holder.name.setText(name.length() >= 3 ? name.substring(0, 3) + "..." : name);
		return convertView;
	}

	final static class ViewHolder {
		MyNetworkImageView head;
		TextView name;
	}
	
}
