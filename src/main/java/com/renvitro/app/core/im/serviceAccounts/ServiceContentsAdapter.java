/*
 * Turns the shared msgList into service-account message rows. getView reuses inflated rows through
 * a ViewHolder, parses each message's content as MsgJson, and picks which of text and picture to
 * show from the content type. When the JSON carries a URL it shows a "more" link whose
 * ToMoreListener opens that URL through ActionManager and stores the row position in
 * ServiceContentsActivity.mTag, which the activity uses on resume to move that row to the top.
 */
package com.renvitro.app.core.im.serviceAccounts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgJson;
import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ServiceContentsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Msg> msgList;
    private BitmapUtils bitmapUtils;

    /**
     * Keeps the caller's list by reference, so the caller's in-place edits appear after
     * notifyDataSetChanged.
     */
    public ServiceContentsAdapter(Context context, List<Msg> msgList) {
        this.mContext = context;
        this.msgList = msgList;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Msg msg = msgList.get(position);
        ViewHolder vh;

        // Inflates only when there is no recycled row; recycled rows bring their holder back
        // through the view tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.im_service_contents_item,null);

            vh.title = (TextView) convertView.findViewById(R.id.im_service_contents_title);
            vh.content = (TextView) convertView.findViewById(R.id.im_service_contents_content);
            vh.time = (TextView) convertView.findViewById(R.id.im_service_contents_time);
            vh.picture = (MyNetworkImageView) convertView.findViewById(R.id.im_service_contents_picture);
            vh.toMore = (LinearLayout) convertView.findViewById(R.id.im_service_contents_more_ll);

            convertView.setTag(vh);
        } else{
            vh= (ViewHolder) convertView.getTag();
        }

        vh.title.setText(msg.getTitle());
        vh.time.setText(TimeUtil.getStringFromTime(msg.getGmtCreated(), "yyyy年MM月dd日 HH:mm"));
        // Parsed on every bind; each content type below reads different fields of the result.
        MsgJson msgJson = XmppTool.getGson().fromJson(msg.getContent(), MsgJson.class);
        // 复用的条目不应沿用上一条消息的“查看更多”
        vh.toMore.setVisibility(View.GONE);

        switch (msg.getContentType()) {
            // Type 5 hides both text and picture, leaving only title and time.
            case 5:
                vh.content.setVisibility(View.GONE);
                vh.picture.setVisibility(View.GONE);
                break;
            case 1:
                vh.content.setVisibility(View.VISIBLE);
                vh.picture.setVisibility(View.GONE);
                // Type 1 is text only; an empty or null text hides the text view rather than
                // showing a blank line.
                if (msgJson.getText() != null && !msgJson.getText().equals("")){
                    vh.content.setText(msgJson.getText() );
                }else{
                    vh.content.setVisibility(View.GONE);
                }
                if (msgJson.getUrl() != null && !msgJson.getUrl().equals("")){
                    vh.toMore.setVisibility(View.VISIBLE);
                    vh.toMore.setOnClickListener(new ToMoreListener(msgJson.getUrl(), position));
                }
                break;
            case 2:
                vh.content.setVisibility(View.GONE);
                vh.picture.setVisibility(View.VISIBLE);
                vh.picture.setDefaultImageResId(R.drawable.im_chat_image_loading);
                vh.picture.setErrorImageResId(R.drawable.im_chat_image_error);
                vh.picture.setQuality(Integer.MAX_VALUE);
                // Type 2 builds its image URL by prefixing Config.UPLOAD_FILE_DOMAIN, while type 3
                // below uses NetImg.addDomain.
                vh.picture.setImageUrl(Config.UPLOAD_FILE_DOMAIN + msgJson.getMediaUrl(), false);
                if (msgJson.getUrl() != null && !msgJson.getUrl().equals("")){
                    vh.toMore.setVisibility(View.VISIBLE);
                    vh.toMore.setOnClickListener(new ToMoreListener(msgJson.getUrl(), position));
                }
                break;
            case 3:
                // Type 3 shows text and picture together and sets the text even when empty.
                vh.content.setVisibility(View.VISIBLE);
                vh.picture.setVisibility(View.VISIBLE);
                vh.content.setText(msgJson.getText());
                vh.picture.setDefaultImageResId(R.drawable.im_chat_image_loading);
                vh.picture.setErrorImageResId(R.drawable.im_chat_image_error);
                vh.picture.setQuality(Integer.MAX_VALUE);
                vh.picture.setImageUrl(NetImg.addDomain(msgJson.getMediaUrl()), false);
                if (msgJson.getUrl() != null && !msgJson.getUrl().equals("")){
                    vh.toMore.setVisibility(View.VISIBLE);
                    vh.toMore.setOnClickListener(new ToMoreListener(msgJson.getUrl(), position));
                }
                break;
            // Any other type is shown as plain text.
            default:
                vh.content.setVisibility(View.VISIBLE);
                vh.picture.setVisibility(View.GONE);
                vh.content.setText(msgJson.getText());
                if (msgJson.getUrl() != null && !msgJson.getUrl().equals("")){
                    vh.toMore.setVisibility(View.VISIBLE);
                    vh.toMore.setOnClickListener(new ToMoreListener(msgJson.getUrl(), position));
                }
                break;
        }

        return convertView;
    }

    static final class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        LinearLayout toMore;
        MyNetworkImageView picture;
    }

    /**
     * Holds the URL and row position of the row it was created for, so a recycled row gets a fresh
     * listener on each bind.
     */
    private class ToMoreListener implements View.OnClickListener{
        String url;
        int i;
        private ToMoreListener(String url, int i) {
            this.url = url;
            this.i = i;
        }
        @Override
        public void onClick(View v) {
            // Casts the adapter's context to Activity, so the adapter must be built with an
            // Activity context, as ServiceContentsActivity does.
            ActionManager.getInstance((Activity) mContext).start(new Action(url));
            // Records the tapped position; ServiceContentsActivity reads it on its next onResume
            // to move that row to the top, then resets it.
            ServiceContentsActivity.mTag = i;
        }
    }

}
