/*
 * A settings screen that links to account, privacy, QR code, VIP, guide, feedback and about
 * screens, shows the user's VIP expiry, checks for a newer app version and starts logout. Server
 * calls go through RestManager with the user id and token from SocketChatService, run on the io
 * scheduler and deliver results on the main thread, so callbacks may touch views directly.
 * onCreate binds views and the DAO first, because the VIP callback and the guide check both depend
 * on them.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.rest.model.VipInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.leading.LeadingPageActivity;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Create2QRActivity;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Scan2QRActivity;
import com.teltalia.circle.ballgamecircle.util.update.UpdateInfoBody;
import com.teltalia.circle.ballgamecircle.util.update.UpdateManger;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Desc: 设置
 */
public class UserInfoSettingsActivity extends AppCompatActivity {
    /**
     * Label for the VIP status; bound in mapLocalViews and filled by the initVipDate callback.
     */
    TextView                       tv_vip_date;
    /**
     * Built at construction with this activity; checkVersion sets its URL, file name, message and
     * version name before each update prompt.
     */
    UpdateManger                   updateManger = new UpdateManger(this);
    /**
     * Set in mapLocalViews; loadGuide reads it to decide whether to show the settings guide.
     */
    private EFirstLoginDao eFirstLoginDao;
    /**
     * Preferences from getPreferences, so the file belongs to this activity class; the logout
     * handler writes its flag here.
     */
    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: mapLocalViews must run first, since initVipDate's callback
        // writes to tv_vip_date and loadGuide queries eFirstLoginDao.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_settings);
        mapLocalViews();
        initVipDate();
        loadGuide();
    }

    /**
     * Besides wiring clicks, this sets the DAO, preferences and VIP label field that later methods
     * rely on.
     */
    private void mapLocalViews() {

        eFirstLoginDao = DaoManager.getInstance(this).getSession().getEFirstLoginDao();
        sp = getPreferences(MODE_PRIVATE);
        tv_vip_date = (TextView) findViewById(R.id.tv_vip_date);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each navigation row starts its screen on top of this one without finishing it, so back
        // returns here and onResume refreshes the VIP label.
        findViewById(R.id.personal_detail_setting_view).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserInfoSettingsActivity.this, PersonalAccountSettingsActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.fl_secret).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserInfoSettingsActivity.this, PersonalSecretSettingsActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.fl_my_2qr).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserInfoSettingsActivity.this, Create2QRActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.fl_scan_2qr).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserInfoSettingsActivity.this, Scan2QRActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.fl_vip).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserInfoSettingsActivity.this, VipInfoActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.fl_leading).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserInfoSettingsActivity.this, LeadingPageActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.fl_suggest).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserInfoSettingsActivity.this, SuggestActivity.class);
                startActivity(i);
            }
        });




        findViewById(R.id.fl_about).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserInfoSettingsActivity.this, AboutOurApp.class);
                startActivity(i);


            }
        });
        // Shows the loading view and asks the server for the latest version; see checkVersion.
        findViewById(R.id.fl_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        // Logout happens in three steps: a server request to clear the push token, a local flag,
        // then an in-app broadcast.
        findViewById(R.id.do_logout_view).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token request is asynchronous, so the broadcast below goes out without
                // waiting for it to finish.
                clearNotifyToken();
                // apply() saves the flag in the background and does not report failure.
                sp.edit().putBoolean("logout",true).apply();
                // LocalBroadcastManager delivers only to receivers inside this app that registered
                // for ACTION_LOGOUT_ACTION; this activity does not finish itself here.
                Intent intent = new Intent(HelperUtility.ACTION_LOGOUT_ACTION);
                LocalBroadcastManager.getInstance(UserInfoSettingsActivity.this)
                        .sendBroadcast(intent);

            }
        });
    }

    /**
     * Sends the clear-token request for the current uid and token and ignores every callback, so
     * the screen shows no result or error.
     */
    private void clearNotifyToken() {

        RestManager.getOnlineHandler().clearToken("IOSPushClear", SocketChatService.getUid(), 1, SocketChatService.getToken()).
                subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformCommonBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {

            }
        });
    }

    /**
     * Shows the settings guide when a stored EFirstLogin row has Setting_first equal to 1;
     * limit(1) fetches at most one row, since only its presence matters.
     */
    private void loadGuide(){
        List<EFirstLogin> firstHome= eFirstLoginDao.queryBuilder().where(EFirstLoginDao.Properties.Setting_first.eq(1)).limit(1).build().list();
        if (firstHome.size()!=0){
            FragmentManager fragmentManager =getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GuideFragment guideFragment = GuideFragment.newInstance("setting", false);
            // The guide replaces whatever is in R.id.content, and because the transaction is on
            // the back stack, pressing back removes the guide before the activity closes.
            fragmentTransaction.replace(R.id.content,guideFragment);
            fragmentTransaction.addToBackStack(null).commit();
        }
    }
    /**
     * Shows the shared loading overlay, which is hidden again by each checkVersion callback.
     */
    void showProgressView(){
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    void hideProgressView(){
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    /**
     * Shows progress, then fetches version info; a success reply whose version differs from the
     * installed one configures updateManger and starts the update prompt.
     */
    private void checkVersion() {
        LogHelper.showLog("检测版本");
        showProgressView();
        RestManager.getOnlineHandler().getVerionCode("vNO")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateInfoBody>() {


                    @Override
                    public void onCompleted() {
                        // The view is hidden in all three callbacks, so a call that completes or
                        // fails never leaves the overlay showing.
                        hideProgressView();

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();

                    }

                    @Override
                    public void onNext(UpdateInfoBody updateInfoBody) {
                        hideProgressView();
                        // Only a code of "0" counts as success; other codes end with no message to
                        // the user.
                        if ("0".equals(updateInfoBody.getCode())) {
                            UpdateInfoBody.DataEntity updateInfo = updateInfoBody.getData();
                            String version = HelperUtility.getVersion(getApplicationContext());
                            // If either value is null, nothing is shown.
                            if (updateInfo != null && version != null) {
                                // This is plain string inequality, not an ordering: installed
                                // "1.3.0" against server "1.2.0" still prompts an update, while
                                // identical strings show the up-to-date toast.
                                if (!version.equals(updateInfo.getAndroid_name())) {
                                    //更新信息
                                    updateManger.setApkUrl(updateInfo.getAndroid_url());
                                    //设置文件保存名
                                    updateManger.setSaveFileName
                                            ("BallGameCircle" + updateInfo.getName() + ".apk");
                                    // The message and version name come straight from the server
                                    // entry; for a name of "2.0" the saved file above would be
                                    // "BallGameCircle2.0.apk".
                                    updateManger.setUpdateMsg(updateInfo.getContent());
                                    updateManger.setCodeName(updateInfo.getName());
                                    // These arguments are passed to UpdateManger unchanged.
                                    updateManger.checkUpdateInfo(2, null, null);
                                } else {

                                    Toast.makeText(UserInfoSettingsActivity.this, "以球会友已为最新版", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Fetches the VIP page for the current user, who is passed as both the viewer and the target
     * uid, and writes a status line into tv_vip_date; errors leave the label unchanged.
     */
    private void initVipDate(){

        RestManager.getOnlineHandler().getUserVipInfo("getVIPPage", SocketChatService.getUid(), SocketChatService.getUid(), 2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VipInfoBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(VipInfoBody vipInfoBody) {

                if ("0".equals(vipInfoBody.getCode())) {
                    // Only the first entry of the data list is used.
                    VipInfoBody.DataEntity dataEntity = vipInfoBody.getData().get(0);
                    // An over_date of exactly "100" is treated as a permanent membership and gets
                    // a fixed label instead of a date.
                    if ("100".equals(dataEntity.getOver_date())){
                        tv_vip_date.setText("永久VIP");
                    }else {
                        // Otherwise the first 11 characters of over_date are placed between the
                        // member prefix and the expiry suffix.
                        tv_vip_date.setText("会员 "+dataEntity.getOver_date().substring(0,11)+"到期");
                    }


                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the label is fetched again after a child
        // screen closes; on first launch this follows the call in onCreate, so two requests go
        // out.
        super.onResume();
        initVipDate();
    }
}
