/*
 * Shows the offline download list held by the shared DownloadManager and lets the user play,
 * pause, resume, select and delete cached videos. DownloadListAdapter binds each manager entry to
 * a DownloadItemViewHolder, and each download's callback gets a DownloadRequestCallBack that
 * redraws its row through a weak reference to the holder. The isEditting flag and checkedList are
 * shared by the title menu, the row checkboxes, onItemClick and the bottom buttons: edit mode
 * shows checkboxes and the select/delete bar, and normal mode shows start/pause-all. onDestroy
 * saves the list and detaches those callbacks.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.app.core.mobilelearning.db.ResInfoHelp;
import com.renvitro.app.core.mobilelearning.parser.SectionRes;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.mobilelearning.util.ReturnMenuItem;
import com.renvitro.app.core.mobilelearning.util.download.DownloadInfo;
import com.renvitro.app.core.mobilelearning.util.download.DownloadManager;
import com.renvitro.app.core.mobilelearning.util.download.DownloadService;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyCacheActivity3 extends ReturnActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Adapter count and every lookup read from this manager, so a list position is an index into
	 * its download list.
	 */
	private DownloadManager downloadManager;
	private DownloadListAdapter downloadListAdapter;
	private Context mAppContext;
	/**
	 * Stays null until ViewUtils.inject runs in onCreate, so initVar must only be called after
	 * that.
	 */
	@ViewInject(R.id.myCacheListView)
	private ListView downloadList;
	
	//编辑、完成按钮点击标志位
	private boolean	isEditting = false;
	//已选/全选按钮点击标志位
	private boolean ischoosedAll = false;
	//已选项列表
	private ArrayList<DownloadInfo> checkedList = new ArrayList<DownloadInfo>();
	
	private ReturnMenuItem menuItem; 
	@ViewInject(R.id.startAll)
	TextView startAll;
	@ViewInject(R.id.pauseAll)
	TextView pauseAll;
	@ViewInject(R.id.pauseAndStartLL)
	LinearLayout pauseAndStartLL;
	
	@ViewInject(R.id.chooseAll)
	TextView chooseAll;
	@ViewInject(R.id.deleteChoosed)
	TextView deleteChoosed;
	@ViewInject(R.id.chooseAndDeleteLL)
	LinearLayout chooseAndDeleteLL;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycache2);
		// Injection must follow setContentView, because the @ViewInject ids are resolved against
		// the inflated layout that initVar then uses.
		ViewUtils.inject(this);

		initVar();
	}
	
	
	
	
	/*初始化变量*/
	private void initVar() {
		setTitle("离线缓存");
		// The application context, not the activity, is given to the download manager and to the
		// adapter's inflater.
		mAppContext = MyCacheActivity3.this.getApplicationContext();
		downloadManager = DownloadService.getDownloadManager(mAppContext);

		downloadListAdapter = new DownloadListAdapter(mAppContext);
		downloadList.setAdapter(downloadListAdapter);
		downloadList.setOnItemClickListener(this);

		// 标题栏编辑菜单
		menuItem = new ReturnMenuItem(MyCacheActivity3.this).setTitle(getString(R.string.edit))
				.show(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaving edit mode drops every selection and resets the select-all flag,
						// so the next edit session starts with nothing checked.
						if (isEditting) {
							menuItem.setTitle(getString(R.string.edit));
							isEditting = false;
							checkedList.clear();
							ischoosedAll = false;
							pauseAndStartLL.setVisibility(LinearLayout.VISIBLE);
							chooseAndDeleteLL.setVisibility(LinearLayout.GONE);
						} else {
							menuItem.setTitle(getString(R.string.complete));
							isEditting = true;
							pauseAndStartLL.setVisibility(LinearLayout.GONE);
							chooseAndDeleteLL.setVisibility(LinearLayout.VISIBLE);
						}

						// A redraw makes every visible row re-run refresh() and getView, which
						// show or hide checkboxes, margins and the start icon by the new mode.
						downloadListAdapter.notifyDataSetChanged();
					}
				});
		// 添加到菜单栏
		addMenuItem1(menuItem);
		
		// All four bottom buttons go to onClick below, which tells them apart by view id.
		startAll.setOnClickListener(MyCacheActivity3.this);
		pauseAll.setOnClickListener(MyCacheActivity3.this);
		chooseAll.setOnClickListener(MyCacheActivity3.this);
		deleteChoosed.setOnClickListener(MyCacheActivity3.this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws on return so rows show state changes that happened while the screen was not
		// visible.
		downloadListAdapter.notifyDataSetChanged();
	}
	@Override
	public void onDestroy() {
		try {
			if (downloadListAdapter != null && downloadManager != null) {
				// A DbException here is only logged, so the callback detaching below still runs
				// before destruction.
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (downloadManager != null) {
			// Clearing each ManagerCallBack's base callback stops progress events from reaching
			// this activity's DownloadRequestCallBack and its row holders after it is destroyed.
			for (DownloadInfo info : downloadManager.getDownloadInfoList()) {
				HttpHandler<File> infoHandler = info.getHandler();
				if (infoHandler != null && infoHandler.getRequestCallBack() instanceof DownloadManager.ManagerCallBack) {
					((DownloadManager.ManagerCallBack) infoHandler.getRequestCallBack()).setBaseCallBack(null);
				}
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Holds one row's injected views; downloadInfo is the entry currently bound, replaced through
	 * update() when the row is recycled.
	 */
	public class DownloadItemViewHolder {
		@ViewInject(R.id.title)
		// 视频章节
		TextView label;
		@ViewInject(R.id.stateProgress)
		// 状态
		TextView stateProgress;
		@ViewInject(R.id.courseName)
		// 课程名称
		TextView couseName;
		@ViewInject(R.id.progress)
		// 下载进度
		TextView progress;
		@ViewInject(R.id.checkBox)
		CheckBox checkBox;
		@ViewInject(R.id.itemL)
		LinearLayout itemL;
		@ViewInject(R.id.startImg)
		ImageView startImg;
		
		
		private DownloadInfo downloadInfo;

		public DownloadItemViewHolder(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			this.refresh();
		}
		
		public void refresh() {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			SectionRes downloadPaser = ResInfoHelp
					.getInstance(MyCacheActivity3.this.getApplicationContext())
					.getSectionResById(this.downloadInfo.getResId());

			// With no SectionRes for the id, the course name and label keep their previous text,
			// which on a recycled row belongs to another item.
			if (downloadPaser != null) {
				couseName.setText(downloadPaser.materialNamer);
				// For chapterIdx 2, sectionIdx 3 and videoPointIdx 1 the label starts "2.3.1 ",
				// followed by resName and resSort with no separator.
				label.setText(downloadPaser.chapterIdx + "."
						+ downloadPaser.sectionIdx + "."
						+ downloadPaser.videoPointIdx + " "
						+ downloadPaser.resName + downloadPaser.resSort);
			}
			long sumsize = this.downloadInfo.getFileLength();
			if(sumsize > 0){
				// Multiplies before dividing in long arithmetic: 512000 of 2048000 bytes gives
				// 51200000 / 2048000 = 25%. A length of zero or less shows "0" without a percent
				// sign and avoids dividing by zero.
				long percent = (this.downloadInfo.getProgress()*100/sumsize) ;
				progress.setText((int)percent+"%");
			}else{
				progress.setText("0");
			}
			
			HttpHandler.State state = this.downloadInfo.getState();
			if(isEditting){//正在编辑列表
				checkBox.setVisibility(CheckBox.VISIBLE);
				
				// 靠父布局左侧对齐
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				// The wider left margin (60 px against 32 px) leaves room for the checkbox shown
				// in edit mode.
				layoutParams.setMargins(60, 10, 16, 0);
				itemL.setLayoutParams(layoutParams);
	
			}else{//非编辑状态
				layoutParams.setMargins(32, 10, 16, 0);
				
				checkBox.setVisibility(CheckBox.GONE);
				itemL.setLayoutParams(layoutParams);
			}
			
			// The tick is rebuilt from checkedList on each refresh, so a recycled row does not
			// keep the previous item's tick.
			if (checkedList.contains(downloadInfo)) {//选中
				checkBox.setChecked(true);
			}else{//没选中
				checkBox.setChecked(false);
			}
			
			// STARTED and LOADING both show green "downloading"; WAITING and CANCELLED show blue;
			// a state with no case leaves the old text and colours.
			switch (state) {
			case WAITING:
				stateProgress.setTextColor(getResources().getColor(
						R.color.blue));
				progress.setTextColor(getResources().getColor(R.color.blue));
				stateProgress.setText("等待中...");
				break;
			case STARTED:
				stateProgress.setTextColor(getResources().getColor(
						R.color.green));
				progress.setTextColor(getResources().getColor(R.color.green));
				stateProgress.setText("下载中...");
				break;
			case LOADING:
				stateProgress.setTextColor(getResources().getColor(
						R.color.green));
				progress.setTextColor(getResources().getColor(R.color.green));
				stateProgress.setText("下载中...");
				break;
			case CANCELLED:
				stateProgress.setTextColor(getResources().getColor(
						R.color.blue));
				progress.setTextColor(getResources().getColor(R.color.blue));
				stateProgress.setText("已暂停");
				break;
			case SUCCESS:
				stateProgress
						.setTextColor(getResources().getColor(R.color.green));
				progress.setTextColor(getResources().getColor(R.color.green));
				stateProgress.setText("已完成");
				break;
			case FAILURE:
				stateProgress
						.setTextColor(getResources().getColor(R.color.red));
				progress.setTextColor(getResources().getColor(R.color.red));
				stateProgress.setText("下载失败");
				break;	
			default:
				break;
			}
		}
	}

	private class DownloadListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;


		private DownloadListAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// An empty list is reported when there is no manager.
			return downloadManager==null ? 0: downloadManager.getDownloadInfoListCount();
			
		}
		@Override
		public Object getItem(int position) {
			return downloadManager.getDownloadInfo(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
			DownloadItemViewHolder itemViewHolder = null;
			// A new row is inflated, injected and tagged with its holder; a recycled row reuses
			// the tagged holder and rebinds it to this position's entry.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mycacheitem2, null);
				itemViewHolder = new DownloadItemViewHolder(downloadInfo);
				ViewUtils.inject(itemViewHolder, convertView);
				convertView.setTag(itemViewHolder);
				itemViewHolder.refresh();
			} else {
				itemViewHolder = (DownloadItemViewHolder) convertView.getTag();
				// The old listener is detached first so that setChecked inside update() does not
				// run it with the previous row's position.
				itemViewHolder.checkBox.setOnCheckedChangeListener(null);
				itemViewHolder.update(downloadInfo);
			}
			
			if(isEditting){
				itemViewHolder.startImg.setVisibility(View.INVISIBLE);
			}else{
				itemViewHolder.startImg.setVisibility(View.VISIBLE);
			}
			//选择按钮监听
			itemViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
					
					if(isEditting){
						if (isChecked) {
							if (!checkedList.contains(downloadInfo)) {
								checkedList.add(downloadInfo);
							}
						} else {
							checkedList.remove(downloadInfo);
						}
					}
				}
			});
			
			
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> calBack = handler.getRequestCallBack();
				if (calBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calBack;
					// A base callback is attached only once per ManagerCallBack, so redraws and
					// scrolling reuse the same DownloadRequestCallBack.
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				// The tag always points at the holder most recently bound to this download; the
				// weak reference lets a discarded row view be garbage collected.
				calBack.setUserTag(new WeakReference<DownloadItemViewHolder>(itemViewHolder));
			}
			return convertView;
		}

	}

	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@SuppressWarnings("unchecked")
		private void refreshListItem() {
			// With no tag, or a holder already collected, there is no row to redraw.
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		/**
		 * Each download event redraws the whole row from its DownloadInfo; the callback arguments
		 * are not used.
		 */
		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemId returns the position, so id indexes the manager's list directly.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo((int)id);
		
		if(isEditting){//编辑列表
			CheckBox choose = (CheckBox) view.findViewById(R.id.checkBox);
			// setChecked fires the checkbox listener, which repeats the same remove or finds the
			// entry already added, so the list stays without duplicates.
			if(choose.isChecked()){
				checkedList.remove(downloadInfo);
				choose.setChecked(false);
			}else{
				checkedList.add(downloadInfo);
				choose.setChecked(true);
			}
		}else{//离线缓存列表
			//播放器播放
			if (downloadInfo.getState().value() == HttpHandler.State.SUCCESS.value()) {
				Intent intent = new Intent(MyCacheActivity3.this,FullScreenVideoActivity.class);
				intent.putExtra("url", downloadInfo.getDownloadUrl());
				intent.putExtra("position", 0);//设置播放的进程，从头开始
				startActivity(intent);
			} else if (downloadManager.getDownloadInfo((int) id).getState().value() == HttpHandler.State.LOADING.value()) {//点击正在下载项，则暂停下载
				try {
					downloadManager.pauseDownload((int) id);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}else if (downloadManager.getDownloadInfo((int) id).getState().value() == HttpHandler.State.CANCELLED.value()) {
				try {
					downloadManager.resumeDownload((int)id,new DownloadRequestCallBack());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			downloadListAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onClick(View v) {//底部按钮点击事件
		switch (v.getId()){
		case R.id.pauseAll:
			try {
				downloadManager.pauseDownloadAll();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.startAll:
			try {
				downloadManager.resumeAll();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.chooseAll:
			// With two of five entries picked, one press selects all five and the next press
			// selects none, whatever was checked before.
			checkedList.clear();//先清除所有已选项，再按全选或全不选重新选择
			if(ischoosedAll){//全不选
				ischoosedAll = false;
			}else{//全选
				ischoosedAll = true;
				checkedList.addAll(downloadManager.getDownloadInfoList());
			}
			break;
		case R.id.deleteChoosed://删除选中的离线缓存的资源
			// Each entry is removed in its own try, so one DbException does not stop the rest; the
			// manager's download goes first, then the resource record with the same id.
			for(DownloadInfo d : checkedList){
				try {
					downloadManager.removeDownload(d);
					ResInfoHelp.getInstance(this.getApplicationContext()).deleteById(d.getResId());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			checkedList.clear();
			break;
		}
		
		// Redraws after any bottom button so states and ticks match the manager and checkedList.
		downloadListAdapter.notifyDataSetChanged();//刷新列表
	}

	
}
