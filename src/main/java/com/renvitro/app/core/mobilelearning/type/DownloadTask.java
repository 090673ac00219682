/*
 * Holds one download's URL, target file path, state and byte counts, with the id taken from the
 * URL's hash so the same URL always gives the same id. The state is an AtomicInteger holding one
 * of the STATE_ constants, and a package-visible HttpHandler slot is set and read through its
 * accessors.
 */
package com.renvitro.app.core.mobilelearning.type;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载任务，用作封装所需的下载的任务所需要的参数
 */

public class DownloadTask {
    /**
     * 准备状态
     */
    public static final int STATE_READY = 0;
    /**
     * 下载中
     */
    public static final int STATE_DOWNLOADING = 1;
    /**
     * 下载完成
     */
    public static final int STATE_COMPLETE = 2;
    /**
     * 暂停
     */
    public static final int STATE_PAUSE = 3;
    /**
     * 该任务的ID，由url的hashCode即可唯一确定
     */
    public int id;
    /**
     * url
     */
    public String url;
    /**
     * 状态
     * STATE_READY => 准备中
     * STATE_DOWNLOADING => 下载中
     * STATE_COMPLETE => 下载完成
     * STATE_PAUSE => 暂停状态
     */
    public AtomicInteger state;
    /**
     * 任务进度
     */
    public int progress;
    /**
     * 已经下载的文件的大小
     */
    public long size;//byte
    /**
     * 该下载任务中文件的总大小
     */
    public long fileSize;
    /**
     * 该文件的本地路径 包括文件的名字
     */
    public String path;

    /**
     * 处理对应的HttpHandler
     */
    HttpHandler handler;

    public void setHandler(HttpHandler handler) {
        this.handler = handler;
    }

    public HttpHandler getHandler() {
        return handler;
    }

    /**
     * Leaves every field but state at its Java default; state starts at 0, which equals
     * STATE_READY.
     */
    public DownloadTask() {
        state = new AtomicInteger();
    }

    /**
     * 根据url和本地路径创建下载任务
     *
     * @param url
     * @param path
     */
    public DownloadTask(String url, String path) {
        id = url.hashCode();
        this.url = url;
        this.path = path;
        state = new AtomicInteger();
        state.set(STATE_READY);
        progress = 0;

        // Counts bytes already on disk: an existing 2048-byte file at path gives size 2048, a
        // missing file gives 0.
        File file = new File(path);
        if (file.exists()) {
            size = file.length();
        } else {
            size = 0;
        }

        // -1 marks the total size as not yet known.
        fileSize = -1;// 总大小未知
    }

    @Override
    public String toString() {
        return "\n" +
                "id" + " ---> " + id + "\n" +
                "url" + " ---> " + url + "\n" +
                "state" + " ---> " + state + "\n" +
                "progress" + " ---> " + progress + "\n" +
                "path" + " ---> " + path;
    }

    /**
     * Matches on id alone, so two tasks with the same URL are equal; it takes a DownloadTask, not
     * Object, so it overloads rather than overrides Object.equals.
     */
    public boolean equals(DownloadTask thatTask) {
        return this.id == thatTask.id;
    }

}
