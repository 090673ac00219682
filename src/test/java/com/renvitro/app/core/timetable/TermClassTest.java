/*
 * Logs in and opens the grid so the courses are synced, then reopens it after a restart and taps
 * the grid menu's second entry to start TermClassActivity. The test checks the stored term's title
 * and course rows. It then picks an earlier term in the dialog the title opens, and waits for the
 * list to be refilled with that term's single course from the server.
 */
package com.renvitro.app.core.timetable;

import static com.renvitro.app.core.timetable.Timetable.rows;
import static com.renvitro.app.core.timetable.Timetable.title;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.renvitro.app.core.timeTable.TermClassActivity;
import com.renvitro.app.core.timeTable.TimeTableMainActivity;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** 学期课程查询 from the grid's menu: the stored term's courses, then another term's from the server. */
@RunWith(ImuTestRunner.class)
public class TermClassTest {
    /**
     * The text views each row is read from, in order: course name, then teacher. Timetable.rows
     * joins them with a space, e.g. "数据结构 陈明".
     */
    private static final int[] ROW = {R.id.time_table_add_more_class_list_courseName, R.id.time_table_add_more_class_list_teacher};

    @Test
    public void termListShowsTheStoredTermAfterARestartAndLoadsAnother() throws Exception {
        Timetable.openTimetable(Timetable.login("zhangwei", "123456"));
        TimeTableMainActivity grid = Timetable.reopen();
        TermClassActivity terms = Timetable.start(TermClassActivity.class, Timetable.menu(grid, 1));
        assertEquals("2014年第1学期", title(terms));
        ListView list = terms.findViewById(R.id.time_table_term_class_list);
        assertEquals(Arrays.asList("数据结构 陈明", "高等数学 刘强", "大学英语 赵敏"), rows(list, ROW));
        assertEquals("周1 第1-2节", rows(list, R.id.time_table_add_more_class_list_class_time).get(0));

        terms.findViewById(R.id.view_pager_title).performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.time_table_view_page_term_selector_list);
        picker.performItemClick(null, 7, 7); // 2013年 第2学期
        // The new term's rows come back on the main looper only after the server answers.
        // Asserting at once would still see the three stored rows, so the test waits until the
        // count drops to one.
        Looping.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("C语言程序设计 陈明"), rows(list, ROW));
        assertEquals("2013年第2学期", title(terms));
    }
}
