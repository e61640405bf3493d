package com.teltalia.circle.ballgamecircle.ui.leading;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.HomePageActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeadingPageActivityTest {

    EFirstLoginDao eFirstLoginDao = DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession().getEFirstLoginDao();

    @After
    public void tearDown() throws Exception {
        Field instance = DaoManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession().getDatabase().close();
        instance.set(null, null);
    }

    @Test
    public void firstStartShowsTheGuideWhoseButtonOpensHome() {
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
    public void laterStartGoesStraightToHome() {
        eFirstLoginDao.insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        LeadingPageActivity activity = Robolectric.buildActivity(LeadingPageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(HomePageActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        assertNull(activity.findViewById(R.id.view_pager));
    }

    private Intent waitForStartedActivity(LeadingPageActivity activity) {
        long end = System.currentTimeMillis() + 5000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }
}
