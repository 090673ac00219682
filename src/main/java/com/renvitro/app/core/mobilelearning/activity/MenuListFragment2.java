/*
 * Builds MainActivity's slide-menu panel with the user's avatar, name and class from the
 * "user_info" preferences, four menu rows and an exit row. onCreateView must call initView first,
 * since the avatar, name, profession and listener steps all use the views it looks up. Taps go
 * through one onClick switch on view id, which either opens a screen and hides the menu or
 * finishes the host. The avatar is fetched through a Volley queue created on first use and stopped
 * in onDestroy.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.app.core.mobilelearning.util.CircleBitmap;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.scut.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;

public class MenuListFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Static, so one flag is shared by every instance; it turns true after any successful avatar
     * load and is not reset in this class.
     */
    public static boolean isHeadImgGotten = false;
    
    RelativeLayout menuLayout0,menuLayout1,menuLayout2,menuLayout3,menuLayout4;
    TextView myCache,myCourse,config,myGrade;
    private RelativeLayout finish_layout;
    ImageView userImg,checkBox1,checkBox2,checkBox3,checkBox4,checkBox5;
    TextView userName,userProfession;
    
    String headurl;
    private MainActivity mMainActivity;
    private RequestQueue mRequestQueue;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once; the finish row calls finish on this reference, while the other rows cast
        // getActivity again.
        mMainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            // Cleared so a later getUserHeadPic builds a new queue instead of adding to a stopped
            // one.
            mRequestQueue = null;
        }
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_list, null);
        initView(view);
        getUserHeadPic();
        setName();
        setProfession();
        setListener();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Built on every tap, but given a target class only in the cases that launch a screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.menuLayout1:
                ((MainActivity) getActivity()).hideSlideMenu();
                break;
                
            case R.id.menuLayout2:
                intent.setClass(getActivity(), MyCacheActivity3.class);
                startActivity(intent);
                ((MainActivity) getActivity()).hideSlideMenu();
                break;

            case R.id.menuLayout3:
                intent.setClass(getActivity(), QueryResultsActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).hideSlideMenu();
                break;
                
            // Closes MainActivity itself without hiding the menu first.
            case R.id.finish_layout:
                mMainActivity.finish();
                break;
                
            case R.id.menuLayout4:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).hideSlideMenu();
                break;
                
            default:
                break;
        }
        
    }
    
    private void setListener() {
        menuLayout1.setOnClickListener(this);
        menuLayout2.setOnClickListener(this);
        menuLayout3.setOnClickListener(this);
        menuLayout4.setOnClickListener(this);
        finish_layout.setOnClickListener(this);
        
        // Setting a second listener replaces this fragment as menuLayout1's handler; both paths
        // only hide the menu.
        menuLayout1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).hideSlideMenu();
            }
        });
    }

    /**
     * Looks up the views every later step relies on; an id absent from the layout leaves its field
     * null.
     */
    private void initView(View root) {
        userImg = (ImageView) root.findViewById(R.id.userImg);
        userName = (TextView) root.findViewById(R.id.userName);
        userProfession = (TextView) root.findViewById(R.id.userProfession);
        myCourse = (TextView) root.findViewById(R.id.myCourse);
        
        menuLayout1 = (RelativeLayout) root.findViewById(R.id.menuLayout1);
        
        myCache = (TextView) root.findViewById(R.id.myCache);
        menuLayout2 = (RelativeLayout) root.findViewById(R.id.menuLayout2);
        
        myGrade = (TextView) root.findViewById(R.id.myGrade);
        menuLayout3 = (RelativeLayout) root.findViewById(R.id.menuLayout3);
        
        config = (TextView) root.findViewById(R.id.config);
        menuLayout4 = (RelativeLayout) root.findViewById(R.id.menuLayout4);
        
        finish_layout = (RelativeLayout) root.findViewById(R.id.finish_layout);
        
        checkBox1 = (ImageView) root.findViewById(R.id.checkBox1);
        checkBox2 = (ImageView) root.findViewById(R.id.checkBox2);
        checkBox3 = (ImageView) root.findViewById(R.id.checkBox3);
        checkBox4 = (ImageView) root.findViewById(R.id.checkBox4);
    }
    
    /**
     * Builds a new PreferencesHelper on each call, so calling it again after the stored name
     * changes refreshes the label.
     */
    public void setName(){
        userName.setText(new PreferencesHelper(mMainActivity, "user_info").getString("truename", ""));
    }
    
    public void setProfession(){
        // The "klass" value, or an empty string when absent, fills the profession line.
        userProfession.setText(new PreferencesHelper(mMainActivity, "user_info").getString("klass", ""));
    }
    
    public void getUserHeadPic() {
        LogUtils.i("com.listentek.getUserHeadPic.url0: " + headurl);
        // Re-read on every call, so each call requests the currently stored avatar, even after an
        // earlier successful load.
        headurl = new PreferencesHelper(getActivity().getApplication(), "user_info").getString("avatar", "");
        if (headurl != null) {
            LogUtils.i("com.listentek.getUserHeadPic.url: " + NetImg.addDomain(headurl));
            // The stored value passes through NetImg.addDomain before use; Volley decodes the
            // result down to fit within 100 by 100 and runs both callbacks on the main thread.
            ImageRequest imgRequest = new ImageRequest(NetImg.addDomain(headurl), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    userImg.setImageBitmap(CircleBitmap.getcircleBitmap(bitmap));
                    isHeadImgGotten = true;
                }
            }, 100,100, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.i("com.listentek.getUserHeadPic.error");
                    Log.e("com.scnu.volley.error", error.toString());
                }
            });
            FragmentActivity activity = getActivity();
            // One Volley queue is shared by every call and stopped in onDestroy. Nothing is
            // queued without an attached activity.
            if (activity != null) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(activity);
                }
                mRequestQueue.add(imgRequest);
            }
        }
    }
}
