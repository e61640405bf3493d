/*
 * Drives the launch screen through Robolectric against a test backend that is reset before each
 * test. On a first start, the activity records a first-login row and shows a six-page guide. The
 * enter button on the guide's last page starts the home page and the chat socket service. When a
 * first-login row already exists, the guide is skipped and the home page opens at once. That home
 * page then fills its ranking list and writes the country, province and city tables to the local
 * database.
 */
package com.teltalia.circle.ballgamecircle.ui.leading;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELArea;
import com.teltalia.circle.ballgamecircle.model.dao.ELAreaDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELProvince;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.HomePageActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeadingPageActivityTest {

    /**
     * DAO for first-login rows; whether a row exists before the activity is built decides between
     * the guide and the direct jump home.
     */
    EFirstLoginDao eFirstLoginDao;
    BallCircleServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the backend first, so the DAO below comes from the fresh session and no rows or
        // users leak in from another test.
        server = TestBackend.reset();
        eFirstLoginDao = TestBackend.session().getEFirstLoginDao();
    }

    @Test
    public void firstStartShowsTheGuideWhoseButtonOpensHome() throws Exception {
        LeadingPageActivity activity = Robolectric.buildActivity(LeadingPageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The activity inserted this row itself on first start, with home_first set to 1.
        assertEquals(1, (int) eFirstLoginDao.loadAll().get(0).getHome_first());
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(6, viewPager.getAdapter().getCount());
        // While the guide is on screen, no other activity may have been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Index 5 is the last of the six pages; passing false jumps there without a scroll
        // animation.
        viewPager.setCurrentItem(5, false);
        // Idling the main looper lets the pager create and attach its page fragments before their
        // views are searched.
        shadowOf(getMainLooper()).idle();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // The fragment manager's list can hold null slots, hence the null check; only a page
            // whose enter button is visible gets clicked.
            View enter = page == null ? null : page.getView().findViewById(R.id.btn_enter);
            if (enter != null && enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        assertEquals(HomePageActivity.class.getName(), TestBackend.nextStarted(activity).getComponent().getClassName());
        // The same tap also starts the chat service, read from the application's queue of started
        // services.
        assertEquals(SocketChatService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterStartGoesStraightToHome() throws Exception {
        // Any existing first-login row marks the app as already launched; every counter here is
        // zero.
        eFirstLoginDao.insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        server.store().addUser("13800000001", ServerStore.md5("secret")).info.put("user_nickname", "球友");
        LeadingPageActivity activity = Robolectric.buildActivity(LeadingPageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent home = TestBackend.nextStarted(activity);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // The guide layout was never set, so the pager view cannot be found.
        assertNull(activity.findViewById(R.id.view_pager));

        //游客进入首页：排行榜显示，地区表存到本地
        final HomePageActivity homePage = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
        final DaoSession session = DaoManager.getInstance(homePage).getSession();
        TestBackend.waitUntil("the ranking and the areas", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rangeList = (RecyclerView) homePage.findViewById(R.id.range_list_view);
                // Both conditions must hold: one ranking row and at least one stored area.
                // Checking only one could pass while the other request is still pending.
                return rangeList.getAdapter().getItemCount() == 1 && session.getELAreaDao().count() > 0;
            }
        });
        // Walks the stored area hierarchy upward: the city row, then its province by id, then that
        // province's country.
        ELArea city = session.getELAreaDao().queryBuilder().where(ELAreaDao.Properties.Name.eq("深圳市")).unique();
        ELProvince province = session.getELProvinceDao().load(city.getProvince_id());
        assertEquals("广东省", province.getName());
        assertEquals("中国", session.getELCountryDao().load(province.getCountry_id()).getName());
        assertFalse(homePage.isFinishing());
        assertNull(shadowOf(homePage).getNextStartedActivity());
    }
}
