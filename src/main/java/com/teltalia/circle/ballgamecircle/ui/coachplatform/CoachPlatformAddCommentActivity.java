/*
 * Lets a student rate a coach on three scores, attach photos and write a comment, then submits
 * them together as one comment request. Photos come from the camera or a local picker; each batch
 * is rotated and compressed, uploaded, and the returned addresses are joined into the
 * comma-separated field `img`. Each address is also stored as the tag of its thumbnail, so
 * deleting a thumbnail can remove that address from `img`. The comment text is edited in a
 * separate activity and returned through `onActivityResult`. Submitting is allowed only when
 * photos, text and all three scores are present.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.bpcomment.BPCommentAddTextActivity;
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
 * 教练平台——————添加评论
 */

public class CoachPlatformAddCommentActivity extends Activity implements View.OnClickListener {
    private LinearLayout back_view;
    private ImageView iv_add_pic;
    private LinearLayout ll_gallery;
    private RelativeLayout rl_comment;
    private TextView tv_comment;
    private Button btn_create_comment;
    private Context context;
    /**
     * Each bar reports its score through a listener into the matching int field below; a field
     * left at 0 means that category was never rated.
     */
    private MyRatingBar rating_professional, rating_communication, rating_in_time;

    /**
     * Request codes for `startActivityForResult`, matched in `onActivityResult` to tell a camera
     * shot from a gallery pick.
     */
    private static final int SELECT_DETAIL_CAMERA_IMGS = 0x78;
    private static final int SELECT_DETAIL_LOCAL_IMGS = 0x82;
    /**
     * Holds just the single camera photo path for one upload batch; it is cleared before each
     * shot.
     */
    private ArrayList<String> pic = new ArrayList<>();
    /**
     * Paths returned by the local picker. The same list object is handed to the upload, which
     * overwrites its contents with the compressed file paths.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    private static final String PHOTOPATH = "/photo/";
    /**
     * Request code for the text editing activity, whose returned text is stored in `comment`.
     */
    private static final int ADD_COMMENT_TEXT = 140;
    private String user_id;
    private int professionalScore = 0;
    private int inTimeScore = 0;
    private int communicationScore = 0;
    /**
     * Comment text as returned by the editor; it stays null until the editor returns, which
     * `createComment` treats as missing.
     */
    private String comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_platform_add_comment);
        // Restores the camera output path saved in `onSaveInstanceState`, so a photo taken while
        // the activity was recreated can still be found in `onActivityResult`.
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
        }
        context = this;

        // Identifies the coach being commented on; it is passed unchanged as the target of the
        // comment request.
        user_id = getIntent().getStringExtra("user_id");
        initViews();
        initData();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        rating_professional = (MyRatingBar) findViewById(R.id.rating_professional);
        rating_communication = (MyRatingBar) findViewById(R.id.rating_communication);
        rating_in_time = (MyRatingBar) findViewById(R.id.rating_in_time);
        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        btn_create_comment = (Button) findViewById(R.id.btn_create_comment);
    }

    private void initData() {
        // Thumbnail size and margins are converted from dp once here and reused for every
        // thumbnail added in `onActivityResult`.
        width_height = HelperUtility.dp2px(context, 65.0F);
        margin_top = HelperUtility.dp2px(context, 9.0F);
        margin_left = HelperUtility.dp2px(context, 10.0F);

        back_view.setOnClickListener(this);

        // The three listeners only record the latest score; validation and averaging happen later
        // in `createComment`.
        rating_professional.setOnRatingListener(new MyRatingBar.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                professionalScore = RatingScore;
            }
        });

        rating_in_time.setOnRatingListener(new MyRatingBar.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                inTimeScore = RatingScore;
            }
        });

        rating_communication.setOnRatingListener(new MyRatingBar.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                communicationScore = RatingScore;
            }
        });

        iv_add_pic.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        btn_create_comment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;

            case R.id.iv_add_pic:
                showAddDetailImgsDialog();
                break;

            case R.id.rl_comment:
                // Opens the text editor with the current text so it can be edited, a 1000
                // character limit and a hint; the result comes back under ADD_COMMENT_TEXT.
                i = new Intent(context, BPCommentAddTextActivity.class);
                i.putExtra("text", tv_comment.getText().toString().trim());
                i.putExtra("text_length", 1000);
                i.putExtra("hint", "评论");
                startActivityForResult(i, ADD_COMMENT_TEXT);
                break;

            case R.id.btn_create_comment:
                createComment();
                break;
        }
    }

    /**
     * 调用摄像头和本地图片选择
     */
    private void showAddDetailImgsDialog() {
        // Builds a bottom popup offering camera, local pictures or cancel, and dims the activity
        // window while it is open.
        android.view.View submenu = getLayoutInflater().inflate(
                R.layout.publish_invitation_create_layout, null);
        submenu.findViewById(R.id.camera).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.local_pic).setOnClickListener(
                actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(
                actionsListener);

        // The final `true` makes the popup focusable, so it takes touches and key presses while
        // shown.
        optionsWindow = new PopupWindow(submenu, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable (here an empty bitmap) is set together with outside-touchable so a
        // touch outside the popup dismisses it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // The same LayoutParams object is changed to alpha 0.5 now and back to 1.0 in the dismiss
        // listener, so every way of closing the popup restores full brightness.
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

        optionsWindow.showAtLocation(CoachPlatformAddCommentActivity.this
                .getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Handles the three popup buttons; whichever is pressed, the block at its end dismisses the
     * popup and clears the field so the next tap creates a new window.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.local_pic:
                    Intent i = new Intent(context, LocalImageChooseActivity.class);
                    i.putExtra("result_needed", false);
                    // Lets the picker return up to 9 images; the paths come back in the "paths"
                    // extra.
                    i.putExtra("count", 9);
                    i.putExtra("invitationNeeded", true);
                    startActivityForResult(i, SELECT_DETAIL_LOCAL_IMGS);
                    break;
                case R.id.camera:
                    // `start` holds the storage state read when this activity object was
                    // constructed, not at the moment of the tap.
                    if (start.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The photo directory under external storage is created if absent, so the
                        // camera has somewhere to write.
                        File File1 = new File(Environment.getExternalStorageDirectory() + PHOTOPATH);
                        if (!File1.exists()) {
                            File1.mkdirs();
                        }
                        buffer = null;
                        // A millisecond timestamp name gives every shot its own file, such as
                        // "/photo/<millis>.jpg" under external storage.
                        tempphontname = System.currentTimeMillis() + ".jpg";
                        buffer = Environment.getExternalStorageDirectory()
                                + PHOTOPATH + tempphontname;
                        // The camera writes the full image to this file, so the result relies on
                        // `buffer` rather than on data in the returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                .fromFile(new File(buffer)));
                        startActivityForResult(intent, SELECT_DETAIL_CAMERA_IMGS);
                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT)
                                .show();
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
     * Comma-separated addresses of uploaded photos that are still shown, for example "a,b,c". It
     * is appended to when uploads finish, shrunk when thumbnails are deleted, and sent with the
     * comment.
     */
    private String img = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file path across activity recreation while the camera app is in
        // front.
        outState.putString("buffer", buffer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is `Activity.RESULT_OK`; cancelled or failed results leave all state untouched.
        if (-1 == resultCode) {
            switch (requestCode) {
                case SELECT_DETAIL_CAMERA_IMGS:
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // A camera result is a batch of exactly one path; the upload starts before
                        // the thumbnail exists and only reaches the thumbnail through
                        // `batchViews`.
                        pic.clear();
                        pic.add(buffer);
                        upLoadPicSelected(pic);
                        final View view_camera = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ViewGroup.MarginLayoutParams source1 = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                        source1.topMargin = (int) margin_top;
                        source1.leftMargin = (int) margin_left;
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(source1);
                        // Inserting at `getChildCount() - 1` puts the new thumbnail before the
                        // gallery's last child, so that last child stays at the end.
                        ll_gallery.addView(view_camera, ll_gallery.getChildCount() - 1, params1);
                        // `upLoadPicSelected` just replaced `batchViews` with the list its pending
                        // upload holds, so this adds the thumbnail to that same list, at the same
                        // index as its path.
                        batchViews.add(view_camera);
                        ImageView mImg1 = (ImageView) view_camera.findViewById(R.id.image_item);
                        ImageView iv_delete_image1 = (ImageView) view_camera.findViewById(R.id.iv_delete_image);
                        Glide.with(context).load(buffer).into(mImg1);
                        iv_delete_image1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 删除后同时在img中去掉这张缩略图上记着的地址
                                String[] imgArrays = img.split(",");
                                img = "";
                                List<String> listImgs = new ArrayList<>();
                                for (String listStr : imgArrays) {
                                    listImgs.add(listStr);
                                }

                                // The tag is the uploaded address set in `goAheadUpload`; if the
                                // upload has not finished the tag is null and nothing is removed.
                                // `remove(Object)` drops only the first equal entry. Example:
                                // `img` "a,b,c" with tag "b" becomes "a,c".
                                listImgs.remove(view_camera.getTag());

                                // Rejoins the remaining addresses with commas; an empty `img`
                                // splits to a single empty entry and ends up empty again.
                                if (listImgs != null && listImgs.size() > 0) {
                                    for (String str : listImgs) {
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
                    // The picker returns its selection under "paths"; those paths start the upload
                    // before the thumbnails are built.
                    Bundle extras = data.getExtras();
                    ArrayList<String> imgPaths = extras
                            .getStringArrayList("paths");
                    imgs = imgPaths;
                    // Called before the loop below, so each thumbnail added to `batchViews` lands
                    // in the list this upload pairs with its results.
                    upLoadPicSelected(imgs);
                    // Thumbnails are added in path order, so thumbnail i and path i share index i
                    // in the upload's view list.
                    for (int i = 0; i <= imgs.size() - 1; i++) {
                        final View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
                        ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
                        Glide.with(context).load(imgs.get(i)).into(mImg);

                        iv_delete_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same removal as the camera thumbnail: this view's tagged address
                                // is dropped from `img` and the rest are rejoined with commas.
                                String[] imgArrays = img.split(",");
                                img = "";
                                List<String> listImgs = new ArrayList<>();
                                for (String listStr : imgArrays) {
                                    listImgs.add(listStr);
                                }

                                listImgs.remove(view.getTag());

                                if (listImgs != null && listImgs.size() > 0) {
                                    for (String str : listImgs) {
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

                        ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                        source.topMargin = (int) margin_top;
                        source.leftMargin = (int) margin_left;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(source);
                        // Same insertion point as for camera photos, keeping the gallery's last
                        // child at the end.
                        ll_gallery.addView(view, ll_gallery.getChildCount() - 1, params);
                        batchViews.add(view);
                    }

                    checkAddBtnState();
                    break;

                case ADD_COMMENT_TEXT:
                    // The editor's returned text replaces any earlier comment and is shown in the
                    // row that opens the editor.
                    comment = data.getStringExtra("text");
                    tv_comment.setText(comment);
                    break;
            }
        }
    }

    /**
     * 检测图片选择按钮显示状态
     */
    private void checkAddBtnState() {
        // Nine thumbnails plus the gallery's one other child make 10, so this hides the add button
        // at 9 photos and shows it again after a deletion.
        if (ll_gallery.getChildCount() >= 10) {
            iv_add_pic.setVisibility(View.GONE);
        } else {
            iv_add_pic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialised when the activity object is constructed, so it holds the storage state from that
     * moment.
     */
    final String start = Environment.getExternalStorageState();
    float width_height;
    float margin_top;
    float margin_left;
    /**
     * Camera output path of the most recent shot; saved and restored with the instance state so it
     * survives recreation.
     */
    String buffer = null;
    String tempphontname;
    PopupWindow optionsWindow;

    private void createComment() {
        // Requires at least one uploaded photo address and a non-empty comment before the scores
        // are checked.
        if (TextUtils.isEmpty(img) || TextUtils.isEmpty(comment)) {
            Toast.makeText(context, "请将信息填写完整", Toast.LENGTH_SHORT).show();
        } else {
            // Scores are checked in a fixed order and only the first missing one is reported; 0
            // means that bar was never touched.
            if (professionalScore == 0) {
                Toast.makeText(context, "请对专业进行评分", Toast.LENGTH_SHORT).show();
            } else if (inTimeScore == 0) {
                Toast.makeText(context, "请对守时进行评分", Toast.LENGTH_SHORT).show();
            } else if (communicationScore == 0) {
                Toast.makeText(context, "请对沟通进行评分", Toast.LENGTH_SHORT).show();
            } else {
                // Average of the three scores as a float, sent as text; for example 5, 4 and 3
                // give 12 / 3f = 4.0, sent as "4.0".
                float sumScore = (professionalScore + inTimeScore + communicationScore) / 3f;
                // Sends the coach id, the three scores in the order communication, in-time,
                // professional, the average, the photo addresses and the comment, together with
                // the current uid and token. Networking runs on the io scheduler and the result is
                // handled on the main thread.
                RestManager.getICoachPlatformModuleHandler().loadAddStudentCommentResult("StudentCommentCreate",
                        user_id, communicationScore, inTimeScore, professionalScore, "" + sumScore, img, comment,
                        SocketChatService.getUid(), 8, SocketChatService.getToken())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CoachPlatformCommonBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                                // Code "0" means success: the activity returns RESULT_OK to its
                                // caller and closes.
                                if ("0".equals(coachPlatformCommonBody.getCode())) {
                                    Intent i = new Intent();
                                    setResult(RESULT_OK, i);
                                    finish();
                                } else if ("00".equals(coachPlatformCommonBody.getCode())) {
                                    CustomToast.showToast(CoachPlatformAddCommentActivity.this,
                                            R.string.all_false, 1000);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Thumbnail views of the latest upload batch. It is replaced in `upLoadPicSelected` by the
     * same list the pending upload keeps, so later adds go to that batch.
     */
    private ArrayList<View> batchViews = new ArrayList<>();

    private void upLoadPicSelected(final ArrayList<String> paths) {
        final ArrayList<View> views = new ArrayList<>();
        // A new list for each batch means thumbnails added after this call belong to this upload
        // only, even if an earlier upload is still running.
        batchViews = views;
        // An empty selection starts no upload; the new empty list still replaces `batchViews`.
        if (paths.size() != 0) {
            HelperUtility.rotateWithCompressImage(paths).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            // The caller's list is overwritten with the compressed file paths, so
                            // the upload sends the compressed copies.
                            paths.clear();
                            for (File f : files) {
                                paths.add(f.getAbsolutePath());
                            }
                            // Goes on to upload only after compression has finished; thumbnails
                            // have been added to `views` by then.
                            goAheadUpload(paths, views);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // A compression failure is only logged; no upload takes place and no
                            // addresses are added to `img`.
                            LogHelper.showWarning(e);
                        }
                    });
        }
    }

    View loadingView;

    private void goAheadUpload(ArrayList<String> paths, final ArrayList<View> views) {
        // The loading view stays visible until the upload either delivers its addresses or fails.
        showProgressView();
        HelperUtility.uploadLocalPhotos(paths).observeOn(AndroidSchedulers.mainThread())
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
                        // Result i is paired with thumbnail i by position. Example: three photos
                        // where the second thumbnail was deleted during the upload give only
                        // addresses 0 and 2.
                        for (int i = 0; i < strings.size(); i++) {
                            // `indexOfChild` returns -1 for a thumbnail already removed from the
                            // gallery, so its address is neither tagged nor kept.
                            if (ll_gallery.indexOfChild(views.get(i)) >= 0) {
                                views.get(i).setTag(strings.get(i));
                                kept.add(strings.get(i));
                            }
                        }
                        // Only addresses of thumbnails still shown are added to `img`.
                        onFileUploadDone(kept);
                    }
                });
    }

    private void onFileUploadDone(List<String> urls) {
        // Appends each address to `img` with a comma only between entries; for example "a" plus
        // ["b", "c"] gives "a,b,c", and null or empty input leaves `img` unchanged.
        if (urls != null && urls.size() > 0) {
            for (String str : urls) {
                if ("".equals(img)) {
                    img = str;
                } else {
                    img = img + "," + str;
                }
            }
        }
    }

    /**
     * Shown for the duration of an upload; not used while the comment itself is being submitted.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }
}
