/*
 * Checks that following a link on the main page opens PDFViewActivity, which saves the served PDF
 * under a name derived from its URL and hands that file to MuPDFActivity. The second test also
 * covers a file already partly on disk, and opening the saved copy with no active network.
 */
package com.renvitro.app.core.campus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.renvitro.app.core.activity.other.PDFViewActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.testing.ImuTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(ImuTestRunner.class)
public class PdfViewerTest {
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static File file(String url) {
        // The saved file is expected at APP_PATH/<url.hashCode()>.pdf. Both tests compare the
        // viewer's data path and the file's bytes against this location.
        return new File(Constants.APP_PATH + "/" + url.hashCode() + ".pdf");
    }

    @Test
    public void downloadsAndOpensTheCalendar() throws Exception {
        Intent open = Campus.follow(Campus.login("zhangwei", "123456"), Config.MAIN_PAGE, "校历");
        String url = open.getStringExtra("url");
        PDFViewActivity a = Robolectric.buildActivity(PDFViewActivity.class, open).setup().get();
        // Runs the main looper until the activity has started something; the lines below check
        // that the download finished and what was opened.
        Campus.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file(url).getPath(), viewer.getData().getPath());
        assertArrayEquals(served(url), Files.readAllBytes(file(url).toPath()));
        MuPDFActivity shown = Robolectric.buildActivity(MuPDFActivity.class, viewer).setup().get();
        assertEquals(file(url).getName(), shown.getTitle().toString());
    }

    @Test
    public void resumesAPartialFileAndOpensTheCopyOffline() throws Exception {
        Intent open = Campus.follow(Campus.login("zhangwei", "123456"), Config.MAIN_PAGE, "校历");
        String url = open.getStringExtra("url");
        byte[] pdf = served(url);
        file(url).getParentFile().mkdirs();
        // Leaves only the first 100 bytes of the PDF on disk; afterwards the whole file must match
        // what the server sends.
        Files.write(file(url).toPath(), Arrays.copyOf(pdf, 100));
        PDFViewActivity a = Robolectric.buildActivity(PDFViewActivity.class, open).setup().get();
        Campus.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertArrayEquals(pdf, Files.readAllBytes(file(url).toPath()));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the new activity must open the copy already on disk.
        shadowOf(cm).setActiveNetworkInfo(null);
        PDFViewActivity offline = Robolectric.buildActivity(PDFViewActivity.class, open).setup().get();
        assertEquals(file(url).getPath(), shadowOf(offline).getNextStartedActivity().getData().getPath());
    }
}
