/*
 * Sorts a parsed Volley reply by its code field before handing it to subclass callbacks.
 * onResponse sends code 0 or 1 to onImuResponseSuccess and every other code to onImuResponseFail.
 * When Config.DEBUG is on, it first shows a short toast for the five known negative codes.
 * onResponseFinally is called afterwards on every path, including a null parser and a caught
 * ClassCastException, so subclasses can put end-of-request work there.
 */
package com.renvitro.app.core.net;

import android.content.Context;
import android.widget.Toast;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.ImuLog;
import com.android.volley.Response;

/**
 * @abstruct 数据响应的基类，同一处理code等于负数时。SYSTEM_ERROR_INFO USER_NOT_EXITS_INFO在国际化也要翻译
 */
public abstract class ImuResponse<T extends SuperParser> implements Response.Listener<T> {
    static final String NOT_LOGIN_INFO = "未登录";
    static final int NOT_LOGIN = -1;

    static final String SIGN_ERROR_INFO = "签名错误";
    static final int SIGN_ERROR = -2;

    static final String SP_ERROR_INFO = "SP错误";
    static final int SP_ERROR = -3;

    /**
     * Unlike the other messages, these two are not final, so they can be reassigned at runtime;
     * the toasts show whatever value they hold at that moment.
     */
    static String USER_NOT_EXITS_INFO = "用户不存在";
    static final int USER_NOT_EXITS = -4;

    static String SYSTEM_ERROR_INFO = "网络繁忙";
    static final int SYSTEM_ERROR = -5;

    /**
     * Used only to build the debug toasts; the success and failure paths never touch it.
     */
    private Context context;

    public ImuResponse(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(T parser) {
        try {
            if (parser == null) {
                // 空回复：没有可交给回调的解析对象，只结束本次请求
                ImuLog.e("ImuResponse", "数据格式错误");
                onResponseFinally();
                return;
            }
            if (parser.code == 1 || parser.code == 0) {
                onImuResponseSuccess(parser);
            } else {
                // Example: code -2 with DEBUG on shows the sign-error toast and then calls
                // onImuResponseFail. Code -7 enters the switch but matches no case, and code 3
                // skips the block; both go to onImuResponseFail with no toast.
                if (parser.code < 0) {
                    if (Config.DEBUG) {
                        switch (parser.code) {
                            case NOT_LOGIN:
                                Toast.makeText(context, NOT_LOGIN_INFO, Toast.LENGTH_SHORT).show();
                                break;
                            case SIGN_ERROR:
                                Toast.makeText(context, SIGN_ERROR_INFO, Toast.LENGTH_SHORT).show();
                                break;
                            case SP_ERROR:
                                Toast.makeText(context, SP_ERROR_INFO, Toast.LENGTH_SHORT).show();
                                break;
                            case USER_NOT_EXITS:
                                Toast.makeText(context, USER_NOT_EXITS_INFO, Toast.LENGTH_SHORT).show();
                                break;
                            case SYSTEM_ERROR:
                                Toast.makeText(context, SYSTEM_ERROR_INFO, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
                onImuResponseFail(parser);
            }
            // Runs after either callback; when a ClassCastException is thrown, the catch logs it
            // and runs it there.
            onResponseFinally();
        } catch (ClassCastException e) {
            ImuLog.e("ImuResponseClassCastException: ",e.toString());
            onResponseFinally();
        }
    }

    /**
     * 无错误的情况处理
     */
    public abstract void onImuResponseSuccess(T parser);

    /**
     * 返回错误码的情况处理
     */
    public abstract void onImuResponseFail( T parser);



    /**
     * 请求查找完毕后的方法
     */
    public abstract void onResponseFinally();
}
