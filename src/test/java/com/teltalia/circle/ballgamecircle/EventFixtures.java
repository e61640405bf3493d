/*
 * Static fixtures shared by the invitation and live-sports tests. They create users and events
 * directly in ServerStore, log a user in to collect offline notices, and drive date pickers,
 * dialogs, activity results and list items under Robolectric. Most of the UI helpers idle the main
 * looper after acting, so posted work runs before the test asserts, and the waits poll through
 * TestBackend.waitUntil.
 */
package com.teltalia.circle.ballgamecircle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.teltalia.circle.ballgamecircle.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 同城邀约与约战测试共用：用户、已有的邀约 / 约战、确认框、选择页的返回结果、收到的通知、详情页的报名者与签到按钮
 */
public class EventFixtures {
    /**
     * One minute in milliseconds, 60,000.
     */
    public static final long MINUTE = 60 * 1000L;
    //约定地点（经度,纬度）与手机定位替身的两个位置："纬度,经度"，近处约 100 米，远处约 11 公里
    public static final String PLACE = "121.5,31.2";
    public static final String NEAR = "31.2009,121.5";
    public static final String FAR = "31.3,121.5";

    public static ServerStore.User user(BallCircleServer server, String phone, String nickname, String sex) {
        ServerStore.User user = server.store().addUser(phone, ServerStore.md5("secret"));
        user.token = "token" + phone;
        user.info.put("user_nickname", nickname);
        user.info.put("user_sex", sex);
        user.info.put("user_FirstBall", "14");
        user.info.put("user_img", "/upload/" + phone + ".png");
        return user;
    }

