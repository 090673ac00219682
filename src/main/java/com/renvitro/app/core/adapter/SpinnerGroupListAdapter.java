/*
 * Lists the groups from the parser's quans as rows of the share_to_group layout, each with a
 * circular group avatar and the group name. The adapter keeps no state beyond the context and
 * parser, and every call reads from quans directly. The avatar styling is re-applied on each bind,
 * not only when a row is inflated.
 */
package com.renvitro.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvitro.app.core.parser.MateGroupParser;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;

public class SpinnerGroupListAdapter extends BaseAdapter{
   private Context context;
   private MateGroupParser data;

    public SpinnerGroupListAdapter(Context context, MateGroupParser data) {
        this.data = data;
        this.context = context;
    }
    @Override
    public int getCount() {
        return data.quans.size();
    }

    @Override
    public Object getItem(int i) {
        return data.quans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_to_group, null);
            holder = new Holder();

            holder.niv = (MyNetworkImageView) convertView.findViewById(R.id.iv1);
            holder.tv = (TextView) convertView.findViewById(R.id.tv1);



            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Shape, placeholders and avatar mode run on every bind, so recycled and new rows are
        // styled the same way.
        holder.niv.setShape(MyNetworkImageView.SHAPE_CIRCLE);

        holder.niv
                .setDefaultImageResId(R.drawable.group_avatar_default);
        holder.niv
                .setErrorImageResId(R.drawable.group_avatar_default);
        holder.niv.setIsAvatar(true);

        // quanImg is passed unchanged, without addDomain, so it must already be a loadable URL.
        holder.niv.setImageUrl(data.quans.get(position).quanImg,true);
        holder.tv.setText(data.quans.get(position).quanName);
        return convertView;
    }

    /**
     * The private fields are still reachable from getView, because Java lets an outer class access
     * a nested class's private members.
     */
    public static class Holder{
        private MyNetworkImageView niv;
        private TextView tv;
    }
}
