/*
 * Shows one list of a course's groups, the entries held in failureGroupQuan, as a pull-to-refresh
 * list inside a GroupsActivity host. onCreateView builds the view, installs an empty GroupsParser,
 * shows the host's loading indicator and sends the first request. Pulling in either direction
 * repeats that same request. GroupsResponse swaps in the newly parsed GroupsParser, which the
 * adapter and the click handler both read through the shared parser field, then ends the refresh
 * animation and toggles the host's empty-state view. Tapping a row starts the group screen through
 * an action intent carrying that group's id and name.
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

public class GroupsFragmentEnd extends Fragment{
    private Context mContext;
    private View view;
    private PullToRefreshListView listView;
    private PullToRefreshAdapter adapter;
    private GroupsActivity groupsActivity;
    private GroupsParser parser;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attaching activity is kept as the Context used to inflate the list layout, every row
        // layout and the error toast.
        mContext = activity;
        LogUtils.d(activity.getLocalClassName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list layout is inflated without a parent, and the resulting view tree is returned to
        // the fragment unchanged.
        view = View.inflate(mContext, R.layout.groupsnowlistview,null) ;
        listView = (PullToRefreshListView) view.findViewById(R.id.groups_pulltoRefreshListView);
        // An empty parser is installed before the adapter is attached, so getCount has a parser to
        // read when the list is first laid out, before any response has arrived.
        parser = new GroupsParser();
        adapter = new PullToRefreshAdapter();
        // The host must be a GroupsActivity or this cast throws. courseId and the loading and
        // empty-state calls used below all come from it.
        groupsActivity = (GroupsActivity)getActivity();
        listView.setAdapter(adapter);
        // BOTH enables the pull-down and pull-up gestures, and each one calls getGroupsIndex, so a
        // pull-up reloads the full list rather than appending more rows.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The loading indicator shown here is hidden only by the success, failure and error
        // callbacks of the request.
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
                // The id passed to this callback is what getItemId returned, which is the row's
                // adapter position, so it indexes failureGroupQuan directly. Appending "" turns
                // the numeric group id into a String extra.
                intent.putExtra("groupId",parser.failureGroupQuan.get((int)id).xueyouquanVo.id+"");
                // Concatenating with "" means a null name arrives as the text "null" rather than
                // as a null extra.
                intent.putExtra("title",parser.failureGroupQuan.get((int)id).xueyouquanVo.name+"");
                startActivity(intent);
            }
        });
    }

    public void getGroupsIndex(){
        // With a courseId of -1 no request is sent, and none of the callbacks below run.
        if(groupsActivity.courseId != -1){
            AllNetRequest.getGroupQuan(groupsActivity.courseId+"",new GroupsResponse(),new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the groups already shown stay in place. Only the refresh
                    // animation and the loading indicator are ended, and a long toast reports the
                    // error.
                    listView.onRefreshComplete();
                    groupsActivity.hideLoading();
                    Toast.makeText(mContext, R.string.responseErrorTips, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private class GroupsResponse implements Response.Listener<GroupsParser> {
        @Override
        public void onResponse(GroupsParser parser) {
            // A response whose isSucceed is false leaves the old parser, and therefore the old
            // rows, untouched.
            if (parser.isSucceed()) {
                // The parameter shadows the field, so the outer instance is named here to replace
                // the parser that the adapter and click handler read.
                GroupsFragmentEnd.this.parser = parser;
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                groupsActivity.hideLoading();
                // An empty failureGroupQuan shows the host's no-group view, and any entry hides it
                // again.
                if(parser.failureGroupQuan.size() > 0)
                    groupsActivity.hideNoGroup();
                else groupsActivity.showNoGroup();
            } else {
                listView.onRefreshComplete();
                groupsActivity.hideLoading();
            }
        }
    }

    /**
     * Both gestures run the same full request, and onRefreshComplete in the response callbacks
     * ends whichever gesture started it.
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
        public int  getCount() {
            // The count is read from the current parser on every call, so replacing the parser and
            // then calling notifyDataSetChanged is enough to redraw the list with the new data.
            return parser.failureGroupQuan.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, and the item click handler uses it as a list
            // index.
            return position;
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
                // Each newly created row is inflated from groupsend_item, and its child views are
                // looked up once and kept in the holder.
                convertView = View.inflate(mContext, R.layout.groupsend_item,null);
                viewHolder.groupsComentNumber = (TextView) convertView.findViewById(R.id.groupsCommentNumber);
                viewHolder.groupsQuestionNumber = (TextView) convertView.findViewById(R.id.groupsQuestionNumber);
                viewHolder.groupsImg = (ImageView) convertView.findViewById(R.id.groupImg);
                viewHolder.groupsTitle = (TextView) convertView.findViewById(R.id.groupTitle);
                viewHolder.groupsTime = (TextView) convertView.findViewById(R.id.groupTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.groupsTitle.setText(parser.failureGroupQuan.get(position).xueyouquanVo.name);
            // Appending "" converts the comment and message counts to text before they are set on
            // the row.
            viewHolder.groupsComentNumber.setText(parser.failureGroupQuan.get(position).xueyouquanVo.quanCommentNumber+"");
            viewHolder.groupsQuestionNumber.setText(parser.failureGroupQuan.get(position).xueyouquanVo.quanMsgNumber+"");
            // failureDate is compared by its string form. The literal 无限期 is shown unchanged. Any
            // other value is cut at its spaces and only the first piece is shown, so "A B C" shows
            // "A", while a value with no space is shown whole because split then returns a single
            // element.
            if(parser.failureGroupQuan.get(position).failureDate.toString().equals("无限期")){
                viewHolder.groupsTime.setText("无限期");
            }else {
                String[] time = parser.failureGroupQuan.get(position).failureDate.toString().split(" ");
                viewHolder.groupsTime.setText(time[0]);
            }
            // The group image is loaded from imgPath with the shared default BitmapUtils and
            // display config. Once the bitmap arrives, it is replaced by the circular version
            // produced by CircleBitmap.
            xUtilsTool.getDefaultBitmapUtils(mContext).display(viewHolder.groupsImg,
                    parser.failureGroupQuan.get(position).xueyouquanVo.imgPath, xUtilsTool.getDefaultConfig(mContext), new BitmapLoadCallBack<ImageView>() {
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
