/*
 * Shows one coach course, identified by the coach_source_id intent extra, and lets the viewer act
 * on it either as the owning coach or as a student. loadCourseDetailInfo fetches the detail on an
 * IO thread. On code "0" it stores the result in detailBody and calls initData, which refills the
 * applicant and selected-student lists shared with two grid adapters, sets the role and progress
 * flags, and has changeBtnState pick which of the apply, check-in and evaluate buttons to show.
 * Each button opens a confirm dialog whose action makes a REST call, and a success or a local
 * broadcast reloads the detail. Check-in also depends on the distance that loadLocation computes
 * from coordinates stored by the location listener.
 */
package com.teltalia.circle.ballgamecircle.ui.coachplatform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseDetailInfoBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.TargetDetailActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.map.LocationCheckActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.NoScrollView;
import com.teltalia.circle.ballgamecircle.widget.autoscrollviewpager.AutoScrollViewPager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is the click listener for its own back view, location row, target row and three
 * action buttons; onClick dispatches on the view id.
 */
public class CoachPlatformCourseDetailActivity extends Activity implements View.OnClickListener {

    private static final int UPDATE_TIME = 0;
    /**
     * Action codes handed to showConfirmDialog and switched on in its positive button. Their
     * values only need to differ from each other.
     */
    private static final int APPLY = 567;
    private static final int CHECK_IN = 578;// 确认签到
    private static final int EVALUATE = 587;

