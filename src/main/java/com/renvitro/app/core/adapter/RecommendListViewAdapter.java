/*
 * Shows the parser's quans list as group rows with a round group image, name, source label, latest
 * message, message time and a VIP marker. The type passed at construction picks the row layout.
 * With 1 it uses activity_recommendgroups_item, and with any other value it uses
 * activity_recommendgroups_msg_item. Both layouts must contain every id looked up here, because
 * all lookups run regardless of type. Since type never changes after construction, recycled rows
 * always come from the same layout.
 */
package com.renvitro.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.app.core.parser.RecommendedGroupsParser;
import com.renvitro.app.core.utils.DateFormatUtils;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class RecommendListViewAdapter extends FluencyAdapter {
	private RecommendedGroupsParser groupsParser;
	private Context context;
	/**
	 * Fixed for the adapter's lifetime. It only selects which layout a new row inflates.
	 */
	private int type;

	public RecommendListViewAdapter(Context context, ListView listView,
			RecommendedGroupsParser groupsParser, int type) {
		super(listView);
		this.groupsParser = groupsParser;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return groupsParser.quans.size();
	}

	@Override
	public Object getItem(int position) {
		return groupsParser.quans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			if (type == 1)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_recommendgroups_item, null);
			else
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_recommendgroups_msg_item, null);
			holder = new Holder();
			holder.groupImg = (MyNetworkImageView) convertView
					.findViewById(R.id.group_img);

			holder.groupName = (TextView) convertView
					.findViewById(R.id.group_name);

			holder.groupMsg = (EmojiconTextView) convertView
					.findViewById(R.id.group_msg);
			holder.msgReportTime = (TextView) convertView
					.findViewById(R.id.msg_report_time);
			holder.vipIv = (ImageView) convertView.findViewById(R.id.vip_group);
			// Shape, placeholders and thumbnail quality are applied once per inflated row, because
			// they do not vary between groups.
			holder.groupImg.setShape(MyNetworkImageView.SHAPE_CIRCLE);

			holder.groupImg
					.setDefaultImageResId(R.drawable.group_avatar_default);
			holder.groupImg
					.setErrorImageResId(R.drawable.group_avatar_default);
			holder.groupImg.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RecommendedGroupsParser.Info info = groupsParser.quans.get(position);
		// The VIP marker is set both ways, so a recycled row never keeps the badge of an earlier
		// VIP group.
		if (info.isVip()) {
			holder.vipIv.setVisibility(View.VISIBLE);
		} else {
			holder.vipIv.setVisibility(View.GONE);
		}
		// When canLoadImage is false, an empty URL is set instead of the group image. Otherwise
		// quanImg is passed through addDomain before loading.
		if (canLoadImage())
			holder.groupImg.setImageUrl(NetImg.addDomain(info.quanImg), true);
		else
			holder.groupImg.setImageUrl("", true);
		holder.tv_from.setText("from " + info.from);
		holder.groupName.setText(info.quanName);

		holder.groupMsg.setText(info.msgContent);
		// The time text is cleared when msgTime is null because rows are recycled.
		if (info.msgTime != null)
			holder.msgReportTime.setText(DateFormatUtils.getFormattedDate(info.msgTime));
		else
			holder.msgReportTime.setText("");

		return convertView;
	}

	static class Holder {
		public MyNetworkImageView groupImg;
		public TextView groupName;
		public TextView tv_from;
		public EmojiconTextView groupMsg;
		public TextView msgReportTime;
		public ImageView vipIv;
	}
}
