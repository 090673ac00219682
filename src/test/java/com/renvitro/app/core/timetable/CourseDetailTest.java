/*
 * Tests ClassDetailActivity opened from a grid cell and from the add-course search, plus
 * ClassMateActivity opened from the detail page. The detail helper treats a non-empty classmate
 * count as the sign that the page has loaded. One test compares the three topics shown with the
 * three latest in the store's quanMsgs. The other adds a course for the slot, then checks the
 * participant count and the classmate names.
 */
package com.renvitro.app.core.timetable;

import static com.renvitro.app.core.timetable.Timetable.rows;
import static com.renvitro.app.core.timetable.Timetable.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renvitro.app.core.timeTable.AddMoreClassActivity;
import com.renvitro.app.core.timeTable.ClassDetailActivity;
import com.renvitro.app.core.timeTable.ClassMateActivity;
import com.renvitro.app.core.timeTable.TimeTableMainActivity;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Course detail from a grid cell; the classmates of a course just added. */
@RunWith(ImuTestRunner.class)
public class CourseDetailTest {
    /**
     * The classmate count is filled from the server's reply. Once it is non-empty, the other
     * detail fields can be read.
     */
    private static ClassDetailActivity detail(android.content.Intent intent) {
        ClassDetailActivity d = Timetable.start(ClassDetailActivity.class, intent);
        Looping.idleUntil(() -> text(d, R.id.time_table_class_detail_classmate_num).length() > 0);
        return d;
    }

    @Test
    public void cellOpensTheCourseDetail() throws Exception {
        TimeTableMainActivity grid = Timetable.openTimetable(Timetable.login("zhangwei", "123456"));
        // The full-cell view of grid cell (1, 0) opens that course's detail.
        Timetable.cellView(grid, 1, 0).findViewById(R.id.time_table_class_content_item_full).performClick();
        ClassDetailActivity d = detail(shadowOf(grid).getNextStartedActivity());
        assertEquals("数据结构", Timetable.title(d));
        // Five detail fields joined with single spaces: teacher, classroom, weeks, time, and
        // classmate count.
        assertEquals("陈明 教学楼A101 1-18周  周11-2 3人参与课程", text(d, R.id.time_table_add_more_class_list_teacher) + " "
                + text(d, R.id.time_table_add_more_class_list_classroom) + " " + text(d, R.id.time_table_add_more_class_list_class_week)
                + " " + text(d, R.id.time_table_add_more_class_list_class_time) + " " + text(d, R.id.time_table_class_detail_classmate_num));
        // The delete section shows and the add section is hidden, because the user already takes
        // this course.
        assertEquals(View.VISIBLE, d.findViewById(R.id.time_table_class_detail_delete_class_lin).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.time_table_class_detail_add_class_lin).getVisibility());
        // the course circle's latest three topics
        Looping.idleUntil(() -> d.findViewById(R.id.time_table_comment_item3).getVisibility() == View.VISIBLE);
        List<JsonObject> topics = TestServer.store().where("quanMsgs", "quanId", 1);
        // Sorted by msgTime compared as strings, highest first. The first three are then the
        // expected topics; this needs at least three messages, or get throws.
        topics.sort(Comparator.comparing((JsonObject m) -> m.get("msgTime").getAsString()).reversed());
        // TreeSets compare content only, so the display order of the three rows does not affect
        // the assertion.
        Set<String> latest = new TreeSet<>();
        Set<String> shown = new TreeSet<>();
        int[] rows = {R.id.time_table_class_detail_comment_list1_comment_content, R.id.time_table_class_detail_comment_list2_comment_content,
                R.id.time_table_class_detail_comment_list3_comment_content};
        for (int i = 0; i < 3; i++) {
            latest.add(topics.get(i).get("msgContent").getAsString());
            shown.add(text(d, rows[i]));
        }
        assertEquals(latest, shown);
    }

    /** 计算机网络 added from the slot search: the server keeps it and its classmates (shown on the main thread) now include 阿伟. */
    @Test
    public void classmatesIncludeTheUserAfterAddingTheCourse() throws Exception {
        TimeTableMainActivity grid = Timetable.openTimetable(Timetable.login("zhangwei", "123456"));
        Timetable.cellView(grid, 4, 3).findViewById(R.id.time_table_class_content_item_top).performClick();
        Timetable.cellView(grid, 4, 3).findViewById(R.id.time_table_class_content_item_top).performClick();
        AddMoreClassActivity add = Timetable.start(AddMoreClassActivity.class, shadowOf(grid).getNextStartedActivity());
        ListView found = add.findViewById(R.id.time_table_addMoreClass_classList);
        // The slot search for (4, 3) lists exactly one course, which is added from that row.
        Looping.idleUntil(() -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.time_table_add_more_class_list_add_btn).performClick();
        Looping.idleUntil(() -> "添加了'计算机网络'".equals(ShadowToast.getTextOfLatestToast()));
        // A loose check: the user's serialized userCourses rows contain "504" once the add
        // succeeds.
        assertTrue(TestServer.store().where("userCourses", "userId", "10001").toString().contains("504"));

        // Clicking list position 0 opens that course's detail from the add screen.
        found.performItemClick(null, 0, 0);
        ClassDetailActivity d = detail(shadowOf(add).getNextStartedActivity());
        assertEquals("3人参与课程", text(d, R.id.time_table_class_detail_classmate_num));
        d.findViewById(R.id.time_table_class_detail_classmate_rel).performClick();
        Intent open = shadowOf(d).getNextStartedActivity();
        // ClassMateActivity is built inside Timetable.answeredOnMain, keyed by
        // "User_kebiao_student", and its list is returned.
        ListView list = Timetable.answeredOnMain("User_kebiao_student", () -> Timetable.start(ClassMateActivity.class, open).findViewById(R.id.time_table_show_classmates_list));
        Looping.idleUntil(() -> rows(list, R.id.time_table_class_mate_name).size() == 3);
        // The names are compared in the order the list shows them, via the List's toString.
        assertEquals("[芳芳, 陈老师, 阿伟]", rows(list, R.id.time_table_class_mate_name).toString());
    }
}
