/*
 * Shows one course section as a list of knowledge points and, for the chosen point, its video
 * resources in a grid and its HTML description in a WebView. Startup runs initVar, then initView
 * (which ends by calling getData), then setListener. getData loads the cached point list and then
 * requests a fresh one. GetPointsDataListener picks a pointId and calls
 * getKnowledgePointContentData, which loads that point's cached detail and then requests it again,
 * redrawing through showData. MP4 resources play inline in the VideoView, from the downloaded file
 * once its download has succeeded, and SWF resources open FullScreenVideoActivity. A background
 * ticker posts to handler once a second to move the seek bar, and menu items add or remove a
 * favourite, queue section downloads and open a question screen.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.config.CustomConfig;
import com.renvitro.app.core.mobilelearning.db.ResInfoHelp;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.PointDetailParser;
import com.renvitro.app.core.mobilelearning.parser.PointsParser;
import com.renvitro.app.core.mobilelearning.parser.SectionRes;
import com.renvitro.app.core.mobilelearning.parser.SectionResPaser;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.mobilelearning.util.ReturnMenuItem;
import com.renvitro.app.core.mobilelearning.util.download.DownloadInfo;
import com.renvitro.app.core.mobilelearning.util.download.DownloadManager;
import com.renvitro.app.core.mobilelearning.util.download.DownloadService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Most state lives in fields that the listeners, adapters and response handlers below share; all
 * of them run on the main thread except the ticker loop started in onPrepared, which only sleeps
 * and posts messages.
 */
public class VideoPlayActivity extends ReturnActivity {

    /**
     * checkVideoType returns these codes. videoType also uses -1, set in initVar, to mean no check
     * has run yet; selectVideo has no case for VIDEO_UNKNOW, so such a resource is selected but
     * never played.
     */
    public static final int VIDEO_UNKNOW = 0;
    public static final int VIDEO_MP4 = 1;
    public static final int VIDEO_SWF = 2;

    /**
     * Formats millisecond positions through a date pattern, so only the minute and second fields
     * show; for example 125000 ms gives 02:05, and positions of an hour or more lose their hour
     * part.
     */
    private SimpleDateFormat dateformat;
    VideoView videoView;
    SeekBar videoProgress;
    TextView vidoeStart;
    TextView videoEnd;
    ImageView vidoPlay1;
    LinearLayout vidoPlay, contentPlay, top;
    ImageView videoFullScreen;
    private View frameView;
    private int flag1 = 0;
    private long total;
    private Dialog cacheDialog;
    private TextView cacheDialogConfirm, cacheDialogCancel;
    private Dialog collectDialog;
    private TextView collectDialogOk, collectDialogCancel, collectDialogPoint;
    private RelativeLayout webViewLayout;
    private EditText collectDialogRemarks;
    private ReturnMenuItem itemCollect, itemDownLoad, itemComment;
    private Dialog downloadDialog;
    private TextView downloadDialogTitle;
    private ListView downloadDialogListView;
    private TextView downloadDialogSelectAll;
    private ImageView downloadDialogTitleBtn;
    private TextView downloadDialogDownload;
    private DownloadListAdapter downloadListAdapter;
    private ImageView pointDialogTitleBtn;

    private DownloadManager downloadManager;
    /**
     * Positions in res.courseResList ticked in the download dialog. Both ways of closing that
     * dialog clear it, together with the list it indexes.
     */
    private ArrayList<Integer> downloadList;
    /**
     * Knowledge points of the section. getData first replaces it from the cache, then
     * GetPointsDataListener replaces it when the server list differs. PointListViewAdapter reads
     * it on every redraw.
     */
    private PointsParser points;
    private PointListViewAdapter adapter;

    /**
     * Downloadable resources of the whole section, read by DownloadListAdapter and the select-all
     * and download handlers.
     */
    private SectionResPaser res;

    /**
     * Taken from the launching intent; pointId is -1 when no point was passed, and
     * GetPointsDataListener then fills in the first point's id.
     */
    private int sectionId, sectionIdx, chapterId, courseId, pointId;
    private String sectionTitle;
    /**
     * videoIdx is the grid position of the chosen video in resourceParser.courseResList, or -1 for
     * none. videoPointIdx is the highlighted row of the point list, and videoType caches
     * checkVideoType for videoIdx.
     */
    private int videoIdx, videoPointIdx, videoType;
    ListView knowledgeListView;
    private ArrayList<PointDetailParser.Resource> videoResourceList;
    /**
     * Detail of the current point. courseResList feeds the grid and selectVideo, point.entityDesc
     * feeds the WebView, and a non-null favouriteId marks the point as a favourite.
     */
    private PointDetailParser resourceParser;
    private GridViewAdapter gridViewAdapter;
    private GridView gridView;
    private WebView webView;
    TextView pointTitle;
    private ProgressBar progressBar;
    private LinearLayout videoLayout;
    private ImageView contentFullScreen;

