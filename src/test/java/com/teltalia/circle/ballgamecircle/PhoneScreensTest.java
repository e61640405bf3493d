/*
 * Runs the app under Robolectric on a 360×740 dp configuration. It starts at the launcher activity
 * and walks through the guide pages, the home wheel, the VIP and login pages, and then the pages
 * available after login. Along the way it records every clickable view or text field that has zero
 * size, is not fully on screen outside a scrolling container, or whose centre tap lands on another
 * view. Navigation goes through open, which taps a view, takes the next started intent, creates
 * any pending chat service, sets up the new activity, pages past its overlay guide and checks it;
 * close then finishes that activity through the controller kept in controllers. Every tap, swipe
 * and check idles the main looper, so posted work runs before the next step.
 */
package com.teltalia.circle.ballgamecircle;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.leading.LeadingPageActivity;
import com.teltalia.circle.ballgamecircle.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 360×740 dp 的手机上，从启动页起一路点下去：每页上的控件（点得的视图、输入框）都不是 0 px、不在屏幕外、点得到
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreensTest {
    /**
     * Messages of the form "page name: problem", collected over the whole run so the final
     * assertion reports every layout fault together.
     */
    final List<String> faults = new ArrayList<>();
    /**
     * Holds the controller of each activity returned by open, so close can drive its lifecycle;
     * entries are removed in close, and close expects an activity that open returned.
     */
    final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Test
    public void everyControlFromTheStartIsOnTheScreenAndTouchable() throws Exception {
        BallCircleServer server = TestBackend.reset();
        // The password is stored through ServerStore.md5 of the same plain text that is later
        // typed into the login field.
        ServerStore.User me = server.store().addUser("13800000001", ServerStore.md5("secret"));
        me.info.put("user_nickname", "我");
        me.info.put("user_FirstBall", "14");
        //启动页：滑过引导页，点“立即体验”
        LeadingPageActivity leading = Robolectric.buildActivity(LeadingPageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ViewPager guide = (ViewPager) leading.findViewById(R.id.view_pager);
        // Swipes count − 1 times; a three-page adapter, for example, gets two swipes, each of
        // which must advance exactly one page so the last page, which holds btn_enter, is reached.
        for (int page = 1; page < guide.getAdapter().getCount(); page++) {
            swipe(leading, guide);
            assertEquals(page, guide.getCurrentItem());
        }
        // Searched among shown views because findViewById would return the first match even when
        // it is hidden.
        Activity home = open(leading, shown(leading.getWindow().getDecorView(), R.id.btn_enter));
        //游客：六个模块、会员、朋友圈、登录页
        for (int i = 0; i < 6; i++) {
            // Each guest page is closed before the next wheel tap; close also drains anything that
            // page started, so it is never taken for the next page.
            close(wheel(home, i));
        }
        Activity vip = open(home, home.findViewById(R.id.iv_vip));
        menus(vip, R.id.btn_vip_join);
        close(vip);
        close(open(home, home.findViewById(R.id.enter_circle_view)));
        Activity login = open(home, home.findViewById(R.id.user_portrait_view));
        menus(login, R.id.cb_register, R.id.cb_login);
        close(open(login, login.findViewById(R.id.tv_forget_pswd)));
        //登录，回到首页，点开每一处
        ((EditText) touch(login, login.findViewById(R.id.et_account))).setText(me.phone);
        ((EditText) touch(login, login.findViewById(R.id.et_pswd))).setText("secret");
        //从头像来的登录（back=2）登录后打开自己的主页，再是首页
        Activity mine = open(login, login.findViewById(R.id.btn_login));
        // The login tap has already happened, so the home page is the next started intent, read
        // without tapping again.
        home = open(login, null);
        close(mine);
        //首页读到自己的资料（存下自己这个联系人）后，消息和通讯录才打得开
        TestBackend.waitUntil("the user's data", () -> TestBackend.session().getEContactDao().count() > 0);
        close(open(home, home.findViewById(R.id.user_portrait_view)));
        close(open(home, home.findViewById(R.id.setting_check_view)));
        //各页的标签和弹出的菜单
        Activity messages = open(home, home.findViewById(R.id.msg_check_view));
        menus(messages, R.id.menu_collection_view, R.id.menu_message_view, R.id.iv_menu);
        close(messages);
        Activity contacts = open(home, home.findViewById(R.id.info_check_view));
        menus(contacts, R.id.menu_friendship_pending_view, R.id.menu_friendship_request_view, R.id.menu_phone_contacts_view, R.id.menu_friends_view);
        close(contacts);
        Activity circles = wheel(home, 3);
        menus(circles, R.id.menu_recommend_view, R.id.menu_mine_view);
        close(circles);
        // The joined text is empty only when no fault was recorded; otherwise the failure message
        // lists one fault per line.
        assertEquals("", String.join("\n", faults));
    }

    /** 点首页转盘上的第 i 项（从正上方起顺时针每 60 度一项）打开的页面 */
    private Activity wheel(Activity home, int i) throws Exception {
        WheelView wheel = (WheelView) home.findViewById(R.id.wheel_view);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        // The tap lies on a circle of radius 0.39 × the smaller side around the wheel's centre; a
        // 300 px wheel gives 150 − 33 = 117 px.
        float size = Math.min(wheel.getWidth(), wheel.getHeight()), radius = size / 2 - size * 0.11f;
        // Screen y grows downward, so i = 0 gives −90° (straight up) and i = 1 gives −30° (upper
        // right).
        double angle = Math.toRadians(-90 + i * 60);
        tap(home, at[0] + wheel.getWidth() / 2f + radius * (float) Math.cos(angle), at[1] + wheel.getHeight() / 2f + radius * (float) Math.sin(angle));
        return open(home, null);
    }

    /** 点页面上的标签、菜单，查页面和弹出的窗口 */
    private void menus(Activity activity, int... ids) throws Exception {
        // Reads WindowManagerGlobal's root views of all windows by reflection; the list is live,
        // so it later shows popups that a tap adds.
        Field field = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        field.setAccessible(true);
        List<?> windows = (List<?>) field.get(Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null));
        for (int id : ids) {
            // A copy taken before the tap: any root view in the live list that is missing from
            // this copy is a window the tap opened.
            List<Object> before = new ArrayList<>(windows);
            touch(activity, activity.findViewById(id));
            check(activity);
            // Iterates over a copy because removeViewImmediate changes the live list; removing
            // each popup keeps it from covering the next tab and from being seen as new again.
            for (Object window : new ArrayList<>(windows)) {
                if (!before.contains(window)) {
                    check(activity.getClass().getSimpleName() + " popup", (View) window);
                    activity.getWindowManager().removeViewImmediate((View) window);
                }
            }
        }
    }

    /** 点视图的中心；点不到就不往下走了 */
    private View touch(Activity activity, View view) {
        // Checks only this view and its children; any fault found here fails the test at once,
        // because every later step depends on this tap, and the fault also stays in faults.
        int before = faults.size();
        check(activity.getClass().getSimpleName(), view);
        assertEquals("", String.join("\n", faults.subList(before, faults.size())));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Taps the centre, the same point that check tests for cover.
        tap(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        return view;
    }

    private void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // obtain takes (downTime, eventTime, action, x, y, metaState); the up event comes 50 ms
        // after the down, and one second of idle time runs delayed click handlers and activity
        // starts.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** 从右往左划过 ViewPager 的八成宽 */
    private void swipe(Activity activity, ViewPager pager) {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Moves from 90 % to 10 % of the width in eight 10 % steps, 20 ms apart, and lifts at 180
        // ms; a 360 px pager goes from 324 px to 36 px.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + pager.getWidth() * 0.9f, y, 0));
        for (int step = 1; step <= 8; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, at[0] + pager.getWidth() * (0.9f - step * 0.1f), y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, at[0] + pager.getWidth() * 0.1f, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(pager);
    }

    /** 没有画屏，翻页的滚动在这里走完 */
    private static void settle(View pager) {
        // The page animation is normally advanced by drawing through computeScroll; calling it
        // directly after the idle carries the pending page change to its end.
        pager.computeScroll();
        pager.computeScroll();
    }

    /** 点了 touched（null 时已经点过）后打开的页面 */
    private Activity open(Activity from, View touched) throws Exception {
        // A null view means the caller has already tapped.
        if (touched != null) {
            touch(from, touched);
        }
        Intent next = TestBackend.nextStarted(from);
        //登录后（重新）启动的聊天服务读出账号
        Intent service = shadowOf(from.getApplication()).getNextStartedService();
        // The service is only created, which the existing comment says is enough to read the
        // account.
        if (service != null) {
            Robolectric.buildService(SocketChatService.class, service).create();
        }
        // The class is loaded from the intent's component name, so the intent must be explicit;
        // setup runs create, start and resume, then makes the activity visible.
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        controllers.put(opened.get(), opened);
        //第一次打开时盖在上面的操作指引，点一下翻一页
        View pages;
        // The loop is capped at ten taps so an overlay that never goes away cannot loop forever.
        for (int page = 0; page < 10 && (pages = opened.get().findViewById(R.id.vp_guide)) != null; page++) {
            touch(opened.get(), pages);
            settle(pages);
        }
        check(opened.get());
        return opened.get();
    }

    /** 关掉页面；它自己又打开的页面（如游客进朋友圈转到登录页）不再跟进 */
    private void close(Activity activity) {
        activity.finish();
        controllers.remove(activity).pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        // Drains every activity the closed page started, idling between them, so none is taken as
        // a later page.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            shadowOf(getMainLooper()).idle();
        }
    }

    private void check(Activity activity) {
        // Idling first lets pending layout and posted work finish before sizes are read.
        shadowOf(getMainLooper()).idle();
        check(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    /** 记下 view 及其中显示着的控件里 0 px、（不滚动就）不全在屏幕上、或点在中心却落到别的视图上的 */
    private void check(String page, View view) {
        // isShown is false under any hidden ancestor, so returning here also skips the whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Only clickable views and text fields are judged; a view without an id is named by its
        // class.
        if (view.hasOnClickListeners() || view instanceof EditText) {
            String name = page + " " + (view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId()));
            View root = view.getRootView();
            Rect shown = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + ": 0 px");
            } else if (!view.getGlobalVisibleRect(shown) || shown.width() < view.getWidth() || shown.height() < view.getHeight()
                    || shown.right > root.getWidth() || shown.bottom > root.getHeight()) {
                // A view clipped or past the root's edges is excused when any ancestor can scroll
                // it into view.
                if (!scrolls(view)) {
                    faults.add(name + ": off the screen");
                }
            } else {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // Hit-tests from the root at the centre; a hit on the view or one of its
                // descendants (such as a clickable child inside a button) counts as reaching it.
                View hit = target(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                if (!within(hit, view)) {
                    faults.add(name + ": covered by " + (hit == null ? "nothing that takes the touch" : hit.getClass().getSimpleName()));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(page, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** 触摸点落到的视图：后画的子视图在上，收点击的才算 */
    private static View target(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Bounds are half-open, and a view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Later children are tried first, as they are drawn on top.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = target(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // A non-clickable view returns null so that its parent can take the touch; the deepest
        // clickable view wins.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        // Climbs until the parent is not a View, at the top of the hierarchy.
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** 在滚动的容器（列表、翻页、滚动视图）里的，滚过去才看得到 */
    private static boolean scrolls(View view) {
        // Any scrolling ancestor counts, however far up it is.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof AbsListView || parent instanceof ViewPager
                    || parent instanceof RecyclerView || parent instanceof NestedScrollView) {
                return true;
            }
        }
        return false;
    }

    private static View shown(View view, int id) {
        // Depth-first search that returns the first shown match, or null when none is shown.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
