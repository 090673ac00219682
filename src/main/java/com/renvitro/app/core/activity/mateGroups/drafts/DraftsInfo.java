package com.renvitro.app.core.activity.mateGroups.drafts;

import java.io.Serializable;

/**
 * One stored draft: the key it is kept under in the drafts box, and the message.
 */
public class DraftsInfo implements Serializable {
    public String key;
    public Msg msg;

    public DraftsInfo(String key, Msg msg) {
        this.key = key;
        this.msg = msg;
    }
}
