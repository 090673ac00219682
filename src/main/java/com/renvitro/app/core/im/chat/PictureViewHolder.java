/*
 * Chat row holder for picture messages. setContent reads the media URL from the message's JSON
 * content and fills one of two sides depending on the inherited side value. Side 0 loads a remote
 * image through ImageLoader, and the other side decodes mediaUrl as a local file at reduced size.
 * Both sides attach a click listener that opens ViewPhotosDialog over the pictureAdresses list,
 * which ViewFactory sets on newly created holders.
 */
package com.renvitro.app.core.im.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.other.ViewPhotosDialog;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgJson;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.scut.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

class PictureViewHolder extends ViewHolderBase{
	public ImageView imageViewLeft;
	public ImageView imageViewRight;
	public ProgressBar progressBarLeft;
	public ProgressBar progressBarRight;
	private List<String> pictureAdresses;

	PictureViewHolder(Context mContext) {
		super(mContext,R.layout.im_chat_picture_item);
		imageViewLeft=(ImageView)view.findViewById(R.id.im_chat_image_left);
		imageViewRight=(ImageView)view.findViewById(R.id.im_chat_image_right);
		progressBarLeft=(ProgressBar)view.findViewById(R.id.im_chat_progressBar_left);
		progressBarRight=(ProgressBar)view.findViewById(R.id.im_chat_progressBar_right);
	}


	@Override
	void setContent(Msg msg) {
		// A null message leaves mediaUrl empty, and that empty value is still passed on below.
		String mediaUrl = "";
		if (msg != null) {
			MsgJson msgJson=ImuJson.fromJson(msg.getContent(), MsgJson.class);
			mediaUrl = msgJson.getMediaUrl();
		}
		// 0: 左侧（对方发的）
		if(side==0){
			imageViewLeft.setVisibility(View.VISIBLE);
			// The shown image uses the URL with "!imuimage" replaced by "!320", while the click
			// listener below receives the unreplaced URL.
			ImageLoader.getInstance().displayImage(NetImg.addDomain(mediaUrl).replace("!imuimage", "!320"), imageViewLeft);
			imageViewLeft.setOnClickListener(new PictureButtonListener(NetImg.addDomain(mediaUrl), pictureAdresses));
		}else{
			imageViewRight.setVisibility(View.VISIBLE);
			imageViewRight.setOnClickListener(new PictureButtonListener(mediaUrl, pictureAdresses));
			// Here mediaUrl is a local file path; inSampleSize 2 halves each dimension, e.g.
			// 1280x960 decodes to 640x480, a quarter of the pixels.
			Bitmap bitmap = BitmapFactory.decodeFile(mediaUrl, getBitmapOption(2));
			imageViewRight.setImageBitmap(bitmap);
		}
	}

	public List<String> getPictureAdresses() {
		return pictureAdresses;
	}

	public void setPictureAdresses(List<String> pictureAdresses) {
		this.pictureAdresses = pictureAdresses;
	}
	
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		// Requests a garbage collection before each decode, then returns options marked purgeable
		// with the given sample size.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	
	private class PictureButtonListener implements View.OnClickListener{
		String picturePath;
		List<String> adresses;
		private PictureButtonListener(String picturePath,List<String> adresses){
			this.picturePath=picturePath;
			this.adresses=adresses;
		}


		public void onClick(View view) {
			// With no list supplied, a one-item list holding this picture is built and kept, so
			// later clicks reuse it.
			if(adresses == null || adresses.size() == 0) {
				adresses = new ArrayList<String>();
				adresses.add(picturePath);
			}
			// The viewer opens at picturePath's position in the address list.
			ViewPhotosDialog mViewPhotosDialog = new ViewPhotosDialog(mContext,adresses,adresses.indexOf(picturePath), LocalRequest.getInstance(),MediaCacheUtil.getInstance(mContext),true);
			mViewPhotosDialog.show();
		}

	}
}
