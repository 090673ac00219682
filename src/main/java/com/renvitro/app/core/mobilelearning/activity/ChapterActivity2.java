/*
 * Shows a course's chapters as pinned headers with their sections as rows, and opens
 * VideoPlayActivity2 when a section row is tapped. Cached chapters and per-chapter sections fill
 * the list first. A network request for chapters then replaces them if the reply differs. A new
 * chapter list starts a chain of section requests, one chapter at a time, and each listener writes
 * its result into the shared sectionsParser list at its chapter's index before requesting the
 * next. The adapter takes chapter titles from its own chapters field but section rows from the
 * activity's sectionsParser list, so the two stay matched only by index.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.ChaptersParser;
import com.renvitro.app.core.mobilelearning.parser.SectionsParser;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ChapterActivity2 extends ReturnActivity {
	private PinnedHeaderListView pinnedListView;
	private ProgressBar busyPB;

	private PinnedHeaderListViewAdapter adapter;
	private ChaptersParser chapters;// 章
	private SectionsParser sections;// 节
	/**
	 * Sections per chapter, where entry i belongs to chapter i. An entry can be null when no data
	 * was found for that chapter. The adapter reads this list directly.
	 */
	private List<SectionsParser> sectionsParser;
	private int courseId, section1, position1;

	/**
	 * These three hold the last tapped section and are written by the row click listener just
	 * before it starts the video screen.
	 */
	private int sectionIdx = -1;// 节序数
	private int sectionId = -1;// 节id
	private int chapterId = -1;
	private long materialId;
	private String sectionTitle, courseName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.computer_application_chapter);

		// Each numeric extra defaults to -1 when it is absent.
		courseId = getIntent().getIntExtra("courseId", -1);
		courseName = getIntent().getStringExtra("courseName");
		materialId = getIntent().getLongExtra("materialId", -1);

		// initVar must run before initView because the adapter is built around the chapters object
		// and the list that initVar creates.
		initVar();
		initView();
		// Runs last because it pushes cached data into the adapter that initView created.
		getChaptersData();
	}

	/**
	 * 初始化变量
	 */
	private void initVar() {
		chapters = new ChaptersParser();
		sectionsParser= new ArrayList<SectionsParser>();
	}

	/**
	 * 初始化Context Views
	 */
	private void initView() {
		// Falls back to a fixed default title when the current material name is empty.
		if (!ImuApplication.sInstance.currentMaterialName.equals(""))
			setTitle(ImuApplication.sInstance.currentMaterialName);
		else
			setTitle("知识点选择");
		pinnedListView = (PinnedHeaderListView) this.findViewById(R.id.computerApplicationPinnedListView);
		// The adapter starts with an empty chapter list, so getSectionCount returns 0 until data
		// arrives.
		adapter = new PinnedHeaderListViewAdapter(this, chapters,sectionsParser);
		pinnedListView.setAdapter(adapter);
	}

	/**
	 * 获取章节数据
	 */
	private void getChaptersData()
	{
		// 从本地缓存加载知识点数据
		chapters = KnowledgePointCache.loadChapter(this, courseId, 0,
				ImuApplication.sInstance.currentMaterialId);
		// On a cache miss the list stays empty and the spinner is shown. The network reply or its
		// error hides it again.
		if (chapters == null) {
			chapters = new ChaptersParser();
			inBusy();
		} else {
			adapter.setAdapterDatas(chapters);
		}
		// Sections are loaded by chapter index, so slot i matches chapter i. If the cache returns
		// null for a chapter, that null is stored and later counted as zero rows.
		for(int i=0;i<chapters.points.size();++i)
		{
			sections=KnowledgePointCache.loadSections(this, courseId, i,
					ImuApplication.sInstance.currentMaterialId);
			sectionsParser.add(sections);
		}

		adapter.setAdapterSectionsDatas(sectionsParser);
		if (sectionsParser == null) {
			sections = new SectionsParser();
			inBusy();
		}
		adapter.setAdapterSectionsDatas(sectionsParser);
		adapter.notifyDataSetChanged();
		// Sends the user id, the course id and the constant 0 as strings. The reply is parsed as
		// ChaptersParser and handed to ChaptersListener.
		AllNetRequest.getChapters("" + Service.getInstance().getImId(), String.valueOf(courseId)
				, materialId,  String.valueOf(0), new ChaptersListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// The error toast appears only when nothing was cached, so a cached list
						// stays on screen without a message.
						if (chapters.points.size() == 0) {
							Toast.makeText(ChapterActivity2.this,
									getResources().getString(R.string.responseErrorTips), Toast.LENGTH_LONG).show();
						}
						outBusy();
					}
				}, ChaptersParser.class);
	}
	@Override
	public void inBusy() {
		// The spinner is created once and is centered by its FrameLayout gravity.
		if (busyPB == null) {
			busyPB = new ProgressBar(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			busyPB.setLayoutParams(lp);
		}

		// A view may have only one parent, and adding a view that still has one throws. Detaching
		// it first makes repeated calls safe, and adding it as the last child draws it above the
		// list.
		if (busyPB.getParent() != null && busyPB.getParent() instanceof ViewGroup)
		 ((ViewGroup) busyPB.getParent()).removeView(busyPB);
		mainFL.addView(busyPB, mainFL.getChildCount());
	}

	@Override
	public void outBusy() {
		// Does nothing if inBusy never ran.
		if (busyPB != null)
			mainFL.removeView(busyPB);
	}
	/**
	 * Its chapters field shadows the activity's field and changes only through setAdapterDatas.
	 * Row counts and row views read the activity's sectionsParser list.
	 */
	private class PinnedHeaderListViewAdapter extends SectionedBaseAdapter {

		private Context context;
		private SectionsParser sections;
		private ChaptersParser chapters;
		private List<SectionsParser> sectionsParsers;

		public PinnedHeaderListViewAdapter(Context context, ChaptersParser chapters,List<SectionsParser> sectionsParsers) {
			this.context = context;
			this.chapters = chapters;
			this.sectionsParsers=sectionsParsers;
		}

		public void setAdapterDatas(ChaptersParser chapters) {
			this.chapters = chapters;
		}
		public void setAdapterSectionsDatas(List<SectionsParser> sectionsParsers)
		{
			this.sectionsParsers=sectionsParsers;

		}

		@Override
		public Object getItem(int section, int position) {
			return null;
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}
		// 显示有几个链表
		@Override
		public int getSectionCount() {
			return chapters.points.size();
		}
		// 显示每个链表有几项
		@Override
		public int getCountForSection(final int section) {
			// Example: three chapters with sections [A, null, C] give counts A's size, 0 and C's
			// size.
			int x=0;
			 if(chapters.points.size()>0 && sectionsParser.size()>0 && sectionsParser.get(section)!=null) {
				 x = sectionsParser.get(section).points.size();
			 }
			return x;
		}

		// 填充链表头中的内容
		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			LinearLayout layout = null;
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator
						.inflate(R.layout.computer_application_chapter_header, null);
			} else {
				layout = (LinearLayout) convertView;
			}

			TextView chapterTitle = ((TextView) layout.findViewById(R.id.chapterName));
			// Example: entitySort 3 and name "Intro" produce the header 第3章  Intro.
			chapterTitle.setText("第" + chapters.points.get(section).entitySort + "章  "
					+ chapters.points.get(section).name);
			return layout;
		}
		// 填充链表项中的内容
		@Override
		public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and are reused through the tag on
			// recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.computer_application_chapter_item, null);

				holder.sectionTitle = (TextView) convertView.findViewById(R.id.sectionName);
				holder.imgCollect = (ImageView) convertView.findViewById(R.id.computerApplicationCollect);
				holder.imgRead = (ImageView) convertView.findViewById(R.id.computerApplicationRead);
				holder.line1 = (TextView) convertView.findViewById(R.id.line1);
				holder.line2 = (TextView) convertView.findViewById(R.id.line2);
				holder.bottomLine = (TextView) convertView.findViewById(R.id.bottomLine1);
				holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Example: chapter sort 2 and section sort 3 produce "2.3 " followed by the section
			// name.
			holder.sectionTitle.setText(chapters.points.get(section).entitySort + "."
					+ sectionsParser.get(section).points.get(position).entitySort + " " + sectionsParser.get(section).points.get(position).name);
			// The listener is replaced on every bind, so a recycled row opens the section it shows
			// now, using the captured section and position.
			holder.linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SectionsParser sectionsParser1=sectionsParser.get(section);
					sectionId = sectionsParser1.points.get(position).id;
					sectionIdx = sectionsParser1.points.get(position).entitySort;
					sectionTitle=sectionsParser1.points.get(position).name;
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), VideoPlayActivity2.class);
					intent.putExtra("sectionId", sectionId);
					intent.putExtra("sectionTitle", sectionTitle);
					intent.putExtra("sectionIdx", sectionIdx);
					intent.putExtra("chapterId", chapters.points.get(section).id);
					intent.putExtra("chapterIdx", chapters.points.get(section).entitySort);
					intent.putExtra("courseId", courseId);
					startActivity(intent);

				}
			});

			// This assumes entitySort runs from 1 up to the count. Example: with four sections,
			// sort 1 hides the upper line, and sort 4 hides the lower line and the bottom line.
			if (sectionsParser.get(section).points.get(position).entitySort == 1) {
				holder.line1.setVisibility(View.INVISIBLE);
			} else {
				holder.line1.setVisibility(View.VISIBLE);
			}

			if (sectionsParser.get(section).points.get(position).entitySort == sectionsParser.get(section).points.size()) {
				holder.line2.setVisibility(View.INVISIBLE);
				holder.bottomLine.setVisibility(View.INVISIBLE);
			}
			else {
				holder.line2.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Caches the row's child views so getItemView skips findViewById on reuse.
	 */
	private class ViewHolder {
		TextView sectionTitle, line1, line2, bottomLine;
		ImageView imgCollect, imgRead;
		LinearLayout linearLayout;
	}

private class ChaptersListener implements Response.Listener<ChaptersParser>
{
	@Override
	public void onResponse(final ChaptersParser chaptersParser) {
		if (chaptersParser.isSucceed()) {
			// Only a chapter list that differs from the current one is cached and starts the
			// section chain at chapter 0.
			if (!chapters.equals(chaptersParser)) {
				chapters = chaptersParser;
				KnowledgePointCache.saveChapter(ChapterActivity2.this, courseId, 0, chaptersParser,
						ImuApplication.sInstance.currentMaterialId);
				if(chapters.points!=null && chapters.points.size()>0)
					AllNetRequest.getSections("" + Service.getInstance().getImId(), String.valueOf(courseId),
							ImuApplication.sInstance.currentMaterialId, String.valueOf(chapters.points.get(0).id), new SectionsListener(0)
					, new SectionsListener(0), SectionsParser.class);

			}
		}
		// With no chapter to request sections for, nothing else hides the spinner.
		if (!chaptersParser.isSucceed() || chapters.points == null || chapters.points.size() == 0) {
			// A failed reply while cached chapters exist only hides the spinner and shows no
			// toast.
			if (chapters.points == null || chapters.points.size() == 0)
				Toast.makeText(ChapterActivity2.this,
						getResources().getString(R.string.responseErrorTips), Toast.LENGTH_LONG).show();
			outBusy();
		}
	}
}
	// 逐章请求节数据，最后一章返回后刷新列表
	private class SectionsListener implements Response.Listener<SectionsParser>, Response.ErrorListener
	{
		/**
		 * The index of the chapter this listener handles. requestNext increments it before
		 * building the next listener.
		 */
		private int  i;
		private SectionsListener(int i){
			this.i=i;
		}
		@Override
		public void onResponse(final SectionsParser sectionsParser) {
			if (sectionsParser.isSucceed()) {
			     // sections keeps the last successful reply.
			     if(sections==null)
			     	sections=new SectionsParser();
			     sections=sectionsParser;
				KnowledgePointCache.saveSections(ChapterActivity2.this, courseId, i, sectionsParser, ImuApplication.sInstance.currentMaterialId);
				// Index i holds chapter i: fresh sections replace the cached ones there.
				if (i < ChapterActivity2.this.sectionsParser.size()) ChapterActivity2.this.sectionsParser.set(i, sectionsParser);
				else ChapterActivity2.this.sectionsParser.add(sectionsParser);
			} else if (i >= ChapterActivity2.this.sectionsParser.size()) {
				// A failed reply still fills slot i with null when the list is short, so later
				// chapters keep their indices.
				ChapterActivity2.this.sectionsParser.add(null);
			}
			// The list is refreshed after every chapter, not only after the last one.
			adapter.notifyDataSetChanged();
			requestNext();
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			// Same index padding as a failed reply, so the chain continues to the next chapter.
			if (i >= ChapterActivity2.this.sectionsParser.size()) ChapterActivity2.this.sectionsParser.add(null);
			requestNext();
		}
		private void requestNext() {
			// i+1 equal to the chapter count means this was the last chapter. Only then are the
			// new chapters given to the adapter and the spinner hidden.
			if(chapters.points.size()==i+1) {
				adapter.setAdapterDatas(chapters);
				adapter.setAdapterSectionsDatas(ChapterActivity2.this.sectionsParser);
				adapter.notifyDataSetChanged();
				outBusy();
			}
			else {
				// Example: with three chapters, listener 0 requests chapter 1, listener 1 requests
				// chapter 2, and listener 2 stops because 2+1 equals 3.
				i++;
				AllNetRequest.getSections("" + Service.getInstance().getImId(), String.valueOf(courseId),
						ImuApplication.sInstance.currentMaterialId, String.valueOf(chapters.points.get(i).id), new SectionsListener(i)
						, new SectionsListener(i), SectionsParser.class);
			}
		}
	}
}
