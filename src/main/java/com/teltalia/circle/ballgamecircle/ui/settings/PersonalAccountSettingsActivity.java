/*
 * Loads the logged-in user's own profile from the server and shows it in editable rows. Edits come
 * in through child activities, dialogs and two chooser fragments, and the whole profile goes back
 * to the server in one update call. Each edit path writes both a field and its view; the confirm
 * button's update reads only the fields. A portrait change runs image chooser, then square crop
 * into tempFile, then a copy to a new file, then an upload whose returned path replaces
 * portraitUrl for the next update. After a successful update that changed the area, stored filter
 * settings are reset and the activity finishes.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.UserSettingBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedFile;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements both fragment listener interfaces so the area and ball-kind choosers shown in
 * R.id.content can hand their picks back through onAreaChosen and onBallChosen.
 */
public class PersonalAccountSettingsActivity extends AppCompatActivity implements AreaChooseFragment.OnFragmentInteractionListener, BallKindChooseFragment.OnFragmentInteractionListener {

    View loadingView;
    View portraitProgressView;
    TextView nickNameView;
    TextView genderView;
    TextView ageView;
    TextView signtureView;
    TextView emailView;
    TextView areaView;
    TextView accountQQView;
    TextView accountWechatView;
    /**
     * Current area value; tryUpdateUserInfo refuses to send while it is empty.
     */
    String userArea;

    /**
     * Destination of the square crop; stays null if HelperUtility.loadTempFile throws in onCreate.
     */
    File tempFile;
    ImageView portraitThumbView;

    /**
     * These profile values are null until initData runs; after that each edit path overwrites
     * them, and the update request sends them as they stand.
     */
    String nickname;
    String sex;
    String age;
    String sign;

    /**
     * In each container, child 0 is the fixed first icon; extra icons for a comma-separated list
     * are appended after it and cleared on every refresh.
     */
    LinearLayout goodat2ContainerView;
    LinearLayout interestContainerView;
    ImageView goodAtView;
    ImageView goodAt2View;
    ImageView interestView;

    /**
     * firstBall is a single kind, while secondBalls and interestBalls are comma-separated lists
     * such as "a,b".
     */
    String firstBall;
    String secondBalls;
    String interestBalls;

    String accountQQ;
    String accountWechat;
    String mail;

