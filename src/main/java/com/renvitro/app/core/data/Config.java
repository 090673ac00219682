/*
 * Holds mutable static settings, most of them server addresses built once, in declaration order,
 * from the host and port of the imu.server system property when the class first loads. Each
 * address is a copied string, so reassigning DOMAIN or PORT later does not change SERVER_IP or any
 * other derived field, and each of those must be reassigned too. online is likewise read only at
 * load to pick the upload space names. A non-numeric imu.xmpp.port makes parseInt throw at load,
 * so the class then fails to initialize.
 */
package com.renvitro.app.core.data;

import java.net.URI;

/**
 * 全局配置。服务器地址先取启动值（系统属性 imu.server，默认本机），ImuApplicationInit 再按服务器下发的地址改写。
 */
public class Config {
    /** 是否正式环境（决定是否向服务器获取初始化数据、上传空间） */
    public static boolean online = true;
    /** 调试模式 */
    public static boolean DEBUG = false;

    /** 学校（服务商）编号 */
    public static String SP_ID = "100001";
    /** 请求签名用的应用标识与密钥 */
    public static String APP_KEY = "imu-test-key";
    public static String APP_SECRET = "imu-test-secret";
    public static String APP_VER = "1";

    /**
     * FLAVOR is read once when IMU_ACTION_PRE is built, and Constants builds APP_PATH from it, so
     * changing it later leaves those prefixes as they were.
     */
    public static String FLAVOR = "renvitro";
    /** ContentProvider 授权前缀 */
    public static String FLAVOR_PRE = "com.renvitro.app";
    /** 隐式 Intent 的 action 前缀，与 ActionManager 的 "com."+FLAVOR+".imu" 一致 */
    public static String IMU_ACTION_PRE = "com." + FLAVOR + ".imu";

    /** 启动服务器，形如 http://127.0.0.1:18080 */
    private static final URI BASE = URI.create(System.getProperty("imu.server", "http://127.0.0.1:18080"));

    public static String DOMAIN = BASE.getHost();
    public static String PORT = String.valueOf(BASE.getPort());
    public static String DOMAIN_PORT = "http://" + DOMAIN + ":" + PORT;
    public static String SERVER_IP = DOMAIN_PORT + "/cloud-imu-server";
    /**
     * The value ends with schoolId= and no value, so a usable page address needs the id appended;
     * DISCOVER_PAGE below ends the same way with spId=.
     */
    public static String MAIN_PAGE = SERVER_IP + "/webapp/index.html?sysType=1&schoolId=";
    public static String DISCOVER_PAGE = SERVER_IP + "/webapp/find.html?sysType=1&spId=";
    public static String REGISTER_URL = SERVER_IP + "/webapp/register/register.html";

    /** 推送服务（HTTP 接口） */
    public static String IM_PUSH_DOMAIN = DOMAIN;
    /**
     * The push service starts on the main host and port; pointing it elsewhere means reassigning
     * IM_PUSH_DOMAIN and IM_PORT and then rebuilding IM_PUSH_DOMAIN_PORT and IM_PUSH_SERVER as
     * well.
     */
    public static String IM_PORT = PORT;
    public static String IM_PUSH_DOMAIN_PORT = "http://" + IM_PUSH_DOMAIN + ":" + IM_PORT;
    public static String IM_PUSH_SERVER = IM_PUSH_DOMAIN_PORT + "/cloud-imu-push";
    /** XMPP 端口 */
    public static int IM_PUSH_PORT = Integer.parseInt(System.getProperty("imu.xmpp.port", "5222"));
    /** XMPP 心跳间隔 (ms) */
    public static int HEART_BEAT = 30000;

    /** 后台检查间隔、离线消息拉取间隔、防重复点击间隔 (ms) */
    public static int CHECK_BG_TIME = 60000;
    public static int PULL_TIME = 10000;
    public static int CLICK_INTERVAL = 1000;

    /** 课表、学期 */
    public static String TIME_TABLE_DOMAIN_PORT = SERVER_IP;
    public static String TERM_DOMAIN_PORT = SERVER_IP;
    /** 活动管理（原为固定 IP） */
    public static String ACTIVITY_SERVER = DOMAIN_PORT + "/SIA-activity-manage";
    /** 统一登录（原 login-server） */
    public static String LOGIN_SERVER = DOMAIN_PORT + "/cloud-imu-server";
    /** 首页主机（原 imuserver） */
    public static String IMU_SERVER = DOMAIN_PORT + "/cloud-imu-server";
    /** 新闻接口（原 app.campus） */
    public static String ARTICLE_SERVER = DOMAIN_PORT;
    /** 成绩接口（原 app.university） */
    public static String IEASY_SERVER = DOMAIN_PORT;
    /** 应用统计 */
    public static String APP_STATISTICS = IEASY_SERVER + "/ncApp/AppStatistics_1_03.html";
    /** 欢迎页图片（原 img.welcome） */
    public static String WELCOME_IMG_DOMAIN = DOMAIN_PORT + "/welcome-img";
    /** 又拍云接口与空间域名 */
    public static String UPYUN_API = DOMAIN_PORT + "/upyun";
    /** 图片空间（原 p.example） */
    public static String IMG_DOMAIN = UPYUN_API + "/" + (online ? "imgonline" : "imutest");
    /** 文件空间 */
    public static String UPLOAD_FILE_DOMAIN = UPYUN_API + "/" + (online ? "fileonline" : "example-devfile");
    public static String DEFAULT_IMG_DOMAIN = DOMAIN_PORT + "/default-img"; // 缺省图片（原 img.example）
}
