/*
 * Host-activity callbacks for ChatControler; the amplitude and release methods are called on its
 * background recording thread, not the UI thread.
 */
package com.renvitro.app.core.im.common;

import com.renvitro.app.core.androidpn.model.Msg;

public interface ChatControlerCallBack {
     /**
     * 录音按下时
      * @param voiceCursor
      */
    public void onPressedVoiceButton(int voiceCursor);
     
     /**
     * 数据改变时调用
     * @param msg 
      */
    public void onDataChange(Msg msg);
     
     /**
     * 按钮释放时
     */
    public void onReleasedVoiceButton();
}
