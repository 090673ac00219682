/*
 * Shows the course groups held in processGroupQuan as a pull-to-refresh list hosted by a
 * GroupsActivity. onCreateView inflates the list, installs an empty GroupsParser, shows the host's
 * loading indicator and starts the request for the host's courseId. Later pull gestures in either
 * direction send the same request again. GroupsResponse installs the newly parsed GroupsParser in
 * the parser field shared by the adapter and the click handler, stops the refresh animation and
 * shows or hides the host's empty-state view. A row tap fires an action intent with that group's
 * id and name.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.GroupsParser;
import com.renvitro.app.core.mobilelearning.util.CircleBitmap;
import com.renvitro.app.core.mobilelearning.util.Constants;
import com.renvitro.app.core.utils.xUtilsTool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

public class GroupsFragmentNow extends Fragment{
    private Context mContext;
    private View view;
    private PullToRefreshListView listView;
    private PullToRefreshAdapter adapter;
    private GroupsParser parser;
    private GroupsActivity groupsActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity becomes the Context used for inflating the list and its rows and for
        // showing the error toast.
        mContext = activity;
        LogUtils.d(activity.getLocalClassName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list layout is inflated with no parent view, and the returned tree becomes the
        // fragment's view.
        view = View.inflate(mContext, R.layout.groupsnowlistview,null) ;
        listView = (PullToRefreshListView) view.findViewById(R.id.groups_pulltoRefreshListView);
        // An empty parser is set before the adapter goes in, so getCount can read a parser on the
        // first layout pass while the request is still pending.
        parser = new GroupsParser();
        adapter = new PullToRefreshAdapter();
        // This cast throws unless the host is a GroupsActivity, which supplies courseId and the
        // loading and empty-state methods.
        groupsActivity = (GroupsActivity)getActivity();
        listView.setAdapter(adapter);
        // BOTH turns on pulling from the top and from the bottom. Both call getGroupsIndex, so
        // pulling up fetches the whole list again rather than another page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Only the request's success, failure and error callbacks hide the loading indicator shown
        // here.
        groupsActivity.showLoading();
        getGroupsIndex();
        setListener();
        return view;
    }

    private void setListener(){
        listView.setOnRefreshListener(new PullToRefreshListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Constants.MATE_GROUP_ACTION);
                // The id given to this callback comes from getItemId, which returns the adapter
                // position, so it is a valid index into processGroupQuan. The numeric id is sent
                // as a String by appending "".
                intent.putExtra("groupId",parser.processGroupQuan.get((int)id).xueyouquanVo.id+"");
                // Because of the "" concatenation, a null group name is sent as the text "null"
                // rather than as a null extra.
                intent.putExtra("title",parser.processGroupQuan.get((int)id).xueyouquanVo.name+"");
                startActivity(intent);
            }
        });
    }

    public void getGroupsIndex(){
        // A courseId of -1 skips the request entirely, so none of the callbacks below are reached.
        if(groupsActivity.courseId != -1){
            AllNetRequest.getGroupQuan(groupsActivity.courseId+"",new GroupsResponse(),new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error keeps whatever groups are already listed. It ends the refresh
                    // animation, shows a long error toast and then hides the loading indicator.
                    listView.onRefreshComplete();
                    Toast.makeText(mContext, R.string.responseErrorTips, Toast.LENGTH_LONG).show();
                    groupsActivity.hideLoading();
                }
            });
        }
    }

    private class GroupsResponse implements Response.Listener<GroupsParser> {
        @Override
        public void onResponse(GroupsParser parser) {
            // When isSucceed is false the old parser stays, so the list keeps its previous rows.
            if (parser.isSucceed()) {
                // The callback parameter hides the field of the same name, so the outer instance
                // is named here to swap in the new parser.
                GroupsFragmentNow.this.parser = parser;
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                groupsActivity.hideLoading();
                // If processGroupQuan has no entries, the host's no-group view is shown; otherwise
                // it is hidden.
                if(parser.processGroupQuan.size() > 0)
                    groupsActivity.hideNoGroup();
                else groupsActivity.showNoGroup();
            } else {
                listView.onRefreshComplete();
                groupsActivity.hideLoading();
            }
        }
    }

    /**
     * Pulling down and pulling up send one identical request, and the response callbacks call
     * onRefreshComplete to end either gesture.
     */
    public class PullToRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getGroupsIndex();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getGroupsIndex();
        }
    }

    public class ViewHolder{
        ImageView groupsImg;
        TextView groupsTitle;
        TextView groupsTime;
        TextView groupsComentNumber;
        TextView groupsQuestionNumber;
        ImageView groupsQuestionImg;
        ImageView groupsCommentImg;
    }

    public class PullToRefreshAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The size comes from whichever parser the field holds at call time, so
            // notifyDataSetChanged after a parser swap is all the list needs to show the new rows.
            return parser.processGroupQuan.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is its position, which the item click handler relies on as an index.
            return (long)position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 使用缓存的View，而不是每次都加载布局，可以提升性能。
            /*
            convertView == null说明这个View是第一次显示，需要去加载布局。并且新建一个ViewHolder，用于保存各个子View
，并将ViewHolder和Item绑定。绑定用setTag()方法绑定，取用的时候使用getTag()。把ViewHolder保存到Item中以后，调
用findViewById()过程只会执行一次，如果没有ViewHolder，每次刷新显示的时候都要调用这些方法，效率大大降低
            */
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // New rows are inflated from groupsnow_item, and each child view is found once and
                // stored in the holder for reuse.
                convertView = View.inflate(mContext, R.layout.groupsnow_item,null);
                viewHolder.groupsComentNumber = (TextView) convertView.findViewById(R.id.groupsCommentNumber);
                viewHolder.groupsQuestionNumber = (TextView) convertView.findViewById(R.id.groupsQuestionNumber);
                viewHolder.groupsImg = (ImageView) convertView.findViewById(R.id.groupImg);
                viewHolder.groupsTitle = (TextView) convertView.findViewById(R.id.groupTitle);
                viewHolder.groupsTime = (TextView) convertView.findViewById(R.id.groupTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.groupsTitle.setText(parser.processGroupQuan.get(position).xueyouquanVo.name);
            // The comment and message counts become text by appending "" before they are set.
            viewHolder.groupsComentNumber.setText(parser.processGroupQuan.get(position).xueyouquanVo.quanCommentNumber+"");
            viewHolder.groupsQuestionNumber.setText(parser.processGroupQuan.get(position).xueyouquanVo.quanMsgNumber+"");
            // failureDate is checked by its string form. If it equals the literal 无限期 it is shown
            // as is. Otherwise only the piece before the first space is shown, so "A B" displays
            // "A", and a value without spaces is shown in full because split returns one element.
            if(parser.processGroupQuan.get(position).failureDate.toString().equals("无限期")){
                viewHolder.groupsTime.setText("无限期");
            }else {
                String[] time = parser.processGroupQuan.get(position).failureDate.toString().split(" ");
                viewHolder.groupsTime.setText(time[0]);
            }
            // The group image is fetched from imgPath through the default BitmapUtils and display
            // config. On load it is swapped for the circular bitmap that CircleBitmap returns.
            xUtilsTool.getDefaultBitmapUtils(mContext).display(viewHolder.groupsImg,
                    parser.processGroupQuan.get(position).xueyouquanVo.imgPath, xUtilsTool.getDefaultConfig(mContext), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    imageView.setImageBitmap(CircleBitmap.getcircleBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
            return convertView;
        }


        }

}
