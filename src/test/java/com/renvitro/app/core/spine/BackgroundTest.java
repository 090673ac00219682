/*
 * Checks background duties of the app shell. The update flow runs from the server version check,
 * through the update page and the system download, to the install intent, and a forced update
 * changes the exit and retry buttons. A shutdown broadcast is handled differently by school id.
 * The init content provider keeps one row per spId. A crash log is written, then uploaded and
 * deleted on the next start. Server state is set through TestServer.store() before the screens
 * start. Asynchronous steps are driven by idling the main looper or waiting on a condition.
 */
package com.renvitro.app.core.spine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.WelcomeActivity;
import com.renvitro.app.core.activity.other.UpdateActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Update, remote shutdown, init data provider, crash log. */
@RunWith(ImuTestRunner.class)
public class BackgroundTest {

    @Test
    public void newerVersionOnTheServerOpensUpdateWhichDownloadsThePackage() throws Exception {
        // External storage is marked mounted so the update download has a destination.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Version 2 on the server is what makes the main screen start the update page.
        TestServer.store().object("version").addProperty("version", 2);
        TestServer.store().object("version").addProperty("versionName", "2.0");
        ImuMainActivity main = Spine.mainScreen();
        // The update page is started asynchronously after the version check, so the test waits
        // until an activity start is queued.
        Looping.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertEquals("发现新版本：2.0", ((TextView) update.findViewById(R.id.tv1)).getText().toString());
        assertEquals("下次再说", ((TextView) update.findViewById(R.id.btn1)).getText().toString());
        // The package size label fills in only after a separate asynchronous request, so the test
        // waits for its prefix.
        Looping.idleUntil(() -> ((TextView) update.findViewById(R.id.tv3)).getText().toString().startsWith("安装包大小："));

        // The second button queues a DownloadManager request; the next lines check that its URI
        // serves exactly the stored package bytes.
        update.findViewById(R.id.btn2).performClick();
        DownloadManager downloads = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        byte[] served = TestServer.store().file("/download/imu_android.apk");
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            assertArrayEquals(served, in.readAllBytes());
        }
        // the system's download service: done
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The parent directories are created because the download destination's folder may not
        // exist yet.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), served);
        // Setting the byte count and success status on the request plays the part of the finished
        // system download.
        shadowOf(request).setBytesSoFar(served.length);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The update page closes by itself once it sees the successful status.
        Looping.idleUntil(update::isFinishing);
        // The completion broadcast carries the request's id, which the receiver uses to find the
        // finished file.
        update.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // Idling the main looper delivers the broadcast, so the install activity is queued before
        // it is read from the application.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void forcedUpdateExitClosesTheAppAndThePage() {
        TestServer.store().object("version").addProperty("version", 2);
        // With must set to "1" the update is mandatory, so the first button offers to exit the app
        // instead of postponing.
        TestServer.store().object("version").addProperty("must", "1");
        ImuMainActivity main = Spine.mainScreen();
        Looping.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView exit = (TextView) update.findViewById(R.id.btn1);
        // Clicking exit finishes both the main screen and the update page.
        assertEquals("退出应用", exit.getText().toString());
        exit.performClick();
        assertTrue(main.isFinishing());
        assertTrue(update.isFinishing());
    }

    @Test
    public void forcedUpdateWhoseDownloadFailsOffersARetry() {
        TestServer.store().object("version").addProperty("version", 2);
        TestServer.store().object("version").addProperty("must", "1");
        ImuMainActivity main = Spine.mainScreen();
        Looping.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        update.findViewById(R.id.btn2).performClick();
        DownloadManager downloads = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
        // A failed status makes the page relabel its third button as a retry, and clicking it
        // queues a second request.
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        TextView retry = (TextView) update.findViewById(R.id.btn3);
        Looping.idleUntil(() -> "重新下载".equals(retry.getText().toString()));
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void shutdownBroadcastOfAnotherSchoolLogsOutAndExits() {
        ImuMainActivity main = Spine.mainScreen();
        Spine.login(main);
        Application app = RuntimeEnvironment.getApplication();
        // the sender: another of the school's apps, signed alike
        shadowOf(app).grantPermissions("com.renvitro.imu.permission.SHUTDOWN");
        // This broadcast carries the app's own spId; afterwards isLanding still reports true, so
        // it causes no logout.
        app.sendBroadcast(new Intent("com.renvitro.imu.shutdown").putExtra("spId", Config.SP_ID));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Service.getInstance().isLanding());

        SecurityManager before = System.getSecurityManager();
        // This security manager allows every permission check but turns System.exit into a
        // SecurityException carrying the status, so the test process keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A different spId must log out and exit; if no exception reaches the test, fail stops
            // it.
            app.sendBroadcast(new Intent("com.renvitro.imu.shutdown").putExtra("spId", "999999"));
            shadowOf(Looper.getMainLooper()).idle();
            fail("no exit");
        } catch (RuntimeException e) {
            // The SecurityException can arrive wrapped by the looper, so causes are unwrapped
            // until it is found.
            Throwable t = e;
            while (!(t instanceof SecurityException)) t = t.getCause();
            // Exit status 0 is expected.
            assertEquals("exit 0", t.getMessage());
        } finally {
            // The previous security manager is restored even when an assertion fails.
            System.setSecurityManager(before);
        }
        assertFalse(Service.getInstance().isLanding());
        // The saved login flag is removed asynchronously, so the test waits for it.
        Looping.idleUntil(() -> !app.getSharedPreferences("login_info", 0).contains("isSave"));
    }

    @Test
    public void initProviderKeepsOneRowPerKeyAndAnswersAsItsReadersAsk() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The provider authority is built from Config.FLAVOR_PRE.
        Uri init = Uri.parse("content://" + Config.FLAVOR_PRE + ".provider/init");
        String spId = Config.SP_ID;
        ContentValues values = new ContentValues();
        values.put("spId", spId);
        values.put("appKey", "key-1");
        values.put("appSecret", "secret-1");
        // Insert returns the base URI followed by the spId of the row.
        assertEquals(init + "/" + spId, resolver.insert(init, values).toString());
        // A second insert with the same spId replaces the row rather than adding one. The reused
        // ContentValues still holds secret-1, so only appKey changes, as the query then shows.
        values.put("appKey", "key-2");
        resolver.insert(init, values);

        try (Cursor c = resolver.query(Uri.parse(init + "/" + spId), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("key-2", c.getString(c.getColumnIndex("appKey")));
            assertEquals("secret-1", c.getString(c.getColumnIndex("appSecret")));
        }
    }

    @Test
    public void crashIsLoggedAndUploadedAtTheNextStart() throws Exception {
        // This assumes the crash-log directory exists, because listFiles returns null when it does
        // not.
        for (File old : new File(Constants.CRASH_LOG_PATH).listFiles()) old.delete();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // SERIAL_EXECUTOR runs tasks in order, so waiting up to 10 seconds for this empty task
        // means every upload queued by the first start has finished.
        FutureTask<Void> uploadsDone = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(uploadsDone);
        uploadsDone.get(10, TimeUnit.SECONDS);
        // The exception thrown on this thread goes to the uncaught-exception handler, which writes
        // exactly one log file.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("崩溃测试");
        });
        crashing.start();
        crashing.join();
        File[] logs = new File(Constants.CRASH_LOG_PATH).listFiles();
        assertEquals(1, logs.length);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The second start uploads the log and deletes the local copy.
        Looping.idleUntil(() -> !logs[0].exists());
        // The uploaded file is found by the log file's name and must sit under the logs path and
        // contain the exception message.
        Map.Entry<String, byte[]> stored = TestServer.store().files().entrySet().stream()
                .filter(e -> e.getKey().endsWith("/" + logs[0].getName())).findFirst().get();
        assertTrue(stored.getKey().startsWith("/upyun/fileonline/webapp/file/logs/"));
        assertTrue(new String(stored.getValue(), StandardCharsets.UTF_8).contains("崩溃测试"));
    }
}
