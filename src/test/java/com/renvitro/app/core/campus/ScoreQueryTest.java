/*
 * Drives the score query screen through four helpers, which must run in this order because each
 * reads what the previous one put on screen. open() logs in, follows the main page's link and
 * waits for the overall GPA. drawer() expands the drawer's two groups, and firstTerm() taps the
 * first term and waits for its courses. detail() taps a course and builds the detail screen from
 * the intent that tap started. One test checks the overview, term and course figures, also after
 * the detail screen is recreated; the other makes sure a second user gets their own scores after
 * the first viewed a course.
 */
package com.renvitro.app.core.campus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.campus.ScoreDetailActivity;
import com.renvitro.app.core.activity.campus.ScoreQueryActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.testing.ImuTestRunner;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(ImuTestRunner.class)
public class ScoreQueryTest {
    /** The score query from the campus page's link, once its overview has loaded. */
    private static ScoreQueryActivity open(String user) throws Exception {
        ScoreQueryActivity a = Robolectric.buildActivity(ScoreQueryActivity.class,
                Campus.follow(Campus.login(user, "123456"), Config.MAIN_PAGE, "成绩查询")).setup().get();
        // The GPA view is checked for null first, because it may not be in the layout until the
        // overview has loaded.
        Campus.await(() -> a.findViewById(R.id.tView_gpa_all) != null && !Campus.text(a, R.id.tView_gpa_all).isEmpty());
        // the splash's slogan animation ends meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Campus.await(() -> true);
        return a;
    }

    private static ExpandableListView drawer(ScoreQueryActivity a) {
        ExpandableListView drawer = ((PullToRefreshExpandableListView) a.findViewById(R.id.pRELView_list)).getRefreshableView();
        // Expanding both groups is what puts the term rows at flat positions 4 and up. With the
        // groups collapsed, position 4 would not be a term.
        drawer.expandGroup(0);
        drawer.expandGroup(1);
        return drawer;
    }

    /** Taps the first term in the drawer (header, group 0, overview, group 1, then the terms) and waits for its courses. */
    private static ListView firstTerm(ScoreQueryActivity a, int courses) {
        Campus.click(drawer(a), 4);
        Campus.await(() -> a.findViewById(R.id.pTRLView_scores) != null
                && ((PullToRefreshListView) a.findViewById(R.id.pTRLView_scores)).getRefreshableView().getAdapter().getCount() == courses + 2);
        return ((PullToRefreshListView) a.findViewById(R.id.pTRLView_scores)).getRefreshableView();
    }

    private static ActivityController<ScoreDetailActivity> detail(ScoreQueryActivity a, ListView term, int row) {
        Campus.click(term, row);
        // The detail intent is taken from the query activity, so the click must come first. The
        // controller is returned rather than the activity so that callers can recreate it.
        ActivityController<ScoreDetailActivity> d = Robolectric.buildActivity(ScoreDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        Campus.await(() -> !Campus.text(d.get(), R.id.tView_nature).isEmpty());
        return d;
    }

    @Test
    public void termsOverviewTermAndCourse() throws Exception {
        ScoreQueryActivity a = open("zhangwei");
        assertEquals("张伟", Campus.text(a, R.id.tView_name));
        assertEquals("2.8", Campus.text(a, R.id.tView_gpa_all));
        assertEquals("1", Campus.text(a, R.id.tView_no_pass_count));
        ExpandableListView drawer = drawer(a);
        // Group 1 holds the terms. Its two children match the term rows at flat positions 4 and 5.
        assertEquals(2, drawer.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("2013-2014学年第一学期", Campus.row(drawer, 4));
        assertEquals("2013-2014学年第二学期", Campus.row(drawer, 5));

        ListView term = firstTerm(a, 2);
        assertEquals("2013-2014学年第一学期", a.getSupportActionBar().getTitle().toString());
        assertEquals("88|线性代数|刘强", Campus.row(term, 1));
        assertEquals("92|程序设计基础|陈明", Campus.row(term, 2));
        ActivityController<ScoreDetailActivity> d = detail(a, term, 1);
        assertEquals("必修课", Campus.text(d.get(), R.id.tView_nature));
        assertEquals("90", Campus.text(d.get(), R.id.tView_grade_peacetime));
        assertEquals("87", Campus.text(d.get(), R.id.tView_grade_final_exam));
        assertEquals("3.0", Campus.text(d.get(), R.id.tView_credit));

        // the screen turns: the course comes back
        d.recreate();
        Campus.await(() -> !Campus.text(d.get(), R.id.tView_nature).isEmpty());
        assertEquals("87", Campus.text(d.get(), R.id.tView_grade_final_exam));
    }

    @Test
    public void eachUserSeesOwnScoresAfterAnotherCachedTheirs() throws Exception {
        ScoreQueryActivity first = open("zhangwei");
        // The first user opens a course detail so that something is cached before the second user
        // logs in. The second user's single course and own marks must then replace the first
        // user's.
        detail(first, firstTerm(first, 2), 1);
        ScoreQueryActivity second = open("lina");
        assertEquals("李娜", Campus.text(second, R.id.tView_name));
        ListView term = firstTerm(second, 1);
        assertEquals("95|线性代数|刘强", Campus.row(term, 1));
        assertEquals("96", Campus.text(detail(second, term, 1).get(), R.id.tView_grade_peacetime));
    }
}
