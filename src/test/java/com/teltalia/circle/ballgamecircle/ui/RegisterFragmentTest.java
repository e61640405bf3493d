package com.teltalia.circle.ballgamecircle.ui;

import android.view.View;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    private static BallCircleServer server;
    LoginPageActivity activity;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = BallCircleServer.start();
            System.setProperty("ballcircle.base_url", server.baseUrl());
        }
        activity = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        activity.findViewById(R.id.cb_register).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void emptyFieldIsRefused() {
        ((EditText) activity.findViewById(R.id.phone_edit_view)).setText("13800000001");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() {
        ((EditText) activity.findViewById(R.id.phone_edit_view)).setText("13800000002");
        activity.findViewById(R.id.send_code_view).performClick();
        View loadingView = activity.findViewById(R.id.loading_view);
        long end = System.currentTimeMillis() + 5000;
        while (loadingView.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
        }
        EditText codeEditView = (EditText) activity.findViewById(R.id.code_edit_view);
        codeEditView.setText("000");
        ((EditText) activity.findViewById(R.id.pswd_edit_view)).setText("secret");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(activity.getString(R.string.maskcode_match_error), codeEditView.getError().toString());
        assertNull(ShadowToast.getLatestToast());
    }
}
