/*
 * Extends the download record with course, point and index fields for one video, always saving to
 * CustomConfig.VIDEO_PATH followed by the URL's hash code.
 */
package com.renvitro.app.core.mobilelearning.type;

import com.renvitro.app.core.mobilelearning.config.CustomConfig;

/**
 * 视频下载任务，用作封装一个视频的下载任务的参数
 */

public class VideoDownloadTask extends DownloadTask {

    public int courseId;
    public int pointId;
    public String name;
    public int chIdx;
    public int secIdx;
    public int kpIdx;
    public int resIdx;
    public int kpName;

    public VideoDownloadTask(String name, int courseId, int kpIdx, int resIdx, int pointId, int kpName, String url) {
        // The file name is the same hash used as the task id, e.g. a URL hashing to 12345 saves to
        // VIDEO_PATH + "12345".
        super(url, CustomConfig.VIDEO_PATH + url.hashCode());
        this.name = name;
        this.courseId = courseId;
        this.kpIdx = kpIdx;
        this.resIdx = resIdx;
        this.pointId = pointId;
        this.kpName = kpName;
    }

    /**
     * Same as the seven-argument form but also records chIdx and secIdx.
     */
    public VideoDownloadTask(String name, int courseId, int chIdx, int secIdx, int kpIdx, int resIdx, int pointId, int kpName, String url) {
        super(url, CustomConfig.VIDEO_PATH + url.hashCode());
        this.name = name;
        this.courseId = courseId;
        this.chIdx = chIdx;
        this.secIdx = secIdx;
        this.kpIdx = kpIdx;
        this.resIdx = resIdx;
        this.pointId = pointId;
        this.kpName = kpName;
    }

    /**
     * Only name, courseId, pointId and url come from arguments; chIdx, secIdx, kpIdx, resIdx and
     * kpName stay 0.
     */
    public VideoDownloadTask(String name, int courseId, int pointId, String url) {
        super(url, CustomConfig.VIDEO_PATH + url.hashCode());
        this.name = name;
        this.courseId = courseId;
        this.chIdx = chIdx;
        this.secIdx = secIdx;
        this.kpIdx = kpIdx;
        this.resIdx = resIdx;
        this.pointId = pointId;
        this.kpName = kpName;
    }

}
