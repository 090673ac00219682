/*
 * Process-wide session holder: getInstance lazily creates one instance under a lock, and callers
 * read and write login state, sid and user identity through it. imId is static, so getImId and
 * setImId act on the same value that Service.imId exposes directly.
 */
package com.renvitro.app.core.data;

/**
 * 当前会话：登录状态、sid、用户信息。
 */
public class Service {
    /**
     * Created on the first getInstance call; nothing here resets it, so each value stays until it
     * is overwritten.
     */
    private static Service instance;

    /** 当前用户的 IM id */
    public static long imId;

    public String trueName;
    public String currentUserNickname;
    public String currentUserPID;

    /**
     * The setters are not synchronized; only instance creation is locked.
     */
    private String sid;
    private boolean landing;
    private String serialnum;
    private String currentLoginUserId;
    private String userName;
    private boolean xmppLogin;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private Service() {
    }

    public static synchronized Service getInstance() {
        if (instance == null) {
            instance = new Service();
        }
        return instance;
    }

    public long getImId() {
        return imId;
    }

    public void setImId(long id) {
        imId = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /** 是否已登录 */
    public boolean isLanding() {
        return landing;
    }

    public void setLanding(boolean landing) {
        this.landing = landing;
    }

    public String getSerialnum() {
        return serialnum;
    }

    public void setSerialnum(String serialnum) {
        this.serialnum = serialnum;
    }

    public String getCurrentLoginUserId() {
        return currentLoginUserId;
    }

    public void setCurrentLoginUserId(String currentLoginUserId) {
        this.currentLoginUserId = currentLoginUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setXmppLogin(boolean xmppLogin) {
        this.xmppLogin = xmppLogin;
    }
}
