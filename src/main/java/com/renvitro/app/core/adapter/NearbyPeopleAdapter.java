/*
 * Lists the parser's users as rows with a round avatar, nickname, selfhood text, distance and
 * gender icon. Avatar shape, placeholders and thumbnail quality are set once when a row is
 * inflated, because they are the same for every user. Only the URL changes per bind. canLoadImage
 * from FluencyAdapter decides whether the real avatar URL is requested or an empty URL is set
 * instead.
 */
package com.renvitro.app.core.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.parser.NearbyPeopleParser;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

public class NearbyPeopleAdapter extends FluencyAdapter {
	private NearbyPeopleParser data;
	private Context context;

	public NearbyPeopleAdapter(Context context, AbsListView absListView, NearbyPeopleParser data) {
		super(absListView);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.users.size();
	}

	@Override
	public Object getItem(int position) {
		return data.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_nearby_townman, null);
			holder = new Holder();
			holder.imageView = (MyNetworkImageView) convertView.findViewById(R.id.usr_img);
			holder.tv1 = (TextView) convertView.findViewById(R.id.usr_name);
			holder.tv2 = (TextView) convertView.findViewById(R.id.usr_des);
			holder.tv3 = (TextView) convertView.findViewById(R.id.distance);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);

			// Set only for newly inflated rows, since recycled rows keep these settings from their
			// first bind.
			holder.imageView.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			holder.imageView.setDefaultImageResId(R.drawable.im_avatar_default);
			holder.imageView.setErrorImageResId(R.drawable.im_avatar_default);
			holder.imageView.setQuality(MyNetworkImageView.QUALITY_THUMBNAIL);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		NearbyPeopleParser.Info info = data.users.get(position);

		// A null avatar is passed through as null instead of being handed to addDomain.
		if (canLoadImage())
			holder.imageView.setImageUrl(info.userAvatar == null ? null : NetImg.addDomain(info.userAvatar), true);
		else
			holder.imageView.setImageUrl("", true);

		holder.tv1.setText(info.userNickname);
		holder.tv2.setText(info.userSelfhood);
		holder.tv3.setText(info.getDistance());

        // A null userSex hides the icon. A userSex of 2 shows the female icon and 1 the male icon.
        // Any other value hides the icon and logs.
        if(info.userSex == null)
        {
            holder.sex.setVisibility(View.GONE);
            Log.v("TAG", "Unknown gender");
        }
        else{
            // userSex is a boxed number, which is why it is null-checked before intValue is
            // compared with FEMALE and MALE.
            if(info.userSex.intValue() == FEMALE)
            {
                holder.sex.setVisibility(View.VISIBLE);
                holder.sex.setImageResource(R.drawable.gender_female);
            }
            else if(info.userSex.intValue() == MALE)
            {
                holder.sex.setVisibility(View.VISIBLE);
                holder.sex.setImageResource(R.drawable.gender_male);
            }
            else
            {
                // Hiding the icon here also clears a gender icon left on a recycled row by an
                // earlier user.
                holder.sex.setVisibility(View.GONE);
                Log.v("TAG", "Unknown gender");
            }
        }


		return convertView;
	}

	static class Holder {
        public ImageView sex;
		public MyNetworkImageView imageView;
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
	}
    /**
     * The values compared against userSex.intValue(), with 1 for male and 2 for female.
     */
    public static final int MALE =1;
    public static final int FEMALE =2;
}
