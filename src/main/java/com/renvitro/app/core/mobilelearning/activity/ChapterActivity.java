/*
 * Shows a course's chapters as an expandable list whose children are each chapter's sections,
 * loading both from a local cache first and then refreshing them from the server. onCreate reads
 * the course id and name from the intent, builds the two dialogs and the list, then requests the
 * chapters; a chapter response that differs from the cache is saved and starts a chain of section
 * requests, one chapter at a time. Tapping a section loads its knowledge points into a dialog
 * whose rows open VideoPlayActivity2, while the section's download button loads its resources into
 * a second dialog where rows are picked by position. The adapters read the activity's fields
 * (points, res, sectionsParser, downloadList) when they draw, so each refresh replaces or changes
 * those fields and then calls notifyDataSetChanged.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.ChaptersParser;
import com.renvitro.app.core.mobilelearning.parser.PointDetailParser;
import com.renvitro.app.core.mobilelearning.parser.PointsParser;
import com.renvitro.app.core.mobilelearning.parser.SectionRes;
import com.renvitro.app.core.mobilelearning.parser.SectionResPaser;
import com.renvitro.app.core.mobilelearning.parser.SectionsParser;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives on the activity instance, and the listeners and adapters are inner classes that
 * read and write these fields directly.
 */
public class ChapterActivity extends ReturnActivity {
    private ExpandableListView listView;
    private ChapterAdapter chapterAdapter;

    /**
     * Chapter list, from the cache or the server; its points are the chapters, in group order.
     */
    private ChaptersParser chapters;
    private PointsParser points;
    private SectionsParser sections;
    private SectionResPaser res;
    /**
     * One SectionsParser per chapter, indexed by chapter position, so group i of the list reads
     * entry i; the same list object is handed to the adapter, so changes made to it show up on the
     * next notify.
     */
    private List<SectionsParser> sectionsParser;

    private Dialog pointDialog;
    private ListView pointDialogListView;
    private PointListAdapter pointListAdapter;
    private ImageView pointDialogTitleBtn;
    private TextView pointDialogTitle;
    private TextView pointDialogTitleChapter;

    private Dialog downloadDialog;
    private ListView downloadDialogListView;
    private DownloadListAdapter downloadListAdapter;
    private ImageView downloadDialogTitleBtn;
    private TextView downloadDialogTitle;
    private TextView downloadDialogSelectAll;
    private TextView downloadDialogDownload;
    /**
     * Positions of the selected rows in res.courseResList; row taps toggle them, and contains
     * checks keep each position in the list at most once.
     */
    private ArrayList<Integer> downloadList;


