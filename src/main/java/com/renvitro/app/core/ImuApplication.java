/*
 * Sets up process-wide state when the application starts: the device serial, the request manager,
 * storage directories, the image loader, log switches, the download receiver, version tracking,
 * optional server configuration, a restored login and the media cache. The static sInstance gives
 * other code this object once onCreate has run. The Service singleton carries the session values
 * (sid, user ids, names) read back from the "login_info" and "user_info" preferences. When a login
 * was saved, initIM logs in again over the network. On success, LoginFinishTask resets the IM
 * cache, requests contacts and starts the push service off the main thread.
 */
package com.renvitro.app.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvitro.app.core.androidpn.client.ServiceManager;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImCache;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.net.ImuFrameWorkNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.parser.LoginParser;
import com.renvitro.app.core.utils.ApkInformation;
import com.renvitro.app.core.utils.DESEncrypt;
import com.renvitro.app.core.utils.Download;
import com.renvitro.app.core.utils.IgnoreNullLogger;
import com.renvitro.app.core.utils.Installation;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.TestUtils;
import com.renvitro.app.core.utils.imuuploadimage.MyHead;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.scut.R;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ImuApplication extends Application {

    /**
     * Assigned partway through onCreate and stays null until then.
     */
    public static ImuApplication sInstance = null;
    /**
     * Set to true by initLogin on every start; nothing in this class sets it back.
     */
    public static boolean isRefresh = false;
    public String currentCourseName;
    public int currentCourseId;
    public String currentMaterialName;
    public long currentMaterialId;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the disk cache limit given to the image loader.
     */
    public static final int MAX_DICK_CACHE_SIZE = 10 * 1024 * 1024;// 10M磁盘缓存
    /**
     * Used as both the width and the height limit for images kept in the memory cache.
     */
    public final int IMAGE_MAX_HEIGHT_AND_WIDTH = 1024;
    public String profession;

    /**
     * Filled in by the field initialiser before onCreate runs. It is the same singleton that
     * onCreate reaches through Service.getInstance().
     */
    Service service = Service.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        // The serial is stored first because initIM later sends it with the login request through
        // getSerialnum.
        Service.getInstance().setSerialnum(Installation.id(getApplicationContext()));                 //  获取当前应用安装的序列码
        RequestManager.init(getApplicationContext());                                                 //  初始化requestmanager

        createPath();                                                                                 //创建应用内的相关文件名
        sInstance = this;                                                                             //  初始化单例
        // Only the debug, info, warn and verbose flags are cleared; the error-level flag is left
        // as it is.
        cancelAllDebug();                                                                             //  关闭打印信息
        initImageLoader(this);                                                                        //  初始化ImageLoader
        LogUtils.customLogger = new IgnoreNullLogger();
        Download.registerReceiver(this);                                                              //  有关下载的一系列操作
        MobclickAgent.updateOnlineConfig(this);                                                       //  友盟在线参数更新
        checkFirstOpen();                                                                             //  检查是否是第一次打开
        // The server configuration reply arrives asynchronously, so initLogin below may still run
        // with the Config values that were there before the reply.
        if (Config.online)                                                                            //  初始化学校APP的相关数据
            ImuApplicationInit.init(getApplicationContext());
        initLogin();                                                                                  //  初始化登录信息
        MediaCacheUtil.getInstance(getApplicationContext());                                          //  初始化媒体缓存
        SharedPreferences sp = getSharedPreferences("myApp", MODE_PRIVATE);
        // commit writes the removal to storage synchronously on the main thread before onCreate
        // returns.
        sp.edit().remove("pref_temp_images").commit();                                                //删除本地多图编辑器引用图片记录
    }

    /**
     * mkdir creates only the last element of a path, so each of these directories needs its parent
     * to exist. RENVITRO_PATH is handled first.
     */
    private void createPath() {
        File renvitroPath = new File(Constants.RENVITRO_PATH);
        if (!renvitroPath.exists())
            renvitroPath.mkdir();
        File appPath = new File(Constants.APP_PATH);
        if (!appPath.exists())
            appPath.mkdir();
        File logPath = new File(Constants.CRASH_LOG_PATH);
        if (!logPath.exists())
            logPath.mkdir();
        File photoPath = new File(Constants.PHOTO_SAVE_PATH);
        if (!photoPath.exists())
            photoPath.mkdir();
        File webCachePath = new File(Constants.WEB_CACHE_PATH);
        if (!webCachePath.exists())
            webCachePath.mkdir();
        File attachmentPath = new File(Constants.ATTACHMENT_PATH);
        if (!attachmentPath.exists())
            attachmentPath.mkdir();
    }

    /**
     * 初始化登录信息
     */
    private void initLogin() {
        isRefresh = true;
        PreferencesHelper loginInfoHelper = new PreferencesHelper(this, "login_info");
        // With no saved session (default false), only the avatar steps after this block run.
        boolean isSave = loginInfoHelper.getBoolean("isSave", false);
        service.setLanding(isSave);
        if (isSave) {
            // 解密
            String sid = DESEncrypt.decrypt(loginInfoHelper.getString("sid", ""), "YOUR_DES_KEY");
            service.setSid(sid);
            PreferencesHelper userInfoHelper = new PreferencesHelper(this, "user_info");
            service.setCurrentLoginUserId(userInfoHelper.getString("id", ""));
            // The same stored "id" string serves as the current user id and, parsed as a long, as
            // the IM id; for example "1024" gives 1024L.
            service.setImId(Long.parseLong(userInfoHelper.getString("id", "")));
            service.trueName = userInfoHelper.getString("truename", "");              //  姓名
            service.setUserName(userInfoHelper.getString("username", ""));           //  用户名
            service.currentUserNickname = userInfoHelper.getString("nickName", "");  //  昵称
            service.currentUserPID = userInfoHelper.getString("pid", "");
            // The network login runs only for a saved session, after the Service fields above are
            // filled.
            initIM();
        }
        // avatar 头像
        String headURL = loginInfoHelper.getString("avatar", "");
        // The avatar URL is read and handed to MyHead whether or not a session was saved, so it
        // may be the empty default.
        MyHead.getInstance(getApplicationContext()).setHeadURL(headURL);      //  保存访问头像的URL
        // save is called only when MyHead reports no stored head, so an existing one is not
        // replaced on each start.
        if (!MyHead.getInstance(getApplicationContext()).hasHead()) {
            MyHead.getInstance(getApplicationContext()).save(headURL);
        }
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader(Context context) {
        // Threads run at NORM_PRIORITY - 2 = 3. LIFO order loads the most recently requested
        // images first, and one cached size is kept per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(IMAGE_MAX_HEIGHT_AND_WIDTH, IMAGE_MAX_HEIGHT_AND_WIDTH)// 内存缓存的最大尺寸
                .discCacheSize(MAX_DICK_CACHE_SIZE)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 取消所有日志信息
     */
    private void cancelAllDebug() {
        LogUtils.allowD = false;
        LogUtils.allowI = false;
        LogUtils.allowW = false;
        LogUtils.allowV = false;
    }

    private void checkFirstOpen() {
        PreferencesHelper usetHistoryHelper = new PreferencesHelper(this,
                "user_history");
        // The -1 default never equals a real version code, so a first install always records its
        // version.
        int lastVersion = usetHistoryHelper.getInt("lastVersion", -1);
        int currVersion = ApkInformation.getVerCode(this);
        if (lastVersion != currVersion) {
            // 新版本, 记录当前版本号
            usetHistoryHelper.setInt("lastVersion", currVersion);
        }
    }

    private void initIM() {
        PreferencesHelper loginInfoHelper = new PreferencesHelper(getApplicationContext(), "login_info");
        // The password is passed on as stored, while the user name is decrypted first.
        String passWord = loginInfoHelper.getString("userPassWord", "");
        String userName = DESEncrypt.decrypt(loginInfoHelper.getString("userName", ""), "YOUR_DES_KEY");
        ImuFrameWorkNetRequest.login(userName, passWord, Service.getInstance().getSerialnum(), true, new listener(getApplicationContext()), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Network failures show the refresh_fail message; the Service fields restored in
                // initLogin stay set.
                Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Login callbacks built with the application context; onResponseFinally does nothing here.
     */
    private class listener extends ImuResponse<LoginParser> {

        public listener(Context mContext) {
            super(mContext);
        }

        @Override
        public void onImuResponseSuccess(LoginParser loginParser) {
            // The follow-up work runs in an AsyncTask because the contact request and the service
            // start are done in doInBackground.
            new LoginFinishTask().execute();
        }

        @Override
        public void onImuResponseFail(LoginParser loginParser) {
            // Shows the server's info text from the parsed reply.
            Toast.makeText(getApplicationContext(), loginParser.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {

        }
    }

    /**
     * 登录成功后任务
     */
    private class LoginFinishTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The IM cache is released before contacts are requested, so the request runs after
            // the old cache is dropped.
            ImCache.release(getApplicationContext());
            ImNet.getInstance(getApplicationContext()).requestContacts();

            ServiceManager serviceManager = ServiceManager
                    .getInstance(getApplicationContext());
            serviceManager.startService();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread only after doInBackground returns, so the timestamp marks
            // the end of all login follow-up work.
            TestUtils.getInstance().recordTimestamp(this, "login");
        }
    }
}
