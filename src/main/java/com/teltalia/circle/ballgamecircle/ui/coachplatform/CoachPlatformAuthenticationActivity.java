/*
 * Collects a real name, an ID-card number and photos of both sides of an ID card, then submits
 * them through RestManager's coach-platform handler. Tapping either card image opens a bottom
 * popup offering camera or local gallery, and imageType records which side is being set; each side
 * and source pair has its own request code. onActivityResult sends the returned path through
 * HelperUtility's rotate-and-compress step and then its photo upload, and onFileUploadDone stores
 * the first uploaded string in img or img1 according to imageType. Submission needs both strings
 * to be non-empty, so both uploads must finish first. Camera output paths and imageType survive
 * activity recreation through the saved instance state.
 */
package com.teltalia.circle.ballgamecircle.ui.coachplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Handles clicks for the four views on the main layout; the popup's buttons use the separate
 * actionsListener1.
 */
public class CoachPlatformAuthenticationActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes pair a card side with a source (235 back camera, 236 back local, 431 front
     * camera, 430 front local); onActivityResult switches on them, so they must stay distinct.
     */
    private static final int ADD_BACK_CAMERA = 235;
    private LinearLayout back_view;
    private EditText et_real_name, et_id_card;
    private ImageView iv_add_id_card1, iv_add_id_card2;
    private Button btn_coach_authentication;
    private Context context;
    /**
     * Holds CARD_FRONT or CARD_BACK, or 0 before any tap; it picks the request code and also
     * decides whether img or img1 receives the upload result.
     */
    private int imageType;
    private static final int CARD_BACK = 234;
    private static final int CARD_FRONT = 432;

    private static final int ADD_BACK_LOCAL = 236;
    private static final int ADD_FRONT_CAMERA = 431;
    private static final int ADD_FRONT_LOCAL = 430;
    /**
     * Subfolder under the external storage root where camera captures are written.
     */
    private static final String PHOTOPATH = "/photo/";
    View loadingView;
    /**
     * The popup that is currently shown; it is set to null after any of its buttons is handled.
     */
    PopupWindow optionsWindow1;
    String tempphontname;
    /**
     * The storage state is read once, when the activity is constructed; the camera branch checks
     * this stored value, while onActivityResult reads the state again.
     */
    final String start = Environment.getExternalStorageState();
    /**
     * Absolute paths the camera writes to for the front (buffer) and back (buffer1) photos; they
     * are saved with the instance state because the activity may be recreated before the camera
     * result arrives.
     */
    String buffer = null, buffer1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_platform_authentication);
        // Restores the capture paths and the side, so a camera result delivered after recreation
        // still finds its file and its target.
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
            buffer1 = savedInstanceState.getString("buffer1");
            imageType = savedInstanceState.getInt("imageType");
        }
        // Views must be bound before initConfigure attaches the listeners.
        initViews();
        initConfigure();
        initData();
    }

    //控件初始化
    private void initViews() {
        // context is this activity, which the later casts of context to Activity rely on.
        context = this;
        loadingView = findViewById(R.id.loading_view);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        et_id_card = (EditText) findViewById(R.id.et_id_card);
        iv_add_id_card1 = (ImageView) findViewById(R.id.iv_add_id_card1);
        iv_add_id_card2 = (ImageView) findViewById(R.id.iv_add_id_card2);
        btn_coach_authentication = (Button) findViewById(R.id.btn_coach_authentication);
    }

    //设置点击监听
    private void initConfigure() {
        back_view.setOnClickListener(this);
        iv_add_id_card1.setOnClickListener(this);
        iv_add_id_card2.setOnClickListener(this);
        btn_coach_authentication.setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view://返回
                onBackPressed();
                break;
            case R.id.iv_add_id_card1://添加身份证正面
                // The popup does not block, so imageType is set right after it appears and before
                // the user can pick a source, which is when it is read.
                showAddPicDialog();
                imageType = CARD_FRONT;
                break;
            case R.id.iv_add_id_card2://添加身份证反面
                showAddPicDialog();
                imageType = CARD_BACK;
                break;
            case R.id.btn_coach_authentication:
                createCoachAuthentication();
                break;
        }
    }

    private void createCoachAuthentication() {
        String name = et_real_name.getText().toString().trim();
        String idNumber = et_id_card.getText().toString().trim();
        // The ID number must pass HelperUtility's 18- or 15-character check before the emptiness
        // checks run, so a malformed number gets the format toast even when other fields are
        // blank.
        if (HelperUtility.isIdCard18(idNumber) || HelperUtility.isIdCard15(idNumber)) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idNumber) && !TextUtils.isEmpty(img) && !TextUtils.isEmpty(img1)) {
                // Sends the name, the number and both uploaded image strings, along with the uid
                // and token from SocketChatService and the fixed value 5; the request runs on the
                // io scheduler and its result is handled on the main thread.
                RestManager.getICoachPlatformModuleHandler()
                        .loadCoachAuthenticationResult("coachAuth", SocketChatService.getUid(), name, idNumber, img, img1, 5, SocketChatService.getToken())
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
                                // Code "0" shows a success toast and closes the activity; "00"
                                // shows the all_false string resource for 1000 ms; any other code
                                // shows a failure toast.
                                if ("0".equals(coachPlatformCommonBody.getCode())) {
                                    Toast.makeText(context, "恭喜您提交成功，我们会安排工作人员尽快进行审核！", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if ("00".equals(coachPlatformCommonBody.getCode())) {
                                    CustomToast.showToast(CoachPlatformAuthenticationActivity.this, R.string.all_false, 1000);
                                } else {
                                    Toast.makeText(context, "认证失败，请检查您的网络状态后重试。", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } else {
                Toast.makeText(context, "请将您的个人信息填写完整", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "身份证格式不正确,请重新输入。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a focusable, full-width popup from publish_invitation_create_layout, with its three
     * buttons wired to actionsListener1, and shows it at the bottom of the decor view.
     */
    private void showAddPicDialog() {
        View submenu = getLayoutInflater().inflate(R.layout.publish_invitation_create_layout, null);
        submenu.findViewById(R.id.camera).setOnClickListener(actionsListener1);
        submenu.findViewById(R.id.local_pic).setOnClickListener(actionsListener1);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener1);
        optionsWindow1 = new PopupWindow(submenu, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        // A background drawable is set so that the outside-touch setting below can close the
        // popup.
        optionsWindow1.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        optionsWindow1.setOutsideTouchable(true);
        optionsWindow1.setAnimationStyle(R.style.OptionsPopStyle);
        // 控制popupWindow消失屏幕变为正常
        final WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();

        // Dims the window to 0.5 while the popup is open; the dismiss listener restores 1, so
        // every way of closing it, including an outside touch, undoes the dimming.
        lp.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(lp);
        optionsWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
        optionsWindow1.showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }
    /**
     * Maps the pressed source and imageType to a request code and launches the gallery or the
     * camera; if imageType is neither side, type_camera stays 0.
     */
    View.OnClickListener actionsListener1 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int type_camera = 0;
            switch (v.getId()) {
                case R.id.local_pic:// 本地
                    if(imageType==CARD_FRONT){
                        type_camera=ADD_FRONT_LOCAL;
                    }else if(imageType==CARD_BACK){
                        type_camera=ADD_BACK_LOCAL;
                    }
                    Intent i = new Intent(context,
                            LocalImageChooseActivity.class);
                    // The chooser is asked for one picture, which comes back under "paths" in
                    // onActivityResult.
                    i.putExtra("result_needed", false);
                    i.putExtra("count", 1);
                    i.putExtra("invitationNeeded", true);
                    startActivityForResult(i,
                            type_camera);
                    break;

                case R.id.camera: // 相机
		/* 调用相机 */
                    if(imageType==CARD_FRONT){
                        type_camera=ADD_FRONT_CAMERA;
                    }else if(imageType==CARD_BACK){
                        type_camera=ADD_BACK_CAMERA;
                    }
                    // Uses the storage state stored at construction, not the current one.
                    if (start.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment
                                .getExternalStorageDirectory()
                                + PHOTOPATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The name comes from the current time in milliseconds, so each capture
                        // gets a new file and earlier captures stay on disk.
                        tempphontname = System.currentTimeMillis() + ".jpg";
                        // The full path goes into buffer or buffer1 by side and is passed as
                        // EXTRA_OUTPUT, so the camera writes there and onActivityResult reads the
                        // path from the field rather than from the returned intent.
                        if(imageType==CARD_FRONT){
                            buffer = null;
                            buffer = Environment.getExternalStorageDirectory() + PHOTOPATH
                                    + tempphontname;
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(buffer)));
                        }else if(imageType==CARD_BACK){
                            buffer1 = null;
                            buffer1 = Environment.getExternalStorageDirectory() + PHOTOPATH
                                    + tempphontname;
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(buffer1)));
                        }

                        startActivityForResult(intent,
                                type_camera);

                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装",
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                case R.id.invitation_cancel:// 取消
                    optionsWindow1.dismiss();
                    break;

            }
            // Runs after every branch, so choosing the camera or the gallery also closes the
            // popup; the null lets the next tap build a fresh one.
            if (optionsWindow1 != null) {
                optionsWindow1.dismiss();

                optionsWindow1 = null;
            }
        }
    };
    /**
     * imgs and imgs1 hold gallery results and pic and pic1 hold camera paths, for front and back;
     * upLoadPicSelected overwrites a list's contents in place with the compressed file paths.
     */
    private ArrayList<String> imgs = new ArrayList<String>();
    private ArrayList<String> imgs1 = new ArrayList<String>();
    private ArrayList<String> pic = new ArrayList<String>();
    private ArrayList<String> pic1 = new ArrayList<String>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("buffer", buffer);
        outState.putString("buffer1", buffer1);
        outState.putInt("imageType", imageType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case ADD_FRONT_CAMERA:// 拍照
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // The list is cleared so it holds only the newest capture; the preview
                        // loads the saved camera file directly.
                        pic.clear();
                        pic.add(buffer);
                        upLoadPicSelected(pic);
                        Glide.with(context).load(buffer).into(iv_add_id_card1);
                    }
                    break;
                case ADD_BACK_CAMERA:// 拍照
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        pic1.clear();
                        pic1.add(buffer1);
                        upLoadPicSelected(pic1);
                        Glide.with(context).load(buffer1).into(iv_add_id_card2);
                    }
                    break;

                case ADD_FRONT_LOCAL:
                    // The returned list becomes imgs and is handed to upLoadPicSelected, and Glide
                    // shows its first entry in the front card image.
                    ArrayList<String> imgPaths = data.getExtras().getStringArrayList("paths");
                    imgs = imgPaths;
                    upLoadPicSelected(imgs);
                    Glide.with(context)
                            .load(imgs.get(0))
                            .into(iv_add_id_card1);
                    break;
                case ADD_BACK_LOCAL:
                    // Same flow as the front gallery case, using imgs1 and the back card image.
                    ArrayList<String> imgPaths1 = data.getExtras().getStringArrayList("paths");
                    imgs1 = imgPaths1;
                    upLoadPicSelected(imgs1);
                    Glide.with(context)
                            .load(imgs1.get(0))
                            .into(iv_add_id_card2);
                    break;


            }
        }
    }

    /**
     * Returns at once for an empty list. Otherwise HelperUtility rotates and compresses the files,
     * the list contents are replaced with the resulting absolute paths on the main thread, and
     * that same list goes to goAheadUpload; on failure the error is only logged and no upload
     * starts.
     */
    private void upLoadPicSelected(final ArrayList<String> paths) {
        if (paths.size() == 0) {
            return;
        }

        HelperUtility
                .rotateWithCompressImage(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        paths.clear();
                        for (File file : files)
                            paths.add(file.getAbsolutePath());
                        goAheadUpload(paths);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        LogHelper.showWarning(e);
                    }
                });
    }

    //上传照片
    private void goAheadUpload(ArrayList<String> paths) {
        // The loading view stays visible until the upload produces either onNext or onError, and
        // both of these hide it.
        showProgressView();
        HelperUtility.uploadLocalPhotos(paths).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<String>>() {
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
                onFileUploadDone(strings);
            }
        });
    }

    /**
     * Uploaded result strings for the front (img) and back (img1) photos; they stay empty until an
     * upload succeeds, and createCoachAuthentication will not submit while either is empty.
     */
    private String img = "", imgsId = "";
    private String img1 = "";

    /**
     * The target field is chosen by imageType at the moment the upload finishes. Only the first
     * string is kept, and a null or empty list leaves the earlier value in place.
     */
    private void onFileUploadDone(List<String> uploadedImgs) {
        if (imageType == CARD_FRONT) {
            if (uploadedImgs != null && uploadedImgs.size() > 0) {
                img = uploadedImgs.get(0);
            }
        } else if (imageType == CARD_BACK) {
            if (uploadedImgs != null && uploadedImgs.size() > 0) {
                img1 = uploadedImgs.get(0);
            }
        }


    }

    /**
     * Shows and hides loading_view by switching its visibility between VISIBLE and GONE.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

}
