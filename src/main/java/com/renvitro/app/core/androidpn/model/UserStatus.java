/*
 * Carries the server's user connection status in conn, which stays -1, meaning no action, until
 * set.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

/**
 * 服务端返回的用户在线状态信息
 * -1 默认无动作 app不理睬
 */
public class UserStatus extends SuperParser {
    int conn = -1;

    public UserStatus() {
    }

    public int getConn() {
        return conn;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }
}
