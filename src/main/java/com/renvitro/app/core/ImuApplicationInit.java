/*
 * Fetches server addresses for Config.SP_ID and rewrites the static Config URLs from the reply.
 * Config changes only when all four fields (server address and port, push address and port) are
 * present; otherwise it keeps its current values. The derived URLs are built in order, each from
 * the one before: DOMAIN_PORT, then SERVER_IP, then the page and register URLs, and the push URLs
 * last.
 */
package com.renvitro.app.core;

import android.content.Context;
import android.widget.Toast;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.parser.InitParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImuApplicationInit {
    public static void init(final Context context) {
        ActivitySettingNetRequest.getInit(Config.SP_ID, true,
                new Response.Listener<InitParser>() {
                    @Override
                    public void onResponse(InitParser response) {

                        // A single missing field skips every assignment, so Config is never left
                        // with some new and some old addresses.
                        if (response.imuserverAddress == null
                                || response.imuserverPort == null
                                || response.imupushAddress == null
                                || response.imupushPort == null) {
                            return;
                        }

                        Config.DOMAIN = response.imuserverAddress;
                        Config.PORT = response.imuserverPort;
                        Config.IM_PUSH_DOMAIN = response.imupushAddress;
                        Config.IM_PORT = response.imupushPort;
                        Config.DOMAIN_PORT = "http://" + Config.DOMAIN + ":"
                                + Config.PORT;
                        Config.SERVER_IP = Config.DOMAIN_PORT
                                + "/cloud-imu-server";
                        // MAIN_PAGE and DISCOVER_PAGE end in "schoolId=" and "spId=", so callers
                        // append the id value.
                        Config.MAIN_PAGE = Config.SERVER_IP
                                + "/webapp/index.html?sysType=1&schoolId=";
                        Config.DISCOVER_PAGE = Config.SERVER_IP
                                + "/webapp/find.html?sysType=1&spId=";
                        Config.REGISTER_URL = Config.SERVER_IP
                                + "/webapp/register/register.html";
                        Config.IM_PUSH_DOMAIN_PORT = "http://"
                                + Config.IM_PUSH_DOMAIN + ":" + Config.IM_PORT;
                        Config.IM_PUSH_SERVER = Config.IM_PUSH_DOMAIN_PORT
                                + "/cloud-imu-push";
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only a toast is shown, and Config keeps its current
                        // values.
                        Toast.makeText(context, "初始化数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
