/*
 * Shows one course section's knowledge points in a list and presents the selected point in either
 * a video fragment or a web-content fragment, with action-bar buttons to favourite the point,
 * batch-download the section's resources and ask a question. onCreate builds the views and dialogs
 * and reads the intent, then getAllPoints shows any cached point list at once and refreshes it
 * over the network. Each point-list load calls selectPointDetail, which loads one point's detail
 * the same way: cache first, then network. The adapters, dialogs and network callbacks share state
 * through videoPointIdx, pointId, pointsParser, pointDetailParser, downloadPaser and downloadList.
 * The order of setup calls in onCreate matters, because each step uses fields that an earlier step
 * creates.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.config.CustomConfig;
import com.renvitro.app.core.mobilelearning.db.ResInfoHelp;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.PointDetailParser;
import com.renvitro.app.core.mobilelearning.parser.PointsParser;
import com.renvitro.app.core.mobilelearning.parser.SectionRes;
import com.renvitro.app.core.mobilelearning.parser.SectionResPaser;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.mobilelearning.util.ReturnFragmentActivity;
import com.renvitro.app.core.mobilelearning.util.ReturnMenuItem;
import com.renvitro.app.core.mobilelearning.util.download.DownloadManager;
import com.renvitro.app.core.mobilelearning.util.download.DownloadService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 挂接资源播放
 */

