/*
 * Robolectric tests for the coach platform: browsing and filtering coaches, a coach's page,
 * publishing a course, coach certification, student reviews, applying to a course, choosing
 * students, check-in, evaluation and a user's coach page. The private helpers `coach` and `course`
 * write records straight into `server.store()`. Course times come from `clock`, based on the app
 * clock, so a course can start ahead of now or have already ended. Each test drives the screens
 * through clicks, dialog and popup answers and simulated activity results. It then checks the
 * views and the stored records, such as winners, applicants, hearts, points and notices delivered
 * to another user.
 */
package com.teltalia.circle.ballgamecircle.ui.coachplatform;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.BpCoachTestSupport;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.bpcomment.BPCommentAddTextActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.UserDetailCoachPlatformActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.WaterFallActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.module.CoachPlatformActivity;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.widget.WaterfallImages;
import com.teltalia.circle.ballgamecircle.widget.ratingbar.MyRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.teltalia.circle.ballgamecircle.EventFixtures.MINUTE;
import static com.teltalia.circle.ballgamecircle.TestBackend.snackbar;
import static com.teltalia.circle.ballgamecircle.TestBackend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoachPlatformTest extends BpCoachTestSupport {
    /**
     * Creates the coach record for `user` from two parallel arrays, so keys and values must keep
     * the same length and order. It is stored under the user's id, so a second call for the same
     * user replaces the first. isAuth is "0" and the note is always "十年教龄". The returned coach
     * lets tests add results and comments directly.
     */
    private ServerStore.Coach coach(ServerStore.User user, String category) {
        ServerStore.Coach coach = new ServerStore.Coach();
        String[] keys = {"coachId", "user_id", "coachNote", "category", "nickName", "isAuth", "CRTDATE"};
        String[] values = {server.store().newId(), user.id, "十年教龄", category, user.nickname(), "0", ServerStore.now()};
        for (int i = 0; i < keys.length; i++) coach.info.put(keys[i], values[i]);
        server.store().coaches.put(user.id, coach);
        return coach;
    }

    //教练的课程：开始于应用时钟的 start 分钟后，两小时，人数上限 cap，在 "经度,纬度" xy
    private ServerStore.Course course(ServerStore.User coachUser, long start, String cap, String xy) {
        // Stores the course under a fresh id, which is also its coachSourceId. A start of 24*60
        // gives a course one day ahead ending two hours after that, while -180 gives one that
        // started three hours ago and ended an hour ago. Category is always "14" and the new price
        // always "150".
        ServerStore.Course course = new ServerStore.Course();
        String id = server.store().newId();
        String[] keys = {"coachSourceId", "user_id", "csName", "csImgs", "csImg", "csText", "csOldPrice", "csNewPrice", "csServiceTime",
                "end_Time", "csStatus", "csServiceAddress", "csLocaionXY", "student_count", "area", "category", "CRTDATE"};
        String[] values = {id, coachUser.id, "篮球入门", "/upload/cs.png", "/upload/cs.png", "运球与投篮", "200", "150", clock(start * MINUTE),
                clock((start + 120) * MINUTE), "自备", "世纪公园", xy, cap, "中国 上海市 上海市", "14", ServerStore.now()};
        for (int i = 0; i < keys.length; i++) course.info.put(keys[i], values[i]);
        server.store().courses.put(id, course);
        return course;
    }

    //应用的时钟（Robolectric 的）之后 offset 毫秒
    private static String clock(long offset) {
        // Offsets from DateUtils.getCurrentTime instead of the system clock, formatted with the
        // store's date pattern in the default time zone.
        return new SimpleDateFormat(ServerStore.DATE_FORMAT).format(new Date(DateUtils.getCurrentTime() + offset));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void browseCoachesAndFilter() throws Exception {
        //小数点写作逗号的地区，距离照样显示
        Locale.setDefault(Locale.GERMANY);
        EFirstLogin first = new EFirstLogin();
        first.setCoach_first(1);
        session.getEFirstLoginDao().insert(first);
        me.location = "121.50,31.20";
        other.info.put("user_sex", "女");
        ServerStore.User third = user("13800000303", "王教练");
        third.info.put("user_sex", "男");
        coach(other, "14");
        course(other, 24 * 60, "5", "121.51,31.20");
        coach(third, "12");
        // Two coaches exist, the female other with a course and the male third without one, and
        // both are listed before any filter applies.
        CoachPlatformActivity activity = Robolectric.buildActivity(CoachPlatformActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof GuideFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitForCount(list, 2);

        activity.findViewById(R.id.add_filter_view).performClick();
        popupClick(R.id.coach_platform_filter);
        Intent request = next(activity, CoachPlatformFilterActivity.class);
        //还不知道自己所在的城市时，“按城市”不改地区
        CoachPlatformFilterActivity noCity = Robolectric.buildActivity(CoachPlatformFilterActivity.class, request).setup().get();
        noCity.findViewById(R.id.filter_as_city_view).performClick();
        assertEquals("无", ((TextView) noCity.findViewById(R.id.tv_site)).getText().toString());
        //筛选页的“按城市”：地区还是“无”时填上自己所在的城市
        EContact self = new EContact();
        // The city comes from my own EContact row, matched by uid, and the second filter screen
        // copies its location into tv_site.
        self.setUid(me.id);
        self.setLocation("中国 浙江省 杭州市");
        session.getEContactDao().insert(self);
        CoachPlatformFilterActivity filter = Robolectric.buildActivity(CoachPlatformFilterActivity.class, request).setup().get();
        filter.findViewById(R.id.filter_as_city_view).performClick();
        assertEquals("中国 浙江省 杭州市", ((TextView) filter.findViewById(R.id.tv_site)).getText().toString());
        // The filter result carries only sex "女". After it the list keeps just other, showing her
        // nickname, "篮球教练" for category 14, the distance and her course's new price of 150.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("sex", "女"));
        waitForCount(list, 1);
        View item = item(list, 0);
        assertEquals(Arrays.asList("球友", "篮球教练", "0.95km", "150"), Arrays.asList(text(item, R.id.tv_nick_name),
                text(item, R.id.tv_name), text(item, R.id.tv_date), text(item, R.id.tv_average_price)));
        item.performClick();
        assertEquals(other.id, next(activity, CoachPlatformDetailActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void coachPageWithAchievementsCoursesReviewsAndReport() throws Exception {
        // One achievement with one image and one caption; opening the achievements row must put
        // exactly those into the static lists that WaterFallActivity reads from WaterfallImages.
        ServerStore.Coach coach = coach(other, "14");
        Map<String, String> result = new LinkedHashMap<>();
        result.put("ownResultId", "r1");
        result.put("imgs", "/upload/r1.png");
        result.put("text", "市赛冠军");
        coach.results.add(result);
        String courseId = course(other, 24 * 60, "5", "121.52,31.23").info.get("coachSourceId");
        CoachPlatformDetailActivity activity = Robolectric.buildActivity(CoachPlatformDetailActivity.class,
                new Intent().putExtra("user_id", other.id)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        //页头与一门课程
        waitForCount(list, 2);
        View header = item(list, 0);
        assertEquals("球友", text(header, R.id.tv_nick_name));
        header.findViewById(R.id.rl_personal_achievement).performClick();
        next(activity, WaterFallActivity.class);
        assertEquals(Arrays.asList("/upload/r1.png"), WaterfallImages.getImageUrls());
        assertEquals(Arrays.asList("市赛冠军"), WaterfallImages.getImageDetails());
        // The reviews row opens the student-comment screen for this coach, and the course row
        // opens the course detail by coachSourceId.
        header.findViewById(R.id.rl_student_comment).performClick();
        assertEquals(other.id, next(activity, CoachPlatformStudentCommentActivity.class).getStringExtra("user_id"));
        item(list, 1).performClick();
        assertEquals(courseId, next(activity, CoachPlatformCourseDetailActivity.class).getStringExtra("coach_source_id"));

        activity.findViewById(R.id.iv_menu).performClick();
        popupClick(R.id.menu_report_view);
        Intent report = next(activity, ReportKindCategoryActivity.class);
        // Reporting a coach page uses type 8, with the coach's user id as uid.
        assertEquals(Arrays.asList(other.id, 8), Arrays.asList(report.getStringExtra("uid"), report.getIntExtra("type", 0)));
    }

    //日期选择（类型 4/5）之后是时间选择
    private static void pickDateTime(Activity activity, Calendar day, int hour) {
        // Each idle lets a dialog fragment be shown before it is looked up by tag. Confirming the
        // date opens the time picker, whose minutes are always set to 0, and the last idle runs
        // whatever the time confirmation posted.
        shadowOf(getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void publishACourseThenDeleteAnAchievement() throws Exception {
        CoachPlatformCreateActivity activity = Robolectric.buildActivity(CoachPlatformCreateActivity.class).setup().get();
        View loading = activity.findViewById(R.id.loading_view);
        activity.findViewById(R.id.btn_publish_course).performClick();
        // Publishing an empty form fails first on the pictures, with "图片未设置成功" (pictures not set).
        waitForToast("图片未设置成功");
        activity.findViewById(R.id.iv_add_pic).performClick();
        pickPhoto(activity, loading);
        activity.findViewById(R.id.iv_add_pic1).performClick();
        pickPhoto(activity, loading);
        ((EditText) activity.findViewById(R.id.et_course_name)).setText("篮球入门");
        activity.findViewById(R.id.rl_old_price).performClick();
        // Each price row opens a dialog whose editText is answered; the student count of 2 comes
        // back as student_count below.
        answerDialog(R.id.editText, "200");
        activity.findViewById(R.id.rl_new_price).performClick();
        answerDialog(R.id.editText, "150");
        activity.findViewById(R.id.rl_student_count).performClick();
        answerDialog(R.id.editText, "2");
        ((EditText) activity.findViewById(R.id.et_course_detail)).setText("运球与投篮");
        Calendar day = Calendar.getInstance();
        // The course day is one day after the app clock, so both picked times lie in the future.
        day.setTimeInMillis(DateUtils.getCurrentTime() + 24 * 60 * MINUTE);
        activity.findViewById(R.id.rl_service_time).performClick();
        pickDateTime(activity, day, 10);
        activity.findViewById(R.id.rl_end_time).performClick();
        // A 20:00 end after a 10:00 start spans ten hours, outside the half hour to six hours the
        // later toast demands; the retry with 12:00 spans two hours and passes.
        pickDateTime(activity, day, 20);
        activity.findViewById(R.id.ll_equip_status).performClick();
        TestBackend.clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((EditText) activity.findViewById(R.id.et_profile)).setText("十年教龄");
        ((EditText) activity.findViewById(R.id.et_coach_name)).setText("李教练");
        GridView balls = (GridView) activity.findViewById(R.id.gv_ball_type);
        // Grid position 4 of the ball types is the choice stored as category "14".
        balls.getAdapter().getView(4, null, balls).findViewById(R.id.cb_bianji).performClick();
        activity.findViewById(R.id.rl_location_check).performClick();
        pick(activity, WatchLocationActivity.class, new Intent().putExtra("name", "世纪公园").putExtra("latlng", "121.52,31.23"));
        // The area is set by calling onAreaChosen directly instead of going through a picker.
        activity.onAreaChosen("中国 上海市 上海市");
        activity.findViewById(R.id.btn_publish_course).performClick();
        waitForToast("课程的结束时间应为课程开始后的半小时至6小时内");
        activity.findViewById(R.id.rl_end_time).performClick();
        pickDateTime(activity, day, 12);
        activity.findViewById(R.id.btn_publish_course).performClick();
        // Success grants the daily first-publish bonus, which shows below as me.points == 2.
        waitForToast("课程发布成功,今日首次发布+2积分。");

        ServerStore.Course course = server.store().courses.values().iterator().next();
        // The pattern ends in a space so the date prefix joins the picked hours into the stored
        // form, for example day plus "10:00:00".
        String start = new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime());
        assertEquals(Arrays.asList("篮球入门", "200", "150", "2", start + "10:00:00", start + "12:00:00", "提供装备", "世纪公园", "121.52,31.23", "14"),
                Arrays.asList(course.info.get("csName"), course.info.get("csOldPrice"), course.info.get("csNewPrice"), course.info.get("student_count"),
                        course.info.get("csServiceTime"), course.info.get("end_Time"), course.info.get("csStatus"), course.info.get("csServiceAddress"),
                        course.info.get("csLocaionXY"), course.info.get("category")));
        final ServerStore.Coach coach = server.store().coaches.get(me.id);
        // Publishing also stores my coach record with the profile text, the coach name and one
        // achievement.
        assertEquals(Arrays.asList("十年教龄", "李教练", 1), Arrays.asList(coach.info.get("coachNote"), coach.info.get("nickName"), coach.results.size()));
        assertEquals(2, me.points);

        //再次打开时带出个人成就，删掉它
        final CoachPlatformCreateActivity again = Robolectric.buildActivity(CoachPlatformCreateActivity.class).setup().get();
        // Reopening the form loads the stored achievement back into the gallery; deleting its
        // first child and confirming removes that result on the server.
        waitFor("the achievement", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) again.findViewById(R.id.ll_gallery)).getChildCount() == 2;
            }
        });
        ((ViewGroup) again.findViewById(R.id.ll_gallery)).getChildAt(0).findViewById(R.id.iv_delete_image).performClick();
        answerDialog(0, null);
        waitFor("the achievement deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coach.results.isEmpty();
            }
        });
    }

    @Test
    public void coachCertificationFromThePublishForm() throws Exception {
        // The certification screen is reached from the publish form's authentication row, and the
        // intent it started is used to build it.
        CoachPlatformCreateActivity create = Robolectric.buildActivity(CoachPlatformCreateActivity.class).setup().get();
        create.findViewById(R.id.rl_authentication).performClick();
        CoachPlatformAuthenticationActivity activity = Robolectric.buildActivity(CoachPlatformAuthenticationActivity.class,
                next(create, CoachPlatformAuthenticationActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_real_name)).setText("李明");
        ((EditText) activity.findViewById(R.id.et_id_card)).setText("123");
        activity.findViewById(R.id.btn_coach_authentication).performClick();
        // These checks are read straight from the latest toast with no wait: a three-digit id
        // fails the format check, and a well-formed 18-character id still fails until both id-card
        // photos are added.
        assertEquals("身份证格式不正确,请重新输入。", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_id_card)).setText("310101199001011234");
        activity.findViewById(R.id.btn_coach_authentication).performClick();
        assertEquals("请将您的个人信息填写完整", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_add_id_card1).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));
        activity.findViewById(R.id.iv_add_id_card2).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));
        activity.findViewById(R.id.btn_coach_authentication).performClick();
        waitForToast("恭喜您提交成功，我们会安排工作人员尽快进行审核！");
        // The application is stored with kind coachAuth, my id, the name and the id number in
        // list1 to list3, and both uploaded photo paths in list4 and list5.
        Map<String, String> application = server.store().applications.get(0);
        assertEquals(Arrays.asList("coachAuth", me.id, "李明", "310101199001011234"), Arrays.asList(application.get("kind"),
                application.get("list1"), application.get("list2"), application.get("list3")));
        assertTrue(application.get("list4").startsWith("/upload/") && application.get("list5").startsWith("/upload/"));
    }

    @Test
    public void onlyStudentsWriteReviews() throws Exception {
        final ServerStore.Coach coach = coach(other, "14");
        ServerStore.Course course = course(other, -3 * 24 * 60, "5", "121.52,31.23");
        final CoachPlatformStudentCommentActivity notYet = Robolectric.buildActivity(CoachPlatformStudentCommentActivity.class,
                new Intent().putExtra("user_id", other.id)).setup().get();
        waitForCount((RecyclerView) notYet.findViewById(R.id.recycler_view), 0);
        assertEquals(View.INVISIBLE, notYet.findViewById(R.id.tv_comment).getVisibility());

        // Adding me to winners is what makes the second screen show tv_comment.
        course.winners.add(me.id);
        final CoachPlatformStudentCommentActivity activity = Robolectric.buildActivity(CoachPlatformStudentCommentActivity.class,
                new Intent().putExtra("user_id", other.id)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitForCount(list, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_comment).getVisibility());
        activity.findViewById(R.id.tv_comment).performClick();
        Intent request = next(activity, CoachPlatformAddCommentActivity.class);
        final CoachPlatformAddCommentActivity add = Robolectric.buildActivity(CoachPlatformAddCommentActivity.class, request).setup().get();
        ((MyRatingBar) add.findViewById(R.id.rating_professional)).getChildAt(4).performClick();
        ((MyRatingBar) add.findViewById(R.id.rating_communication)).getChildAt(3).performClick();
        ((MyRatingBar) add.findViewById(R.id.rating_in_time)).getChildAt(4).performClick();
        // Stars are zero-based children of each rating bar, so child 4 scores 5 and child 3 scores
        // 4, giving majorScore 5, communicationScore 4 and onTimeScore 5.
        add.findViewById(R.id.rl_comment).performClick();
        pick(add, BPCommentAddTextActivity.class, new Intent().putExtra("text", "讲得清楚"));
        add.findViewById(R.id.iv_add_pic).performClick();
        pickPhoto(add, add.findViewById(R.id.loading_view));
        // Snapshot of the stored file keys after the first photo; the saved review must point at
        // one of these, not at the second photo uploaded later.
        final Set<String> firstUpload = new HashSet<>(server.store().files.keySet());
        //第二张图还没传完就删掉
        add.findViewById(R.id.iv_add_pic).performClick();
        choosePhoto(add, TestBackend.photo().getPath());
        ((LinearLayout) add.findViewById(R.id.ll_gallery)).getChildAt(1).findViewById(R.id.iv_delete_image).performClick();
        // The second upload still reaches the server after its image is removed; the wait covers
        // both that and the spinner hiding, so the review is sent with no upload pending.
        waitFor("the second upload", () -> server.store().files.size() > firstUpload.size()
                && add.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        add.findViewById(R.id.btn_create_comment).performClick();
        waitFor("the review saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The add screen's result intent is passed back by hand, and that makes the review list
        // reload to one row.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitForCount(list, 1);
        Map<String, String> review = coach.comments.get(0);
        assertEquals(Arrays.asList(me.id, "讲得清楚", "5", "4", "5"), Arrays.asList(review.get("user_id"), review.get("studentCommentNote"),
                review.get("majorScore"), review.get("communicationScore"), review.get("onTimeScore")));
        assertTrue(firstUpload.contains(review.get("studentCommentImgs")));
    }

    @Test
    public void aReviewWithoutPicturesShowsNoVipOrLevelBadges() throws Exception {
        // A review whose studentCommentImgs is empty; its row must hide iv_diamond with GONE and
        // leave iv_cup1 INVISIBLE.
        Map<String, String> review = new LinkedHashMap<>();
        String[] keys = {"user_id", "studentCommentNote", "majorScore", "communicationScore", "onTimeScore", "studentCommentImgs", "CRTDATE"};
        String[] values = {me.id, "不错", "5", "5", "5", "", ServerStore.now()};
        for (int i = 0; i < keys.length; i++) review.put(keys[i], values[i]);
        coach(other, "14").comments.add(review);
        CoachPlatformStudentCommentActivity activity = Robolectric.buildActivity(CoachPlatformStudentCommentActivity.class,
                new Intent().putExtra("user_id", other.id)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitForCount(list, 1);
        View row = item(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.iv_diamond).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_cup1).getVisibility());
    }

    @Test
    public void aCheckedInStudentWhoPickedStudentsOfTheirOwnTodayCanStillEvaluate() throws Exception {
        //我也是教练，今天已为自己的课选定过学员
        coach(me, "14");
        // didToday records one student choice by me today, made as coach of my own course.
        server.store().didToday(me.id, "winner", 0);
        coach(other, "14");
        ServerStore.Course course = course(other, -180, "5", "121.52,31.23");
        course.winners.add(me.id);
        course.checked.add(me.id);
        CoachPlatformCourseDetailActivity activity = Robolectric.buildActivity(CoachPlatformCourseDetailActivity.class,
                new Intent().putExtra("coach_source_id", course.info.get("coachSourceId"))).setup().get();
        final View evaluate = activity.findViewById(R.id.btn_evaluate);
        waitFor("the evaluate button", () -> evaluate.getVisibility() == View.VISIBLE);
        assertEquals("评价", text(activity.findViewById(android.R.id.content), R.id.btn_evaluate));
    }

    @Test
    public void studentAppliesAndCancelsAndTheCoachIsNotified() throws Exception {
        coach(other, "14");
        final ServerStore.Course course = course(other, 24 * 60, "2", "121.52,31.23");
        CoachPlatformCourseDetailActivity activity = Robolectric.buildActivity(CoachPlatformCourseDetailActivity.class,
                new Intent().putExtra("coach_source_id", course.info.get("coachSourceId"))).setup().get();
        final TextView apply = (TextView) activity.findViewById(R.id.btn_apply);
        for (final String next : new String[]{"取消报名", "报名参加"}) {
            waitFor("the apply button", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return apply.getVisibility() == View.VISIBLE && !next.equals(apply.getText().toString());
                }
            });
            apply.performClick();
            answerDialog(0, null);
            waitFor(next, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return next.equals(apply.getText().toString());
                }
            });
            assertEquals("取消报名".equals(next), course.applicants.contains(me.id));
        }
        // Logged in as the coach, two notices of kind 21 arrive; the first is stored with status 1
        // and carries the course id as record_id, the second with status 0.
        receiveNoticesAs(other, 21, 2);
        assertEquals(Arrays.asList(1, 0), Arrays.asList(session.getEChatMsgDao().loadAll().get(0).getStatus(),
                session.getEChatMsgDao().loadAll().get(1).getStatus()));
        assertEquals(course.info.get("coachSourceId"), session.getEChatMsgDao().loadAll().get(0).getRecord_id());
    }

    //勾选报名者列表中的第一位
    private static void pickFirstApplicant(CoachPlatformCourseDetailActivity activity) throws Exception {
        // Waits for the applicant grid to fill, then clicks the checkbox on a view the adapter
        // builds for position 0, not on a laid-out child.
        final GridView applicants = (GridView) activity.findViewById(R.id.gv_people_who_take_part_in);
        waitFor("the applicants", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return applicants.getAdapter() != null && applicants.getAdapter().getCount() > 0;
            }
        });
        applicants.getAdapter().getView(0, null, applicants).findViewById(R.id.cb_bianji).performClick();
    }

    @Test
    public void coachPicksWithinCapacityChecksInAndEvaluates() throws Exception {
        coach(me, "14");
        ServerStore.User third = user("13800000303", "小张");
        // Capacity "1", starting in 30 minutes, with two applicants.
        final ServerStore.Course course = course(me, 30, "1", "121.52,31.23");
        course.applicants.addAll(Arrays.asList(other.id, third.id));
        final CoachPlatformCourseDetailActivity activity = Robolectric.buildActivity(CoachPlatformCourseDetailActivity.class,
                new Intent().putExtra("coach_source_id", course.info.get("coachSourceId"))).setup().get();
        pickFirstApplicant(activity);
        answerDialog(0, null);
        waitFor("the student chosen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView chosen = (GridView) activity.findViewById(R.id.gv_people_who_join_course);
                return chosen.getAdapter() != null && chosen.getAdapter().getCount() == 1;
            }
        });
        assertEquals(Collections.singletonList(other.id), course.winners);
        // A second pick with the only place taken shows "已超过课程人数上限" (capacity exceeded) at once,
        // before any confirmation.
        pickFirstApplicant(activity);
        assertEquals("已超过课程人数上限", snackbar(activity));

        //学员已在手机上签到；教练还没有定位时不能签到
        course.checked.add(other.id);
        activity.findViewById(R.id.btn_check_in).performClick();
        answerDialog(0, null);
        waitFor("the no-position notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snackbar(activity).startsWith("获取当前位置失败了");
            }
        });
        //到了课程地点（定位替身，约 100 米）签到
        System.setProperty("ballcircle.location", "31.2309,121.52");
        // The property is read as latitude,longitude while csLocaionXY is longitude,latitude;
        // 0.0009° of latitude from 31.23 is about 0.1 km.
        activity.findViewById(R.id.btn_check_in).performClick();
        answerDialog(0, null);
        // Check-in grants the daily bonus, which brings me to 2 points.
        waitForToast("实地签到成功,今日首次签到+2积分。");
        assertEquals(2, me.points);
        final View evaluate = activity.findViewById(R.id.btn_evaluate);
        waitFor("the evaluate button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return evaluate.getVisibility() == View.VISIBLE;
            }
        });
        evaluate.performClick();
        answerDialog(0, null);
        // The evaluation popup lists the chosen students in gv_battle; marking the first and
        // confirming stores heart "1" under the key my id + ">" + other's id.
        GridView students = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_battle);
        students.getAdapter().getView(0, null, students).findViewById(R.id.iv_red_or_black).performClick();
        popupClick(R.id.btn_confirm);
        waitForToast("评论成功,今日首次评论+1积分");
        assertEquals("1", course.hearts.get(me.id + ">" + other.id));
        //被选中的学员上线后收到 22 号通知
        receiveNoticesAs(other, 22, 1);
        assertEquals(course.info.get("coachSourceId"), session.getEChatMsgDao().loadAll().get(0).getRecord_id());
    }

    @Test
    public void coachChoosesStudentsOnThreeCoursesADayAtMost() throws Exception {
        coach(me, "14");
        ServerStore.Course course = course(me, 24 * 60, "5", "121.52,31.23");
        course.applicants.add(other.id);
        // Three recorded choices today reach the limit, so the next one is refused with a toast
        // read straight away and no winner is stored.
        for (int i = 0; i < 3; i++) server.store().didToday(me.id, "winner", 0);
        CoachPlatformCourseDetailActivity activity = Robolectric.buildActivity(CoachPlatformCourseDetailActivity.class,
                new Intent().putExtra("coach_source_id", course.info.get("coachSourceId"))).setup().get();
        pickFirstApplicant(activity);
        answerDialog(0, null);
        assertEquals("每天只能选定三场课程", ShadowToast.getTextOfLatestToast());
        assertTrue(course.winners.isEmpty());
    }

    @Test
    public void myCoursesOnMyPageAndAnotherUsersCoachPage() throws Exception {
        coach(me, "14");
        course(me, 24 * 60, "5", "121.52,31.23");
        coach(other, "12");
        ServerStore.Course hers = course(other, 24 * 60, "5", "121.52,31.23");
        hers.info.put("csName", "网球进阶");
        hers.applicants.add(me.id);
        UserDetailCoachPlatformActivity page = Robolectric.buildActivity(UserDetailCoachPlatformActivity.class,
                new Intent().putExtra("pageUid", me.id)).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        waitForCount(list, 1);
        assertEquals("篮球入门", text(item(list, 0), R.id.tv_subject_name));
        page.findViewById(R.id.menu_invitation_sign_up).performClick();
        waitFor("the applied tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网球进阶".equals(text(item(list, 0), R.id.tv_subject_name));
            }
        });

        //从自己的页面发布课程，回来后列表刷新
        page.findViewById(R.id.add_filter_view).performClick();
        popupClick(R.id.coach_platform_create);
        Intent request = next(page, CoachPlatformCreateActivity.class);
        // The new course is written to the store before the simulated result with result=true
        // arrives, so the reload finds two courses.
        course(me, 48 * 60, "5", "121.52,31.23");
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", true));
        waitForCount(list, 2);

        // Opening another user's page forwards at once to their coach page with fromPersonalPage
        // true, and the page finishes itself.
        UserDetailCoachPlatformActivity theirs = Robolectric.buildActivity(UserDetailCoachPlatformActivity.class,
                new Intent().putExtra("pageUid", other.id)).setup().get();
        Intent coachPage = next(theirs, CoachPlatformDetailActivity.class);
        assertEquals(other.id, coachPage.getStringExtra("user_id"));
        assertTrue(coachPage.getBooleanExtra("fromPersonalPage", false) && theirs.isFinishing());
    }
}
