/*
 * Runs as a JUnit test under ImuTestRunner but only prints. It resolves the app's launcher
 * activity from a MAIN/LAUNCHER intent limited to the app's package. It builds that activity, runs
 * its looper for a while and prints the visible view tree. It then does the same for the activity
 * that screen started, for up to three screens. start gives each screen time; print walks the
 * views depth first.
 */
package com.renvitro.app.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's run command (an example, not a test): starts the stand-in server and prosody, then does the
 * host's part for the app: builds the launcher activity from the launcher intent, lets its timer run, follows
 * each activity it starts and prints what the screen shows.
 */
@RunWith(ImuTestRunner.class)
public class AppLauncher {
    @Test
    public void run() {
        System.out.println("stand-in server: " + TestServer.get().url() + ", prosody: " + TestServer.startXmpp());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match. If the package declares no launcher activity, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // Ends after three screens, or earlier when a screen has started nothing and
        // getNextStartedActivity gives null.
        for (int i = 0; i < 3 && intent != null; i++) {
            Activity activity = start(intent);
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(activity.getWindow().getDecorView(), "");
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * The intent must name its component, since the class is loaded from that name.
     */
    private Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(c, intent).setup().get();
            // Thirty rounds of 100 ms looper time add up to 3 s, long enough for delayed tasks
            // such as the launcher's timer. The real 20 ms sleeps let work on other threads, like
            // the server's answers, finish between rounds.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            return activity;
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print(View v, String indent) {
        // An invisible view is skipped with its whole subtree. Each level of children is indented
        // two more spaces.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + "[" + ((TextView) v).getText() + "]");
        } else if (v instanceof WebView) {
            WebView w = (WebView) v;
            // Prefers content from loadData, then from loadDataWithBaseURL. A page loaded by URL
            // prints only its URL. Tags become spaces and runs of whitespace collapse, so
            // "<p>Hi</p>" prints "Hi".
            String html = shadowOf(w).getLastLoadData() != null ? shadowOf(w).getLastLoadData().data
                    : shadowOf(w).getLastLoadDataWithBaseURL() != null ? shadowOf(w).getLastLoadDataWithBaseURL().data : null;
            System.out.println(indent + "web page " + w.getUrl() + (html == null ? "" : ":\n" + html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