    private int courseId;
    private String courseName = "";
    private int chapterIdx = -1;
    private int sectionIdx = -1;
    /**
     * Id of the last tapped section; the points request is sent for it, and late responses for any
     * other id are dropped.
     */
    private int sectionId = -1;
    private int kpIdx;
    private String kpName;
    private String sectionTitle;
    private int sectionResIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter);

        // Without the extra the id is -1.
        courseId = getIntent().getIntExtra("courseId", -1);
        // initView calls equals on this value, so the intent must carry courseName.
        courseName = getIntent().getStringExtra("courseName");

        // initVar must run first because initView passes chapters and sectionsParser to the
        // ChapterAdapter, and getChaptersData needs the adapter that initView creates.
        initVar();
        initView();
        getChaptersData();
    }

    private void initVar() {
        chapters = new ChaptersParser();
        points = new PointsParser();
        res = new SectionResPaser();
        downloadList = new ArrayList<>();
        sectionsParser = new ArrayList<>();
    }

    private void initView() {
        // An empty course name falls back to a fixed title.
        if (!courseName.equals("")) {
            setTitle(courseName);
        } else {
            setTitle("知识点选择");
        }
        //初始化知识点 知识点对话框
        pointDialog = new Dialog(this, R.style.MyDialog);
        // One inflater serves both dialog layouts.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pointdialog, null);
        pointDialogTitleChapter = (TextView) layout.findViewById(R.id.pointDialogTitleChapter);
        pointDialogTitle = (TextView) layout.findViewById(R.id.pointDialogTitle);
        pointDialogTitleBtn = (ImageView) layout.findViewById(R.id.pointDialogTitleBtn);
        pointDialogTitleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pointDialog.dismiss();
            }
        });
        pointDialogListView = (ListView) layout.findViewById(R.id.pointDialogListView);
        pointListAdapter = new PointListAdapter();
        pointDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), VideoPlayActivity2.class);
                // Position i indexes points.points, the same list PointListAdapter draws in the
                // same order.
                intent.putExtra("pointId", points.points.get(i).id);
                intent.putExtra("courseId",courseId);
                startActivity(intent);
                pointDialog.dismiss();
            }
        });
        pointDialogListView.setAdapter(pointListAdapter);
        pointDialog.setContentView(layout);

        //初始化下载提示框
        downloadDialog = new Dialog(this, R.style.MyDialog);
        View downboadDialogView = inflater.inflate(R.layout.pointdownloaddialog, null);
        downloadDialogTitle = (TextView) downboadDialogView.findViewById(R.id.downloadDialogTitle);
        downloadDialogTitleBtn = (ImageView) downboadDialogView.findViewById(R.id.downloadDialogTitleBtn);
        downloadDialogTitleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog clears the resources and the selection, so the next opening
                // starts with no rows ticked.
                downloadDialog.dismiss();
                res.courseResList.clear();
                downloadListAdapter.notifyDataSetChanged();
                downloadList.clear();
            }
        });


        downloadDialogListView = (ListView) downboadDialogView.findViewById(R.id.downloadDialogListView);
        downloadDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Boxing with Integer.valueOf makes remove drop the element equal to i; remove
                // called with a plain int would remove by index instead. Tapping row 2 twice adds
                // 2 and then removes it.
                if (downloadList.contains(i)) {
                    downloadList.remove(Integer.valueOf(i));
                } else {
                    downloadList.add(i);
                }
                downloadListAdapter.notifyDataSetChanged();
            }
        });
        // The item listener only reads downloadListAdapter when a row is tapped, so creating the
        // adapter after setting the listener is enough.
        downloadListAdapter = new DownloadListAdapter();
        downloadDialogListView.setAdapter(downloadListAdapter);

        downloadDialogSelectAll = (TextView) downboadDialogView.findViewById(R.id.downloadDialogSelectAll);
        downloadDialogSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all works as a toggle: if every row is already picked the selection is
                // cleared, otherwise the missing positions are added. With 4 resources and {1}
                // picked, the result is {1, 0, 2, 3}. The size comparison depends on downloadList
                // holding only distinct, valid positions.
                if (res.courseResList.size() == downloadList.size()) {
                    downloadList.clear();
                } else {
                    for (int i = 0; i < res.courseResList.size(); i++) {
                        if (!downloadList.contains(i))
                            downloadList.add(i);
                    }
                }
                downloadListAdapter.notifyDataSetChanged();
            }
        });

        downloadDialogDownload = (TextView) downboadDialogView.findViewById(R.id.downloadDialogDownload);
        downloadDialogDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Integer i : downloadList) {
                    SectionRes secRes = res.courseResList.get(i);
                    if (secRes.resType == 1) {
                    }
                }
                // The toast appears only when something was picked, but the dialog always closes
                // and its resources and selection are reset.
                if (downloadList.size() > 0)
                    Toast.makeText(getApplicationContext(), "正在下载...", Toast.LENGTH_SHORT).show();
                downloadDialog.dismiss();
                res.courseResList.clear();
                downloadListAdapter.notifyDataSetChanged();
                downloadList.clear();
            }
        });

        downloadDialog.setContentView(downboadDialogView);
        // The size is set after setContentView, from the default display; on a 1080 by 1920 screen
        // the dialog becomes 972 wide and 1152 tall, with the int casts dropping any fraction.
        Window dialogWindow = downloadDialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);



        // 绑定列表数据
        listView = (ExpandableListView) findViewById(R.id.chapterListView);

        // The adapter keeps a reference to the same sectionsParser list, which getChaptersData and
        // SectionsListener fill later.
        chapterAdapter = new ChapterAdapter(this, chapters, sectionsParser);

        // The default expand arrow is hidden, and a cache colour hint of 0 makes the scrolling
        // cache transparent.
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(0);
        listView.setAdapter(chapterAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position picks the chapter's entry in sectionsParser, and the child
                // position picks the section within it.
                SectionsParser section = sectionsParser.get(groupPosition);
                // sectionId must be set before getPointsData, which loads the cache by it and ties
                // the response listener to it.
                sectionId = section.points.get(childPosition).id;
                sectionIdx = section.points.get(childPosition).entitySort;
                sectionTitle = section.points.get(childPosition).name;

                // getPointsData then swaps in the cached points, or an empty parser, straight
                // away, so the dialog opens showing cached rows and the server reply refreshes it
                // later; returning true marks the click as handled.
                points.points.clear();
                getPointsData();
                showPointDialog();
                return true;
            }
        });
    }

    private void showPointDialog() {
        pointDialogTitle.setText(sectionTitle);
        // The heading shows the section's sort number, not its id.
        pointDialogTitleChapter.setText("第" + sectionIdx + "节 ");
        pointListAdapter.notifyDataSetChanged();

        pointDialog.show();
    }

    private void showDownloadDialog() {
        downloadDialogTitle.setText(sectionTitle);
        downloadDialog.show();
    }

    /**
     * Cached chapters are shown first, then one cached sections entry is loaded per chapter index,
     * and finally the chapters are requested from the server.
     */
    private void getChaptersData() {

        //加载本地数据
        chapters = KnowledgePointCache.loadChapter(this, courseId, 0, ImuApplication.sInstance.currentMaterialId);
        // A null result means nothing is cached; inBusy is paired with the outBusy calls in the
        // chapter and section handlers.
        if (chapters == null) {
            //本地没有数据 则从服务器获取
            chapters = new ChaptersParser();
            inBusy();
        } else {
            chapterAdapter.setAdapterDatas(chapters);
        }
        // With no cached chapters the loop does not run and sectionsParser stays empty, so
        // getChildrenCount returns 0 for every group.
        for (int i = 0; i < chapters.points.size(); i++) {

            // The cache key is the chapter's index, the same index SectionsListener saves under,
            // and a chapter with no cached sections gets an empty parser so the list stays aligned
            // with the groups.
            sections = KnowledgePointCache.loadSections(this, courseId, i, ImuApplication.sInstance.currentMaterialId);
            if (sections == null)
                sections = new SectionsParser();
            sectionsParser.add(sections);
        }
        if (sectionsParser == null) {
            sections = new SectionsParser();
            inBusy();
        }

        chapterAdapter.setAdapterSectionsDatas(sectionsParser);
        chapterAdapter.notifyDataSetChanged();
        //从服务器获取章节
        AllNetRequest.getChapters(Service.getInstance().getImId() + "",
                String.valueOf(courseId),
                ImuApplication.sInstance.currentMaterialId,
                String.valueOf(0)
                , new ChaptersListener()
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // The error toast appears only when the cache also had no chapters; otherwise the
                // cached list stays on screen.
                if (chapters.points.size() == 0) {
                    Toast.makeText(ChapterActivity.this, getResources().getString(R.string.responseErrorTips), Toast.LENGTH_LONG).show();
                }
                outBusy();
            }
        }, ChaptersParser.class
        );
    }

    /**
     * Fetches sections one chapter at a time, in chapter order: each successful response caches
     * the result under chapter index i, stores it at index i of sectionsParser, then either requests chapter
     * i+1 or, after the last chapter, pushes everything to the adapter. With 3 chapters the
     * requests run for indices 0, 1 and 2, and the adapter refreshes after index 2. A failed
     * response keeps the cached sections of that chapter and the chain goes on.
     */
    private class SectionsListener implements Response.Listener<SectionsParser>, Response.ErrorListener {
        /**
         * Index of the chapter this listener handles; requestNext moves it forward before building
         * the next pair of listeners.
         */
        private int i;
        private SectionsListener(int i){
            this.i = i;
        }
        @Override
        public void onResponse(SectionsParser sectionsParser) {
            // The parameter hides the activity field, so the field is reached through
            // ChapterActivity.this.
            List<SectionsParser> list = ChapterActivity.this.sectionsParser;
            if (sectionsParser.isSucceed()) {
                if (sections == null)
                    sections = new SectionsParser();
                // sections keeps the latest successful response.
                sections = sectionsParser;

                KnowledgePointCache.saveSections(ChapterActivity.this, courseId, i, sectionsParser, ImuApplication.sInstance.currentMaterialId);
                // Each response, whatever its outcome, leaves at least i+1 entries in the list, so
                // when chapter i is fetched entries 0..i-1 already exist and an append lands
                // exactly at index i.
                if (i < list.size())
                    list.set(i, sectionsParser);
                else
                    list.add(sectionsParser);
                chapterAdapter.notifyDataSetChanged();
            } else if (i >= list.size()) {
                list.add(new SectionsParser());
            }
            // The next request is sent before outBusy runs for this one.
            requestNext();
            outBusy();
        }
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            volleyError.printStackTrace();
            if (i >= ChapterActivity.this.sectionsParser.size())
                ChapterActivity.this.sectionsParser.add(new SectionsParser());
            requestNext();
            outBusy();
        }
        private void requestNext() {
            List<SectionsParser> list = ChapterActivity.this.sectionsParser;
            // After the last chapter the list is cut down to the chapter count; if the cache held
            // sections for 5 chapters and the server now returns 3, two entries are removed once
            // index 2 is done. Only then does the adapter receive the new chapters.
            if (chapters.points.size() == i+1) {
                while (list.size() > i + 1)
                    list.remove(list.size() - 1);
                chapterAdapter.setAdapterDatas(chapters);
                chapterAdapter.setAdapterSectionsDatas(ChapterActivity.this.sectionsParser);
                chapterAdapter.notifyDataSetChanged();
            } else {
                // Two separate listener instances are made for the next index, one used for
                // success and one for errors.
                i++;
                AllNetRequest.getSections(Service.getInstance().getImId() + "",
                        String.valueOf(courseId),
                        ImuApplication.sInstance.currentMaterialId,
                        String.valueOf(chapters.points.get(i).id)
                        , new SectionsListener(i)
                        , new SectionsListener(i), SectionsParser.class
                );
            }
        }
    }

    /**
     * Acts only when the server's chapters differ from the current ones, as ChaptersParser.equals
     * decides; an unchanged reply starts no section requests, so cached sections stay as they are,
     * and outBusy runs in every case.
     */
    private class ChaptersListener implements Response.Listener<ChaptersParser> {
        @Override
        public void onResponse(ChaptersParser chaptersParser) {
            if (chaptersParser.isSucceed()) {
                if (!chapters.equals(chaptersParser)) {
                    //本地数据与服务器不一致 更新
                    chapters = chaptersParser;
                    //保存新数据
                    KnowledgePointCache.saveChapter(ChapterActivity.this, courseId, 0, chaptersParser, ImuApplication.sInstance.currentMaterialId);
                    //开始小节请求
                    if (chapters.points != null && chapters.points.size() > 0) {
                        AllNetRequest.getSections(Service.getInstance().getImId() + "",
                                String.valueOf(courseId),
                                ImuApplication.sInstance.currentMaterialId,
                                String.valueOf(chapters.points.get(0).id),
                                new SectionsListener(0)
                                , new SectionsListener(0), SectionsParser.class
                        );
                    }
                }
            }
            outBusy();
        }
    }

    /**
     * Keeps the section id that was current when the request was sent; if the user taps section A
     * and then B, a late reply for A no longer matches sectionId and is dropped.
     */
    private class GetPointsDataListener implements Response.Listener<PointsParser> {
        private final int sectionId;
        private GetPointsDataListener(int sectionId) {
            this.sectionId = sectionId;
        }
        @Override
        public void onResponse(PointsParser pointsParser) {
            if (sectionId != ChapterActivity.this.sectionId)
                return;
            if (pointsParser.isSucceed()) {
                // A reply equal to what is shown changes nothing; otherwise it replaces points, is
                // cached under the section id, and the open dialog redraws.
                if (!points.equals(pointsParser)) {
                    //本地数据与服务器不一致 更新
                    points = pointsParser;
                    //保存新数据
                    KnowledgePointCache.savePoint(ChapterActivity.this, sectionId, pointsParser, ImuApplication.sInstance.currentMaterialId);
                    //更新知识点Adapter
                    pointListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads the cached points synchronously, then asks the server; points is never null afterwards
     * because an empty parser stands in when nothing is cached.
     */
    private void getPointsData() {
        //加载本地数据
        points = KnowledgePointCache.loadPoint(this, sectionId, ImuApplication.sInstance.currentMaterialId);
        if (points == null)
            points = new PointsParser();

        //从服务器获取知识点
        AllNetRequest.getKnowledgePoints(Service.getInstance().getImId() + ""
                , courseId
                , ImuApplication.sInstance.currentMaterialId
                , sectionId
                , new GetPointsDataListener(sectionId)
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // The error toast appears only when nothing is shown from the cache.
                if (points.points.size() == 0) {
                    Toast.makeText(ChapterActivity.this, getResources().getString(R.string.responseErrorTips), Toast.LENGTH_LONG).show();
                }
            }
        }, PointsParser.class
        );
    }

    /**
     * On success the resources replace res and are cached under the current sectionResIdx, which
     * is read when the reply arrives.
     */
    private class GetPointsResListener implements Response.Listener<SectionResPaser> {
        @Override
        public void onResponse(SectionResPaser sectionResPaser) {
            if (sectionResPaser.isSucceed()) {
                res = sectionResPaser;
                //保存新数据
                KnowledgePointCache.saveAllPoint(ChapterActivity.this, sectionResIdx, sectionResPaser);
                downloadListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts the cached resources, or an empty parser, in res before the dialog opens, then requests
     * fresh ones; unlike the other loaders, a failed request here always shows a toast.
     */
    private void getDownloadData() {
        //加载本地数据
        res = KnowledgePointCache.loadAllPoint(this, sectionResIdx);
        if (res == null)
            res = new SectionResPaser();
        //从服务器获取资源
        AllNetRequest.getKnowledgePointChapterRes(Service.getInstance().getImId() + ""
                , sectionResIdx
                , new GetPointsResListener()
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                volleyError.printStackTrace();
            }
        }, SectionResPaser.class
        );


    }

    //获取知识点详情并保存到本地
    private void downloadPointContent(final int pointId) {
        AllNetRequest.KnowledgePointDetail(courseId, Service.getInstance().getImId() + ""
                , pointId
                , new Response.Listener<PointDetailParser>() {
            @Override
            public void onResponse(PointDetailParser pointDetailParser) {
                if (pointDetailParser.isSucceed()) {
                    KnowledgePointCache.savePointDetail(ChapterActivity.this, pointId, pointDetailParser);
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }, PointDetailParser.class
        );
    }

    //知识点 列表适配器
    private class PointListAdapter extends BaseAdapter {
        /**
         * The count and rows come from the current points field, so replacing points and calling
         * notifyDataSetChanged is enough to redraw.
         */
        @Override
        public int getCount() {
            return points.points.size();
        }

        @Override
        public Object getItem(int i) {
            return points.points.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the child views stored in their tag instead of looking them up
            // again.
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.pointdialoglistviewitem, null);
                holder = new ViewHolder();
                holder.pointTitle = (TextView) view.findViewById(R.id.pointDialogListViewItemTitle);
                holder.pointLearned = (ImageView) view.findViewById(R.id.pointDialogListViewItemLeftImg);
                holder.pointCollect = (ImageView) view.findViewById(R.id.pointDialogListViewItemCollect);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // kpIdx and kpName are activity fields overwritten on every row bind; the title joins
            // them with no separator, so sort 3 with name "Intro" reads "3Intro".
            kpIdx = points.points.get(i).entitySort;
            kpName = points.points.get(i).name;
            PointsParser.Points point = points.points.get(i);

            // An isLearned value of 1 gives the notselected image and gray text; any other value
            // gives the selected image and black text.
            if (point.isLearned == 1) {
                holder.pointLearned.setImageResource(R.drawable.notselected);
                holder.pointTitle.setTextColor(getResources().getColor(R.color.text_gray));
            } else {
                holder.pointLearned.setImageResource(R.drawable.selected);
                holder.pointTitle.setTextColor(getResources().getColor(R.color.text_black));
            }

            // INVISIBLE hides the favourite icon but keeps its space in the layout.
            if (point.isFavourite == 1) {
                holder.pointCollect.setVisibility(View.VISIBLE);
            } else {
                holder.pointCollect.setVisibility(View.INVISIBLE);
            }
            holder.pointTitle.setText(kpIdx + kpName);

            return view;
        }

        private class ViewHolder {
            public TextView pointTitle;
            public ImageView pointLearned;
            public ImageView pointCollect;
        }
    }

    //下载资源 列表适配器
    private class DownloadListAdapter extends BaseAdapter {
        /**
         * The count and rows come from the current res field, which getDownloadData and
         * GetPointsResListener replace.
         */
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
        public View getView(int i, View view, ViewGroup viewGroup) {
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

            SectionRes secRes = res.courseResList.get(i);
            // The title is sectionIdx, a space, the resource name and its sort number, so section
            // 2, name "Video" and sort 1 give "2 Video1".
            holder.title.setText(sectionIdx + " " + secRes.resName + secRes.resSort);
            // The tick comes from downloadList, so after every toggle the adapter is notified to
            // redraw it.
            if (downloadList.contains(i)) {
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
     * Group rows come from the adapter's chapters field, set through setAdapterDatas, while child
     * rows read the activity's sectionsParser list directly.
     */
    private class ChapterAdapter extends BaseExpandableListAdapter {
        private Context context;
        private ChaptersParser chapters;
        private SectionsParser sections;
        private List<SectionsParser> sectionsParsers;

        public ChapterAdapter(Context c, ChaptersParser parser, List<SectionsParser> sectionsParsers) {
            this.context = c;
            this.chapters = parser;
            this.sectionsParsers = sectionsParsers;
        }

        @Override
        public int getGroupCount() {
            return chapters.points.size();
        }

        @Override
        public int getChildrenCount(int i) { //判断是否有小节
            // When both lists are non-empty, sectionsParser must have an entry for every group
            // position, which getChaptersData and requestNext ensure by keeping one entry per
            // chapter.
            if (chapters.points.size() > 0 && sectionsParser.size() > 0) {
                return sectionsParser.get(i).points.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int i) {
            return chapters.points.get(i);
        }

        @Override
        public Object getChild(int i, int j) {
            return sectionsParser.get(i).points.get(j);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            // The ids are plain positions, which change when the lists are replaced, so they are
            // reported as unstable.
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            //恢复或生成章的Item视图
            if (view == null) {
                view = View.inflate(context, R.layout.section_dialog_expandablelist_group_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) view.findViewById(R.id.sectionDialogExpandableListGroupItemTitle);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A group label reads "第", the chapter's sort number, "章", then its name.
            viewHolder.tv.setText("第" + chapters.points.get(i).entitySort + "章 " + chapters.points.get(i).name);
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
            ChildViewHolder childViewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.section_dialog_expandablelist_child_item, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.title = (TextView) view.findViewById(R.id.chapterSubSectionTitle);
                childViewHolder.downloadBtn = (LinearLayout) view.findViewById(R.id.chapterSubSectionDownloadBtnLin);
                view.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) view.getTag();
            }

            childViewHolder.title.setText("第" + sectionsParser.get(groupPosition).points.get(childPosition).entitySort + "节 " + sectionsParser.get(groupPosition).points.get(childPosition).name);
            // The listener is set again on every bind so that a recycled row captures its current
            // group and child positions.
            childViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SectionsParser section = sectionsParser.get(groupPosition);

                    sectionIdx = section.points.get(childPosition).entitySort;
                    // The section id drives the resource request and is the cache key, while its
                    // sort number (sectionIdx) appears in row titles.
                    sectionResIdx = sectionsParser.get(groupPosition).points.get(childPosition).id;

                    res.courseResList.clear();
                    // getDownloadData puts cached resources in res before the dialog is shown; the
                    // server reply then refreshes the open list.
                    getDownloadData();
                    showDownloadDialog();
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Children must be selectable for the list's OnChildClickListener to receive section
            // taps.
            return true;
        }

        public class ViewHolder {
            private TextView tv;
        }

        public class ChildViewHolder {
            private TextView title;
            private LinearLayout downloadBtn;
        }

        /**
         * The setters only swap references, so callers follow them with notifyDataSetChanged.
         */
        public void setAdapterDatas(ChaptersParser parser) {
            this.chapters = parser;
        }

        public void setAdapterSectionsDatas(List<SectionsParser> sectionsParsers) {
            this.sectionsParsers = sectionsParsers;
        }
    }
}
