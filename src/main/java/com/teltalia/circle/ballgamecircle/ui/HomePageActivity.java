/*
 * Runs the home screen. On creation it binds the views and a six-item wheel menu, then loads the
 * stored login account. Through RxJava calls made on an io thread and observed on the main thread,
 * it fetches the ranking list, a limit check and the area tree, plus the user's contacts, groups
 * and location for non-visitor accounts. Server replies are cached in local DAO tables and
 * announced with local broadcasts, and the badge counters are recomputed from those tables on
 * every resume and on incoming broadcasts. Login, logout and limit-check results can clear the
 * stored account and send the user to the login screen. The onCreate order matters, because views
 * and DAOs must exist before the guide check and before any reply reaches the adapter or the
 * badges.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallItem;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChat;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChatDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELArea;
import com.teltalia.circle.ballgamecircle.model.dao.ELAreaDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELCountry;
import com.teltalia.circle.ballgamecircle.model.dao.ELCountryDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELProvince;
import com.teltalia.circle.ballgamecircle.model.dao.ELProvinceDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.rest.model.AreaItem;
import com.teltalia.circle.ballgamecircle.rest.model.AreaRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.CirclesRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.FriendDetail;
import com.teltalia.circle.ballgamecircle.rest.model.LimitLoginBody;
import com.teltalia.circle.ballgamecircle.rest.model.RangeListRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.SelfRelativeInfo;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.rest.model.UserInfoRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.RangeListAdapter;
import com.teltalia.circle.ballgamecircle.ui.circle.SpacePageActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.module.BPCommentActivity;
import com.teltalia.circle.ballgamecircle.ui.module.BallGameCircleActivity;
import com.teltalia.circle.ballgamecircle.ui.module.CityInvitationActivity;
import com.teltalia.circle.ballgamecircle.ui.module.CoachPlatformActivity;
import com.teltalia.circle.ballgamecircle.ui.module.FriendsSearchActivity;
import com.teltalia.circle.ballgamecircle.ui.module.LiveSportsActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.PersonalAccountSettingsActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.UserInfoSettingsActivity;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.util.update.UpdateInfoBody;
import com.teltalia.circle.ballgamecircle.util.update.UpdateManger;
import com.teltalia.circle.ballgamecircle.widget.CircleTextView;
import com.teltalia.circle.ballgamecircle.widget.wheelview.WheelView;
import com.teltalia.circle.ballgamecircle.widget.wheelview.adapter.WheelArrayAdapter;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends FragmentActivity so the support fragment manager can place the guide fragment over the
 * content frame.
 */
public class HomePageActivity extends FragmentActivity {

