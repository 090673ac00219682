/*
 * Drives AddMoreClassActivity, the add-course screen opened from the timetable grid, using the
 * Timetable helpers: searches with and without a time filter, a refused clashing add, and a
 * removal that stays removed after a restart. mondayFirstSection opens the screen and sets the
 * time filter. results reads the list rows once the list holds the expected count. tapRowButton
 * clicks a button inside one row. Server effects are checked in the TestServer store's userCourses
 * collection.
 */
package com.renvitro.app.core.timetable;

import static com.renvitro.app.core.timetable.Timetable.cell;
import static com.renvitro.app.core.timetable.Timetable.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renvitro.app.core.timeTable.AddMoreClassActivity;
import com.renvitro.app.core.timeTable.TimeTableMainActivity;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Search, add and remove a course from the 添加课程 screen. */
@RunWith(ImuTestRunner.class)
public class AddCourseTest {
    /**
     * The IDs each row is read by. The expected strings show a row as its course name and teacher
     * joined by a space.
     */
    private static final int[] ROW = {R.id.time_table_add_more_class_list_class_name, R.id.time_table_add_more_class_list_teacher};

    /** 添加课程 from the grid's menu, then the time filter set to 周一 第1节 with the pickers' "+" buttons. */
    private static AddMoreClassActivity mondayFirstSection(TimeTableMainActivity grid) {
        // Opened from the grid's first menu item. The first child of the day picker and the first
        // child of the section picker are clicked before confirming.
        AddMoreClassActivity add = Timetable.start(AddMoreClassActivity.class, Timetable.menu(grid, 0));
        add.findViewById(R.id.time_table_addMoreClass_timeSelector_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ViewGroup) picker.findViewById(R.id.time_table_time_dialog_day)).getChildAt(0).performClick();
        ((ViewGroup) picker.findViewById(R.id.time_table_time_dialog_section)).getChildAt(0).performClick();
        picker.findViewById(R.id.time_table_time_dialog_confirm).performClick();
        assertEquals("周一第1节", Timetable.text(add, R.id.time_table_addMoreClass_timeSection));
        return add;
    }

    /**
     * count must be the number of rows expected, because the condition waits for the adapter to
     * reach exactly that count before the rows are read.
     */
    private static List<String> results(AddMoreClassActivity add, int count) {
        ListView list = add.findViewById(R.id.time_table_addMoreClass_classList);
        Looping.idleUntil(() -> list.getAdapter().getCount() == count);
        return rows(list, ROW);
    }

    private static void tapRowButton(AddMoreClassActivity add, int row, int button) {
        ListView list = add.findViewById(R.id.time_table_addMoreClass_classList);
        // The row is built through the adapter with no recycled view, instead of being taken from
        // laid-out children, so its button is clicked even if the ListView has not laid out.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    @Test
    public void searchFindsACourseByTeacher() throws Exception {
        TimeTableMainActivity grid = Timetable.openTimetable(Timetable.login("zhangwei", "123456"));
        AddMoreClassActivity add = mondayFirstSection(grid);
        // Without text, the Monday first-section filter lists two courses. A teacher search then
        // narrows the list to one.
        assertEquals(Arrays.asList("数据结构 陈明", "离散数学 周红"), results(add, 2));
        ((EditText) add.findViewById(R.id.time_table_addMoreClass_searchContent)).setText("陈明");
        add.findViewById(R.id.time_table_addMoreClass_searchTeacher_btn).performClick();
        assertEquals(Arrays.asList("数据结构 陈明"), results(add, 1));
    }

    /** The first search on a freshly opened screen (no time filter yet) finds the course by its name, shown on the main thread. */
    @Test
    public void firstSearchFindsACourseByName() throws Exception {
        TimeTableMainActivity grid = Timetable.openTimetable(Timetable.login("zhangwei", "123456"));
        AddMoreClassActivity add = Timetable.start(AddMoreClassActivity.class, Timetable.menu(grid, 0));
        ((EditText) add.findViewById(R.id.time_table_addMoreClass_searchContent)).setText("离散");
        // The click runs inside Timetable.answeredOnMain, keyed by "Course_search", with the
        // result list returned from the block.
        Timetable.answeredOnMain("Course_search", () -> {
            add.findViewById(R.id.time_table_addMoreClass_searchClass_btn).performClick();
            return add.findViewById(R.id.time_table_addMoreClass_classList);
        });
        assertEquals(Arrays.asList("离散数学 周红"), results(add, 1));
    }

    /** 离散数学 (odd weeks) sits on 数据结构's Monday 1-2 (every week): refused, nothing sent. */
    @Test
    public void addingACourseThatClashesIsRefused() throws Exception {
        TimeTableMainActivity grid = Timetable.openTimetable(Timetable.login("zhangwei", "123456"));
        AddMoreClassActivity add = mondayFirstSection(grid);
        // Waits for both results to load, so tapping row 1 (the second course) hits a real row.
        results(add, 2);
        tapRowButton(add, 1, R.id.time_table_add_more_class_list_add_btn);
        assertEquals("这个时间段已有课程了哦", ShadowToast.getTextOfLatestToast());
        // No userCourses row with courseId 506 exists after the refused add.
        assertTrue(TestServer.store().where("userCourses", "courseId", 506).isEmpty());
    }

    /** wangfang's only course, 计算机网络 (Thursday 7-9, even weeks), removed: gone from the grid after a restart. */
    @Test
    public void removingTheLastCourseLeavesTheGridEmptyAfterARestart() throws Exception {
        // The second seeded account, signed in with its own password.
        TimeTableMainActivity grid = Timetable.openTimetable(Timetable.login("wangfang", "wf2014"));
        // week 3: the slot is empty; a second tap on the marked half opens 添加课程 for that slot
        Timetable.cellView(grid, 4, 3).findViewById(R.id.time_table_class_content_item_top).performClick();
        Timetable.cellView(grid, 4, 3).findViewById(R.id.time_table_class_content_item_top).performClick();
        // The grid's second tap started the add screen for slot (4, 3). That intent is used to
        // build it.
        AddMoreClassActivity add = Timetable.start(AddMoreClassActivity.class, shadowOf(grid).getNextStartedActivity());
        assertEquals(Arrays.asList("计算机网络 陈明"), results(add, 1));
        tapRowButton(add, 0, R.id.time_table_add_more_class_list_del_btn);
        // Removal asks for confirmation in a dialog, and the success toast follows the server's
        // reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.time_table_confirm).performClick();
        Looping.idleUntil(() -> "成功删除课程".equals(ShadowToast.getTextOfLatestToast()));
        // No courses are left for user id 10003 on the server.
        assertTrue(TestServer.store().where("userCourses", "userId", "10003").isEmpty());

        // After the restart, week 4 (an even week) is picked, where the removed even-week course
        // would have shown. Both cells it covered are now empty.
        grid = Timetable.reopen();
        Timetable.pickWeek(grid, 4);
        assertEquals("", cell(grid, 4, 3));
        assertEquals("", cell(grid, 4, 4));
    }
}
