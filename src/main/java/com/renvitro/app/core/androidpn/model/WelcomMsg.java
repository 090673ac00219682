/*
 * Wraps one Msg in a SuperParser subclass; msg stays null until setMsg.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

public class WelcomMsg extends SuperParser {
    Msg msg;

    public WelcomMsg(){
    }
    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
