/*
 * Adds no code of its own; all behaviour comes from WXCallbackActivity.
 */
package com.renvitro.app.core.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
