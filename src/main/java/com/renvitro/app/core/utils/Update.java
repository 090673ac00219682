/*
 * Checks for a newer app version and, when the server's version number exceeds the installed
 * version code, opens UpdateActivity with the server response. start sends the request, and its
 * success listener compares the versions and calls update. update stores the response in the
 * static versionParser and also passes it as JSON in the "parser" extra. The toast flag controls
 * only the messages shown, so a silent check still opens the update page when a newer version
 * exists.
 */
package com.renvitro.app.core.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.UpdateActivity;
import com.renvitro.app.core.net.ImuFrameWorkNetRequest;
import com.renvitro.app.core.parser.VersionParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.google.gson.Gson;

public class Update {
	public static VersionParser versionParser;
	public static long updateDownloadId;

	// 升级
	public static void start(final Context context,final boolean toast) {
		if(toast){
			Toast.makeText(context, "正在检查更新...",
					Toast.LENGTH_LONG).show();
		}
		ImuFrameWorkNetRequest.update(1, true, new Response.Listener<VersionParser>() {
			@Override
			public void onResponse(VersionParser parser) {
				if(parser.isSucceed()){
					int currVersion = ApkInformation.getVerCode(context);
					// Strictly greater: server 12 against installed 12 counts as up to date and
					// only shows the "latest version" toast.
					if(parser.version>currVersion){
						update(context, parser);
					} else {
						if(toast){
							Toast.makeText(context, "已经是最新版本",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if(toast){
						// On a failed check the server's info text is shown as it is.
						Toast.makeText(context, parser.info, Toast.LENGTH_SHORT)
						.show();
					}
				}	
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				if(toast){
					Toast.makeText(context, R.string.refresh_fail, Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
	}

	// 打开更新页面
	private static void update(Context context, VersionParser parser) {
		versionParser = parser;
		Intent intent = new Intent(context, UpdateActivity.class);
		intent.putExtra("parser", new Gson().toJson(parser));
		context.startActivity(intent);
	}
}
