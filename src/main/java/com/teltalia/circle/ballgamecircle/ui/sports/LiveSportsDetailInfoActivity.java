/*
 * Shows one live sports event, chosen by the "sports_id" intent extra, and handles the user's
 * actions on it: applying or withdrawing, signing up to watch, checking in on site, and giving red
 * or black hearts. loadSportsDetailInfo fetches the event, initData copies it into fields, lists
 * and flags, and setBtnState turns those flags and the current time into which action buttons
 * appear and respond. Each action passes through showConfirmDialog and then a REST call that runs
 * on an io thread and reports back on the main thread. Every success reloads the detail, so the
 * screen is always rebuilt from the server's answer.
 */
package com.teltalia.circle.ballgamecircle.ui.sports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsCommonResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsDetailInfo;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.detail.TargetDetailActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.map.LocationCheckActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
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
 * The activity is its own click listener, so onClick dispatches on view id for the header, the
 * info rows and the action buttons. These listeners are attached only in initData, once event data
 * exists.
 */
public class LiveSportsDetailInfoActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout back_view;
    private ImageView iv_background;
    private RoundedImageView iv_tou_xiang;
    private RoundedImageView replace_pic_1;
    private RoundedImageView replace_pic_2;
    private RoundedImageView replace_pic_3;
    private TextView tv_nick_name;
    private TextView tv_subject_name;
    private TextView tv_target_detail;
    private TextView tv_activity_time;
    private TextView tv_pay_way;
    private TextView tv_average_price;
    private TextView tv_invite_count;
    private TextView tv_place;
    private TextView tv_dizhi;
    private LinearLayout ll_detail_picture;
    private RelativeLayout rl_image_detail;
    private RelativeLayout rl_target_detail;
    private RelativeLayout rl_location_check;
    private Button btn_check_in;
    private Button btn_apply;
    private Button btn_evaluate;
    private Button btn_witness;
    /**
     * Event id taken from the launching intent. It is sent with every request and is also passed
     * as "uid" to the report screen.
     */
    private String sports_id;
    /**
     * First entry of the detail response's data list. It is null until the first successful load.
     * Click handlers read it, and loadLocation reads it once coordinates are stored, which is why
     * listeners are attached only after it is set.
     */
    private LiveSportsDetailInfo.DataEntity listItem;
    private ImageView iv_menu;
    private Context context;
    private TextView tv;
    private NoScrollView gv_people_who_take_part_in;//报名参加
    private NoScrollView gv_people_who_join_battle;//约战参与者
    private AttendAdapter mAttendAdapter;
    private BattleAdapter mBattleAdapter;

    private EFirstLoginDao eFirstLoginDao;

    //观赛者
    private NoScrollView gv_people_who_witness;
    private WatchAdapter mWatchAdapter;
    /**
     * Today's counts copied from the response. A today_wincount of "1" stops the publisher from
     * confirming another applicant in AttendAdapter.
     */
    private String today_wincount;
    private String today_heartcount;
    private static final int UPDATE_TIME = 0;
    /**
     * Distinct tags passed to showConfirmDialog to select the action that its positive button
     * runs. They only need to differ from each other.
     */
    private static final int APPLY = 567;
    private static final int CHECK_IN = 578;
    private static final int EVALUATE = 587;
    private static final int WITNESS = 590;

    /**
     * 运动主题图片地址
     */
    private ArrayList<String> urls = new ArrayList<>();

    /**
     * 背景图地址
     */
    private ArrayList<String> urls2 = new ArrayList<>();
    //申请名单集合
    private List<LiveSportsDetailInfo.DataEntity.ApplyInfoEntity> applyInfoList = new ArrayList<>();
    //获胜名单集合
    private List<LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity> applyWinnerInfoList = new ArrayList<>();
    //围观名单集合
    private List<LiveSportsDetailInfo.DataEntity.WatchInfoEntity> watchInfoList = new ArrayList<>();
    /**
     * mLiveSports becomes true when the logged-in uid equals the publisher id. The other flags are
     * set from the response in initData and are read by setBtnState and by the click handlers.
     */
    private boolean mLiveSports = false;//发起人的运动
    private boolean applySucceed = false;//申请标识
    private boolean battleSucceed = false;
    private boolean watchSucceed = false;
    private boolean isChecked = false;
    private boolean isEvaluate = false;
    RadioButton btn_red_heart;
    RadioButton btn_black_heart;
    /**
     * The heart the evaluation popup applies when an avatar is tapped. The popup starts with red,
     * the radio listener keeps at most one of the two true, and dismissing the popup clears both.
     */
    boolean redChecked;
    boolean blackChecked;
    /**
     * One builder is reused for every applicant-confirm dialog. Each use overwrites the title, the
     * message and both buttons before show().
     */
    private AlertDialog.Builder builder;
    /**
     * Last coordinates written by the location listener. Both stay 0 until a result arrives, and
     * loadLocation treats a 0 in either one as having no position yet.
     */
    private double latitude;
    private double longitude;
    /**
     * optionsWindow is the evaluation popup. It is handed to checkNumber and evaluate so a
     * successful comment can close it. reportWindow is the report menu.
     */
    PopupWindow optionsWindow;
    PopupWindow reportWindow;
    /**
     * Set just before each showConfirmDialog call to the text that the dialog shows.
     */
    String alertMessage = "";
    /**
     * Grids inside the evaluation popup. They are bound to the filtered copies winnerCopy and
     * watchCopy, not to the main lists.
     */
    NoScrollView gv_battle;
    GvBattleAdapter mGvBattleAdapter;
    NoScrollView gv_witness;
    GvWitnessAdapter mGvWitnessAdapter;
    /**
     * Comma-joined user ids and matching heart states built by the popup's confirm button. Both
     * are cleared when the popup is dismissed.
     */
    private String uidString;
    private String stateString;

    /**
     * 本次约战是否已经评价
     */
    private boolean CommentedCancle;
    /**
     * CommentedWinner or CommentedWatch turns true when any winner or watcher in the response has
     * today_heartcount "0". Each is set false when its list is empty. CommentedCancle, computed at
     * the end of initData, is true only when neither is true; setBtnState then shows a greyed
     * evaluate button with a done message.
     */
    private boolean CommentedWinner;
    private boolean CommentedWatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. initViews binds the buttons before
        // loadSportsDetailInfo disables them. initMaps creates the location client before
        // loadLocation runs, and loadLocation does nothing while the client is null. No
        // coordinates are stored yet, so this first loadLocation only starts the client and
        // requests a position.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_detail_info);
        Intent i = getIntent();
        sports_id = i.getStringExtra("sports_id");
        context = this;
        initViews();
        loadSportsDetailInfo();
        initMaps();
        loadLocation();
        loadGuide();
    }

    private void initViews() {
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        // Any local broadcast with this action reloads the whole detail. The receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(lastMsgUpdateReceiver, new IntentFilter("com.friendscircle.utility.refresh_last_msg"));
        // Only loadGuide uses this DAO, to decide whether to show the first-visit guide.
        eFirstLoginDao = DaoManager.getInstance(context).getSession().getEFirstLoginDao();
        back_view = (LinearLayout) findViewById(R.id.back_view);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        iv_tou_xiang = (RoundedImageView) findViewById(R.id.iv_tou_xiang);
        replace_pic_1 = (RoundedImageView) findViewById(R.id.replace_pic_1);
        replace_pic_2 = (RoundedImageView) findViewById(R.id.replace_pic_2);
        replace_pic_3 = (RoundedImageView) findViewById(R.id.replace_pic_3);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_subject_name = (TextView) findViewById(R.id.tv_subject_name);
        tv_target_detail = (TextView) findViewById(R.id.tv_target_detail);
        tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
        tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
        tv_average_price = (TextView) findViewById(R.id.tv_average_price);
        tv_invite_count = (TextView) findViewById(R.id.tv_invite_count);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        ll_detail_picture = (LinearLayout) findViewById(R.id.ll_detail_picture);
        rl_image_detail = (RelativeLayout) findViewById(R.id.rl_image_detail);
        rl_target_detail = (RelativeLayout) findViewById(R.id.rl_target_detail);
        rl_location_check = (RelativeLayout) findViewById(R.id.rl_location_check);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_witness = (Button)findViewById(R.id.btn_witness);
        btn_check_in = (Button) findViewById(R.id.btn_check_in);
        btn_evaluate = (Button) findViewById(R.id.btn_evaluate);
        tv = (TextView) findViewById(R.id.tv);
        //报名参加
        gv_people_who_take_part_in = (NoScrollView) findViewById(R.id.gv_people_who_take_part_in);
        // Each participant grid is made non-focusable and given the no-shadow selector. The same
        // setup is repeated for the winner grid and the watcher grid below.
        gv_people_who_take_part_in.setFocusable(false);
        gv_people_who_take_part_in.setSelector(R.drawable.no_shadow_selector);
        //实战参与者
        gv_people_who_join_battle = (NoScrollView) findViewById(R.id.gv_people_who_join_battle);
        gv_people_who_join_battle.setFocusable(false);
        gv_people_who_join_battle.setSelector(R.drawable.no_shadow_selector);
        //观赛者
        gv_people_who_witness = (NoScrollView)findViewById(R.id.gv_people_who_witness);
        gv_people_who_witness.setFocusable(false);
        gv_people_who_witness.setSelector(R.drawable.no_shadow_selector);
    }

    /**
     * 显示加载view
     */
    void showProgressView() {
        // Shows the loading overlay. Every outcome of loadSportsDetailInfo hides it again.
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载view
     */
    void hideProgressView() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    /**
     * 加载运动详情数据
     */
    private void loadSportsDetailInfo() {
        // All four action buttons are made unclickable first, so they stay inert until setBtnState
        // decides their state from fresh data. Only a response with code "0" is applied. Any other
        // code, or an error, just hides the loading view and leaves the buttons unclickable.
        setFalse();
        showProgressView();
        // Sends the current uid, the event id and the session token. The request runs on the io
        // scheduler, and the observer runs on the main thread so it can update views.
        RestManager.getILiveSportsModuleHandler().loadLiveSportsDetailInfo("LiveSportsDetails", SocketChatService.getUid(), sports_id,
                2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LiveSportsDetailInfo>() {
            @Override
            public void onCompleted() {
                hideProgressView();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressView();
            }

            @Override
            public void onNext(LiveSportsDetailInfo liveSportsDetailInfo) {
                hideProgressView();
                String code = liveSportsDetailInfo.getCode();
                if ("0".equals(code)) {
                    // Only the first element of the data list is used. An empty data list makes
                    // get(0) throw IndexOutOfBoundsException.
                    listItem = liveSportsDetailInfo.getData().get(0);
                    if (listItem != null) {
                        initData();
                    }
                }
            }
        });
    }

    //加载前先禁用按钮
    private void setFalse() {
        btn_apply.setClickable(false);
        btn_check_in.setClickable(false);
        btn_evaluate.setClickable(false);
        btn_witness.setClickable(false);
    }

    /**
     * 填充运动详情数据
     */
    private void initData() {
        // Listeners are attached here, not in initViews, so no handler can run before listItem
        // exists. On each reload the same listener is simply set again.
        today_wincount = listItem.getToday_wincount();
        today_heartcount = listItem.getToday_heartcount();
        iv_menu.setOnClickListener(this);
        back_view.setOnClickListener(this);
        iv_tou_xiang.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        btn_witness.setOnClickListener(this);
        btn_check_in.setOnClickListener(this);
        btn_evaluate.setOnClickListener(this);
        iv_background.setOnClickListener(this);
        /********头部背景与头像姓名数据*************/
        if (SocketChatService.getUid().equals(listItem.getPublisherUserId())) {
            mLiveSports = true;//发起人的运动
        }
        if ("1".equals(listItem.getIsCheck())) {
            isChecked = true;//签到标志
        }
        if (!"0".equals(listItem.getIsCommentHeart())) {
            isEvaluate = true;//评论标志
        }

        // The background image is optional. Without a path, the view keeps its layout image and
        // urls2 keeps its earlier content. The gallery list receives the raw path, while Glide
        // loads BASE_URL plus that path.
        if (!TextUtils.isEmpty(listItem.getLiveSportsBackImg())) {
            Glide.with(context).load(RestManager.BASE_URL + listItem.getLiveSportsBackImg()).into(iv_background);
            /********背景大图地址*************/
            urls2.clear();
            urls2.add(listItem.getLiveSportsBackImg());
        }

        Glide.with(context).load(RestManager.BASE_URL + listItem.getPublisherIcon()).into(iv_tou_xiang);
        tv_nick_name.setText(listItem.getPublisherName());
        tv_subject_name.setText(listItem.getLiveSportsSubject());
        tv_target_detail.setText(listItem.getGoalDescribe());
        /**活动时间**/
        String[] startTime = listItem.getActivityStartTime().split(" ");
        String[] endTime = listItem.getEndTime().split(" ");

        if (!TextUtils.isEmpty(listItem.getActivityStartTime()) && startTime.length == 2 && endTime.length == 2) {
            String week = DateUtils.DateToWeek(DateUtils.strToDate(listItem.getActivityStartTime()));
            // Only the tenth character (index 9) of each date part is compared. If the date is
            // written yyyy-MM-dd, that is the last digit of the day. When they match, the text
            // reads date, weekday, then start HH:mm~end HH:mm, using the first five time
            // characters. When they differ, the next-day marker is inserted before the end time.
            if (String.valueOf(startTime[0].charAt(9)).equals(String.valueOf(endTime[0].charAt(9)))) {
                tv_activity_time.setText(startTime[0] + " " + week + " " + startTime[1].substring(0, 5) + "~" + endTime[1].substring(0, 5));
            } else {
                tv_activity_time.setText(startTime[0] + " " + week + " " + startTime[1].substring(0, 5) + "~(隔天)" + endTime[1].substring(0, 5));
            }
        }
        tv_dizhi.setText(listItem.getAddress());
        tv_pay_way.setText(listItem.getPayWay());
        // Price and invitation count are shown as plain text with unit suffixes appended, so the
        // server's values are not parsed here.
        tv_average_price.setText(listItem.getAveragePrice() + "元 /人");
        tv_invite_count.setText(listItem.getInvitaionCount() + "人");
        tv_place.setText(listItem.getPlace());
        if (!TextUtils.isEmpty(listItem.getLiveSportsImgs())) {
            /********动态显示图片*************/
            urls.clear();
            // Image paths arrive comma-separated. urls keeps every path for the gallery, but at
            // most three thumbnails are added. For "a,b,c,d", urls holds four paths and the
            // thumbnails show a, b and c.
            String[] detailImgs = listItem.getLiveSportsImgs().split(",");
            //要添加图片的总数，最多3张
            int length11 = detailImgs.length;
            if (detailImgs.length >= 3) {
                length11 = 3;
            }
            /********动态显示图片大图地址*************/
            for (int j = 0; j <= detailImgs.length - 1; j++) {
                urls.add(detailImgs[j]);
            }

            // Old thumbnails are removed first so a reload does not append a second set.
            ll_detail_picture.removeAllViews();
            for (int i = 0; i <= length11 - 1; i++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                // Each thumbnail is a 57dp square with 5dp margins on every side, converted to
                // pixels for the current screen density.
                int widthOfNoTransform = (int) HelperUtility.dp2px(context, 57f);
                int margin = (int) HelperUtility.dp2px(context, 5F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthOfNoTransform, widthOfNoTransform);
                params.setMargins(margin, margin, margin, margin);
                iv.setLayoutParams(params);
                Glide.with(context).load(RestManager.BASE_URL + detailImgs[i]).into(iv);
                ll_detail_picture.addView(iv);
            }
            // The image row gets a click listener only when the event has images. Without images,
            // tapping it does nothing.
            rl_image_detail.setOnClickListener(this);

        }
        rl_target_detail.setOnClickListener(this);
        rl_location_check.setOnClickListener(this);

        /********集合数据*************/
        applyWinnerInfoList.clear();
        applyWinnerInfoList.addAll(listItem.getApplyWinnerInfo());
        if (applyWinnerInfoList.size() != 0) {
            /**获胜集合*/
            for(LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity winnerItem : applyWinnerInfoList){
                if("0".equals(winnerItem.getToday_heartcount())){
                    CommentedWinner = true;
                }
            }
            // With at least one winner, check-in is no longer blocked for lack of participants and
            // the placeholder picture leaves the layout. With none, the placeholder is kept
            // INVISIBLE so it still takes up space.
            CHECK_IN_PEOPLE_COUNT_FALSE = false;
            replace_pic_2.setVisibility(View.GONE);
            // battleSucceed ends true exactly when the logged-in uid matches some winner's
            // user_id. Each non-matching entry resets it to false, and break stops at the first
            // match. The applicant and watcher loops below follow the same pattern.
            for (int i = 0; i <= applyWinnerInfoList.size() - 1; i++) {
                if (SocketChatService.getUid().equals(applyWinnerInfoList.get(i).getUser_id())) {
                    battleSucceed = true;
                    break;
                } else {
                    battleSucceed = false;
                }
            }
            // The adapter is created on the first load that has winners. Later loads only notify
            // it, because it already wraps this list.
            if (mBattleAdapter == null) {
                mBattleAdapter = new BattleAdapter(applyWinnerInfoList, context);
                gv_people_who_join_battle.setAdapter(mBattleAdapter);
            } else {
                mBattleAdapter.notifyDataSetChanged();
            }
        } else {
            // With no winners, an existing adapter is still notified so that previously shown
            // avatars disappear.
            CommentedWinner = false;
            replace_pic_2.setVisibility(View.INVISIBLE);
            CHECK_IN_PEOPLE_COUNT_FALSE = true;
            battleSucceed = false;
            /**获胜集合*/
            if (mBattleAdapter != null) {
                mBattleAdapter.notifyDataSetChanged();
            }
        }

        applyInfoList.clear();
        applyInfoList.addAll(listItem.getApplyInfo());
        /**申请集合*/
        if (applyInfoList.size() != 0) {
            // APPLY_PEOPLE_COUNT_FALSE blocks check-in only when there are no applicants and also
            // no winners, as the else branch shows.
            APPLY_PEOPLE_COUNT_FALSE = false;
            replace_pic_1.setVisibility(View.GONE);
            for (int i = 0; i <= applyInfoList.size() - 1; i++) {
                if (SocketChatService.getUid().equals(applyInfoList.get(i).getUser_id())) {
                    applySucceed = true;
                    break;
                } else {
                    applySucceed = false;
                }
            }
            if (mAttendAdapter == null) {
                mAttendAdapter = new AttendAdapter(applyInfoList, context);
                gv_people_who_take_part_in.setAdapter(mAttendAdapter);
            } else {
                mAttendAdapter.notifyDataSetChanged();
            }
        } else {
            replace_pic_1.setVisibility(View.INVISIBLE);
            // Even when the applicant list is empty, existing winners keep this flag false, so
            // check-in is not refused for lack of applicants.
            if(applyWinnerInfoList.size() == 0){
                APPLY_PEOPLE_COUNT_FALSE = true;
            }else{
                APPLY_PEOPLE_COUNT_FALSE = false;
            }

            applySucceed = false;
            /**申请集合*/
            if (mAttendAdapter != null) {
                mAttendAdapter.notifyDataSetChanged();
            }
        }


        watchInfoList.clear();
        // Watchers go through the same steps as winners: a heart-count check, a membership check
        // for the current user, and the adapter being created or notified.
        watchInfoList.addAll(listItem.getWatchInfo());

            //观赛者集合
        if(watchInfoList.size() != 0){
            for(LiveSportsDetailInfo.DataEntity.WatchInfoEntity watchItem : watchInfoList){
                if("0".equals(watchItem.getToday_heartcount())){
                    CommentedWatch = true;
                }
            }
            replace_pic_3.setVisibility(View.GONE);
            for (int i = 0; i <= watchInfoList.size() - 1; i++) {
                if (SocketChatService.getUid().equals(watchInfoList.get(i).getUser_id())) {
                    watchSucceed = true;
                    break;
                } else {
                    watchSucceed = false;
                }
            }
            if (mWatchAdapter == null) {
                mWatchAdapter = new WatchAdapter(watchInfoList, context);
                gv_people_who_witness.setAdapter(mWatchAdapter);
            } else {
                mWatchAdapter.notifyDataSetChanged();
            }
        }else{
            CommentedWatch = false;
            replace_pic_3.setVisibility(View.INVISIBLE);
            watchSucceed = false;
            //观赛者集合
            if (mWatchAdapter != null) {
                mWatchAdapter.notifyDataSetChanged();
            }
        }

        // Example: one winner with today_heartcount "0" makes CommentedWinner true and so
        // CommentedCancle false, which keeps the evaluate button active. If neither list produced
        // a true flag, CommentedCancle becomes true.
        if(CommentedWinner == true || CommentedWatch == true){
            CommentedCancle = false;
        }else{
            CommentedCancle = true;
        }

        // setBtnState must run last because it reads every flag and list size computed above.
        setBtnState();
    }

    /**
     * 根据条件设置按钮状态
     */
    private void setBtnState() {
        // Button state comes from role, evaluation, check-in, participation and time, tested in
        // that order of priority. The one-hour margin 60*60*1000 = 3,600,000 assumes DateUtils
        // returns milliseconds.
        long activityTime = DateUtils.strToDateLong(listItem.getActivityStartTime());
        long endTime = DateUtils.strToDateLong(listItem.getEndTime());
        long currentTime = DateUtils.getCurrentTime();
        // In the publisher branch the apply and witness buttons are hidden in every case.
        if (mLiveSports) {//运动发起人
            // Having already rated someone overrides all other states. The button stays visible
            // but cannot be clicked.
            if (isEvaluate) {//已评价
                btn_evaluate.setVisibility(View.VISIBLE);
                btn_evaluate.setClickable(false);
                btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                btn_evaluate.setText("已评价");

                btn_check_in.setVisibility(View.GONE);
                btn_apply.setVisibility(View.GONE);
                btn_witness.setVisibility(View.GONE);
            } else if (isChecked) {//已签到
                // A user who checked in can evaluate unless CommentedCancle says no one is left to
                // rate.
                if(CommentedCancle){//本次运动已经评价完毕,显示不能再评价
                    btn_evaluate.setVisibility(View.VISIBLE);
                    btn_evaluate.setClickable(false);
                    btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                    btn_evaluate.setText("您已经评价过对方");
                    btn_check_in.setVisibility(View.GONE);
                    btn_apply.setVisibility(View.GONE);
                    btn_witness.setVisibility(View.GONE);
                }else{
                    btn_evaluate.setVisibility(View.VISIBLE);
                    btn_evaluate.setClickable(true);
                    btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                    btn_check_in.setVisibility(View.GONE);
                    btn_apply.setVisibility(View.GONE);
                    btn_witness.setVisibility(View.GONE);
                }
            } else {//未签到,不显示评价
                btn_evaluate.setVisibility(View.GONE);
                // The event counts as ended when at least one hour has passed since the end time.
                // With end time E, now = E + 3,600,000 already shows the grey ended button.
                if (currentTime - endTime >= 60 * 60 * 1000) {//过去(已经过了1小时)
                    btn_check_in.setVisibility(View.VISIBLE);
                    btn_check_in.setClickable(false);
                    btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                    btn_check_in.setText("已结束");
                    btn_apply.setVisibility(View.GONE);
                    btn_witness.setVisibility(View.GONE);
                } else {
                    // More than an hour before the start, check-in is shown green and clickable,
                    // but CHECK_IN_TIME_FALSE makes the confirm dialog refuse it. For example, two
                    // hours before the start lands here.
                    if (currentTime < activityTime - 60 * 60 * 1000) {//如果当前时间还没在活动时间1小时内,不能签到
                        CHECK_IN_TIME_FALSE = true;
                        btn_check_in.setVisibility(View.VISIBLE);
                        btn_check_in.setClickable(true);
                        btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                        btn_apply.setVisibility(View.GONE);
                        btn_witness.setVisibility(View.GONE);
                    } else {
                        btn_check_in.setVisibility(View.VISIBLE);
                        btn_apply.setVisibility(View.GONE);
                        btn_witness.setVisibility(View.GONE);
                        // Inside the window, the publisher can tap check-in only once at least one
                        // applicant has been confirmed as a winner.
                        if (applyWinnerInfoList.size() == 0) {
                            btn_check_in.setClickable(false);
                            btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        } else {
                            btn_check_in.setClickable(true);
                            btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                        }
                    }
                }
            }
        } else {//不是运动发起人
            // Non-publishers share the first two states with the publisher: already evaluated,
            // then checked in.
            if(isEvaluate){//已评价
                btn_evaluate.setVisibility(View.VISIBLE);
                btn_evaluate.setClickable(false);
                btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                btn_evaluate.setText("已评价");

                btn_check_in.setVisibility(View.GONE);
                btn_apply.setVisibility(View.GONE);
                btn_witness.setVisibility(View.GONE);
            }else if (isChecked) {//已签到
                if(CommentedCancle){//本次运动已经评价完毕,显示不能再评价
                    btn_evaluate.setVisibility(View.VISIBLE);
                    btn_evaluate.setClickable(false);
                    btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                    btn_evaluate.setText("您已经评价过对方");
                    btn_check_in.setVisibility(View.GONE);
                    btn_apply.setVisibility(View.GONE);
                    btn_witness.setVisibility(View.GONE);
                }else{
                    btn_evaluate.setVisibility(View.VISIBLE);
                    btn_evaluate.setClickable(true);
                    btn_evaluate.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                    btn_check_in.setVisibility(View.GONE);
                    btn_apply.setVisibility(View.GONE);
                    btn_witness.setVisibility(View.GONE);
                }
            } else{
                btn_evaluate.setVisibility(View.GONE);
                // This branch is for users who are neither a confirmed winner nor a watcher. They
                // can still be a plain applicant.
                if (!battleSucceed && !watchSucceed) {//报名约战未成功和观赛未成功
                    // Applying closes as soon as the start time passes. Unlike check-in, there is
                    // no one-hour margin here.
                    if (currentTime > activityTime) {//参加报名结束
                        btn_apply.setVisibility(View.VISIBLE);
                        btn_apply.setClickable(false);
                        btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        btn_apply.setText("已结束");
                        btn_check_in.setVisibility(View.GONE);
                        btn_witness.setVisibility(View.GONE);
                        btn_evaluate.setVisibility(View.GONE);
                    } else {//报名阶段
                        btn_apply.setVisibility(View.VISIBLE);
                        btn_check_in.setVisibility(View.GONE);
                        btn_evaluate.setVisibility(View.GONE);
                        btn_witness.setVisibility(View.VISIBLE);
                        if(!watchSucceed){//如果观赛未成功显示【报名围观】
                            btn_witness.setClickable(true);
                            btn_witness.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            btn_witness.setText("报名围观");
                        }
                        // An applicant sees a red withdraw button and cannot also sign up to
                        // watch.
                        if (applySucceed) {//报名约战成功显示【取消报名】
                            btn_apply.setText("取消报名");
                            btn_apply.setClickable(true);
                            btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red_button));
                            //如果已经报名比赛,报名观赛灰掉
                            btn_witness.setClickable(false);
                            btn_witness.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        } else {
                            btn_apply.setClickable(true);
                            btn_apply.setText("报名参加");
                            btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            // Signing up to watch opens only after the publisher has confirmed at
                            // least one winner.
                            if(applyWinnerInfoList.size()==0){//约战参与者为0,观赛参与不可点击
                                btn_witness.setClickable(false);
                                btn_witness.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                            }else{
                                btn_witness.setClickable(true);
                                btn_witness.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            }
                        }
                    }
                } else {//报名约战或围观已经成功
                    // Winners and watchers get the same one-hour limits that the publisher gets.
                    if (currentTime - endTime >= 60 * 60 * 1000) {//过去(已经过了1小时)
                        btn_check_in.setVisibility(View.VISIBLE);
                        btn_check_in.setClickable(false);
                        btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                        btn_check_in.setText("已结束");
                        btn_apply.setVisibility(View.GONE);
                        btn_witness.setVisibility(View.GONE);
                    } else {
                        if (currentTime < activityTime-60*60*1000) {//如果当前时间还没在活动时间1小时内,不能签到
                            CHECK_IN_TIME_FALSE = true;
                            btn_check_in.setVisibility(View.VISIBLE);
                            btn_check_in.setClickable(true);
                            btn_check_in.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
                            btn_apply.setVisibility(View.GONE);
                            btn_witness.setVisibility(View.GONE);
                            // Before the window, a watcher gets no check-in. The apply button
                            // shows greyed out instead, and the witness button becomes a red
                            // cancel-watching button. Inside the window, a watcher sees check-in
                            // the same way a winner does.
                            if(watchSucceed){//观赛报名成功显示取消观赛,不显示签到
                                btn_apply.setVisibility(View.VISIBLE);
                                btn_apply.setClickable(false);
                                btn_apply.setText("报名参加");
                                btn_apply.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_grey_false_button));
                                btn_check_in.setVisibility(View.GONE);
                                btn_witness.setVisibility(View.VISIBLE);
                                btn_witness.setClickable(true);
                                btn_witness.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red_button));
                                btn_witness.setText("取消围观");
                            }
                        } else {//在1小时的签到范围内
                            btn_check_in.setVisibility(View.VISIBLE);
                            btn_apply.setVisibility(View.GONE);
                            btn_witness.setVisibility(View.GONE);
                            // Inside the window, check-in is enabled whether or not the winner
                            // list is empty.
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
        }
    }

    /**
     * Reloads on every matching local broadcast, whatever extras the intent carries.
     */
    BroadcastReceiver lastMsgUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSportsDetailInfo();
        }
    };

    @Override
    public void onClick(View v) {
        // Cases that read listItem depend on these listeners being attached only after the first
        // successful load.
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.iv_menu:
                showReportDialog();
                break;
            case R.id.rl_location_check:
                Intent i = new Intent(context, LocationCheckActivity.class);
                // distance_xy holds "longitude,latitude". The first part is sent as "lng" and the
                // second as "lat". An empty value or "0" means no coordinates, and the row then
                // does nothing.
                String distance_xy = listItem.getDistance_xy();
                if (!TextUtils.isEmpty(distance_xy) && !("0".equals(distance_xy))) {
                    String[] location = distance_xy.split(",");
                    i.putExtra("lng", location[0]);
                    i.putExtra("lat", location[1]);
                    i.putExtra("site", listItem.getAddress());
                    startActivity(i);
                }
                break;
            case R.id.btn_check_in:
                // Only shows the confirmation. The actual gating and the request happen in
                // showConfirmDialog's CHECK_IN case.
                alertMessage = "确定要进行实地签到么？";
                showConfirmDialog(alertMessage, CHECK_IN);
                break;
            case R.id.rl_target_detail:
                Intent inte = new Intent(context, TargetDetailActivity.class);
                // Passing listItem as an extra only compiles if its type is Serializable or
                // Parcelable.
                inte.putExtra("sportsTargetDetail", listItem);
                inte.putExtra("sports_need", true);
                inte.putExtra("back_btn_info", "约战信息");
                startActivity(inte);
                break;
            case R.id.btn_apply:
                // The text changes with applySucceed, and apply() reads the same flag to decide
                // between applying and withdrawing.
                if (applySucceed) {
                    alertMessage = "确定取消报名此次竞技么？";
                } else {
                    alertMessage = "报名后，若被选中必须要赴约参战，否则将得到一个黑心。被选中前可以取消，确认报名吗？";
                }
                showConfirmDialog(alertMessage, APPLY);
                break;
            case R.id.btn_evaluate:
                alertMessage = "确定要进行评价么？";
                showConfirmDialog(alertMessage, EVALUATE);
                break;
            case R.id.iv_background:
                // The gallery receives urls2, which is empty if the event has no background image.
                Intent index = new Intent(context, ImageGalleryActivity.class);
                index.putStringArrayListExtra("urls", urls2);
                startActivity(index);
                break;
            case R.id.rl_image_detail:
                Intent in = new Intent(context, ImageGalleryActivity.class);
                in.putStringArrayListExtra("urls", urls);
                startActivity(in);
                break;
            case R.id.iv_tou_xiang:
                Intent intent = new Intent(context, UserDetailInfoActivity.class);
                // CLEAR_TOP reuses an existing profile screen in the back stack instead of
                // stacking a new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("uid", listItem.getPublisherUserId());
                context.startActivity(intent);
                break;
            case R.id.btn_witness:
                // Mirrors the apply case: watchSucceed picks the text here and also the request
                // type in witness().
                if (watchSucceed) {
                    alertMessage = "确定取消围观此次竞技么？";
                } else {
                    alertMessage = "确定报名围观此次竞技么？";
                }
                showConfirmDialog(alertMessage, WITNESS);
                break;
        }
    }

    /**
     * 举报弹窗
     */
    private void showReportDialog() {
        // A new popup is inflated on each call. The window is dimmed to half alpha while it shows
        // and restored in the dismiss listener, so every way of closing the popup must go through
        // dismiss.
        View submenu = getLayoutInflater().inflate(R.layout.publish_report_layout, null);
        submenu.findViewById(R.id.menu_report_view).setOnClickListener(reportListener);
        submenu.findViewById(R.id.cancel).setOnClickListener(reportListener);
        reportWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Giving the popup a non-null background drawable lets setOutsideTouchable close it when
        // the user taps outside.
        reportWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        reportWindow.setOutsideTouchable(true);
        reportWindow.setAnimationStyle(R.style.OptionsPopStyle);
        //使背景变暗淡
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

    /**
     * Whatever item is tapped, the common block at the end dismisses the popup and clears the
     * field. The report screen receives the event id under "uid" with type 7.
     */
    View.OnClickListener reportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_report_view://进入举报界面
                    Intent i = new Intent(context, ReportKindCategoryActivity.class);
                    i.putExtra("uid", sports_id);
                    i.putExtra("type", 7);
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
     * Every action button ends up here. The negative button has no listener and just closes the
     * dialog. type is final so the anonymous listener can read it.
     */
    private void showConfirmDialog(String msg, final int type) {
        new AlertDialog.Builder(context).setTitle("球友").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case WITNESS:
                                witness();
                                break;
                            case APPLY:
                                apply();
                                break;
                            case CHECK_IN:
                                /**如果没人报名,banner签到不可点击**/
                                if (APPLY_PEOPLE_COUNT_FALSE) {
                                    Snackbar.make(tv, "还没有人报名不能进行签到。", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }

                                if (CHECK_IN_PEOPLE_COUNT_FALSE) {
                                    Snackbar.make(tv, "还没有人参战不能进行签到。", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }

                                if (CHECK_IN_LOCATION_FALSE) {
                                    Snackbar.make(tv, "还未到达竞技地点不能进行签到。", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }

                                if (CHECK_IN_TIME_FALSE) {
                                    Snackbar.make(tv, "还未到达竞技时间不能进行签到。", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }

                                checkNumber("7", null, null, null);
                                break;
                            case EVALUATE:
                                // Opens the heart popup only. Submission happens later from the
                                // popup's confirm button.
                                openEvaluatePopWindow();
                                break;
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 查询今日已有次数，再签到或评论
     */
    private void checkNumber(final String type, final PopupWindow optionsWindow, final String uidString, final String stateString) {
        // Asks the server how many times the user did this action today. Type "7" sends the count
        // to checkIn; any other type, "8" here, sends it to evaluate along with the popup and the
        // joined strings. A count of 0 means the first time today. Errors and codes other than "0"
        // do nothing, and a non-numeric count makes parseInt throw NumberFormatException.
        RestManager.getOnlineHandler().checkNumber("getTodayNumber", type,
                SocketChatService.getUid(), 2, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NumberCheckBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(NumberCheckBody numberCheckBody) {
                        String code = numberCheckBody.getCode();
                        if ("0".equals(code)) {
                            int count = Integer.parseInt(numberCheckBody.getData().getToday_count());
                            if ("7".equals(type)) {
                                //运动签到次数
                                checkIn(count);
                            } else {
                                //评论次数
                                evaluate(optionsWindow, uidString, stateString, count);
                            }
                        }
                    }
                });
    }

    /**
     * 报名参加
     */
    private void apply() {
        // Works as a toggle based on applySucceed. Code "0" reloads so the buttons follow the new
        // state, "00" shows the generic failure toast, and errors are ignored.
        String str;
        if (applySucceed) {//已经报名 0 = 取消, 1 = 报名
            str = "0";
        } else {
            str = "1";
        }
        RestManager.getILiveSportsModuleHandler().applyLiveSports("LiveSportsApply", SocketChatService.getUid(),
                sports_id, str, 3, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LiveSportsCommonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(LiveSportsCommonResult liveSportsCommonResult) {
                String code = liveSportsCommonResult.getCode();
                if ("0".equals(code)) {
                    loadSportsDetailInfo();
                } else if ("00".equals(code)) {
                    CustomToast.showToast(LiveSportsDetailInfoActivity.this, R.string.all_false, 1000);
                }
            }
        });

    }

    /**
     * 报名围观
     */
    private void witness() {
        // The same toggle as apply(), driven by watchSucceed and sent with the watch action name.
        String str;
        if (watchSucceed) {//已经报名 0 = 取消, 1 = 报名
            str = "0";
        } else {
            str = "1";
        }
        RestManager.getILiveSportsModuleHandler().applyLiveSports("LiveSportsWatch", SocketChatService.getUid(),
                sports_id, str, 3, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LiveSportsCommonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(LiveSportsCommonResult liveSportsCommonResult) {
                String code = liveSportsCommonResult.getCode();
                if ("0".equals(code)) {
                    //请求前未围观，即本次为报名围观
                    if(!watchSucceed){
                        Toast.makeText(context, "您已报名围观成功，请点击发起人头像与发起人取得联系。", Toast.LENGTH_SHORT).show();
                    }
                    loadSportsDetailInfo();
                } else if ("00".equals(code)) {
                    CustomToast.showToast(LiveSportsDetailInfoActivity.this, R.string.all_false, 1000);
                }
            }
        });
    }


    /**
     * Flags read by the check-in confirm dialog. APPLY_PEOPLE_COUNT_FALSE and
     * CHECK_IN_PEOPLE_COUNT_FALSE come from the list sizes in initData, and CHECK_IN_TIME_FALSE
     * from setBtnState.
     */
    private boolean APPLY_PEOPLE_COUNT_FALSE = false;//如果没人报名,banner签到不可点击
    private boolean CHECK_IN_TIME_FALSE = false;//如果没在活动时间1小时内,不能签到
    private boolean CHECK_IN_LOCATION_FALSE = false;//如果没到达约定地点,不能签到
    private boolean CHECK_IN_PEOPLE_COUNT_FALSE = false;//如果没人参加,不能签到
    /**
     * Refreshes the location and then requires a computed distance under 500 before sending.
     * loadLocation measures only from coordinates the listener has already stored, so a position
     * that arrives later counts only on the next attempt.
     */
    private void checkIn(final int count) {
        loadLocation();

        // -1 is the starting value and means no distance has been computed yet, for example when
        // location permission is off.
        if(distance == -1){
            Snackbar.make(tv, "获取当前位置失败了,请检测以球会友在手机的设置->应用管理中定位权限是否开启，若未能准时赴约您将获得一个黑心。", Snackbar.LENGTH_LONG).show();
            return;
        }else if(distance >= 500.0){
            Snackbar.make(tv, "您未到达约定地点不能实地签到", Snackbar.LENGTH_LONG).show();
            return;
        }

        RestManager.getILiveSportsModuleHandler().checkInLiveSports("LiveSportsCheck", SocketChatService.getUid(),
                sports_id, 2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LiveSportsCommonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(LiveSportsCommonResult liveSportsCommonResult) {
                String code = liveSportsCommonResult.getCode();
                if ("0".equals(code)) {
                    boolean watchComfirm = false;
                    // A count of 0 means the first check-in today. The publisher is told +2
                    // points, a watcher gets no points message, and anyone else +1. Otherwise the
                    // message is a plain success.
                    if (count == 0) {//积分
                        if (!mLiveSports) {//非发起人签到,围观者不加分
                            for(LiveSportsDetailInfo.DataEntity.WatchInfoEntity watchItem : watchInfoList){
                                if(watchItem.getUser_id().equals(SocketChatService.getUid())){
                                    watchComfirm = true;
                                    break;
                                }
                            }
                            if(watchComfirm){
                                Snackbar.make(tv, "签到成功", Snackbar.LENGTH_LONG).show();
                            }else{
                                Snackbar.make(tv, "签到成功,今日首次签到+1积分", Snackbar.LENGTH_LONG).show();
                            }
                        } else {//发起人签到
                            Snackbar.make(tv, "签到成功,今日首次签到+2积分", Snackbar.LENGTH_LONG).show();
                        }
                    } else {//今日已签到过,不再加积分
                        Snackbar.make(tv, "签到成功", Snackbar.LENGTH_LONG).show();
                    }
                    // Reloading sets isChecked from the server, which moves the buttons on to
                    // evaluation.
                    loadSportsDetailInfo();
                } else if ("00".equals(code)) {
                    CustomToast.showToast(LiveSportsDetailInfoActivity.this, R.string.all_false, 1000);
                }
            }
        });
    }

    /**
     * 申请参加名单adapter
     */
    public class AttendAdapter extends BaseAdapter {
        /**
         * Holds the activity's own applyInfoList object, so initData's clear and addAll show up
         * after notifyDataSetChanged.
         */
        private List<LiveSportsDetailInfo.DataEntity.ApplyInfoEntity> applyInfoList;
        private Context context;

        public AttendAdapter(List<LiveSportsDetailInfo.DataEntity.ApplyInfoEntity> applyInfoList, Context context) {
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
            // Cells are recycled through the ViewHolder tag, so any state set on a cell must be
            // reset on each bind, as the checkbox is.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sports_people_headpic, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LiveSportsDetailInfo.DataEntity.ApplyInfoEntity applyInfoEntity = applyInfoList.get(position);

            if (applyInfoEntity != null) {
                Glide.with(context).load(RestManager.BASE_URL + applyInfoEntity.getUser_img()).into(viewHolder.riv);

                viewHolder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, UserDetailInfoActivity.class);
                        i.putExtra("uid", applyInfoEntity.getUser_id());
                        startActivity(i);
                    }
                });

                // Only the publisher sees the checkbox used to confirm an applicant, and it is
                // unchecked on every bind. A listener left from an earlier bind may fire for that
                // reset, but it only acts when the new state is checked.
                if (!mLiveSports) {
                    viewHolder.cb_bianJi.setVisibility(View.GONE);
                } else {
                    //如果是运动发起者,显示选择框
                    viewHolder.cb_bianJi.setVisibility(View.VISIBLE);
                    viewHolder.cb_bianJi.setClickable(true);
                    //重置默认未选择
                    viewHolder.cb_bianJi.setChecked(false);
                }

                //活动开始后不能再改变
                if (DateUtils.strToDateLong(listItem.getActivityStartTime()) < DateUtils.getCurrentTime()) {
                    viewHolder.cb_bianJi.setClickable(false);
                }

                final ViewHolder holder = viewHolder;
                viewHolder.cb_bianJi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //CheckBox改变监听
                        if (isChecked) {
                            //最大参与人数与集合进行比较
                            if ((Integer.parseInt(listItem.getInvitaionCount())) <= applyWinnerInfoList.size()) {
                                Snackbar.make(tv, "已超过约战人数上限", Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            if (builder == null) {
                                builder = new AlertDialog.Builder(context);
                            }
                            builder.setTitle("球友").setMessage("确定后将不可取消，确定吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /****点击确定同步服务器****/
                                    if ("1".equals(today_wincount)) {
                                        Toast.makeText(context, "每天只能选定一场邀约", Toast.LENGTH_SHORT).show();
                                        holder.cb_bianJi.setChecked(false);
                                        dialog.cancel();
                                    } else {
                                    // Sends the event id and the applicant's user id, read by
                                    // position when the dialog is confirmed. Code "0" reloads,
                                    // which moves the person into the winner list.
                                    RestManager.getILiveSportsModuleHandler().confirmLiveSports("LiveSportsApplyWinner",
                                            sports_id, applyInfoList.get(position).getUser_id(), 2, SocketChatService.getToken())
                                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LiveSportsCommonResult>() {

                                        @Override
                                        public void onNext(LiveSportsCommonResult liveSportsCommonResult) {
                                            String code = liveSportsCommonResult.getCode();
                                            if ("0".equals(code)) {
                                                loadSportsDetailInfo();
                                            } else if ("00".equals(code)) {
                                                CustomToast.showToast(LiveSportsDetailInfoActivity.this, R.string.all_false, 1000);
                                            }

                                        }

                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }
                                    });
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling unchecks the box so its look matches the state,
                                    // which was never sent to the server.
                                    holder.cb_bianJi.setChecked(false);
                                    dialog.cancel();
                                }
                            }).show();
                        }
                    }
                });
            }
            return convertView;
        }
    }

    class ViewHolder {
        /**
         * Shared by all three participant adapters. cb_bianJi is shown only in AttendAdapter, and
         * only to the publisher.
         */
        View baseView;
        RoundedImageView riv;
        CheckBox cb_bianJi;

        ViewHolder(View view) {
            baseView = view;
            riv = (RoundedImageView) view.findViewById(R.id.iv_people_pic);
            cb_bianJi = (CheckBox) view.findViewById(R.id.cb_bianji);
        }
    }

    //评价弹窗中的头像项
    class EvaluateViewHolder {
        /**
         * Cell of the evaluation grids. iv_red_or_black shows the heart chosen for that person.
         */
        View baseView;
        RoundedImageView riv;
        ImageView iv_red_or_black;

        EvaluateViewHolder(View view) {
            baseView = view;
            riv = (RoundedImageView) view.findViewById(R.id.iv_people_pic);
            iv_red_or_black = (ImageView) view.findViewById(R.id.iv_red_or_black);
        }
    }

    /**
     * 实战参与者adapter
     */
    public class BattleAdapter extends BaseAdapter {
        /**
         * Wraps the activity's winner list. Its cells are read-only avatars that open the person's
         * profile.
         */
        private List<LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity> applyWinnerInfoList;
        private Context context;

        public BattleAdapter(List<LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity> applyWinnerInfoList, Context context) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sports_people_headpic, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity applyWinnerInfoEntity = applyWinnerInfoList.get(position);

            if (applyWinnerInfoEntity != null) {
                Glide.with(context).load(RestManager.BASE_URL + applyWinnerInfoEntity.getUser_img()).into(viewHolder.riv);

                // The shared cell layout has a checkbox, and winners never use it.
                viewHolder.cb_bianJi.setVisibility(View.GONE);
                viewHolder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, UserDetailInfoActivity.class);
                        i.putExtra("uid", applyWinnerInfoEntity.getUser_id());
                        startActivity(i);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * 围观者adapter
     */
    public class WatchAdapter extends BaseAdapter {
        /**
         * Wraps the activity's watcher list and behaves the same as BattleAdapter.
         */
        private List<LiveSportsDetailInfo.DataEntity.WatchInfoEntity> watchInfoList;
        private Context context;

        public WatchAdapter(List<LiveSportsDetailInfo.DataEntity.WatchInfoEntity> watchInfoList, Context context) {
            this.watchInfoList = watchInfoList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return watchInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return watchInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sports_people_headpic, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LiveSportsDetailInfo.DataEntity.WatchInfoEntity watchInfoEntity = watchInfoList.get(position);

            if (watchInfoEntity != null) {
                Glide.with(context).load(RestManager.BASE_URL + watchInfoEntity.getUser_img()).into(viewHolder.riv);

                viewHolder.cb_bianJi.setVisibility(View.GONE);
                viewHolder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, UserDetailInfoActivity.class);
                        i.putExtra("uid", watchInfoEntity.getUser_id());
                        startActivity(i);
                    }
                });
            }
            return convertView;
        }
    }

    private void initMaps() {
        // Requests a single result (scan span 0) with GPS enabled. The listener only stores the
        // coordinates and ignores a null location; loadLocation reads them later.
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开GPS
        option.setCoorType("bd09ll"); // 返回百度经纬度
        option.setPriority(2); // 设置定位优先级
        option.setProdName("球友网");
        option.setScanSpan(0); //定位一次
        locationClient.setLocOption(option);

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

    private double getLatitude() {
        // Return whatever the location listener last stored, which is 0 before any result.
        return latitude;
    }

    private double getLongitude() {
        return longitude;
    }

    private LocationClient locationClient = null;

    private void openEvaluatePopWindow() {
        // Builds the heart popup from copies of the winner and watcher lists, so the filtering
        // here never changes the lists behind the main grids.
        View submenu = getLayoutInflater().inflate(R.layout.sports_dialog_evaluate, null);
        btn_red_heart = (RadioButton) submenu.findViewById(R.id.btn_red_heart);
        btn_red_heart.setOnClickListener(actionsListener);

        btn_black_heart = (RadioButton) submenu.findViewById(R.id.btn_black_heart);
        btn_black_heart.setOnClickListener(actionsListener);

        submenu.findViewById(R.id.btn_confirm).setOnClickListener(actionsListener);
        gv_battle = (NoScrollView) submenu.findViewById(R.id.gv_battle);
        gv_battle.setFocusable(false);
        gv_battle.setSelector(R.drawable.no_shadow_selector);
        // Red starts selected, so an avatar tap marks a red heart even if the user never touches
        // the radio buttons.
        btn_red_heart.setChecked(true);
        redChecked = true;//防止用户不选择 默认红心
        //每次打开复制一份
        winnerCopy.clear();
        winnerCopy.addAll(applyWinnerInfoList);
        //移除今日已评价、未签到的和自己
        for(LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity winnerItem : applyWinnerInfoList){
            if("1".equals(winnerItem.getToday_heartcount())||"0".equals(winnerItem.getIs_check())||SocketChatService.getUid().equals(winnerItem.getUser_id())){
                winnerCopy.remove(winnerItem);
            }
        }
        //如果是受邀者评论发起人
        if(!mLiveSports && "1".equals(listItem.getIsCheck())){
            if("0".equals(listItem.getIsCommentHeart())){
                winnerCopy.add(0,new LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity(listItem.getPublisherIcon(),listItem.getPublisherName()
                        ,listItem.getPublisherUserId(),"0","1"));
            }
        }
        // Adapters are created fresh on each open because the copies are rebuilt each time.
        mGvBattleAdapter = new GvBattleAdapter(winnerCopy);

        gv_battle.setAdapter(mGvBattleAdapter);

        gv_witness = (NoScrollView)submenu.findViewById(R.id.gv_witness);
        gv_witness.setFocusable(false);
        gv_witness.setSelector(R.drawable.no_shadow_selector);
        watchCopy.clear();
        watchCopy.addAll(watchInfoList);
        for(LiveSportsDetailInfo.DataEntity.WatchInfoEntity watchItem : watchInfoList){
            if("1".equals(watchItem.getToday_heartcount())||"0".equals(watchItem.getIs_check())||SocketChatService.getUid().equals(watchItem.getUser_id())){
                watchCopy.remove(watchItem);
            }
        }
        mGvWitnessAdapter = new GvWitnessAdapter(watchCopy);
        gv_witness.setAdapter(mGvWitnessAdapter);
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        //使背景变暗淡
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //消失时初始化变量
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //清空待提交的评价
                battleEvaluateMap.clear();
                witnessEvaluateMap.clear();
                uidString = "";
                stateString = "";

                //数据归零
                redChecked = false;
                blackChecked = false;

                battleItemUidString = "";
                battleItemStateString = "";
                witnessItemUidString = "";
                witnessItemStateString = "";

                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * 约战评价
     */
    private void evaluate(final PopupWindow optionsWindow, String uidString, String stateString, final int count) {
        // Sends the joined uids and states in a single request. On "0", the message depends on the
        // count (0 means first today) and on whether the user is a watcher; the popup then closes
        // and the detail reloads. "00" shows the generic failure toast, other codes show a failure
        // toast, and errors are ignored.
        RestManager.getILiveSportsModuleHandler().evaluateLiveSports("liveSportsCommentForHeart", sports_id, uidString, stateString,
                SocketChatService.getUid(), 4, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LiveSportsCommonResult>() {

                    @Override
                    public void onNext(LiveSportsCommonResult liveSportsCommonResult) {
                        String code = liveSportsCommonResult.getCode();
                        if ("0".equals(code)) {
                            boolean watchComfirm = false;
                            if (count == 0) {//积分
                                for(LiveSportsDetailInfo.DataEntity.WatchInfoEntity watchItem : watchInfoList){
                                    if(watchItem.getUser_id().equals(SocketChatService.getUid())){
                                        watchComfirm = true;
                                        break;
                                    }
                                }
                                if(watchComfirm){
                                    Snackbar.make(tv, "评论成功", Snackbar.LENGTH_LONG).show();
                                }else{
                                    Snackbar.make(tv, "评论成功,今日首次评论+1积分", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Snackbar.make(tv, "评论成功", Snackbar.LENGTH_LONG).show();
                            }
                            if (optionsWindow != null) {
                                optionsWindow.dismiss();
                            }
                            loadSportsDetailInfo();
                        } else if ("00".equals(code)) {
                            CustomToast.showToast(LiveSportsDetailInfoActivity.this, R.string.all_false, 1000);
                        } else {
                            Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }


    //切换红黑心监听器
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two radio cases keep redChecked and blackChecked from both being true. The
            // confirm case joins the marks and submits them.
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
                    // With no marks in either map, nothing is sent and the popup stays open.
                    if (witnessEvaluateMap.size() == 0 && battleEvaluateMap.size() == 0) {
                        Toast.makeText(context, "还没有评价", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (battleEvaluateMap.size() != 0) {
                        // Each entry appends its uid and its state at the same position, so the
                        // two strings stay aligned even though HashMap iteration order is not
                        // specified.
                        Iterator<Map.Entry<String, String>> iter = battleEvaluateMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            String itemUid = entry.getKey();
                            String itemState = entry.getValue();

                            if (TextUtils.isEmpty(battleItemUidString)) {
                                //首次没有加,从这里开始
                                battleItemUidString = itemUid;
                                battleItemStateString = itemState;
                            } else {
                                battleItemUidString = battleItemUidString + "," + itemUid;
                                battleItemStateString = battleItemStateString + "," + itemState;
                            }
                        }
                    }
                    if (witnessEvaluateMap.size() != 0) {
                        Iterator<Map.Entry<String, String>> iter = witnessEvaluateMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            String itemUid = entry.getKey();
                            String itemState = entry.getValue();

                            if (TextUtils.isEmpty(witnessItemUidString)) {
                                //首次没有加,从这里开始
                                witnessItemUidString = itemUid;
                                witnessItemStateString = itemState;
                            } else {
                                witnessItemUidString = witnessItemUidString + "," + itemUid;
                                witnessItemStateString = witnessItemStateString + "," + itemState;
                            }
                        }
                    }

                    // Example: battle marks {a:"1", b:"0"} and witness marks {c:"1"} give uid
                    // "a,b,c" and state "1,0,1", with entries in whatever order the maps return
                    // them. When only one side has marks, that side is sent alone.
                    if (TextUtils.isEmpty(witnessItemUidString)) {
                        uidString = battleItemUidString;
                        stateString = battleItemStateString;//没有观赛者
                    }
                    if (TextUtils.isEmpty(battleItemUidString)) {
                        uidString = witnessItemUidString;
                        stateString = witnessItemStateString;//没有约战者
                    }
                    if (!TextUtils.isEmpty(witnessItemUidString) && !TextUtils.isEmpty(battleItemUidString)) {
                        uidString = battleItemUidString + "," + witnessItemUidString;
                        stateString = battleItemStateString + "," + witnessItemStateString;
                    }
                    // Evaluation goes through checkNumber with "8" so the success message can
                    // reflect whether this is the first comment today.
                    checkNumber("8", optionsWindow, uidString, stateString);
                    break;
            }
        }
    };

    /**
     * Filtered copies shown in the evaluation popup. They are refilled every time it opens.
     */
    private List<LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity> winnerCopy = new ArrayList<>();
    private List<LiveSportsDetailInfo.DataEntity.WatchInfoEntity> watchCopy = new ArrayList<>();

    /**待提交的评价: uid -> "1" 红心 / "0" 黑心**/
    Map<String, String> battleEvaluateMap = new HashMap<>();
    /**
     * Marking the same person again overwrites their map entry, so only the last heart counts. The
     * joined strings are built on confirm and reset on dismiss.
     */
    private String battleItemUidString = "";
    private String battleItemStateString = "";

    Map<String, String> witnessEvaluateMap = new HashMap<>();
    private String witnessItemUidString = "";
    private String witnessItemStateString = "";

    private class GvBattleAdapter extends BaseAdapter {
        /**
         * Like BattleAdapter, but its cells also hold a heart slot that writes into
         * battleEvaluateMap. It uses the activity's context field.
         */
        private List<LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity> applyWinnerInfoList;

        public GvBattleAdapter(List<LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity> applyWinnerInfoList) {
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
            EvaluateViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sports_evaluate_headpic_item, parent, false);
                viewHolder = new EvaluateViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EvaluateViewHolder) convertView.getTag();
            }
            final LiveSportsDetailInfo.DataEntity.ApplyWinnerInfoEntity applyWinnerInfoEntity = applyWinnerInfoList.get(position);

            if (applyWinnerInfoEntity != null) {
                Glide.with(context).load(RestManager.BASE_URL + applyWinnerInfoEntity.getUser_img()).into(viewHolder.riv);

                viewHolder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, UserDetailInfoActivity.class);
                        i.putExtra("uid", applyWinnerInfoEntity.getUser_id());
                        startActivity(i);
                    }
                });

                final EvaluateViewHolder holder = viewHolder;
                // Tapping the heart slot applies the current selection. If neither flag is set,
                // the tap changes nothing.
                viewHolder.iv_red_or_black.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //按当前选中的红心或黑心标记
                        if (redChecked) {
                            holder.iv_red_or_black.setImageResource(R.drawable.btn_xuanzehongxin);
                            // The key is the user id, so a mark stays with the person rather than
                            // the cell position.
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
    }

    private class GvWitnessAdapter extends BaseAdapter {
        /**
         * Same behaviour as GvBattleAdapter, except that marks go into witnessEvaluateMap.
         */
        private List<LiveSportsDetailInfo.DataEntity.WatchInfoEntity> watchInfoList;

        public GvWitnessAdapter(List<LiveSportsDetailInfo.DataEntity.WatchInfoEntity> watchInfoList) {
            this.watchInfoList = watchInfoList;
        }

        @Override
        public int getCount() {
            return watchInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return watchInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EvaluateViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sports_evaluate_headpic_item, parent, false);
                viewHolder = new EvaluateViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EvaluateViewHolder) convertView.getTag();
            }
            final LiveSportsDetailInfo.DataEntity.WatchInfoEntity watchInfoEntity = watchInfoList.get(position);

            if (watchInfoEntity != null) {
                Glide.with(context).load(RestManager.BASE_URL + watchInfoEntity.getUser_img()).into(viewHolder.riv);

                viewHolder.riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, UserDetailInfoActivity.class);
                        i.putExtra("uid", watchInfoEntity.getUser_id());
                        startActivity(i);
                    }
                });

                final EvaluateViewHolder holder = viewHolder;
                viewHolder.iv_red_or_black.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //按当前选中的红心或黑心标记
                        if (redChecked) {
                            holder.iv_red_or_black.setImageResource(R.drawable.btn_xuanzehongxin);
                            // Watcher marks are kept apart from battle marks and joined after them
                            // when submitted.
                            witnessEvaluateMap.put(watchInfoList.get(position).getUser_id(), "1");
                        } else if (blackChecked) {
                            holder.iv_red_or_black.setImageResource(R.drawable.btn_xuanzeheixin);
                            witnessEvaluateMap.put(watchInfoList.get(position).getUser_id(), "0");
                        }
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in initViews and stops the location client if it is
        // running.
        if (lastMsgUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(lastMsgUpdateReceiver);
        }
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
        super.onDestroy();
    }

    /**
     * 当前位置与运动地点的距离
     */
    private double distance = -1;

    private void loadLocation() {
        // Starts the client if needed and requests a new position, but measures from the
        // coordinates already stored by the listener. If either coordinate is 0 it returns, and
        // distance keeps its previous value (-1 before any success). Once coordinates exist, it
        // stops the client and measures to the event point.
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            locationClient.requestLocation();
            double latitude = getLatitude();
            double longitude = getLongitude();

            if (latitude == 0 || longitude == 0) {
                return;
            } else {
                //定位一次
                if (latitude != 0 || longitude != 0) {
                    locationClient.stop();
                }
                LatLng l1 = new LatLng(latitude, longitude);
                String distance_xy = listItem.getDistance_xy();
                // With no event coordinates, distance is left unchanged and checkIn will refuse.
                if (TextUtils.isEmpty(distance_xy) || "0".equals(distance_xy)) {
                    return;
                }

                String[] location = distance_xy.split(",");
                // distance_xy is "lng,lat" while LatLng takes latitude first, so index 1 comes
                // before index 0. For example, "x,y" gives LatLng(y, x).
                LatLng l2 = new LatLng(Double.parseDouble(location[1]), Double.parseDouble(location[0]));
                distance = DistanceUtil.getDistance(l1, l2);
            }
        }
    }

    private void loadGuide() {
        //首次加载 是否加载指引页
        List<EFirstLogin> firstHome = eFirstLoginDao.queryBuilder().where(EFirstLoginDao.Properties.Battle_first.eq(1)).limit(1).build().list();
        if (firstHome.size() != 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GuideFragment guideFragment = GuideFragment.newInstance("sports",false);
            fragmentTransaction.replace(R.id.content, guideFragment);
            //放入返回栈里面
            fragmentTransaction.addToBackStack(null).commit();
        }
    }

}
