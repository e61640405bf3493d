/*
 * Screen for writing a comment with three star ratings, photos, an average price and free text,
 * then posting it for the id passed in as "BPCommentId". Each rating bar stores its score and
 * calls calculateStars, which redraws five summary star images and keeps averageStar. Photos come
 * from the camera or a local chooser. upLoadPicSelected rotates and compresses them, goAheadUpload
 * uploads them, and the returned URLs are appended to the comma-separated img field that deletions
 * also rewrite. The submit button first asks the server for today's count through checkNumber, and
 * only then calls createComment, which validates the fields and posts everything.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.ratingbar.MyRatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 邀友评论界面
 */

public class BPCommentAddCommentActivity extends Activity implements View.OnClickListener {
    private Context context;
    /**
     * Id read from the starting intent's "BPCommentId" extra; it is sent unchanged as an argument
     * of the add-comment request.
     */
    private String bpCommentId;

    private LinearLayout back_view;
    private ImageView iv_total_star1;
    private ImageView iv_total_star2;
    private ImageView iv_total_star3;
    private ImageView iv_total_star4;
    private ImageView iv_total_star5;
    private MyRatingBar rating_place;
    private MyRatingBar rating_service;
    private MyRatingBar rating_value;
    private ImageView iv_add_pic;
    private LinearLayout ll_gallery;
    private RelativeLayout rl_average_price;
    private RelativeLayout rl_comment;

    private TextView tv_average_price;
    private TextView tv_comment;

    private Button btn_create_comment;

    /**
     * Reusable one-element list for the camera path: it is cleared and refilled with buffer on
     * each camera result before being handed to upLoadPicSelected.
     */
    private ArrayList<String> pic = new ArrayList<>();
    private static final String PHOTOPATH = "/photo/";
    /**
     * Request codes used by startActivityForResult and matched in onActivityResult; they must stay
     * distinct from each other.
     */
    private static final int SELECT_DETAIL_CAMERA_IMGS = 120;
    private static final int SELECT_DETAIL_LOCAL_IMGS = 130;
    private static final int ADD_COMMENT_TEXT = 140;
    /**
     * Holds the path list returned by the local chooser; upLoadPicSelected later overwrites its
     * contents with the compressed file paths.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    /**
     * Dialog type passed to showPeopleCountDialog; only this value makes the positive button store
     * a price.
     */
    private final int PRICE = 2;

    /**
     * Latest score from each rating bar; 0 means not yet rated, which createComment rejects before
     * posting.
     */
    private int placeStar = 0;
    private int serviceStar = 0;
    private int valueStar = 0;
    /**
     * Sum of the three scores and the derived average, recomputed by calculateStars; averageStar
     * is sent as a string such as "4.5" or "4.0".
     */
    int totalStars;
    double averageStar;

    float width_height; //设置图片边长
    float margin_top;   // 设置图片间上间距
    float margin_left;  //设置图片间左间距
    /**
     * Comment text returned by BPCommentAddTextActivity; createComment requires it to be
     * non-empty.
     */
    private String comment;
    /**
     * Trimmed price text from the dialog, kept without the "元 /人" suffix shown in
     * tv_average_price.
     */
    String averagePrice;
    View loadingView;
    PopupWindow optionsWindow;


