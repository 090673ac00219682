/*
 * Uploads one file through the progress-reporting ImuUploadImage.uploadFile, repeating the upload
 * when it returns null. With MAX_RETRY_COUNT at 1 the loop makes at most two attempts, and an
 * IOException leaves run() at once without a retry.
 */
package com.renvitro.app.core.utils.imuuploadimage;

import java.io.IOException;

/**
 * 上传文件,失败的自动重复上传
 *
 */
public class UploadFile {
	private final int MAX_RETRY_COUNT = 1; // 最大的重试次数
	private int mCurrentRetryCount;// 当前的重试次数
	private String dirRoot;
	private String key;
	private String picUrl;
	private UploadListener listener;
	public  UploadFile(String picUrl,String dirRoot,String key, UploadListener listener) {
		  this.dirRoot=dirRoot;
		  this.picUrl=picUrl;
		  this.key=key;
		  this.listener=listener;
		  mCurrentRetryCount = 0;
	  }
	  public String run() throws IOException{
		  String network_image_src=null;
		 // The counter is a field that run() never resets, so after two failed attempts a later
		 // run() on the same object skips the loop and returns null.
		 while(mCurrentRetryCount <= MAX_RETRY_COUNT){
			 network_image_src = ImuUploadImage.uploadFile(picUrl, dirRoot, key,listener);
			 if (null !=network_image_src){
			  break;
			 }else {
				mCurrentRetryCount ++; 
			 }
		 }
		 return network_image_src;
	  }
	
}
