/*
 * Runs a form where a coach publishes a course, and on start it loads any stored coach record to
 * prefill the name, profile, ball category and existing achievement images. Images come from the
 * camera or a local picker into either the profile gallery (ll_gallery) or the course gallery
 * (ll_gallery1). Each batch is compressed and uploaded, and the returned server paths are appended
 * to the comma-joined strings img or img1 and written onto each thumbnail's tag. Prices, student
 * count, times, equipment, site and area are gathered through dialogs, pickers, a fragment and
 * activity results into plain fields. Publishing first fetches today's publish count, then
 * validates every field in a fixed order and submits them all in one request. The shared field
 * imageType has to be set before the popup, picker or delete handler runs, because the result
 * handlers and checkAddBtnState read it to decide which gallery and which string they update.
 */
package com.teltalia.circle.ballgamecircle.ui.coachplatform;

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
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCoachInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.DatePickerFragment;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.module.CoachPlatformActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.NoScrollView;
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CoachPlatformCreateActivity extends FragmentActivity implements View.OnClickListener, AreaChooseFragment.OnFragmentInteractionListener {

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. Profile and
     * course each have a local and a camera code, so one result handler can tell both the gallery
     * and the source.
     */
    private static final int SELECT_SITE = 130;
    private static final int ADD_PROFILE_LOCAL = 140;
    private static final int ADD_PROFILE_CAMERA = 150;
    private static final int ADD_COURSE_LOCAL = 160;
    private static final int ADD_COURSE_CAMERA = 170;
    /**
     * Keys passed to showPriceDialog to choose which field its confirmed value is written to. They
     * are not used as request codes.
     */
    private static final int OLD_PRICE = 998;
    private static final int NEW_PRICE = 997;
    private static final int STUDENT_COUNT = 996;

    /**
     * The two values imageType takes; each names the gallery that the next add, delete or upload
     * result applies to.
     */
    private static final int PROFILE = 180;
    private static final int COURSE = 190;
    /**
     * Written before the add popup opens and inside every delete handler. Read by
     * actionsListener1, onFileUploadDone and checkAddBtnState, and kept across activity recreation
     * by onSaveInstanceState.
     */
    private int imageType;


    private LinearLayout back_view;
    private NoScrollView gv_ball_type;
    private EditText et_profile;
    private LinearLayout ll_gallery;
    private ImageView iv_add_pic;
    private RelativeLayout rl_authentication;
    private LinearLayout ll_gallery1;
    private ImageView iv_add_pic1;
    private RelativeLayout rl_old_price;
    private RelativeLayout rl_new_price;
    private RelativeLayout rl_student_count;
    private RelativeLayout rl_service_time;
    private RelativeLayout rl_end_time;
    private TextView tv_old_price;
    private TextView tv_new_price;
    private TextView tv_equip_status;
    private EditText et_course_detail;
    private LinearLayout ll_equip_status;
    private RelativeLayout rl_location_check;
    private TextView tv_location_check;
    private Button btn_publish_course;
    private BallTypeAdapter mAdapter;
    private EditText et_coach_name;
    private RelativeLayout setting_location_view;
    private TextView location_view;
    private EditText et_course_name;
    /**
     * Selector handed to select(); it is the only case that method builds data for.
     */
    private final int SING_CHOICE_EQUIP_STATUS = 1;
    private String courseName;
    private String courseDetail;
    /**
     * Both start empty, so createCoachCourse rejects publishing until the price dialog has stored
     * a non-empty value.
     */
    private String oldPrice = "";
    private String newPrice = "";
    private String endTime;
    private String equipStatus;
    private String location;
    private String latLng;


    private String category;
    private String coachName;
    private String profile;


    private TextView tv_student_count;


    /**
     * Raw date string stored by setDate; createCoachCourse parses it with DateUtils.strToDateLong
     * for its range checks and also submits it unchanged.
     */
    private String serviceTime;
    private CoachPlatformCoachInfoBody.DataEntity coachInfo;
    /**
     * Becomes true when the loaded coach record reports "1" from getIsAuth; while true, the
     * authentication row only shows a toast.
     */
    private boolean authed = false;
    /**
     * Stays true until a coach record has been loaded. While true, createCoachCourse also requires
     * at least one uploaded profile image in img.
     */
    private boolean firstCourse = true;
    /**
     * Achievement images already stored on the server, in gallery order. showConfirmDelDialog
     * treats any thumbnail index below this list's size as one of these entries.
     */
    private List<CoachPlatformCoachInfoBody.DataEntity.OwnResultImgsListEntity> profileImgsList = new ArrayList<>();
    /**
     * Relative server paths of the loaded achievement images; they are prefixed with
     * RestManager.BASE_URL for display, and the list size feeds the local-picker count limit.
     */
    private ArrayList<String> imgServer = new ArrayList<>();
    private String studentCount;
    private Context context;
    /**
     * Today's publish count from checkNumber; zero selects the first-publish-of-the-day success
     * toast.
     */
    int count = 0;
    /**
     * External storage state captured once when the activity object is created, not when the
     * camera button is pressed.
     */
    final String start = Environment.getExternalStorageState();
    /**
     * Absolute file path the camera is told to write to: buffer for profile photos, buffer1 for
     * course photos. They are saved in the instance state because the activity can be recreated
     * while the camera app is in front.
     */
    String buffer = null;
    String buffer1 = null;
    /**
     * Subdirectory under external storage where camera photos are written.
     */
    private static final String PHOTOPATH = "/photo/";
    private TextView tv_service_time;
    private TextView tv_end_time;
    /**
     * Popup currently shown by showAddImagesDialog; the click handler dismisses it and sets it
     * back to null after any button.
     */
    PopupWindow optionsWindow1;
    private InputMethodManager imm;
    /**
     * Handles the three popup buttons: camera, local gallery and cancel. The request code is
     * chosen from imageType, so a profile add and a course add return to different
     * onActivityResult branches.
     */
    View.OnClickListener actionsListener1 = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            // Stays 0 if imageType is neither PROFILE nor COURSE; no result branch matches that
            // code.
            int addType = 0;
            switch (id) {
                case R.id.camera:
                    if (imageType == COURSE) {
                        addType = ADD_COURSE_CAMERA;
                    } else if (imageType == PROFILE) {
                        addType = ADD_PROFILE_CAMERA;
                    }
                    // "mounted" is the value of Environment.MEDIA_MOUNTED, so the camera opens
                    // only when external storage is available.
                    if (start.equals("mounted")) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment.getExternalStorageDirectory() + PHOTOPATH);
                        if (!file.exists())
                            file.mkdirs();// 创建照片的存储目录
                        // The name is built from the current time in milliseconds, so each capture
                        // gets a new file instead of overwriting the last one.
                        tempphontname = String.valueOf(System.currentTimeMillis()) + ".jpg";// 照片的命名，目录后跟照片名
                        // The target path is stored before the camera starts because the result
                        // branch loads the photo from buffer1 or buffer; it does not read the
                        // returned Intent.
                        if (imageType == COURSE) {
                            buffer1 = null;
                            buffer1 = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname;
                            intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(buffer1)));
                        } else if (imageType == PROFILE) {
                            buffer = null;
                            buffer = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname;
                            intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(buffer)));
                        }
                        // With addType 0 the activity still starts, but no result branch handles
                        // it.
                        startActivityForResult(intent, addType);
                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case R.id.local_pic:
                    if (imageType == PROFILE) {
                        addType = ADD_PROFILE_LOCAL;
                    } else if (imageType == COURSE) {
                        addType = ADD_COURSE_LOCAL;
                    }
                    Intent i = new Intent(context, LocalImageChooseActivity.class);
                    i.putExtra("result_needed", false);
                    // Caps how many pictures the picker may return. An empty img splits into one
                    // empty element, so it still counts as 1. Example: 5 server images and 8
                    // uploaded paths give 13, which is above 11, so the count is 20 - 13 = 7; with
                    // 0 server images and img empty the sum is 1, so the count is 9. The sum uses
                    // profile counts even when a course image is being added.
                    if ((imgServer.size() + img.split(",").length) > 11) {
                        i.putExtra("count", 20 - (imgServer.size() + img.split(",").length));
                    } else {
                        i.putExtra("count", 9);
                    }
                    i.putExtra("invitationNeeded", true);
                    startActivityForResult(i, addType);
                    break;
                case R.id.invitation_cancel:
                    optionsWindow1.dismiss();
                    break;
                default:
                    break;
            }
            // Every button falls through to here. Dismissing fires the popup's dismiss listener,
            // which restores the window alpha, and the reference is cleared so a new popup is
            // built next time.
            if (optionsWindow1 != null) {
                optionsWindow1.dismiss();
                optionsWindow1 = null;
            }
        }
    };

    /**
     * Restores the camera target paths and imageType first, so a camera result that arrives after
     * recreation still knows the file and the gallery. Views must exist before initConfigure wires
     * them, and the adapter must exist before loadCoachInfoFormServer can reach setBallType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_platform_create);
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
            buffer1 = savedInstanceState.getString("buffer1");
            imageType = savedInstanceState.getInt("imageType");
        }
        initViews();
        initConfigure();
        loadCoachInfoFormServer();
    }

    /**
     * Sets context first because the listeners, the adapter and the dialogs all use this field
     * rather than the activity reference.
     */
    private void initViews() {
        context = this;
        loadingView = findViewById(R.id.loading_view);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        gv_ball_type = (NoScrollView) findViewById(R.id.gv_ball_type);
        et_coach_name = (EditText) findViewById(R.id.et_coach_name);
        et_profile = (EditText) findViewById(R.id.et_profile);
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        rl_authentication = (RelativeLayout) findViewById(R.id.rl_authentication);
        et_course_name = (EditText) findViewById(R.id.et_course_name);
        ll_gallery1 = (LinearLayout) findViewById(R.id.ll_gallery1);
        iv_add_pic1 = (ImageView) findViewById(R.id.iv_add_pic1);
        rl_old_price = (RelativeLayout) findViewById(R.id.rl_old_price);
        tv_old_price = (TextView) findViewById(R.id.tv_old_price);
        rl_new_price = (RelativeLayout) findViewById(R.id.rl_new_price);
        tv_new_price = (TextView) findViewById(R.id.tv_new_price);
        tv_equip_status = (TextView) findViewById(R.id.tv_equip_status);
        et_course_detail = (EditText) findViewById(R.id.et_course_detail);
        rl_service_time = (RelativeLayout) findViewById(R.id.rl_service_time);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        ll_equip_status = (LinearLayout) findViewById(R.id.ll_equip_status);
        rl_location_check = (RelativeLayout) findViewById(R.id.rl_location_check);
        tv_location_check = (TextView) findViewById(R.id.tv_location_check);
        btn_publish_course = (Button) findViewById(R.id.btn_publish_course);
        tv_service_time = (TextView) findViewById(R.id.tv_service_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        rl_student_count = (RelativeLayout) findViewById(R.id.rl_student_count);
        tv_student_count = (TextView) findViewById(R.id.tv_student_count);
        setting_location_view = (RelativeLayout) findViewById(R.id.setting_location_view);
        location_view = (TextView) findViewById(R.id.location_view);
    }

    /**
     * Thumbnail size and margins in pixels, converted from dp in initConfigure. Every thumbnail
     * added to either gallery uses them, so they must be set before any image result or coach data
     * arrives.
     */
    float width_height;
    float margin_top;
    float margin_left;

    /**
     * Registers the activity as click listener for each form row; onClick dispatches on the view
     * id. The ball grid is made non-focusable and given its own selector drawable.
     */
    private void initConfigure() {
        width_height = HelperUtility.dp2px(context, 65);
        margin_top = HelperUtility.dp2px(context, 9);
        margin_left = HelperUtility.dp2px(context, 10);
        back_view.setOnClickListener(this);
        gv_ball_type.setFocusable(false);
        gv_ball_type.setSelector(R.drawable.no_shadow_selector);
        mAdapter = new BallTypeAdapter();
        gv_ball_type.setAdapter(mAdapter);
        ll_equip_status.setOnClickListener(this);
        iv_add_pic.setOnClickListener(this);
        iv_add_pic1.setOnClickListener(this);
        rl_authentication.setOnClickListener(this);
        rl_old_price.setOnClickListener(this);
        rl_new_price.setOnClickListener(this);
        rl_service_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        rl_location_check.setOnClickListener(this);
        btn_publish_course.setOnClickListener(this);
        rl_student_count.setOnClickListener(this);
        setting_location_view.setOnClickListener(this);
    }

    /**
     * Requests the stored coach record on an IO thread and handles the answer on the main thread.
     * Only code "0" with non-null data fills the form and clears firstCourse; any other code or an
     * error leaves the form unchanged. It is also called after a server-side delete to rebuild the
     * profile gallery.
     */
    private void loadCoachInfoFormServer() {
        RestManager.getICoachPlatformModuleHandler().loadCoachInfoBody("getCoachInfo",
                SocketChatService.getUid(),
                1,
                SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCoachInfoBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CoachPlatformCoachInfoBody coachPlatformCoachInfoBody) {
                        if ("0".equals(coachPlatformCoachInfoBody.getCode())) {
                            coachInfo = coachPlatformCoachInfoBody.getData();
                            if (coachInfo != null) {
                                initData();
                                firstCourse = false;
                            }
                        }
                    }
                });
    }

    /**
     * Copies the loaded record into the form. Server thumbnails are inserted at positions 0..n-1,
     * in front of any locally added thumbnails.
     */
    private void initData() {
        if ("1".equals(coachInfo.getIsAuth())) {
            authed = true;
        }
        et_coach_name.setText(coachInfo.getNickName());
        et_profile.setText(coachInfo.getCoachNote());
        setBallType();
        // Replaces the list rather than appending, so a reload after a delete does not duplicate
        // entries.
        profileImgsList.clear();
        profileImgsList.addAll(coachInfo.getOwnResultImgsList());
        if (profileImgsList.size() != 0) {
            imgServer.clear();
            // imgsId becomes the comma-joined own-result ids, e.g. ids 4, 7 and 9 give "4,7,9"; it
            // is submitted alongside img when publishing.
            imgsId = "";
            for (CoachPlatformCoachInfoBody.DataEntity.OwnResultImgsListEntity item : profileImgsList) {
                imgServer.add(item.getImgs());
                if (TextUtils.isEmpty(imgsId)) {
                    imgsId = item.getOwnResultId();
                } else {
                    imgsId = imgsId + "," + item.getOwnResultId();
                }
            }
            // Each server image gets a thumbnail inserted at index i, so the i-th child matches
            // profileImgsList entry i, as showConfirmDelDialog expects.
            for (int i = 0; i <= imgServer.size() - 1; i++) {
                View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
                ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
                Glide.with(context).load(RestManager.BASE_URL + imgServer.get(i))
                        .into(mImg);
                iv_delete_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up at click time, not captured when the thumbnail is
                        // built, because earlier removals shift the positions. The view argument
                        // is null; the server-delete branch that such an index reaches does not
                        // use it.
                        int index = ll_gallery.indexOfChild(view);
                        showConfirmDelDialog(index, null);
                        // Sets imageType so checkAddBtnState checks the profile gallery. This runs
                        // as soon as the dialog opens, before the user confirms.
                        imageType = PROFILE;
                        checkAddBtnState();
                    }
                });
                iv_delete_image.setVisibility(View.VISIBLE);
                // MarginLayoutParams is converted to LinearLayout params so the square size and
                // margins carry over into the gallery row.
                ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                source.topMargin = (int) margin_top;
                source.leftMargin = (int) margin_left;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(source);
                ll_gallery.addView(view, i, params);
            }
            checkAddBtnState();
        }

    }

    /**
     * Confirms and deletes one profile thumbnail. An index past the last server entry means a
     * locally uploaded image: its tag path is dropped from img and the view is removed. Otherwise
     * the server record is deleted and the gallery rebuilt. Example: with 3 server images, index 4
     * is local and index 1 is a server delete.
     */
    private void showConfirmDelDialog(final int index, final View view) {
        new AlertDialog.Builder(context)
                .setTitle("球友")
                .setMessage("确认要删除这个成就吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (index > profileImgsList.size() - 1) {
                                    // Rebuilds img without the thumbnail's tag. Example: img
                                    // "a,b,c" with tag "b" becomes "a,c". If the upload has not
                                    // set a tag yet, list.remove(null) finds nothing and img keeps
                                    // all of its paths.
                                    String[] delImgs = img.split(",");
                                    img = "";
                                    List<String> list = new ArrayList<>();
                                    for (String listStr : delImgs) {
                                        list.add(listStr);
                                    }
                                    list.remove(view.getTag());
                                    if (list != null && list.size() > 0) {
                                        for (String str : list) {
                                            if ("".equals(img)) {
                                                img = str;
                                            } else {
                                                img = img + "," + str;
                                            }
                                        }
                                    }
                                    // Removes only the thumbnail from the layout; the local-image
                                    // branch makes no server call.
                                    ll_gallery.removeView(view);
                                } else {
                                    // Deletes the server record by its own-result id; the view is
                                    // only rebuilt after the server answers.
                                    RestManager.getICoachPlatformModuleHandler().loadDeleteOwnResult("DeleteOwnResultById",
                                            profileImgsList.get(index).getOwnResultId(),
                                            1,
                                            SocketChatService.getToken())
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
                                                        // Removes child 0 once per server image, because
                                                        // server thumbnails sit at the front of the layout.
                                                        // Locally added thumbnails stay, and the reload
                                                        // re-inserts the server ones ahead of them.
                                                        for (int i = 0; i <= profileImgsList.size() - 1; i++) {
                                                            ll_gallery.removeViewAt(0);
                                                        }
                                                        //刷新
                                                        loadCoachInfoFormServer();
                                                    } else {
                                                        // On a non-"0" code only a toast is shown; the
                                                        // thumbnail and list stay as they were.
                                                        Toast.makeText(context, "删除个人成就失败，请检查您的网络状态后重试。", Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });
                                }
                            }
                        })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Maps a category code to its grid position: codes 10..20 become positions 0..10, and any
     * other number becomes 10, the last icon. Example: "13" becomes 3. It is the reverse of
     * getConfirmState, which adds 10. A non-numeric category makes Integer.parseInt throw.
     */
    private void setBallType() {
        int type = 0;

        switch (Integer.parseInt(coachInfo.getCategory())) {
            case 10:
                type = 0;
                break;
            case 11:
                type = 1;
                break;
            case 12:
                type = 2;
                break;
            case 13:
                type = 3;
                break;
            case 14:
                type = 4;
                break;
            case 15:
                type = 5;
                break;
            case 16:
                type = 6;
                break;
            case 17:
                type = 7;
                break;
            case 18:
                type = 8;
                break;
            case 19:
                type = 9;
                break;
            case 20:
                type = 10;
                break;
            default:
                type = 10;
                break;
        }
        // setCheck only marks this position true without clearing the others; right after
        // construction every position is false, so only this one ends up checked.
        mAdapter.setCheck(type);
    }

    /**
     * Central click dispatcher for the rows registered in initConfigure.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.iv_add_pic:
                // imageType is set before the popup so the popup buttons and later results target
                // the profile gallery.
                imageType = PROFILE;
                showAddImagesDialog();
                break;
            case R.id.setting_location_view:
                openAreChoose();
                break;
            case R.id.rl_location_check:
                // The chosen site comes back in onActivityResult under SELECT_SITE as the "name"
                // and "latlng" extras.
                startActivityForResult(new Intent(context, WatchLocationActivity.class), SELECT_SITE);
                break;
            case R.id.rl_authentication:
                if (authed) {
                    Toast.makeText(context, "您已通过了实名认证，不可重复认证。", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(context, CoachPlatformAuthenticationActivity.class));
                }
                break;
            case R.id.iv_add_pic1:
                imageType = COURSE;
                showAddImagesDialog();
                break;
            case R.id.rl_old_price:
                showPriceDialog("球友", "请输入原价", OLD_PRICE);
                break;
            case R.id.rl_new_price:
                showPriceDialog("球友", "请输入现价", NEW_PRICE);
                break;
            case R.id.rl_student_count:
                showPriceDialog("球友", "请输入课程人数", STUDENT_COUNT);
                break;
            case R.id.rl_service_time:
                // The start and end pickers differ only in the "type" argument. Within this class
                // the times are stored only through the public setDate, setEndDate, setTime and
                // setEndTime methods.
                DatePickerFragment datePicker = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);
                datePicker.setArguments(bundle);
                datePicker.show(getFragmentManager(), "datePicker");
                break;
            case R.id.rl_end_time:
                DatePickerFragment datePicker1 = new DatePickerFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 5);
                datePicker1.setArguments(bundle1);
                datePicker1.show(getFragmentManager(), "datePicker");
                break;
            case R.id.ll_equip_status:
                select(SING_CHOICE_EQUIP_STATUS);
                break;
            // Publishing goes through checkNumber first so the success toast can tell whether this
            // is today's first course.
            case R.id.btn_publish_course:
                //发布之前检测今天发布课程个数
                checkNumber();
                break;
        }
    }

    /**
     * Builds a single-choice picker. Only the equipment type has data; the choice is written only
     * to tv_equip_status, and createCoachCourse reads it back from that view.
     */
    private void select(int type) {
        List<String> data = null;

        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        String title = null;
        switch (type) {
            case SING_CHOICE_EQUIP_STATUS:
                data = Arrays.asList("自备", "提供装备", "租借");
                title = "装备状态";
                break;
        }

        DataPickerDialog dialog = builder.setData(data)
                .setSelection(1)
                .setTitle(title)
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        switch (type) {
                            case SING_CHOICE_EQUIP_STATUS:
                                tv_equip_status.setText(itemValue);
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Area name delivered by onAreaChosen; createCoachCourse refuses to publish while it is empty.
     */
    private String userArea;

    /**
     * Puts AreaChooseFragment in the R.id.content container and adds it to the back stack, so
     * pressing back returns to the form; the fragment reports through onAreaChosen.
     */
    private void openAreChoose() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, AreaChooseFragment.newInstance("", ""))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Fetches today's publish count. Only code "0" continues to createCoachCourse; any other code
     * or an error ends the publish attempt without a message. A non-numeric count makes
     * Integer.parseInt throw.
     */
    private void checkNumber() {
        RestManager.getOnlineHandler().checkNumber("getTodayNumber",
                "9",
                SocketChatService.getUid(),
                2,
                SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NumberCheckBody>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(NumberCheckBody numberCheckBody) {
                        if ("0".equals(numberCheckBody.getCode())) {
                            count = Integer.parseInt(numberCheckBody.getData().getToday_count());
                            createCoachCourse(count);
                        }


                    }
                });
    }

    /**
     * Shows the bottom popup with camera, local-picture and cancel buttons, all handled by
     * actionsListener1. The window is dimmed to half alpha while it is open.
     */
    private void showAddImagesDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.publish_invitation_create_layout,
                null);
        View mCamera = view.findViewById(R.id.camera);
        mCamera.setOnClickListener(actionsListener1);
        View mLocalPicture = view.findViewById(R.id.local_pic);
        mLocalPicture.setOnClickListener(actionsListener1);
        View mPopCancel = view.findViewById(R.id.invitation_cancel);
        mPopCancel.setOnClickListener(actionsListener1);

        optionsWindow1 = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null (empty) background together with setOutsideTouchable lets a touch outside the
        // popup dismiss it.
        optionsWindow1.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow1.setOutsideTouchable(true);
        optionsWindow1.setAnimationStyle(R.style.OptionsPopStyle);
        // The same attributes object is kept so the dismiss listener can restore alpha to 1 on the
        // exact instance it dimmed.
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
        optionsWindow1.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reads the inputs into fields, then checks them in a fixed order. The first failing check
     * shows its toast and returns, so only one problem is reported per tap. If every check passes,
     * the button is disabled and the whole form is sent.
     */
    private void createCoachCourse(int count) {
        courseName = et_course_name.getText().toString().trim();
        courseDetail = et_course_detail.getText().toString().trim();
        equipStatus = tv_equip_status.getText().toString().trim();
        profile = et_profile.getText().toString().trim();
        // Category comes from the ball grid as a number turned into a string, e.g. golf at
        // position 0 gives "10"; with nothing checked it gives "21".
        category = mAdapter.getConfirmState() + "";
        coachName = et_coach_name.getText().toString().trim();
        // A profile image is required only until a coach record has been loaded; course images are
        // required on every publish.
        if (firstCourse) {
            if (TextUtils.isEmpty(img)) {
                Toast.makeText(context, "图片未设置成功", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (TextUtils.isEmpty(img1)) {
            Toast.makeText(context, "图片未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(courseName)) {
            Toast.makeText(context, "课程名称未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(oldPrice)) {
            Toast.makeText(context, "原价未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPrice)) {
            Toast.makeText(context, "现价未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(studentCount)) {
            Toast.makeText(context, "课程人数未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(courseDetail)) {
            Toast.makeText(context, "课程描述未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(serviceTime)) {
            Toast.makeText(context, "开始时间未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        // The start time must be strictly later than the current time as given by
        // DateUtils.getCurrentTime.
        if (DateUtils.strToDateLong(serviceTime) <= DateUtils.getCurrentTime()) {
            Toast.makeText(context, "请设置正确的开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // The difference in milliseconds is turned into seconds and compared with 30 days, which
        // is 2,592,000 seconds. Example: a start 31 days ahead gives 2,678,400 seconds and is
        // rejected.
        if ((DateUtils.strToDateLong(serviceTime) - DateUtils.getCurrentTime()) / 1000 > (30 * 24 * 3600)) {
            Toast.makeText(context, "课程时间最长只可设定一个月后", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(endTime)) {
            Toast.makeText(context, "结束时间未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (DateUtils.strToDateLong(endTime) <= DateUtils.getCurrentTime()) {
            Toast.makeText(context, "请设置正确的结束时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // Course length must be between 1,800,000 ms (half an hour) and 21,600,000 ms (6 hours),
        // both ends included. Example: 10:00 to 10:20 is 1,200,000 ms and is rejected; 10:00 to
        // 16:00 is exactly 6 hours and passes.
        if (DateUtils.strToDateLong(endTime) - DateUtils.strToDateLong(serviceTime) < 0.5 * 60 * 60 * 1000
                || (DateUtils.strToDateLong(endTime) - DateUtils.strToDateLong(serviceTime) > 6 * 60 * 60 * 1000)) {
            Toast.makeText(context, "课程的结束时间应为课程开始后的半小时至6小时内", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(equipStatus)) {
            Toast.makeText(context, "装备状态未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }


        if (TextUtils.isEmpty(profile)) {
            Toast.makeText(context, "个人简介未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values come together from the site result, so a site counts as set only when both
        // are present.
        if (TextUtils.isEmpty(latLng) || TextUtils.isEmpty(location)) {
            Toast.makeText(context, "服务地址未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(coachName)) {
            Toast.makeText(context, "教练名称未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(category)) {
            Toast.makeText(context, "主教球类未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(userArea)) {
            Toast.makeText(context, "地区未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled so a second tap cannot send a second request; onError and onNext
        // enable it again.
        showProgressView();
        btn_publish_course.setClickable(false);
        // Arguments are positional and must keep the order the handler expects. img1 carries the
        // course images, while img and imgsId carry the profile images and the server ids of
        // existing achievements.
        RestManager.getICoachPlatformModuleHandler().loadCreateCourseResult("CoachSourceCreate",
                courseName,
                "",
                img1,
                courseDetail,
                oldPrice,
                newPrice,
                serviceTime,
                equipStatus,
                location,
                latLng,
                SocketChatService.getUid(),
                profile,
                category,
                coachName,
                studentCount,
                img,
                imgsId,
                endTime,
                userArea,
                19,
                SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCommonBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        btn_publish_course.setClickable(true);
                    }

                    @Override
                    public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                        hideProgressView();
                        btn_publish_course.setClickable(true);
                        if ("0".equals(coachPlatformCommonBody.getCode())) {
                            // The count fetched by checkNumber is zero on the first publish of the
                            // day, which picks the bonus-points toast.
                            if (count == 0) {
                                Toast.makeText(context, "课程发布成功,今日首次发布+2积分。", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "课程发布成功", Toast.LENGTH_SHORT).show();
                            }
                            // Returns RESULT_OK with "result" set to true to the caller and closes
                            // the form.
                            Intent i = new Intent(context, CoachPlatformActivity.class);
                            i.putExtra("result", true);
                            setResult(RESULT_OK, i);
                            finish();
                        } else if ("00".equals(coachPlatformCommonBody.getCode())) {
                            CustomToast.showToast(CoachPlatformCreateActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }

    /**
     * Shows the generic "please fill in all the information" toast.
     */
    private void showToast() {
        Toast.makeText(context, "请您将信息填写完整", Toast.LENGTH_SHORT).show();
    }

    /**
     * One edit dialog reused for the old price, new price and student count; the type key decides
     * which field and label the confirmed text goes to.
     */
    private void showPriceDialog(String title, String msg, final int type) {
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.editbox_layout, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps the student count while typing: entering 45 replaces the text with "30"
                // and puts the cursor after it. The setText call runs this listener again, but
                // "30" is not above 30, so the loop stops.
                if (type == STUDENT_COUNT && s.length() != 0 && Integer.parseInt(s.toString()) > 30) {
                    editText.setText("30");
                    editText.setSelection(2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input leaves the stored value and label as they were.
                        String trim = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(trim)) {
                            if (type == OLD_PRICE) {
                                // Prices are kept as the entered text, shown with a ¥ prefix, and
                                // not parsed as numbers.
                                tv_old_price.setText("¥" + editText.getText().toString().trim());
                                oldPrice = editText.getText().toString().trim();
                            } else if (type == NEW_PRICE) {
                                tv_new_price.setText("¥" + editText.getText().toString().trim());
                                newPrice = editText.getText().toString().trim();
                            } else if (type == STUDENT_COUNT) {
                                int count = Integer.parseInt(editText.getText().toString().trim());
                                // Only 1 to 30 is accepted; 0 shows a toast and returns, keeping
                                // the previous count and leaving the keyboard as it is.
                                if ((count <= 0) || (count > 30)) {
                                    Toast.makeText(context, "请设置正确的上课人数：1~30", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    tv_student_count.setText(count + "人");
                                    studentCount = editText.getText().toString().trim();
                                }
                            }
                            // Toggles the soft keyboard so it closes after a confirmed value.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                })
                .setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called by AreaChooseFragment; it sets both the label and the userArea value that publishing
     * checks.
     */
    @Override
    public void onAreaChosen(String area) {
        location_view.setText(area);
        userArea = area;
    }

    /**
     * Grid of 11 ball icons that allows at most one selection. isSelectTy maps each position to
     * its checked state, and the checked position plus 10 is the category code sent to the server.
     */
    private class BallTypeAdapter extends BaseAdapter {
        private final int[] balls = {
                R.drawable.qiuchang_golf_icon,
                R.drawable.qiuchang_bowling_icon,
                R.drawable.qiuchang_tennis_icon,
                R.drawable.qiuchang_billiards_icon,
                R.drawable.qiuchang_basketball_icon,
                R.drawable.qiuchang_football_icon,
                R.drawable.qiuchang_shuttlecock_icon,
                R.drawable.qiuchang_pinbang_icon,
                R.drawable.qiuchang_rugby_icon,
                R.drawable.qiuchang_baseball_icon,
                R.drawable.qiuchang_other_icon

        };
        boolean toShow = false;

        /**
         * Filled with false for every position in the constructor, so get(position) in getView
         * never returns null when it is unboxed.
         */
        private Map<Integer, Boolean> isSelectTy = new HashMap<Integer, Boolean>();

        public BallTypeAdapter() {
            clearEditor(balls);
        }

        public Integer getConfirmState() {
            // Category code of the checked ball: grid position + 10
            Integer integer = null;
            // Returns the first true entry found; since checking one box clears all others, there
            // is at most one such entry.
            Set<Map.Entry<Integer, Boolean>> s = isSelectTy.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iter = s.iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                Integer key = entry.getKey();
                Boolean val = entry.getValue();
                if (val) {
                    return key + 10;
                }
            }
            // When nothing is checked this returns the map size plus 10, which is 21 for 11
            // positions.
            return isSelectTy.size() + 10;

        }

        /**
         * Returns the checked position as a string without the +10 offset, or null when nothing is
         * checked.
         */
        public String getConfirmPeople() {
            String s = null;
            Set<Map.Entry<Integer, Boolean>> s1 = isSelectTy.entrySet();
            Iterator<Map.Entry<Integer, Boolean>> iter = s1.iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                Integer position = entry.getKey();
                Boolean val = entry.getValue();
                if (val) {
                    return position + "";
                }
            }

            return s;

        }

        /**
         * Marks a position and refreshes the grid so its checkbox is drawn as checked.
         */
        public void setCheck(int whichBall) {
            isSelectTy.put(whichBall, true);
            notifyDataSetChanged();
        }

        /**
         * Sets every position to false.
         */
        public void clearEditor(int[] balls) {
            for (int i = 0; i < balls.length; i++) {
                isSelectTy.put(i, false);
                // Default is all unchecked
            }
        }

        @Override
        public int getCount() {
            return balls.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses row views through the ViewHolder stored in the view's tag. Tapping the icon
         * checks its box. Checking a box clears every other position and refreshes the grid;
         * unchecking only stores false for that position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ball_park_comment_ball_type, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.iv_ball_type.setImageResource(balls[position]);
            if (isSelectTy.get(position)) {
                viewHolder.cb_bianJi.setChecked(true);
            } else {
                viewHolder.cb_bianJi.setChecked(false);
            }
            final ViewHolder holder = viewHolder;
            viewHolder.iv_ball_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.cb_bianJi.setChecked(true);
                }
            });
            viewHolder.cb_bianJi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isSelectTy.put(position, isChecked);
                    if (buttonView.isChecked()) {
                        for (int i = 0; i < balls.length; i++) {
                            if (i != position) {
                                isSelectTy.put(i, false);
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            // Applies the stored state again after the new listener is attached; CompoundButton
            // calls the listener only when the state actually changes, so a matching value
            // triggers nothing.
            viewHolder.cb_bianJi.setChecked(isSelectTy.get(position));
            return convertView;
        }

        /**
         * Holds the icon and checkbox of one row so recycled views skip findViewById.
         */
        class ViewHolder {
            View baseView;
            ImageView iv_ball_type;
            CheckBox cb_bianJi;

            ViewHolder(View view) {
                baseView = view;
                iv_ball_type = (ImageView) view.findViewById(R.id.iv_ball_type);
                cb_bianJi = (CheckBox) view.findViewById(R.id.cb_bianji);
            }
        }
    }

    /**
     * Stores the raw start-time string used for validation and submission; setTime only updates
     * the label.
     */
    public void setDate(String date) {
        serviceTime = date;
    }

    /**
     * Stores the raw end-time string; setEndTime only updates the label.
     */
    public void setEndDate(String date) {
        endTime = date;
    }

    public void setTime(String date) {
        tv_service_time.setText(date);
    }

    public void setEndTime(String date) {
        tv_end_time.setText(date);
    }

    /**
     * Comma-joined server paths of uploaded profile images, in upload order; onFileUploadDone
     * appends to it and the delete handlers rebuild it without the removed tag.
     */
    private String img = "";
    /**
     * Comma-joined own-result ids of the images loaded from the server, rebuilt by initData.
     */
    private String imgsId = "";
    /**
     * Comma-joined server paths of uploaded course images; publishing requires it to be non-empty.
     */
    private String img1 = "";
    /**
     * Thumbnails of the batch now being added. upLoadPicSelected swaps in a new list, and the add
     * loops append to that same list.
     */
    private ArrayList<View> batchViews = new ArrayList<>();

    /**
     * Saves the camera target paths and imageType, which onCreate restores before any result is
     * delivered.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("buffer", buffer);
        outState.putString("buffer1", buffer1);
        outState.putInt("imageType", imageType);
    }

    /**
     * Handles only RESULT_OK results; cancelled pickers and cameras change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_SITE:
                    // The site screen returns the place name and a coordinate string, stored
                    // separately and both required for publishing.
                    location = data.getExtras().getString("name");
                    latLng = data.getExtras().getString("latlng");
                    tv_location_check.setText(location);
                    break;
                case ADD_COURSE_LOCAL:
                    ArrayList<String> imgPaths1 = data.getExtras()
                            .getStringArrayList("paths");
                    // imgs1 and imgPaths1 are the same list. upLoadPicSelected later replaces its
                    // contents with compressed paths, but the loop below reads it first, so
                    // thumbnails load from the original files.
                    imgs1 = imgPaths1;
                    // Must run before the loop: it replaces batchViews with the list the loop then
                    // fills. The compression result is delivered through
                    // observeOn(AndroidSchedulers.mainThread()), so it arrives after this handler
                    // has added every thumbnail, and goAheadUpload then pairs that list with the
                    // returned paths by index.
                    upLoadPicSelected(imgs1);
                    for (int i = 0; i <= imgs1.size() - 1; i++) {
                        View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
                        ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
                        Glide.with(context).load(imgs1.get(i))
                                .into(mImg);
                        iv_delete_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deleting a course image needs no confirmation or server call.
                                // The thumbnail's tag is removed from img1, e.g. "a,b" with tag
                                // "a" becomes "b".
                                String[] delImgs = img1.split(",");
                                img1 = "";
                                List<String> list = new ArrayList<>();
                                for (String listStr : delImgs) {
                                    list.add(listStr);
                                }
                                list.remove(view.getTag());
                                if (list != null && list.size() > 0) {
                                    for (String str : list) {
                                        if ("".equals(img1)) {
                                            img1 = str;
                                        } else {
                                            img1 = img1 + "," + str;
                                        }
                                    }
                                }
                                ll_gallery1.removeView(view);
                                imageType = COURSE;
                                checkAddBtnState();
                            }
                        });
                        ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                        source.topMargin = (int) margin_top;
                        source.leftMargin = (int) margin_left;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(source);
                        int childCount = ll_gallery1.getChildCount();
                        // Inserting at childCount - 1 keeps the layout's existing last child at
                        // the end, after the new thumbnail.
                        ll_gallery1.addView(view, childCount - 1, params);
                        batchViews.add(view);
                    }
                    checkAddBtnState();
                    break;
                case ADD_COURSE_CAMERA:
                    String sdStatus = Environment.getExternalStorageState();
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        break;
                    }
                    // pic1 is reused as a one-element list holding the camera file path set when
                    // the camera was started.
                    pic1.clear();
                    pic1.add(buffer1);
                    upLoadPicSelected(pic1);

                    final View cameraView = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                    ViewGroup.MarginLayoutParams cameraSource = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                    cameraSource.topMargin = (int) margin_top;
                    cameraSource.leftMargin = (int) margin_left;
                    LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(cameraSource);
                    final ImageView cameraImg = (ImageView) cameraView.findViewById(R.id.image_item);
                    final ImageView cameraDelete = (ImageView) cameraView.findViewById(R.id.iv_delete_image);
                    int cameraChildCount = ll_gallery1.getChildCount();
                    // Added to the layout and the batch list before the upload result arrives, so
                    // goAheadUpload finds it and sets its tag.
                    ll_gallery1.addView(cameraView, cameraChildCount - 1, cameraParams);
                    batchViews.add(cameraView);
                    Glide.with(context).load(buffer1)
                            .into(cameraImg);
                    cameraDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] delImgs = img1.split(",");
                            img1 = "";
                            List<String> list = new ArrayList<>();
                            for (String listStr : delImgs) {
                                list.add(listStr);
                            }
                            list.remove(cameraView.getTag());
                            if (list != null && list.size() > 0) {
                                for (String str : list) {
                                    if ("".equals(img1)) {
                                        img1 = str;
                                    } else {
                                        img1 = img1 + "," + str;
                                    }
                                }
                            }
                            ll_gallery1.removeView(cameraView);
                            imageType = COURSE;
                            checkAddBtnState();
                        }
                    });
                    checkAddBtnState();
                    break;
                // Profile images picked locally follow the course flow, except that deleting goes
                // through showConfirmDelDialog with the view. Their index is past the server
                // entries, so that dialog takes the local branch.
                case ADD_PROFILE_LOCAL:
                    ArrayList<String> imgPaths = data.getExtras()
                            .getStringArrayList("paths");
                    imgs = imgPaths;
                    upLoadPicSelected(imgs);
                    for (int i = 0; i <= imgs.size() - 1; i++) {
                        View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
                        ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
                        Glide.with(context).load(imgs.get(i))
                                .into(mImg);
                        iv_delete_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = ll_gallery.indexOfChild(view);
                                showConfirmDelDialog(index, view);
                                imageType = PROFILE;
                                checkAddBtnState();
                            }
                        });

                        ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                        source.topMargin = (int) margin_top;
                        source.leftMargin = (int) margin_left;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(source);
                        int childCount = ll_gallery.getChildCount();
                        ll_gallery.addView(view, childCount - 1, params);
                        batchViews.add(view);
                    }
                    checkAddBtnState();
                    break;
                // Profile camera result; it mirrors the course camera branch but uses buffer, pic
                // and ll_gallery.
                case ADD_PROFILE_CAMERA:
                    String sdStatus1 = Environment.getExternalStorageState();
                    if (!sdStatus1.equals(Environment.MEDIA_MOUNTED)) { //检测sd是否可用
                        break;
                    }
                    pic.clear();
                    pic.add(buffer);
                    upLoadPicSelected(pic);

                    View cameraView1 = View.inflate(context, R.layout.image_gallery_invitation_item, null);

                    ViewGroup.MarginLayoutParams cameraSource1 = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                    cameraSource1.topMargin = (int) margin_top;
                    cameraSource1.leftMargin = (int) margin_left;
                    LinearLayout.LayoutParams cameraParams1 = new LinearLayout.LayoutParams(cameraSource1);
                    ImageView cameraImg1 = (ImageView) cameraView1.findViewById(R.id.image_item);
                    final ImageView cameraDelete1 = (ImageView) cameraView1.findViewById(R.id.iv_delete_image);
                    final View finalCameraView = cameraView1;
                    cameraDelete1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Index resolved at click time so earlier removals are accounted for.
                            int index = ll_gallery.indexOfChild(finalCameraView);
                            showConfirmDelDialog(index, finalCameraView);
                            imageType = PROFILE;
                            checkAddBtnState();
                        }
                    });
                    int cameraChildCount1 = ll_gallery.getChildCount();
                    ll_gallery.addView(cameraView1, cameraChildCount1 - 1, cameraParams1);
                    batchViews.add(cameraView1);
                    Glide.with(context).load(buffer)
                            .into(cameraImg1);
                    checkAddBtnState();
                    break;
            }
        }
    }

    /**
     * Hides the add button of the gallery selected by imageType once its child count reaches 20
     * for profile images or 10 for course images. The count covers every child of the layout, not
     * only thumbnails.
     */
    private void checkAddBtnState() {
        if (imageType == PROFILE) {
            if (ll_gallery.getChildCount() >= 20) {
                iv_add_pic.setVisibility(View.GONE);
            } else {
                iv_add_pic.setVisibility(View.VISIBLE);
            }
        } else if (imageType == COURSE) {
            if (ll_gallery1.getChildCount() >= 10) {
                iv_add_pic1.setVisibility(View.GONE);
            } else {
                iv_add_pic1.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Progress overlay found in initViews and toggled by showProgressView and hideProgressView.
     */
    View loadingView;

    /**
     * Path lists passed to upLoadPicSelected; their contents are replaced in place with the
     * compressed file paths.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    private ArrayList<String> imgs1 = new ArrayList<>();
    private ArrayList<String> pic = new ArrayList<>();
    private ArrayList<String> pic1 = new ArrayList<>();

    /**
     * File name of the latest camera capture; only the full paths in buffer and buffer1 are read
     * back.
     */
    private String tempphontname;

    /**
     * Starts a new batch: batchViews is replaced first, even when there are no paths. The files
     * are then rotated and compressed, and the results are handed to goAheadUpload on the main
     * thread. A compression error is only logged, and no upload starts for that batch.
     */
    private void upLoadPicSelected(final ArrayList<String> paths) {
        final ArrayList<View> views = new ArrayList<>();
        batchViews = views;
        if (paths.size() == 0) {
            return;
        }
        HelperUtility.rotateWithCompressImage(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        // Overwrites the caller's list with the compressed files' absolute paths,
                        // in the order the compression returned them.
                        paths.clear();
                        for (File file : files) {
                            paths.add(file.getAbsolutePath());
                        }
                        goAheadUpload(paths, views);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        LogHelper.showWarning(e);
                    }
                });
    }

    //上传本地图片
    private void goAheadUpload(final ArrayList<String> paths, final ArrayList<View> views) {
        // Uploads the compressed files while the progress overlay is shown. The overlay is hidden
        // on success or error, and an upload error is only logged, so that batch's paths never
        // reach img or img1.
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
                        // 每张图的地址记在它的缩略图上；上传完成前已删除的图不再加入
                        List<String> kept = new ArrayList<>();
                        // The i-th returned path belongs to the i-th thumbnail of the batch. A
                        // thumbnail counts as present if either gallery still contains it.
                        // Example: a batch of three whose middle thumbnail was removed keeps only
                        // the first and third paths.
                        for (int i = 0; i < strings.size(); i++) {
                            if (ll_gallery.indexOfChild(views.get(i)) >= 0 || ll_gallery1.indexOfChild(views.get(i)) >= 0) {
                                views.get(i).setTag(strings.get(i));
                                kept.add(strings.get(i));
                            }
                        }
                        // The paths go to img or img1 according to imageType at the moment the
                        // upload finishes.
                        onFileUploadDone(kept);
                    }
                });
    }

    /**
     * Appends the paths to the comma-joined string chosen by imageType. Example: img "" with ["a",
     * "b"] becomes "a,b", and a later ["c"] makes it "a,b,c". Null or empty input changes nothing.
     */
    private void onFileUploadDone(List<String> urls) {
        if (imageType == PROFILE) {
            if (urls != null && urls.size() > 0) {
                for (String path : urls) {
                    if ("".equals(img)) {
                        img = path;
                    } else {
                        img = img + "," + path;
                    }
                }
            }
        } else if (imageType == COURSE) {
            if (urls != null && urls.size() > 0) {
                for (String path : urls) {
                    if ("".equals(img1)) {
                        img1 = path;
                    } else {
                        img1 = img1 + "," + path;
                    }
                }
            }
        }
    }

    /**
     * Shows the overlay during uploads and the publish request.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }
}
