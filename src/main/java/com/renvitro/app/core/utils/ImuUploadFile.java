/*
 * Uploads local files to an UpYun storage bucket chosen by Config.online and returns the remote
 * key under a given directory root. One UpYun client is created lazily and shared. Each upload
 * sets the file's MD5 on it and then writes, inside a lock on that client, so concurrent uploads
 * cannot mix one file's MD5 with another's write. The methods return the key on success and null
 * when writeFile reports failure.
 */
package com.renvitro.app.core.utils;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.utils.imuuploadimage.UpYun;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class ImuUploadFile {

    private static final String BUCKET_NAME = Config.online ? "fileonline" : "example-devfile";//空间名
    private static final String USER_NAME = Config.online ? "your_operator_online" : "your_operator_dev";//操作员
    private static final String USER_PWD = Config.online ? "your_password_online" : "your_password_dev";//密码

    public static final String USER_DIR_ROOT = "/webapp/file/user/"; // 用户头像
    public static final String START_DIR_ROOT = "/web/file/start/"; // 启动页图片
    public static final String SP_DIR_ROOT = "/web/file/sp/";
    public static final String APN_DIR_ROOT = "/webapp/file/apn/";
    public static final String LOG_DIR_ROOT = "/webapp/file/logs/"; // 日志
    public static final String APPICO_DIR_ROOT = "/web/file/appico/"; // 应用图标
    public static final String XUEYOUQUAN_DIR_ROOT = "/webapp/file/xueyouquan/"; // 图片圈

    private static UpYun upyunInstance;

    /**
     * Synchronized on the class, so two concurrent first calls cannot create two clients.
     */
    public static synchronized UpYun getUpYunInstance() {
        if (null == upyunInstance) {
            upyunInstance = new UpYun(BUCKET_NAME, USER_NAME, USER_PWD);
        }
        return upyunInstance;
    }

    public static String uploadFile(String pictureUrl, String dirRoot) throws IOException {
        UpYun up = getUpYunInstance();
        // The suffix runs from the last "." in the whole path, dot included, so "/sd/a.b/photo"
        // yields ".b/photo". A path with no dot makes substring(-1) throw
        // StringIndexOutOfBoundsException.
        String suffix = pictureUrl.substring(pictureUrl.lastIndexOf("."));
        // The key is the root, then the millisecond time and a random 0 to 999 appended as text,
        // then the suffix: root "/r/", time 1500, random 7 and ".jpg" give "/r/15007.jpg".
        String saveKey = dirRoot + System.currentTimeMillis() + new Random().nextInt(1000) + suffix;
        File file = new File(pictureUrl);
        boolean result;
        synchronized (up) {
            up.setContentMD5(UpYun.md5(file));
            result = up.writeFile(saveKey, file, true);// result true为上传成功
        }
        return (result) ? saveKey : null;
    }

    public static String uploadFile(File file, String dirRoot) {
        try {
            UpYun up = getUpYunInstance();
            String fileName = file.getName();
            String suffix = fileName.substring(fileName.lastIndexOf("."));
            String saveKey = dirRoot + System.currentTimeMillis() + new Random().nextInt(1000) + suffix;
            boolean result;
            synchronized (up) {
                up.setContentMD5(UpYun.md5(file));
                result = up.writeFile(saveKey, file, true);
            }
            return (result) ? saveKey : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String uploadFileWithFileName(File file, String dirRoot) {
        try {
            UpYun up = getUpYunInstance();
            String fileName = file.getName();
            // The key keeps the file's own name, so two files with the same name uploaded to one
            // root get the same key.
            String saveKey = dirRoot + fileName;
            boolean result;
            synchronized (up) {
                up.setContentMD5(UpYun.md5(file));
                result = up.writeFile(saveKey, file, true);
            }
            return (result) ? saveKey : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
