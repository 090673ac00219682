/*
 * Opens the portal tab from the main page's link as a logged-in user, then checks that the first
 * pager page lists two articles. It then taps the second article and checks the details screen
 * that tap started. The article list comes from the fragment the pager's adapter gives for
 * position 0. The details activity is built from the intent the list screen started last, so the
 * tap has to happen before that build.
 */
package com.renvitro.app.core.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.campus.ArticleDetails;
import com.renvitro.app.core.activity.campus.ArticlePage;
import com.renvitro.app.core.activity.campus.PortalPageFragment;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.testing.ImuTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ImuTestRunner.class)
public class PortalTest {
    @Test
    public void tabListsArticlesAndOneOpens() throws Exception {
        Intent open = Campus.follow(Campus.login("zhangwei", "123456"), Config.MAIN_PAGE, "校园门户");
        ArticlePage page = Robolectric.buildActivity(ArticlePage.class, open).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.vpager_container);
        // getItem(0) is the first tab's fragment. Its list may have no adapter yet at this point,
        // and the wait condition below allows for that by checking for null first.
        ListView news = ((PortalPageFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getMListView();
        Campus.await(() -> news.getAdapter() != null && news.getAdapter().getCount() == 2);
        // newest first; the first with a title image heads the list
        assertEquals("我校在全国大学生程序设计竞赛中获金奖", Campus.row(news, 0));
        assertEquals("示范大学2014级新生开学典礼隆重举行|2014-09-05", Campus.row(news, 1));

        Campus.click(news, 1);
        // getNextStartedActivity returns the intent the tap on row 1 started, so the details
        // screen shows that article rather than the first one.
        ArticleDetails details = Robolectric.buildActivity(ArticleDetails.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Campus.await(() -> Campus.texts(details.getWindow().getDecorView()).contains("阅读 321"));
        assertTrue(Campus.texts(details.getWindow().getDecorView()).contains("示范大学2014级新生开学典礼隆重举行|2014-09-05  阅读 321"));
    }
}