    private static final int UPDATE_TIME = 0;
    RangeListAdapter adapter;
    FrameLayout content;
    private CircleTextView ctv_msg;
    private CircleTextView ctv_info;
    private CircleTextView ctv_space;
    /**
     * Registered only for non-visitor accounts in fetchAvailableAccount. On a contacts-refresh
     * broadcast it refetches the account and friend list with the socket service's credentials. It
     * then recounts the friend-message badge from the local table right away, without waiting for
     * that fetch to reply.
     */
    BroadcastReceiver contactsRefreshReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.showLog("refresh called in contacts-refresh-receiver");
            loadAccountInfo(SocketChatService.getUid(), SocketChatService.getToken());
            updateContactCount();
        }
    };
    /**
     * Refetches the joined-circle list. The reply replaces the cached circle table and then
     * announces refresh_groups_done, so listeners of that action read the new rows.
     */
    BroadcastReceiver groupsRefreshReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.showLog("refresh called in groups-refresh-receiver");
            loadGroupInfo(SocketChatService.getUid(), SocketChatService.getToken());
        }
    };
    /**
     * Recomputes the space badge from the stored local setting when a space read finishes
     * elsewhere in the app.
     */
    BroadcastReceiver spaceMessageReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSpaceCount();
        }
    };
    /**
     * Holds the APK URL, file name, message and name that checkVersion sets before checkReminding
     * asks it to prompt. It is built with this activity, so it is tied to this screen's lifetime.
     */
    UpdateManger updateManger = new UpdateManger(this);
    /**
     * Stays null until loadAccountInfo gets a reply with code 0. The message and contacts buttons
     * require a non-empty value, so taps before then do nothing.
     */
    private String userPhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        mapLocalViews();
        loadGuide();
        initMaps();
        fetchAvailableAccount();
        checkVersion();
        registerLoginListener();
    }

    /**
     * Shows the home guide fragment in the content frame when at least one first-login row has
     * Home_first equal to 1. The transaction is added to the back stack, so Back pops the guide
     * off again. The eFirstLoginDao field must already be set by mapLocalViews.
     */
    private void loadGuide() {
        List<EFirstLogin> firstHome = eFirstLoginDao.queryBuilder().where(EFirstLoginDao.Properties.Home_first.eq(1)).limit(1).build().list();
        if (firstHome.size() != 0){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GuideFragment guideFragment = GuideFragment.newInstance("home", false);
            fragmentTransaction.replace(R.id.content, guideFragment);
            fragmentTransaction.addToBackStack(null).commit();
        }
    }

    /**
     * Every emitted account triggers the ranking list, limit check and area list, and visitors get
     * these too. Only non-visitor accounts store uid and token in the fields the location listener
     * reads, start locating, load contacts and groups, publish the push device token when there is
     * one, and register the three refresh receivers. Errors are only logged, so the screen then
     * stays without server data.
     */
    private void fetchAvailableAccount() {
        HelperUtility.loadAvailableLoginAccount(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EAccount>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
            }

            @Override
            public void onNext(EAccount result) {
                loadRangeList(result.getUid(), result.getToken());
                loadLimitCheck(result.getUid(), result.getToken());
                loadAreaList(result.getToken());
                if (!result.getIs_visit_account()) {
                    uid = result.getUid();
                    token = result.getToken();
                    loadLocation();
                    loadAccountInfo(result.getUid(), result.getToken());
                    loadGroupInfo(result.getUid(), result.getToken());
                    if (!TextUtils.isEmpty(device_token)) {
                        HelperUtility.publishDeviceToken(device_token, result.getUid(), result.getToken());
                    }
                    LogHelper.showLog("refresh registered under contacts-refresh-receiver");
                    // The three receivers are registered after the first loads have started, so a
                    // refresh broadcast sent before this point is not received by this activity.
                    LocalBroadcastManager.getInstance(HomePageActivity.this).registerReceiver(contactsRefreshReceiver,new IntentFilter("com.friendscircle.utility.refresh_contacts"));
                    LocalBroadcastManager.getInstance(HomePageActivity.this).registerReceiver(groupsRefreshReceiver,new IntentFilter("com.friendscircle.utility.refresh_groups"));
                    LocalBroadcastManager.getInstance(HomePageActivity.this).registerReceiver(spaceMessageReceiver,new IntentFilter("com.friendscircle.utility.space_read_done"));
                }
            }
        });
    }

    /**
     * Asks the server for the latest release and compares the installed version name with
     * android_name as plain strings. Any difference fills updateManger and goes on to
     * checkReminding. A reply with a code other than 0, a null data block, a null local version or
     * a failed request all end without a prompt.
     */
    private void checkVersion() {
        LogHelper.showLog("检测版本");
        RestManager.getOnlineHandler().getVerionCode("vNO").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UpdateInfoBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UpdateInfoBody updateInfoBody) {
                // A code of "0" marks success for every server reply handled in this class. Other
                // codes are dropped silently here.
                if ("0".equals(updateInfoBody.getCode())) {
                    UpdateInfoBody.DataEntity updateInfo = updateInfoBody.getData();
                    String version = HelperUtility.getVersion(getApplicationContext());
                    if (updateInfo != null) {
                        if (version != null && !version.equals(updateInfo.getAndroid_name())) {
                            updateManger.setApkUrl(updateInfo.getAndroid_url());
                            // The file name is built from the release name, e.g. name 2.1 gives
                            // BallGameCircle2.1.apk.
                            updateManger.setSaveFileName("BallGameCircle"+updateInfo.getName() + ".apk");
                            updateManger.setUpdateMsg(updateInfo.getContent());
                            updateManger.setCodeName(updateInfo.getName());
                            checkReminding(version, updateInfo.getAndroid_name());
                        }
                    }
                }
            }
        });
    }


    /**
     * Visitors never get the prompt. For a logged-in user it looks for the local setting row whose
     * Local_version equals the installed version. If that row's not-remind version equals the
     * offered version, the prompt is suppressed; otherwise, or when no row exists, updateManger
     * shows it. Example: installed 1.0 with a row that says not_remind 1.1 gives no prompt when
     * 1.1 is offered, but prompts when 1.2 is offered.
     */
    private void checkReminding(String version, String newVersion) {
        if (!SocketChatService.isVisitorLogin()){
            localSettingDao = DaoManager.getInstance(this).getSession().getELocalSettingDao();
            List<ELocalSetting> localSettings = localSettingDao.queryBuilder().where(ELocalSettingDao.Properties.Local_version.eq(version)).limit(1).build().list();
            if (localSettings != null && localSettings.size() > 0) {
                localSetting = localSettings.get(0);
                if (!newVersion.equals(localSetting.getNot_remind_version())) updateManger.checkUpdateInfo(1, version, newVersion);
            } else {
                updateManger.checkUpdateInfo(1, version, newVersion);
            }
        }
    }


    /**
     * Fetches the joined circles, resubscribing up to three times after an error and delaying each
     * delivery by 50 ms. Only a reply with code 0 touches the cache.
     */
    private void loadGroupInfo(String uid, String token) {
        RestManager.getOnlineHandler().loadJointCircleList("GetMyGroup", uid, 1, token)
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CirclesRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(CirclesRespBody circlesRespBody) {
                        if ("0".equals(circlesRespBody.getCode())) {
                            ECircleDao circleDao = DaoManager.getInstance(HomePageActivity.this).getSession().getECircleDao();
                            circleDao.deleteAll();
                            // The list is reversed in place before inserting, so the server's last
                            // circle becomes the first inserted row. For example, a reply A, B, C
                            // is stored as C, B, A.
                            Collections.reverse(circlesRespBody.getData());
                            circleDao.insertInTx(circlesRespBody.getData());
                            // Sent only after insertInTx returns, so listeners that read the
                            // circle table see the new rows.
                            LocalBroadcastManager.getInstance(HomePageActivity.this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_groups_done"));
                        }
                    }
                });
    }

    /**
     * Fetches the user's own details together with the friend list. A reply with code 0 either
     * triggers logout when IsLimitLogin is "1", or checks the profile and rebuilds the contact
     * table. Network errors are retried three times and then only logged.
     */
    private void loadAccountInfo(final String uid, String token) {
        RestManager.getOnlineHandler().getUserInfo("GetUserInfo_FriendsList", uid, token)
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(final UserInfoRespBody userInfoRespBody) {
                        if ("0".equals(userInfoRespBody.getCode())) {
                            final SelfRelativeInfo relativeInfo = userInfoRespBody.getData();
                            final UserDetail userDetail = relativeInfo.getUserDetailInfo();
                            // Stored before the limit check so the message and contacts buttons
                            // work with this value even on the logout path.
                            userPhone = userDetail.getMd5Phone();
                            String isLimitLogin = userDetail.getIsLimitLogin();
                            if ("1".equals(isLimitLogin)) {
                                // Handled by logoutReceiver in this activity, which clears the
                                // stored account, stops the chat service and finishes the screen.
                                LocalBroadcastManager.getInstance(HomePageActivity.this).sendBroadcast(new Intent(HelperUtility.ACTION_LOGOUT_ACTION));
                            } else {
                                //判断用户信息是否完善
                                checkUserSettingInfo(userDetail);

                                final EContact contact = new EContact();

                                // The user's own row is stored with ship status 3, while the
                                // friend rows below take the server's fr_state.
                                contact.inflateDetail(userDetail).setShip_status(3);
                                final EContactDao contactDao = DaoManager.getInstance(HomePageActivity.this).getSession().getEContactDao();
                                // The wipe and all inserts run as one database transaction. They
                                // replace the whole contact table with the self row followed by
                                // one row per friend, in server order.
                                DaoManager.getInstance(HomePageActivity.this).getSession().runInTx(new Runnable() {
                                    @Override
                                    public void run() {
                                        contactDao.deleteAll();
                                        contactDao.insert(contact);
                                        for (FriendDetail friendDetail : relativeInfo.getFriendsList()) {
                                            UserDetail detail = friendDetail.getMF_id();
                                            EContact contact = new EContact();
                                            contact.inflateDetail(detail).setShip_status(friendDetail.getFr_state());
                                            // Only friends whose state is 1 get the chat text
                                            // copied onto their contact row.
                                            if (friendDetail.getFr_state() == 1)
                                                contact.setText(friendDetail.getMF_id().getChat_text());
                                            contactDao.insert(contact);
                                        }
                                    }
                                });
                                // Broadcast after the transaction returns, so the refreshed
                                // contacts are already in the table when listeners query it.
                                LocalBroadcastManager.getInstance(HomePageActivity.this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_contacts_done"));
                            }
                        }
                    }
                });
    }

    /**
     * Opens the account settings screen when the detail is null or lacks a nickname or first ball.
     * The home screen stays open underneath, and the contact rebuild still runs after this call.
     */
    private void checkUserSettingInfo(UserDetail userDetail) {
        if (userDetail == null || TextUtils.isEmpty(userDetail.getUserNickname()) || TextUtils.isEmpty(userDetail.getUser_FirstBall())) {
            Intent i = new Intent(this, PersonalAccountSettingsActivity.class);
            startActivity(i);
        }
    }


    ImageView dynamicBgView;


    TextView userNicknameView;
    ImageView userPortraitView;
    ImageView vip_icon;
    List<BallItem> items = new ArrayList<>();

    /**
     * Fills the header from the ranking reply. A non-empty image path is appended to
     * RestManager.BASE_URL and loaded by Glide with full disk caching, e.g. img/a.png becomes
     * BASE_URL followed by img/a.png. An empty nickname opens BaseInformationActivity and finishes
     * this screen, although the empty text is still set before the activity goes away.
     */
    private void updateUserInfo(RangeListRespBody.DataEntity data) {
        if (!TextUtils.isEmpty(data.getUser_img())) {
            //头像在应用后端上
            Glide.with(HomePageActivity.this).load(RestManager.BASE_URL + data.getUser_img())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(userPortraitView);
        }
        if (TextUtils.isEmpty(data.getUser_nickname())) {
            startActivity(new Intent(this, BaseInformationActivity.class));
            finish();
        }
        userNicknameView.setText(data.getUser_nickname());
    }

    private void addContact(UserDetail userDetail) {
        final EContact contact = new EContact();
        contact.setUid(userDetail.getUser_id());
        contact.setNickname(userDetail.getUserNickname());
        contact.setGender(userDetail.getUser_sex());
        contact.setPortrait(userDetail.getUserImg());
        DaoManager.getInstance(this).getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                EContactDao contactDao = DaoManager.getInstance(HomePageActivity.this).getSession().getEContactDao();
                contactDao.deleteAll();
                contactDao.insert(contact);
            }
        });
    }

    /**
     * Registered for every account type and for the whole life of the activity; onDestroy removes
     * both receivers.
     */
    private void registerLoginListener() {
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter(HelperUtility
                .ACTION_LOGIN_SUCCESS));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter(HelperUtility.ACTION_LOGOUT_ACTION));
    }


    /**
     * Push registration id read in mapLocalViews. Publishing it to the server is skipped when it
     * is null or empty.
     */
    String device_token;
    /**
     * Activity-private preferences, written only by loginReceiver to clear the logout flag.
     */
    SharedPreferences sp;

    /**
     * Set only for non-visitor accounts in fetchAvailableAccount, before loadLocation starts the
     * client. The location listener sends them with each coordinate update.
     */
    String uid;
    String token;

    /**
     * Fetches the country, province and city tree with the token alone. On code 0 it replaces all
     * three area tables inside one transaction.
     */
    private void loadAreaList(String token) {
        RestManager.getOnlineHandler().getAreaList("AddressBook",
                token)
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AreaRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(AreaRespBody areaRespBody) {
                        if ("0".equals(areaRespBody.getCode())) {
                            final AreaItem areaItem = areaRespBody.getData();
                            DaoManager.getInstance(HomePageActivity.this).getSession().runInTx(new Runnable() {
                                @Override
                                public void run() {

                                    ELCountryDao countryDao = DaoManager.getInstance(HomePageActivity.this).getSession().getELCountryDao();
                                    ELProvinceDao provinceDao = DaoManager.getInstance(HomePageActivity.this).getSession().getELProvinceDao();
                                    ELAreaDao areaDao = DaoManager.getInstance(HomePageActivity.this).getSession().getELAreaDao();
                                    countryDao.deleteAll();
                                    provinceDao.deleteAll();
                                    areaDao.deleteAll();

                                    // Countries and provinces get ids built from their list
                                    // positions, because only cities keep a server id. The second
                                    // province of the first country becomes country0province1, and
                                    // each of its cities stores that string as its parent. Because
                                    // ids follow positions, the full wipe of all three tables
                                    // beforehand keeps parents and children matched.
                                    for (int i = 0; i < areaItem.getCountry().size(); i++) {
                                        AreaItem item1 = areaItem.getCountry().get(i);
                                        String countryId = "country" + i;
                                        ELCountry country = new ELCountry(countryId, item1.getName());
                                        countryDao.insert(country);

                                        for (int j = 0; j < item1.getProvince().size(); j++) {
                                            AreaItem item2 = item1.getProvince().get(j);
                                            String provinceId = countryId + "province" + j;
                                            ELProvince province = new ELProvince(provinceId, countryId, item2.getName());
                                            provinceDao.insert(province);
                                            for (AreaItem item3 : item2.getCity()) {
                                                ELArea area = new ELArea(item3.getId(), provinceId, item3.getName());
                                                areaDao.insert(area);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Checks whether the account is barred. Code 0 leaves everything alone and request errors are
     * ignored. Any other code clears the stored accounts, stops the chat socket service, flags the
     * first-login row as logged out, opens the login screen with jump_login set and ends the
     * process.
     */
    private void loadLimitCheck(String uid, String token) {
        RestManager.getOnlineHandler().checkLimit("getIsLimit", uid, 1, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LimitLoginBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onNext(LimitLoginBody limitLoginBody) {

                        // Codes 15, 18 and 19 each show their own notice before the shared logout
                        // steps. Other non-zero codes log out without a notice.
                        if (!"0".equals(limitLoginBody.getCode())) {
                            if ("15".equals(limitLoginBody.getCode())) {

                                Toast.makeText(HomePageActivity.this, "您的账号经多次举报后已被封停7天，如有问题请联系客服。", Toast.LENGTH_SHORT).show();
                            } else if ("18".equals(limitLoginBody.getCode())) {

                                Toast.makeText(HomePageActivity.this, "您的账号黑心数量过多已被封停，如有问题请联系客服。", Toast.LENGTH_SHORT).show();
                            } else if ("19".equals(limitLoginBody.getCode())) {

                                Toast.makeText(HomePageActivity.this, "您的账号经多次举报已被封停，如有问题请联系客服。", Toast.LENGTH_SHORT).show();

                            }
                            //清除账号登录信息
                            DaoManager.getInstance(HomePageActivity.this).getSession().getEAccountDao().deleteAll();

                            //断开socket连接
                            stopService(new Intent(HomePageActivity.this, SocketChatService.class));

                            Intent i = new Intent(HomePageActivity.this, LoginPageActivity.class);

                            EFirstLoginDao eFirstLoginDao = DaoManager.getInstance(HomePageActivity.this).getSession().getEFirstLoginDao();
                            List<EFirstLogin> eFirstLogins = eFirstLoginDao.loadAll();
                            // Marks the first stored first-login row as logged out and writes it
                            // back with insertOrReplace.
                            EFirstLogin eFirstLogin = eFirstLogins.get(0);
                            eFirstLogin.setLogout(true);
                            eFirstLoginDao.insertOrReplace(eFirstLogin);

                            i.putExtra("jump_login", true);
                            // The login screen is started before the process is killed, and finish
                            // follows the kill call.
                            HomePageActivity.this.startActivity(i);

                            android.os.Process.killProcess(android.os.Process.myPid());
                            finish();

                        }
                    }
                });
    }

    /**
     * Shared with RangeListAdapter, which receives this same list in mapLocalViews. It has to be
     * changed in place rather than reassigned, or the adapter keeps showing the old list.
     */
    List<RangeListRespBody.DataEntity.RankListEntity> data = new ArrayList<>();

    /**
     * Uses the login-and-register handler, unlike the other loads, and retries up to three times.
     * A code-0 reply first refreshes the header, then swaps the ranking entries into the shared
     * list and notifies the adapter, which must already exist from mapLocalViews.
     */
    private void loadRangeList(String uid, String token) {
        RestManager.getLoginAndRegisterHandler().getRangeList("MPRanklist", uid, token)
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RangeListRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);

                    }

                    @Override
                    public void onNext(RangeListRespBody rangeListRespBody) {
                        if ("0".equals(rangeListRespBody.getCode())) {
                            updateUserInfo(rangeListRespBody.getData());
                            data.clear();
                            data.addAll(rangeListRespBody.getData().getRank_list());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMsgCount();
        initBackGround();
        updateContactCount();
        updateSpaceCount();
    }

    /**
     * Counts friend-message rows with Read_status 1, e.g. three such rows show 3 on the badge.
     * Zero hides the badge with INVISIBLE, so the layout keeps its place.
     */
    private void updateContactCount() {
        EFriendMsgDao eFriendMsgDao = DaoManager.getInstance(this).getSession().getEFriendMsgDao();
        List<EFriendMsg> list = eFriendMsgDao.queryBuilder().where(EFriendMsgDao.Properties.Read_status.eq(1)).build().list();
        int size = list.size();
        if (size == 0) ctv_info.setVisibility(View.INVISIBLE);
        else {
            ctv_info.setNotifiText(size);
            ctv_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the space counter from the first local setting row. With no rows the badge keeps
     * whatever state it had, and a null or zero counter hides it.
     */
    private void updateSpaceCount() {
        ELocalSettingDao eLocalSettingDao = DaoManager.getInstance(this).getSession().getELocalSettingDao();
        List<ELocalSetting> eLocalSettings = eLocalSettingDao.loadAll();
        if(eLocalSettings!=null&&eLocalSettings.size()>0){
            ELocalSetting eLocalSetting = eLocalSettings.get(0);
            Integer space_read_count = eLocalSetting.getSpace_read_count();
            if(space_read_count!=null && space_read_count>0){
                ctv_space.setNotifiText(space_read_count);
                ctv_space.setVisibility(View.VISIBLE);
            }else{
                ctv_space.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Adds the unread rows from both chat tables for the current socket uid, e.g. 2 chat rows and
     * 1 extra-chat row show 3. While there is no uid yet, the badge is left unchanged.
     */
    private void updateMsgCount() {
        if (!TextUtils.isEmpty(SocketChatService.getUid())) {
            List<EChatMsg> list = eChatMsgDao.queryBuilder().where(EChatMsgDao.Properties.Read_status.eq(1), EChatMsgDao.Properties.Self_uid.eq(SocketChatService.getUid())).build().list();
            List<EExtraChat> list2 = eExtraChatDao.queryBuilder().where(EExtraChatDao.Properties.Read_status.eq(1), EExtraChatDao.Properties.Self_uid.eq(SocketChatService.getUid())).build().list();
            int size = list.size();
            int size2 = list2.size();
            if (size + size2 == 0) ctv_msg.setVisibility(View.INVISIBLE);
            else {
                ctv_msg.setNotifiText(size + size2);
                ctv_msg.setVisibility(View.VISIBLE);
            }
        }
    }

    RecyclerView recyclerView;

    private void mapLocalViews() {

        // Besides binding views, this method also starts the push agent, reads the device token,
        // opens the preferences, registers the last-message receiver and fetches the chat and
        // first-login DAOs that later methods rely on.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.isEnabled();
        com.umeng.message.PushAgent.getInstance(this).onAppStart();
        device_token = UmengRegistrar.getRegistrationId(this);
        LogHelper.showLog("device_token==============>" + device_token);

        sp = getPreferences(MODE_PRIVATE);
        // Registered for every account type and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(lastMsgUpdateReceiver, new IntentFilter("com.friendscircle.utility.refresh_last_msg"));
        eChatMsgDao = DaoManager.getInstance(this).getSession().getEChatMsgDao();
        eExtraChatDao = DaoManager.getInstance(this).getSession().getEExtraChatDao();
        ctv_msg = (CircleTextView) findViewById(R.id.ctv_msg);
        // The three badge views share a red background and start hidden or shown only when the
        // count methods run.
        ctv_msg.setBackgroundColor(Color.RED);
        ctv_info = (CircleTextView) findViewById(R.id.ctv_info);
        ctv_info.setBackgroundColor(Color.RED);
        ctv_space = (CircleTextView) findViewById(R.id.ctv_space);
        ctv_space.setBackgroundColor(Color.RED);
        content = (FrameLayout) findViewById(R.id.content);
        eFirstLoginDao = DaoManager.getInstance(this).getSession().getEFirstLoginDao();
        userPortraitView = (ImageView) findViewById(R.id.user_portrait_view);
        vip_icon = (ImageView) findViewById(R.id.vip_icon);
        userNicknameView = (TextView) findViewById(R.id.user_nickname_view);
        findViewById(R.id.iv_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomePageActivity.this, VipInfoActivity.class);
                startActivity(i);
            }
        });
        userPortraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SocketChatService.isVisitorLogin()) {
                    Intent i = new Intent(HomePageActivity.this, UserDetailInfoActivity.class);
                    // CLEAR_TOP closes any activities above an existing detail screen in the task
                    // instead of stacking a new one on top of them.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("uid", SocketChatService.getUid());
                    startActivity(i);
                } else {
                    Intent i = new Intent(HomePageActivity.this, LoginPageActivity.class);
                    // The back extra is 2 for the portrait tap and 3 for the circle wheel item,
                    // and it is absent from the settings button, so the login screen receives
                    // which entry point sent it.
                    i.putExtra("back", 2);
                    startActivity(i);
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.range_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter keeps a reference to data, which loadRangeList later fills in place.
        adapter = new RangeListAdapter(this, data);
        recyclerView.setAdapter(adapter);

        // The banner toggles the ranking strip between VISIBLE and GONE, so a hidden strip takes
        // no space.
        findViewById(R.id.range_banner_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);

                }
            }
        });
        dynamicBgView = (ImageView) findViewById(R.id.dynamic_bg_view);
        initBackGround();
        WheelView wheelView = (WheelView) findViewById(R.id.wheel_view);

        // The order of these items defines the wheel positions the switch below uses: 0 friends
        // search, 1 invitation, 2 skills challenge, 3 friends circle, 4 location judge, 5 master
        // gather. Reordering one list without the other sends taps to the wrong screen.
        items.add(new BallItem(R.drawable.option_friends_search));
        items.add(new BallItem(R.drawable.option_invitation_server));
        items.add(new BallItem(R.drawable.option_skills_challenge));
        items.add(new BallItem(R.drawable.option_friends_cirrcle));
        items.add(new BallItem(R.drawable.option_location_judge));
        items.add(new BallItem(R.drawable.option_master_gather));
        wheelView.setAdapter(new CircleAdapter(items));
        wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
            @Override
            public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {
                // Positions outside 0 to 5 match no case and do nothing. Only position 3 requires
                // a logged-in user; visitors tapping it go to login with back set to 3.
                switch (position) {
                    case 0: {
                        Intent i = new Intent(HomePageActivity.this, FriendsSearchActivity.class);
                        startActivity(i);
                    }
                    break;
                    case 1: {
                        Intent i = new Intent(HomePageActivity.this, CityInvitationActivity.class);
                        startActivity(i);
                    }
                    break;
                    case 2: {
                        Intent i = new Intent(HomePageActivity.this, LiveSportsActivity.class);
                        startActivity(i);
                    }
                    break;
                    case 3: {
                        if (!SocketChatService.isVisitorLogin()) {
                            Intent i = new Intent(HomePageActivity.this, BallGameCircleActivity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(HomePageActivity.this, LoginPageActivity.class);
                            i.putExtra("back", 3);
                            startActivity(i);
                        }
                    }
                    break;
                    case 4: {
                        Intent i = new Intent(HomePageActivity.this, BPCommentActivity.class);
                        startActivity(i);
                    }
                    break;
                    case 5: {
                        Intent i = new Intent(HomePageActivity.this, CoachPlatformActivity.class);
                        startActivity(i);
                    }
                    break;
                }
            }
        });

        //进入球迷圈
        findViewById(R.id.enter_circle_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomePageActivity.this, SpacePageActivity.class);
                startActivity(i);
            }
        });

        //查看消息
        findViewById(R.id.msg_check_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userPhone gates this screen, so taps before loadAccountInfo succeeds are
                // ignored. The same rule applies to the contacts button below.
                if (!TextUtils.isEmpty(userPhone)) {
                    Intent i = new Intent(HomePageActivity.this, MessageNoticeCheckActivity.class);
                    i.putExtra("userPhone", userPhone);
                    startActivity(i);
                }

            }
        });

        //查看通信录
        findViewById(R.id.info_check_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userPhone)) {
                    Intent i = new Intent(HomePageActivity.this, ContactRelationshipCheckActivity.class);
                    i.putExtra("userPhone", userPhone);
                    startActivity(i);
                }
            }
        });


        //设置
        findViewById(R.id.setting_check_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors are sent to the plain login screen without a back extra.
                if (!SocketChatService.isVisitorLogin()) {
                    Intent i = new Intent(HomePageActivity.this, UserInfoSettingsActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(HomePageActivity.this, LoginPageActivity.class);
                    startActivity(i);
                }
            }
        });

    }

    /**
     * Picks a background by hour: 5 to 8 and 16 to 19 use sunset, 9 to 15 use morning, and 20 to 4
     * use night. For example, hour 12 fails both sunset ranges and matches 5 < 12 < 19, while hour
     * 19 is already taken by the second branch.
     */
    private void initBackGround() {
        int i = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (i >= 5 && i <= 8) {
            dynamicBgView.setBackgroundResource(R.drawable.bg_sunset);
        } else if (i >= 16 && i <= 19) {
            dynamicBgView.setBackgroundResource(R.drawable.bg_sunset);
        } else if (i < 19 && i > 5) {
            dynamicBgView.setBackgroundResource(R.drawable.bg_morning);
        } else {
            dynamicBgView.setBackgroundResource(R.drawable.bg_night);
        }
    }

    ELocalSetting localSetting;
    ELocalSettingDao localSettingDao;
    EFirstLoginDao eFirstLoginDao;

    /**
     * Set in mapLocalViews. updateMsgCount reads it, so onResume depends on onCreate having run
     * first.
     */
    private EChatMsgDao eChatMsgDao;

    /**
     * Fires on each last-message refresh broadcast and recomputes the chat badge.
     */
    BroadcastReceiver lastMsgUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    };
    /**
     * On a login-success broadcast it clears the logout flag in the preferences and reloads
     * contacts and groups with the socket service's uid and token. It does not register the
     * refresh receivers or start locating.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            sp.edit().putBoolean("logout", false).apply();
            loadAccountInfo(SocketChatService.getUid(), SocketChatService.getToken());
            loadGroupInfo(SocketChatService.getUid(), SocketChatService.getToken());
        }
    };
    /**
     * Always clears the stored accounts, stops the chat service and flags the first-login row as
     * logged out. Only when off_line is true does it also start the login screen, with jump_login
     * set and showToast copied over, and kill the process. Otherwise the activity just finishes.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DaoManager.getInstance(HomePageActivity.this).getSession().getEAccountDao().deleteAll();
            stopService(new Intent(HomePageActivity.this, SocketChatService.class));
            Intent i = new Intent(HomePageActivity.this, LoginPageActivity.class);
            EFirstLoginDao eFirstLoginDao = DaoManager.getInstance(HomePageActivity.this).getSession().getEFirstLoginDao();
            List<EFirstLogin> eFirstLogins = eFirstLoginDao.loadAll();
            EFirstLogin eFirstLogin = eFirstLogins.get(0);
            eFirstLogin.setLogout(true);
            eFirstLoginDao.insertOrReplace(eFirstLogin);

            if (intent.getBooleanExtra("showToast", false)) i.putExtra("showToast", true);
            if (intent.getBooleanExtra("off_line", false)) {
                i.putExtra("jump_login", intent.getBooleanExtra("off_line", false));
                HomePageActivity.this.startActivity(i);
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }
            finish();
        }
    };
    private EExtraChatDao eExtraChatDao;

    @Override
    protected void onDestroy() {
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        if (lastMsgUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(lastMsgUpdateReceiver);
            lastMsgUpdateReceiver = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsRefreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupsRefreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(spaceMessageReceiver);
        super.onDestroy();
    }

    /**
     * Created in initMaps and null until then; loadLocation checks for null before using it.
     */
    private LocationClient locationClient = null;
    /**
     * Both coordinates stay at zero until the first location fix arrives through the listener.
     */
    private double latitude;
    private double longitude;

    /**
     * Supplies the wheel with the drawable resource of the BallItem at each requested position, in
     * the order items was filled.
     */
    class CircleAdapter extends WheelArrayAdapter<BallItem> {

        public CircleAdapter(List<BallItem> items) {
            super(items);
        }

        @Override
        public Drawable getDrawable(int position) {
            return getResources().getDrawable(getItem(position).getResid());
        }
    }

    /**
     * Configures the location client for GPS, bd09ll coordinates and network-first priority. It
     * registers a listener that saves each fix and posts it to the server as longitude then
     * latitude, e.g. 121.5,31.2, together with the uid and token fields. Outcomes of that post
     * other than code 0 are ignored.
     */
    private void initMaps() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setProdName("球友网");
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                //获取经纬度
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    RestManager.getOnlineHandler().updateLatLng("MPSettingUpdateXY", getLongitude() +
                            "," + getLatitude(), uid, 2, token)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<CoachPlatformCommonBody>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                                    if ("0".equals(coachPlatformCommonBody.getCode())) {
                                        LogHelper.showLog("更新经纬度成功");
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Starts the client if it is not running and asks for a fix. The fix arrives later through the
     * listener registered in initMaps, which stores the coordinates and posts them.
     */
    private void loadLocation() {
        if (locationClient!=null) {
            if (!locationClient.isStarted()) locationClient.start();
            locationClient.requestLocation();//定位请求
            double latitude1 = getLatitude();
            double longitude1 = getLongitude();
            if (latitude1 != 0 && longitude1 != 0 && latitude1 != 0 && longitude1 != 0)
                locationClient.stop();
        }
    }

    private double getLatitude() {
        return latitude;
    }

    private double getLongitude() {
        return longitude;
    }
}
