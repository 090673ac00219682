/*
 * Logs in, then changes user 10001's nickname and phone directly in the test server's store. It
 * sends the update broadcast and checks that both new values reach the user_info shared
 * preferences.
 */
package com.renvitro.app.core.campus;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ImuTestRunner.class)
public class ProfileRefreshTest {
    @Test
    public void broadcastRefreshesTheSavedProfile() {
        Campus.login("zhangwei", "123456");
        JsonObject me = TestServer.store().user("10001");
        me.addProperty("nickName", "伟哥");
        me.addProperty("phone", "13900000009");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.imu.updatemessage"));
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The nickname is awaited rather than read at once, so the refresh may finish after
        // sendBroadcast returns. The phone is then read directly, on the assumption that both
        // fields are saved together.
        Campus.await(() -> "伟哥".equals(info.getString("nickName", null)));
        assertEquals("13900000009", info.getString("phone", null));
    }
}
