/*
 * Draws the filtered search results as rows of the shared im_common_item layout, each with an
 * avatar, a nickname and a user number. It keeps the list reference it is given and reads it on
 * every call, so it shows whatever that list holds when the ListView asks.
 */
package com.renvitro.app.core.im.contact.addFriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvitro.app.core.androidpn.model.UserSearchResult;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private List<UserSearchResult.User> users;
    private Context mContext;

    public SearchResultAdapter(Context context, List<UserSearchResult.User> users) {
        mContext = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View _convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UserSearchResult.User user = users.get(position);
        // Child views are looked up only when a new row is inflated and are cached in its tag. A
        // recycled row reuses them.
        if (_convertView == null) {
            viewHolder = new ViewHolder();
            _convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
            viewHolder.head = (MyNetworkImageView) _convertView.findViewById(R.id.im_common_head);
            viewHolder.title = (TextView) _convertView.findViewById(R.id.im_common_title);
            viewHolder.content = (TextView) _convertView.findViewById(R.id.im_common_content);
            viewHolder.time = (TextView) _convertView.findViewById(R.id.im_common_time);
            viewHolder.dot = (FrameLayout) _convertView.findViewById(R.id.im_common_dot);
            _convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) _convertView.getTag();
        }
        // Every field is reset on each bind, since a recycled row still shows the last user it
        // held.
        viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
        // A null or empty avatar path skips the network load and shows the bundled default.
        // Otherwise NetImg adds the domain to the path, and the default image covers loading and
        // errors.
        if (user.getUserAvatar() != null && !user.getUserAvatar().equals("")) {
            viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
            viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
            viewHolder.head.setImageUrl(NetImg.addDomain(user.getUserAvatar()), true);
        } else {
            viewHolder.head.setImageResource(R.drawable.im_avatar_default);
        }
        // A missing nickname becomes an empty title, so an old name is not left on a recycled row.
        if (user.getUserNickname() != null) {
            viewHolder.title.setText(user.getUserNickname());
        } else {
            viewHolder.title.setText("");
        }
        viewHolder.content.setVisibility(View.VISIBLE);
        viewHolder.content.setText(user.getUserNumber());
        // The shared layout's time and dot views are not used for search rows, so they are hidden.
        viewHolder.time.setVisibility(View.GONE);
        viewHolder.dot.setVisibility(View.GONE);
        return _convertView;
    }

    /**
     * Static, unlike the holder in AddFriendActivity's adapter, because it needs no outer
     * instance.
     */
    final static class ViewHolder {
        MyNetworkImageView head;
        TextView title;
        TextView content;
        TextView time;
        FrameLayout dot;
    }

}
