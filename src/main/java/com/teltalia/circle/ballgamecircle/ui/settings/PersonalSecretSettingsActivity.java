/*
 * Shows the signed-in user's four privacy switches and sends each change to the server. onCreate
 * either closes the screen for a visitor login or wires the views and starts loadSetting.
 * loadSetting fetches the saved settings and stores the first record in selfInfo. initData then
 * seeds the switches from that record and only afterwards attaches the change listeners. Each
 * switch flip, and the confirm button once selfInfo is loaded, goes through updateSelfInfo, which
 * sends all four switch states in one request.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.UserSettingBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity-个人私密自定义
 */
public class PersonalSecretSettingsActivity extends Activity {

    /**
     * Set from the loaded record in initData; updateSelfInfo reads the switches themselves, not
     * these flags.
     */
    boolean showInfo;
    ShSwitchView btn_show_info;

    boolean showComment;
    ShSwitchView btn_show_comment;

    boolean showPhone;
    ShSwitchView btn_show_phone;

    boolean showPic;
    ShSwitchView btn_ten_photos;

    View loadingView;

    /**
     * First data entry from a successful load; it stays null until then, which keeps the confirm
     * button inert.
     */
    private UserSettingBody.DataEntity selfInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_secret_setting);
        // A visitor is sent straight back, and the views and listeners are never set up.
        if (SocketChatService.isVisitorLogin()){
            finish();
        }  else {
            mapLocalViews();
            loadSetting();
        }
    }

    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        btn_show_info = (ShSwitchView) findViewById(R.id.btn_show_info);
        btn_show_comment = (ShSwitchView) findViewById(R.id.btn_show_comment);
        btn_ten_photos = (ShSwitchView) findViewById(R.id.btn_ten_photos);
        btn_show_phone = (ShSwitchView) findViewById(R.id.btn_show_phone);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Saving needs loaded settings; otherwise the request would send the default
                // switch states.
                if (selfInfo != null) {
                    updateSelfInfo();
                }
            }
        });
    }

    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }


    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, so UI
     * calls in the callbacks are allowed.
     */
    private void loadSetting() {
        showProgressView();
        RestManager.getOnlineHandler()
                .getUserSetting("GetData",SocketChatService.getUid(),SocketChatService.getUid(),SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserSettingBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        // Both a transport error and a non-"0" response code end in the same
                        // network-error toast.
                        Toast.makeText(PersonalSecretSettingsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserSettingBody userSettingBody) {
                        hideProgressView();
                        if("0".equals(userSettingBody.getCode())){
                            // Only the first element of the returned data list is used.
                            selfInfo=userSettingBody.getData().get(0);
                            initData();
                        }else{
                            Toast.makeText(PersonalSecretSettingsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Each flag is on only for the exact string "1"; any other value, including null, turns the
     * switch off.
     */
    private void initData() {
        if("1".equals(selfInfo.getPersonSet_ownInfoIsPublic())){
            showInfo=true;
        }else{
            showInfo=false;
        }
        btn_show_info.setOn(showInfo);

        if("1".equals(selfInfo.getPersonSet_ownZoneCommentPersonCanSee())){
            showComment=true;
        }else{
            showComment=false;
        }
        btn_show_comment.setOn(showComment);

        if("1".equals(selfInfo.getUser_isSeeTenPic())){
            showPic=true;
        }else{
            showPic=false;
        }
        btn_ten_photos.setOn(showPic);
        if("1".equals(selfInfo.getUser_isSeePhone())){
            showPhone=true;
        }else{
            showPhone =false;
        }
        btn_show_phone.setOn(showPhone);

        // Listeners are attached only after the switches have been seeded, so the initial setOn
        // calls above are not handled by these listeners.
        btn_show_info.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Every single toggle sends a full update request with all four current switch
                // states.
                updateSelfInfo();
            }
        });

        btn_show_comment.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                updateSelfInfo();
            }
        });

        btn_ten_photos.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                updateSelfInfo();
            }
        });

        btn_show_phone.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                updateSelfInfo();
            }
        });
    }

    /**
     * Reads the live switch positions rather than the fields and maps on to "1" and off to "0".
     * For example, info on, comment off, photos on, phone off sends "1","0","1","0". These locals
     * shadow the same-named fields.
     */
    private void updateSelfInfo(){
        String showInfo;
        if(btn_show_info.isOn()){
            showInfo="1";
        }else{
            showInfo="0";
        }


        String showComment;
        if(btn_show_comment.isOn()){
            showComment="1";
        }else{
            showComment="0";
        }

        String showPic;
        if(btn_ten_photos.isOn()){
            showPic="1";
        }else{
            showPic="0";
        }

        String showPhone;
        if(btn_show_phone.isOn()){
            showPhone="1";
        }else{
            showPhone="0";
        }

        // The spinner is hidden in every callback below, so it clears whether the request
        // succeeds, fails or returns an unknown code.
        showProgressView();

        RestManager.getOnlineHandler()
                .updateUserInfo("Update", SocketChatService.getUid(),showInfo,showComment,showPic,showPhone,SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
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
                    public void onNext(Map<String, String> stringStringMap) {
                        hideProgressView();
                        // Code "0" shows a success toast and code "00" shows the all_false message
                        // for 1000 ms. Any other code only hides the spinner.
                        if("0".equals(stringStringMap.get("code"))){
                            Toast.makeText(PersonalSecretSettingsActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                        }else if("00".equals(stringStringMap.get("code"))){
                            CustomToast.showToast(PersonalSecretSettingsActivity.this, R.string.all_false,1000);
                        }
                    }
                });

    }
}