    private Handler handler;
    /**
     * The ticker thread keeps looping while flag2 is true and this field still refers to it, so
     * starting a new ticker or clearing flag2 ends the old one.
     */
    private Thread thread;
    private Boolean flag2 = false;
    private Boolean flag3 = true;

    private int hours;
    private int minutes;
    private int seconds;
    private int videoCurrentSize;
    /**
     * Last seek bar value; onStopTrackingTouch seeks to it.
     */
    private int progressNum;
    /**
     * Duration in milliseconds, also used as the seek bar maximum so that progress values are
     * positions in milliseconds.
     */
    private int videoSize;
    /**
     * True while the video tab is shown and false while the content tab is shown; showData reads
     * it to keep the chosen tab after reloading.
     */
    private boolean flag = true;
    private MediaController mediaController;
    /**
     * Whether playback should be running; onStopTrackingTouch resumes only when this is true.
     */
    private boolean isPlaying = false;
    /**
     * Set while the user drags the seek bar so that ticker messages do not move the thumb under
     * their finger.
     */
    private boolean trackingTouch = false;
    private List<TextView> selectList;
    private int selectedFlag = 0;
    private int seletedPointFlag = 0;
    private int pointFlag = 0;
    private TextView videoKnowledge;
    private TextView videoKnowledgeLine;
    private TextView videoContent, videoContentLine;
    TextView sectionTitleName;
    private HorizontalScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order matters. initView needs the adapters and sectionTitle that initVar sets up,
        // and setListener needs the views that initView binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledgepoint_video);