    /**
     * Today's count from checkNumber; 0 selects the "first comment today +1" success toast in
     * createComment.
     */
    int count = 0;
    /**
     * Captured once when the activity object is created, so the camera branch checks the storage
     * state at that moment, not at click time.
     */
    final String storageState = Environment.getExternalStorageState();
    /**
     * Absolute path the camera app is told to write to; it is saved in onSaveInstanceState so the
     * path survives if the activity is recreated while the camera runs.
     */
    String buffer = null;
    String tempphontname;
    // 已上传图片地址，以逗号分隔
    private String img = "";
    // 当前批次待上传图片对应的缩略图
    private ArrayList<View> batchViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bpc_add_comment);
        // Restore the pending camera path first, because onActivityResult for the camera may
        // arrive in a recreated instance that only knows the path from this bundle.
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
        }

        context = this;

        bpCommentId = getIntent().getStringExtra("BPCommentId");

        // Views must be bound before initData, which attaches listeners to them and converts the
        // thumbnail sizes.
        initViews();

        initData();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        iv_total_star1 = (ImageView) findViewById(R.id.iv_total_star1);
        iv_total_star2 = (ImageView) findViewById(R.id.iv_total_star2);
        iv_total_star3 = (ImageView) findViewById(R.id.iv_total_star3);
        iv_total_star4 = (ImageView) findViewById(R.id.iv_total_star4);
        iv_total_star5 = (ImageView) findViewById(R.id.iv_total_star5);
        rating_place = (MyRatingBar) findViewById(R.id.rating_place);
        rating_value = (MyRatingBar) findViewById(R.id.rating_value);
        rating_service = (MyRatingBar) findViewById(R.id.rating_service);
        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        rl_average_price = (RelativeLayout) findViewById(R.id.rl_average_price);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        tv_average_price = (TextView) findViewById(R.id.tv_average_price);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        btn_create_comment = (Button) findViewById(R.id.btn_create_comment);
    }

    private void initData() {

        // Thumbnail side and margins converted from dp to pixels once; both photo result branches
        // reuse them for every inserted thumbnail.
        width_height = HelperUtility.dp2px(context, 65); //设置图片边长
        margin_top = HelperUtility.dp2px(context, 9);   // 设置图片间上间距
        margin_left = HelperUtility.dp2px(context, 10);  //设置图片间左间距
        back_view.setOnClickListener(this);
        // All three listeners follow one pattern: store the new score, then recompute the summary
        // so the displayed stars always reflect the current three values.
        rating_place.setOnRatingListener(new MyRatingBar.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                placeStar = RatingScore;
                calculateStars();
            }
        });
        rating_service.setOnRatingListener(new MyRatingBar.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                serviceStar = RatingScore;
                calculateStars();
            }
        });
        rating_value.setOnRatingListener(new MyRatingBar.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                valueStar = RatingScore;
                calculateStars();
            }
        });
        iv_add_pic.setOnClickListener(this);
        rl_average_price.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        btn_create_comment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.iv_add_pic:
                showAddDetailImgsDialog();
                break;
            case R.id.rl_average_price:
                // Opens the price input; the title and message are shown text only, and PRICE is
                // what makes the confirm button save the value.
                showPeopleCountDialog("球友", "输入均价", PRICE);
                break;
            case R.id.rl_comment:
                // Sends the current text and a 1000-character limit to the editor; the edited text
                // comes back under ADD_COMMENT_TEXT with the "text" extra.
                Intent i = new Intent(context, BPCommentAddTextActivity.class);
                i.putExtra("text", tv_comment.getText().toString().trim());
                i.putExtra("text_length", 1000);
                i.putExtra("hint", "评论");
                startActivityForResult(i, ADD_COMMENT_TEXT);
                break;
            case R.id.btn_create_comment:
                // Submission goes through the daily-count request first, so nothing is posted
                // unless that request succeeds with code "0".
                checkNumber();
                break;
        }

    }

    private void checkNumber() {
        // Requests today's count with the fixed arguments "getTodayNumber", "14" and 2 plus the
        // user id and token, on an IO thread, and delivers the result on the main thread.
        RestManager
                .getOnlineHandler()
                .checkNumber("getTodayNumber", "14", SocketChatService.getUid(), 2,SocketChatService.getToken())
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
                    public void onNext(NumberCheckBody body) {
                        // Only code "0" continues; any other code ends the submit silently. The
                        // count is parsed from text and passed on so createComment can pick its
                        // toast.
                        if ("0".equals(body.getCode())) {
                            count = Integer.parseInt(body.getData().getToday_count());
                            createComment(count);
                        }
                    }
                });
    }

    //计算平均星数
    private void calculateStars() {

        // The rounded average of three integer scores is drawn in half-star steps: the quotient
        // gives whole stars and the remainder picks rounding. For example, 4+5+4 = 13 gives over 4
        // and remainder 1, so four full stars and an average of 4; 5+5+4 = 14 gives remainder 2,
        // so four full stars plus a half and an average of 4.5.
        totalStars = valueStar + placeStar + serviceStar;
        int over = totalStars / 3;
        int remainder = totalStars % 3;
        if (remainder == 0) {
            setStars(over);
            averageStar = over;
        } else if (remainder == 1) {
            setStars(over);
            averageStar = over;
        } else if (remainder == 2) {
            // Remainder 2 means the true average is two thirds above over, so it is shown as over
            // plus a half star.
            setHalfStars(over);
            averageStar = over + 0.5;
        }

    }

    //设置满星
    private void setStars(int over) {
        // The first over images get btn_huangxing and the rest btn_huixing; any over of 5 or more
        // falls into the final branch and fills all five.
        if (over == 0) {
            iv_total_star1.setImageResource(R.drawable.btn_huixing);
            iv_total_star2.setImageResource(R.drawable.btn_huixing);
            iv_total_star3.setImageResource(R.drawable.btn_huixing);
            iv_total_star4.setImageResource(R.drawable.btn_huixing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else if (1 == over) {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huixing);
            iv_total_star3.setImageResource(R.drawable.btn_huixing);
            iv_total_star4.setImageResource(R.drawable.btn_huixing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else if (2 == over) {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huangxing);
            iv_total_star3.setImageResource(R.drawable.btn_huixing);
            iv_total_star4.setImageResource(R.drawable.btn_huixing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else if (3 == over) {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huangxing);
            iv_total_star3.setImageResource(R.drawable.btn_huangxing);
            iv_total_star4.setImageResource(R.drawable.btn_huixing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else if (4 == over) {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huangxing);
            iv_total_star3.setImageResource(R.drawable.btn_huangxing);
            iv_total_star4.setImageResource(R.drawable.btn_huangxing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huangxing);
            iv_total_star3.setImageResource(R.drawable.btn_huangxing);
            iv_total_star4.setImageResource(R.drawable.btn_huangxing);
            iv_total_star5.setImageResource(R.drawable.btn_huangxing);
        }

    }

    //设置半星
    private void setHalfStars(int over) {
        // Like setStars, but the image right after the first over stars gets btn_banxing; for over
        // 2 that is the third image. Five or more fills all five with btn_huangxing.
        if (over == 0) {
            iv_total_star1.setImageResource(R.drawable.btn_banxing);
            iv_total_star2.setImageResource(R.drawable.btn_huixing);
            iv_total_star3.setImageResource(R.drawable.btn_huixing);
            iv_total_star4.setImageResource(R.drawable.btn_huixing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else if (1 == over) {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_banxing);
            iv_total_star3.setImageResource(R.drawable.btn_huixing);
            iv_total_star4.setImageResource(R.drawable.btn_huixing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else if (2 == over) {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huangxing);
            iv_total_star3.setImageResource(R.drawable.btn_banxing);
            iv_total_star4.setImageResource(R.drawable.btn_huixing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else if (3 == over) {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huangxing);
            iv_total_star3.setImageResource(R.drawable.btn_huangxing);
            iv_total_star4.setImageResource(R.drawable.btn_banxing);
            iv_total_star5.setImageResource(R.drawable.btn_huixing);
        } else if (4 == over) {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huangxing);
            iv_total_star3.setImageResource(R.drawable.btn_huangxing);
            iv_total_star4.setImageResource(R.drawable.btn_huangxing);
            iv_total_star5.setImageResource(R.drawable.btn_banxing);
        } else {
            iv_total_star1.setImageResource(R.drawable.btn_huangxing);
            iv_total_star2.setImageResource(R.drawable.btn_huangxing);
            iv_total_star3.setImageResource(R.drawable.btn_huangxing);
            iv_total_star4.setImageResource(R.drawable.btn_huangxing);
            iv_total_star5.setImageResource(R.drawable.btn_huangxing);
        }
    }


    private void showAddDetailImgsDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // Builds a bottom sheet offering camera, local pictures and cancel, all routed to
        // actionsListener.
        View submenu = inflater.inflate(R.layout.publish_invitation_create_layout, null);

        submenu.findViewById(R.id.camera).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.local_pic).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener);
        // The popup is focusable, and a background drawable is set together with outside touch, so
        // a tap outside the sheet closes it.
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the whole activity to half opacity while the sheet is open; the dismiss listener
        // restores full opacity, so every exit path, including an outside tap, undims the screen.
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
        // 显示窗口
        //获取根布局
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Handles the three sheet buttons, then always dismisses and clears the popup reference so the
     * next showAddDetailImgsDialog creates a fresh one.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera:

                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = (new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                        // Makes sure the photo directory exists before the camera is asked to
                        // write into it.
                        File file = new File(Environment.getExternalStorageDirectory() + "/photo/");

                        if (!file.exists()) {
                            file.mkdirs();// 创建文件夹

                        }
                        buffer = null;
                        // A millisecond timestamp gives each capture its own file name; buffer
                        // keeps the full path because the camera result intent does not return it.
                        tempphontname = System.currentTimeMillis() + ".jpg";
                        buffer = (Environment.getExternalStorageDirectory() + "/photo/" + tempphontname);
                        // A file Uri as EXTRA_OUTPUT makes the camera write the full image to
                        // buffer, which onActivityResult then loads and uploads.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(buffer)));
                        startActivityForResult(intent, SELECT_DETAIL_CAMERA_IMGS);

                    } else
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.local_pic:
                    // Opens the gallery chooser for up to 9 images; the chosen paths come back in
                    // the "paths" extra under SELECT_DETAIL_LOCAL_IMGS.
                    Intent i = new Intent(context, LocalImageChooseActivity.class);
                    i.putExtra("result_needed", false);
                    i.putExtra("count", 9);
                    i.putExtra("invitationNeeded", true);
                    BPCommentAddCommentActivity.this.startActivityForResult(i, SELECT_DETAIL_LOCAL_IMGS);
                    break;
                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
                default:
                    break;
            }
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;

            }
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("buffer", buffer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are acted on; a cancelled camera, chooser or text editor leaves
        // all state unchanged.
        switch (resultCode) {

            case RESULT_OK:

                switch (requestCode) {
                    case SELECT_DETAIL_CAMERA_IMGS:

                        // Storage is checked again here because this runs after the camera app and
                        // the storage state may have changed since the capture started.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            pic.clear();
                            pic.add(buffer);
                            //上传图片
                            upLoadPicSelected(pic);
                            final View view_camera = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                            LinearLayout.MarginLayoutParams marginParams = new LinearLayout.MarginLayoutParams((int) width_height, (int) width_height);
                            marginParams.topMargin = (int) margin_top;
                            marginParams.leftMargin = (int) margin_left;
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
                            // Each thumbnail is inserted just before the gallery's last child, so
                            // that last child stays at the end of the row.
                            ll_gallery.addView(view_camera, ll_gallery.getChildCount() - 1, layoutParams);
                            batchViews.add(view_camera);
                            ImageView mImgCamera = (ImageView) view_camera.findViewById(R.id.image_item);
                            ImageView ivDeleteImageCamera = (ImageView) view_camera.findViewById(R.id.iv_delete_image);
                            Glide.with(context).load(buffer).into(mImgCamera);
                            ivDeleteImageCamera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rebuilds img without this thumbnail's URL. The tag is set
                                    // only once the upload has succeeded; if the tag is still null
                                    // nothing is removed from img, and goAheadUpload later skips
                                    // the URL because the view has left the gallery. For example,
                                    // "a,b,c" with tag "b" becomes "a,c".
                                    String[] delImgs = img.split(",");
                                    img = "";
                                    List<String> list = new ArrayList<>();
                                    for (String listStr : delImgs) {
                                        list.add(listStr);
                                    }
                                    list.remove(view_camera.getTag());
                                    if (list != null && list.size() > 0) {
                                        for (String str : list) {
                                            if ("".equals(img)) {
                                                img = str;
                                            } else {
                                                img = img + "," + str;
                                            }
                                        }
                                    }

                                    ll_gallery.removeView(view_camera);
                                    checkAddBtnState();
                                }
                            });
                            checkAddBtnState();
                        }

                        break;
                    case SELECT_DETAIL_LOCAL_IMGS:
                        // The returned list object is shared: imgs and the list given to
                        // upLoadPicSelected are the same, and the compression callback later
                        // replaces its contents with the compressed paths.
                        ArrayList<String> imgPaths = data.getExtras().getStringArrayList("paths");
                        imgs = imgPaths;
                        //上传图片
                        upLoadPicSelected(imgs);

                        for (int i = 0; i <= imgs.size() - 1; i++) {
                            final View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                            ImageView mImg = (ImageView) view.findViewById(R.id.image_item);

                            ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
                            Glide.with(context).load(imgs.get(i)).into(mImg);

                            iv_delete_image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same removal as in the camera branch: drop this view's
                                    // uploaded URL, if it has one, from the comma-separated img
                                    // and take the thumbnail out of the gallery.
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

                                    ll_gallery.removeView(view);
                                    checkAddBtnState();
                                }
                            });

                            LinearLayout.MarginLayoutParams marginParams = new LinearLayout.MarginLayoutParams((int) width_height, (int) width_height);
                            marginParams.topMargin = (int) margin_top;
                            marginParams.leftMargin = (int) margin_left;
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
                            // Thumbnails keep the chosen order, so the index of each view in
                            // batchViews matches the index of its URL in the upload response.
                            ll_gallery.addView(view, ll_gallery.getChildCount() - 1, layoutParams);
                            batchViews.add(view);
                        }
                        checkAddBtnState();
                        break;
                    case ADD_COMMENT_TEXT:
                        // The text editor returns the comment, which is stored for createComment
                        // and shown in the row.
                        comment = data.getStringExtra("text");
                        tv_comment.setText(comment);

                        break;
                }
                break;
            case RESULT_CANCELED:
                break;
            default:
                break;

        }
    }


    private void checkAddBtnState() {
        // Hides the add button once the gallery holds ten or more children and shows it again when
        // removals bring the count below that.
        if (ll_gallery.getChildCount() >= 10) {
            iv_add_pic.setVisibility(View.GONE);
        } else {
            iv_add_pic.setVisibility(View.VISIBLE);
        }
    }

    //输入人数或均价
    private void showPeopleCountDialog(String title, String msg, final int type) {
        //初始化EditText
        View view = LayoutInflater.from(context).inflate(R.layout.editbox_layout, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);

        // Confirm stores the trimmed input only for the PRICE type; cancel closes without changing
        // the stored price.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == PRICE) {
                    tv_average_price.setText(editText.getText().toString().trim() + "元 /人");
                    averagePrice = editText.getText().toString().trim();
                }
            }
        }).setNegativeButton("取消", null).create().show();
    }


    private void createComment(final int count) {
        // All three inputs must be filled first, then each rating is checked in the order place,
        // service, value, and only the first missing one is reported.
        if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(comment) && !TextUtils.isEmpty(averagePrice)) {

            if (placeStar == 0) {
                Toast.makeText(context, "请对场所进行评分", Toast.LENGTH_SHORT).show();
            } else if (serviceStar == 0) {
                Toast.makeText(context, "请对服务进行评分", Toast.LENGTH_SHORT).show();
            } else if (valueStar == 0) {
                Toast.makeText(context, "请对性价比进行评分", Toast.LENGTH_SHORT).show();
            } else {

                // The submit button is disabled while the request is in flight so repeated taps
                // cannot post the same comment twice.
                showProgressView();
                btn_create_comment.setClickable(false);
                btn_create_comment.setEnabled(false);

                // Scores and averageStar are sent as strings, for example "4" and "4.5", together
                // with the uploaded URLs in img, the text, bpCommentId, the price, the fixed value
                // 9 and the session token.
                RestManager.getIBPCommentModuleHandler().loadBPCommentAddFriendCommentResult("BPCCommentAdd",
                        SocketChatService.getUid(), img, comment, placeStar + "", serviceStar + "", valueStar + "", averageStar + "", bpCommentId, averagePrice, 9,SocketChatService.getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BPCommentResult>() {
                            @Override
                            public void onCompleted() {
                                hideProgressView();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgressView();
                                btn_create_comment.setClickable(true);
                                btn_create_comment.setEnabled(true);
                            }

                            @Override
                            public void onNext(BPCommentResult bpCommentResult) {
                                hideProgressView();
                                btn_create_comment.setClickable(true);
                                btn_create_comment.setEnabled(true);
                                // Code "0" shows a success toast, returns RESULT_OK to the caller
                                // and closes the screen; "00" shows the all_false string; any
                                // other code only re-enables the button.
                                if ("0".equals(bpCommentResult.getCode())) {
                                    if (count == 0) {
                                        Toast.makeText(context, "点评成功,今日首次点评+1积分。", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "点评成功", Toast.LENGTH_SHORT).show();
                                    }
                                    Intent i = new Intent();
                                    setResult(RESULT_OK, i);
                                    finish();
                                } else if ("00".equals(bpCommentResult.getCode())) {
                                    CustomToast.showToast(BPCommentAddCommentActivity.this, R.string.all_false, 1000);
                                }
                            }
                        });
            }

        } else {
            Toast.makeText(context, "请将信息填写完整", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Starts a new batch: the fresh views list becomes batchViews and is captured by both
     * callbacks, so a failure removes exactly the thumbnails added for this batch. An empty path
     * list starts no work.
     */
    private void upLoadPicSelected(final ArrayList<String> paths) {
        final ArrayList<View> views = new ArrayList<>();
        batchViews = views;

        if (paths.size() != 0) {
            HelperUtility
                    .rotateWithCompressImage(paths)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            // Rewrites the caller's list in place with the compressed files, then
                            // sets batchViews back to this batch's list before goAheadUpload reads
                            // it, in case a newer batch replaced it meanwhile.
                            paths.clear();
                            for (File file : files) {
                                paths.add(file.getAbsolutePath());
                            }

                            batchViews = views;
                            goAheadUpload(paths);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // A compression failure logs the error and removes this batch's
                            // thumbnails together with showing the failure toast.
                            LogHelper.showWarning(e);
                            removeBatchViews(views);
                        }
                    });
        }
    }

    private void goAheadUpload(ArrayList<String> paths) {
        // Captures the batch's views at the start so a later batch replacing batchViews cannot
        // change which thumbnails these URLs are matched to.
        final ArrayList<View> views = batchViews;
        showProgressView();

        HelperUtility
                .uploadLocalPhotos(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On upload failure every thumbnail of the batch is removed, and none of
                        // its URLs is added to img.
                        hideProgressView();
                        LogHelper.showWarning(e);
                        removeBatchViews(views);
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        hideProgressView();
                        // Pairs URL i with thumbnail i and tags it so that thumbnail's delete
                        // handler can later remove the URL from img. A thumbnail already deleted
                        // during the upload drops its URL; URLs with no matching view are kept
                        // untagged. For example, with three photos and the second deleted
                        // mid-upload, only URLs 0 and 2 are added.
                        List<String> kept = new ArrayList<>();
                        if (strings != null) {
                            for (int i = 0; i < strings.size(); i++) {
                                if (i < views.size()) {
                                    if (ll_gallery.indexOfChild(views.get(i)) < 0) {
                                        continue;
                                    }
                                    views.get(i).setTag(strings.get(i));
                                }
                                kept.add(strings.get(i));
                            }
                        }
                        onFileUploadDone(kept);
                    }
                });
    }

    private void onFileUploadDone(List<String> urls) {
        // Appends each URL to img with comma separators, so "a" plus ["b","c"] gives "a,b,c"; an
        // empty or null list leaves img unchanged.
        if (urls != null && urls.size() > 0) {
            for (String path : urls) {
                if ("".equals(img)) {
                    img = path;
                } else {
                    img = img + "," + path;
                }
            }
        }
    }

    /**
     * Removes the given thumbnails, updates the add button for the new child count and tells the
     * user to add the pictures again.
     */
    private void removeBatchViews(List<View> views) {
        for (View v : views) {
            ll_gallery.removeView(v);
        }
        checkAddBtnState();
        Toast.makeText(context, "图片上传失败，请重新添加", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the loading overlay; it is used both during photo uploads and while posting the
     * comment.
     */
    void showProgressView() {
        this.loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        this.loadingView.setVisibility(View.GONE);
    }

}
