/*
 * Checks the privacy settings screen against the test server: setUp creates and logs in a user,
 * one test reads the switch states and flips one, and the other makes the stored token stale and
 * expects a network error toast.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import com.sevenheaven.iosswitch.ShSwitchView;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalSecretSettingsActivityTest {
    BallCircleServer server;
    ServerStore.User me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        // No privacy values are set in me.info, so the switch states below come from the server's
        // defaults.
        me = server.store().addUser("13800000110", ServerStore.md5("secret"));
        me.token = "token110";
        TestBackend.login(me);
    }

    @Test
    public void switchesShowTheSettingsAndEachFlipIsSaved() throws Exception {
        PersonalSecretSettingsActivity activity = Robolectric.buildActivity(PersonalSecretSettingsActivity.class).setup().get();
        final ShSwitchView phone = (ShSwitchView) activity.findViewById(R.id.btn_show_phone);
        final ShSwitchView tenPhotos = (ShSwitchView) activity.findViewById(R.id.btn_ten_photos);
        // Settings load asynchronously; the phone switch turning on is the sign they arrived.
        TestBackend.waitUntil("the settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.isOn();
            }
        });
        assertTrue(((ShSwitchView) activity.findViewById(R.id.btn_show_info)).isOn());
        assertFalse(tenPhotos.isOn());

        // One flip saves right away; both the flipped key and the untouched phone key are checked
        // afterwards.
        tenPhotos.performClick();
        TestBackend.waitForToast("更新成功");
        assertEquals("1", me.info.get("user_isSeeTenPic"));
        assertEquals("1", me.info.get("user_isSeePhone"));
    }

    @Test
    public void settingsThatCannotBeReadShowANetworkError() throws Exception {
        //账号的 token 已被别处登录换掉
        me.token = "token110-new";
        Robolectric.buildActivity(PersonalSecretSettingsActivity.class).setup();
        TestBackend.waitForToast("网络错误");
    }
}
