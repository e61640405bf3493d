/*
 * Collects a new user's profile (portrait, nickname, sex, favourite ball type and area) and
 * submits it before opening the home page. Each row opens its own picker: an edit activity for the
 * nickname, a picker dialog for sex, swappable fragments for ball type and area, and a popup that
 * starts either a local image chooser or the camera for the portrait. Results return through
 * onActivityResult and the two fragment callbacks, and each one is stored in a field. A chosen
 * portrait is uploaded at once, and the returned paths become img. confirmSetting checks every
 * field and sends them together; only a "0" response code sets back, which is what lets finish
 * close the activity.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.ui.settings.BallKindChooseFragment;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseInformationActivity extends FragmentActivity implements View.OnClickListener, AreaChooseFragment.OnFragmentInteractionListener, BallKindChooseFragment.OnFragmentInteractionListener {
    /**
     * Set to this in initViews and used for intents, toasts, Glide and the local broadcast.
     */
    Context context;
    /**
     * Shown while a portrait upload or the profile update is running, and hidden again from their
     * callbacks.
     */
    View loadingView;

    ImageView goodat_view;
    PopupWindow optionsWindow;
    RoundedImageView user_portrait_view;
    View change_portrait;
    RelativeLayout rl_nickname, rl_sex, rl_do_well, rl_location;
    TextView tv_nick_name, tv_sex, tv_do_well, tv_location;
    Button btn_go_home;

    /**
     * The three request codes only need to differ from each other, so that onActivityResult can
     * tell which launched activity is returning.
     */
    private static final int REQUEST_FOR_NICKNAME = 985;
    private static final int SELECT_PORTRAIT_LOCAL = 986;
    private static final int SELECT_PORTRAIT_CAMERA = 987;
    /**
     * Appended to the external storage root, so camera photos land in <root>/photo/<millis>.jpg.
     */
    private static final String PHOTOPATH = "/photo/";

    /**
     * Values the user has picked; null or empty means not chosen yet, which confirmSetting
     * rejects. tempphontname holds the file name of the latest camera capture.
     */
    String userArea, tempphontname, firstBall, nickname, sex;

    /**
     * Read once when the activity object is built, so the camera button compares against the
     * storage state from that moment, not from click time.
     */
    final String storageState = Environment.getExternalStorageState();

    /**
     * Full path of the file the camera app writes into. It is kept in the saved state because the
     * SELECT_PORTRAIT_CAMERA branch reads it, and the activity may be recreated while the camera
     * is open.
     */
    String photoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_information);
        // Restored before any result is delivered, so a camera result arriving after recreation
        // still finds its file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        initViews();
        initConfig();
    }

    /**
     * Binds every view field; it must run before initConfig, which attaches listeners to these
     * views.
     */
    private void initViews() {
        context = this;
        loadingView = findViewById(R.id.loading_view);
        goodat_view = (ImageView) findViewById(R.id.goodat_view);
        user_portrait_view = (RoundedImageView) findViewById(R.id.user_portrait_view);
        change_portrait = findViewById(R.id.change_portrait);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_do_well = (RelativeLayout) findViewById(R.id.rl_do_well);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_do_well = (TextView) findViewById(R.id.tv_do_well);
        tv_location = (TextView) findViewById(R.id.tv_location);
        btn_go_home = (Button) findViewById(R.id.btn_go_home);
    }

    private void initConfig() {
        user_portrait_view.setOnClickListener(this);
        change_portrait.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_do_well.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        btn_go_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The portrait image and its change button open the same popup. The ball row passes
        // firstBall as the preselection, no excluded type and chooseType 0, which onBallChosen
        // maps back to firstBall.
        switch (v.getId()) {
            case R.id.user_portrait_view:
                showPortraitSelectionWindow();
                break;
            case R.id.change_portrait:
                showPortraitSelectionWindow();
                break;
            case R.id.rl_nickname:
                Intent i = new Intent(context, BlankEditPageActivity.class);
                // The edit page starts with the current nickname; its answer is read from the
                // "result" extra in onActivityResult.
                i.putExtra("pre_text", nickname);
                i.putExtra("name", true);
                startActivityForResult(i, REQUEST_FOR_NICKNAME);
                break;
            case R.id.rl_sex:
                selectSex();
                break;

            case R.id.rl_do_well:
                openBallTypeChoose(firstBall, "", 0);
                break;
            case R.id.rl_location:
                openAreChoose();
                break;
            case R.id.btn_go_home:
                confirmSetting();
                break;
        }
    }

    private void confirmSetting() {
        // Checks run in a fixed order (img, nickname, sex, firstBall, userArea), and only the
        // first missing value is reported. img is filled only once an upload succeeds, so choosing
        // a picture alone does not pass this check.
        if (TextUtils.isEmpty(img)) {
            Toast.makeText(context, "请设置您的头像", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(context, "请设置您的昵称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sex)) {
            Toast.makeText(context, "请设置您的性别", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(firstBall)) {
            Toast.makeText(context, "请设置您擅长的球类", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(userArea)) {
            Toast.makeText(context, "请设置您所在的地区", Toast.LENGTH_SHORT).show();
        } else {
            showProgressView();
            // A failed request is retried up to three times, and emissions are delayed by 50 ms.
            // The network work runs on the io scheduler, while callbacks run on the main thread so
            // they can touch views.
            RestManager.getOnlineHandler().updateUserInfo("Update", SocketChatService.getUid(), img, nickname, sex, firstBall, userArea, SocketChatService.getToken())
                    .retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                            // On code "0" a contacts refresh is broadcast, and back is set before
                            // finish, since the finish override ignores calls while back is false.
                            // Code "00" shows a toast; any other code only hides the spinner and
                            // keeps the user here.
                            if ("0".equals(stringStringMap.get("code"))) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.friendscircle.utility.refresh_contacts"));
                                back = true;
                                startActivity(new Intent(context, HomePageActivity.class));
                                finish();
                            } else if ("00".equals(stringStringMap.get("code"))) {
                                CustomToast.showToast(BaseInformationActivity.this, R.string.all_false, 1000);
                            }

                        }
                    });
        }
    }

    private void openAreChoose() {
        // Both pickers replace the R.id.content container and go on the back stack, so Back pops
        // them. Their choices come back through onAreaChosen and onBallChosen, because this
        // activity implements both listener interfaces.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, AreaChooseFragment.newInstance("", "")).
                addToBackStack(null).commit();
    }

    private void openBallTypeChoose(String preSelectTypeType, String excludeType, int chooseType) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BallKindChooseFragment.newInstance(preSelectTypeType, excludeType, chooseType))
                .addToBackStack(null).commit();
    }

    @Override
    public void onBallChosen(String kind, int chooseType) {
        // Only chooseType 0 is handled, which matches the value openBallTypeChoose is called with;
        // any other type is ignored.
        switch (chooseType) {
            case 0:
                firstBall = kind;
                updateGoodatBallType(kind);
                break;
        }
    }

    @Override
    public void onAreaChosen(String area) {
        tv_location.setText(area);
        // Switches the row from its placeholder colour to the setting colour once a value exists;
        // the nickname and sex rows do the same.
        tv_location.setTextColor(getResources().getColor(R.color.text_setting));
        userArea = area;
    }

    private void updateGoodatBallType(String first_ball) {
        // An empty kind leaves the placeholder text showing; otherwise the image view takes its
        // place.
        if (!TextUtils.isEmpty(first_ball)) {
            goodat_view.setVisibility(View.VISIBLE);
            tv_do_well.setVisibility(View.GONE);
            HelperUtility.inflateBallTypeView(this, first_ball, goodat_view, true);
        }
    }

    private void selectSex() {
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        List<String> data = Arrays.asList("男", "女");
        String title = "性别";
        DataPickerDialog dialog = builder.setData(data)
                .setSelection(1)
                .setTitle(title)
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        tv_sex.setText(itemValue);
                        tv_sex.setTextColor(getResources().getColor(R.color.text_setting));
                        sex = itemValue;
                    }
                }).create();
        dialog.show();
    }

    private void showPortraitSelectionWindow() {
        View submenu = getLayoutInflater().inflate(R.layout.publish_invitation_create_layout, null);
        submenu.findViewById(R.id.camera).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.local_pic).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener);

        // The last argument makes the popup focusable. The null-bitmap background together with
        // setOutsideTouchable lets a touch outside the popup dismiss it.
        optionsWindow = new PopupWindow(submenu, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ((Bitmap) null)));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        // Dim the activity while the popup is shown
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * For every button, the trailing block dismisses the popup and clears optionsWindow; the
     * cancel case also calls dismiss before that block.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.local_pic:
                    Intent i = new Intent(context, LocalImageChooseActivity.class);
                    i.putExtra("result_needed", false);
                    // A count of 1 asks the chooser for a single image; the chosen paths come back
                    // under "paths".
                    i.putExtra("count", 1);
                    i.putExtra("invitationNeeded", true);
                    startActivityForResult(i, SELECT_PORTRAIT_LOCAL);
                    break;
                case R.id.camera:
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment
                                .getExternalStorageDirectory()
                                + PHOTOPATH);
                        // Creates the photo directory on first use.
                        if (!file.exists()) {
                            file.mkdirs();// 创建照片的存储目录
                        }
                        photoPath = null;
                        // Builds the name from the current time, so a clock reading of 123456 ms
                        // gives 123456.jpg and every capture gets a new file.
                        tempphontname = System.currentTimeMillis() + ".jpg";
                        photoPath = Environment.getExternalStorageDirectory()
                                + PHOTOPATH + tempphontname;

                        // With EXTRA_OUTPUT the camera writes the full image to this file, so the
                        // result is read from photoPath rather than from the returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                                photoPath)));
                        startActivityForResult(intent, SELECT_PORTRAIT_CAMERA);
                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
            }
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    /**
     * imgs is replaced by each chooser result; pic is reused for camera shots and cleared each
     * time, so it holds only the latest photo.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    private ArrayList<String> pic = new ArrayList<>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and every field keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_NICKNAME:
                    nickname = data.getStringExtra("result");
                    tv_nick_name.setText(nickname);
                    tv_nick_name.setTextColor(getResources().getColor(R.color.text_setting));
                    break;

                case SELECT_PORTRAIT_LOCAL:
                    Bundle bun = data.getExtras();
                    imgs = bun.getStringArrayList("paths");
                    // Only the first path is previewed, while the whole list is handed to the
                    // upload.
                    String img_local = imgs.get(0);
                    upLoadPicSelected1(imgs);
                    Glide.with(context).load(img_local).into(user_portrait_view);
                    break;
                case SELECT_PORTRAIT_CAMERA:
                    pic.clear();
                    pic.add(photoPath);
                    upLoadPicSelected1(pic);
                    Glide.with(context).load(photoPath).into(user_portrait_view);
                    break;
            }
        }
    }

    /**
     * Comma-joined server paths from the last successful upload; it stays "" until then, which
     * blocks confirmSetting.
     */
    private String img = "";

    /**
     * Shows the spinner and uploads the paths. onNext hides the spinner and rebuilds img, so
     * ["a","b"] gives "a,b" and a single photo gives just its path. The spinner is hidden in
     * onNext or onError, not in onCompleted.
     */
    private void upLoadPicSelected1(ArrayList<String> paths) {
        showProgressView();
        HelperUtility.uploadLocalPhotos(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        hideProgressView();
                        // Reset first, so a new upload replaces the earlier portrait instead of
                        // being appended to it.
                        img = "";
                        for (String path : strings) {
                            if ("".equals(img)) {
                                img = path;
                            } else {
                                img = img + "," + path;
                            }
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
     * Gate for finish; the only assignment that sets it true is in the success branch of
     * confirmSetting.
     */
    boolean back = false;

    /**
     * The default handling pops a picker fragment if one is on the back stack. Otherwise it calls
     * finish, which does nothing until back is true.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Only allow leaving once the profile has been saved
    @Override
    public void finish() {
        // Any call to finish, including the one from the default Back handling, leaves the
        // activity on screen while back is false.
        if (back)
            super.finish();
    }
}
