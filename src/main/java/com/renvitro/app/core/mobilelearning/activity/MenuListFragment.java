/*
 * Shows the signed-in user's name, id and rounded avatar above a course list in MainActivity's
 * slide menu, and routes taps to other screens. User details come from the "user_info" preferences
 * and Service. The avatar is fetched once through a Volley queue that the fragment owns and stops
 * in onDestroy. The course list starts empty and is replaced by setSchedulesList; MuneListAdapter
 * and the item click listener both read it by position. Every tap that opens a screen also hides
 * the slide menu on the host.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.parser.CourseParser;
import com.renvitro.app.core.utils.setting.RoundBitmap;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.scut.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuListFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onActivityCreated, so setSchedulesList must not be called before then or
     * notifyDataSetChanged runs on a null adapter.
     */
    private MuneListAdapter mListAdapter;
    private MainActivity mMainActivity;
    private ListView mMuneList;

    private ImageView mHeadImg;

    /**
     * Backing list shared by the adapter and the click listener; list positions map one to one
     * onto its indexes.
     */
    private List<CourseParser.Course> schedulesList;

    private String headurl;
    /**
     * Set only after a successful download; once true, both getUserHeadPic overloads return
     * without sending another request.
     */
    private boolean isHeadImgGotten = false;
    
    private LinearLayout myCache;
    private LinearLayout queryResults;
    
    private TextView name; // 名字
    private TextView id; // id
    
    private PreferencesHelper userPreferencesHelper;
    private ImageLoader dialogImageLoader;
    /**
     * Built lazily on the first avatar request and torn down in onDestroy.
     */
    private RequestQueue mRequestQueue;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainActivity; any other activity makes this cast throw.
        mMainActivity = (MainActivity) getActivity();
        userPreferencesHelper = new PreferencesHelper(mMainActivity, "user_info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menus_list, null);
        mMuneList = (ListView) root.findViewById(R.id.menu_list);
        mMuneList.setOnItemClickListener(new ListViewOnClickListener());
        
        mHeadImg = (ImageView) root.findViewById(R.id.menu_account_img);
        mHeadImg.setOnClickListener(this);
        
        // Must be read before getUserHeadPic below, which uses this value; a missing key yields an
        // empty string.
        headurl = userPreferencesHelper.getString("avatar", "");
        myCache = (LinearLayout) root.findViewById(R.id.menuListFragmentMyCache);
        queryResults = (LinearLayout) root.findViewById(R.id.menuListFragmentQueryResults);
        name = (TextView)root.findViewById(R.id.menuListFragmentName);
        name.setText(userPreferencesHelper.getString("truename", ""));
        id = (TextView)root.findViewById(R.id.menuListFragmentId);
        // Concatenating with an empty string turns the id into text whatever its type.
        id.setText(Service.getInstance().getImId()+"");
        getUserHeadPic();
        // Runs on every view creation, so a recreated view starts with an empty list until
        // setSchedulesList is called again.
        initVar();
        setListener();
        return root;
    }

    public void setName(){
        name.setText(userPreferencesHelper.getString("truename", ""));
    }
    
    private void setListener() {
        // Both rows start their screen first and then collapse the slide menu on the host.
        myCache.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyCacheActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).hideSlideMenu();
            }
        });
        
        queryResults.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QueryResultsActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).hideSlideMenu();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached here, after the host activity is created, rather than in
        // onCreateView.
        mListAdapter = new MuneListAdapter(mMainActivity);
        mMuneList.setAdapter(mListAdapter);
    }

    private void initVar() {
        schedulesList = new ArrayList<CourseParser.Course>();
    }

    @Override
    public void onClick(View v) {
        if (v == mHeadImg) {
            Intent intent = new Intent();
            // Implicit intent resolved by action name, so some installed activity must declare
            // this action.
            intent.setAction(Config.IMU_ACTION_PRE + ".otherpersonaldata_n");
            try {
                startActivity(intent);
                ((MainActivity) getActivity()).hideSlideMenu();
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
                Toast.makeText(mMainActivity, "无法响应，请更新程序", 0).show();
            }
        }
    }

    public void getUserHeadPic() {
        LogUtils.i("com.listentek.getUserHeadPic.url0: " + headurl);
        // A null url or an earlier success skips the request entirely.
        if (headurl != null && !isHeadImgGotten) {
            LogUtils.i("com.listentek.getUserHeadPic.url: " + headurl);
            // Volley scales the decoded image down to fit within 250 by 250 and delivers both
            // callbacks on the main thread, so the views can be touched directly.
            ImageRequest imgRequest = new ImageRequest(headurl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    mHeadImg.setImageBitmap(RoundBitmap.getRoundBitmap(bitmap));
                    isHeadImgGotten = true;
                }
            }, 250, 250, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.i("com.listentek.getUserHeadPic.error");
                    Log.e("com.scnu.volley.error", error.toString());
                }
            });
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The Volley queue is built once and reused by later calls. Without an attached
                // activity, nothing is sent.
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
                }
                mRequestQueue.add(imgRequest);
            }
        }
    }

    /**
     * Replaces the stored url, but after a successful load the call does nothing because
     * isHeadImgGotten stays true.
     */
    public void getUserHeadPic(String url) {
        headurl = url;
        getUserHeadPic();
    }

    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatchers so pending avatar responses are no longer
        // delivered; clearing the field lets a later call build a fresh queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Caches a row's two TextViews in the row's tag so recycled rows skip findViewById.
     */
    private static class HolderView {
        TextView itemName;
        TextView itemIndexNumber;
    }

    /**
     * Swaps in the given list reference itself, then asks the adapter to redraw every row.
     */
    public void setSchedulesList(List<CourseParser.Course> schedulesList) {
        this.schedulesList = schedulesList;
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * 列表单击事件
     */
    private class ListViewOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            // The position indexes schedulesList directly because the list has no headers and
            // getItemId returns the position.
            int courseId = schedulesList.get(position).id;
            // 保存点开的课程的课程名称
            ImuApplication.sInstance.currentCourseName = schedulesList.get(position).courseName;
            // The course id and name are passed to ChapterActivity as the extras "courseId" and
            // "courseName".
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChapterActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("courseName", schedulesList.get(position).courseName);
            startActivity(intent);
            ((MainActivity) getActivity()).hideSlideMenu();
        }
    }

    public class MuneListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MuneListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int position) {
            return schedulesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return schedulesList.size();
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and tagged with a new holder only when convertView is null;
            // otherwise the holder stored at its earlier bind is reused.
            HolderView holder = null;
            View itemView = convertView;

            if (itemView == null) {
                itemView = mInflater.inflate(R.layout.menu_item, null);
                holder = new HolderView();
                holder.itemIndexNumber = (TextView) itemView.findViewById(R.id.classItemIndexNumber);
                holder.itemName = (TextView) itemView.findViewById(R.id.classItemName);

                itemView.setTag(holder);
            } else {
                holder = (HolderView) itemView.getTag();
            }
            holder.itemName.setText(schedulesList.get(position).courseName);
            // A total of zero or less leaves the label blank and avoids dividing by zero.
            if (schedulesList.get(position).totalEntity>0){
                // Multiplies before dividing: progress 3 of 12 computes 3*100/12 = 25, and a
                // percent sign is appended.
                holder.itemIndexNumber.setText(String.valueOf(schedulesList.get(position).learnProgress*100/schedulesList.get(position).totalEntity)+"%");
            } else {
                holder.itemIndexNumber.setText("");
            }
            return itemView;
        }
    }
}
