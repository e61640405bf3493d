/*
 * Collects a business applicant's real name, ID card number, phone number and email through small
 * edit dialogs, plus an ID card photo and a business licence photo, and submits them as an
 * authentication request for the comment entry whose id arrives in the intent. Each photo comes
 * from either the in-app local image chooser or the system camera. The image is then rotated and
 * compressed by HelperUtility and uploaded, and the first returned URL is stored in img or img1
 * according to photoType. photoType, buffer and buffer1 are the state shared by the picker tap,
 * the camera result and the upload callback. They are saved with the instance state so that a
 * camera round trip that recreates the activity can still find the captured file. confirmAuth
 * sends nothing until the user is logged in, all four text fields are filled and both photo URLs
 * are present.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentResult;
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

public class BPCommentApproveBusinessActivity extends Activity implements View.OnClickListener {

    private Context context;
    private LinearLayout back_view;
    private TextView tv_confirm;

    private RelativeLayout rl_name, rl_identity_card, rl_phone_number, rl_email;
    private TextView tv_name, tv_identity_card, tv_phone_number, tv_email;
    private TextView tv_add_identity_card_photo, tv_add_business_licence_photo;

    PopupWindow optionsWindow;
    View loadingView;
    /**
     * Field selectors passed to showPeopleCountDialog; each one decides which edit box is shown
     * and which field the dialog's confirm button fills.
     */
    private static final int NAME = 110;
    private static final int IDENTITY_CARD = 120;
    private static final int PHONE_NUMBER = 130;
    private static final int EMAIL = 140;

    /**
     * Request codes for startActivityForResult. Each photo kind has one code for the local chooser
     * and one for the camera, so onActivityResult can tell both the source and which image view to
     * update.
     */
    private static final int SELECT_IDCARD_LOCAL = 0x96;
    private static final int SELECT_IDCARD_CAMERA = 0xa0;

    private static final int SELECT_LICENCE_LOCAL = 0xaa;
    private static final int SELECT_LICENCE_CAMERA = 0xb4;

    String name, idCard, eMail, phoneNumber;
    private int type;
    private ImageView iv_identity_card, iv_business_licence;
    /**
     * Storage state read once, when this activity instance is created; the camera option compares
     * against this snapshot rather than the state at tap time.
     */
    final String start = Environment.getExternalStorageState();
    private static final String PHOTOPATH = "/photo/";//缓存的路径
    String tempphontname;//原图片文件名
    /**
     * Values for photoType. They only decide which of img or img1 receives an uploaded URL and
     * which buffer holds a camera path; they are not request codes.
     */
    private final static int IDCARD_TYPE = 999;
    private final static int BUSINESS_LICENCE_TYPE = 998;
    private int photoType;//保存图片的分类（身份证还是营业执照）
    String buffer = null;//身份证照片文件的路径，用于显示
    String buffer1 = null;//营业执照照片文件的路径，用于显示
    /**
     * Taken from the "BPCommentId" intent extra and passed unchanged to the submission call; it is
     * null if the extra is absent.
     */
    private String bpCommentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpc_approve_business);
        // Restores the photo state after recreation, for example when the activity is destroyed
        // while the camera app runs. Without it, buffer would be null when the camera result
        // arrives, and photoType would be 0, which matches neither photo kind, so the uploaded URL
        // would be dropped.
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
            buffer1 = savedInstanceState.getString("buffer1");
            photoType = savedInstanceState.getInt("photoType");
        }
        bpCommentId = getIntent().getStringExtra("BPCommentId");
        context = this;
        initViews();
        initData();

    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_identity_card = (RelativeLayout) findViewById(R.id.rl_identity_card);
        rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
        rl_email = (RelativeLayout) findViewById(R.id.rl_email);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_identity_card = (TextView) findViewById(R.id.tv_identity_card);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_email = (TextView) findViewById(R.id.tv_email);

        tv_add_identity_card_photo = (TextView) findViewById(R.id.tv_add_identity_card_photo);
        tv_add_business_licence_photo = (TextView) findViewById(R.id.tv_add_business_licence_photo);
        iv_identity_card = (ImageView) findViewById(R.id.iv_identity_card);
        iv_business_licence = (ImageView) findViewById(R.id.iv_business_licence);
    }

    /**
     * Only wires click listeners; every tap is routed to this activity's onClick.
     */
    private void initData() {
        back_view.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_identity_card.setOnClickListener(this);
        rl_phone_number.setOnClickListener(this);
        rl_email.setOnClickListener(this);

        tv_add_identity_card_photo.setOnClickListener(this);
        tv_add_business_licence_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                confirmAuth();
                break;
            case R.id.rl_name:
                showPeopleCountDialog("球友", "请输入您的真实姓名", NAME);
                break;
            case R.id.rl_identity_card:
                showPeopleCountDialog("球友", "请输入您的身份证号", IDENTITY_CARD);
                break;
            case R.id.rl_phone_number:
                showPeopleCountDialog("球友", "请输入您的电话号码", PHONE_NUMBER);
                break;
            case R.id.rl_email:
                showPeopleCountDialog("球友", "请输入您的邮箱地址", EMAIL);
                break;
            // The popup reads photoType only when one of its buttons is tapped, so setting it
            // after the window is shown still takes effect in time.
            case R.id.tv_add_identity_card_photo://添加身份证照片
                showImgsSelectionWindow();
                photoType = IDCARD_TYPE;
                break;
            case R.id.tv_add_business_licence_photo://添加营业执照照片
                showImgsSelectionWindow();
                photoType = BUSINESS_LICENCE_TYPE;
                break;
            default:
                break;
        }

    }

    /**
     * 显示弹出窗口
     *
     * @param title
     * @param msg
     */
    private void showPeopleCountDialog(String title, String msg, final int type) {
        // The shared layout holds four edit boxes; the switch below leaves only the one matching
        // type visible, and the confirm handler reads only that box.
        View view = LayoutInflater.from(context).inflate(R.layout.editbox_common_layout, null);
        final EditText editText_text = (EditText) view.findViewById(R.id.editText_text);
        final EditText editText_id = (EditText) view.findViewById(R.id.editText_number);
        final EditText editText_phone = (EditText) view.findViewById(R.id.editText_phone);
        final EditText editText_email = (EditText) view.findViewById(R.id.editText_email);
        switch (type) {
            case NAME:
                editText_text.setVisibility(View.VISIBLE);
                editText_id.setVisibility(View.GONE);
                editText_phone.setVisibility(View.GONE);
                editText_email.setVisibility(View.GONE);
                break;
            case IDENTITY_CARD:
                editText_text.setVisibility(View.GONE);
                editText_id.setVisibility(View.VISIBLE);
                editText_phone.setVisibility(View.GONE);
                editText_email.setVisibility(View.GONE);
                break;
            case PHONE_NUMBER:
                editText_text.setVisibility(View.GONE);
                editText_id.setVisibility(View.GONE);
                editText_phone.setVisibility(View.VISIBLE);
                editText_email.setVisibility(View.GONE);
                break;
            case EMAIL:
                editText_text.setVisibility(View.GONE);
                editText_id.setVisibility(View.GONE);
                editText_phone.setVisibility(View.GONE);
                editText_email.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }


        // Cancel has no listener, so it just closes the dialog and leaves the stored value
        // unchanged.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is stored without validation, even when empty; confirmAuth
                        // later rejects an empty name. The other three fields are validated, and
                        // an invalid entry only shows a toast while the previous value stays.
                        if (type == NAME) {
                            tv_name.setText(editText_text.getText().toString().trim());
                            name = editText_text.getText().toString().trim();
                        } else if (type == IDENTITY_CARD) {
                            // An ID number is accepted if either of HelperUtility's two ID card
                            // checks passes.
                            if (!(HelperUtility.isIdCard15(editText_id.getText().toString().trim())
                                    || HelperUtility.isIdCard18(editText_id.getText().toString().trim()))) {
                                Toast.makeText(context, "身份证格式不正确,请重新输入。", Toast.LENGTH_SHORT).show();
                            } else {
                                tv_identity_card.setText(editText_id.getText().toString().trim());
                                idCard = editText_id.getText().toString().trim();
                            }
                        } else if (type == PHONE_NUMBER) {
                            if (HelperUtility.isMobileNO(editText_phone.getText().toString().trim())) {
                                tv_phone_number.setText(editText_phone.getText().toString().trim());
                                phoneNumber = editText_phone.getText().toString().trim();
                            } else {
                                Toast.makeText(context, "电话号码不正确,请重新输入。", Toast.LENGTH_SHORT).show();
                            }
                        } else if (type == EMAIL) {
                            if (HelperUtility.isEmail(editText_email.getText().toString().trim())) {
                                tv_email.setText(editText_email.getText().toString().trim());
                                eMail = editText_email.getText().toString().trim();
                            } else {
                                Toast.makeText(context, "Email的格式不正确,请重新输入。", Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * Builds a bottom popup with camera, local picture and cancel options. All three buttons share
     * actionsListener, which reads photoType to pick request codes.
     */
    private void showImgsSelectionWindow() {

        View submenu = getLayoutInflater().inflate(R.layout.publish_invitation_create_layout, null);
        submenu.findViewById(R.id.camera).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.local_pic).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener);

        // The window is focusable. Setting a background drawable, even one with a null bitmap, is
        // what lets outside touches dismiss a PopupWindow on older platform versions.
        optionsWindow = new PopupWindow(submenu, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the activity window to half opacity while the popup is open. The dismiss listener
        // restores full opacity, so every way of closing the popup, including an outside touch,
        // undims the screen.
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
     * Handles the three popup buttons, then always dismisses and forgets the popup so that the
     * next photo tap builds a fresh window.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.local_pic:

                    // Stays 0 if photoType is neither photo kind; onActivityResult has no case for
                    // 0, so such a result is ignored.
                    int localRequestCode = 0;
                    if (photoType == IDCARD_TYPE) {
                        localRequestCode = SELECT_IDCARD_LOCAL;
                    } else if (photoType == BUSINESS_LICENCE_TYPE) {
                        localRequestCode = SELECT_LICENCE_LOCAL;
                    }

                    // Asks the chooser for at most one image. Its result comes back as a "paths"
                    // string list, which onActivityResult reads.
                    Intent i = new Intent(context, LocalImageChooseActivity.class);
                    i.putExtra("result_needed", false);
                    i.putExtra("count", 1);
                    i.putExtra("invitationNeeded", true);
                    startActivityForResult(i, localRequestCode);
                    break;

                case R.id.camera:
                    int cameraRequestCode = 0;
                    if (photoType == IDCARD_TYPE) {
                        cameraRequestCode = SELECT_IDCARD_CAMERA;
                    } else if (photoType == BUSINESS_LICENCE_TYPE) {
                        cameraRequestCode = SELECT_LICENCE_CAMERA;
                    }
                    // The camera needs writable external storage. Without mounted storage, only a
                    // toast is shown and no request is started.
                    if (start.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment.getExternalStorageDirectory() + PHOTOPATH);
                        if (!file.exists()) {//文件夹不存在，则创建文件夹
                            file.mkdirs();
                        }
                        // The file name is a millisecond timestamp, so repeated captures do not
                        // overwrite each other in the photo folder.
                        tempphontname = System.currentTimeMillis() + ".jpg";//以当前时间设置照片名
                        // With EXTRA_OUTPUT the camera writes to the given file and returns no
                        // path, so the full path is kept in buffer or buffer1 for onActivityResult
                        // to read back.
                        if (photoType == IDCARD_TYPE) {
                            buffer = null;
                            buffer = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname;
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(buffer)));//保存原图
                        } else if (photoType == BUSINESS_LICENCE_TYPE) {
                            buffer1 = null;
                            buffer1 = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname;//暂存原图
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(buffer1)));//保存原图
                        }
                        // 调用系统的拍照功能
                        startActivityForResult(intent, cameraRequestCode);
                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
            }

            // Runs after every option, including after a request has been started, so the popup
            // never stays open behind the camera or chooser.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };


    /**
     * pic and pic1 each hold the single camera path for one photo kind. imgs and imgs1 are
     * replaced by the chooser's list. upLoadPicSelected later overwrites each list's contents in
     * place with the compressed file paths.
     */
    private ArrayList<String> pic = new ArrayList<String>();
    private ArrayList<String> imgs = new ArrayList<String>();
    private ArrayList<String> pic1 = new ArrayList<String>();
    private ArrayList<String> imgs1 = new ArrayList<String>();

    /**
     * Keeps the camera target paths and the pending photo kind across recreation; onCreate reads
     * back the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("buffer", buffer);
        outState.putString("buffer1", buffer1);
        outState.putInt("photoType", photoType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; cancelled or failed picks change nothing.
        if (-1 == resultCode) {
            switch (requestCode) {
                case SELECT_IDCARD_LOCAL://选择图片
                    // Expects the chooser to return extras holding "paths"; its first entry is
                    // shown in the image view while the list is sent for compression and upload.
                    imgs = data.getExtras().getStringArrayList("paths");
                    upLoadPicSelected(imgs);
                    Glide.with(context).load(imgs.get(0)).into(iv_identity_card);
                    tv_add_identity_card_photo.setText("修改");
                    break;
                case SELECT_IDCARD_CAMERA:
                    // Storage is checked again when the result arrives, since the captured file is
                    // read from external storage.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        pic.clear();
                        pic.add(buffer);
                        upLoadPicSelected(pic);
                        Glide.with(context).load(buffer).into(iv_identity_card);
                        tv_add_identity_card_photo.setText("修改");
                    }
                    break;
                case SELECT_LICENCE_LOCAL:
                    imgs1 = data.getExtras().getStringArrayList("paths");
                    upLoadPicSelected(imgs1);
                    Glide.with(context).load(imgs1.get(0)).into(iv_business_licence);
                    tv_add_business_licence_photo.setText("修改");
                    break;
                case SELECT_LICENCE_CAMERA:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        pic1.clear();
                        pic1.add(buffer1);
                        upLoadPicSelected(pic1);
                        Glide.with(context).load(buffer1).into(iv_business_licence);
                        tv_add_business_licence_photo.setText("修改");
                    }
                    break;
            }

        }

    }


    /**
     * Checks run in order and stop at the first failure: login first, then the four text fields,
     * then both uploaded photo URLs (img and img1 stay empty until an upload succeeds).
     */
    private void confirmAuth() {
        if (TextUtils.isEmpty(SocketChatService.getUid())) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(eMail) || TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, "请将信息填写完整", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(img) || TextUtils.isEmpty(img1)) {
            Toast.makeText(context, "照片未上传成功，请重新检查照片。", Toast.LENGTH_SHORT).show();
        } else {
            // Sends the "BPCAuthAdd" action with the user id, the four fields, both photo URLs,
            // the comment id, the constant 8 and the session token. The request runs on the IO
            // scheduler and results are delivered on the main thread.
            RestManager.getIBPCommentModuleHandler()
                    .loadBPCommentBusinessAuthResult("BPCAuthAdd", SocketChatService.getUid()
                            , name, idCard, eMail, phoneNumber, img
                            , img1, bpCommentId, 8, SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BPCommentResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BPCommentResult bpCommentResult) {
                            // Code "0" means the submission was accepted, so the screen closes.
                            // Code "00" shows the all_false string resource for one second. Any
                            // other code, and any error, leaves the screen as it is with no
                            // message.
                            if ("0".equals(bpCommentResult.getCode())) {
                                Toast.makeText(context, "恭喜您认证已提交，我们会尽快进行审核。", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("00".equals(bpCommentResult.getCode())) {
                                CustomToast.showToast(BPCommentApproveBusinessActivity.this, R.string.all_false, 1000);
                            }
                        }
                    });
        }
    }

    /**
     * 上传照片
     *
     * @param paths 选择照片的位置
     */
    private void upLoadPicSelected(final ArrayList<String> paths) {
        // An empty list leads to no compression, no upload and no progress view.
        if (paths.size() == 0) {
            return;
        }
        // Results arrive on the main thread. The caller's list is emptied and refilled with the
        // compressed files' absolute paths, and that same list is handed to the upload. On failure
        // the error is only logged and no upload starts.
        HelperUtility.rotateWithCompressImage(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        paths.clear();
                        for (File file : files) {
                            paths.add(file.getAbsolutePath());
                        }
                        goAheadUpload(paths);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        LogHelper.showWarning(e);
                    }
                });

    }

    /**
     * 上传文件
     *
     * @param paths 照片位置
     */
    private void goAheadUpload(ArrayList<String> paths) {
        // The loading view stays visible until the upload emits its URL list or fails; either path
        // hides it.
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
                        onFileUploadDone(strings);
                    }
                });
    }

    /**
     * Stay empty until an upload of the matching photo kind succeeds; confirmAuth treats empty as
     * not uploaded.
     */
    private String img = "", img1 = "";

    /**
     * photoType is read when the upload finishes, not when the photo was chosen, so the URL is
     * filed under whichever photo kind was tapped last. Only the first URL is kept, and a null or
     * empty list leaves the previous URL in place.
     */
    private void onFileUploadDone(List<String> urls) {
        switch (photoType) {//判断存储的内容
            case IDCARD_TYPE:
                if (urls != null && urls.size() > 0) {
                    img = urls.get(0);//身份证上传照片
                }
                break;
            case BUSINESS_LICENCE_TYPE:
                if (urls != null && urls.size() > 0) {
                    img1 = urls.get(0);//营业执照上传照片
                }
                break;
        }


    }

    /**
     * Visibility toggles on the shared loading overlay, called around each photo upload.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

}
