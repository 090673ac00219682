/*
 * Logs in and syncs the grid, then clears the recorded broadcasts and taps the sync menu entry. It
 * waits for the update broadcast and checks that TimetableWidgetProvider is among the receivers
 * registered for it. It then follows the provider's manifest meta-data to its appwidget-provider
 * XML, reads initialLayout, inflates that layout and checks the text of its second child.
 */
package com.renvitro.app.core.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitro.app.core.timeTable.TimeTableMainActivity;
import com.renvitro.app.core.timeTable.TimetableWidgetProvider;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget: registered with its provider info and layout, told by the sync. */
@RunWith(ImuTestRunner.class)
public class WidgetTest {
    /**
     * The action the sync broadcasts. getReceiversForIntent lists only receivers whose filter
     * names this action.
     */
    private static final String UPDATE = "com.scnu.time.table.widget.update";

    @Test
    public void syncBroadcastReachesTheRegisteredWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TimeTableMainActivity grid = Timetable.openTimetable(Timetable.login("zhangwei", "123456"));
        // Without this, the broadcast from the sync that openTimetable already waited on could
        // satisfy the wait below before the menu's sync had run.
        shadowOf(app).clearBroadcastIntents();
        Timetable.menu(grid, 2); // 课程同步
        Looping.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UPDATE.equals(i.getAction())));
        boolean received = false;
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(UPDATE))) received |= r instanceof TimetableWidgetProvider;
        assertTrue(received);

        // The meta-data value is the resource id of the provider XML. Bundle.getInt gives 0 when
        // the key is absent, and getXml would then fail.
        int info = app.getPackageManager().getReceiverInfo(new ComponentName(app, TimetableWidgetProvider.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.appwidget.provider");
        XmlResourceParser xml = app.getResources().getXml(info);
        // The parser starts before the document. Skipping events up to the first START_TAG lands
        // on the root element.
        while (xml.next() != XmlResourceParser.START_TAG) {
            // to <appwidget-provider>
        }
        assertEquals("appwidget-provider", xml.getName());
        int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        ViewGroup widget = (ViewGroup) LayoutInflater.from(app).inflate(layout, null);
        assertEquals("我的课表", ((TextView) widget.getChildAt(1)).getText().toString());
    }
}