        swipeBackLayout.flag = true;
        initVar();
        initView();
        setListener();

    }


    private void initVar() {

        // Starting with no selected video makes the first press of the play button call
        // selectVideo(0, true) instead of resuming.
        videoIdx = -1;
        videoType = -1;
        points = new PointsParser();
        itemCollect = new ReturnMenuItem(this);// 收藏按钮
        itemDownLoad = new ReturnMenuItem(this);// 下载按钮
        itemComment = new ReturnMenuItem(this);
        resourceParser = new PointDetailParser();
        res = new SectionResPaser();
        videoResourceList = new ArrayList<PointDetailParser.Resource>();
        downloadList = new ArrayList<Integer>();
        selectList = new ArrayList<TextView>();

        adapter = new PointListViewAdapter();
        gridViewAdapter = new GridViewAdapter();
        sectionId = getIntent().getIntExtra("sectionId", 0);

        sectionIdx = getIntent().getIntExtra("sectionIdx", 0);
        sectionTitle = getIntent().getStringExtra("sectionTitle");
        chapterId = getIntent().getIntExtra("chapterId", 0);
        courseId = getIntent().getIntExtra("courseId", 0);
        pointId = getIntent().getIntExtra("pointId", -1);
        // Starts the point list empty, so the adapters report zero rows until getData fills it.
        points.points.clear();
        dateformat = new SimpleDateFormat("mm:ss");

        // A Handler made without a Looper binds to the thread that creates it, the main thread
        // here, so messages sent by the ticker thread update the views safely on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 is the once-a-second tick; it copies the player position into the
                // label and seek bar unless a drag is in progress.
                switch (msg.what) {
                    case 0:
                        if (!trackingTouch) {
                            vidoeStart.setText(dateformat.format(videoView.getCurrentPosition()) + "/");
                            videoProgress.setProgress(videoView.getCurrentPosition());
                        }
                }
            }
        };

        mediaController = new MediaController(this);
        mediaController.hide();

        //获得下载管理器
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
    }

    private void initView() {
        vidoPlay = (LinearLayout) findViewById(R.id.vidoPlay);
        contentPlay = (LinearLayout) findViewById(R.id.contentPlay);
        top = (LinearLayout) findViewById(R.id.top);
        videoView = (VideoView) findViewById(R.id.videoView);
        vidoPlay1 = (ImageView) findViewById(R.id.vidoPlay1);
        videoProgress = (SeekBar) findViewById(R.id.videoProgress);
        vidoeStart = (TextView) findViewById(R.id.vidoeStart);
        videoEnd = (TextView) findViewById(R.id.videoEnd);
        videoFullScreen = (ImageView) findViewById(R.id.videoFullScreen);
        videoKnowledge = (TextView) findViewById(R.id.videoKnowledgeContent);
        videoKnowledgeLine = (TextView) findViewById(R.id.videoKnowledgeLine);
        videoKnowledge = (TextView) findViewById(R.id.videoKnowledgeContent);
        videoContentLine = (TextView) findViewById(R.id.videoPointLine);
        videoContent = (TextView) findViewById(R.id.videoPoint);

        videoKnowledge.setTextColor(getResources().getColor(R.color.checkbox_red));
        videoKnowledgeLine.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
        progressBar = (ProgressBar) findViewById(R.id.frameProgressBar);
        gridView = (GridView) findViewById(R.id.gridView1);
        webView = (WebView) findViewById(R.id.webView);
        frameView = findViewById(R.id.frameView1);
        pointTitle = (TextView) findViewById(R.id.pointTitle);
        knowledgeListView = (ListView) findViewById(R.id.knowledgeListView);


        videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
        webViewLayout = (RelativeLayout) findViewById(R.id.webViewLayout);
        contentFullScreen = (ImageView) findViewById(R.id.contentFullScreen);

        //加载收藏弹框
        collectDialog = new Dialog(this, R.style.MyDialog);

        View collectLayout = View.inflate(this, R.layout.collectdialog, null);
        collectDialogCancel = (TextView) collectLayout.findViewById(R.id.collectDialogCancel);
        collectDialogOk = (TextView) collectLayout.findViewById(R.id.collectDialogOk);
        collectDialogPoint = (TextView) collectLayout.findViewById(R.id.collectDialogPoint);
        collectDialogRemarks = (EditText) collectLayout.findViewById(R.id.collectDialogRemarks);
        collectDialog.setContentView(collectLayout);


        LayoutInflater downloadFactory = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        downloadDialog = new Dialog(this, R.style.MyDialog);
        View downloadLayout = downloadFactory.inflate(R.layout.pointdownloaddialog, null);
        downloadDialogTitle = (TextView) downloadLayout.findViewById(R.id.downloadDialogTitle);
        downloadListAdapter = new DownloadListAdapter();
        downloadDialogTitle = (TextView) downloadLayout.findViewById(R.id.downloadDialogTitle);
        downloadDialogTitle.setText(sectionTitle);
        downloadDialogListView = (ListView) downloadLayout.findViewById(R.id.downloadDialogListView);
        downloadDialogListView.setAdapter(downloadListAdapter);
        downloadDialogSelectAll = (TextView) downloadLayout.findViewById(R.id.downloadDialogSelectAll);
        downloadDialogTitleBtn = (ImageView) downloadLayout.findViewById(R.id.downloadDialogTitleBtn);
        downloadDialogDownload = (TextView) downloadLayout.findViewById(R.id.downloadDialogDownload);
        downloadDialog.setContentView(downloadLayout);

        // Sizes the download dialog from the display, 60% of its height and 90% of its width; on a
        // 1920 by 1080 display that is 1152 by 972 pixels.
        Window downloadDialogWindow = downloadDialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams downloadDialogLP = downloadDialogWindow.getAttributes();
        downloadDialogLP.height = (int) (d.getHeight() * 0.6);
        downloadDialogLP.width = (int) (d.getWidth() * 0.9);
        downloadDialogWindow.setAttributes(downloadDialogLP);

        knowledgeListView.setAdapter(adapter);
        gridView.setAdapter(gridViewAdapter);
        // Shows the section heading as 第N节 followed by the title, using the index passed in the
        // intent.
        pointTitle.setText("第" + sectionIdx + "节 " + sectionTitle);
        setTitle("");
        // Starts loading the point list before setListener runs; the responses arrive later on the
        // main thread.
        getData();
    }

    private void setListener() {

        knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing videoIdx makes the next selectVideo re-check the type, because the new
                // point brings its own resource list. The item id can be used as a list index
                // because PointListViewAdapter.getItemId returns the position.
                videoIdx = -1;
                videoPointIdx = position;

                pointId = points.points.get((int) id).id;
                getKnowledgePointContentData();
                adapter.notifyDataSetChanged();
            }
        });


        vidoPlay.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Switches to the video tab and swaps the red highlight from the content tab to
                // the video tab.
                flag = true;
                videoLayout.setVisibility(View.VISIBLE);
                webViewLayout.setVisibility(View.GONE);

                videoKnowledge.setTextColor(getResources().getColor(R.color.checkbox_red));
                videoKnowledgeLine.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
                videoContentLine.setBackgroundColor(getResources().getColor(R.color.text_color));
                videoContent.setTextColor(getResources().getColor(R.color.text_color));
            }
        });

        contentPlay.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Switches to the content tab. The video area is made INVISIBLE, not GONE, so it
                // keeps its space.
                flag = false;
                videoLayout.setVisibility(View.INVISIBLE);
                webViewLayout.setVisibility(View.VISIBLE);
                videoKnowledge.setTextColor(getResources().getColor(R.color.text_color));
                videoContent.setTextColor(getResources().getColor(R.color.checkbox_red));
                videoKnowledgeLine.setBackgroundColor(getResources().getColor(R.color.text_color));
                videoContentLine.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
            }
        });

        vidoPlay1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Toggles playback. With no video chosen yet, it selects and plays the first
                // resource of the current point.
                if (isPlaying) {
                    videoView.pause();
                    vidoPlay1.setImageResource(R.drawable.videoplay);
                    isPlaying = false;
                } else {
                    if (videoIdx == -1){
                        selectVideo(0, true);
                    } else {
                        videoView.start();
                        vidoPlay1.setImageResource(R.drawable.videopause);
                        isPlaying = true;
                    }
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Hides the loading spinner and shows the frame overlay. Returning false leaves
                // the error unhandled, so VideoView continues with its default error handling.
                progressBar.setVisibility(View.GONE);
                frameView.setVisibility(View.VISIBLE);
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Everything here waits for preparation, because the duration is only known at
                // this point. Setting the seek bar maximum to the duration makes each progress
                // unit one millisecond.
                videoSize = videoView.getDuration();
                videoEnd.setText(dateformat.format(videoSize));
                videoCurrentSize = videoView.getCurrentPosition();
                videoProgress.setMax(videoSize);
                videoProgress.setProgress(videoCurrentSize);
                progressBar.setVisibility(View.GONE);
                frameView.setVisibility(View.INVISIBLE);
                flag2 = true;

                // 每秒通知界面刷新播放进度
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each prepare starts a new ticker and stores it in thread, so an older
                        // ticker sees the field no longer matches itself and ends; clearing flag2
                        // in onCompletion or onPause ends the current one.
                        while (flag2 && thread == Thread.currentThread()) {
                            try {
                                // The label and seek bar therefore move about once a second, not
                                // continuously.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.obtainMessage();
                            handler.sendEmptyMessage(0);

                        }
                    }
                });
                thread.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the ticker, resets the play icon and shows the frame overlay again once
                // playback reaches the end.
                flag2 = false;
                videoView.pause();
                vidoPlay1.setImageResource(R.drawable.videoplay);
                isPlaying = false;
                frameView.setVisibility(View.VISIBLE);
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pauses the current video first so the icon and isPlaying match before the new
                // one starts. selectVideo already stores the position in videoIdx, and the grid is
                // then redrawn to move the highlight.
                if (isPlaying) {
                    videoView.pause();
                    vidoPlay1.setImageResource(R.drawable.videoplay);
                    isPlaying = false;
                }
                selectVideo(position, true);
                videoIdx = position;
                gridViewAdapter.notifyDataSetChanged();
            }
        });
        videoFullScreen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isPlaying) {
                    videoView.pause();
                    vidoPlay1.setImageResource(R.drawable.videoplay);
                    isPlaying = false;
                }
                // Hands the URL and current position in milliseconds to the full-screen player,
                // but only when a video has been chosen.
                if (videoIdx >=0) {
                    Intent intent = new Intent();
                    intent.setClass(VideoPlayActivity.this, FullScreenVideoActivity.class);
                    intent.putExtra("url", resourceParser.courseResList.get(videoIdx).resUrl);
                    intent.putExtra("position", videoView.getCurrentPosition());
                    startActivity(intent);
                }
            }
        });

        //收藏
        addMenuItem1(itemCollect.show(2).setIcon(R.drawable.collect_selector).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no favouriteId the point is not a favourite yet, so the add dialog opens.
                // Otherwise the favourite is removed directly. The menu item stays disabled until
                // a success or error callback re-enables it, which blocks repeated requests, and a
                // successful removal reloads the point list to refresh its favourite markers.
                if (resourceParser.favouriteId == null) {
                    collectDialog.show();
                } else {
                    itemCollect.setEnabled(false);
                    AllNetRequest.RemoveKnowledgePointCollect(Service.getInstance().getImId() + "", resourceParser.favouriteId,
                            new Response.Listener<PointDetailParser>() {
                                @Override
                                public void onResponse(PointDetailParser response) {
                                    if (response.isSucceed()) {
                                        itemCollect.setIcon(R.drawable.collect_selector);
                                        resourceParser.favouriteId = null;
                                        getData();
                                        adapter.notifyDataSetChanged();
                                    } else
                                        Toast.makeText(getApplicationContext(), "取消收藏失败，" + response.info, Toast.LENGTH_SHORT).show();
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
        }));
        addMenuItem1(itemDownLoad.show(2).setIcon(R.drawable.download_selector).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Loads the section resources from the cache, then requests them again. The dialog
                // opens at once with the cached rows, and GetPointsResListener refreshes them when
                // the response arrives.
                getDownloadData();
                downloadDialog.show();

            }
        }));
        addMenuItem1(itemComment.show(2).setIcon(R.drawable.videoplay_question_selector).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the id, course and label of the point whose detail is currently in
                // resourceParser.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AskQuestionImmediateActivity.class);
                intent.putExtra("pointId", resourceParser.point.id);
                intent.putExtra("courseId", resourceParser.point.courseId);
                intent.putExtra("pointName", resourceParser.point.pid + " " + resourceParser.point.name);
                startActivity(intent);
            }
        }));

        collectDialogCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                collectDialog.dismiss();
            }
        });


        collectDialogOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog closes as soon as the request is sent. The remark text is cleared
                // only after a successful response, so after a failure it is still there when the
                // dialog opens again.
                itemCollect.setEnabled(false);
                AllNetRequest.AddKnowledgePointCollect(Service.getInstance().getImId() + "", pointId, collectDialogRemarks.getText().toString(), courseId,
                        new Response.Listener<PointDetailParser>() {
                            @Override
                            public void onResponse(PointDetailParser response) {
                                if (response.isSucceed()) {
                                    itemCollect.setIcon(R.drawable.collected_selector);

                                    collectDialogRemarks.setText("");
                                    resourceParser.favouriteId = response.favouriteId;
                                    getData();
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
                collectDialog.dismiss();
            }
        });

        downloadDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast to Integer selects List.remove(Object), which removes the value.
                // remove(int) would remove by index instead, so with [3] and position 3 it would
                // go out of range.
                if (downloadList.contains(position)) {
                    downloadList.remove((Integer) position);
                } else {
                    downloadList.add(position);
                }
                downloadListAdapter.notifyDataSetChanged();
            }
        });

        downloadDialogSelectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts as a toggle. When every row is ticked it clears all of them; otherwise it
                // adds only the missing positions, so 2 ticked out of 5 becomes all 5 without
                // duplicates.
                if (res.courseResList.size() == downloadList.size()) {
                    downloadList.clear();
                } else {
                    for (int i = 0; i < res.courseResList.size(); i++) {
                        if (!downloadList.contains(i)) {
                            downloadList.add(i);
                        }
                    }
                }
                downloadListAdapter.notifyDataSetChanged();
            }
        });
        downloadDialogDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only rows with resType 1 are queued. Each is first saved through ResInfoHelp to
                // get a record id, then stored under VIDEO_PATH plus the hash code of its URL. One
                // DbException marks the whole batch as failed, but the loop still tries the
                // remaining rows.
                boolean failed = false;
                for (Integer idx : downloadList) {
                    SectionRes it = res.courseResList.get(idx);
                    if (it.resType == 1) {
                        long id = ResInfoHelp.getInstance(getApplicationContext()).save(it);
                        try {
                            downloadManager.addNewDownload(it.resUrl, it.resName, CustomConfig.VIDEO_PATH + it.resUrl.hashCode(), id, true, false, null);
                        } catch (DbException e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }
                }
                if (failed) {
                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                } else if (downloadList.size() > 0) {
                    Toast.makeText(getApplicationContext(), "正在下载...", Toast.LENGTH_SHORT).show();
                }
                // Clears both the resource list and the selection so the next opening reloads the
                // data and starts with nothing ticked.
                downloadDialog.dismiss();
                res.courseResList.clear();
                downloadListAdapter.notifyDataSetChanged();
                downloadList.clear();
            }
        });
        downloadDialogTitleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                res.courseResList.clear();
                downloadListAdapter.notifyDataSetChanged();
                downloadList.clear();
            }
        });

        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress value is a position in milliseconds, so the label shows where a
                // drag would land.
                seekBar.setProgress(progress);
                progressNum = progress;
                vidoeStart.setText(dateformat.format(progress) + "/");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses while dragging, and trackingTouch keeps the ticker from pulling the thumb
                // back to the playing position.
                trackingTouch = true;
                // Pausing here does not change isPlaying, so onStopTrackingTouch can still tell
                // whether playback should resume.
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                trackingTouch = false;
                // Resumes first and then seeks to the dragged position, so playback continues from
                // the new point.
                if (isPlaying) {
                    videoView.start();
                }
                videoView.seekTo(progressNum);
            }
        });
        contentFullScreen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(VideoPlayActivity.this, ContentFullScreenActivity.class);
                // Sends the HTML description of the current point to the full-screen viewer.
                intent.putExtra("parser", resourceParser.point.entityDesc);
                startActivity(intent);

            }
        });

    }

    private class myAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            if (System.currentTimeMillis() - total == 1000) {
                total = System.currentTimeMillis();
                flag1 = 1;
            } else {
                flag1 = 0;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            while (true) {
                if (flag1 == 1) {
                    vidoeStart.setText(dateformat.format(videoView.getCurrentPosition()));
                }
            }
        }

    }

    private void selectVideo(int idx, boolean play) {
        // Does nothing when the current point has no resources. The type is recomputed only when
        // the index changes or was never checked, so re-selecting the same video reuses the stored
        // type.
        if (idx > resourceParser.courseResList.size() || resourceParser.courseResList.size() == 0) {
            return;
        }
        String url = resourceParser.courseResList.get(idx).resUrl;
        if (videoIdx != idx) {
            videoIdx = idx;
            videoType = checkVideoType(url);
        }
        if (videoType == -1) {
            videoType = checkVideoType(url);
        }
        if (play) {
            switch (videoType) {
                case VIDEO_MP4:
                    // Plays the local copy only when its download state equals SUCCESS; any other
                    // state, or no record for the URL, streams from the URL. The spinner shown
                    // here stays until onPrepared or onError hides it.
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(url);
                    if (downloadInfo != null && downloadInfo.getState().value() == HttpHandler.State.SUCCESS.value()) {
                        videoView.setVideoPath(downloadInfo.getFileSavePath());
                    } else {
                        videoView.setVideoURI(Uri.parse(url));
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    videoView.start();
                    vidoPlay1.setImageResource(R.drawable.videopause);
                    isPlaying = true;
                    break;
                case VIDEO_SWF:
                    // SWF resources do not play inline; the full-screen activity receives only the
                    // URL, with no start position.
                    Intent intent = new Intent();
                    intent.setClass(this, FullScreenVideoActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    break;
            }
        }
    }

    private int checkVideoType(String url) {
        // Takes everything from the last dot onward and compares it case-sensitively, so
        // ".../a.mp4" gives VIDEO_MP4 and ".MP4" gives VIDEO_UNKNOW. The URL must contain a dot,
        // because lastIndexOf returns -1 otherwise and substring(-1) throws
        // StringIndexOutOfBoundsException.
        String suffix = url.substring(url.lastIndexOf("."));
        if (suffix.equals(".mp4")) {
            return VIDEO_MP4;
        } else if (suffix.equals(".swf")) {
            return VIDEO_SWF;
        }
        return VIDEO_UNKNOW;
    }

    private void getData() {
        // The cache is keyed by section and current material; a cache miss leaves an empty parser,
        // so the adapter shows zero rows until the response arrives.
        points = KnowledgePointCache.loadPoint(this, sectionId, ImuApplication.sInstance.currentMaterialId);
        if (points == null) {
            points = new PointsParser();
        }
        AllNetRequest.getKnowledgePoints(Service.getInstance().getImId() + "", courseId, ImuApplication.sInstance.currentMaterialId,
                sectionId, new GetPointsDataListener(),

                // 返回错误的的监听方法
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // The error is reported only when nothing came from the cache; a cached
                        // list stays on screen without a message.
                        if (points.points.size() == 0) {
                            Toast.makeText(VideoPlayActivity.this, getResources().getString(R.string.responseErrorTips), Toast.LENGTH_LONG).show();
                        }
                    }
                }, PointsParser.class);

    }

    /**
     * 知识点内容列表获取数据
     */
    private void getKnowledgePointContentData() {
        // A cache hit redraws at once. A miss installs an empty detail and calls inBusy, and
        // outBusy is called from the response listener or from the error branch below. The network
        // request runs in both cases. Its listener records this pointId, so responses for a point
        // the user has since left are ignored.
        resourceParser = KnowledgePointCache.loadPointDetail(this, pointId);
        if (resourceParser == null) {
            resourceParser = new PointDetailParser();
            inBusy();
        } else {
            showData();
        }
        AllNetRequest.KnowledgePointDetail(courseId, Service.getInstance().getImId() + "", pointId, new getKnowledgePointContentDataListener(),
                // 返回错误的的监听方法
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // The error is shown, and outBusy called, only while the detail's point id
                        // is 0; when a cached detail with a real id is displayed, the failure
                        // passes silently.
                        if (resourceParser.point.id == 0) {
                            Toast.makeText(VideoPlayActivity.this, getResources().getString(R.string.responseErrorTips), Toast.LENGTH_LONG).show();
                            outBusy();
                        }
                    }
                }, PointDetailParser.class);
    }


    private void showData() {
        // Restores whichever tab flag says was last chosen, because a reload can happen while
        // either tab is visible.
        if (flag) {
            webViewLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            webViewLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
        }

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Loads the description with a null base URL and an explicit UTF-8 charset so that
        // non-ASCII text displays correctly.
        webView.loadDataWithBaseURL(null, resourceParser.point.entityDesc, "text/html; charset=UTF-8", "UTF-8", null);

        gridViewAdapter.notifyDataSetChanged();
        // The collect icon follows favouriteId, so the filled icon appears only when the loaded
        // detail has a favourite record.
        if (resourceParser.favouriteId != null) {
            itemCollect.setIcon(R.drawable.collected_selector);
        } else {
            itemCollect.setIcon(R.drawable.collect_selector);
        }
        collectDialogPoint.setText(resourceParser.point.id + " " + resourceParser.point.name);
    }

    private void getDownloadData() {
        // The cache is keyed by sectionId, the same id the request below uses.
        res = KnowledgePointCache.loadAllPoint(this, sectionId);
        if (res == null) {
            res = new SectionResPaser();
        }
        AllNetRequest.getKnowledgePointChapterRes(Service.getInstance().getImId() + "", sectionId, new GetPointsResListener(),

                // 返回错误的的监听方法
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                        volleyError.printStackTrace();
                    }
                }, SectionResPaser.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticker when the activity leaves the foreground; it starts again only at the
        // next onPrepared.
        flag2 = false;

    }

    private String getTime(int mms) {
        // Splits milliseconds into hours, minutes and seconds with integer division; 3725000 gives
        // 1, 2 and 5, returned as "1 : 2 :5 seconds ".
        hours = mms / (1000 * 60 * 60);
        minutes = (mms - hours * (1000 * 60 * 60)) / (1000 * 60);
        seconds = (mms - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
        return hours + " : " + minutes + " :" + seconds + " seconds ";
    }

    /**
     * Rows come from res.courseResList, and the tick image follows whether downloadList contains
     * the row position.
     */
    private class DownloadListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return res.courseResList.size();
        }

        @Override
        public Object getItem(int i) {
            return res.courseResList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.pointdialogdownload, null);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.pointDialogDownloadTitle);
                holder.size = (TextView) view.findViewById(R.id.pointDialogDownloadSize);
                holder.selected = (ImageView) view.findViewById(R.id.pointDialogDownloadRightImg);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SectionRes item = res.courseResList.get(position);
            // The row label joins the section index, the resource name and its sort value, with no
            // space between the last two.
            holder.title.setText(sectionIdx + " " + item.resName + item.resSort);
            if (downloadList.contains(position)) {
                holder.selected.setImageResource(R.drawable.selected);
            } else {
                holder.selected.setImageResource(R.drawable.notselected);
            }


            return view;
        }

        private class ViewHolder {
            public TextView title;
            public TextView size;
            public ImageView selected;
        }
    }

    /**
     * getItemId returns the position, and the point list's click handler relies on that to index
     * points.points.
     */
    private class PointListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return points.points.size();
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
                LayoutInflater infalInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.videopoint_item, null);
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
            // Row connector lines: line1 is hidden on the first row and line2 on the last. With a
            // single row the second check runs last, so line1 shows and line2 is hidden.
            if (position == 0) {
                viewHolder.line1.setVisibility(View.INVISIBLE);
                viewHolder.line2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line2.setVisibility(View.VISIBLE);
                viewHolder.line1.setVisibility(View.VISIBLE);
            }
            if (position == points.points.size() - 1) {
                viewHolder.line1.setVisibility(View.VISIBLE);
                viewHolder.line2.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.line2.setVisibility(View.VISIBLE);
            }
            if (points.points.get(position).isFavourite == 1) {
                viewHolder.pointCollect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pointCollect.setVisibility(View.INVISIBLE);
            }
            // Only isLearned values 0 and 1 set the icon; any other value keeps whatever image the
            // recycled row had before.
            if (points.points.get(position).isLearned == 1) {
                viewHolder.pointRead.setImageResource(R.drawable.coursemenu_havedlearned);
            } else if (points.points.get(position).isLearned == 0) {
                viewHolder.pointRead.setImageResource(R.drawable.coursemenu_notlearn);
            }

            // The selected row always gets the learning icon and red text, whatever its learned
            // state.
            if (videoPointIdx == position) {
                viewHolder.pointRead.setImageResource(R.drawable.coursemenu_learning);
                viewHolder.pointTitle.setTextColor(getResources().getColor(R.color.checkbox_red));
            } else {
                if (points.points.get(position).isLearned == 1) {
                    viewHolder.pointRead.setImageResource(R.drawable.coursemenu_havedlearned);
                } else if (points.points.get(position).isLearned == 0) {
                    viewHolder.pointRead.setImageResource(R.drawable.coursemenu_notlearn);
                }
                viewHolder.pointTitle.setTextColor(getResources().getColor(R.color.text_color));
            }

            viewHolder.pointTitle.setText("第" + points.points.get(position).entitySort + "点 " + points.points.get(position).name);
            return convertView;
        }

    }

    private class ViewHolder {
        ImageView pointRead, pointCollect;
        TextView line1, line2, pointTitle;
        RelativeLayout pointLayout;
    }

    /**
     * Shows the resources of the currently loaded point, one cell per entry in
     * resourceParser.courseResList, with a red background on the cell at videoIdx.
     */
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resourceParser.courseResList.size();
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

            ViewHolder1 holder;
            if (convertView == null) {
                holder = new ViewHolder1();
                convertView = View.inflate(VideoPlayActivity.this, R.layout.gridview_item, null);
                holder.resTitle = (TextView) convertView.findViewById(R.id.resTitle);
                holder.resLayout = (LinearLayout) convertView.findViewById(R.id.resLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }

            holder.resTitle.setText(resourceParser.courseResList.get(position).resName);
            if (videoIdx == position) {
                holder.resTitle.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
            } else {
                holder.resTitle.setBackgroundColor(getResources().getColor(R.color.background_white));
            }
            return convertView;
        }

    }

    private class ViewHolder1 {
        TextView resTitle;
        LinearLayout resLayout;
    }

    /**
     * 请求知识点列表的返回数据处理方法
     */
    private class GetPointsDataListener implements Response.Listener<PointsParser> {

        @Override
        public void onResponse(PointsParser response) {
            // Failed responses are ignored, so a cached list stays on screen. A list equal to the
            // current one is neither stored nor redrawn.
            if (response.isSucceed()) {
                boolean changed = !points.equals(response);
                if (changed) {
                    points = response;
                    KnowledgePointCache.savePoint(VideoPlayActivity.this, sectionId, response, ImuApplication.sInstance.currentMaterialId);
                    adapter.notifyDataSetChanged();
                }
                if (pointId == -1 && points.points.size() > 0) {
                    // With no point given, the first one is used.
                    pointId = points.points.get(0).id;
                }
                // The detail is fetched when the list changed or no detail has loaded yet (point
                // id 0). At startup, a cached list equal to the server's still triggers the fetch,
                // because the detail is still empty then.
                if (pointId != -1 && (changed || resourceParser.point.id == 0)) {
                    getKnowledgePointContentData();
                }
            }
        }
    }


    /**
     * 请求知识点详情返回数据
     */
    private class getKnowledgePointContentDataListener implements Response.Listener<PointDetailParser> {

        /**
         * Set to pointId when the listener is created. If a request for point 12 is still pending
         * after the user has tapped point 15, the response for 12 fails the check and is dropped,
         * although outBusy still runs.
         */
        private final int requestPointId = pointId;

        @Override
        public void onResponse(PointDetailParser response) {
            if (response.isSucceed()) {
                // An equal detail is not stored or redrawn again, which avoids reloading the
                // WebView over identical content.
                if (requestPointId == pointId && !resourceParser.equals(response)) {
                    resourceParser = response;
                    KnowledgePointCache.savePointDetail(VideoPlayActivity.this, pointId, response);
                    showData();
                }
            } else {
                Toast.makeText(getApplicationContext(), response.info, Toast.LENGTH_SHORT).show();
            }
            outBusy();
        }
    }

    /**
     * Replaces the download list and caches it under sectionId. downloadList is not touched here.
     */
    private class GetPointsResListener implements Response.Listener<SectionResPaser> {

        @Override
        public void onResponse(SectionResPaser response) {
            if (response.isSucceed()) {
                // Notifying the adapter refreshes the dialog if it is already open with cached
                // rows.
                res = response;
                KnowledgePointCache.saveAllPoint(VideoPlayActivity.this, sectionId, res);
                downloadListAdapter.notifyDataSetChanged();
            }
        }
    }
}