public class VideoPlayActivity2 extends ReturnFragmentActivity implements View.OnClickListener {
    /**
     * Section coordinates: courseId, sectionId and pointId go into network and cache calls, while
     * chapterIdx and sectionIdx only build display labels such as "3.2".
     */
    private int courseId, sectionId, pointId, chapterId, sectionIdx, chapterIdx;
    /**
     * Zero-based position of the current point in pointsParser.points; the list highlights this
     * row, and the collect and question actions act on it.
     */
    public int videoPointIdx;
    /**
     * Replaced wholesale by cache loads and network responses, so every adapter and handler reads
     * the field afresh rather than keeping a reference.
     */
    private PointsParser pointsParser;
    /**
     * Detail of the current point; its favouriteId is set after a successful add and cleared after
     * a successful remove, and the remove path needs it to be non-null.
     */
    public PointDetailParser pointDetailParser;
    /**
     * Resources offered in the download dialog; the integers in downloadList are indices into its
     * courseResList.
     */
    private SectionResPaser downloadPaser;
    private PointsAllAdapter adapter;
    ListView videoListView;
    TextView videoSectionName;
    private String sectionTitle;
    private Dialog collectDialog;
    private EditText collectDialogRemarks;
    private TextView collectDialogCancel, collectDialogOk, collectDialogPoint;
    private ReturnMenuItem itemCollect, itemComment, itemDownLoad;
    private ListView downloadDialogListView;
    private Dialog downloadDialog;
    private TextView downloadDialogTitle;
    private TextView downloadDialogDownload, downloadDialogSelectAll;
    private ImageView downloadDialogTitleBtn;
    /**
     * Indices of ticked rows in downloadPaser.courseResList; the toggle and select-all handlers
     * never add an index twice.
     */
    private ArrayList<Integer> downloadList;
    private DownloadListAdapter downloadListAdapter;
    private DownloadManager downloadManager;
    private boolean isFavourite;
    TextView videoContent;
    TextView videoLine;
    LinearLayout videoL;
    TextView contentId;
    TextView contentLine;
    LinearLayout pointL;
    /**
     * Also decides which fragment GetPointDetailListener refreshes when a detail arrives.
     */
    private boolean flag = true;//true代表选择视频，false代表选择知识点内容
    /**
     * Index 0 holds the video fragment and index 1 the web fragment; init and onClick both rely on
     * this order.
     */
    private List<Fragment> fragmentList;
    private VideoPlayFragment videoPlayFragment;
    private WebViewFragment webViewFragment;
    /**
     * Fragment currently in the container, so switchFragment can skip a replace that would change
     * nothing.
     */
    private Fragment mFragment;
    /**
     * Video index saved when the screen turns landscape and restored on the return to portrait; it
     * stays -1 until the first landscape change.
     */
    private int i = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplay_activity);
        swipeBackLayout.flag = false;
        // Must exist before init adds the two fragments to it.
        fragmentList = new ArrayList<Fragment>();
        isFavourite = false;
        // Runs first because init writes into these views and installs the list adapter on
        // videoListView.
        initView();
        // Parsers must exist before init installs PointsAllAdapter, whose getCount dereferences
        // pointsParser.points.
        getInstance();
        init();
        // Creates the menu items and collect dialog that setListener's ActionBarClick attaches
        // handlers to, so it must come before setListener.
        initVar();
        // Runs after init because the dialog title uses the chapter, section and title values read
        // there.
        initDownLoad();
        getAllPoints();
        setListener();
    }

    private void init() {
        // Each extra falls back to a fixed default when absent; readExtraFromImu may then
        // overwrite these values.
        courseId = getIntent().getIntExtra("courseId", 114);
        sectionId = getIntent().getIntExtra("sectionId", 26);
        sectionIdx = getIntent().getIntExtra("sectionIdx", 1);
        sectionTitle = getIntent().getStringExtra("sectionTitle");
        chapterId = getIntent().getIntExtra("chapterId", 1);
        chapterIdx = getIntent().getIntExtra("chapterIdx", 1);
        // -1 means no point was requested, which makes selectPointDetail start from the first
        // point.
        pointId = getIntent().getIntExtra("pointId", -1);
        videoPointIdx = getIntent().getIntExtra("videoPointIdx", 0);
        // Runs after the int defaults so that, on the string-extra entry path, its values win.
        readExtraFromImu();
        videoPlayFragment = new VideoPlayFragment();
        webViewFragment = new WebViewFragment();
        fragmentList.add(videoPlayFragment);
        fragmentList.add(webViewFragment);
        // For example chapterIdx 3, sectionIdx 2 and title "Intro" display "3.2 Intro".
        videoSectionName.setText(chapterIdx + "." + sectionIdx + " " + sectionTitle);
        adapter = new PointsAllAdapter();
        videoListView.setAdapter(adapter);
        setTitle("");
        // The video tab is shown first, matching flag's initial value of true.
        switchFragment(fragmentList.get(0));
        judgeColor();
        ((ImageView)getReturnView()).setImageResource(R.drawable.actionbar_return);
        finishActivity();
    }

    private void initView() {
        videoContent = (TextView) findViewById(R.id.videoContent);
        videoLine = (TextView) findViewById(R.id.videoLine);
        videoL = (LinearLayout) findViewById(R.id.videoL);
        contentId = (TextView) findViewById(R.id.contentId);
        contentLine = (TextView) findViewById(R.id.contentLine);
        pointL = (LinearLayout) findViewById(R.id.pointL);
        videoSectionName = (TextView)findViewById(R.id.videoSectionName);
        videoListView = (ListView)findViewById(R.id.videoListView);
    }

    //coursedetail过来的知识点详情页
    private void readExtraFromImu() {
        // A "sid" string extra selects this entry path, in which every value arrives as a string;
        // Integer.valueOf or Long.valueOf throws if a needed extra is missing or not numeric.
        if (getIntent().getStringExtra("sid") != null) {
            sectionId = Integer.valueOf(getIntent().getStringExtra("sectionId"));
            // Also published on the application singleton, whose currentMaterialId later keys the
            // point cache and the network request in getAllPoints.
            ImuApplication.sInstance.currentCourseId = courseId = Integer.valueOf(getIntent().getStringExtra("courseId"));
            ImuApplication.sInstance.currentMaterialName = getIntent().getStringExtra("materialName");
            ImuApplication.sInstance.currentMaterialId = Long.valueOf(getIntent().getStringExtra("materialId"));
            // The incoming index is one-based, so "3" becomes position 2.
            videoPointIdx = Integer.valueOf(getIntent().getStringExtra("videoPointIdx")) - 1;
            // -2 differs from -1 so that selectPointDetail keeps the requested videoPointIdx
            // instead of resetting it to 0.
            pointId = -2;
            //从mobile-provider中获取appkey和appsecret
            Uri uri = Uri.parse("content://" + Config.FLAVOR_PRE +".provider/init/" + Service.getInstance().getSid());
            // Reads the appKey and appSecret columns from a content provider row keyed by the
            // service sid; a null cursor leaves the CustomConfig values as they were.
            Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // If the cursor has no row, the getString calls throw and the catch swallows
                    // it, leaving SP_ID already updated but APPKEY and SECRET unchanged.
                    cursor.moveToFirst();
                    CustomConfig.SP_ID = Service.getInstance().getSid();
                    CustomConfig.APPKEY = cursor.getString(cursor.getColumnIndex("appKey"));
                    CustomConfig.SECRET = cursor.getString(cursor.getColumnIndex("appSecret"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on both the success and the failure path.
                    cursor.close();
                }
            }
            //拆解sectionInfo得到sectionIdx,sectionTitle,chapterIdx
            String sectionInfo = getIntent().getStringExtra("sectionInfo");
            // sectionInfo is read as "<chapter>.<section> <title>": "3.2 Intro" gives temp "3.2"
            // and the title "Intro"; with no space, indexOf returns -1 and substring throws.
            String temp = sectionInfo.substring(0, sectionInfo.indexOf(" "));
            sectionTitle = sectionInfo.substring(sectionInfo.indexOf(" ") + 1);
            // split takes a regular expression, so the dot must be escaped; "3.2" yields
            // chapterIdx 3 and sectionIdx 2.
            String[] section_temp = temp.split("\\."); //0为章序号，1为节序号
            chapterIdx = Integer.valueOf(section_temp[0]);
            sectionIdx = Integer.valueOf(section_temp[1]);
        }
    }

    private void initVar() {
        itemCollect = new ReturnMenuItem(this);
        itemComment = new ReturnMenuItem(this);
        itemDownLoad = new ReturnMenuItem(this);
        // Built once and reused for every favourite add; its remark field is cleared only after a
        // successful add.
        collectDialog = new Dialog(this, R.style.MyDialog);
        View collectLayout = View.inflate(this, R.layout.collectdialog, null);
        collectDialogCancel = (TextView) collectLayout.findViewById(R.id.collectDialogCancel);
        collectDialogOk = (TextView) collectLayout.findViewById(R.id.collectDialogOk);
        collectDialogPoint = (TextView) collectLayout.findViewById(R.id.collectDialogPoint);
        collectDialogRemarks = (EditText) collectLayout.findViewById(R.id.collectDialogRemarks);
        collectDialog.setContentView(collectLayout);
    }

    private void initDownLoad() {
        downloadManager = DownloadService.getDownloadManager(this);
        downloadList = new ArrayList<>();
        downloadListAdapter = new DownloadListAdapter();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The download dialog is built once here; its list reads downloadPaser through
        // downloadListAdapter every time it redraws.
        downloadDialog = new Dialog(this,R.style.MyDialog);
        View downloadLayout = inflater.inflate(R.layout.pointdownloaddialog, null);
        downloadDialogTitle = (TextView) downloadLayout.findViewById(R.id.downloadDialogTitle);
        downloadDialogTitle = (TextView) downloadLayout.findViewById(R.id.downloadDialogTitle);
        downloadDialogTitle.setText(chapterIdx + "." + sectionIdx + " " + sectionTitle);
        downloadDialogListView = (ListView) downloadLayout.findViewById(R.id.downloadDialogListView);
        downloadDialogListView.setAdapter(downloadListAdapter);
        downloadDialogSelectAll = (TextView) downloadLayout.findViewById(R.id.downloadDialogSelectAll);
        downloadDialogTitleBtn = (ImageView) downloadLayout.findViewById(R.id.downloadDialogTitleBtn);
        downloadDialogDownload = (TextView) downloadLayout.findViewById(R.id.downloadDialogDownload);
        downloadDialog.setContentView(downloadLayout);
        // Sized once, from the display dimensions at creation time.
        Window downloadDialogWindow = downloadDialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams downloadDialogLP = downloadDialogWindow.getAttributes();  //获取对话框当前的参数值
        // For example a 1920-pixel-high display gives a dialog height of 1152.
        downloadDialogLP.height = (int) (d.getHeight() * 0.6); //高度设置为屏幕的0.6
        // For example a 1080-pixel-wide display gives a dialog width of 972.
        downloadDialogLP.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        downloadDialogWindow.setAttributes(downloadDialogLP);
    }

    private void getInstance() {
        pointDetailParser = new PointDetailParser();
        pointsParser = new PointsParser();
        downloadPaser = new SectionResPaser();
    }

    private void setListener() {
        videoL.setOnClickListener(this);
        pointL.setOnClickListener(this);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row becomes the current point; once any point has loaded, pointId is
                // no longer -1, so selectPointDetail keeps this position.
                videoPointIdx = position;
                selectPointDetail();
            }
        });
        ActionBarClick();
    }

    /**
     * 切换fragment
     */
    private void switchFragment(Fragment fragment) {
        // The identity check avoids committing a transaction when the requested fragment is
        // already shown.
        if (mFragment != fragment) {
            mFragment = fragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.videoFragment,mFragment).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On landscape, saves the video fragment's index; on any other orientation, pushes the
        // saved value back, which is -1 if no landscape change has happened yet.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            i = videoPlayFragment.getVideoIdx();
        } else {
            videoPlayFragment.setVideoIdx(i);
        }
    }

    private void ActionBarClick() {
        addMenuItemActionBar(itemCollect.show(2)
                .setIcon(R.drawable.collect_selector)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a list that is not loaded yet: with zero points, every
                        // index returns here.
                        if (videoPointIdx >= pointsParser.points.size()) {
                            return;
                        }
                        // The favourite state comes from the list entry, not from the detail, so
                        // the button agrees with the star shown in the list.
                        isFavourite = pointsParser.points.get(videoPointIdx).isFavourite == 1;
                        if (!isFavourite) {
                            // The label uses the one-based position, e.g. "3-2-1 name" for the
                            // first point of section 3.2.
                            collectDialogPoint.setText(
                                    chapterIdx + "-"
                                            + sectionIdx + "-"
                                        + String.valueOf(videoPointIdx + 1)+ " "
                                        + pointsParser.points.get(videoPointIdx).name);
                            collectDialog.show();
                        } else {
                            // Removal needs the favourite record id; while it is null, a tap on a
                            // favourited point does nothing.
                            if (pointDetailParser.favouriteId != null) {
                                // Disabling the button blocks a second request while one is in
                                // flight; both the success and the error callbacks enable it
                                // again.
                                itemCollect.setEnabled(false);
                                // Captured so the response updates the point that was tapped, even
                                // if the user has moved to another point since.
                                final int collectPointIdx = videoPointIdx;
                                AllNetRequest.RemoveKnowledgePointCollect(
                                        Service.getInstance().getImId() + "",
                                        pointDetailParser.favouriteId,
                                        new Response.Listener<PointDetailParser>() {
                                            @Override
                                            public void onResponse(PointDetailParser response) {
                                                if (response.isSucceed()) {
                                                    itemCollect.setIcon(R.drawable.collect_selector);
                                                    pointDetailParser.favouriteId = null;
                                                    pointsParser.points.get(collectPointIdx).isFavourite = 0;
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "取消收藏失败，" + response.info, Toast.LENGTH_SHORT).show();
                                                }
                                                itemCollect.setEnabled(true);
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(getApplicationContext(), R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                                        itemCollect.setEnabled(true);
                                    }
                                }, PointDetailParser.class);
                            }
                        }
                    }
                }));
        addMenuItemActionBar(itemDownLoad.show(2)
                .setIcon(R.drawable.download_selector)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills the list from the cache at once and starts a network refresh; the
                        // dialog opens without waiting for the refresh.
                        getDownloadData();
                        downloadDialog.show();
                    }
                }));
        addMenuItemActionBar(itemComment.show(2)
                .setIcon(R.drawable.videoplay_question_selector)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), AskQuestionImmediateActivity.class);
                        intent.putExtra("pointId", pointDetailParser.point.id);
                        intent.putExtra("courseId", courseId);
                        // The label uses the one-based position, e.g. "3.2.1 name".
                        intent.putExtra("pointName",
                                chapterIdx + "." + sectionIdx + "."
                                        + (videoPointIdx + 1) + " "
                                        + pointDetailParser.point.name);
                        startActivity(intent);
                    }
                }));
        collectDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectDialog.dismiss();
            }
        });
        collectDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until this request's success or error callback enables the button
                // again.
                itemCollect.setEnabled(false);
                // Captured so the response marks the point that was current when OK was pressed.
                final int collectPointIdx = videoPointIdx;
                // Sends the current pointId, which selectPointDetail set, together with the typed
                // remark and the course.
                AllNetRequest.AddKnowledgePointCollect(
                        Service.getInstance().getImId() + "",
                        /**
                         * 用户ID, 知识点ID, 备注, courseid
                         */
                        pointId,
                        collectDialogRemarks.getText().toString(),
                        courseId,
                        new Response.Listener<PointDetailParser>() {
                            @Override
                            public void onResponse(PointDetailParser response) {
                                if (response.isSucceed()) {
                                    itemCollect.setIcon(R.drawable.collected_selector);
                                    collectDialogRemarks.setText("");
                                    // Stored so the next tap on the collect button can send the
                                    // removal request.
                                    pointDetailParser.favouriteId = response.favouriteId;
                                    pointsParser.points.get(collectPointIdx).isFavourite = 1;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getApplicationContext(), "收藏失败，" + response.info, Toast.LENGTH_SHORT).show();
                                }
                                itemCollect.setEnabled(true);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                        itemCollect.setEnabled(true);
                    }
                }, PointDetailParser.class);
                // Dismissed at once, before any response; the remark text is kept if the add
                // fails.
                collectDialog.dismiss();
            }
        });
        downloadDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles membership; remove(Integer.valueOf(...)) removes by value, whereas
                // remove(int) would remove by index.
                if(downloadList.contains(position)){
                    downloadList.remove(Integer.valueOf(position));
                } else {
                    downloadList.add(position);
                }
                downloadListAdapter.notifyDataSetChanged();
            }
        });
        downloadDialogSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal sizes mean every row is ticked, since no index is added twice; then all
                // are cleared, otherwise only the missing indices are added, e.g. with 5 resources
                // and 2 ticked, the other 3 are added.
                if(downloadPaser.courseResList.size() == downloadList.size()){
                    downloadList.clear();
                    downloadDialogSelectAll.setText("全选本节");
                } else {
                    for (int i = 0; i < downloadPaser.courseResList.size(); i++) {
                        if(!downloadList.contains(i)){
                            downloadList.add(i);
                        }
                    }
                    downloadDialogSelectAll.setText("取消全选");
                }
                downloadListAdapter.notifyDataSetChanged();
            }
        });
        downloadDialogTitleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                // Closing clears both the resource list and the ticks, so the next opening starts
                // from the cache or network with nothing ticked.
                downloadPaser.courseResList.clear();
                downloadListAdapter.notifyDataSetChanged();
                downloadList.clear();
                downloadDialogSelectAll.setText("全选本节");
            }
        });
        downloadDialogDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SectionRes sr;
                boolean failed = false;
                 // For each ticked index, section metadata is stamped onto the resource before it
                 // is stored.
                 for (Integer integer : downloadList){
                     sr = downloadPaser.courseResList.get(integer);
                     sr.chapterIdx = chapterIdx;
                     sr.sectionId = sectionId;//标注所属的节节点
                     sr.sectionIdx = sectionIdx;
                     sr.sectionTitle = sectionTitle;
                     sr.materialNamer =ImuApplication.sInstance.currentMaterialName;
                     sr.courseName = ImuApplication.sInstance.currentCourseName;
                     // 仅下载本地尚不存在的视频资源
                     if ((!new File(CustomConfig.VIDEO_PATH + sr.resUrl.hashCode()).exists()) && (sr.resType == 1)) {
                         //这里我们利用数据库的自增id
                         long id = ResInfoHelp.getInstance(getApplicationContext()).save(sr);
                         try {
                             downloadManager.addNewDownload(sr.resUrl, sr.resName, CustomConfig.VIDEO_PATH + sr.resUrl.hashCode(),
                                     id, true, false, null);
                         } catch (DbException e) {
                             e.printStackTrace();
                             // A database error on one item sets the failure flag, but the loop
                             // still goes on to the remaining items.
                             failed = true;
                         }
                     }
                 }
                // "Downloading" is shown whenever any row was ticked, even if every ticked item
                // was passed over.
                if (failed) {
                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                } else if(downloadList.size()>0){
                    Toast.makeText(getApplicationContext(),"正在下载...",Toast.LENGTH_SHORT).show();
                }
                // The same reset as the close button, so the dialog reopens empty and unticked.
                downloadDialog.dismiss();
                downloadPaser.courseResList.clear();
                downloadListAdapter.notifyDataSetChanged();
                downloadList.clear();
                downloadDialogSelectAll.setText("全选本节");
            }
        });
    }

    private void getAllPoints() {
        // With sectionId -1, nothing loads and the list keeps the empty parser made in
        // getInstance.
        if (sectionId != -1) {
            // The cache key is the section plus the material; cached points show at once, so
            // selectPointDetail can run twice, once here and again when the network response
            // arrives.
            pointsParser = KnowledgePointCache.loadPoint(this, sectionId, ImuApplication.sInstance.currentMaterialId);
            if (pointsParser != null && pointsParser.points.size() > 0) {
                selectPointDetail();
            } else {
                // Replaces a null or empty cache result so that the adapter's getCount always has
                // a list to read.
                pointsParser = new PointsParser();
            }
            AllNetRequest.getKnowledgePoints(
                    Service.getInstance().getImId() + "",
                    courseId,
                    ImuApplication.sInstance.currentMaterialId,
                    sectionId,
                    new GetAllPointsResponseListener(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(VideoPlayActivity2.this, "获取信息失败，请检查网络设置哦", Toast.LENGTH_SHORT).show();
                        }
                    }, PointsParser.class);
        }
    }

    private void selectPointDetail() {
        // -1 means no point was requested, so the first point is chosen; any other value keeps the
        // index from the intent or the click.
        if (pointId == -1) {
            videoPointIdx = 0;
        }
        // An out-of-range index, e.g. 5 with 3 points, does nothing and sends no detail request.
        if (videoPointIdx < pointsParser.points.size() && pointsParser.points.get(videoPointIdx) != null) {
            itemCollect.setIcon(pointsParser.points.get(videoPointIdx).isFavourite == 1
                    ? R.drawable.collected_selector : R.drawable.collect_selector);
            // Set before the request is built, because GetPointDetailListener records pointId when
            // it is constructed.
            pointId = pointsParser.points.get(videoPointIdx).id;
            // A cached detail becomes current at once, but the fragments refresh only when the
            // network response arrives.
            pointDetailParser = KnowledgePointCache.loadPointDetail(this, pointId);
            if (pointDetailParser != null) {
                adapter.notifyDataSetChanged();
            } else {
                pointDetailParser = new PointDetailParser();
            }
            // The listener created here captures this pointId, so a response for an older point is
            // ignored.
            AllNetRequest.KnowledgePointDetail(
                    courseId,
                    Service.getInstance().getImId() + "",
                    pointId,
                    new GetPointDetailListener(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(VideoPlayActivity2.this, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    }, PointDetailParser.class);
        }
    }

    private void getDownloadData() {
        // The cached resource list is shown until the network response replaces it.
        downloadPaser = KnowledgePointCache.loadAllPoint(this, sectionId);
        if (downloadPaser == null) {
            downloadPaser = new SectionResPaser();
        }
        AllNetRequest.getKnowledgePointChapterRes(Service.getInstance().getImId() + "",
                sectionId,
                new GetPointsResListener(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                }, SectionResPaser.class);
    }

    private class GetPointsResListener implements Response.Listener<SectionResPaser> {
        @Override
        public void onResponse(SectionResPaser response) {
            // On failure, the cached or empty list stays in place and no message is shown.
            if (response.isSucceed()) {
                downloadPaser = response;
                // Saved under the section id, so the next opening of the dialog shows it from the
                // cache at once.
                KnowledgePointCache.saveAllPoint(VideoPlayActivity2.this, sectionId, response);
                downloadListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the downloadPaser field on every call because the parser object is replaced by cache
     * loads and responses.
     */
    private class DownloadListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return downloadPaser.courseResList.size();
        }
        @Override
        public Object getItem(int i) {
            return downloadPaser.courseResList.get(i);
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            if(view == null){
                view = View.inflate(getApplicationContext(), R.layout.pointdialogdownload, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.pointDialogDownloadTitle);
                viewHolder.size = (TextView) view.findViewById(R.id.pointDialogDownloadSize);
                viewHolder.selected = (ImageView) view.findViewById(R.id.pointDialogDownloadRightImg);
                view.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder) view.getTag();
            }
            // Stamps section metadata during drawing as well, so a resource carries its section
            // even before the download handler sets it.
            downloadPaser.courseResList.get(position).chapterIdx = chapterIdx;
            downloadPaser.courseResList.get(position).sectionId = sectionId;//标注所属的节节点
            downloadPaser.courseResList.get(position).sectionIdx = sectionIdx;
            downloadPaser.courseResList.get(position).sectionTitle = sectionTitle;
            downloadPaser.courseResList.get(position).courseName = ImuApplication.sInstance.currentCourseName;
            final SectionRes sr = downloadPaser.courseResList.get(position);
            viewHolder.title.setText(
                    chapterIdx + "." + sectionIdx +"."+sr.videoPointIdx+ " " + sr.resName + sr.resSort);
            // The tick image follows membership in downloadList, so the list must be notified
            // after each change to it.
            if(downloadList.contains(position)){
                viewHolder.selected.setImageResource(R.drawable.selected);
            } else {
                viewHolder.selected.setImageResource(R.drawable.notselected);
            }
            return view;
        }

        private class ViewHolder{
            public TextView title;
            public TextView size;
            public ImageView selected;
        }
    }

    private class GetPointDetailListener implements Response.Listener<PointDetailParser> {
        /**
         * The field initializer runs when the listener is created, recording the point the request
         * was made for.
         */
        private final int requestPointId = pointId;

        @Override
        public void onResponse(PointDetailParser response) {
            // Drops stale responses: if the user taps point A and then point B, a late response
            // for A is ignored.
            if (requestPointId != pointId) {
                return;
            }
            if (response.isSucceed()) {
                pointDetailParser = response;
                // The icon comes from the list entry's favourite flag at the current index.
                itemCollect.setIcon(pointsParser.points.get(videoPointIdx).isFavourite == 1
                        ? R.drawable.collected_selector : R.drawable.collect_selector);
                adapter.notifyDataSetChanged();
                KnowledgePointCache.savePointDetail(VideoPlayActivity2.this, pointId, pointDetailParser);
                // Only the fragment for the current tab is refreshed; onClick does not push the
                // detail when the tab changes.
                if(flag){
                    videoPlayFragment.refreshAdapter(pointDetailParser);
                }else{
                    webViewFragment.refreshWebViewData(pointDetailParser);
                }

            } else {
                Toast.makeText(VideoPlayActivity2.this, response.info, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetAllPointsResponseListener implements Response.Listener<PointsParser> {
        @Override
        public void onResponse(PointsParser response) {
            if (response.isSucceed()) {
                // The new list replaces the cached one and is saved back to the cache under the
                // same section and material key.
                pointsParser = response;
                adapter.notifyDataSetChanged();
                KnowledgePointCache.savePoint(
                        VideoPlayActivity2.this,
                        sectionId,
                        pointsParser,
                        ImuApplication.sInstance.currentMaterialId);
                // A non-empty list selects a point detail; an empty one only shows an error.
                if (pointsParser.points.size() != 0) {
                    selectPointDetail();
                } else {
                    Toast.makeText(VideoPlayActivity2.this, "获取数据出错", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(VideoPlayActivity2.this, response.info, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Row views of the point list, kept on each row through setTag so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        RelativeLayout pointLayout;
        ImageView pointRead;
        ImageView pointCollect;
        TextView pointTitle;
        TextView line1;
        TextView line2;
    }

    private class PointsAllAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the field on each call because pointsParser is replaced after loads.
            return pointsParser.points.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.videopoint_item, null);
                viewHolder.pointRead = (ImageView) convertView.findViewById(R.id.knowledgeRead);
                viewHolder.pointCollect = (ImageView) convertView.findViewById(R.id.knowledgePointCollect);
                viewHolder.pointTitle = (TextView) convertView.findViewById(R.id.knowledgePointName);
                viewHolder.line1 = (TextView) convertView.findViewById(R.id.knowledgeLine1);
                viewHolder.line2 = (TextView) convertView.findViewById(R.id.knowledgeLine2);
                viewHolder.pointLayout = (RelativeLayout) convertView.findViewById(R.id.pointLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The first row hides its upper connector line and the last row hides its lower one; a
            // single-row list ends with line1 visible and line2 hidden, because the second check
            // runs last.
            if (position == 0) {
                viewHolder.line1.setVisibility(View.INVISIBLE);
                viewHolder.line2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line2.setVisibility(View.VISIBLE);
                viewHolder.line1.setVisibility(View.VISIBLE);
            }
            if (position == pointsParser.points.size() - 1) {
                viewHolder.line1.setVisibility(View.VISIBLE);
                viewHolder.line2.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.line2.setVisibility(View.VISIBLE);
            }
            // The star is shown only when isFavourite is 1.
            if (pointsParser.points.get(position).isFavourite == 1) {
                viewHolder.pointCollect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pointCollect.setVisibility(View.INVISIBLE);
            }
            // The current row gets the learning icon and a red title; other rows show a learned or
            // not-learned icon.
            if (videoPointIdx == position) {
                viewHolder.pointRead.setImageResource(R.drawable.coursemenu_learning);
                viewHolder.pointTitle.setTextColor(getResources().getColor(R.color.checkbox_red));
            } else {
                if (pointsParser.points.get(position).isLearned == 1) {
                    viewHolder.pointRead.setImageResource(R.drawable.coursemenu_havedlearned);
                } else if (pointsParser.points.get(position).isLearned == 0) {
                    viewHolder.pointRead.setImageResource(R.drawable.coursemenu_notlearn);
                }
                viewHolder.pointTitle.setTextColor(getResources().getColor(R.color.text_color));
            }
            // The label uses the point's entitySort, not its list position, e.g. "3.2.4 name".
            viewHolder.pointTitle.setText(chapterIdx + "." + sectionIdx + "." + pointsParser.points.get(position).entitySort
                    + " " + pointsParser.points.get(position).name);
            return convertView;
        }
    }

    /**
     * flag true highlights the video tab's line and text in red and greys the content tab; false
     * does the reverse.
     */
    private void judgeColor(){
        if(flag){
            videoLine.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
            videoContent.setTextColor(getResources().getColor(R.color.checkbox_red));
            contentLine.setBackgroundColor(getResources().getColor(R.color.line_background));
            contentId.setTextColor(getResources().getColor(R.color.text_color));
        }else{
            videoLine.setBackgroundColor(getResources().getColor(R.color.line_background));
            videoContent.setTextColor(getResources().getColor(R.color.text_color));
            contentLine.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
            contentId.setTextColor(getResources().getColor(R.color.checkbox_red));
        }
    }
    @Override
    public void onClick(View v) {
        // Switches between the two fragments; flag is updated so that later detail responses
        // refresh the fragment now shown.
        switch (v.getId()){
            case R.id.videoL:
                switchFragment(fragmentList.get(0));
                flag = true;
                judgeColor();
                break;
            case R.id.pointL:
                switchFragment(fragmentList.get(1));
                flag = false;
                judgeColor();
                break;
            default:
                break;
        }
    }

    /**
     * Reports whether external storage is currently mounted.
     */
    private  boolean existSDCard() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

}
