package com.renvitro.app.core.timetable;

import static com.renvitro.app.core.timetable.Timetable.cell;
import static com.renvitro.app.core.timetable.Timetable.title;
import static org.junit.Assert.assertEquals;

import com.renvitro.app.core.timeTable.TimeTableMainActivity;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The week grid, reached from the campus home page. */
@RunWith(ImuTestRunner.class)
public class TimetableTest {
    @Test
    public void homeLinkShowsSeededCoursesInTheirCellsForTheCurrentWeek() throws Exception {
        TimeTableMainActivity grid = Timetable.openTimetable(Timetable.login("zhangwei", "123456"));
        assertEquals("第三周(本周)", title(grid));
        assertEquals("数据结构@教学楼A101", cell(grid, 1, 0));
        assertEquals("高等数学@教学楼B203", cell(grid, 2, 1));
        assertEquals("大学英语@外语楼301", cell(grid, 3, 2));
        assertEquals("", cell(grid, 1, 1));

        Timetable.pickWeek(grid, 4);
        assertEquals("第四周", title(grid));
        assertEquals("", cell(grid, 3, 2));
        assertEquals("数据结构@教学楼A101", cell(grid, 1, 0));
    }

    /** After a restart the week is counted on from the synced one, up to the last of the 22 weeks. */
    @Test
    public void restartedGridKeepsTheLastWeek() throws Exception {
        TestServer.store().find("terms", "current", true).addProperty("currentWeek", 22);
        assertEquals("二十二周(本周)", title(Timetable.openTimetable(Timetable.login("zhangwei", "123456"))));
        assertEquals("二十二周(本周)", title(Timetable.reopen()));
    }

    /** A synced week past the term's end shows as its last week. */
    @Test
    public void weekPastTheTermShowsTheLastWeek() throws Exception {
        TestServer.store().find("terms", "current", true).addProperty("currentWeek", 25);
        assertEquals("二十二周(本周)", title(Timetable.openTimetable(Timetable.login("zhangwei", "123456"))));
    }
}
