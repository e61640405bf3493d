/*
 * Shows one ball-park comment record, fetched by the bp_comment_id intent extra, with its name,
 * background, star ratings, scores, address, phone, newest friend comment, newest check-in and a
 * horizontal gallery of sale images. onCreate binds the views, then loadBPCommentDetailInfo
 * requests the record, and on success initData fills the views through setStars, setFriendComment
 * and setCheckIn. The record's auth user can add images from the camera or local storage, which go
 * through upLoadPicSelected, goAheadUpload and onFileUploadDone before a reload. That user can
 * also delete entries through showConfirmDelDialog. The gallery LinearLayout keeps iv_add_pic as
 * its last child, and businessSale_list shares its index order with the gallery's thumbnails.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentDetailBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentWaterFallResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.WaterFallActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.LocationCheckActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.WaterfallImages;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 球场评论详情页
 */

public class BPCommentDetailInfoActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Row of sale thumbnails, each an inflated image_gallery_invitation_item. iv_add_pic is kept
     * as the last child, so every new thumbnail is inserted at getChildCount() - 1, and a child's
     * index equals its position in businessSale_list.
     */
    private LinearLayout ll_gallery;
    /**
     * Add-image button. initData shows it only when the logged-in uid equals the record's auth
     * user id, and checkAddBtnState hides it once the gallery holds 20 children.
     */
    private ImageView iv_add_pic;
    /**
     * Opens the popup built by showAddCollectionDialog, which offers collection and report
     * options.
     */
    private ImageView iv_menu;
    /**
     * Opens BPCommentDebugActivity for the current record's BpCommentId.
     */
    private TextView tv_debug;

    /**
     * Filled from getPlaceName in initData.
     */
    private TextView tv_ball_park_name;
    private RelativeLayout rl_business_info;
    private RelativeLayout rl_friend_comment;
    private RelativeLayout rl_check_in;
    /**
     * Shows getBackImgCount as delivered by the server, without any formatting.
     */
    private TextView tv_image_count;
    private ImageView iv_promotion;
    private ImageView iv_authentication;
    /**
     * Shows getRecordCount followed by the 条 suffix, for example "12条".
     */
    private TextView tv_comment_count;
    /**
     * Five icons for the record's overall star string, filled by setStars from left to right.
     */
    private ImageView iv_star_1;
    private ImageView iv_star_2;
    private ImageView iv_star_3;
    private ImageView iv_star_4;
    private ImageView iv_star_5;
    /**
     * Five icons for the newest friend comment's sum score, filled by setFiendCommentStars.
     */
    private ImageView iv_comment_star_1;
    private ImageView iv_comment_star_2;
    private ImageView iv_comment_star_3;
    private ImageView iv_comment_star_4;
    private ImageView iv_comment_star_5;
    /**
     * Address text, also forwarded as the "site" extra when the location row is tapped.
     */
    private TextView tv_location_detail;
    /**
     * Phone text. The call dialog reads the number back from this view, so it must hold the number
     * alone.
     */
    private TextView tv_number_detail;
    /**
     * Row with the newest friend comment. setFriendComment hides it when the comment list is
     * empty.
     */
    private RelativeLayout rl_friend_comment_detail;
    /**
     * Row with the newest check-in. setCheckIn hides it when the check-in list is empty.
     */
    private RelativeLayout rl_check_in_detail;
    /**
     * Title of the friend comment section, showing the count in parentheses.
     */
    private TextView tv_friend_comment_detail;
    /**
     * Title of the check-in section, showing the count in parentheses.
     */
    private TextView tv_check_in_detail;
    private RoundedImageView riv_head_portrait;
    private RoundedImageView riv_head_portrait_check_in;
    private TextView tv_user_name;
    private TextView tv_user_name_check_in;
    private ImageView iv_diamond;
    private ImageView iv_diamond_check_in;
    private TextView tv_friend_comment;
    private TextView tv_check_in_comment;
    private ImageView iv_friend_comment_image1;
    private ImageView iv_friend_comment_image2;
    private ImageView iv_friend_comment_image3;
    private ImageView iv_check_in_comment_image1;
    private ImageView iv_check_in_comment_image2;
    private ImageView iv_check_in_comment_image3;
    private TextView tv_date;
    private TextView tv_date_check_in;


    /**
     * Approve-business button. It is visible only while the record's isAuth value is "0", and it
     * opens BPCommentApproveBusinessActivity.
     */
    private ImageView iv_business_approve;
    /**
     * Divider shown and hidden together with iv_business_approve.
     */
    private View business_approve_divider;
    /**
     * Up to three cup icons for the newest friend comment, chosen by its praise count in
     * setFriendComment.
     */
    private ImageView iv_cup1;
    private ImageView iv_cup2;
    private ImageView iv_cup3;
    /**
     * Up to three cup icons for the newest check-in, chosen by its praise count in setCheckIn.
     */
    private ImageView iv_cup_check_in_1;
    private ImageView iv_cup_check_in_2;
    private ImageView iv_cup_check_in_3;

    /**
     * Request code for the approve-business screen. onActivityResult has no case for this value,
     * so that screen's result only reaches the super call.
     */
    private static final int APPROVE_BUSINESS = 0x6e;
    /**
     * Sent as the "start_type" extra to BPCommentDetailListActivity to open the friend-comment
     * list. It is an extra value, not a request code.
     */
    private static final int FRIEND_COMMENT = 0x6e;
    /**
     * Sent as the "start_type" extra to BPCommentDetailListActivity to open the check-in list.
     */
    private static final int CHECK_IN_COMMENT = 0x78;

    /**
     * Tapping opens LocationCheckActivity with the record's coordinates.
     */
    private RelativeLayout rl_location_check;
    /**
     * Tapping asks for confirmation and then places a call to the displayed number.
     */
    private RelativeLayout rl_number_check;

    /**
     * The three score texts are filled from getPlaceScore, getServiceSocre and getPriceSocre as
     * plain strings.
     */
    private TextView tv_place;
    private TextView tv_server;
    private TextView tv_cost_performance;

    /**
     * Image row of the newest friend comment. It is hidden when that comment has no images.
     */
    private LinearLayout ll_friend_comment_images;
    /**
     * Image row of the newest check-in. It is hidden when that check-in has no images.
     */
    private LinearLayout ll_check_in_comment_images;
    /**
     * Scroll container around ll_gallery. initData hides it only when the record's isSale value is
     * "0" and the viewer is not the auth user.
     */
    private HorizontalScrollView horizon_scv;

    /**
     * Background image of the place. Tapping it loads every image of the record into the waterfall
     * screen.
     */
    private ImageView iv_back_ground;

    /**
     * The last successfully loaded record. It stays null until the first reply with code "0" and
     * non-null data, and every click handler that reads it depends on that load.
     */
    private BPCommentDetailBody.DataEntity itemData;

    /**
     * The activity itself, set in onCreate before initViews so the DAO lookup and Glide calls have
     * a context.
     */
    private Context context;
    /**
     * Record id from the launching intent. It is sent with the detail request, the collection
     * request and the report screen.
     */
    private String bp_comment_id;
    /**
     * The record's "lng,lat" string, copied in initData and forwarded to the list screens as
     * "location_xy".
     */
    private String locationXY;
    /**
     * Check-in count from the server. setCheckIn sets it to "0" when the check-in list is empty.
     */
    private String checkInCount;
    /**
     * Friend comment count from the server. setFriendComment sets it to "0" when the comment list
     * is empty.
     */
    private String friendCommentCount;
    /**
     * Thumbnail side length in pixels, converted from 65 dp by initData. It stays 0 until the
     * first successful load, and onActivityResult reuses it for new thumbnails.
     */
    float width_height;
    /**
     * Thumbnail top and left margins in pixels, converted from 9 and 10 dp in initData.
     */
    float margin_top;
    float margin_left;
    /**
     * Add-image popup. actionsListener dismisses it and sets it to null after any option, so each
     * opening builds a new window.
     */
    PopupWindow optionsWindow;
    /**
     * Collection and report popup, handled by actionsListener1 in the same way.
     */
    PopupWindow optionsWindow1;

    /**
     * Subfolder under the external storage root where camera shots are written. It is created on
     * demand before the camera starts.
     */
    private static final String PHOTOPATH = "/photo/";
    /**
     * Request code for the camera capture, handled in onActivityResult.
     */
    private static final int SELECT_DETAIL_CAMERA_IMGS = 0x78;
    /**
     * Request code for LocalImageChooseActivity, handled in onActivityResult.
     */
    private static final int SELECT_DETAIL_LOCAL_IMGS = 0x82;
    /**
     * DAO for EFirstLogin rows, opened in initViews and queried by loadGuide.
     */
    private EFirstLoginDao eFirstLoginDao;

    /**
     * Restores buffer, the camera output path, first, because the system may recreate this
     * activity while the camera app is in front, and onActivityResult needs that path afterwards.
     * initViews must run before loadBPCommentDetailInfo, whose callback writes into the views.
     * loadGuide needs eFirstLoginDao, which initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ball_park_comment_detail_info);
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
        }
        // Without this extra, bp_comment_id stays null and loadBPCommentDetailInfo returns without
        // sending a request.
        bp_comment_id = getIntent().getStringExtra("bp_comment_id");
        context = this;
        initViews();
        loadBPCommentDetailInfo(true);
        loadGuide();
    }

    /**
     * Requests the record with the current uid and token on an IO thread and handles the reply on
     * the main thread. FLUSH is handed to initData, where true rebuilds the sale gallery and false
     * only refreshes texts, stars and comment sections. onCreate calls this with true and onResume
     * with false, so a fresh start sends both requests.
     */
    private void loadBPCommentDetailInfo(boolean FLUSH) {
        // Without an id there is nothing to request, and the spinner is never shown.
        if (TextUtils.isEmpty(bp_comment_id)) {
            return;
        }
        // The spinner is hidden again in onNext, onCompleted and onError, so every outcome of the
        // request clears it.
        showProgressView();
        RestManager.getIBPCommentModuleHandler()
                .loadBPCommentDetailList("BPCommentGetDetails",
                        bp_comment_id,
                        SocketChatService.getUid(),
                        2,
                        SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BPCommentDetailBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse error only hides the spinner. Whatever the views
                        // showed before stays on screen.
                        hideProgressView();
                    }

                    @Override
                    public void onNext(BPCommentDetailBody mBPCommentDetailBody) {
                        hideProgressView();
                        // Only code "0" counts as success. Any other code, or a null data body,
                        // leaves itemData and the views unchanged.
                        if ("0".equals(mBPCommentDetailBody.getCode())) {
                            itemData = mBPCommentDetailBody.getData();
                            if (null != itemData) {
                                initData(FLUSH);
                            }
                        }
                    }
                });
    }

    /**
     * Binds every view and registers this activity as the click listener for the tappable ones,
     * and onClick dispatches on view id. It also opens the EFirstLogin DAO through DaoManager,
     * which loadGuide uses afterwards.
     */
    private void initViews() {

        eFirstLoginDao = DaoManager.getInstance(context).getSession().getEFirstLoginDao();

        // Overlay toggled by showProgressView and hideProgressView. It must be bound before the
        // first request, which calls showProgressView immediately.
        loadingView = findViewById(R.id.loading_view);
        findViewById(R.id.back_view).setOnClickListener(this);
        iv_business_approve = (ImageView) findViewById(R.id.iv_business_approve);
        iv_business_approve.setOnClickListener(this);
        iv_back_ground = (ImageView) findViewById(R.id.iv_back_ground);
        iv_back_ground.setOnClickListener(this);
        rl_location_check = (RelativeLayout) findViewById(R.id.rl_location_check);
        rl_location_check.setOnClickListener(this);
        rl_number_check = (RelativeLayout) findViewById(R.id.rl_number_check);
        rl_number_check.setOnClickListener(this);
        rl_business_info = (RelativeLayout) findViewById(R.id.rl_business_info);
        rl_business_info.setOnClickListener(this);
        rl_friend_comment = (RelativeLayout) findViewById(R.id.rl_friend_comment);
        rl_friend_comment.setOnClickListener(this);
        rl_check_in = (RelativeLayout) findViewById(R.id.rl_check_in);
        rl_check_in.setOnClickListener(this);
        tv_image_count = (TextView) findViewById(R.id.tv_image_count);
        tv_ball_park_name = (TextView) findViewById(R.id.tv_ball_park_name);
        iv_promotion = (ImageView) findViewById(R.id.iv_promotion);
        iv_authentication = (ImageView) findViewById(R.id.iv_authentication);
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
        iv_star_1 = (ImageView) findViewById(R.id.iv_star_1);
        iv_star_2 = (ImageView) findViewById(R.id.iv_star_2);
        iv_star_3 = (ImageView) findViewById(R.id.iv_star_3);
        iv_star_4 = (ImageView) findViewById(R.id.iv_star_4);
        iv_star_5 = (ImageView) findViewById(R.id.iv_star_5);
        iv_comment_star_1 = (ImageView) findViewById(R.id.iv_comment_star_1);
        iv_comment_star_2 = (ImageView) findViewById(R.id.iv_comment_star_2);
        iv_comment_star_3 = (ImageView) findViewById(R.id.iv_comment_star_3);
        iv_comment_star_4 = (ImageView) findViewById(R.id.iv_comment_star_4);
        iv_comment_star_5 = (ImageView) findViewById(R.id.iv_comment_star_5);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_server = (TextView) findViewById(R.id.tv_server);
        tv_cost_performance = (TextView) findViewById(R.id.tv_cost_performance);
        tv_location_detail = (TextView) findViewById(R.id.tv_location_detail);
        tv_number_detail = (TextView) findViewById(R.id.tv_number_detail);
        rl_friend_comment_detail = (RelativeLayout) findViewById(R.id.rl_friend_comment_detail);
        rl_friend_comment_detail.setOnClickListener(this);
        rl_check_in_detail = (RelativeLayout) findViewById(R.id.rl_check_in_detail);
        rl_check_in_detail.setOnClickListener(this);
        tv_friend_comment_detail = (TextView) findViewById(R.id.tv_friend_comment_detail);
        tv_check_in_detail = (TextView) findViewById(R.id.tv_check_in_detail);

        riv_head_portrait = (RoundedImageView) findViewById(R.id.riv_head_portrait);
        riv_head_portrait_check_in = (RoundedImageView) findViewById(R.id.riv_head_portrait_check_in);

        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_name_check_in = (TextView) findViewById(R.id.tv_user_name_check_in);

        iv_diamond = (ImageView) findViewById(R.id.iv_diamond);
        iv_diamond_check_in = (ImageView) findViewById(R.id.iv_diamond_check_in);

        tv_friend_comment = (TextView) findViewById(R.id.tv_friend_comment);
        tv_check_in_comment = (TextView) findViewById(R.id.tv_check_in_comment);
        ll_friend_comment_images = (LinearLayout) findViewById(R.id.ll_friend_comment_images);
        ll_check_in_comment_images = (LinearLayout) findViewById(R.id.ll_check_in_comment_images);

        iv_friend_comment_image1 = (ImageView) findViewById(R.id.iv_friend_comment_image1);
        iv_friend_comment_image2 = (ImageView) findViewById(R.id.iv_friend_comment_image2);
        iv_friend_comment_image3 = (ImageView) findViewById(R.id.iv_friend_comment_image3);

        iv_check_in_comment_image1 = (ImageView) findViewById(R.id.iv_check_in_comment_image1);
        iv_check_in_comment_image2 = (ImageView) findViewById(R.id.iv_check_in_comment_image2);
        iv_check_in_comment_image3 = (ImageView) findViewById(R.id.iv_check_in_comment_image3);

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date_check_in = (TextView) findViewById(R.id.tv_date_check_in);

        // Bound as a plain View, because only its visibility changes.
        business_approve_divider =  findViewById(R.id.business_approve_divider);

        // The layout declares iv_add_pic inside this row, which gives the row its starting state
        // of a single child.
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        iv_add_pic.setOnClickListener(this);

        horizon_scv = (HorizontalScrollView) findViewById(R.id.horizon_scv);

        tv_debug = (TextView) findViewById(R.id.tv_debug);
        tv_debug.setOnClickListener(this);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(this);
        iv_cup3 = (ImageView) findViewById(R.id.iv_cup3);
        iv_cup2 = (ImageView) findViewById(R.id.iv_cup2);
        iv_cup1 = (ImageView) findViewById(R.id.iv_cup1);

        iv_cup_check_in_3 = (ImageView) findViewById(R.id.iv_cup_check_in_3);
        iv_cup_check_in_2 = (ImageView) findViewById(R.id.iv_cup_check_in_2);
        iv_cup_check_in_1 = (ImageView) findViewById(R.id.iv_cup_check_in_1);
    }

    /**
     * Copies itemData into the views. The row shows when the record is on sale or the viewer is
     * the auth user. The approve button shows and the gallery hides when isAuth is "0". The add
     * button is shown only to the auth user. When FLUSH is true and there is at least one sale
     * entry, one thumbnail is inflated per entry.
     */
    private void initData(boolean FLUSH) {
        // The sizes are converted through HelperUtility.dp2px here, before the gallery loop below,
        // which builds its layout params from them.
        width_height = HelperUtility.dp2px(context, 65.0f);
        margin_top = HelperUtility.dp2px(context, 9.0f);
        margin_left = HelperUtility.dp2px(context, 10.0f);
        locationXY = itemData.getLocationXY();
        tv_ball_park_name.setText(itemData.getPlaceName());

        // Server image paths are relative and get RestManager.BASE_URL prepended, as in every
        // Glide call of this class except the local files in onActivityResult.
        Glide.with(context)
                .load(RestManager.BASE_URL + itemData.getLiveSportsBackImg())
                .into(iv_back_ground);
        tv_image_count.setText(itemData.getBackImgCount());
        tv_comment_count.setText(itemData.getRecordCount() + "条");

        // An isSale value of "0" hides the promotion icon. The gallery row is then kept only for
        // the auth user, so that user can still add the first images.
        if ("0".equals(itemData.getIsSale())) {
            iv_promotion.setVisibility(View.INVISIBLE);
            // The logged-in uid comes from SocketChatService. The same comparison decides the add
            // button, the delete icons and the tap-to-preview below.
            if (itemData.getAuthUserId().equals(SocketChatService.getUid())) {
                horizon_scv.setVisibility(View.VISIBLE);
            } else {
                horizon_scv.setVisibility(View.GONE);
            }
        } else {
            iv_promotion.setVisibility(View.VISIBLE);
            horizon_scv.setVisibility(View.VISIBLE);
        }
        // Any isAuth value other than "0" counts as authorized, which shows the authentication
        // icon and the gallery and hides the approve button.
        if ("0".equals(itemData.getIsAuth())) {
            iv_authentication.setVisibility(View.INVISIBLE);//未授权
            iv_business_approve.setVisibility(View.VISIBLE);
            business_approve_divider.setVisibility(View.VISIBLE);
            ll_gallery.setVisibility(View.GONE);
        } else {
            iv_authentication.setVisibility(View.VISIBLE);//已授权
            iv_business_approve.setVisibility(View.GONE);
            business_approve_divider.setVisibility(View.GONE);
            ll_gallery.setVisibility(View.VISIBLE);
        }
        if (itemData.getAuthUserId().equals(SocketChatService.getUid())) {
            iv_add_pic.setVisibility(View.VISIBLE);
        } else {
            iv_add_pic.setVisibility(View.GONE);
        }
        // businessSale_list is refilled on every load, including FLUSH false, so its order follows
        // the server's current list even when the thumbnails are not rebuilt.
        businessSale_list.clear();
        businessSale_list.addAll(itemData.getBusinessSale_list());

        // Thumbnails are only built on a flush. The callers that flush after a change first empty
        // ll_gallery down to iv_add_pic, otherwise the new thumbnails would be appended beside the
        // old ones.
        if (businessSale_list.size() != 0 && FLUSH) {
            // imgServer holds one relative URL per sale entry in the same order. The preview
            // screen receives this list and the tapped index.
            imgServer.clear();
            for (BPCommentDetailBody.DataEntity.BusinessSaleEntity item : businessSale_list) {
                imgServer.add(item.getBpSaleImgs());
            }
            for (int i = 0; i <= imgServer.size() - 1; i++) {
                final View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
                final ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);

                Glide.with(context)
                        .load(RestManager.BASE_URL + imgServer.get(i))
                        .into(mImg);

                // Only the auth user gets working delete icons. Everyone else sees the icon as
                // INVISIBLE, which still keeps its space in the item layout.
                if (itemData.getAuthUserId().equals(SocketChatService.getUid())) {
                    iv_delete_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is looked up at tap time instead of captured from i, so it
                            // stays correct after earlier views were removed. Because thumbnails
                            // were added in list order ahead of iv_add_pic, it equals the entry's
                            // position in businessSale_list.
                            final int index = ll_gallery.indexOfChild(view);
                            showConfirmDelDialog(index);
                            // Runs right after the dialog opens, before the user answers, so it
                            // reflects the row as it is now. The rebuild after a confirmed delete
                            // empties the row and inserts the thumbnails again.
                            checkAddBtnState();
                        }
                    });
                    iv_delete_image.setVisibility(View.VISIBLE);
                } else {
                    iv_delete_image.setVisibility(View.INVISIBLE);
                }
                // The margins are set on a MarginLayoutParams and then copied into
                // LinearLayout.LayoutParams, so addView gets the params type its LinearLayout
                // parent uses.
                ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                source.topMargin = (int) margin_top;
                source.leftMargin = (int) margin_left;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(source);
                // Inserting before the last child keeps iv_add_pic at the end. With only the
                // button present (1 child) the first thumbnail goes to index 0, then the count is
                // 2 and the next goes to index 1.
                ll_gallery.addView(view, ll_gallery.getChildCount() - 1, params);
                //图片预览
                if (businessSale_list.size() != 0 && !itemData.getAuthUserId().equals(SocketChatService.getUid())) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImageGalleryActivity.class);
                            intent.putStringArrayListExtra("urls", imgServer);
                            // The gallery position is used as the start index into imgServer. The
                            // two line up because the thumbnails precede iv_add_pic in list order.
                            intent.putExtra("index", ll_gallery.indexOfChild(view));
                            startActivity(intent);
                        }
                    });
                }
            }
            // Runs once after all thumbnails are in, so the 20-child limit applies to the full
            // rebuilt row.
            if (itemData.getAuthUserId().equals(SocketChatService.getUid())) {
                checkAddBtnState();
            }
        }
        // Scores, address and phone are refreshed on every load, whether or not FLUSH is set.
        setStars();
        tv_place.setText(itemData.getPlaceScore());
        tv_server.setText(itemData.getServiceSocre());
        tv_cost_performance.setText(itemData.getPriceSocre());
        tv_location_detail.setText(itemData.getAddress());
        tv_number_detail.setText(itemData.getTelphone());

        // setFriendComment and setCheckIn run last. Each reads its own list from itemData and
        // shows only its first entry.
        setFriendComment();
        setCheckIn();
    }

    /**
     * Strips a trailing ".0" from a number string, so "4.0" becomes "4" and "4.5" stays "4.5".
     * Null or "" is returned unchanged.
     */
    private String clearZero(String item) {
        if (TextUtils.isEmpty(item)) {
            return item;
        }
        if (item.endsWith(".0")) {
            item = item.replace(".0", "");
        }
        return item;
    }

    /**
     * Sale entries of the current record, refilled by initData on every load. Position i matches
     * the i-th gallery thumbnail, and showConfirmDelDialog reads the sale id by that position.
     */
    private List<BPCommentDetailBody.DataEntity.BusinessSaleEntity> businessSale_list = new ArrayList<>();

    /**
     * Asks for confirmation, then deletes the sale entry at index through the BPCSaleDel request.
     * On success the gallery is emptied and the record reloaded with FLUSH true, so the row is
     * rebuilt from the server instead of losing one view locally. Code "00" shows the all_false
     * string resource, and other codes show a failure toast. onError and onCompleted do nothing.
     */
    private void showConfirmDelDialog(final int index) {
        new AlertDialog.Builder(context)
                .setTitle("球友")
                .setMessage("确认要删除这条商家促销吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This runs only when the positive button is pressed. The sale id is read
                        // from businessSale_list at that moment, using the index captured when the
                        // dialog opened.
                        RestManager.getIBPCommentModuleHandler()
                                .loadBPCommentDelSaleResult("BPCSaleDel",
                                        businessSale_list.get(index).getBpcSaleId(),
                                        1,
                                        SocketChatService.getToken())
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
                                    public void onNext(BPCommentResult bPCommentResult) {
                                        if ("0".equals(bPCommentResult.getCode())) {
                                            // removeAllViews also detaches iv_add_pic, so it is
                                            // added back as the only child before the rebuild
                                            // inserts thumbnails ahead of it.
                                            ll_gallery.removeAllViews();
                                            ll_gallery.addView(iv_add_pic);
                                            loadBPCommentDetailInfo(true);
                                        } else if ("00".equals(bPCommentResult.getCode())) {
                                            CustomToast.showToast(BPCommentDetailInfoActivity.this, R.string.all_false, 1000);
                                        } else {
                                            Toast.makeText(context, "删除商家促销失败，请检查您的网络状态后重试。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Routes clicks from the views registered in initViews. Most branches read itemData, which is
     * set only after the first successful load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.iv_add_pic:
                showAddDetailImgsDialog();
                break;
            case R.id.iv_menu:
                showAddCollectionDialog();
                break;
            case R.id.iv_back_ground:
                openWaterFallActivity();
                break;
            case R.id.rl_location_check:
                // locationXY is split on the comma as "lng,lat". For example "113.3,23.1" sends
                // lng "113.3" and lat "23.1". An empty value or "0" means no position, and nothing
                // opens.
                Intent i = new Intent(context, LocationCheckActivity.class);
                String distance_xy = itemData.getLocationXY();
                if (!TextUtils.isEmpty(distance_xy) && !"0".equals(distance_xy)) {
                    String[] location = distance_xy.split(",");
                    i.putExtra("lng", location[0]);
                    i.putExtra("lat", location[1]);
                    i.putExtra("site", itemData.getAddress());
                    startActivity(i);
                }
                break;
            case R.id.rl_number_check:
                // The number is read back from the text view, which initData filled with
                // getTelphone, and surrounding spaces are trimmed.
                final String phoneNumber = tv_number_detail.getText().toString().trim();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确认呼叫: " + phoneNumber + " 么?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                // ACTION_CALL needs the CALL_PHONE runtime permission. When it is
                                // not granted the button does nothing, and no permission request
                                // is made here.
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    startActivity(intent);
                                }
                            }
                        });
                builder.show();
                break;
            case R.id.tv_debug:
                Intent debugIntent = new Intent(context, BPCommentDebugActivity.class);
                debugIntent.putExtra("BPCommentId", itemData.getBpCommentId());
                startActivity(debugIntent);
                break;
            // Opens the business info screen keyed by the record's BpCommentId.
            case R.id.rl_business_info:
                Intent businessInfoIntent = new Intent(context, BPCommentBusinessInfoActivity.class);
                businessInfoIntent.putExtra("BPCommentId", itemData.getBpCommentId());
                startActivity(businessInfoIntent);
                break;
            // approveBusiness starts its screen for a result under APPROVE_BUSINESS.
            case R.id.iv_business_approve:
                approveBusiness();
                break;
            // The section header and the detail row both open BPCommentDetailListActivity with the
            // same extras. start_type set to FRIEND_COMMENT selects the friend comment list.
            case R.id.rl_friend_comment:
                Intent friendIntent = new Intent(context, BPCommentDetailListActivity.class);
                friendIntent.putExtra("BPCommentId", itemData.getBpCommentId());
                friendIntent.putExtra("start_type", FRIEND_COMMENT);
                friendIntent.putExtra("location_xy", locationXY);
                startActivity(friendIntent);
                break;
            case R.id.rl_friend_comment_detail:
                Intent friendIntent1 = new Intent(context, BPCommentDetailListActivity.class);
                friendIntent1.putExtra("BPCommentId", itemData.getBpCommentId());
                friendIntent1.putExtra("start_type", FRIEND_COMMENT);
                friendIntent1.putExtra("location_xy", locationXY);
                startActivity(friendIntent1);
                break;
            // The check-in header and detail row open the same list screen with start_type
            // CHECK_IN_COMMENT, which selects the check-in list.
            case R.id.rl_check_in:
                Intent checkInIntent = new Intent(context, BPCommentDetailListActivity.class);
                checkInIntent.putExtra("BPCommentId", itemData.getBpCommentId());
                checkInIntent.putExtra("start_type", CHECK_IN_COMMENT);
                checkInIntent.putExtra("location_xy", locationXY);
                startActivity(checkInIntent);
                break;
            case R.id.rl_check_in_detail:
                Intent checkInIntent1 = new Intent(context, BPCommentDetailListActivity.class);
                checkInIntent1.putExtra("BPCommentId", itemData.getBpCommentId());
                checkInIntent1.putExtra("start_type", CHECK_IN_COMMENT);
                checkInIntent1.putExtra("location_xy", locationXY);
                startActivity(checkInIntent1);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a bottom popup with camera, local picture and cancel options, all handled by
     * actionsListener. The window is dimmed to half alpha while it shows. The dismiss listener
     * restores alpha 1 through the same attributes object, so every way of dismissing, including
     * an outside touch, undims the screen.
     */
    private void showAddDetailImgsDialog() {
        final View submenu = getLayoutInflater().inflate(R.layout.publish_invitation_create_layout, null);
        submenu.findViewById(R.id.camera).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.local_pic).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener);
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that outside touches, enabled on the next line, can
        // dismiss the popup.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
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
        // Anchored to the decor view at the bottom edge, and sized to full width and wrapped
        // height.
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Image URLs of the record for the waterfall screen, refilled on each successful fetch.
     */
    private List<String> waterFallImgs = new ArrayList<>();

    /**
     * Fetches every image URL of the record through BPCImgsGet. The list is handed to
     * WaterFallActivity through the static WaterfallImages.setImageUrls rather than the intent.
     * The screen opens only when the code is "0" and the list has at least one entry, and
     * otherwise the tap ends with just the spinner.
     */
    private void openWaterFallActivity() {
        showProgressView();
        RestManager.getIBPCommentModuleHandler()
                .loadBPCommentDetailWaterFall("BPCImgsGet",
                        itemData.getBpCommentId(),
                        1,
                        SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BPCommentWaterFallResult>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                    }

                    @Override
                    public void onNext(BPCommentWaterFallResult bpCommentWaterFallResult) {
                        hideProgressView();
                        if ("0".equals(bpCommentWaterFallResult.getCode())) {
                            List<BPCommentWaterFallResult.DataEntity> imgList = bpCommentWaterFallResult.getData();
                            if (imgList.size() != 0) {
                                waterFallImgs.clear();
                                for (BPCommentWaterFallResult.DataEntity item : imgList) {
                                    // Stores the URL as the server returned it, without adding
                                    // BASE_URL.
                                    waterFallImgs.add(item.getImg_url());
                                }
                                WaterfallImages.setImageUrls(waterFallImgs);
                                startActivity(new Intent(context, WaterFallActivity.class));
                            }
                        }
                    }
                });
    }

    /**
     * Builds the collection and report popup, wired to actionsListener1. The report entry is
     * hidden when isAuth is "1" and shown for any other value. The dim and restore logic matches
     * showAddDetailImgsDialog.
     */
    private void showAddCollectionDialog() {
        final View submenu = getLayoutInflater().inflate(R.layout.publish_ball_park_comment_collection, null);
        submenu.findViewById(R.id.menu_collection_view).setOnClickListener(actionsListener1);
        final View view = submenu.findViewById(R.id.menu_report_view);
        view.setOnClickListener(actionsListener1);
        submenu.findViewById(R.id.cancel).setOnClickListener(actionsListener1);

        if ("1".equals(itemData.getIsAuth())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        optionsWindow1 = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsWindow1.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow1.setOutsideTouchable(true);
        optionsWindow1.setAnimationStyle(R.style.OptionsPopStyle);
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
     * 添加收藏
     */
    private void createCollection() {
        // An empty uid means no user is signed in. The request is skipped and a login prompt is
        // shown.
        if (TextUtils.isEmpty(SocketChatService.getUid())) {
            Toast.makeText(context, "请您先登录", Toast.LENGTH_SHORT).show();
        } else {
            // The fixed arguments go to the Collect_insert call unchanged, with bp_comment_id from
            // the intent as the item being collected.
            RestManager.getIBPCommentModuleHandler()
                    .loadBPCommentCollectionResult("Collect_insert",
                            SocketChatService.getUid(),
                            "",
                            4,
                            bp_comment_id,
                            "",
                            "",
                            6,
                            SocketChatService.getToken())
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
                            // Code "0" means success, "00" shows the all_false resource through
                            // CustomToast, and any other code shows a plain failure toast.
                            if ("0".equals(bpCommentResult.getCode())) {
                                Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            } else if ("00".equals(bpCommentResult.getCode())) {
                                CustomToast.showToast(BPCommentDetailInfoActivity.this, R.string.all_false, 1000);
                            } else {
                                Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                            }
                            // actionsListener1 already dismisses and clears optionsWindow1 right
                            // after calling createCollection, so this check normally finds null.
                            // It dismisses only if the popup is still referenced.
                            if (null != optionsWindow1) {
                                optionsWindow1.dismiss();
                                optionsWindow1 = null;
                            }
                        }
                    });
        }
    }

    /**
     * Opens the approve screen for the current record and waits for a result under
     * APPROVE_BUSINESS. The screen is refreshed by onResume when the user returns.
     */
    private void approveBusiness() {
        Intent i = new Intent(context, BPCommentApproveBusinessActivity.class);
        i.putExtra("BPCommentId", itemData.getBpCommentId());
        startActivityForResult(i, APPROVE_BUSINESS);
    }

    /**
     * Maps the record's star string to five icons by exact string match. "3.5" gives three
     * btn_huangxing, one btn_banxing and one btn_huixing. Whole values match with or without ".0",
     * so "4" and "4.0" both light four. Empty, "0" and any value not on the half-step list, such
     * as "3.2", give five btn_huixing.
     */
    private void setStars() {
        String star = itemData.getStar();
        if (TextUtils.isEmpty(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huixing);
            iv_star_2.setImageResource(R.drawable.btn_huixing);
            iv_star_3.setImageResource(R.drawable.btn_huixing);
            iv_star_4.setImageResource(R.drawable.btn_huixing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("0.5".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_banxing);
            iv_star_2.setImageResource(R.drawable.btn_huixing);
            iv_star_3.setImageResource(R.drawable.btn_huixing);
            iv_star_4.setImageResource(R.drawable.btn_huixing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("1.0".equals(star) || "1".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_huixing);
            iv_star_3.setImageResource(R.drawable.btn_huixing);
            iv_star_4.setImageResource(R.drawable.btn_huixing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("1.5".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_banxing);
            iv_star_3.setImageResource(R.drawable.btn_huixing);
            iv_star_4.setImageResource(R.drawable.btn_huixing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("2.0".equals(star) || "2".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_star_3.setImageResource(R.drawable.btn_huixing);
            iv_star_4.setImageResource(R.drawable.btn_huixing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("2.5".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_star_3.setImageResource(R.drawable.btn_banxing);
            iv_star_4.setImageResource(R.drawable.btn_huixing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("3.0".equals(star) || "3".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_star_4.setImageResource(R.drawable.btn_huixing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("3.5".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_star_4.setImageResource(R.drawable.btn_banxing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("4.0".equals(star) || "4".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_star_4.setImageResource(R.drawable.btn_huangxing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("4.5".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_star_4.setImageResource(R.drawable.btn_huangxing);
            iv_star_5.setImageResource(R.drawable.btn_banxing);
        } else if ("5.0".equals(star) || "5".equals(star)) {
            iv_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_star_4.setImageResource(R.drawable.btn_huangxing);
            iv_star_5.setImageResource(R.drawable.btn_huangxing);
        } else {
            iv_star_1.setImageResource(R.drawable.btn_huixing);
            iv_star_2.setImageResource(R.drawable.btn_huixing);
            iv_star_3.setImageResource(R.drawable.btn_huixing);
            iv_star_4.setImageResource(R.drawable.btn_huixing);
            iv_star_5.setImageResource(R.drawable.btn_huixing);
        }
    }

    /**
     * Uses the same half-step mapping as setStars, applied to the comment's getSumScore and the
     * iv_comment_star icons. For example "2.5" gives two btn_huangxing, one btn_banxing and two
     * btn_huixing, and unmatched strings give five btn_huixing.
     */
    private void setFiendCommentStars(BPCommentDetailBody.DataEntity.BpCommentInfoEntity bpCommentInfoEntity) {
        String star = bpCommentInfoEntity.getSumScore();
        if (TextUtils.isEmpty(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("0.5".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_banxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("1.0".equals(star) || "1".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("1.5".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_banxing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("2.0".equals(star) || "2".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("2.5".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_3.setImageResource(R.drawable.btn_banxing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("3.0".equals(star) || "3".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("3.5".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_4.setImageResource(R.drawable.btn_banxing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("4.0".equals(star) || "4".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("4.5".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_5.setImageResource(R.drawable.btn_banxing);
        } else if ("5.0".equals(star) || "5".equals(star)) {
            iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huangxing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huangxing);
        } else {
            iv_comment_star_1.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_2.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        }
    }

    /**
     * Saves buffer so the camera output path survives a recreation of this activity while the
     * camera app is open. onCreate reads it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("buffer", buffer);
    }

    /**
     * Handles the camera and local picker results. Anything other than RESULT_OK is ignored, and
     * so is any other request code. Both paths start the upload and show the new thumbnails at
     * once, before the server confirms. A successful upload later empties the gallery and reloads
     * it from the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case SELECT_DETAIL_CAMERA_IMGS:
                    // The storage state is checked again now instead of using the start field,
                    // which holds the state from when the activity was constructed.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // pic is reused as a one-element list holding the camera output path.
                        // upLoadPicSelected later replaces its content with the processed file
                        // paths.
                        pic.clear();
                        pic.add(buffer);
                        upLoadPicSelected(pic);
                        final View view_camera = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ViewGroup.MarginLayoutParams source1 = new ViewGroup.MarginLayoutParams((int) width_height,
                                (int) width_height);
                        source1.topMargin = (int) margin_top;
                        source1.leftMargin = (int) margin_left;
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(source1);
                        // Inserted before iv_add_pic, like every thumbnail, so the add button
                        // stays last.
                        ll_gallery.addView(view_camera, ll_gallery.getChildCount() - 1, params1);
                        ImageView mImg1 = (ImageView) view_camera.findViewById(R.id.image_item);

                        final ImageView iv_delete_image1 = (ImageView) view_camera.findViewById(R.id.iv_delete_image);

                        // buffer is a local absolute path, so it is loaded without BASE_URL.
                        Glide.with(context)
                                .load(buffer)
                                .into(mImg1);

                        iv_delete_image1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int index = ll_gallery.indexOfChild(view_camera);
                                showConfirmDelDialog(index);
                                checkAddBtnState();
                            }
                        });
                        // Re-evaluates the 20-child limit after the new camera thumbnail was
                        // added.
                        checkAddBtnState();
                    }
                    break;
                case SELECT_DETAIL_LOCAL_IMGS:
                    // The picker returns its selection as a string list under the "paths" key of
                    // the result extras.
                    Bundle extras = data.getExtras();
                    ArrayList<String> imgPaths = extras.getStringArrayList("paths");
                    // imgs now refers to the picker's own list, and upLoadPicSelected rewrites
                    // that list in place.
                    imgs = imgPaths;

                    // The processed result comes back through observeOn(mainThread), which posts
                    // it to run after this method returns. The loop below therefore reads the
                    // picker's original paths.
                    upLoadPicSelected(imgs);

                    for (int i = 0; i <= imgs.size() - 1; i++) {
                        final View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
                        final ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
                        Glide.with(context)
                                .load(imgs.get(i))
                                .into(mImg);
                        iv_delete_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int index = ll_gallery.indexOfChild(view);
                                // Positions below businessSale_list.size() belong to server sale
                                // entries and need the server delete. Later positions are local,
                                // not yet reloaded thumbnails, which are only removed from the
                                // row.
                                if (index < businessSale_list.size()) {
                                    showConfirmDelDialog(index);
                                } else {
                                    ll_gallery.removeView(view);
                                }
                                checkAddBtnState();
                            }
                        });
                        ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams((int) width_height, (int)width_height);
                        source.topMargin = (int) margin_top;
                        source.leftMargin = (int) margin_left;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(source);
                        // Each picked image gets its own thumbnail in picker order, ahead of
                        // iv_add_pic.
                        ll_gallery.addView(view, ll_gallery.getChildCount() - 1, params);
                    }
                    checkAddBtnState();
                    break;
            }
        }
    }

    /**
     * Counts every child of ll_gallery, including iv_add_pic while it is attached. With 19
     * thumbnails plus the button the count is 20, so the button is hidden. With 18 thumbnails plus
     * the button the count is 19, so it is shown.
     */
    private void checkAddBtnState() {
        if (ll_gallery.getChildCount() >= 20) {
            iv_add_pic.setVisibility(View.GONE);
        } else {
            iv_add_pic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Absolute path the camera app is asked to write to. It is set by actionsListener, saved and
     * restored across recreation, and read in onActivityResult.
     */
    String buffer = null;

    /**
     * Refreshes texts and sections every time the screen comes back to the front, for example
     * after the approve or list screens. Because FLUSH is false the gallery thumbnails are not
     * rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBPCommentDetailInfo(false);
    }

    /**
     * Shows the first entry of getBpCommentInfo in the friend comment row. An empty list hides the
     * row and forces the title count to "0", whatever getFriendCommentCount returned. Otherwise
     * the title uses the server count, which can be larger than the single entry shown.
     */
    private void setFriendComment() {
        List<BPCommentDetailBody.DataEntity.BpCommentInfoEntity> bpCommentInfo = itemData.getBpCommentInfo();
        friendCommentCount = itemData.getFriendCommentCount();
        if (bpCommentInfo.size() == 0) {
            friendCommentCount = "0";
            rl_friend_comment_detail.setVisibility(View.GONE);
            tv_friend_comment_detail.setText("球友点评(" + friendCommentCount + ")");
        } else {
            rl_friend_comment_detail.setVisibility(View.VISIBLE);
            tv_friend_comment_detail.setText("球友点评(" + friendCommentCount + ")");

            Glide.with(context)
                    .load(RestManager.BASE_URL + bpCommentInfo.get(0).getUser_img())
                    .into(riv_head_portrait);
            tv_user_name.setText(bpCommentInfo.get(0).getUser_nickname());

            // Only the exact string "1" shows the VIP diamond, and any other value hides it.
            if ("1".equals(bpCommentInfo.get(0).getIsVIP())) {
                iv_diamond.setVisibility(View.VISIBLE);
            } else {
                iv_diamond.setVisibility(View.GONE);
            }
            setFiendCommentStars(bpCommentInfo.get(0));
            // Keeps the first 11 characters of the creation date string for display.
            tv_date.setText(bpCommentInfo.get(0).getBpCRTDATE().substring(0, 11));//截取到年月日
            tv_friend_comment.setText(bpCommentInfo.get(0).getBpNote());

            if (TextUtils.isEmpty(bpCommentInfo.get(0).getBpImgs())) {
                ll_friend_comment_images.setVisibility(View.GONE);
            } else {
                ll_friend_comment_images.setVisibility(View.VISIBLE);
                // BpImgs is a comma-separated list of relative paths. One to three entries fill
                // that many image views, and longer lists fill only the first three.
                String[] friendCommentImgs = bpCommentInfo.get(0).getBpImgs().split(",");
                switch (friendCommentImgs.length) {
                    case 1:
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[0])
                                .into(iv_friend_comment_image1);
                        break;
                    case 2:
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[0])
                                .into(iv_friend_comment_image1);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[1])
                                .into(iv_friend_comment_image2);
                        break;
                    case 3:
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[0])
                                .into(iv_friend_comment_image1);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[1])
                                .into(iv_friend_comment_image2);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[2])
                                .into(iv_friend_comment_image3);
                        break;
                    default:
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[0])
                                .into(iv_friend_comment_image1);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[1])
                                .into(iv_friend_comment_image2);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[2])
                                .into(iv_friend_comment_image3);
                        break;
                }

                // An empty cup score leaves the three cup views in whatever state they had before.
                if (!TextUtils.isEmpty(bpCommentInfo.get(0).getCupScoreString())){
                    LogHelper.showLog("CupScoreString不为零");
                    // Chooses cup icons by praise count in three tiers of three steps each. 1300
                    // falls in 1200 to 2499, so iv_cup2 and iv_cup1 show personal_level2_icon and
                    // iv_cup3 hides. 60 shows two personal_level3_icon. Counts below 5, including
                    // negative ones, hide all three.
                    int praiseCount = Integer.parseInt(bpCommentInfo.get(0).getCupScoreString());
                    if (praiseCount < 5) {
                        iv_cup3.setVisibility(View.INVISIBLE);
                        iv_cup2.setVisibility(View.INVISIBLE);
                        iv_cup1.setVisibility(View.INVISIBLE);
                    } else if (praiseCount >= 5 && praiseCount < 50) {
                        iv_cup3.setVisibility(View.INVISIBLE);
                        iv_cup2.setVisibility(View.INVISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 50 && praiseCount < 150) {
                        iv_cup3.setVisibility(View.INVISIBLE);
                        iv_cup2.setVisibility(View.VISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup2.setImageResource(R.drawable.personal_level3_icon);
                        iv_cup1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 150 && praiseCount < 500) {
                        iv_cup3.setVisibility(View.VISIBLE);
                        iv_cup2.setVisibility(View.VISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup3.setImageResource(R.drawable.personal_level3_icon);
                        iv_cup2.setImageResource(R.drawable.personal_level3_icon);
                        iv_cup1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 500 && praiseCount < 1200) {
                        iv_cup3.setVisibility(View.INVISIBLE);
                        iv_cup2.setVisibility(View.INVISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 1200 && praiseCount < 2500) {
                        iv_cup3.setVisibility(View.INVISIBLE);
                        iv_cup2.setVisibility(View.VISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup2.setImageResource(R.drawable.personal_level2_icon);
                        iv_cup1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 2500 && praiseCount < 4500) {
                        iv_cup3.setVisibility(View.VISIBLE);
                        iv_cup2.setVisibility(View.VISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup3.setImageResource(R.drawable.personal_level2_icon);
                        iv_cup2.setImageResource(R.drawable.personal_level2_icon);
                        iv_cup1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 4500 && praiseCount < 7000) {
                        iv_cup3.setVisibility(View.INVISIBLE);
                        iv_cup2.setVisibility(View.INVISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup1.setImageResource(R.drawable.personal_level1_icon);
                    } else if (praiseCount >= 7000 && praiseCount < 10000) {
                        iv_cup3.setVisibility(View.INVISIBLE);
                        iv_cup2.setVisibility(View.VISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup2.setImageResource(R.drawable.personal_level1_icon);
                        iv_cup1.setImageResource(R.drawable.personal_level1_icon);
                    } else if (praiseCount >= 10000) {
                        iv_cup3.setVisibility(View.VISIBLE);
                        iv_cup2.setVisibility(View.VISIBLE);
                        iv_cup1.setVisibility(View.VISIBLE);
                        iv_cup3.setImageResource(R.drawable.personal_level1_icon);
                        iv_cup2.setImageResource(R.drawable.personal_level1_icon);
                        iv_cup1.setImageResource(R.drawable.personal_level1_icon);
                    } else {
                        iv_cup3.setVisibility(View.INVISIBLE);
                        iv_cup2.setVisibility(View.INVISIBLE);
                        iv_cup1.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Mirrors setFriendComment for getBpCheckInfo, using the check-in row, title, avatar, VIP
     * diamond, date, note, images and cups. Unlike the friend comment, no star row is set. An
     * empty list hides the row and shows "0" in the title.
     */
    private void setCheckIn() {
        List<BPCommentDetailBody.DataEntity.BpCheckInfoEntity> bpCheckInfo = itemData.getBpCheckInfo();
        checkInCount = itemData.getCheckInCount();
        if (bpCheckInfo.size() == 0) {
            checkInCount = "0";
            rl_check_in_detail.setVisibility(View.GONE);
            tv_check_in_detail.setText("实地签到(" + checkInCount + ")");
        } else {
            rl_check_in_detail.setVisibility(View.VISIBLE);
            tv_check_in_detail.setText("实地签到(" + checkInCount + ")");

            Glide.with(context)
                    .load(RestManager.BASE_URL + bpCheckInfo.get(0).getUser_img())
                    .into(riv_head_portrait_check_in);

            tv_user_name_check_in.setText(bpCheckInfo.get(0).getUser_nickname());
            if ("1".equals(bpCheckInfo.get(0).getIsVIP())) {
                iv_diamond_check_in.setVisibility(View.VISIBLE);
            } else {
                iv_diamond_check_in.setVisibility(View.GONE);
            }
            // The first 11 characters of the date string are kept, as in the friend comment row.
            tv_date_check_in.setText(bpCheckInfo.get(0).getBpCRTDATE().substring(0, 11));
            tv_check_in_comment.setText(bpCheckInfo.get(0).getBpNote());

            if (TextUtils.isEmpty(bpCheckInfo.get(0).getBpImgs())) {
                ll_check_in_comment_images.setVisibility(View.GONE);
            } else {
                ll_check_in_comment_images.setVisibility(View.VISIBLE);
                // One to three comma-separated paths fill that many image views, and more than
                // three fill only the first three.
                String[] checkInImgs = bpCheckInfo.get(0).getBpImgs().split(",");
                switch (checkInImgs.length) {
                    case 1:
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[0])
                                .into(iv_check_in_comment_image1);
                        break;
                    case 2:
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[0])
                                .into(iv_check_in_comment_image1);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[1])
                                .into(iv_check_in_comment_image2);
                        break;
                    case 3:
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[0])
                                .into(iv_check_in_comment_image1);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[1])
                                .into(iv_check_in_comment_image2);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[2])
                                .into(iv_check_in_comment_image3);
                        break;
                    default:
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[0])
                                .into(iv_check_in_comment_image1);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[1])
                                .into(iv_check_in_comment_image2);
                        Glide.with(context)
                                .load(RestManager.BASE_URL + checkInImgs[2])
                                .into(iv_check_in_comment_image3);
                        break;
                }

                if (!TextUtils.isEmpty(bpCheckInfo.get(0).getCupScoreString())) {
                    LogHelper.showLog("CupScoreString不为零");
                    // The tiers match setFriendComment's. For example 8000 falls in 7000 to 9999
                    // and shows two personal_level1_icon, and 10000 or more shows three.
                    int praiseCount = Integer.parseInt(bpCheckInfo.get(0).getCupScoreString());
                    if (praiseCount < 5) {
                        iv_cup_check_in_3.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_2.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_1.setVisibility(View.INVISIBLE);
                    } else if (praiseCount >= 5 && praiseCount < 50) {
                        iv_cup_check_in_3.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_2.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 50 && praiseCount < 150) {
                        iv_cup_check_in_3.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_2.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_2.setImageResource(R.drawable.personal_level3_icon);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 150 && praiseCount < 500) {
                        iv_cup_check_in_3.setVisibility(View.VISIBLE);
                        iv_cup_check_in_2.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_3.setImageResource(R.drawable.personal_level3_icon);
                        iv_cup_check_in_2.setImageResource(R.drawable.personal_level3_icon);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 500 && praiseCount < 1200) {
                        iv_cup_check_in_3.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_2.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 1200 && praiseCount < 2500) {
                        iv_cup_check_in_3.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_2.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_2.setImageResource(R.drawable.personal_level2_icon);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 2500 && praiseCount < 4500) {
                        iv_cup_check_in_3.setVisibility(View.VISIBLE);
                        iv_cup_check_in_2.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_3.setImageResource(R.drawable.personal_level2_icon);
                        iv_cup_check_in_2.setImageResource(R.drawable.personal_level2_icon);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 4500 && praiseCount < 7000) {
                        iv_cup_check_in_3.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_2.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level1_icon);
                    } else if (praiseCount >= 7000 && praiseCount < 10000) {
                        iv_cup_check_in_3.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_2.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_2.setImageResource(R.drawable.personal_level1_icon);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level1_icon);
                    } else if (praiseCount >= 10000) {
                        iv_cup_check_in_3.setVisibility(View.VISIBLE);
                        iv_cup_check_in_2.setVisibility(View.VISIBLE);
                        iv_cup_check_in_1.setVisibility(View.VISIBLE);
                        iv_cup_check_in_3.setImageResource(R.drawable.personal_level1_icon);
                        iv_cup_check_in_2.setImageResource(R.drawable.personal_level1_icon);
                        iv_cup_check_in_1.setImageResource(R.drawable.personal_level1_icon);
                    } else {
                        iv_cup_check_in_3.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_2.setVisibility(View.INVISIBLE);
                        iv_cup_check_in_1.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Full-screen loading overlay, bound in initViews. showProgressView and hideProgressView only
     * switch its visibility.
     */
    View loadingView;

    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the bpcAuth guide when at least one EFirstLogin row has Bpc_first equal to 1, and the
     * query is limited to a single row. It needs eFirstLoginDao, so it runs after initViews.
     */
    private void loadGuide() {
        List<EFirstLogin> firstHome = eFirstLoginDao.queryBuilder().where(EFirstLoginDao.Properties.Bpc_first.eq(1)).limit(1).build().list();
        if (firstHome.size() != 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GuideFragment guideFragment = GuideFragment.newInstance("bpcAuth", false);
            // The guide replaces the content of R.id.content and is added to the back stack, so
            // the first back press removes the guide instead of closing this screen.
            fragmentTransaction.replace(R.id.content, guideFragment);
            fragmentTransaction.addToBackStack(null).commit();
        }
    }

    /**
     * One-element list with the camera output path, passed to upLoadPicSelected and rewritten by
     * it in place.
     */
    private ArrayList<String> pic = new ArrayList<>();
    /**
     * Picker result paths. The field is reassigned to the picker's list on each local pick.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    /**
     * Relative URLs of the current sale images in gallery order, passed whole to
     * ImageGalleryActivity for preview.
     */
    private ArrayList<String> imgServer = new ArrayList<>();
    /**
     * Storage state read once when the activity is constructed. The camera option compares against
     * it, while onActivityResult checks the state again.
     */
    final String start = Environment.getExternalStorageState();
    /**
     * Camera file name built from the current time in milliseconds, for example 12345.jpg when the
     * clock reads 12345, so each shot gets a new file.
     */
    String tempphontname;
    /**
     * Comma-joined uploaded paths, rebuilt from "" by onFileUploadDone and sent as the sale
     * images.
     */
    private String img = "";

    //添加图片弹窗的点击事件监听
    View.OnClickListener actionsListener = new View.OnClickListener() {
        // Handles the add-image popup. The local option opens the picker for a result, and the
        // camera option prepares an output file and starts the capture. After any option, the
        // trailing block dismisses the popup and clears optionsWindow, so showAddDetailImgsDialog
        // builds a new one next time.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.local_pic:
                    Intent i = new Intent(context, LocalImageChooseActivity.class);
                    // The picker is limited to one image per pick through the "count" extra.
                    i.putExtra("result_needed", false);
                    i.putExtra("count", 1);
                    i.putExtra("invitationNeeded", true);
                    startActivityForResult(i, SELECT_DETAIL_LOCAL_IMGS);
                    break;
                case R.id.camera:
                    if (start.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The photo folder is created before the camera runs, because the camera
                        // needs an existing directory for the output file.
                        File file = new File(Environment.getExternalStorageDirectory() + PHOTOPATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        buffer = null;
                        tempphontname = System.currentTimeMillis() + ".jpg";
                        buffer = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname;
                        // EXTRA_OUTPUT makes the camera write the full image to buffer's path.
                        // onActivityResult then reads that path instead of any data in the
                        // returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(buffer)));
                        startActivityForResult(intent, SELECT_DETAIL_CAMERA_IMGS);
                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
            }
            // A shared cleanup for every option. The null check covers the case where a branch
            // above already dismissed the window.
            if (null != optionsWindow) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    View.OnClickListener actionsListener1 = new View.OnClickListener() {
        // Handles the collection and report popup. The collection option calls createCollection.
        // The report option opens ReportKindCategoryActivity with bp_comment_id under "uid" and
        // type 9. The trailing block dismisses the popup and clears optionsWindow1.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_collection_view:
                    createCollection();
                    break;
                case R.id.menu_report_view:
                    Intent i = new Intent(context, ReportKindCategoryActivity.class);
                    i.putExtra("uid", bp_comment_id);
                    i.putExtra("type", 9);
                    startActivity(i);
                case R.id.cancel:
                    optionsWindow1.dismiss();
                    break;
            }
            if (null != optionsWindow1) {
                optionsWindow1.dismiss();
                optionsWindow1 = null;
            }
        }
    };

    /**
     * 压缩上传到服务器
     *
     * @param paths 图片的路径
     */
    private void upLoadPicSelected(ArrayList<String> paths) {
        // Empty lists are ignored. HelperUtility.rotateWithCompressImage emits the processed
        // files. The callback replaces the caller's list with their absolute paths in place, so
        // pic or imgs ends up holding them, and then uploads them. Failures are only logged, with
        // no toast and no spinner change.
        if (paths.size() != 0) {
            HelperUtility.rotateWithCompressImage(paths)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            // The list is cleared and refilled rather than replaced, so the
                            // caller's field sees the processed paths.
                            paths.clear();
                            for (File file : files
                                    ) {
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
    }

    /**
     * Shows the spinner while HelperUtility.uploadLocalPhotos runs and passes the emitted list of
     * strings to onFileUploadDone. onCompleted does nothing, so the spinner is hidden only by
     * onNext or onError.
     */
    private void goAheadUpload(ArrayList<String> paths) {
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
                        // An upload error only logs the exception and hides the spinner. The local
                        // thumbnails from onActivityResult stay in the row.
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
     * Joins the uploaded paths with commas, so ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg". A null or
     * empty list leaves img as "" and the BPCSaleAdd request is still sent. On code "0" the
     * gallery is emptied down to iv_add_pic and reloaded with FLUSH true, replacing the local
     * thumbnails with the server's list.
     */
    private void onFileUploadDone(List<String> urls) {
        img = "";
        if (urls != null && urls.size() > 0) {
            for (String path : urls) {
                // An empty img marks the first path, which is taken without a leading comma.
                if ("".equals(img)) {
                    img = path;
                } else {
                    img = img + "," + path;
                }
            }
        }
        RestManager.getIBPCommentModuleHandler()
                .loadBPCommentAddSaleResult("BPCSaleAdd",
                        SocketChatService.getUid(),
                        img,
                        "",
                        itemData.getBpCommentId(),
                        4,
                        SocketChatService.getToken())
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
                        if ("0".equals(bpCommentResult.getCode())) {
                            Toast.makeText(context, "恭喜您添加促销成功", Toast.LENGTH_SHORT).show();
                            ll_gallery.removeAllViews();
                            ll_gallery.addView(iv_add_pic);
                            loadBPCommentDetailInfo(true);
                        } else if ("00".equals(bpCommentResult.getCode())) {
                            // Code "00" shows the all_false string resource. Other non-zero codes
                            // show nothing and leave the row as it is.
                            CustomToast.showToast(BPCommentDetailInfoActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }
}
