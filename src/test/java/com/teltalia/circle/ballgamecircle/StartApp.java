package com.teltalia.circle.ballgamecircle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.ui.HomePageActivity;
import com.teltalia.circle.ballgamecircle.ui.leading.LeadingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令（见 README）：启动后端替身，从启动页打开应用，依次打印引导页和首页上显示的文字
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestBackend.reset();
        final LeadingPageActivity leading = Robolectric.buildActivity(LeadingPageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ViewPager guide = (ViewPager) leading.findViewById(R.id.view_pager);
        System.out.println("== 引导页: " + guide.getAdapter().getCount() + " 页");
        // Jumps to the last page without animation; the idle that follows runs the pending
        // main-thread work so that page's fragment has a view holding the enter button.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        shadowOf(getMainLooper()).idle();
        for (Fragment page : leading.getSupportFragmentManager().getFragments()) {
            // The fragment list may hold null entries or fragments with no view, hence the guards;
            // only a visible enter button is printed and clicked.
            View enter = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.btn_enter);
            if (enter != null && enter.getVisibility() == View.VISIBLE) {
                print(enter);
                enter.performClick();
            }
        }
        final Intent[] next = new Intent[1];
        TestBackend.waitUntil("the home page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so it is kept in
                // next[0] as soon as it appears.
                next[0] = shadowOf(leading).getNextStartedActivity();
                return next[0] != null;
            }
        });
        Activity home = Robolectric.buildActivity(HomePageActivity.class, next[0]).setup().get();
        // A fixed three-second window rather than a real condition. waitUntil keeps draining the
        // main looper during it, so the home page's answers are handled before printing, and its
        // 10-second limit is never reached.
        final long end = System.currentTimeMillis() + 3000;
        TestBackend.waitUntil("the home page's answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        System.out.println("== " + home.getClass().getSimpleName());
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE (GONE or INVISIBLE) is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first, so texts print in layout order, each parent before its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
