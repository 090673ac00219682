/*
 * A broadcast receiver that, on each broadcast, requests the current user's profile through the
 * app's network request class and stores the avatar, nickname and phone in the "user_info"
 * preferences. It also passes the avatar URL to MyHead. Network errors show a toast and trigger a
 * limited number of retries.
 */
package com.renvitro.app.core.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.UserDetailParser;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.imuuploadimage.MyHead;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UpdateMessage extends BroadcastReceiver {

    private PreferencesHelper userPreferencesHelper;
    /**
     * Retry counter kept on this receiver instance. It is checked while its value is 0, 1 or 2, so
     * up to three retries follow the first failure, for at most four requests in all.
     */
    private int i = 0;
    private Context context;

    @Override
    public void onReceive(Context context, Intent arg) {

        // Kept in a field because initData and the response listener read it later from callbacks.
        this.context = context;
        userPreferencesHelper = new PreferencesHelper(context, "user_info");
        initData();
    }

    private void initData() {
        ActivitySettingNetRequest.getOhterInformation(Long.toString(Service.getInstance().getImId()),
                true, new otherInformationListener(context.getApplicationContext()), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        arg0.printStackTrace();
                        Toast.makeText(context, R.string.refresh_fail, Toast.LENGTH_SHORT)
                                .show();
                        // Each retry reuses the same listener setup and increments the counter
                        // first; for example, the fourth failure finds i at 3 and stops.
                        if (i <= 2) {
                            i++;
                            initData();
                        }
                    }
                });
    }

    class otherInformationListener extends ImuResponse<UserDetailParser> {

        public otherInformationListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(UserDetailParser response) {

            // The head URL is updated before the three preference values are written from the same
            // user detail.
            MyHead.getInstance(UpdateMessage.this.context.getApplicationContext())
                    .setHeadURL(response.getUserDetail().getAvatar());
            userPreferencesHelper.setString("avatar", response.getUserDetail().getAvatar());
            userPreferencesHelper.setString("nickName", response.getUserDetail().getNickname());
            userPreferencesHelper.setString("phone", response.getUserDetail().getPhone());
        }

        @Override
        public void onImuResponseFail(UserDetailParser response) {

            // A response the server marks as failed shows its info text; this path does not retry.
            Toast.makeText(UpdateMessage.this.context, response.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {
        }
    }

}
