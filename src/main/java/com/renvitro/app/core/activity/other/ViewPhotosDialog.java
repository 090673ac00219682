/*
 * Shows a list of photo paths or URLs full-screen in a swipeable pager, with an "n/total"
 * indicator and a save icon. The constructor stores its inputs, then initDots wires the icon and
 * indicator before initViews builds the adapter. That adapter receives the icon and a handler
 * whose messages rebuild every page. Swiping updates the indicator, and the back key can stop the
 * local request before the dialog closes.
 */
package com.renvitro.app.core.activity.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.other.photoview.PhotoViewAttacher;
import com.renvitro.app.core.activity.other.ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import com.renvitro.app.core.activity.other.ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import com.renvitro.app.core.activity.other.ru.truba.touchgallery.GalleryWidget.LocalOrNetPagerAdapter;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

import java.util.List;

public class ViewPhotosDialog extends Dialog
{
	private PhotoViewAttacher mAttacher;
	private GalleryViewPager viewPager;
	private BasePagerAdapter pagerAdapter;
	private TextView photoNo;
	private List<String> photos;
	private int currentIndex = 0;
	private LocalRequest localRequest;
	/**
	 * Any message rebuilds all pages, because the adapter reports POSITION_NONE for every item
	 * when notifyDataSetChanged runs.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			pagerAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};
	
	private ImageView saveIcon;
	/**
	 * Static, so every instance sees the flag passed to the most recently built dialog.
	 */
	private static boolean autoStop = false;
	private MediaCacheUtil.Cache bitmapCache;
	private Context context;
	
	ViewPhotosDialog viewPhotosDialog;
	
	public ViewPhotosDialog(Context context, List<String> photos, int currentIndex, LocalRequest localRequest, MediaCacheUtil.Cache bitmapCache, boolean autoStop)
	{
		super(context, R.style.MyDialog);
		setContentView(R.layout.view_photos);
		this.photos = photos;
		this.currentIndex = currentIndex;
		this.localRequest = localRequest;
		this.bitmapCache = bitmapCache;
		this.context = context;
		
		ViewPhotosDialog.autoStop = autoStop;
		// Stretches the window to match its parent in both directions, so the viewer fills the
		// screen.
		getWindow().setLayout(-1, -1);
		// initDots must run first because it looks up saveIcon, which initViews passes to the
		// adapter; in the other order the adapter would get null.
		initDots();
		initViews();
	}
	
	private void initViews()
	{
		viewPager = (GalleryViewPager) findViewById(R.id.view_photos_viewpager);
		ViewPagerOnViewPageChangeListener viewPagerOnViewPageChangeListener = new ViewPagerOnViewPageChangeListener();
		viewPager.setOnPageChangeListener(viewPagerOnViewPageChangeListener);
		viewPager.setVisibility(View.VISIBLE);
		
		pagerAdapter = new LocalOrNetPagerAdapter(getContext(), photos, localRequest, bitmapCache, handler, saveIcon)
		{
			
			@Override
			public void showSaveIcon() {
				saveIcon.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void hideSaveIcon() {
				saveIcon.setVisibility(View.GONE);
			}
		};
		
		// Keeps one page on each side of the current one alive, so a neighbor is already built
		// before the swipe reaches it.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		// ViewPager clamps an out-of-range index to the first or last page.
		viewPager.setCurrentItem(currentIndex);
	}
	
	private void initDots()
	{
		saveIcon = (ImageView)findViewById(R.id.save);
		// This empty listener is only a placeholder; the adapter's setPrimaryItem sets or clears
		// the real save action for each page shown.
		saveIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		photoNo = (TextView) findViewById(R.id.view_photos_indicator);
		photoNo.setAlpha(255);
		photoNo.setTextColor(Color.WHITE);
		// Shows a one-based position: currentIndex 0 with 5 photos reads "1/5".
		photoNo.setText((currentIndex + 1) + "/" + photos.size());
	}
	
	private class ViewPagerOnViewPageChangeListener implements ViewPager.OnPageChangeListener
	{
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		
		@Override
		public void onPageSelected(int position)
		{
			// position is zero-based, so selecting the third of 8 photos (position 2) shows "3/8".
			photoNo.setText((position + 1) + "/" + photos.size());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the back key is handled here; other keys go straight to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			
			// The request is stopped only when the shared static flag is set, and always before
			// the dialog closes.
			if(ViewPhotosDialog.autoStop)
				localRequest.stop();
			
			ViewPhotosDialog.this.dismiss();
		}
		
		// The default key handling still runs after dismissal, including for the back key.
		return super.onKeyDown(keyCode, event);
	}
}