    /**
     * Server-relative image path; it is prefixed with RestManager.BASE_URL only for display, and
     * is sent unprefixed in the update.
     */
    String portraitUrl;
    UserSettingBody.DataEntity selfInfo;
    /**
     * Both DAO fields are assigned only in the update success path, when the area has changed.
     */
    ELocalSettingDao localSettingDao;
    ELocalSetting localSetting;
    /**
     * Area as loaded from the server; after a successful save it is compared with userArea to
     * detect an area change.
     */
    String locationBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_settings);
        // Visitors leave right after the layout is set, before any view is mapped or any request
        // is made.
        if (SocketChatService.isVisitorLogin()) {
            finish();
            return;
        }
        // Views must be mapped before updateSelfInfo, because its callbacks and showProgressView
        // write into loadingView and the profile views.
        mapLocalViews();
        updateSelfInfo();
        // A failure here is only logged, so a later crop would be given a null output file.
        try {
            tempFile = HelperUtility.loadTempFile();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    private void updateSelfInfo() {
        showProgressView();
        // Asks for the user's own profile, passing the uid for both user arguments along with the
        // token; the call runs on the io scheduler and the callbacks run on the main thread.
        RestManager.getOnlineHandler().getUserSetting("GetData", SocketChatService.getUid(), SocketChatService.getUid(), SocketChatService.getToken()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserSettingBody>() {
            @Override
            public void onCompleted() {
                hideProgressView();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressView();
            }

            @Override
            public void onNext(UserSettingBody userSettingBody) {
                hideProgressView();
                // Only code "0" fills the screen, and only the first data entry is used; any other
                // code leaves the rows empty with no message.
                if ("0".equals(userSettingBody.getCode())) {
                    selfInfo = userSettingBody.getData().get(0);
                    initData();
                }
            }
        });
    }

    private void initData() {
        // The portrait image is loaded only when the path is non-empty; portraitUrl keeps the raw
        // value either way.
        portraitUrl = selfInfo.getUser_img();
        if (!TextUtils.isEmpty(selfInfo.getUser_img())) {
            Glide.with(this).load(RestManager.BASE_URL + selfInfo.getUser_img()).into(portraitThumbView);
        }

        nickname = selfInfo.getUser_nickname();
        nickNameView.setText(selfInfo.getUser_nickname());
        sex = selfInfo.getUser_sex();
        genderView.setText(selfInfo.getUser_sex());
        age = selfInfo.getUser_age();
        // The view shows the age with a suffix, while the age field keeps the bare string that is
        // sent back on update.
        ageView.setText(selfInfo.getUser_age() + "岁");
        sign = selfInfo.getUser_sign();
        signtureView.setText(selfInfo.getUser_sign());
        firstBall = selfInfo.getUser_FirstBall();
        updateGoodatBallType(selfInfo.getUser_FirstBall());
        secondBalls = selfInfo.getUser_SecondBalls();
        updateGoodat2BallType(selfInfo.getUser_SecondBalls());
        interestBalls = selfInfo.getUser_WantBall();
        updateInterestBallType(selfInfo.getUser_WantBall());
        userArea = selfInfo.getUser_location();
        // Snapshot of the loaded area, which later detects whether the user changed it.
        locationBack = userArea;
        areaView.setText(userArea);
        accountQQ = selfInfo.getUser_qqNumber();
        accountQQView.setText(accountQQ);
        accountWechat = selfInfo.getUser_weixin();
        accountWechatView.setText(accountWechat);
        mail = selfInfo.getUser_mail();
        emailView.setText(mail);
    }

    /**
     * Shows and fills the single best-kind icon; an empty kind leaves the view exactly as it was.
     */
    private void updateGoodatBallType(String first_ball) {
        if (!TextUtils.isEmpty(first_ball)) {
            goodAtView.setVisibility(View.VISIBLE);
            HelperUtility.inflateBallTypeView(this, first_ball, goodAtView, true);
        }
    }

    /**
     * Hides the fixed icon and drops every child after index 0, so repeated calls never pile up
     * icons. For "a,b,c", kind a fills goodAt2View and two new ImageViews with the same layout
     * params are appended for b and c.
     */
    private void updateGoodat2BallType(String second_balls) {
        goodAt2View.setVisibility(View.GONE);
        if (goodat2ContainerView.getChildCount() > 1) {
            goodat2ContainerView.removeViews(1, goodat2ContainerView.getChildCount() - 1);
        }
        if (!TextUtils.isEmpty(second_balls)) {
            String[] types = second_balls.split(",");
            for (int i = 0; i < types.length; i++) {
                String ballType = types[i];
                if (i == 0) {
                    goodAt2View.setVisibility(View.VISIBLE);
                    HelperUtility.inflateBallTypeView(PersonalAccountSettingsActivity.this, ballType, goodAt2View, true);
                } else {
                    ImageView imageView = new ImageView(PersonalAccountSettingsActivity.this);
                    imageView.setLayoutParams(goodAt2View.getLayoutParams());
                    goodat2ContainerView.addView(imageView);
                    HelperUtility.inflateBallTypeView(PersonalAccountSettingsActivity.this, ballType, imageView, true);
                }
            }
        }
    }

    /**
     * Uses the same reset-and-refill scheme as the second-kind row: the first kind goes into
     * interestView and the rest get new ImageViews added to interestContainerView.
     */
    private void updateInterestBallType(String interest) {
        interestView.setVisibility(View.GONE);
        if (interestContainerView.getChildCount() > 1) {
            interestContainerView.removeViews(1, interestContainerView.getChildCount() - 1);
        }
        if (!TextUtils.isEmpty(interest)) {
            String[] types = interest.split(",");
            for (int i = 0; i < types.length; i++) {
                String ballType = types[i];
                if (i == 0) {
                    interestView.setVisibility(View.VISIBLE);
                    HelperUtility.inflateBallTypeView(PersonalAccountSettingsActivity.this, ballType, interestView, true);
                } else {
                    ImageView imageView = new ImageView(PersonalAccountSettingsActivity.this);
                    imageView.setLayoutParams(interestView.getLayoutParams());
                    interestContainerView.addView(imageView);
                    HelperUtility.inflateBallTypeView(PersonalAccountSettingsActivity.this, ballType, imageView, true);
                }
            }
        }
    }

    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        portraitProgressView = findViewById(R.id.portrait_progress_view);
        // Back goes through onBackPressed, which first pops a chooser fragment if one is on the
        // back stack.
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is silently ignored while the nickname field is empty;
                // tryUpdateUserInfo then checks the view text separately.
                if (!TextUtils.isEmpty(nickname)) {
                    tryUpdateUserInfo(nickname, portraitUrl);
                }
            }
        });
        // Every settings row shares actionListener, which dispatches on the clicked view id. The
        // field initializer has already run before onCreate, so the listener is non-null here.
        findViewById(R.id.setting_portrait_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_nickname_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_gender_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_age_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_signature_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_goodat_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_goodat2_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_interest_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_account_qq_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_account_wechat_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_account_email_view).setOnClickListener(actionListener);
        findViewById(R.id.setting_location_view).setOnClickListener(actionListener);
        portraitThumbView = (ImageView) findViewById(R.id.portrait_thumb_view);
        nickNameView = (TextView) findViewById(R.id.nickname_view);
        genderView = (TextView) findViewById(R.id.gender_view);
        ageView = (TextView) findViewById(R.id.age_view);
        signtureView = (TextView) findViewById(R.id.signature_view);
        emailView = (TextView) findViewById(R.id.account_email_view);
        areaView = (TextView) findViewById(R.id.location_view);
        accountQQView = (TextView) findViewById(R.id.account_qq_view);
        accountWechatView = (TextView) findViewById(R.id.account_wechat_view);
        goodAtView = (ImageView) findViewById(R.id.goodat_view);
        goodAt2View = (ImageView) findViewById(R.id.goodat2_view);
        interestView = (ImageView) findViewById(R.id.interest_view);
        goodat2ContainerView = (LinearLayout) findViewById(R.id.goodat2_container_view);
        interestContainerView = (LinearLayout) findViewById(R.id.interest_container_view);
    }

    /**
     * Validation runs in order: nickname view text, then firstBall, then userArea; the first
     * failure shows a toast and nothing is sent. Optional fields such as secondBalls go out as
     * null if they were never set. retry(3) resubscribes up to three times after an error before
     * onError hides the loading view and logs.
     */
    private void tryUpdateUserInfo(String nickname, String portraitUrl) {
        if (TextUtils.isEmpty(nickNameView.getText().toString().trim())) {
            Toast.makeText(this, "请设置您的昵称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(firstBall)) {
            Toast.makeText(this, "请设置您擅长的球类", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(userArea)) {
            Toast.makeText(this, "请设置您所在的地区", Toast.LENGTH_SHORT).show();
        } else {
            showProgressView();
            RestManager.getOnlineHandler().updateUserInfo("Update", SocketChatService.getUid(), portraitUrl,
                    nickname, sex, age, sign, firstBall, secondBalls,
                    interestBalls, accountQQ, accountWechat, mail, userArea, SocketChatService.getToken()).retry
                    (3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String,
                    String>>() {
                @Override
                public void onCompleted() {
                    hideProgressView();
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressView();
                    LogHelper.showWarning(e);
                }

                @Override
                public void onNext(Map<String, String> stringStringMap) {
                    hideProgressView();
                    // On code "0", contacts are told to refresh by local broadcast, the area
                    // change is handled, and the activity closes. Code "00" shows a toast and
                    // stays open. Any other code only hides the loading view.
                    if ("0".equals(stringStringMap.get("code"))) {
                        LocalBroadcastManager.getInstance(PersonalAccountSettingsActivity.this).sendBroadcast(new
                                Intent("com.friendscircle.utility.refresh_contacts"));
                        // TextUtils.equals treats two nulls as equal, so a profile that never had
                        // an area and still has none does not count as a change.
                        if(!TextUtils.equals(locationBack, userArea)){
                            // Clears every row of the filter-setting table, not only this user's,
                            // whenever the area differs from the loaded one.
                            DaoManager.getInstance(PersonalAccountSettingsActivity.this).getSession().getEFilterSettingDao().deleteAll();
                            if (!SocketChatService.isVisitorLogin()) {
                                localSettingDao = DaoManager.getInstance(PersonalAccountSettingsActivity.this).getSession().getELocalSettingDao();
                                // Looks up at most one local setting row for this uid, resets its
                                // search filter option to "0" and writes it back; if there is no
                                // row, nothing is written.
                                List<ELocalSetting> localSettings = localSettingDao.queryBuilder().
                                        where(ELocalSettingDao.Properties.Uid.eq(SocketChatService.getUid())).
                                        limit(1).build().list();
                                if (localSettings != null && localSettings.size() > 0) {
                                    localSetting = localSettings.get(0);
                                    localSetting.setSearch_filter_option("0");
                                    localSettingDao.insertOrReplace(localSetting);
                                }
                            }
                        }
                        finish();
                    }else if("00".equals(stringStringMap.get("code"))){
                        CustomToast.showToast(PersonalAccountSettingsActivity.this,
                                R.string.all_false, 1000);
                    }
                }
            });
        }
    }

    /**
     * These request codes are case labels in the same switch in onActivityResult as
     * Crop.REQUEST_CROP, so every value must stay distinct.
     */
    final int REQUEST_FOR_CHOOSE = 110;
    final int REQUEST_FOR_QQ = 111;
    final int REQUEST_FOR_WETCHAT = 112;
    final int REQUEST_FOR_SIGN = 113;
    final int REQUEST_FOR_EMAIL = 114;
    final int REQUEST_FOR_NAME = 115;

    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_location_view:
                    openAreChoose();
                    break;
                case R.id.setting_portrait_view://头像
                    // Opens the image chooser for a single result; onActivityResult reads the
                    // picked file from the "paths" list extra.
                    Intent i = new Intent(PersonalAccountSettingsActivity.this, LocalImageChooseActivity.class);
                    i.putExtra("result_needed", true);
                    i.putExtra("count", 1);
                    startActivityForResult(i, REQUEST_FOR_CHOOSE);
                    break;
                case R.id.setting_nickname_view://昵称
                    Intent i0 = new Intent(PersonalAccountSettingsActivity.this, BlankEditPageActivity.class);
                    // The nickname editor starts from the current text. The boolean extras "name",
                    // "sign" and "wechat" mark which field is being edited; the accountQQ and mail
                    // editors get only pre_text. Each editor returns its text in the "result"
                    // extra.
                    i0.putExtra("pre_text",nickNameView.getText().toString().trim());
                    i0.putExtra("name",true);
                    startActivityForResult(i0, REQUEST_FOR_NAME);
                    break;
                case R.id.setting_gender_view://性别
                    selectSex();
                    break;
                case R.id.setting_age_view://年龄
                    showPeopleCountDialog("年龄", "请输入您的年龄");
                    break;
                case R.id.setting_signature_view://输入个性签名
                    Intent i1 = new Intent(PersonalAccountSettingsActivity.this, BlankEditPageActivity.class);
                    i1.putExtra("pre_text", sign);
                    i1.putExtra("sign",true);
                    startActivityForResult(i1, REQUEST_FOR_SIGN);
                    break;
                case R.id.setting_goodat_view://最擅长
                    // The third argument (0, 1 or 2) comes back in onBallChosen to choose the
                    // target field. The second-kind chooser gets firstBall as the kind to exclude.
                    openBallTypeChoose(firstBall, "", 0);
                    break;
                case R.id.setting_goodat2_view://擅长
                    openBallTypeChoose(secondBalls, firstBall, 1);
                    break;
                case R.id.setting_interest_view://感兴趣的运动
                    openBallTypeChoose(interestBalls, "", 2);
                    break;
                case R.id.setting_account_qq_view://输入QQ
                    Intent i2 = new Intent(PersonalAccountSettingsActivity.this, BlankEditPageActivity.class);
                    i2.putExtra("pre_text", accountQQ);
                    startActivityForResult(i2, REQUEST_FOR_QQ);
                    break;
                case R.id.setting_account_wechat_view://输入微信
                    Intent i3 = new Intent(PersonalAccountSettingsActivity.this, BlankEditPageActivity.class);
                    i3.putExtra("pre_text", accountWechat);
                    i3.putExtra("wechat",true);
                    startActivityForResult(i3, REQUEST_FOR_WETCHAT);
                    break;
                case R.id.setting_account_email_view://邮箱
                    Intent i4 = new Intent(PersonalAccountSettingsActivity.this, BlankEditPageActivity.class);
                    i4.putExtra("pre_text", mail);
                    startActivityForResult(i4, REQUEST_FOR_EMAIL);
                    break;
                default:
                    break;
            }
        }
    };

    private void showPeopleCountDialog(String title, String msg) {
        // Only the age from the dialog is used; both the title and the message are passed in by
        // the caller.
        View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 非数字输入按无效年龄处理
                        int inputAge;
                        try {
                            inputAge = Integer.parseInt(editText.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            inputAge = -1;
                        }
                        // Accepts 5 to 100 inclusive after trimming. For example, " 30 " becomes
                        // 30, which is accepted and stored as "30", while "4" or "abc" shows a
                        // toast and leaves age unchanged.
                        if (inputAge >= 5 && inputAge <= 100) {
                            ageView.setText(editText.getText().toString().trim() + "岁");
                            age = editText.getText().toString().trim();
                        } else {
                            Toast.makeText(PersonalAccountSettingsActivity.this, "请输入正确的年龄", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("取消", null).create();
        dialog.show();
    }

    private void selectSex() {
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        // Offers two fixed options with index 1 preselected. The chosen string is stored in sex
        // exactly as it is displayed.
        List<String> data = Arrays.asList("男", "女");
        String title = "性别";
        DataPickerDialog dialog = builder.setData(data).setSelection(1)
                .setTitle(title).setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        genderView.setText(itemValue);
                        sex = itemValue;
                    }
                }).create();
        dialog.show();
    }

    private void openAreChoose() {
        // Replaces the content with the chooser and adds it to the back stack, so Back closes the
        // chooser instead of the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, AreaChooseFragment.newInstance("", "")).addToBackStack(null).commit();
    }

    private void openBallTypeChoose(String preSelectTypeType, String excludeType, int chooseType) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BallKindChooseFragment.newInstance(preSelectTypeType, excludeType, chooseType)).addToBackStack(null).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving every field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_CHOOSE://选择头像
                    // Only the first chosen path is used. It is cropped square into tempFile, and
                    // the crop result comes back under Crop.REQUEST_CROP.
                    List<String> paths = data.getStringArrayListExtra("paths");
                    Crop.of(Uri.fromFile(new File(paths.get(0))), Uri.fromFile(tempFile)).asSquare().start(this);
                    break;
                case Crop.REQUEST_CROP:
                    Crop.getOutput(data);
                    try {
                        // Copies the crop output to a new file with a random name, so tempFile can
                        // be reused for the next crop. Any exception is only logged, and the
                        // portrait stays as it was.
                        File target = HelperUtility.getImageFile(UUID.randomUUID().toString() + ".jpg");
                        HelperUtility.saveCopyTo(tempFile, target);
                        // The upload is asynchronous, so the local preview appears at once;
                        // portraitUrl changes only later, if the upload succeeds.
                        tryUploadTarget(target);
                        Glide.with(this).load(target).into(portraitThumbView);
                    } catch (Exception e) {
                        LogHelper.showWarning(e);
                    }
                    break;
                case REQUEST_FOR_QQ:
                    accountQQ = data.getStringExtra("result");
                    accountQQView.setText(accountQQ);
                    break;
                case REQUEST_FOR_WETCHAT:
                    accountWechat = data.getStringExtra("result");
                    accountWechatView.setText(accountWechat);
                    break;
                case REQUEST_FOR_SIGN:
                    sign = data.getStringExtra("result");
                    signtureView.setText(sign);
                    break;
                case REQUEST_FOR_EMAIL:
                    // An address that fails HelperUtility.isEmail keeps the previous mail value
                    // and only shows a toast.
                    if(HelperUtility.isEmail(data.getStringExtra("result"))) {
                        mail = data.getStringExtra("result");
                        emailView.setText(mail);
                    }else {
                        Toast.makeText(this, "邮箱地址不正确,请重新设置。", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_FOR_NAME:
                    // An empty returned nickname is stored as is, and after that the confirm click
                    // does nothing.
                    nickname = data.getStringExtra("result");
                    nickNameView.setText(nickname);
                    break;
            }
        }
    }

    /**
     * Shows the portrait progress until onNext or onError arrives. On code "0", the first entry's
     * result becomes portraitUrl; a save pressed before that still sends the previous path.
     */
    private void tryUploadTarget(File target) {
        LogHelper.showLog("开始上传图片");
        portraitProgressView.setVisibility(View.VISIBLE);
        RestManager.getOnlineHandler().uploadFile(new TypedFile("*.jpg", target)).retry
                (3)
                .delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer
                <FileUploadRespBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                portraitProgressView.setVisibility(View.GONE);
                LogHelper.showWarning(e);
            }

            @Override
            public void onNext(FileUploadRespBody fileUploadRespBody) {
                portraitProgressView.setVisibility(View.GONE);
                if ("0".equals(fileUploadRespBody.getCode())) {
                    portraitUrl = fileUploadRespBody.getData().get(0).getResult();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onAreaChosen(String area) {
        areaView.setText(area);
        userArea = area;
    }

    @Override
    public void onBallChosen(String kind, int chooseType) {
        switch (chooseType) {
            case 0:
                firstBall = kind;
                updateGoodatBallType(kind);
                break;
            case 1:
                secondBalls = kind;
                updateGoodat2BallType(kind);
                break;
            case 2:
                interestBalls = kind;
                updateInterestBallType(kind);
                break;
        }
    }

    /**
     * 显示加载视图
     */
    void showProgressView() {
        // The loading view is shared by both the profile load and the save request.
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        // This can run twice for one request, from onNext and again from a terminal callback;
        // setting GONE again has no further effect.
        loadingView.setVisibility(View.GONE);
    }
}