    //此用户打开应用：聊天服务连上服务器，收到不在线时推送给他的通知
    public static List<EChatMsg> notices(ServerStore.User user, final int count) throws Exception {
        // login comes from TestBackend's static import; the service must be started before the
        // connectivity broadcast can make it connect.
        ServiceController<SocketChatService> service = login(user).startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final EChatMsgDao dao = session().getEChatMsgDao();
        final String uid = user.id;
        TestBackend.waitUntil("the notices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This waits for at least count stored messages for the user, whereas
                // receiveNoticesAs in BpCoachTestSupport needs an exact count.
                return dao.queryBuilder().where(EChatMsgDao.Properties.Self_uid.eq(uid)).count() >= count;
            }
        });
        // The service is destroyed before the read, and the rows are ordered by Id, so they come
        // back in the order they were stored.
        service.destroy();
        return dao.queryBuilder().where(EChatMsgDao.Properties.Self_uid.eq(uid)).orderAsc(EChatMsgDao.Properties.Id).list();
    }

    public static String time(long fromNow) {
        // A fromNow of 30 * MINUTE formats the time 30 minutes from now in
        // ServerStore.DATE_FORMAT; a negative value gives a past time.
        return new SimpleDateFormat(ServerStore.DATE_FORMAT).format(new Date(new Date().getTime() + fromNow));
    }

    public static void fill(ServerStore.Event event, ServerStore store, ServerStore.User owner, String subject, String category, long startFromNow) {
        // The id comes from the store first, so the image path can be built from it.
        event.id = store.newId();
        event.owner = owner.id;
        event.subject = subject;
        event.goal = subject + "，来吧";
        event.imgs = "/upload/" + event.id + ".jpg";
        event.payway = "AA制";
        event.startTime = time(startFromNow);
        event.address = "上海市徐汇区";
        event.place = "徐家汇体育公园";
        event.category = category;
        event.locationXY = PLACE;
        event.area = "中国 上海市 上海市";
        event.CRTDATE = time(0);
    }

    public static ServerStore.Invitation invitation(ServerStore store, ServerStore.User owner, String subject, String category, long startFromNow) {
        ServerStore.Invitation inv = new ServerStore.Invitation();
        fill(inv, store, owner, subject, category, startFromNow);
        // Fixtures are stored under their own id, so tests can look them up by that id.
        store.invitations.put(inv.id, inv);
        return inv;
    }

    public static ServerStore.LiveSports liveSports(ServerStore store, ServerStore.User owner, String subject, String category, long startFromNow) {
        ServerStore.LiveSports ls = new ServerStore.LiveSports();
        fill(ls, store, owner, subject, category, startFromNow);
        // The end is 120 * MINUTE, or 7,200,000 ms, after the start.
        ls.endTime = time(startFromNow + 120 * MINUTE);
        ls.averagePrice = "50";
        ls.inviteCount = "2";
        store.liveSports.put(ls.id, ls);
        return ls;
    }

    //确认框点“确定”
    public static void confirm(final String message) throws Exception {
        //确认框可能在一次网络请求之后才弹出
        waitUntil("the dialog " + message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
                // The dialog's message text must match exactly, so a different wording keeps
                // waiting until the timeout.
                return shown != null && shown.isShowing() && message.equals(((TextView) shown.findViewById(android.R.id.message)).getText().toString());
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    //选择页（图片、位置、主题、录音……）把结果交回它的调用者
    public static Intent returnResult(Activity activity, Class<? extends Activity> screen, int resultCode, Intent result) {
        // getNextStartedActivity takes the intent off the started queue, so each request is
        // checked and answered only once.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, resultCode, result);
        shadowOf(getMainLooper()).idle();
        return request;
    }

    public static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return request;
    }

    //被启动的页面（主题、录音……）结束后，它的结果交回启动它的页面
    public static void handBack(Activity caller, Intent request, Activity screen) {
        assertTrue(screen.isFinishing());
        // The result code and intent are the ones the screen set before it finished.
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    //点 trigger 弹出日期选择框，选 days 天后，接着弹出的时间选择框选 hour:minute
    public static void pickDateTime(Activity activity, View trigger, int days, int hour, int minute) {
        trigger.performClick();
        shadowOf(getMainLooper()).idle();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Both pickers are found by tag on the framework fragment manager; confirming the date
        // must open a "timePicker" fragment, or the lookup below fails.
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Calendar.add rolls over month ends, and MONTH is zero-based, as updateDate expects. For
        // example, days 1 with 20:00 picks tomorrow at 20:00.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    //选择框（付费方式、性别）点“确定”选中默认项
    public static void pickDefault() {
        shadowOf(getMainLooper()).idle();
        // clickText comes from TestBackend's static import and clicks the view showing that text
        // in the dialog's window.
        clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        shadowOf(getMainLooper()).idle();
    }

    //列表（含“正在加载...”的底部）显示 count 项
    public static void shows(final RecyclerView recycler, final int count) throws Exception {
        waitUntil(count + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count includes the "loading" footer item.
                return recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count;
            }
        });
        shadowOf(getMainLooper()).idle();
    }

    //列表第 position 项上 id 视图的文字（不在屏幕上的项也照列表的方式取出来看）
    public static String itemText(RecyclerView recycler, int position, int id) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    //按钮显示 text
    public static void showsText(final Button button, final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(button.getText().toString());
            }
        });
    }

    //详情页（邀约、约战）的发布者勾选第一位报名者
    public static void pickFirstApplicant(Activity detail) throws Exception {
        final GridView applicants = (GridView) detail.findViewById(R.id.gv_people_who_take_part_in);
        waitUntil("the applicant", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs exactly one applicant cell in the grid.
                return applicants.getChildCount() == 1;
            }
        });
        ((CheckBox) applicants.getChildAt(0).findViewById(R.id.cb_bianji)).performClick();
    }

    //详情页的签到按钮，详情载入完（载入中的视图隐去）再点
    public static View checkInButton(Activity detail) throws Exception {
        final View checkIn = detail.findViewById(R.id.btn_check_in);
        waitUntil("the check-in button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading view is looked up from the root view, so it has to be hidden as well
                // as the button showing.
                return checkIn.getVisibility() == View.VISIBLE && checkIn.getRootView().findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        return checkIn;
    }
}
