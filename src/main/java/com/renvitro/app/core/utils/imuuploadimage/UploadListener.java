/*
 * Receives upload progress values, passed to UpYun.writeFile by the progress-reporting
 * ImuUploadImage.uploadFile.
 */
package com.renvitro.app.core.utils.imuuploadimage;

public interface UploadListener {
	/**
	 * @param progress 当前值
	 */
	public void updateProgress(long progress);
}
