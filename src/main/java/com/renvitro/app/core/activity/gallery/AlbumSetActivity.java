/*
 * Shows the device's image buckets as a three-column grid, each cell captioned with the bucket's
 * name and count, and opens the page activity for a tapped bucket. initData reads the buckets
 * through AlbumHelper and builds one AlbumSetTexture per bucket in the same order. The adapter
 * reads those textures for captions and image paths. onItemClick indexes dataList with the grid
 * position, so it relies on that shared order. A RESULT_OK from the opened activity closes this
 * one as well.
 */
package com.renvitro.app.core.activity.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.mateGroups.multiplePics.AlbumHelper;
import com.renvitro.app.core.activity.mateGroups.multiplePics.ImageBucket;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.adapter.FluencyAdapter;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.view.LocalImageView;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlbumSetActivity extends ReturnActivity implements AdapterView.OnItemClickListener
{
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private GridView gridView;
	private AlbumSetAdapter adapter;
	
	private SurfaceHolder holder;
	private AlbumSetSurfaceView surfaceView;
	
	private LocalRequest localRequest;
	
	private AlbumHelper helper;
	
	private List<ImageBucket> dataList;
	
	private List<AlbumSetTexture> albumSetTextures;
	
	/**
	 * Cell side in pixels, set in initData from the screen width; it is used for the grid column
	 * width, each cell's layout params and the image load size.
	 */
	private int width;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle("选择相册");
		setContentView(R.layout.activity_gallery);
		
		initData();
		
		initView();
	}
	
	protected void onResume()
	{
		super.onResume();
		// Rebinds the visible cells every time the screen comes back; adapter already exists here
		// because onCreate builds it before any resume.
		adapter.notifyDataSetChanged();
	}
	
	public void initData()
	{
		gridView = (GridView)findViewById(R.id.gallery);
		
		localRequest = LocalRequest.getInstance();

		helper = AlbumHelper.getHelper();
		
		helper.init(getApplicationContext());
		
		// Each bucket must hold at least one image, since the loop below reads the first item's
		// image and thumbnail paths.
		dataList = helper.getImagesBucketList(false);
		
		albumSetTextures = new ArrayList<AlbumSetTexture>();
		
		Iterator<ImageBucket> iterator = dataList.iterator();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		
		int x=0;
		int y=0;
		
		int m=0;
		
		// Three columns after 20 pixels are kept for gaps: a 1080-pixel screen gives 353.
		width = (screenWidth-20)/3;
		
		int colGap = 5;
		
		x += colGap;
		y += colGap;
		
		gridView.setColumnWidth(width);
		
		// Lays textures out row by row: x advances by width plus colGap and wraps once the next
		// cell would reach the screen edge. With width 353 on 1080 pixels x goes 5, 363, 721;
		// after the third cell x is 1079 and 1079+353 reaches 1080, so x returns to 5 and y grows
		// by 358.
		while(iterator.hasNext())
		{
			ImageBucket imageBucket = iterator.next();
			
			AlbumSetTexture astex = new AlbumSetTexture(x, y, width, width, 
					screenWidth, screenHeigh, Color.WHITE, null, true, 
					imageBucket.imageList.get(0).imagePath, imageBucket.count, imageBucket.bucketName, 
					imageBucket.imageList.get(0).thumbnailPath, null);
			
			astex.defaultBitmap = DefaultBitmap.MESSAGE_DEFAULT;
			astex.errorBitmap = DefaultBitmap.MESSAGE_ERROR;
			
			albumSetTextures.add(astex);

			m++;
			x += width + colGap;
			
			if(x+width>=screenWidth)
			{
				x = colGap;
				y += width + colGap;
			}

		}

	}
	
	protected void onRestart()
	{
		super.onRestart();
		
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)
		{
			// Request code 0 is the page activity started in onItemClick; when it returns
			// RESULT_OK this picker finishes too, and any other result leaves it open.
			case 0:
			{
				if(resultCode==RESULT_OK)
				{
					finish();
				}
				
				break;
			}
			default:
				break;
		}
	}
	
	public void initView()
	{
		
		adapter = new AlbumSetAdapter(this, gridView, MediaCacheUtil.Cache.getInstance());
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(this);
	}
	
	public static class Holder
	{
		public FrameLayout frameLayout;
		public LocalImageView imageView;
		public TextView name;
	}
	
	public class AlbumSetAdapter extends FluencyAdapter
	{
		private Context context;
		private MediaCacheUtil.Cache cache;
		
		public AlbumSetAdapter(Context context, AbsListView absListView, MediaCacheUtil.Cache cache)
		{
			super(absListView);
			
			this.context = context;
			this.cache = cache;
			
		}

		public int getCount()
		{
			return albumSetTextures.size();
		}

		public Object getItem(int index)
		{
			return albumSetTextures.get(index);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup arg2)
		{
			Holder holder;
			if(convertView==null)
			{
				// A new cell is inflated once and its view lookups are cached in a Holder tag;
				// recycled views reuse that Holder.
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_gallery_item, null);
				
				holder = new Holder();
				
				holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.tag);
				holder.imageView = (LocalImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				
				GridView.LayoutParams gvParams = new GridView.LayoutParams(width, width);
				convertView.setLayoutParams(gvParams);
				
				// Caption bar spans the cell width, is a tenth of it tall, and is pinned to the
				// bottom of the square cell.
				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width, width/10);
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				holder.frameLayout.setLayoutParams(rlParams);
				
				convertView.setTag(holder);
			}
			else 
			{
				holder = (Holder) convertView.getTag();
			}
			
			AlbumSetTexture texture = albumSetTextures.get(position);
			
			holder.name.setText(texture.name+" "+texture.count);
			
			// Loads the bucket's first image path at cell size only when the base adapter's
			// canLoadImage() allows it; otherwise the default message bitmap is shown.
			if(canLoadImage())
			{
				holder.imageView.setImageUrl(texture.url, cache, localRequest, width, width);
			}
			else 
			{
				holder.imageView.setImageBitmap(DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_DEFAULT));
			}
			
			
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		intent.setClass(this, AlbumPageActivity.class);
		// Passes the tapped bucket's image list; the cast needs the list's runtime type to be
		// Serializable, or it throws ClassCastException.
		intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
		startActivityForResult(intent, 0);
	}
	
}
