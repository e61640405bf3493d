package com.teltalia.circle.ballgamecircle.ui.leading;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeadingPageActivityTest {

    EFirstLoginDao eFirstLoginDao;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        eFirstLoginDao = DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession().getEFirstLoginDao();
    }

    @Test
    public void firstStartShowsTheGuideWhoseButtonOpensHome() throws Exception {
        LeadingPageActivity activity = Robolectric.buildActivity(LeadingPageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(1, (int) eFirstLoginDao.loadAll().get(0).getHome_first());
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(6, viewPager.getAdapter().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        viewPager.setCurrentItem(5, false);
        shadowOf(getMainLooper()).idle();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            View enter = page == null ? null : page.getView().findViewById(R.id.btn_enter);
            if (enter != null && enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        assertEquals(HomePageActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        assertEquals(SocketChatService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterStartGoesStraightToHome() throws Exception {
        eFirstLoginDao.insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        LeadingPageActivity activity = Robolectric.buildActivity(LeadingPageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(HomePageActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        assertNull(activity.findViewById(R.id.view_pager));
    }

    private Intent waitForStartedActivity(final LeadingPageActivity activity) throws Exception {
        final Intent[] started = new Intent[1];
        TestBackend.waitUntil("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
