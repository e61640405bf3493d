/*
 * Shows one invitation, fetched by the key passed in the "city_id" extra, and drives the user's
 * next step on it: apply or cancel, check in on site, or rate the other side with a red or black
 * heart. Each successful detail fetch stores the record in listItem and calls initData, which
 * fills the views and the role and progress flags; changeBtnStatus then reads those flags and the
 * start time to decide which one of the three action buttons is shown and how. Button clicks
 * refresh the record and open a confirm dialog, and its positive button calls apply, checkIn or,
 * through checkNumber, the check-in or evaluate request; a successful server answer triggers
 * another fetch. The creator picks the chosen applicant through checkboxes in the PeoplePicAdapter
 * grid. A Baidu LocationClient set up by initMaps supplies the position that checkIn compares with
 * the invitation's coordinates, and a local broadcast also triggers a reload.
 */
package com.teltalia.circle.ballgamecircle.ui.invitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.IntentInvitationResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationCheckInResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationComfirmPeopleAttend;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationDetailBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationEvaluateResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.TargetDetailActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.map.LocationCheckActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.NoScrollView;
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
 * Implements View.OnClickListener so one onClick method handles the back view, menu, action
 * buttons, avatar and detail rows by switching on the view id.
 */
public class InvitationDetailInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int UPDATE_TIME = 0;
    /**
     * Passed as the type argument to showConfirmDialog to choose which action its positive button
     * runs; the two values only need to differ.
     */
    private static final int APPLY = 567;
    private static final int CHECK_IN = 578;
    private Context context;
    private ImageView iv_background, iv_menu;
    private RoundedImageView iv_touXiang;
    private RoundedImageView intent_pic;
    private TextView tv_nick_name, tv_zhuti, tv_target_detail
            , tv_activity_time, tv_qingke, tv_with_friend,
            tv_site, tv_dizhi;
    private LinearLayout ll_detail_picture,ll_back_view;
    private Button btn_apply, btn_evaluate, btn_check_in;
    /**
     * Written by the location listener registered in initMaps and read through
     * getLatitude/getLongitude in loadLocation; 0.0 means no fix has arrived yet.
     */
    private double latitude;
    private double longitude;
    // -1 until a location has been obtained
    private double distance = -1;
    /**
     * The invitation's coordinates as "longitude,latitude" text from the server record: onClick
     * passes index 0 as "lng" and index 1 as "lat", and loadLocation builds its LatLng the same
     * way.
     */
    private String distance_xy;
    private RelativeLayout rl_image_detail, rl_location_check, rl_target_detail;
    /**
     * The flags are filled from the server record in initData and read by changeBtnStatus;
     * invitateSucceed, checkInSucceed and notBeSelected are only ever set to true here, so once
     * set they stay true for the life of this activity.
     */
    private boolean applyStatus = false;
    private boolean checkInSucceed = false;
    private boolean mInvitation = false;
    private boolean invitateSucceed = false;
    private boolean evaluateSucceed = false;
    private boolean notBeSelected = false;
    /**
     * Every image path of the invitation, filled in initData from the comma-separated image list
     * and handed to ImageGalleryActivity when the image row is tapped.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * The invitation id taken from the record; it is sent with the apply, check-in, winner and
     * evaluation requests and stays null until the first detail load succeeds.
     */
    private String id = null;
    /**
     * Non-scrolling grid of applicant avatars whose adapter is PeoplePicAdapter, created on the
     * first load that has applicants.
     */
    private NoScrollView gv;
    /**
     * Anchor view for every Snackbar this screen shows.
     */
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: pageUid must be read before the detail request that sends it,
        // initView must bind the views and receiver before the request's callback writes to them,
        // and initMaps must create locationClient first because loadLocation does nothing while
        // the client is null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_detail_info);
        pageUid = getIntent().getStringExtra("city_id");
        context = this;
        initView();
        loadInvitationDetailInfo();
        initMaps();
        loadLocation();
    }

    private void initView() {
        // Any local broadcast with this action reloads the invitation; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(lastMsgUpdateReceiver, new IntentFilter("com.friendscircle.utility.refresh_last_msg"));
        tv = (TextView) findViewById(R.id.tv);
        ll_back_view = (LinearLayout) findViewById(R.id.back_view);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_evaluate = (Button) findViewById(R.id.btn_evaluate);
        btn_check_in = (Button) findViewById(R.id.btn_check_in);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_touXiang = (RoundedImageView) findViewById(R.id.iv_touxiang);
        intent_pic = (RoundedImageView) findViewById(R.id.intent_pic);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_zhuti = (TextView) findViewById(R.id.tv_zhuti);
        tv_target_detail = (TextView) findViewById(R.id.tv_target_detail);
        tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
        tv_qingke = (TextView) findViewById(R.id.tv_qingke);
        tv_with_friend = (TextView) findViewById(R.id.tv_with_friend);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        ll_detail_picture = (LinearLayout) findViewById(R.id.ll_detail_picture);
        rl_image_detail = (RelativeLayout) findViewById(R.id.rl_image_detail);
        rl_location_check = (RelativeLayout) findViewById(R.id.rl_location_check);
        rl_target_detail = (RelativeLayout) findViewById(R.id.rl_target_detail);
        gv = (NoScrollView) findViewById(R.id.gv_people_who_take_part_in);
        gv.setFocusable(false);
        gv.setSelector(R.drawable.no_shadow_selector);
        iv_touXiang.setOnClickListener(this);
        ll_back_view.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        btn_check_in.setOnClickListener(this);
        btn_evaluate.setOnClickListener(this);
        rl_location_check.setOnClickListener(this);
        rl_target_detail.setOnClickListener(this);
        rl_image_detail.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
    }

    void showProgressView() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    /**
     * Re-runs the detail request on every broadcast it receives, so changes made on other screens
     * show up here without reopening the page.
     */
    BroadcastReceiver lastMsgUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            loadInvitationDetailInfo();
        }
    };
    /**
     * The applicant list shared by reference with PeoplePicAdapter; initData clears and refills
     * this same instance and then calls notifyDataSetChanged, so replacing the list object would
     * detach it from the adapter.
     */
    private List<InvitationDetailBody.DataEntity.CityInvitationCountEntity> cityInvitation_count = new ArrayList<>();

    /**
     * Fetches the invitation on the io scheduler and handles the result on the main thread; the
     * loading overlay is hidden in all three callbacks, so it goes away on success, error or
     * completion.
     */
    private void loadInvitationDetailInfo() {
        showProgressView();
        RestManager.getFunctionModuleHandler().loadInvitationDetailList("CityInvitationDetails"
                , SocketChatService.getUid(), pageUid, 2, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InvitationDetailBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideProgressView();
                    }

                    @Override
                    public void onNext(InvitationDetailBody invitationDetailBody) {
                        hideProgressView();
                        // Only code "0" is applied; any other code leaves the previous state on
                        // screen. The first element of the data list is taken, so a "0" reply is
                        // expected to carry at least one entry.
                        if ("0".equals(invitationDetailBody.getCode())) {
                            List<InvitationDetailBody.DataEntity> listItems = invitationDetailBody.getData();
                            listItem = listItems.get(0);
                            initData();
                        }
                    }
                });
    }

    /**
     * Reasons to refuse a check-in, tested by showConfirmDialog in the order no chosen person, no
     * applicants, too early, not at the place; initData sets the applicant flags and
     * changeBtnStatus resets and sets the time flag on every render.
     */
    private boolean CHECK_IN_TIME_FALSE = false;
    private boolean CHECK_IN_LOCATION_FALSE = false;
    private boolean CHECK_IN_INVITATION_FALSE = false;
    private boolean CHECK_IN_NO_PEOPLE_FALSE = false;
    /**
     * The latest invitation record; null until the first successful load, and the target-detail,
     * avatar and location clicks read it.
     */
    private InvitationDetailBody.DataEntity listItem;
    /**
     * User who receives the heart: when the current user created the invitation it is the chosen
     * winner, otherwise it is the creator.
     */
    private String evaluateId;

    private void initData() {
        id = listItem.getCityInvitation_id();
        // True when the current user created this invitation; it selects the creator branch in
        // changeBtnStatus and shows the winner checkboxes in the grid.
        mInvitation = SocketChatService.getUid().equals(listItem.getUser_id());
        LogHelper.showLog("mInvitation========================>" + mInvitation);
        if (mInvitation) {
            evaluateId = listItem.getCityInvitationWinner();
        } else {
            evaluateId = listItem.getUser_id();
        }
        // Only the exact text "0" counts as not yet evaluated; any other value, including null,
        // sets evaluateSucceed to true.
        if ("0".equals(listItem.getIsCommentHeart())) {
            evaluateSucceed = false;
        } else {
            evaluateSucceed = true;
        }
        LogHelper.showLog("evaluateSucceed========================>" + evaluateSucceed);
        // True when the current user is the applicant the creator picked.
        if (SocketChatService.getUid().equals(listItem.getCityInvitationWinner())) {
            invitateSucceed = true;
        }
        LogHelper.showLog("invitateSucceed========================>" + invitateSucceed);
        distance_xy = listItem.getCityInvitationLocationXY();
        if ("1".equals(listItem.getIsCheck())) {
            checkInSucceed = true;
        }
        LogHelper.showLog("checkInSucceed========================>" + checkInSucceed);
        if ("1".equals(listItem.getApplyStatus())) {
            applyStatus = true;
        } else {
            applyStatus = false;
        }
        LogHelper.showLog("applyStatus========================>" + applyStatus);
        // Kept as strings for later checks: a today_heartcount of "1" greys out the evaluate
        // button, and a today_wincount of "1" blocks the creator from picking a winner.
        today_heartcount = listItem.getToday_heartcount();
        today_wincount = listItem.getToday_wincount();
        tv_zhuti.setText(listItem.getCityInvitation_subject());
        tv_target_detail.setText(listItem.getCityInvitation_goal());
        tv_nick_name.setText(listItem.getUser_nickname());
        String week = DateUtils.DateToWeek(DateUtils.strToDate(listItem.getCityInvitation_start_time()));
        // The start time is expected as date and time separated by a single space; time[0] and
        // time[1] are shown with the weekday between them, and a value with no space would throw
        // at time[1].
        String[] time = listItem.getCityInvitation_start_time().split(" ");
        tv_activity_time.setText(time[0] + " " + week + " " + time[1]);
        tv_qingke.setText(listItem.getCityInvitation_payway());
        // "1" shows 可以 (allowed); any other value shows 不可以.
        tv_with_friend.setText(listItem.getCityInvitation_allow_append().equals("1") ? "可以" : "不可以");
        tv_site.setText(listItem.getCityInvitation_address());
        tv_dizhi.setText(listItem.getCityInvitation_place());
        // For a value such as "a.jpg,b.jpg,c.jpg,d.jpg", a.jpg becomes the header background, all
        // four paths go into urls, and three thumbnails are shown; every path is relative and is
        // prefixed with RestManager.BASE_URL.
        String[] imgs = listItem.getCityInvitation_imgs().split(",");
        String background = imgs[0];
        for (int i = 0; i <= imgs.length - 1; i++) {
            urls.add(imgs[i]);
        }
        Glide.with(this).load(RestManager.BASE_URL + background).diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(iv_background);
        Glide.with(this).load(RestManager.BASE_URL + listItem.getUser_img()).diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(iv_touXiang);
        // Number of thumbnails is the image count capped at three, so one image gives one
        // thumbnail and five give three.
        int picCount = imgs.length;
        if (imgs.length >= 3) {
            picCount = 3;
        }
        // Clears the previous thumbnails so that a reload does not add a second set.
        ll_detail_picture.removeAllViews();
        for (int i = 0; i <= picCount - 1; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            // Each thumbnail is a 57dp square with a 5dp margin on every side, converted to pixels
            // for the current screen density.
            int width = (int) HelperUtility.dp2px(this, 57);
            int margin = (int) HelperUtility.dp2px(this, 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.setMargins(margin, margin, margin, margin);
            iv.setLayoutParams(params);
            Glide.with(this).load(RestManager.BASE_URL + imgs[i]).diskCacheStrategy(
                    DiskCacheStrategy.SOURCE).into(iv);
            ll_detail_picture.addView(iv);
        }

        // Grid spacing: 3dp between rows and 10dp between columns, applied only when the adapter
        // is first created.
        int margin = (int) HelperUtility.dp2px(this, 3);
        int marginRight = (int) HelperUtility.dp2px(this, 10);
        cityInvitation_count.clear();
        cityInvitation_count.addAll(listItem.getCityInvitation_count());
        // With applicants present, no winner yet means check-in is refused for lack of a chosen
        // person; a winner who is not the current user marks this user as not selected.
        if (cityInvitation_count.size() != 0) {
            CHECK_IN_INVITATION_FALSE = false;
            if (TextUtils.isEmpty(listItem.getCityInvitationWinner())) {
                CHECK_IN_NO_PEOPLE_FALSE = true;
            } else {
                CHECK_IN_NO_PEOPLE_FALSE = false;
                if (!SocketChatService.getUid().equals(listItem.getCityInvitationWinner())) {
                    notBeSelected = true;
                }
            }
            // The picture is removed from layout while applicants exist and only hidden, keeping
            // its space, when there are none.
            intent_pic.setVisibility(View.GONE);
            // The adapter is built once and bound to the shared list; later loads only notify it
            // of the refilled data.
            if (peoplePicAdapter == null) {
                peoplePicAdapter = new PeoplePicAdapter(cityInvitation_count, this);
                gv.setAdapter(peoplePicAdapter);
                gv.setVerticalSpacing(margin);
                gv.setHorizontalSpacing(marginRight);
            } else {
                peoplePicAdapter.notifyDataSetChanged();
            }
        } else {
            CHECK_IN_INVITATION_FALSE = true;
            intent_pic.setVisibility(View.INVISIBLE);
            if (peoplePicAdapter != null) {
                peoplePicAdapter.notifyDataSetChanged();
            }
        }
        // Runs last because it reads every flag set above.
        changeBtnStatus();
    }

    /**
     * Picks one visible action button. For either role, an evaluated invitation shows a grey 已评价
     * button; after check-in the evaluate button is shown, grey when today_heartcount is "1" and
     * green otherwise; before check-in the start time decides between a closed, too-early or open
     * check-in button, or for non-creators who were not picked, the apply button.
     */
    private void changeBtnStatus() {
        // Both values come from DateUtils and are compared as longs in the same unit; the
        // thresholds below assume that unit.
        long activityTime = DateUtils.strToDateLong(listItem.getCityInvitation_start_time());
        long currentTime = DateUtils.getCurrentTime();
        CHECK_IN_TIME_FALSE = false;
        if (mInvitation) {
            if (evaluateSucceed) {
                //主动发起邀约方已经评价过邀约被选中方
                btn_evaluate.setVisibility(View.VISIBLE);
                btn_evaluate.setClickable(false);
                btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                btn_check_in.setVisibility(View.GONE);
                btn_evaluate.setText("已评价");
                btn_apply.setVisibility(View.GONE);
            } else {
                if (checkInSucceed) {
                    if ("1".equals(today_heartcount)) {
                        //主动发起邀约方已经评价过邀约被选中方
                        btn_evaluate.setVisibility(View.VISIBLE);
                        btn_evaluate.setClickable(false);
                        btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        btn_evaluate.setText("您已经评价过对方");
                        btn_check_in.setVisibility(View.GONE);
                        btn_apply.setVisibility(View.GONE);
                    } else {
                        btn_evaluate.setVisibility(View.VISIBLE);
                        btn_evaluate.setClickable(true);
                        btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                        btn_check_in.setVisibility(View.GONE);
                        btn_apply.setVisibility(View.GONE);
                    }
                } else {
                    btn_evaluate.setVisibility(View.GONE);
                    // With start S, the check-in closes once now ≥ S + 10800000 and counts as too
                    // early while now < S − 3600000; for S = 20000000 it is too early below
                    // 16400000 and closed from 30800000. In milliseconds these are three hours
                    // after and one hour before the start.
                    if (currentTime - activityTime >= 10800000L) {
                        btn_check_in.setVisibility(View.VISIBLE);
                        btn_check_in.setClickable(false);
                        btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        btn_check_in.setText("活动已结束");
                        btn_apply.setVisibility(View.GONE);
                    } else {
                        // The too-early button stays green and clickable; only CHECK_IN_TIME_FALSE
                        // makes the confirm dialog refuse the check-in with a Snackbar.
                        if (currentTime < activityTime - 3600000L) {
                            CHECK_IN_TIME_FALSE = true;
                            btn_check_in.setVisibility(View.VISIBLE);
                            btn_check_in.setClickable(true);
                            btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            btn_apply.setVisibility(View.GONE);
                        } else {
                            btn_check_in.setVisibility(View.VISIBLE);
                            btn_apply.setVisibility(View.GONE);
                            if (invitateSucceed) {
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
        } else {  //非邀约主动发起方
            // Evaluated and checked-in states are handled exactly as for the creator; before
            // check-in only the picked applicant gets the check-in button, everyone else gets the
            // apply button.
            if (evaluateSucceed) {
                btn_evaluate.setVisibility(View.VISIBLE);
                btn_evaluate.setClickable(false);
                btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                btn_evaluate.setText("已评价");
                btn_check_in.setVisibility(View.GONE);
                btn_apply.setVisibility(View.GONE);
            } else {
                if (checkInSucceed) {
                    if ("1".equals(today_heartcount)) {
                        btn_evaluate.setVisibility(View.VISIBLE);
                        btn_evaluate.setClickable(false);
                        btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        btn_evaluate.setText("您已经评价过对方");
                        btn_check_in.setVisibility(View.GONE);
                        btn_apply.setVisibility(View.GONE);
                    } else {
                        btn_evaluate.setVisibility(View.VISIBLE);
                        btn_evaluate.setClickable(true);
                        btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                        btn_check_in.setVisibility(View.GONE);
                        btn_apply.setVisibility(View.GONE);
                    }
                } else {
                    btn_evaluate.setVisibility(View.GONE);
                    if (invitateSucceed) {
                        // The picked applicant uses the same time windows as the creator: closed
                        // three hours after the start, too early more than one hour before it.
                        if (currentTime - activityTime >= 10800000L) {
                            btn_check_in.setVisibility(View.VISIBLE);
                            btn_check_in.setClickable(false);
                            btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                            btn_check_in.setText("活动已结束");
                            btn_apply.setVisibility(View.GONE);
                        } else if (currentTime < activityTime - 3600000L) {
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
                    } else {
                        // For applicants who were not picked, applying closes as soon as the
                        // current time passes the start, with no grace period.
                        if (currentTime > activityTime) {
                            btn_apply.setVisibility(View.VISIBLE);
                            btn_apply.setClickable(false);
                            btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                            btn_apply.setText("活动已结束");
                            btn_check_in.setVisibility(View.GONE);
                            btn_evaluate.setVisibility(View.GONE);
                        } else {
                            // Someone else was picked, so the apply button is greyed with a
                            // message that the invitation has another choice.
                            if (notBeSelected) {
                                btn_apply.setVisibility(View.VISIBLE);
                                btn_check_in.setVisibility(View.GONE);
                                btn_evaluate.setVisibility(View.GONE);
                                btn_apply.setText("很遗憾这次邀约已经另有人选了");
                                btn_apply.setClickable(false);
                                btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                            } else {
                                btn_apply.setVisibility(View.VISIBLE);
                                btn_check_in.setVisibility(View.GONE);
                                btn_evaluate.setVisibility(View.GONE);
                                // Already applied shows a red 取消报名 (cancel) button; otherwise a
                                // green 报名参加 (join) button; the confirm dialog text and the apply
                                // request follow the same flag.
                                if (applyStatus) {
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
    }

    /**
     * Copied from the record in initData; both are compared against the text "1".
     */
    private String today_wincount;
    private String today_heartcount;

    /**
     * Fetches today's count for the given type before running the action: type "4" leads to the
     * check-in request and any other type, "5" here, to evaluate with redOrBlack. A count of 0
     * marks the first action of the day and selects the bonus-points message. Errors and codes
     * other than "0" end silently.
     */
    private void checkNumber(final String type, final boolean redOrBlack) {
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
                    //成功,调取所需功能
                    if ("4".equals(type)) {
                        // Parsed with Integer.parseInt, so a non-numeric count throws inside
                        // onNext and the check-in request is not sent.
                        final int confirmCount = Integer.parseInt(numberCheckBody.getData().getToday_count());
                        //实地签到模块
                        RestManager.getFunctionModuleHandler()
                                .loadCheckInResult("CityInvitationCheckCreate", SocketChatService.getUid(),
                                        id, "2", SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<InvitationCheckInResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogHelper.showWarning(e);
                            }

                            @Override
                            public void onNext(InvitationCheckInResult invitationCheckInResult) {
                                // Success needs code "0" and non-empty data; either way
                                // checkInSucceed becomes true and initData re-renders from the
                                // stored record without a new fetch, which works because initData
                                // never resets that flag.
                                if ("0".equals(invitationCheckInResult.getCode())) {
                                    String data = invitationCheckInResult.getData();
                                    if (data != null && data.length() > 0) {
                                        // A count of 0 means the first check-in of the day: the
                                        // creator is told +2 points, anyone else +1.
                                        if (confirmCount == 0) {
                                            if (mInvitation) {
                                                Toast.makeText(context, "实地签到成功,今日首次签到+2积分。", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, "实地签到成功,今日首次签到+1积分。", Toast.LENGTH_SHORT).show();
                                            }
                                            checkInSucceed = true;
                                            initData();
                                        } else {
                                            Toast.makeText(context, "实地签到成功", Toast.LENGTH_SHORT).show();
                                            checkInSucceed = true;
                                            initData();
                                        }
                                    }
                                } else if ("00".equals(invitationCheckInResult.getCode())) {
                                    CustomToast.showToast(InvitationDetailInfoActivity.this, R.string.all_false, 1000);
                                }
                            }
                        });
                    } else {
                        // Evaluation path: the count decides in evaluate whether the +1 points
                        // message is shown.
                        int valueCount = Integer.parseInt(numberCheckBody.getData().getToday_count());
                        evaluate(redOrBlack, valueCount);
                    }
                }
            }
        });
    }

    /**
     * Winner confirmation dialog, built once on the first checkbox selection and reused by later
     * ones.
     */
    private AlertDialog alertDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.iv_menu:
                showPopDialog();
                break;
            case R.id.rl_location_check:
                // Opens the map only when coordinates are known, passing longitude, latitude and
                // the place name as strings.
                Intent i = new Intent(InvitationDetailInfoActivity.this, LocationCheckActivity.class);
                if (distance_xy != null) {
                    String[] location = distance_xy.split(",");
                    i.putExtra("lng", location[0]);
                    i.putExtra("lat", location[1]);
                    i.putExtra("site", listItem.getCityInvitation_place());
                    startActivity(i);
                }
                break;
            case R.id.btn_check_in:
                // The refresh request is sent and the dialog shown at once; the flags tested when
                // 确定 is pressed are whatever state is current by then, which may already include
                // the refreshed record.
                loadInvitationDetailInfo();
                alertMessage = "确定要进行实地签到么？";
                showConfirmDialog(alertMessage, CHECK_IN);
                break;
            case R.id.rl_target_detail:
                Intent targetIntent = new Intent(this, TargetDetailActivity.class);
                // The whole record goes in as an extra, so DataEntity has to be Serializable or
                // Parcelable for this putExtra overload.
                targetIntent.putExtra("targetDetail", listItem);
                targetIntent.putExtra("invitation_need", true);
                targetIntent.putExtra("back_btn_info", "邀约信息");
                startActivity(targetIntent);
                break;
            case R.id.btn_apply:
                loadInvitationDetailInfo();
                // The message depends on applyStatus: confirm cancelling, or a warning that an
                // applicant who is picked must attend or gets a black heart, and may cancel only
                // before being picked.
                if (applyStatus) {
                    alertMessage = "确定取消报名邀约么？";
                } else {
                    alertMessage = "报名后，若被选中必须要赴约，否则将得到一个黑心。被选中前可以取消，确认报名吗？";
                }
                showConfirmDialog(alertMessage, APPLY);
                break;
            case R.id.btn_evaluate:
                loadInvitationDetailInfo();
                showOptionsDialog();
                break;
            case R.id.iv_touxiang:
                Intent intent = new Intent(context, UserDetailInfoActivity.class);
                // CLEAR_TOP reuses an existing profile screen in the task and drops the activities
                // above it instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("uid", listItem.getUser_id());
                context.startActivity(intent);
                break;
            case R.id.rl_image_detail:
                Intent imageIntent = new Intent(this, ImageGalleryActivity.class);
                imageIntent.putStringArrayListExtra("urls", urls);
                startActivity(imageIntent);
                break;
        }
    }

    String alertMessage = "";

    /**
     * Builds a fresh dialog on each call; the negative button only dismisses. For CHECK_IN the
     * first true refusal flag shows its Snackbar and stops, and checkIn runs only when all four
     * flags are false.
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
                        if (CHECK_IN_NO_PEOPLE_FALSE) {
                            Snackbar.make(tv, "您还未选择邀约对象不能进行签到。", Snackbar.LENGTH_SHORT).show();
                        } else if (CHECK_IN_INVITATION_FALSE) {
                            Snackbar.make(tv, "还没有人来报名不能进行签到。", Snackbar.LENGTH_SHORT).show();
                        } else if (CHECK_IN_TIME_FALSE) {
                            Snackbar.make(tv, "还未到达约定时间不能进行签到。", Snackbar.LENGTH_SHORT).show();
                        } else if (CHECK_IN_LOCATION_FALSE) {
                            Snackbar.make(tv, "还未到达约定地点不能进行签到。", Snackbar.LENGTH_SHORT).show();
                        } else if (!CHECK_IN_LOCATION_FALSE && !CHECK_IN_TIME_FALSE && !CHECK_IN_INVITATION_FALSE && !CHECK_IN_NO_PEOPLE_FALSE) {
                            checkIn();
                        }
                        break;
                    default:
                        break;
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Shows a bottom popup with report and cancel entries and dims the activity to alpha 0.5 while
     * it is open; the dismiss listener restores alpha 1.0.
     */
    private void showPopDialog() {
        View submenu = getLayoutInflater().inflate(R.layout.publish_report_layout, null);
        submenu.findViewById(R.id.menu_report_view).setOnClickListener(reportListener);
        submenu.findViewById(R.id.cancel).setOnClickListener(reportListener);
        reportWindow = new PopupWindow(submenu, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // An empty BitmapDrawable is set as background so that, together with outside-touchable,
        // tapping outside the popup dismisses it.
        reportWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        reportWindow.setOutsideTouchable(true);
        reportWindow.setAnimationStyle(R.style.OptionsPopStyle);
        // The same attributes object is captured by the dismiss listener, so undimming writes back
        // the object that was dimmed.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        reportWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        reportWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    PopupWindow optionsWindow;
    PopupWindow reportWindow;
    /**
     * Report opens ReportKindCategoryActivity with pageUid and type 6; every click then ends by
     * dismissing the popup and clearing the reference.
     */
    View.OnClickListener reportListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_report_view:
                    Intent i = new Intent(context, ReportKindCategoryActivity.class);
                    i.putExtra("uid", pageUid);
                    i.putExtra("type", 6);
                    startActivity(i);
                    break;
                case R.id.cancel:
                    reportWindow.dismiss();
                    break;
            }

            if (reportWindow != null) {
                reportWindow.dismiss();
                reportWindow = null;
            }
        }
    };

    /**
     * Sends "2" to cancel an existing application and "1" to apply. On code "0" the invitation is
     * reloaded, which updates applyStatus and the button; code "00" shows the failure toast and
     * errors are ignored.
     */
    private void apply() {
        String msg;
        if (applyStatus) {
            msg = "2";
        } else {
            msg = "1";
        }
        RestManager.getFunctionModuleHandler()
                .loadApplyInvitationResult("CityInvitationApplyCreate", SocketChatService.getUid(),
                        id, msg, "3", SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<IntentInvitationResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(IntentInvitationResult intentInvitationResult) {
                if ("0".equals(intentInvitationResult.getCode())) {
                    loadInvitationDetailInfo();
                } else if ("00".equals(intentInvitationResult.getCode())) {
                    CustomToast.showToast(InvitationDetailInfoActivity.this, R.string.all_false, 1000);
                }
            }
        });
    }

    /**
     * The position is requested again, but the distance used here is the one computed from an
     * earlier fix. Still -1 means no fix yet; 500 metres or more is too far; anything closer goes
     * on to checkNumber with type "4".
     */
    private void checkIn() {
        loadLocation();
        if (distance == -1) {
            Snackbar.make(tv, "获取当前位置失败了,请检测以球会友在手机的设置->应用管理中定位权限是否开启，若未能准时赴约您将获得一个黑心。", Snackbar.LENGTH_LONG).show();
        } else {
            if (distance >= 500) {
                Snackbar.make(tv, "您未到达约定地点不能实地签到", Snackbar.LENGTH_LONG).show();
            } else {
                checkNumber("4", false);
            }
        }
    }

    private LocationClient locationClient = null;

    private double getLatitude() {
        return latitude;
    }

    private double getLongitude() {
        return longitude;
    }

    /**
     * Creates the client with GPS enabled and bd09ll coordinates; a scan span of 0 asks for a
     * single fix per request rather than periodic updates.
     */
    private void initMaps() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.setProdName("球友网");
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        // The callback only stores the coordinates; loadLocation reads them on its next call, and
        // a null location leaves the old values.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initView so the receiver does not outlive the activity.
        if (lastMsgUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(lastMsgUpdateReceiver);
        }
        if (locationClient != null) {
            // The client is stopped only when it is running; loadLocation also stops it once a fix
            // is in hand.
            if (locationClient.isStarted()) {
                locationClient.stop();
                locationClient = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Starts the client if needed and asks for a fix, but the answer reaches the listener
     * asynchronously, so the values read here come from an earlier callback. On the first call
     * they are still 0.0 and distance keeps its previous value.
     */
    private void loadLocation() {
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            locationClient.requestLocation();
            double latitude = getLatitude();
            double longitude = getLongitude();
            // With a fix in hand the client is stopped, and the next call starts it again through
            // start().
            if (latitude != 0.0 && longitude != 0.0) {
                if (latitude != 0.0 && longitude != 0.0) {
                    locationClient.stop();
                }
                LatLng l1 = new LatLng(latitude, longitude);
                // Needs distance_xy from a loaded record; index 1 is the latitude and index 0 the
                // longitude, and DistanceUtil returns the distance in metres.
                String[] location = distance_xy.split(",");
                LatLng l2 = new LatLng(Double.parseDouble(location[1]), Double.parseDouble(location[0]));
                distance = DistanceUtil.getDistance(l1, l2);
                LogHelper.showLog("distance========================" + distance);
            }
        }
    }

    /**
     * Shows a top popup with the red and black heart choices, dimmed and undimmed like the report
     * popup.
     */
    private void showOptionsDialog() {
        View submenu = getLayoutInflater().inflate(R.layout.invitation_dialog_evaluate, null);
        submenu.findViewById(R.id.iv_hong_xin).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.iv_hei_xin).setOnClickListener(actionsListener);
        // Labels that actionsListener fades in and moves upward when a heart is tapped.
        tv_hong = (TextView) submenu.findViewById(R.id.tv_hong_xin_jia_yi);
        tv_hei = (TextView) submenu.findViewById(R.id.tv_hei_xin_jia_yi);
        optionsWindow = new PopupWindow(submenu, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    TextView tv_hong;
    TextView tv_hei;
    /**
     * Each icon starts the count check and evaluation at once through checkNumber with type "5"
     * and true for red or false for black, and then plays the label animation; the request does
     * not wait for the animation.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_hong_xin:
                    checkNumber("5", true);
                    tv_hong.setVisibility(View.VISIBLE);
                    AnimationSet set = new AnimationSet(false);
                    AlphaAnimation aa = new AlphaAnimation(0, 1);
                    aa.setDuration(1000);
                    set.addAnimation(aa);
                    // Moves the label from its position up by one of its own heights over 1000 ms
                    // while it fades in; when the animation ends the label is hidden and the popup
                    // dismissed.
                    TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                    ta.setDuration(1000);
                    set.addAnimation(ta);
                    tv_hong.startAnimation(set);
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tv_hong.setVisibility(View.INVISIBLE);
                            if (optionsWindow != null) {
                                optionsWindow.dismiss();
                                optionsWindow = null;
                            }
                        }
                    });
                    break;
                case R.id.iv_hei_xin:
                    checkNumber("5", false);
                    tv_hei.setVisibility(View.VISIBLE);
                    AnimationSet setHei = new AnimationSet(false);
                    AlphaAnimation aaHei = new AlphaAnimation(0, 1);
                    aaHei.setDuration(1000);
                    setHei.addAnimation(aaHei);
                    TranslateAnimation taHei = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                    taHei.setDuration(1000);
                    setHei.addAnimation(taHei);
                    tv_hei.startAnimation(setHei);
                    setHei.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tv_hei.setVisibility(View.INVISIBLE);
                            if (optionsWindow != null) {
                                optionsWindow.dismiss();
                                optionsWindow = null;
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Sends "1" for a red heart and "0" for a black one, with the invitation id and evaluateId. A
     * count of 0 shows the +1 points message and sets evaluateSucceed; both success branches
     * reload the invitation, and code "00" shows the failure toast.
     */
    private void evaluate(boolean redOrBlack, final int count) {
        String redOrblack;
        if (redOrBlack) {
            redOrblack = "1";
        } else {
            redOrblack = "0";
        }
        RestManager.getFunctionModuleHandler().loadEvaluateResult("cityinvitationCommentForHeart"
                , id, evaluateId, redOrblack, SocketChatService.getUid(), "4"
                , SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<InvitationEvaluateResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(InvitationEvaluateResult invitationEvaluateResult) {
                if ("0".equals(invitationEvaluateResult.getCode())) {
                    if (count == 0) {
                        Toast.makeText(context, "评价成功+1积分。", Toast.LENGTH_SHORT).show();
                        evaluateSucceed = true;
                        loadInvitationDetailInfo();
                    } else {
                        Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
                        loadInvitationDetailInfo();
                    }
                } else if ("00".equals(invitationEvaluateResult.getCode())) {
                    CustomToast.showToast(InvitationDetailInfoActivity.this, R.string.all_false, 1000);
                }
            }
        });
    }

    /**
     * Invitation key from the "city_id" extra, sent with the detail request and passed as "uid" to
     * the report screen.
     */
    String pageUid;
    private PeoplePicAdapter peoplePicAdapter;

    /**
     * Binds one avatar per applicant and, for the creator only, a checkbox used to pick the
     * winner; isSelectTy holds a selected flag per row position.
     */
    private class PeoplePicAdapter extends BaseAdapter {
        private List<InvitationDetailBody.DataEntity.CityInvitationCountEntity> cityInvitation_count;
        /**
         * Every position is false after ClearEditor; checking a row sets that position to true,
         * and a cancelled dialog clears them all again.
         */
        private Map<Integer, Boolean> isSelectTy = new HashMap<Integer, Boolean>();
        private Context context;

        public PeoplePicAdapter(List<InvitationDetailBody.DataEntity.CityInvitationCountEntity> cityInvitation_count, Context context) {
            this.cityInvitation_count = cityInvitation_count;
            this.context = context;
            ClearEditor(cityInvitation_count);
        }

        /**
         * True as soon as any position is marked selected, false when none is.
         */
        public boolean getConfirmState() {
            boolean z = true;
            Iterator<Map.Entry<Integer, Boolean>> iter = isSelectTy.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                Integer key = entry.getKey();
                Boolean val = entry.getValue();
                if (val) {
                    return z;
                }
            }
            z = false;
            return z;
        }

        /**
         * Returns the user id of the first marked position in HashMap iteration order, or null
         * when none is marked; the winner request sends this value.
         */
        public String getConfirmPeople() {
            String user_id;
            Iterator<Map.Entry<Integer, Boolean>> iter = isSelectTy.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                Integer position = entry.getKey();
                Boolean val = entry.getValue();
                if (val) {
                    user_id = cityInvitation_count.get(position).getUser_id();
                    return user_id;
                }
            }
            return null;
        }

        /**
         * Sets position 0 up to size − 1 to false, so an empty list leaves the map unchanged.
         */
        public void ClearEditor(List<InvitationDetailBody.DataEntity.CityInvitationCountEntity> cityInvitation_count) {
            for (int i = 0; i < cityInvitation_count.size(); i++) {
                isSelectTy.put(i, false);
            }
        }

        @Override
        public int getCount() {
            return cityInvitation_count.size();
        }

        @Override
        public Object getItem(int position) {
            return cityInvitation_count.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated once and their ViewHolder kept in the tag, so recycled rows skip
            // the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.sports_people_headpic, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final InvitationDetailBody.DataEntity.CityInvitationCountEntity cityInvitationCountEntity = cityInvitation_count.get(position);
            if (cityInvitationCountEntity != null) {
                Glide.with(InvitationDetailInfoActivity.this).load(RestManager.BASE_URL + cityInvitationCountEntity
                        .getUser_img()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.riv);
                // Only the creator sees the checkboxes, so only the creator can pick a winner.
                if (mInvitation) {
                    holder.cb_bianJi.setVisibility(View.VISIBLE);
                } else {
                    holder.cb_bianJi.setVisibility(View.GONE);
                }
                // The winner's row starts checked, and once any winner exists every box becomes
                // unclickable, which makes the choice final.
                if (cityInvitationCountEntity.getUser_id().equals(listItem.getCityInvitationWinner())) {
                    holder.cb_bianJi.setChecked(true);
                }
                if (!TextUtils.isEmpty(listItem.getCityInvitationWinner())) {
                    holder.cb_bianJi.setClickable(false);
                }
                holder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an avatar opens that applicant's profile only for the creator.
                        if (mInvitation) {
                            Intent i = new Intent(context, UserDetailInfoActivity.class);
                            i.putExtra("uid", cityInvitationCountEntity.getUser_id());
                            startActivity(i);
                        }
                    }
                });
                holder.cb_bianJi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Acts only on checking and only while no winner exists: the row is marked
                        // and the shared confirmation dialog is shown.
                        if (isChecked) {
                            if (TextUtils.isEmpty(listItem.getCityInvitationWinner())) {
                                isSelectTy.put(position, true);
                                if (alertDialog == null) {
                                    alertDialog = new AlertDialog.Builder(context).setTitle("球友").setMessage("确定后将不可取消，确定吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A today_wincount of "1" refuses the pick with a
                                            // toast, unchecks the box and cancels the dialog;
                                            // otherwise the id from getConfirmPeople is sent as
                                            // the winner and code "0" reloads the invitation.
                                            if ("1".equals(today_wincount)) {
                                                Toast.makeText(context, "每天只能选定一场邀约", Toast.LENGTH_SHORT).show();
                                                holder.cb_bianJi.setChecked(false);
                                                dialog.cancel();
                                            } else {
                                                RestManager.getFunctionModuleHandler().loadPeopleWhoWillCome
                                                        ("CityInvitationWinner", getConfirmPeople(), id, "2"
                                                                , SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Observer<InvitationComfirmPeopleAttend>() {
                                                            @Override
                                                            public void onCompleted() {

                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {

                                                            }

                                                            @Override
                                                            public void onNext(InvitationComfirmPeopleAttend invitationComfirmPeopleAttend) {
                                                                if ("0".equals(invitationComfirmPeopleAttend.getCode())) {
                                                                    Toast.makeText(context, "确认成功", Toast.LENGTH_SHORT).show();
                                                                    loadInvitationDetailInfo();
                                                                } else if ("00".equals(invitationComfirmPeopleAttend.getCode())) {
                                                                    CustomToast.showToast(InvitationDetailInfoActivity.this, R.string.all_false, 1000);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining unchecks the box and clears every mark, so
                                            // the next selection starts from nothing.
                                            if (holder.cb_bianJi.isChecked()) {
                                                holder.cb_bianJi.setChecked(false);
                                            }
                                            ClearEditor(cityInvitation_count);
                                            dialog.cancel();
                                        }
                                    }).create();
                                }
                                alertDialog.show();
                                // Also covers back-press and outside-tap cancels; dialog.cancel
                                // from the buttons runs it too, unchecking the box and clearing
                                // all marks.
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (holder.cb_bianJi.isChecked()) {
                                            holder.cb_bianJi.setChecked(false);
                                        }
                                        ClearEditor(cityInvitation_count);
                                    }
                                });
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the avatar and checkbox of one row, looked up once when the row is inflated.
         */
        class ViewHolder {
            View baseView;
            RoundedImageView riv;
            CheckBox cb_bianJi;

            ViewHolder(View view) {
                baseView = view;
                riv = (RoundedImageView) view.findViewById(R.id.iv_people_pic);
                cb_bianJi = (CheckBox) view.findViewById(R.id.cb_bianji);
            }
        }
    }
}