    /**
     * 广播接收器
     */
    BroadcastReceiver lastMsgUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any local broadcast on the refresh action registered in initViews reloads the whole
            // course detail. The receiver stays registered until onDestroy.
            loadCourseDetailInfo();
        }
    };


    private TextView tv;
    private NoScrollView gv_people_who_take_part_in;//报名的人
    private NoScrollView gv_people_who_join_course;//报名成功的人
    private RoundedImageView replace_pic_1;
    private RoundedImageView replace_pic_2;
    private TextView tv_student_count;
    private TextView tv_in_time;
    private RelativeLayout rl_target_detail;
    private TextView tv_course_student_count;
    private TextView tv_service_place;
    private RelativeLayout rl_location_check;
    private TextView tv_service_time;
    private TextView tv_equipment_status;
    private TextView tv_activity_detail;
    private ImageView iv_sex;
    private TextView tv_nick_name;
    private RoundedImageView riv_head_portrait;
    private TextView tv_new_price;
    private TextView tv_old_price;
    private LinearLayout back_view;
    private Button btn_apply;
    private Button btn_check_in;

    private Button btn_evaluate;
    private TextView tv_course_name;
    private AutoScrollViewPager vp_back_ground;
    /**
     * Image paths from splitting csImgs on commas. The field stays null until a course with a
     * non-empty csImgs loads, and GalleryAdapter reports zero pages while it is null.
     */
    private String[] backImgs;
    private Context context;

    private TextView tv_professional;
    private TextView tv_communication;

    /**
     * The adapters keep a reference to this same list object. initData therefore clears and
     * refills it in place before notifying, because assigning a new list would leave the grid on
     * the old data.
     */
    private List<CoachPlatformCourseDetailInfoBody.DataEntity.ApplyListEntity> applyInfoList = new ArrayList<>();
    private AttendAdapter mAttendAdapter;
    private BattleAdapter mJoinCourseAdapter;
    /**
     * Shared the same way with mJoinCourseAdapter. openEvaluatePopWindow also copies from it, and
     * the capacity check in AttendAdapter reads its size.
     */
    private List<CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity> applyWinnerInfoList = new ArrayList<>();
    private boolean mCoachCourse = false;//课程详情是否是教练自己的课程
    private boolean applySucceed = false;//报名成功？
    /**
     * True when the current uid appears in the selected-student list. changeBtnState uses it for a
     * non-coach viewer to choose between the check-in flow and the apply flow.
     */
    private boolean joinSucceed = false;
    private boolean isChecked = false;//是否签到
    private boolean isEvaluate = false;//是否反馈评价过了
    String alertMessage = "";//提示信息

    /**
     * Course id read from the launching intent. It is sent with every course request and with the
     * broadcast-triggered reload.
     */
    private String coach_source_id;
    /**
     * Stays null until the first detail response with code "0". Click handlers and initData guard
     * against null, but loadLocation and the adapters read it directly.
     */
    private CoachPlatformCourseDetailInfoBody.DataEntity detailBody;

    private double longitude;//当前位置的经纬度
    private double latitude;


    /**
     * Guards that the check-in dialog tests in a fixed order. changeBtnState resets and sets the
     * time flag on each call, and initData sets the two student-count flags.
     */
    private boolean CHECK_IN_TIME_FALSE = false;
    private boolean CHECK_IN_LOCATION_FALSE = false;
    private boolean CHECK_IN_STUDENT_COUNT_FALSE = false;//没有报名成功的学生
    private boolean CHECK_IN_NO_STUDENT_FALSE = false;//没有学生报名
    /**
     * Distance in meters between the device and the course location, as returned by DistanceUtil.
     * The value -1 means no fix has been used yet, and checkIn reports a location failure in that
     * case.
     */
    private double distance = -1;// 两点间的距离
    private LocationClient locationClient = null;
    private String today_wincount;//今日报名成功次数
    private String today_heartcount;//今日心的次数

    /**
     * initData sets this to true when any selected student's today_heartcount is "0". In the coach
     * branch of changeBtnState, that keeps the evaluate button active instead of showing the
     * already-evaluated label.
     */
    private boolean CommentedCancle;//已评论未评价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_platform_course_detail);
        coach_source_id = getIntent().getStringExtra("coach_source_id");
        // context must be assigned before initViews, because that method registers the broadcast
        // receiver through it.
        context = this;
        initViews();
        initConfigure();
        loadCourseDetailInfo();
        // initMaps creates the location client before loadLocation starts it, so a fix can already
        // be stored by the time check-in asks for the distance.
        initMaps();
        loadLocation();
    }

    private void initViews() {
        // This registration is paired with the unregister call in onDestroy. Without that call,
        // the receiver would keep the activity referenced after it is destroyed.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                lastMsgUpdateReceiver, new IntentFilter("com.friendscircle.utility.refresh_last_msg"));
        vp_back_ground = (AutoScrollViewPager) findViewById(R.id.vp_back_ground);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_old_price = (TextView) findViewById(R.id.tv_old_price);
        tv_new_price = (TextView) findViewById(R.id.tv_new_price);
        rl_target_detail = (RelativeLayout) findViewById(R.id.rl_target_detail);
        tv_professional = (TextView) findViewById(R.id.tv_professional);
        tv_communication = (TextView) findViewById(R.id.tv_communication);
        tv_student_count = (TextView) findViewById(R.id.tv_student_count);
        tv_in_time = (TextView) findViewById(R.id.tv_in_time);
        riv_head_portrait = (RoundedImageView) findViewById(R.id.riv_head_portrait);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_activity_detail = (TextView) findViewById(R.id.tv_activity_detail);
        tv_service_time = (TextView) findViewById(R.id.tv_service_time);
        tv_equipment_status = (TextView) findViewById(R.id.tv_equipment_status);
        tv_service_place = (TextView) findViewById(R.id.tv_service_place);
        tv_course_student_count = (TextView) findViewById(R.id.tv_course_student_count);
        rl_location_check = (RelativeLayout) findViewById(R.id.rl_location_check);
        gv_people_who_take_part_in = (NoScrollView) findViewById(R.id.gv_people_who_take_part_in);
        gv_people_who_join_course = (NoScrollView) findViewById(R.id.gv_people_who_join_course);
        replace_pic_1 = (RoundedImageView) findViewById(R.id.replace_pic_1);
        replace_pic_2 = (RoundedImageView) findViewById(R.id.replace_pic_2);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_check_in = (Button) findViewById(R.id.btn_check_in);
        btn_evaluate = (Button) findViewById(R.id.btn_evaluate);
        tv = (TextView) findViewById(R.id.tv);
    }

    /**
     * The loading overlay is shown before the detail request. Whichever callback arrives first
     * (onNext, onError or onCompleted) hides it again.
     */
    void showProgressView() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    private void initConfigure() {
        // Draws the old price with a strike-through line, next to the new price.
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        back_view.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        rl_location_check.setOnClickListener(this);
        rl_target_detail.setOnClickListener(this);
        gv_people_who_take_part_in.setFocusable(false);
        gv_people_who_take_part_in.setSelector(R.drawable.no_shadow_selector);
        gv_people_who_join_course.setFocusable(false);
        gv_people_who_join_course.setSelector(R.drawable.no_shadow_selector);
        btn_apply.setOnClickListener(this);
        btn_check_in.setOnClickListener(this);
        btn_evaluate.setOnClickListener(this);
    }


    /**
     * Skips the request entirely when the socket service has no uid, so the screen stays blank and
     * no flags change. Every success path in this activity calls this method again to refresh the
     * state.
     */
    private void loadCourseDetailInfo() {
        if (!TextUtils.isEmpty(SocketChatService.getUid())) {
            this.showProgressView();
            RestManager.getICoachPlatformModuleHandler().loadCourseDetailInfoResult("CoachSourceGetById", coach_source_id, SocketChatService.getUid(), 2, SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformCourseDetailInfoBody>() {
                @Override
                public void onCompleted() {
                    hideProgressView();
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressView();
                }

                @Override
                public void onNext(CoachPlatformCourseDetailInfoBody coachPlatformCourseDetailInfoBody) {
                    hideProgressView();
                    // A code other than "0" only hides the progress view. detailBody and every
                    // view keep their previous state.
                    if ("0".equals(coachPlatformCourseDetailInfoBody.getCode())) {
                        detailBody = coachPlatformCourseDetailInfoBody.getData();
                        initData();
                    }
                }
            });
        }


    }

    /**
     * Derives all viewer-specific state from detailBody. It refills both lists before calling
     * changeBtnState, so joinSucceed, applySucceed and the check-in flags are current when the
     * buttons are chosen; then it fills the gallery and text fields.
     */
    private void initData() {
        if (detailBody != null) {//课程详情是我的教练课程
            // The viewer counts as the coach when their uid equals the course owner's user_id.
            if (SocketChatService.getUid().equals(detailBody.getUser_id())) {
                mCoachCourse = true;
            }
            //是否签到
            if (!"0".equals(detailBody.getIsCheck())) {
                isChecked = true;
            }
            //是否评论过
            if (!"0".equals(detailBody.getIsHeart())) {
                isEvaluate = true;
            }
            today_wincount = detailBody.getToday_wincount();
            today_heartcount = detailBody.getToday_heartcount();
            //报名成功的人
            applyWinnerInfoList.clear();
            applyWinnerInfoList.addAll(detailBody.getWinner_list());

            if (applyWinnerInfoList.size() != 0) {
                // One selected student whose today_heartcount is "0" is enough to set
                // CommentedCancle.
                for (CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity entity : applyWinnerInfoList) {
                    if ("0".equals(entity.getToday_heartcount())) {
                        CommentedCancle = true;
                    }
                }
                CHECK_IN_STUDENT_COUNT_FALSE = false;
                replace_pic_2.setVisibility(View.GONE);
                // The loop ends true only when the uid is found. For the list [A, me, B], A sets
                // false, "me" sets true and the break stops the scan, so B cannot reset the flag.
                for (int i = 0; i <= applyWinnerInfoList.size() - 1; i++) {
                    if (SocketChatService.getUid().equals(applyWinnerInfoList.get(i).getUser_id())) {
                        joinSucceed = true;
                        break;
                    } else {
                        joinSucceed = false;
                    }
                }
                if (null == mJoinCourseAdapter) {
                    mJoinCourseAdapter = new BattleAdapter(applyWinnerInfoList, context);
                    gv_people_who_join_course.setAdapter(mJoinCourseAdapter);
                } else {
                    mJoinCourseAdapter.notifyDataSetChanged();
                }
            } else {
                CHECK_IN_STUDENT_COUNT_FALSE = true;
                // With nobody selected, the placeholder is hidden but keeps its layout space. With
                // students present it is removed from the layout.
                replace_pic_2.setVisibility(View.INVISIBLE);
                joinSucceed = false;
                // The adapter is notified even for an empty list, so the grid drops the heads it
                // showed before the reload.
                if (null != mJoinCourseAdapter) {
                    mJoinCourseAdapter.notifyDataSetChanged();
                }
            }
            //报名的人
            applyInfoList.clear();
            applyInfoList.addAll(detailBody.getApply_list());
            if (applyInfoList.size() != 0) {
                CHECK_IN_NO_STUDENT_FALSE=false;
                replace_pic_1.setVisibility(View.GONE);
                // Uses the same found-or-not scan as the selected list and sets applySucceed,
                // which decides between the cancel and apply labels.
                for (int i = 0; i <= applyInfoList.size() - 1; i++) {
                    if (SocketChatService.getUid().equals(applyInfoList.get(i).getUser_id())) {
                        applySucceed = true;
                        break;
                    } else {
                        applySucceed = false;
                    }
                }
                if (null == mAttendAdapter) {
                    mAttendAdapter = new AttendAdapter(applyInfoList, context);
                    gv_people_who_take_part_in.setAdapter(mAttendAdapter);
                } else {
                    mAttendAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty applicant list blocks check-in only when nobody is selected either. For
                // example, 0 applicants and 2 selected students leaves CHECK_IN_NO_STUDENT_FALSE
                // false.
                if (applyWinnerInfoList.size()==0){
                    CHECK_IN_NO_STUDENT_FALSE=true;
                }else{
                    CHECK_IN_NO_STUDENT_FALSE=false;
                }
                replace_pic_1.setVisibility(View.INVISIBLE);
                applySucceed = false;
                if (null != mAttendAdapter) {
                    mAttendAdapter.notifyDataSetChanged();
                }
            }
            // Runs after both lists are processed, because the button choice reads joinSucceed,
            // applySucceed and the winner list size.
            changeBtnState();


            // When csImgs is empty, backImgs keeps whatever it held before, which is null on a
            // first load, and the gallery then shows no pages.
            if (!TextUtils.isEmpty(detailBody.getCsImgs())) {
                backImgs = detailBody.getCsImgs().split(",");
            }
            // Each load installs a fresh GalleryAdapter, so pages built from the previous image
            // array are dropped.
            vp_back_ground.setAdapter(new GalleryAdapter());
            // 设置互动间隔时间, 单位毫秒.
            vp_back_ground.setInterval(2000);
            // 设置边界动画效果
            vp_back_ground.setBorderAnimation(false);
            // 设置滚动场景时间因子, 默认1.0, 由上面互动时间间隔设置时长乘以该因子而获得
            vp_back_ground.setAutoScrollDurationFactor(1.5);
            // 设置滚动模式
            vp_back_ground.setSlideBorderMode(1);
            // 开启互动, 即开始广告滚播
            vp_back_ground.startAutoScroll();

            tv_professional.setText(detailBody.getMajorScore());
            tv_communication.setText(detailBody.getCommunicationScore());
            tv_in_time.setText(detailBody.getOnTimeScore());
            tv_course_name.setText(detailBody.getCsName());
            // Both prices are shown as the server string prefixed with the yuan sign; no number
            // formatting is applied.
            tv_new_price.setText("¥" + detailBody.getCsNewPrice());
            tv_old_price.setText("¥" + detailBody.getCsOldPrice());
            tv_student_count.setText(detailBody.getStudnetCount());
            tv_nick_name.setText(detailBody.getUser_nickname());
            // Image URLs are built as BASE_URL plus the relative path from the response. The grids
            // and the gallery use the same rule.
            Glide.with(context).load(RestManager.BASE_URL + detailBody.getUser_img()).into(riv_head_portrait);
            // The string for male selects the male icon. Any other value, including null, gets the
            // female icon.
            if ("男".equals(detailBody.getUser_sex())) {
                iv_sex.setImageResource(R.drawable.yuezhanjingji_nan);
            } else {
                iv_sex.setImageResource(R.drawable.yuezhanjingji_nv);
            }
            tv_activity_detail.setText(detailBody.getCsText());
            String serviceTime = detailBody.getCsServiceTime();
            String endDate = detailBody.getEnd_Time();
            String week = DateUtils.DateToWeek(DateUtils.strToDate(serviceTime));
            // Both timestamps must contain a date part of at least ten characters, a space and a
            // time part of at least five characters, or charAt and substring throw.
            String[] startTime = serviceTime.split(" ");
            String[] endTime = endDate.split(" ");
            // Only the character at index 9 of each date part is compared. With start date part
            // 2017-03-05 and end date part 2017-03-06, those characters are 5 and 6, so the
            // next-day marker is added.
            if (String.valueOf(startTime[0].charAt(9)).equals(String.valueOf(endTime[0].charAt(9)))) {
                // substring(0, 5) keeps hours and minutes, so 09:30:00 to 11:00:00 is shown as
                // 09:30~11:00 after the date and weekday.
                tv_service_time.setText(startTime[0] + " " + week + " " + startTime[1].substring(0, 5) + "~" + endTime[1].substring(0, 5));
            } else {
                tv_service_time.setText(startTime[0] + " " + week + " " + startTime[1].substring(0, 5) + "~(隔天)" + endTime[1].substring(0, 5));
            }
            tv_equipment_status.setText(detailBody.getCsStatus());
            tv_service_place.setText(detailBody.getCsServiceAddress());
            tv_course_student_count.setText(detailBody.getStudent_count());
        }
    }

    /**
     * Chooses one visible action button. A finished evaluation wins first, then a finished
     * check-in, and otherwise the role and the times decide. All times are compared as millisecond
     * longs from DateUtils.
     */
    private void changeBtnState() {
        long activityTime = DateUtils.strToDateLong(detailBody.getCsServiceTime());
        long endTime = DateUtils.strToDateLong(detailBody.getEnd_Time());
        long currentTime = DateUtils.getCurrentTime();
        // Cleared on every call, so only the too-early branch of this pass can set it again.
        CHECK_IN_TIME_FALSE = false;
        if (mCoachCourse) {//教练身份的课程详情
            // For both roles, an evaluation already made greys the evaluate button, makes it
            // unclickable and hides the other two buttons.
            if (isEvaluate) {
                btn_evaluate.setVisibility(View.VISIBLE);
                btn_evaluate.setClickable(false);
                btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                btn_evaluate.setText("已评价");
                btn_check_in.setVisibility(View.GONE);
                btn_apply.setVisibility(View.GONE);
            } else {
                if (isChecked) {
                    // A checked-in coach can still evaluate while any selected student has a
                    // today_heartcount of "0"; otherwise the button is greyed.
                    if (!CommentedCancle) {
                        btn_evaluate.setVisibility(View.VISIBLE);
                        btn_evaluate.setClickable(false);
                        btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        btn_evaluate.setText("您已经评价过对方");
                        btn_check_in.setVisibility(View.GONE);
                        btn_apply.setVisibility(View.GONE);
                    } else {//可评论状态
                        btn_evaluate.setVisibility(View.VISIBLE);
                        btn_evaluate.setClickable(true);
                        btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                        btn_check_in.setVisibility(View.GONE);
                        btn_apply.setVisibility(View.GONE);
                    }
                } else {
                    btn_evaluate.setVisibility(View.GONE);
                    //没签到，但是时间已过，变成不能签到状态
                    if ((currentTime - endTime >= 60 * 60 * 1000)) {
                        btn_check_in.setVisibility(View.VISIBLE);
                        btn_check_in.setClickable(false);
                        btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        btn_check_in.setText("课程已结束");
                        btn_apply.setVisibility(View.GONE);
                    } else {
                        // More than an hour before the start, the button still looks active, but
                        // CHECK_IN_TIME_FALSE makes the dialog refuse. For a 10:00 start, 08:30 is
                        // before 09:00, so the flag is set; at 09:15 this branch is skipped.
                        if (currentTime < activityTime - 60 * 60 * 1000) {
                            CHECK_IN_TIME_FALSE = true;
                            btn_check_in.setVisibility(View.VISIBLE);
                            btn_check_in.setClickable(true);
                            btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            btn_apply.setVisibility(View.GONE);
                        } else {
                            btn_check_in.setVisibility(View.VISIBLE);
                            btn_apply.setVisibility(View.GONE);
                            if (applyWinnerInfoList.size() == 0) {
                                btn_check_in.setClickable(true);
                                btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            } else {
                                btn_check_in.setClickable(true);
                                btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            }
                        }

                    }
                }
            }

        } else {
            if (isEvaluate) {
                btn_evaluate.setVisibility(View.VISIBLE);
                btn_evaluate.setClickable(false);
                btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                btn_evaluate.setText("已评价");
                btn_check_in.setVisibility(View.GONE);
                btn_apply.setVisibility(View.GONE);
            } else {
                if (isChecked) {
                    // A student who is checked in counts as having evaluated once today_heartcount
                    // differs from "0", including when it is null.
                    if (!("0".equals(today_heartcount))) {//给过红心
                        btn_evaluate.setVisibility(View.VISIBLE);
                        btn_evaluate.setClickable(false);
                        btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        btn_evaluate.setText("您已经评价过对方");
                        btn_check_in.setVisibility(View.GONE);
                        btn_apply.setVisibility(View.GONE);
                    } else {//可评论状态
                        btn_evaluate.setVisibility(View.VISIBLE);
                        btn_evaluate.setClickable(true);
                        btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                        btn_check_in.setVisibility(View.GONE);
                        btn_apply.setVisibility(View.GONE);
                    }
                } else {
                    btn_evaluate.setVisibility(View.GONE);
                    // Selected students get the same time windows for check-in as the coach.
                    if (joinSucceed) {
                        //没签到，但是时间已过，变成不能签到状态
                        if ((currentTime - endTime >= 60 * 60 * 1000)) {
                            btn_check_in.setVisibility(View.VISIBLE);
                            btn_check_in.setClickable(false);
                            btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                            btn_check_in.setText("课程已结束");
                            btn_apply.setVisibility(View.GONE);
                        } else {
                            if (currentTime < activityTime - 60 * 60 * 1000) {
                                CHECK_IN_TIME_FALSE = true;
                                btn_check_in.setVisibility(View.VISIBLE);
                                btn_check_in.setClickable(true);
                                btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                                btn_apply.setVisibility(View.GONE);
                            } else {
                                btn_check_in.setVisibility(View.VISIBLE);
                                btn_apply.setVisibility(View.GONE);
                                btn_check_in.setClickable(true);
                                btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            }
                        }
                    } else {
                        // A student who was not selected sees the course as ended once its start
                        // time has passed. This branch compares against the start time, not the
                        // end time.
                        if (currentTime > activityTime) {//课程已过期
                            btn_apply.setVisibility(View.VISIBLE);
                            btn_apply.setClickable(false);
                            btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                            btn_apply.setText("课程已结束");
                            btn_check_in.setVisibility(View.GONE);
                            btn_evaluate.setVisibility(View.GONE);
                        } else {

                            btn_apply.setVisibility(View.VISIBLE);
                            btn_check_in.setVisibility(View.GONE);
                            btn_evaluate.setVisibility(View.GONE);
                            // applySucceed picks a red cancel button or a green apply button.
                            // apply() later sends "0" or "1" based on the same flag.
                            if (applySucceed) {
                                btn_apply.setText("取消报名");
                                btn_apply.setClickable(true);
                                btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red_button));
                            } else {
                                btn_apply.setClickable(true);
                                btn_apply.setText("报名参加");
                                btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            }
                        }
                    }

                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.rl_location_check:
                if (detailBody == null) {
                    break;
                }
                Intent i = new Intent(context, LocationCheckActivity.class);
                // CsLocaionXY must hold longitude then latitude separated by a comma. Index 0 is
                // passed as lng and index 1 as lat, which matches the order loadLocation uses.
                String[] location = detailBody.getCsLocaionXY().split(",");
                i.putExtra("lng", location[0]);
                i.putExtra("lat", location[1]);
                i.putExtra("site", detailBody.getCsServiceAddress());
                startActivity(i);
                break;
            case R.id.btn_check_in:
                // Check-in only asks for confirmation here. The student-count, time and location
                // guards run after the user confirms.
                alertMessage = "确定要进行实地签到么？";
                showConfirmDialog(alertMessage, CHECK_IN);
                break;
            case R.id.rl_target_detail:
                Intent targetIntent = new Intent(context, TargetDetailActivity.class);
                // Passing the whole entity as an extra compiles only because its type is
                // Serializable or Parcelable.
                targetIntent.putExtra("courseDetail", detailBody);
                targetIntent.putExtra("course_detail", true);
                targetIntent.putExtra("back_btn_info", "课程信息");
                context.startActivity(targetIntent);
                break;
            case R.id.btn_apply:
                // The message depends on whether the viewer has applied. The apply text warns that
                // a selected student who skips the course gets a black heart.
                if (applySucceed) {
                    alertMessage = "确定取消报名此门课程么？";
                } else {
                    alertMessage = "报名后，若被选中必须要赴约课程，否则将得到一个黑心。被选中前可以取消，确认报名吗？";
                }
                showConfirmDialog(alertMessage, APPLY);
                break;
            case R.id.btn_evaluate:
                alertMessage = "确定要进行评价么？";
                showConfirmDialog(alertMessage, EVALUATE);
                break;
        }
    }

    /**
     * Fetches today's count for a type and passes it on. Type "10" continues to checkIn and any
     * other type continues to evaluate, where a count of 0 shows the first-of-day points message.
     * Errors and codes other than "0" end the action silently.
     */
    private void checkNumber(final String type, final PopupWindow optionsWindow, final String uidString, final String stateString, final boolean redOrBlack) {
        RestManager.getOnlineHandler().checkNumber("getTodayNumber", type, SocketChatService.getUid(), 2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NumberCheckBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(NumberCheckBody numberCheckBody) {
                if ("0".equals(numberCheckBody.getCode())) {
                    if ("10".equals(type)) {
                        int confirmCount = Integer.parseInt(numberCheckBody.getData().getToday_count());
                        checkIn(confirmCount);
                    } else {
                        int valueCount = Integer.parseInt(numberCheckBody.getData().getToday_count());
                        evaluate(optionsWindow, uidString, stateString, redOrBlack, valueCount);
                    }
                }
            }
        });
    }

    /**
     * Toggles the application: "0" cancels and "1" applies, based on applySucceed from the last
     * load. Code "0" reloads, "00" shows the all_false toast, and other codes do nothing.
     */
    private void apply() {
        String str;
        if (applySucceed) {
            str = "0";
        } else {
            str = "1";
        }
        RestManager.getICoachPlatformModuleHandler().loadApplyCourseResult("coachApply", coach_source_id, SocketChatService.getUid(), str, 3, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformCommonBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                if ("0".equals(coachPlatformCommonBody.getCode())) {
                    loadCourseDetailInfo();
                } else if ("00".equals((coachPlatformCommonBody.getCode()))) {
                    CustomToast.showToast(CoachPlatformCourseDetailActivity.this, R.string.all_false, 1000);
                }
            }
        });
    }

    /**
     * The positive button runs the chosen action. The negative button has no listener, so it only
     * closes the dialog.
     */
    private void showConfirmDialog(String msg, final int type) {
        new AlertDialog.Builder(context).setTitle("球友").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case APPLY:
                        apply();
                        break;
                    case CHECK_IN:
                        // The first true guard wins. A course with no applicants and no selected
                        // students shows the no-applicants message even if it is also too early.
                        if (CHECK_IN_NO_STUDENT_FALSE){
                            Snackbar.make(tv, "还没有学生来报名不能进行签到。", Snackbar.LENGTH_SHORT).show();
                        }else if (CHECK_IN_STUDENT_COUNT_FALSE) {
                            Snackbar.make(tv, "还没有学生来上课不能进行签到。", Snackbar.LENGTH_SHORT).show();
                        } else if (CHECK_IN_TIME_FALSE) {
                            Snackbar.make(tv, "还未到达课程时间不能进行签到。", Snackbar.LENGTH_SHORT).show();
                        } else if (CHECK_IN_LOCATION_FALSE) {
                            Snackbar.make(tv, "还未到达课程地点不能进行签到。", Snackbar.LENGTH_SHORT).show();
                        } else {
                            // Check-in needs only today's count, so the popup, uid, state and
                            // colour arguments are null or false.
                            checkNumber("10", null, null, null, false);
                        }
                        break;
                    case EVALUATE:
                        // The coach evaluates the selected students one by one in a grid popup. A
                        // student gives the coach a single red or black heart.
                        if (mCoachCourse) {//教练评价学员
                            openEvaluatePopWindow();
                        } else {
                            openStudentEvaluateWindow();
                        }
                        break;
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Refreshes distance from the coordinates the location listener has stored so far, then gates
     * the request. A distance of 320 sends it, 650 shows the not-arrived message, and -1 shows the
     * location-failure message.
     */
    private void checkIn(final int confirmCount) {
        loadLocation();
        if (distance == -1) {
            Snackbar.make(tv, "获取当前位置失败了,请检测以球会友在手机的设置->应用管理中定位权限是否开启，若未能准时赴约您将获得一个黑心。", Snackbar.LENGTH_LONG).show();
        } else {
            if (distance >= 500) {
                Snackbar.make(tv, "您未到达约定地点不能实地签到", Snackbar.LENGTH_LONG).show();
            } else {
                RestManager.getICoachPlatformModuleHandler().checkInCourse("coachCheck", coach_source_id, SocketChatService.getUid(), 2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformCommonBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                        if ("0".equals(coachPlatformCommonBody.getCode())) {
                            // A count of 0 means this is the first check-in today. The message
                            // differs by role (+2 points for the coach, +1 for a student), and a
                            // successful check-in then reloads the detail.
                            if (confirmCount == 0) {
                                if (mCoachCourse) {
                                    Toast.makeText(context, "实地签到成功,今日首次签到+2积分。", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "实地签到成功,今日首次签到+1积分。", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                Toast.makeText(context, "实地签到成功", Toast.LENGTH_SHORT).show();
                            }

                            loadCourseDetailInfo();
                        } else if ("00".equals(coachPlatformCommonBody.getCode())) {
                            CustomToast.showToast(CoachPlatformCourseDetailActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
            }
        }
    }

    /**
     * State of the coach evaluation popup: its adapter, grid and window. A new popup and adapter
     * are created on each opening.
     */
    GvBattleAdapter mGvBattleAdapter;
    NoScrollView gv_battle;
    PopupWindow optionsWindow;

    private void openEvaluatePopWindow() {
        View submenu = this.getLayoutInflater().inflate(R.layout.coach_platform_evaluate_coach, null);
        btn_red_heart = (RadioButton) submenu.findViewById(R.id.btn_red_heart);
        btn_red_heart.setOnClickListener(actionsListener);
        btn_black_heart = (RadioButton) submenu.findViewById(R.id.btn_black_heart);
        btn_black_heart.setOnClickListener(actionsListener);
        submenu.findViewById(R.id.btn_confirm).setOnClickListener(actionsListener);
        gv_battle = (NoScrollView) submenu.findViewById(R.id.gv_battle);
        gv_battle.setFocusable(false);
        gv_battle.setSelector(R.drawable.no_shadow_selector);
        // The red heart starts selected and redChecked mirrors it, so tapping a head before
        // touching the radios records a red heart.
        btn_red_heart.setChecked(true);
        redChecked = true;
        // winnerCopy is rebuilt from the full selected list on each opening. Students already
        // evaluated today ("1"), students not checked in ("0") and the viewer are removed.
        winnerCopy.clear();
        winnerCopy.addAll(applyWinnerInfoList);
        // The loop iterates applyWinnerInfoList while removing from winnerCopy, so the list being
        // iterated is never modified.
        for (CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity item : applyWinnerInfoList) {
            if ("1".equals(item.getToday_heartcount())) {
                winnerCopy.remove(item);
            }else if ("0".equals(item.getIs_check())){
                winnerCopy.remove(item);
            } else if (SocketChatService.getUid().equals(item.getUser_id())) {
                winnerCopy.remove(item);
            }
        }

        mGvBattleAdapter = new GvBattleAdapter(winnerCopy);
        gv_battle.setAdapter(mGvBattleAdapter);
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even one with no bitmap, is set together with setOutsideTouchable
        // so that a touch outside the popup can dismiss it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The activity window is dimmed to half alpha while the popup shows. onDismiss restores
        // full alpha.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the map, the radio flags and the joined strings on dismiss means the
                // next popup starts with no choices. actionsListener appends to those strings, so
                // without the reset old uids would be sent again.
                battleEvaluateMap.clear();
                redChecked = false;
                blackChecked = false;
                battleItemUidString = "";
                battleItemStateString = "";
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * For a student, the target becomes the course owner and the state becomes "1" for red or "0"
     * for black. For the coach, the comma-joined uid and state strings built from the grid are
     * sent unchanged. On success, the passed popup is dismissed and the detail reloads.
     */
    private void evaluate(PopupWindow optionsWindow, String uidString, String stateString, boolean redOrBlack, int count) {
        if (!mCoachCourse) {
            uidString = detailBody.getUser_id();
            if (redOrBlack) {
                stateString = "1";
            } else {
                stateString = "0";
            }
        }
        RestManager.getICoachPlatformModuleHandler().commentCourse("coachHeart", coach_source_id, uidString, stateString, SocketChatService.getUid(), 4, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformCommonBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                if ("0".equals(coachPlatformCommonBody.getCode())) {
                    // A count of 0 from checkNumber means this is the first evaluation today, so
                    // the points message is shown.
                    if (count == 0) {
                        Toast.makeText(context, "评论成功,今日首次评论+1积分", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                    }

                    if (optionsWindow != null) {
                        optionsWindow.dismiss();
                    }
                    loadCourseDetailInfo();
                } else if ("00".equals(coachPlatformCommonBody.getCode())) {
                    CustomToast.showToast(CoachPlatformCourseDetailActivity.this, R.string.all_false, 1000);
                } else {
                    Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * A student popup with two heart icons. Tapping one sends the evaluation at once, and the
     * matching plus-one label animates while the window stays dimmed.
     */
    private void openStudentEvaluateWindow() {
        View submenu = this.getLayoutInflater().inflate(R.layout.coach_platform_evaluate_student, null);
        submenu.findViewById(R.id.iv_hong_xin).setOnClickListener(actionsListener1);
        submenu.findViewById(R.id.iv_hei_xin).setOnClickListener(actionsListener1);
        tv_hong = (TextView) submenu.findViewById(R.id.tv_hong_xin_jia_yi);
        tv_hei = (TextView) submenu.findViewById(R.id.tv_hei_xin_jia_yi);
        optionsWindow1 = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsWindow1.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow1.setOutsideTouchable(true);
        optionsWindow1.setAnimationStyle(R.style.OptionsPopStyle);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        optionsWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow1.showAtLocation(this.getWindow().getDecorView(), Gravity.TOP, 0, 0);

    }


    /**
     * Which heart colour is active in the coach popup. GvBattleAdapter reads these flags when a
     * student head is tapped.
     */
    boolean redChecked;
    boolean blackChecked;
    RadioButton btn_red_heart;
    RadioButton btn_black_heart;

    /**
     * The radio handlers keep the two flags exclusive. Confirm joins the chosen students into
     * parallel comma lists: the map {u1:"1", u2:"0"} gives "u1,u2" and "1,0" in the same order,
     * because both strings grow in the same pass.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_red_heart:
                    redChecked = btn_red_heart.isChecked();
                    if (redChecked) {
                        blackChecked = false;
                    }
                    break;
                case R.id.btn_black_heart:
                    blackChecked = btn_black_heart.isChecked();
                    if (blackChecked) {
                        redChecked = false;
                    }
                    break;
                case R.id.btn_confirm:
                    // With no head tapped, the map is empty, so the user gets a toast and no
                    // request is sent.
                    if (battleEvaluateMap.size() == 0) {
                        Toast.makeText(context, "还没有评价", Toast.LENGTH_SHORT).show();
                    } else {
                        if (battleEvaluateMap.size() != 0) {
                            Iterator<Map.Entry<String, String>> iter = battleEvaluateMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                String itemUid = entry.getKey();
                                String itemState = entry.getValue();
                                if (TextUtils.isEmpty(battleItemUidString)) {
                                    battleItemUidString = itemUid;
                                    battleItemStateString = itemState;
                                } else {
                                    battleItemUidString = battleItemUidString + "," + itemUid;
                                    battleItemStateString = battleItemStateString + "," + itemState;
                                }
                            }
                        }
                        // The colour argument is false here because evaluate ignores it for the
                        // coach and uses the state string instead.
                        checkNumber("11", optionsWindow, battleItemUidString, battleItemStateString, false);
                    }
                    break;
            }
        }
    };
    /**
     * Accumulators for the confirm step. They must start empty, which the onDismiss handler of the
     * coach popup guarantees.
     */
    private String battleItemUidString = "";
    private String battleItemStateString = "";
    PopupWindow optionsWindow1;
    TextView tv_hong;
    TextView tv_hei;
    /**
     * Each heart icon sends its evaluation first and then plays the label animation. The popup is
     * dismissed when the animation ends, whether or not the request succeeded.
     */
    View.OnClickListener actionsListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_hong_xin:
                    checkNumber("11", optionsWindow1, null, null, true);
                    tv_hong.setVisibility(View.VISIBLE);
                    // Over 1000 ms the label fades in from alpha 0 and moves up by one full height
                    // of itself, because the vertical target is -1.0 relative to self.
                    final AnimationSet set = new AnimationSet(false);
                    AlphaAnimation aa = new AlphaAnimation(0, 1);
                    aa.setDuration(1000);
                    set.addAnimation(aa);
                    TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
                    ta1.setDuration(1000);
                    set.addAnimation(ta1);
                    tv_hong.startAnimation(set);
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tv_hong.setVisibility(View.INVISIBLE);
                            // The field is set to null after dismissing, so a second animation end
                            // cannot dismiss the window twice. The next opening creates a new
                            // popup.
                            if (optionsWindow1 != null) {
                                optionsWindow1.dismiss();
                                optionsWindow1 = null;
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
                case R.id.iv_hei_xin:
                    checkNumber("11", optionsWindow1, null, null, false);
                    tv_hei.setVisibility(View.VISIBLE);
                    final AnimationSet set1 = new AnimationSet(false);
                    AlphaAnimation aa1 = new AlphaAnimation(0, 1);
                    aa1.setDuration(1000);
                    set1.addAnimation(aa1);
                    TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
                    ta.setDuration(1000);
                    set1.addAnimation(ta);
                    tv_hei.startAnimation(set1);
                    set1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tv_hei.setVisibility(View.INVISIBLE);
                            if (optionsWindow1 != null) {
                                optionsWindow1.dismiss();
                                optionsWindow1 = null;
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * Grid of selected students, backed by the activity's own winner list object. Each item shows
     * a head image with the checkbox hidden, and tapping a head opens that user's profile only for
     * the coach.
     */
    public class BattleAdapter extends BaseAdapter {

        private List<CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity> applyWinnerInfoList;
        private Context context;

        public BattleAdapter(List<CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity> applyWinnerInfoList, Context context) {
            this.applyWinnerInfoList = applyWinnerInfoList;
            this.context = context;

        }

        @Override
        public int getCount() {
            return applyWinnerInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return applyWinnerInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Item views are recycled through the tag. Listeners are bound again on every call, so
            // a reused view opens the user at its current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sports_people_headpic, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity applyWinnerInfoEntity = applyWinnerInfoList.get(position);
            if (null != applyWinnerInfoEntity) {
                Glide.with(context).load(RestManager.BASE_URL + applyWinnerInfoEntity.getUser_img()).into(viewHolder.riv);
                viewHolder.cb_bianJi.setVisibility(View.GONE);
                viewHolder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCoachCourse) {
                            Intent i = new Intent(context, UserDetailInfoActivity.class);
                            i.putExtra("uid", applyWinnerInfoEntity.getUser_id());
                            startActivity(i);
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            View baseView;
            RoundedImageView riv;
            CheckBox cb_bianJi;

            public ViewHolder(View view) {
                baseView = view;
                riv = (RoundedImageView) view.findViewById(R.id.iv_people_pic);
                cb_bianJi = (CheckBox) view.findViewById(R.id.cb_bianji);
            }
        }
    }

    //sports_people_headpic
    public class AttendAdapter extends BaseAdapter {

        private List<CoachPlatformCourseDetailInfoBody.DataEntity.ApplyListEntity> applyInfoList;
        private Context context;

        public AttendAdapter(List<CoachPlatformCourseDetailInfoBody.DataEntity.ApplyListEntity> applyInfoList, Context context) {
            this.applyInfoList = applyInfoList;
            this.context = context;

        }

        @Override
        public int getCount() {
            return applyInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return applyInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sports_people_headpic, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CoachPlatformCourseDetailInfoBody.DataEntity.ApplyListEntity applyInfoEntity = applyInfoList.get(position);
            if (null != applyInfoEntity) {
                Glide.with(context).load(RestManager.BASE_URL + applyInfoEntity.getUser_img()).into(viewHolder.riv);
                viewHolder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCoachCourse) {
                            Intent i = new Intent(context, UserDetailInfoActivity.class);
                            i.putExtra("uid", applyInfoEntity.getUser_id());
                            startActivity(i);
                        }
                    }
                });
                if (!mCoachCourse) {
                    viewHolder.cb_bianJi.setVisibility(View.GONE);
                } else {
                    viewHolder.cb_bianJi.setVisibility(View.VISIBLE);
                    viewHolder.cb_bianJi.setClickable(true);
                    // The unchecked reset runs while the listener from the previous binding is
                    // still attached. That listener does nothing on false, so the reset starts no
                    // request.
                    viewHolder.cb_bianJi.setChecked(false);
                }
                // Once the service start time has passed, the checkbox can no longer be clicked,
                // even for the coach.
                if ((DateUtils.strToDateLong(detailBody.getCsServiceTime()) < DateUtils.getCurrentTime())) {
                    viewHolder.cb_bianJi.setClickable(false);
                }

                final ViewHolder holder = viewHolder;
                viewHolder.cb_bianJi.setOnCheckedChangeListener(new CompoundButton.
                        OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Capacity comes from Student_count parsed as an int. With a capacity
                            // of 4 and 4 students already selected, the new selection is refused
                            // with a snackbar.
                            if (Integer.parseInt(detailBody.getStudent_count()) <= applyWinnerInfoList.size()) {
                                Snackbar.make(tv, "已超过课程人数上限", Snackbar.LENGTH_LONG).show();
                            } else {
                                // One builder is reused for every dialog. Each use sets the title,
                                // message and both buttons again, so the listeners capture the
                                // current holder and position.
                                if (builder == null) {
                                    builder = new AlertDialog.Builder(context);
                                }
                                builder.setTitle("球友").setMessage("确定后将不可取消，确定吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the exact string "3" blocks the selection. A count
                                        // of "2" goes on to the request, and the blocked path
                                        // unchecks the box again.
                                        if ("3".equals(today_wincount)) {
                                            Toast.makeText(context, "每天只能选定三场课程", Toast.LENGTH_SHORT).show();
                                            holder.cb_bianJi.setChecked(false);
                                            dialog.cancel();
                                        } else {
                                            // The request carries the chosen applicant's uid
                                            // rather than the viewer's. A success reloads the
                                            // detail, which refills both grids.
                                            RestManager.getICoachPlatformModuleHandler().confirmAttend("winner", coach_source_id, applyInfoList.get(position).getUser_id(), 2, SocketChatService.getToken())
                                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformCommonBody>() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {

                                                }

                                                @Override
                                                public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                                                    if ("0".equals(coachPlatformCommonBody.getCode())) {
                                                        loadCourseDetailInfo();
                                                    } else if ("00".equals(coachPlatformCommonBody.getCode())) {
                                                        CustomToast.showToast(CoachPlatformCourseDetailActivity.this, R.string.all_false, 1000);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        holder.cb_bianJi.setChecked(false);
                                        dialog.cancel();
                                    }
                                }).show();
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            View baseView;
            RoundedImageView riv;
            CheckBox cb_bianJi;

            public ViewHolder(View view) {
                baseView = view;
                riv = (RoundedImageView) view.findViewById(R.id.iv_people_pic);
                cb_bianJi = (CheckBox) view.findViewById(R.id.cb_bianji);
            }
        }
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 课程没有图片时不显示
            return backImgs == null ? 0 : backImgs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo and the negative fix map any position into the array. With 3 images,
            // position 4 gives 1 and position -1 gives 2.
            int index = position % backImgs.length;
            if (index < 0) {
                index = index + backImgs.length;
            }
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(context).load(RestManager.BASE_URL + backImgs[index]).into(view);

            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, keyed by the object it returned.
            container.removeView((View) object);
        }
    }

    private AlertDialog.Builder builder;
    private List<CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity> winnerCopy = new ArrayList<>();
    /**
     * Maps a student uid to "1" for red or "0" for black. Tapping the same student again replaces
     * the earlier choice, so the last tap wins.
     */
    Map<String, String> battleEvaluateMap = new HashMap<>();

    /**
     * Grid inside the coach evaluation popup, backed by winnerCopy. Tapping a student's heart icon
     * records the active colour in battleEvaluateMap; with neither radio flag set, nothing is
     * recorded.
     */
    private class GvBattleAdapter extends BaseAdapter {
        private List<CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity> applyWinnerInfoList;


        public GvBattleAdapter(List<CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity> applyWinnerInfoList) {
            this.applyWinnerInfoList = applyWinnerInfoList;

        }

        @Override
        public int getCount() {
            return applyWinnerInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return applyWinnerInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sports_evaluate_headpic_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CoachPlatformCourseDetailInfoBody.DataEntity.WinnerListEntity applyWinnerInfoEntity = applyWinnerInfoList.get(position);
            if (null != applyWinnerInfoEntity) {
                Glide.with(context).load(RestManager.BASE_URL + applyWinnerInfoEntity.getUser_img()).into(viewHolder.riv);
                viewHolder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, UserDetailInfoActivity.class);
                        i.putExtra("uid", applyWinnerInfoEntity.getUser_id());
                        startActivity(i);
                    }
                });

                final ViewHolder holder = viewHolder;
                viewHolder.iv_red_or_black.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (redChecked) {
                            holder.iv_red_or_black.setImageResource(R.drawable.btn_xuanzehongxin);
                            battleEvaluateMap.put(applyWinnerInfoList.get(position).getUser_id(), "1");
                        } else if (blackChecked) {
                            holder.iv_red_or_black.setImageResource(R.drawable.btn_xuanzeheixin);
                            battleEvaluateMap.put(applyWinnerInfoList.get(position).getUser_id(), "0");
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            View baseView;
            RoundedImageView riv;
            ImageView iv_red_or_black;


            public ViewHolder(View view) {
                baseView = view;
                riv = (RoundedImageView) view.findViewById(R.id.iv_people_pic);
                iv_red_or_black = (ImageView) view.findViewById(R.id.iv_red_or_black);
            }
        }
    }


    /**
     * Sets up a location client whose listener stores the latest latitude and longitude in fields.
     * A null location leaves the previous values in place.
     */
    private void initMaps() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
        option.setPriority(2);// 设置定位优先级
        option.setProdName("球友网");// 设置产品线名称
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        });
    }

    private double getLatitude() {
        return latitude;
    }

    private double getLongitude() {
        return longitude;
    }

    /**
     * requestLocation only asks for an update, and the result arrives later through the listener.
     * The distance is computed from coordinates stored by earlier callbacks, and 0 for either
     * coordinate counts as no fix.
     */
    private void loadLocation() {
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            locationClient.requestLocation();
            double latitude = getLatitude();
            double longitude = getLongitude();
            if (latitude != 0 && longitude != 0) {
                if ((latitude != 0 && longitude != 0)) {
                    // The client is stopped once a non-zero fix is stored. A later call to
                    // loadLocation starts it again.
                    locationClient.stop();
                }
                LatLng l1 = new LatLng(latitude, longitude);
                String[] location = detailBody.getCsLocaionXY().split(",");
                // The course string stores longitude first, so its parts are swapped into LatLng,
                // which takes latitude first. This path needs detailBody to be non-null.
                LatLng l2 = new LatLng(Double.parseDouble(location[1]), Double.parseDouble(location[0]));

                distance = DistanceUtil.getDistance(l1, l2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initViews, then stops the location client if it is
        // running and releases it.
        if (lastMsgUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(lastMsgUpdateReceiver);
        }
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
    }
}
