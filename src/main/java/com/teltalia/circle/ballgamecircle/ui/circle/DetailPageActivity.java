/*
 * Shows one circle post in full after fetching it by the "mid" intent extra: author, text, link
 * card, location, an image grid of up to nine cells, likes as a portrait grid and comments as
 * inflated rows. onCreate binds views in mapLocalViews and then calls initData, which requests the
 * post and passes the response to updateViews. updateViews fills each section and attaches the
 * comment, like, delete and long-press handlers, so none of these actions can start before the
 * response arrives. Likes and comments change the screen first, then call the server, and on a "0"
 * result code send a local broadcast carrying a CommentNotifyData. A bottom bar switches between
 * the soft keyboard and an emoji pager whose height comes from a measured keyboard height.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.CommentNotifyData;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.ImageDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.LinkTextDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.SpaceCommentDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.SpaceMsgDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.SpaceMsgResponseDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.EmojiInputAdapter;
import com.teltalia.circle.ballgamecircle.ui.chat.EmojiInputChooseFragment;
import com.teltalia.circle.ballgamecircle.ui.contacts.WithPermissionContactsCheckActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.map.LocationCheckActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.CountMeasureTextView;
import com.teltalia.circle.ballgamecircle.widget.NoScrollView;
import com.teltalia.circle.ballgamecircle.widget.WithTouchClickSpan;
import com.teltalia.circle.ballgamecircle.widget.WithTouchLinkMovementMethod;
import com.teltalia.circle.ballgamecircle.widget.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the emoji fragment callbacks so the emoji pager built in mapLocalViews can insert
 * emojis into, and delete from, commentEditView.
 */
public class DetailPageActivity extends AppCompatActivity implements EmojiInputChooseFragment.OnFragmentInteractionListener{

    /**
     * Post id read from the intent in onCreate and sent with the load, add-comment and like
     * requests; deleting the post uses the loaded item's F_id instead.
     */
    String mid;
    /**
     * Full-screen loading indicator, shown by showProgressView for the length of the initial
     * request.
     */
    View loadingView;

    ScrollView scrollView;

    /**
     * The single edit box shared by direct comments and replies; onCommentAction clears it and
     * changes its hint for each target.
     */
    EditText commentEditView;
    /**
     * Send button whose click listener is replaced on every onCommentAction call, so a press
     * always targets the most recently opened comment or reply.
     */
    View sendCommentView;
    /**
     * Like button label; setUpViews sets it from selfPraise.
     */
    TextView tv_up;

    ImageView emojiSwitchView;
    /**
     * Bottom input bar; its on-screen position is what mesaureSoftInputHeight uses to work out the
     * keyboard height.
     */
    View inputContainerView;
    /**
     * Emoji pager container, shown in place of the keyboard and resized to softInputHeight before
     * it is shown.
     */
    View emojiInputContainerView;
    /**
     * Overlay that holds the input bar; visible only while a comment or reply is being written,
     * and any touch that reaches it closes it.
     */
    View commentEditContainerView;

    ImageView portraitView;
    TextView nameView;
    CountMeasureTextView textMsgView;
    View seperateView;
    View startCommentView;
    View startUpView;
    TextView textDateView;
    TextView deleteView;

    /**
     * Parent of both the likes grid and the comment list; it is hidden only when both are empty.
     */
    View commentContainerView;
    View likesContainerView;
    /**
     * The currently open options dialog, or null; each option handler dismisses it and clears the
     * field.
     */
    AlertDialog optionsChooseDialog;
    PopupWindow commentActionChooseWindow;

    View authNoticeView;
    TextView textLocationView;
    LinearLayout commentListView;
    NoScrollView likeListView;

    ImageView imageViewR11;
    ImageView imageViewR12;
    ImageView imageViewR13;

    ImageView imageViewR21;
    ImageView imageViewR22;
    ImageView imageViewR23;

    ImageView imageViewR31;
    ImageView imageViewR32;
    ImageView imageViewR33;

    /**
     * Edge length in pixels of every grid cell; zero until the first measureGridSize call computes
     * it, after which the same value is reused for all cells.
     */
    int gridSize;

    View row2;
    View row3;

    /**
     * The current user's own like entry, or null when the post is not liked by them; setUpViews
     * picks the button label from it and onLikeAction adds it to or removes it from praiseList.
     */
    CommentDetail selfPraise;

    /**
     * Last measured keyboard height in pixels; it stays 0 until mesaureSoftInputHeight has run,
     * and while it is 0 toggleEmojiInputView leaves the emoji panel at its layout height.
     */
    int softInputHeight;
    /**
     * True while the emoji panel is showing; updateEmojiInputView sets it only inside a runnable
     * delayed by 100 ms, so it trails the visibility request by that long.
     */
    boolean isAppendInputViewShow = false;

    FrameLayout linkContainerView;
    ImageView linkIconView;
    TextView linkTitleView;

    /**
     * Likes adapter; it holds the same list object as praiseList, so changes to that list show
     * only after notifyDataSetChanged.
     */
    PortraitAdapter adapter;
    /**
     * Mutated in place (clear, addAll, add, remove) and never reassigned, because PortraitAdapter
     * keeps a reference to this exact list.
     */
    List<CommentDetail> praiseList = new ArrayList<>();
    /**
     * Null until the first response arrives; onCommentAction and onLikeAction compare it with a
     * fixed id to block the action.
     */
    String F_user;//朋友圈发布者id号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_page);

        // mid has to be read before initData, because the load request sends it.
        mid = getIntent().getStringExtra("mid");
        mapLocalViews();
        initData();
    }
    /**
     * Shows the loader and requests the post on an IO thread, delivering results on the main
     * thread. retry(3) resubscribes up to three more times after an error, so at most four
     * attempts are made, and delay shifts each emission by 50 ms. The loader is hidden on the
     * first result, on completion or on the final error, so a failed load leaves an empty page and
     * no handlers.
     */
    private void initData() {
        showProgressView();
        RestManager.getSpaceFetcher()
                .loadTargetSpaceMsg("GetFriendInfoAndComment",mid, SocketChatService.getUid(),2,SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SpaceMsgResponseDetail>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideProgressView();
                    }

                    @Override
                    public void onNext(SpaceMsgResponseDetail spaceMsgResponseDetail) {
                        hideProgressView();
                        // F_user is stored before updateViews attaches the comment and like
                        // handlers, so the checks in those handlers always see the author id.
                        F_user=spaceMsgResponseDetail.getData().getF_user();
                        LogHelper.showLog("F_user==========================>"+F_user);
                        updateViews(spaceMsgResponseDetail.getData());
                        LogHelper.showLog(spaceMsgResponseDetail.getData().toString());
                    }
                });
    }

    /**
     * Sets the like button label from selfPraise; it runs after the load and again only after a
     * successful like or unlike request.
     */
    private void setUpViews() {
        if (selfPraise != null) {
            tv_up.setText(R.string.cancel_notice);
        } else {
            tv_up.setText(R.string.praise_notice);
        }
    }

    /**
     * Fills every section from one SpaceMsgDetail. Each section is shown when its data is present
     * and set to GONE otherwise, and click listeners are assigned fresh on each call. The comment
     * list is emptied before rows are added, so running this again does not duplicate comments.
     */
    private void updateViews(final SpaceMsgDetail item) {
        final LinkTextDetail linkTextDetail = item.getInfo_id();
        selfPraise = item.loadSelfPraise();
        setUpViews();

        startCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentAction(v);
            }
        });

        startUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeAction();
            }
        });

        // The delete action appears only on posts the current user sent, and it goes through a
        // confirmation dialog before any request is made.
        if (item.isSelfSendMsg()) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(item);
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }

        // When a permission rule is attached to the post, the notice opens the contacts permission
        // screen with the post's F_id and whether the rule is on.
        if (item.isAuthBinded()) {
            authNoticeView.setVisibility(View.VISIBLE);
            authNoticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DetailPageActivity.this, WithPermissionContactsCheckActivity.class);
                    i.putExtra("mid", item.getF_id());
                    i.putExtra("showPermissionOn", item.isAuthOn());
                    startActivity(i);
                }
            });
        } else {
            authNoticeView.setVisibility(View.GONE);
        }
        // Location row is shown only when an address text exists; the coordinates are read only
        // when the row is clicked.
        if (!TextUtils.isEmpty(item.getF_address_text())) {
            textLocationView.setVisibility(View.VISIBLE);
            textLocationView.setText(item.getF_address_text());
            textLocationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // F_address_location holds longitude before latitude: "116.4,39.9" gives lat
                    // "39.9" and lng "116.4". The value needs at least one comma, otherwise
                    // addr[1] is out of range.
                    String addr[] = item.getF_address_location().split(",");
                    Intent i = new Intent(DetailPageActivity.this, LocationCheckActivity.class);
                    i.putExtra("lat", addr[1]);
                    i.putExtra("lng", addr[0]);
                    i.putExtra("site", item.getF_address_text());
                    startActivity(i);
                }
            });
        } else {
            textLocationView.setVisibility(View.GONE);
        }
        // A link card replaces the image grid: the image layout further down runs only when
        // linkTextDetail is null.
        if(linkTextDetail!=null){
            linkContainerView.setVisibility(View.VISIBLE);
            linkTitleView.setText(linkTextDetail.getInfo_title());
            // Link icon loads from a resolved URL when one is given, and falls back to the bundled
            // web-link drawable when it is empty.
            if(!TextUtils.isEmpty(linkTextDetail.getImg_url())){
                Glide.with(this).load(HelperUtility.getAvailableUrl(linkTextDetail.getImg_url())).centerCrop().into(linkIconView);
            }
            else{
                Glide.with(this).load(R.drawable.web_link_icon).centerCrop().into(linkIconView);
            }
            linkContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DetailPageActivity.this,WebViewActivity.class);
                    String url = item.getInfo_id().getPage_url();
                    // A page URL that contains "http" anywhere is used as it is, and any other
                    // value is taken as relative and prefixed with BASE_URL. An empty URL adds no
                    // "url" extra at all.
                    if(!TextUtils.isEmpty(url)){
                        if(url.contains("http")){
                            i.putExtra("url", url);
                        }
                        else{
                            i.putExtra("url", RestManager.BASE_URL + url);
                        }
                    }
                    i.putExtra("uid",item.getF_user());
                    i.putExtra("title",item.getInfo_id().getInfo_title());
                    i.putExtra("icon",item.getInfo_id().getImg_url());
                    startActivity(i);
                }
            });
            linkContainerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Collect-link uses a different rule from the click: only F_type "2" gets
                    // BASE_URL prepended, and every other type passes page_url unchanged.
                    onLinkLongClick(item.getF_user(), item.getInfo_id().getInfo_title(),
                            item.getInfo_id().getImg_url(),(item.getF_type().equalsIgnoreCase("2")?
                                    RestManager.BASE_URL + item.getInfo_id().getPage_url():item.getInfo_id().getPage_url()));
                    return false;
                }
            });
        }
        else{
            linkContainerView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(item.getF_img())){
            Glide.with(this).load(RestManager.BASE_URL + item.getF_img()).into(portraitView);
        }
        nameView.setText(item.getF_nickname());
        // postDate stays null when parsing throws; the warning is logged and null is still passed
        // on to the time formatter.
        Date postDate = null;
        try {
            postDate = HelperUtility.parseStringDate(item.getCRTDATE());
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        textDateView.setText(HelperUtility.formatSpaceTimeInHuman(this, postDate));
        if (!TextUtils.isEmpty(item.getF_title())) {
            textMsgView.setVisibility(View.VISIBLE);
            // Emoji codes in the post text are turned into images before display; a long press
            // offers copy, collect and report for the raw title text.
            textMsgView.setText(HelperUtility.parseStrEmojis(this, item.getF_title()));
            textMsgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onTextLongClick(item.getF_user(), item.getF_title());
                    return false;
                }
            });
        } else {
            textMsgView.setVisibility(View.GONE);
        }
        // Images are laid out only when the list is non-empty and there is no link card. Each
        // count has its own arrangement: 1 gives one resized view, 4 a two-by-two block, and 2, 3
        // and 5 to 9 fill the cells row by row.
        final List<ImageDetail> imageDetails = item.getF_imgs();
        if (imageDetails != null && imageDetails.size() > 0) {
            if(linkTextDetail==null){
                if (imageDetails.size() == 1) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageViewR11.getLayoutParams();
                    ImageDetail imageDetail = imageDetails.get(0);
                    int width = imageDetail.getImg_width();
                    int height = imageDetail.getImg_height();
                    // The single image is resized only when the server gave a positive width and
                    // height. Its measured size is cached on the ImageDetail and computed through
                    // calculateMeasuredSize only when not yet set, and layout params are
                    // reassigned only when that size differs from the current one.
                    if(Math.min(width,height)>0){
                        if(imageDetail.getMeasuredHeight() - layoutParams.height != 0 ||
                                imageDetail.getMeasuredWidth() - layoutParams.width!=0){
                            if(imageDetail.getMeasuredHeight()<=0 || imageDetail.getMeasuredWidth()<=0){
                                imageDetail.calculateMeasuredSize(this,width,height);
                            }
                            layoutParams.width = imageDetail.getMeasuredWidth();
                            layoutParams.height = imageDetail.getMeasuredHeight();
                            imageViewR11.setLayoutParams(layoutParams);
                        }
                    }

                    // isShowAsCrop chooses centerCrop to fill the view, otherwise fitCenter to
                    // show the whole image inside the measured box.
                    if(imageDetail.isShowAsCrop()){
                        Glide.with(this).load(RestManager.BASE_URL + imageDetail.getImg_url()).centerCrop().into(imageViewR11);
                    }
                    else{
                        Glide.with(this).load(RestManager.BASE_URL + imageDetail.getImg_url()).fitCenter().into(imageViewR11);
                    }
                    // Single-image layout hides the other first-row cells and both lower rows, so
                    // only imageViewR11 stays in place.
                    imageViewR12.setVisibility(View.GONE);
                    imageViewR13.setVisibility(View.GONE);

                    row2.setVisibility(View.GONE);
                    row3.setVisibility(View.GONE);
                }
                else if(imageDetails.size()==4){
                    measureGridSize(imageViewR11, imageDetails.get(0).getImg_url());
                    measureGridSize(imageViewR12, imageDetails.get(1).getImg_url());
                    measureGridSize(imageViewR21, imageDetails.get(2).getImg_url());
                    measureGridSize(imageViewR22, imageDetails.get(3).getImg_url());

                    imageViewR12.setVisibility(View.VISIBLE);
                    row2.setVisibility(View.VISIBLE);
                    imageViewR21.setVisibility(View.VISIBLE);
                    imageViewR22.setVisibility(View.VISIBLE);

                    imageViewR13.setVisibility(View.GONE);
                    imageViewR23.setVisibility(View.GONE);

                    row3.setVisibility(View.GONE);

                }
                else {
                    // These cases fill cells row by row and hide the rest, always calling
                    // measureGridSize so each cell is a gridSize square. A count above nine
                    // matches no case, so no cell is resized or loaded. R11 is never made visible
                    // here, so it keeps its layout visibility.
                    switch (imageDetails.size()) {
                        case 3:
                            imageViewR12.setVisibility(View.VISIBLE);
                            imageViewR13.setVisibility(View.VISIBLE);

                            measureGridSize(imageViewR11, imageDetails.get(0).getImg_url());
                            measureGridSize(imageViewR12, imageDetails.get(1).getImg_url());
                            measureGridSize(imageViewR13, imageDetails.get(2).getImg_url());

                            row2.setVisibility(View.GONE);
                            row3.setVisibility(View.GONE);

                            break;
                        case 2:
                            imageViewR12.setVisibility(View.VISIBLE);

                            measureGridSize(imageViewR11, imageDetails.get(0).getImg_url());
                            measureGridSize(imageViewR12, imageDetails.get(1).getImg_url());

                            imageViewR13.setVisibility(View.GONE);
                            row2.setVisibility(View.GONE);
                            row3.setVisibility(View.GONE);
                            break;
                        case 5:
                            imageViewR12.setVisibility(View.VISIBLE);
                            imageViewR13.setVisibility(View.VISIBLE);
                            row2.setVisibility(View.VISIBLE);
                            imageViewR21.setVisibility(View.VISIBLE);
                            imageViewR22.setVisibility(View.VISIBLE);


                            measureGridSize(imageViewR11, imageDetails.get(0).getImg_url());
                            measureGridSize(imageViewR12, imageDetails.get(1).getImg_url());
                            measureGridSize(imageViewR13, imageDetails.get(2).getImg_url());
                            measureGridSize(imageViewR21, imageDetails.get(3).getImg_url());
                            measureGridSize(imageViewR22, imageDetails.get(4).getImg_url());

                            imageViewR23.setVisibility(View.GONE);
                            row3.setVisibility(View.GONE);

                            break;
                        case 6:
                            imageViewR12.setVisibility(View.VISIBLE);
                            imageViewR13.setVisibility(View.VISIBLE);
                            row2.setVisibility(View.VISIBLE);
                            imageViewR21.setVisibility(View.VISIBLE);
                            imageViewR22.setVisibility(View.VISIBLE);
                            imageViewR23.setVisibility(View.VISIBLE);


                            measureGridSize(imageViewR11, imageDetails.get(0).getImg_url());
                            measureGridSize(imageViewR12, imageDetails.get(1).getImg_url());
                            measureGridSize(imageViewR13, imageDetails.get(2).getImg_url());
                            measureGridSize(imageViewR21, imageDetails.get(3).getImg_url());
                            measureGridSize(imageViewR22, imageDetails.get(4).getImg_url());
                            measureGridSize(imageViewR23, imageDetails.get(5).getImg_url());

                            row3.setVisibility(View.GONE);

                            break;
                        case 7:
                            imageViewR12.setVisibility(View.VISIBLE);
                            imageViewR13.setVisibility(View.VISIBLE);
                            row2.setVisibility(View.VISIBLE);
                            imageViewR21.setVisibility(View.VISIBLE);
                            imageViewR22.setVisibility(View.VISIBLE);
                            imageViewR23.setVisibility(View.VISIBLE);
                            row3.setVisibility(View.VISIBLE);
                            imageViewR31.setVisibility(View.VISIBLE);


                            measureGridSize(imageViewR11, imageDetails.get(0).getImg_url());
                            measureGridSize(imageViewR12, imageDetails.get(1).getImg_url());
                            measureGridSize(imageViewR13, imageDetails.get(2).getImg_url());
                            measureGridSize(imageViewR21, imageDetails.get(3).getImg_url());
                            measureGridSize(imageViewR22, imageDetails.get(4).getImg_url());
                            measureGridSize(imageViewR23, imageDetails.get(5).getImg_url());
                            measureGridSize(imageViewR31, imageDetails.get(6).getImg_url());

                            imageViewR32.setVisibility(View.GONE);
                            imageViewR33.setVisibility(View.GONE);

                            break;
                        case 8:
                            imageViewR12.setVisibility(View.VISIBLE);
                            imageViewR13.setVisibility(View.VISIBLE);
                            row2.setVisibility(View.VISIBLE);
                            imageViewR21.setVisibility(View.VISIBLE);
                            imageViewR22.setVisibility(View.VISIBLE);
                            imageViewR23.setVisibility(View.VISIBLE);
                            row3.setVisibility(View.VISIBLE);
                            imageViewR31.setVisibility(View.VISIBLE);
                            imageViewR32.setVisibility(View.VISIBLE);

                            measureGridSize(imageViewR11, imageDetails.get(0).getImg_url());
                            measureGridSize(imageViewR12, imageDetails.get(1).getImg_url());
                            measureGridSize(imageViewR13, imageDetails.get(2).getImg_url());
                            measureGridSize(imageViewR21, imageDetails.get(3).getImg_url());
                            measureGridSize(imageViewR22, imageDetails.get(4).getImg_url());
                            measureGridSize(imageViewR23, imageDetails.get(5).getImg_url());
                            measureGridSize(imageViewR31, imageDetails.get(6).getImg_url());
                            measureGridSize(imageViewR32, imageDetails.get(7).getImg_url());

                            imageViewR33.setVisibility(View.GONE);

                            break;
                        case 9:
                            imageViewR12.setVisibility(View.VISIBLE);
                            imageViewR13.setVisibility(View.VISIBLE);
                            row2.setVisibility(View.VISIBLE);
                            imageViewR21.setVisibility(View.VISIBLE);
                            imageViewR22.setVisibility(View.VISIBLE);
                            imageViewR23.setVisibility(View.VISIBLE);
                            row3.setVisibility(View.VISIBLE);
                            imageViewR31.setVisibility(View.VISIBLE);
                            imageViewR32.setVisibility(View.VISIBLE);
                            imageViewR33.setVisibility(View.VISIBLE);

                            measureGridSize(imageViewR11, imageDetails.get(0).getImg_url());
                            measureGridSize(imageViewR12, imageDetails.get(1).getImg_url());
                            measureGridSize(imageViewR13, imageDetails.get(2).getImg_url());
                            measureGridSize(imageViewR21, imageDetails.get(3).getImg_url());
                            measureGridSize(imageViewR22, imageDetails.get(4).getImg_url());
                            measureGridSize(imageViewR23, imageDetails.get(5).getImg_url());
                            measureGridSize(imageViewR31, imageDetails.get(6).getImg_url());
                            measureGridSize(imageViewR32, imageDetails.get(7).getImg_url());
                            measureGridSize(imageViewR33, imageDetails.get(8).getImg_url());

                            break;
                    }
                }
                // urls follow the server order, so index n is the nth image; the listeners turn a
                // view id back into that index.
                final ArrayList<String> urls = new ArrayList<>();
                for (ImageDetail imageDetail : imageDetails) {
                    urls.add(imageDetail.getImg_url());
                }
                // One click listener and one long-click listener are shared by every cell, and
                // each tells cells apart by view id.
                ImageActionListener imageActionListener = new ImageActionListener(urls);
                ImageLongActionListener imageLongActionListener = new ImageLongActionListener(item.getF_user(), urls);
                imageViewR11.setOnClickListener(imageActionListener);
                imageViewR11.setOnLongClickListener(imageLongActionListener);

                // Only visible cells get listeners; R11 is always wired because every layout above
                // uses it.
                if (imageViewR12.getVisibility() == View.VISIBLE) {
                    imageViewR12.setOnClickListener(imageActionListener);
                    imageViewR12.setOnLongClickListener(imageLongActionListener);
                }
                if (imageViewR13.getVisibility() == View.VISIBLE) {
                    imageViewR13.setOnClickListener(imageActionListener);
                    imageViewR13.setOnLongClickListener(imageLongActionListener);

                }
                if (imageViewR21.getVisibility() == View.VISIBLE) {
                    imageViewR21.setOnClickListener(imageActionListener);
                    imageViewR21.setOnLongClickListener(imageLongActionListener);
                }
                if (imageViewR22.getVisibility() == View.VISIBLE) {
                    imageViewR22.setOnClickListener(imageActionListener);
                    imageViewR22.setOnLongClickListener(imageLongActionListener);
                }
                if (imageViewR23.getVisibility() == View.VISIBLE) {
                    imageViewR23.setOnClickListener(imageActionListener);
                    imageViewR23.setOnLongClickListener(imageLongActionListener);
                }
                if (imageViewR31.getVisibility() == View.VISIBLE) {
                    imageViewR31.setOnClickListener(imageActionListener);
                    imageViewR31.setOnLongClickListener(imageLongActionListener);

                }
                if (imageViewR32.getVisibility() == View.VISIBLE) {
                    imageViewR32.setOnClickListener(imageActionListener);
                    imageViewR32.setOnLongClickListener(imageLongActionListener);

                }
                if (imageViewR33.getVisibility() == View.VISIBLE) {
                    imageViewR33.setOnClickListener(imageActionListener);
                    imageViewR33.setOnLongClickListener(imageLongActionListener);

                }
            }
        }

        // Rows are removed first so that a repeated updateViews does not stack old comment rows
        // under new ones.
        commentListView.removeAllViews();
        SpaceCommentDetail commentDetails = item.getF_comment();
        if (commentDetails != null) {
            // praise_info must be non-null here. When it is empty, praiseList and the likes
            // container are left as they were.
            if (commentDetails.getPraise_info().size() > 0) { //如果有人点赞 显示点赞列表
                commentContainerView.setVisibility(View.VISIBLE);
                likesContainerView.setVisibility(View.VISIBLE);
                // Cleared and refilled in place rather than replaced, because the adapter reads
                // this same list.
                praiseList.clear();
                praiseList.addAll(commentDetails.getPraise_info());
                adapter.notifyDataSetChanged();

            }
            // The container becomes visible only when at least one comment exists; each row is
            // built with buildCommentView, which flags the first row as it is added.
            for (CommentDetail detail : commentDetails.getComment_info()) {//遍历评论信息
                commentContainerView.setVisibility(View.VISIBLE);
                commentListView.addView(buildCommentView(detail));
            }
            // The separator is shown only when likes and comments are both present; with no
            // comments the list view itself is also hidden.
            if (praiseList.size() > 0 && commentListView.getChildCount() > 0) {
                seperateView.setVisibility(View.VISIBLE);
            } else {
                seperateView.setVisibility(View.GONE);
                if (commentListView.getChildCount() <= 0) {
                    commentListView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * The three long-press wrappers pass a content type, 0 for a link, 1 for an image and 2 for
     * text, which also becomes the "type" extra on the report screen.
     */
    private void onLinkLongClick(String ownerUid, String title, String icon, String url){
        showOptionsChooseDialog(ownerUid, title, icon, url, 0);
    }

    private void onTextLongClick(String ownerUid, String title){
        showOptionsChooseDialog(ownerUid, title, null, null, 2);
    }

    private void onImgLongClick(String ownerUid, String url){
        showOptionsChooseDialog(ownerUid, null, null, url, 1);
    }

    /**
     * Builds the comment menu. The delete entry exists only for the user's own comments, so for an
     * own comment the indexes are copy 0, delete 1, report 2, and for anyone else's they are copy
     * 0, report 1.
     */
    private void showCommentOptionsChooseDialog(final CommentDetail detail, final View view){
        List<String> options = new ArrayList<>();
        final boolean isSelfComment = detail.getCommenterId().equals(SocketChatService.getUid());
        options.add(getString(R.string.options_copy));
        if(isSelfComment){
            options.add(getString(R.string.options_delete));
        }
        options.add(getString(R.string.options_report));

        String []opStrs = new String[options.size()];
        options.toArray(opStrs);
        optionsChooseDialog = new AlertDialog.Builder(this).setItems(
                opStrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        goCopyActions(detail.getComment_text());
                        break;
                    // For another user's comment, index 1 is report, so the case falls through to
                    // case 2 when isSelfComment is false; for an own comment it deletes and
                    // breaks.
                    case 1:
                        if(isSelfComment){
                            tryDeleteComment(detail, view);
                            break;
                        }
                    case 2:
                        Intent i = new Intent(DetailPageActivity.this, ReportKindCategoryActivity.class);
                        // Report is always about the commenter, whichever option index led here.
                        i.putExtra("uid", detail.getCommenterId()); //评论人id
                        startActivity(i);
                        break;
                }
                // Dismissed and nulled after any choice, so the field only ever points at a dialog
                // that is still open.
                if(optionsChooseDialog!=null){
                    optionsChooseDialog.dismiss();
                    optionsChooseDialog = null;
                }
            }
        }).create();
        optionsChooseDialog.setCanceledOnTouchOutside(true);
        optionsChooseDialog.show();
    }

    /**
     * Deletes a comment on the server. The row is removed from commentListView only on code "0",
     * code "00" shows a failure toast, and other codes and errors change nothing on screen. view
     * is the whole row returned by buildCommentView.
     */
    private void tryDeleteComment(final CommentDetail detail, final View view){
        RestManager.getSpaceFetcher()
                .deleteComment("DelCommentById",detail.getComment_id(),1, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> resultMap) {
                        if ("0".equals(resultMap.get("code"))) {
                            commentListView.removeView(view);
                        } else if ("00".equals(resultMap.get("code"))) {
                            CustomToast.showToast(DetailPageActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }

    /**
     * Builds the menu for a long-pressed link, image or text. Only text (contentType 2) gets a
     * copy entry, so text gets copy 0, collect 1, report 2, while links and images get collect 0,
     * report 1.
     */
    private void showOptionsChooseDialog(final String ownerUid, final String trxt, final String iconUrl, final String url, final int contentType){
        List<String> options = new ArrayList<>();
        final boolean textCopy = contentType==2;
        if(textCopy){
            options.add(getString(R.string.options_copy));
        }
        options.add(getString(R.string.options_collect));
        options.add(getString(R.string.options_report));

        String []opStrs = new String[options.size()];
        options.toArray(opStrs);
        optionsChooseDialog = new AlertDialog.Builder(this).setItems(
                opStrs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Falls through on purpose so one switch serves both layouts. Without copy, which
                // 0 skips case 0, enters case 1 because which==0, and collects; which 1 fails the
                // case 1 test and falls to report. With copy, 0 copies, 1 collects and 2 reports.
                switch (which){
                    case 0:
                        if(textCopy){
                            goCopyActions(trxt);
                            break;
                        }
                    case 1:
                        if(textCopy || which==0){
                            // Collect is sent to the handler for the content type, which fixes the
                            // collection kind code used by goCollectActions.
                            switch (contentType){
                                case 0:
                                    goCollectLinkActions(ownerUid, trxt, iconUrl, url);
                                    break;
                                case 1:
                                    goCollectImgActions(ownerUid, url);
                                    break;
                                case 2:
                                    goCollectTextActions(ownerUid, trxt);
                                    break;
                            }
                            break;
                        }
                    case 2:
                        Intent i = new Intent(DetailPageActivity.this, ReportKindCategoryActivity.class);
                        i.putExtra("uid", ownerUid);
                        i.putExtra("type", contentType);
                        startActivity(i);
                        break;
                }
                if(optionsChooseDialog!=null){
                    optionsChooseDialog.dismiss();
                    optionsChooseDialog = null;
                }
            }
        }).create();
        optionsChooseDialog.setCanceledOnTouchOutside(true);
        optionsChooseDialog.show();
    }

    /**
     * Sends a collect request with the kind code from the wrapper methods: 3 for a link, 2 for an
     * image, 1 for text. Code "0" shows a success snackbar and "00" a failure one, both anchored
     * on portraitView; errors are only logged.
     */
    private void goCollectActions(String ownerUid, String title, String iconUrl, String url, int type){
        RestManager.getOnlineHandler()
                .addToCollection("Collect_insert",SocketChatService.getUid(),
                        title, type, ownerUid, iconUrl, url, 6, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> resultMap) {
                        if ("0".equals(resultMap.get("code"))) {
                            Snackbar.make(portraitView, R.string.collect_success_notice, Snackbar.LENGTH_SHORT).show();
                        } else if ("00".equals(resultMap.get("code"))) {
                            Snackbar.make(portraitView, R.string.all_false, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void goCollectLinkActions(String ownerUid, String title, String iconUrl, String url){
        goCollectActions(ownerUid, title, iconUrl, url, 3);
    }

    private void goCollectImgActions(String ownerUid, String url){
        goCollectActions(ownerUid, null, null, url, 2);
    }

    private void goCollectTextActions(String ownerUid, String text){
        goCollectActions(ownerUid, text, null, null, 1);
    }

    /**
     * Copies the text through HelperUtility.loadClipData and confirms with a snackbar; the copied
     * text is the raw string, including emoji codes.
     */
    private void goCopyActions(String text){
        HelperUtility.loadClipData(this, text);
        Snackbar.make(portraitView, R.string.copy_success_notice, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Asks for confirmation before deleting the post; the negative button has no listener and only
     * closes the dialog.
     */
    private void showConfirmDialog(final SpaceMsgDetail item){
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.notice_title).setMessage(R.string.delete_confirm_notice)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeleteMsg(item.getF_id());
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Deletes the post by the item's F_id and closes the screen on code "0"; code "00" shows a
     * toast, and errors only print a stack trace, so the page stays open.
     */
    private void onDeleteMsg(String mid){//删除动态
        RestManager.getSpaceFetcher()
                .deleteTargetMsg("CircleOfFriends_Del",mid,SocketChatService.getUid(),SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Map<String, String> resultMap) {
                        if ("0".equals(resultMap.get("code"))) {
                            finish();
                        } else if ("00".equals(resultMap.get("code"))) {
                            CustomToast.showToast(DetailPageActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }


    @Override
    public void onEmojiChoose(String emoji, int group) {//选择输入表情
        if(group==1){
            commentEditView.append(HelperUtility.parseStrEmojis(this,emoji));
        }
    }

    @Override
    public void onDeleteChecked() {
        // Sends a DEL key-down event to the edit box, so deletion follows normal backspace rules
        // at the cursor instead of editing the text directly.
        commentEditView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

    }


    /**
     * Opens the gallery with the full url list and the tapped index, replacing the default
     * transition with a fade.
     */
    void onImageChecked(View shareElement, ArrayList<String> urls, int index) {
        Intent i = new Intent(this, ImageGalleryActivity.class);
        i.putExtra("urls", urls);
        i.putExtra("index", index);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A plain comment is a reply with no target, so both paths share the same logic.
     */
    private void onCommentAction(final View view) {//点击评论按钮
        onCommentAction(view, null);
    }

    /**
     * Shows the input bar for a comment (reply null) or a reply to a given comment, opens the
     * keyboard, scrolls the anchor to sit above the input, and wires the send button for this
     * target. When F_user equals the fixed id, only a snackbar is shown.
     */
    private void onCommentAction(final View anchor, final CommentDetail reply) {
        if("1000000000000000089".equals(F_user)){//该账号的朋友圈评论关闭
            Snackbar.make(portraitView, R.string.allow_false_comment, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The anchor's window Y is read before the input bar and keyboard appear, because both
        // later move and shrink the visible area.
        final int startY;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        startY = location[1];
        commentEditContainerView.setVisibility(View.VISIBLE);
        // Each opening clears any unsent text and sets a hint that names the reply target, if
        // there is one.
        commentEditView.setText("");
        if (reply != null) {
            commentEditView.setHint(getString(R.string.reply_to_notice) + reply.getCommenterName());
        } else {
            commentEditView.setHint(getString(R.string.comment_to_notice));
        }
        // Focus and the keyboard wait 100 ms after the bar becomes visible, and the scroll waits
        // another 300 ms so the keyboard has resized the window before the edit box is measured.
        commentEditView.postDelayed(new Runnable() {//弹出软键盘
            @Override
            public void run() {
                commentEditView.requestFocus();
                HelperUtility.showSoftIM(DetailPageActivity.this, commentEditView);
                commentEditView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        commentEditView.getLocationInWindow(location);
                        int endY = location[1];
                        // The anchor's bottom ends up level with the edit box top. For example, an
                        // anchor at y 900 that is 60 px tall, with the edit box at y 600, gives a
                        // scroll of 900 - 600 + 60 = 360.
                        scrollView.scrollBy(0, startY - endY + anchor.getHeight());
                    }
                }, 300);
            }
        }, 100);

        // Assigned on every call so the captured reply is always the target opened last; an
        // earlier target's listener is dropped.
        sendCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is used; empty or whitespace-only input does nothing and leaves the
                // bar open.
                String commentStr = commentEditView.getText().toString().trim();
                if(!TextUtils.isEmpty(commentStr)){
                    commentEditView.setText("");
                    CommentDetail commentDetail;
                    if (reply == null) {//直接评论
                        commentDetail = new CommentDetail().selfComment(DetailPageActivity.this,commentStr);
                    } else {//回复评论
                        commentDetail = new CommentDetail().replyComment(DetailPageActivity.this,commentStr,reply.getCommenterName(),reply.getCommenterId());
                    }
                    // The user's portrait comes from the local contact table; when no row matches,
                    // the new comment keeps whatever portrait CommentDetail sets by default.
                    EContact selfInfo = loadSelfContact();
                    if (selfInfo != null) {
                        commentDetail.setSelfPortrait(selfInfo.getPortrait());
                    }

                    // The row is added before the server answers. A later failure shows a toast or
                    // a log line, but the optimistic row stays.
                    commentContainerView.setVisibility(View.VISIBLE);
                    commentListView.setVisibility(View.VISIBLE);
                    commentListView.addView(buildCommentView(commentDetail));
                    // The scroll to the bottom is delayed 300 ms so the added row has been laid
                    // out and is included.
                    commentListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 300);

                    HelperUtility.hideSoftIM(DetailPageActivity.this, commentEditView);
                    commentEditContainerView.setVisibility(View.GONE);//隐藏评论窗口
                    // A direct comment sends the user's own uid as the target and null as the
                    // replier; a reply sends the replied commenter's id as the target and the
                    // user's uid as the replier. retry(3) can resend the comment up to three more
                    // times after errors.
                    RestManager.getSpaceFetcher()//添加评论请求
                            .addComment("addComment",mid,reply==null?SocketChatService.getUid():reply.getCommenterId(),commentStr,reply==null?null:SocketChatService.getUid(),SocketChatService.getToken())
                            .retry(3)
                            .delay(50, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Map<String, String>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogHelper.showWarning(e);
                                }

                                @Override
                                public void onNext(Map<String, String> resultMap) {
                                    // Code "0" broadcasts a CommentNotifyData with the same two
                                    // ids and a true flag, which marks a comment rather than a
                                    // like.
                                    if ("0".equals(resultMap.get("code"))) {//更新评论
                                        Intent i = new Intent("com.friendscircle.utility.status_publish");
                                        CommentNotifyData notifyData = new CommentNotifyData(mid, reply==null?SocketChatService.getUid():reply.getCommenterId(),
                                                reply==null?null:SocketChatService.getUid(), true);
                                        i.putExtra("data", notifyData);
                                        LocalBroadcastManager.getInstance(DetailPageActivity.this).sendBroadcast(i);
                                    } else if ("00".equals(resultMap.get("code"))) {
                                        CustomToast.showToast(DetailPageActivity.this, R.string.all_false, 1000);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Looks up the current user's contact row by uid, reading at most one row; returns null when
     * the table has no such row.
     */
    private EContact loadSelfContact(){//获取自己的信息
        List<EContact> contacts = DaoManager.getInstance(this).getSession().getEContactDao().queryBuilder()
                .where(EContactDao.Properties.Uid.eq(SocketChatService.getUid()))
                .limit(1).build().list();
        return contacts.size()>0?contacts.get(0):null;
    }

    /**
     * Toggles the user's like. The list and containers change at once, then the server is told;
     * the button label changes only after a "0" result. When F_user equals the fixed id, only a
     * snackbar is shown.
     */
    private void onLikeAction() {//点赞
        if("1000000000000000089".equals(F_user)){//该账号的朋友圈点赞关闭
            Snackbar.make(portraitView, R.string.allow_false_praise, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Liking adds a new own entry with the stored portrait and makes both containers visible.
        if (selfPraise == null) {
            commentContainerView.setVisibility(View.VISIBLE);
            likesContainerView.setVisibility(View.VISIBLE);
            selfPraise = new CommentDetail().addPraise(this);
            EContact selfContact = loadSelfContact();
            if(selfContact!=null){
                selfPraise.setSelfPortrait(selfContact.getPortrait());
            }
            praiseList.add(selfPraise);
        } else {
            // Unliking removes the entry through List.remove (an equals match). When no likes
            // remain the likes grid is hidden, and the whole container is hidden too if there are
            // also no comments.
            praiseList.remove(selfPraise);
            selfPraise = null;
            if(praiseList.size()<=0){
                likesContainerView.setVisibility(View.GONE);
                if(commentListView.getChildCount()<=0){
                    commentContainerView.setVisibility(View.GONE);
                }
            }
        }
        adapter.notifyDataSetChanged();


        // The flag is read after the toggle, so 1 means the user now likes the post and 0 means
        // the like was removed.
        RestManager.getSpaceFetcher()//点赞还是取消点赞网络请求
                .dealWithLike("addComment",mid,SocketChatService.getUid(),selfPraise!=null?1:0,SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> resultMap) {
                        if ("0".equals(resultMap.get("code"))) {//更新点赞
                            Intent i = new Intent("com.friendscircle.utility.status_publish");
                            // The broadcast carries the user's uid, no replier and a false flag,
                            // marking a like change rather than a comment.
                            CommentNotifyData notifyData = new CommentNotifyData(mid, SocketChatService.getUid(),
                                    null, false);
                            i.putExtra("data", notifyData);
                            LocalBroadcastManager.getInstance(DetailPageActivity.this).sendBroadcast(i);
                            // The label is refreshed only here, so after a failed request the list
                            // shows the new state while the button keeps the old label.
                            setUpViews();
                        }
                    }
                });
    }

    /**
     * Inflates one comment row: a linked name line, emoji-rendered text, time and portrait.
     * Tapping the text starts a reply to this comment, a long press opens the comment menu with
     * this row so a delete can remove it, and tapping the portrait opens the commenter's profile.
     */
    private View buildCommentView(final CommentDetail detail) {
        final View view = getLayoutInflater().inflate(R.layout.comment_item_with_portrait_layout, null);
        View indicatorView = view.findViewById(R.id.comment_indicator_view);
        // The indicator is shown only on the first row, decided from the child count before this
        // row is added, so rows must be built and added one at a time.
        if (commentListView.getChildCount() <= 0) {
            indicatorView.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.comment_view).setOnClickListener(new View.OnClickListener() {//评论文本点击事件
            @Override
            public void onClick(View v) {
                onCommentAction(v, detail);//回复 或评论其他人
            }
        });
        view.findViewById(R.id.comment_view).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCommentOptionsChooseDialog(detail, view);
                return false;
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.comment_name_view);//评论人名字
        TextView commentStrView = (TextView) view.findViewById(R.id.comment_text_view);//评论文本
        ImageView portraitView = (ImageView) view.findViewById(R.id.portrait_view);//评论头像
        TextView commentDateView = (TextView) view.findViewById(R.id.comment_date_view);//评论时间
        // When the date fails to parse, the warning is logged and the date view keeps its layout
        // text.
        try {
            commentDateView.setText(HelperUtility.formatMessageTimeInHuman(this,
                    HelperUtility.parseStringDate(detail.getCRTDATE())));
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        // Builds "name: " or "replier + reply notice + target: " and records span bounds. For
        // example, with names "Ann" and "Bo" and a four-character notice, the text is "AnnxxxxBo:
        // ", giving end1 3, start2 7 and end2 9.
        StringBuilder comment = new StringBuilder("");
        int end1 = 0;
        int start2 = 0;
        int end2 = 0;
        if(detail.isTextReply()){
            comment.append(detail.getReplay_username());
        }
        else{
            comment.append(detail.getComment_username());
        }
        end1 = comment.length();
        if(detail.isTextReply()){
            comment.append(getString(R.string.reply_to_notice));
            start2 = comment.length();
            comment.append(detail.getComment_username());
            end2 = comment.length();
        }
        comment.append(": ");

        SpannableString commentStr = new SpannableString(comment.toString());
        // The first name links to getCommenterId; the second name, present only for replies, links
        // to getComment_userid. For plain comments start2 and end2 stay 0, so the second span is
        // skipped.
        commentStr.setSpan(getMainPageJumpSpan(detail.getCommenterId()), 0, end1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(start2>0 && end2>0){
            commentStr.setSpan(getMainPageJumpSpan(detail.getComment_userid()), start2, end2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(commentStr);
        textView.setMovementMethod(WithTouchLinkMovementMethod.getInstance());

        // Emojis in the comment text are sized to the name line's text size so both lines match.
        commentStrView.setText(HelperUtility.parseStrEmojis(this, (int)textView.getTextSize(), detail.getComment_text()));
        // Commenter portraits are resolved with getAvailableUrl, unlike the likes grid, which
        // prefixes BASE_URL; an empty value loads the default portrait.
        if(!TextUtils.isEmpty(detail.getCommentImg())){
            Glide.with(this).load(HelperUtility.getAvailableUrl(detail.getCommentImg())).into(portraitView);
        }
        else{
            Glide.with(this).load(R.drawable.default_portrait).into(portraitView);
        }
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailPageActivity.this, UserDetailInfoActivity.class);
                i.putExtra("uid",detail.getCommenterId());
                startActivity(i);
            }
        });
        return view;
    }

    /**
     * Builds a clickable name span that opens PersonalPageActivity for uid. Each call makes a new
     * span with its own pressed flag, so highlighting one name does not affect the others.
     */
    public WithTouchClickSpan getMainPageJumpSpan(final String uid){//评论跳转
        return new WithTouchClickSpan() {
            boolean isActionDown = false;
            @Override
            public void onTouch(View widget, MotionEvent event) {
                // Pressed only while the latest event is ACTION_DOWN; any other action clears it,
                // and invalidate makes updateDrawState run again with the new flag.
                isActionDown = event.getAction()==MotionEvent.ACTION_DOWN;
                widget.invalidate();
            }

            @Override
            public void onClick(View widget) {//点击评论文本名字跳转
                Intent i = new Intent(DetailPageActivity.this, PersonalPageActivity.class);
                i.putExtra("uid",uid);//用户id号
                startActivity(i);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // While pressed the name gets a fixed background and the dark text color;
                // otherwise the background is cleared and the text is light blue. Underlining is
                // always off.
                if(isActionDown){
                    ds.bgColor = Color.parseColor("#e8e8e8");
                    ds.setColor(getResources().getColor(R.color.text_dark));
                }
                else{
                    ds.bgColor = 0;
                    ds.setColor(getResources().getColor(R.color.light_blue));
                }
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Makes the image view a square of gridSize and loads the BASE_URL-prefixed image with
     * centerCrop. gridSize is computed once as a quarter of the screen width, capped at 85 dp: a
     * 1080 px screen at density 3 gives 270, capped to 255.
     */
    void measureGridSize(ImageView imageView, String url) {
        if (gridSize <= 0) {
            gridSize = getResources().getDisplayMetrics().widthPixels / 4;
            int normalSize = (int) HelperUtility.dp2px(this, 85);
            if (gridSize > normalSize) {
                gridSize = normalSize;
            }
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Layout params are reassigned only when a side differs, which avoids a relayout for cells
        // already at the right size.
        if (layoutParams.width != gridSize || layoutParams.height != gridSize) {
            layoutParams.width = gridSize;
            layoutParams.height = gridSize;
            imageView.setLayoutParams(layoutParams);
        }
        Glide.with(this).load(RestManager.BASE_URL + url).centerCrop().into(imageView);
    }

    /**
     * Binds every view field and sets up the emoji pager and likes grid; it must run before
     * initData because updateViews uses these fields.
     */
    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.title_view)).setText(R.string.detail_page_title);

        scrollView = (ScrollView)findViewById(R.id.scroll_view);

        commentEditView = (EditText)findViewById(R.id.comment_edit_view);
        sendCommentView = findViewById(R.id.send_comment_view);
        tv_up=(TextView) findViewById(R.id.tv_up);
        // Touching the edit box closes the emoji panel if it is open and measures the keyboard
        // again; returning false lets the EditText still take focus and place its cursor.
        commentEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAppendInputViewShow) {
                    updateEmojiInputView(false);
                }
                mesaureSoftInputHeight();
                return false;
            }
        });

        emojiSwitchView = (ImageView) findViewById(R.id.emoji_switch_view);
        emojiSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiInputView();
            }
        });

        inputContainerView = findViewById(R.id.input_container_view);
        emojiInputContainerView = findViewById(R.id.emoji_input_container_view);

        ViewPager viewPager = (ViewPager) findViewById(R.id.emoji_input_view_pager);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator_view);
        viewPager.setAdapter(new EmojiInputAdapter(this, getSupportFragmentManager()));
        pageIndicator.setViewPager(viewPager);

        commentEditContainerView = findViewById(R.id.comment_edit_container_view);
        // A touch that reaches the overlay itself hides the keyboard, the emoji panel and the
        // overlay, and cancels the comment without clearing its text.
        commentEditContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HelperUtility.hideSoftIM(DetailPageActivity.this, commentEditContainerView);
                if (isAppendInputViewShow) {
                    updateEmojiInputView(false);
                }
                commentEditContainerView.setVisibility(View.GONE);
                return false;
            }
        });

        portraitView = (ImageView)findViewById(R.id.portrait_view);
        nameView = (TextView)findViewById(R.id.name_view);
        textMsgView = (CountMeasureTextView)findViewById(R.id.text_msg_view);
        seperateView = findViewById(R.id.seperate_view);
        startCommentView = findViewById(R.id.start_comment_view);
        startUpView = findViewById(R.id.start_up_view);
        textDateView = (TextView)findViewById(R.id.text_time_view);
        deleteView = (TextView)findViewById(R.id.delete_view);

        authNoticeView = findViewById(R.id.with_auth_view);
        textLocationView = (TextView)findViewById(R.id.text_location_view);

        commentContainerView = findViewById(R.id.comment_container_view);
        likesContainerView = findViewById(R.id.like_list_view_container);

        commentListView = (LinearLayout)findViewById(R.id.comment_list_view);
        seperateView = findViewById(R.id.seperate_view);

        likeListView = (NoScrollView)findViewById(R.id.like_list_view);
        // The likes grid gets one column per 35 dp of width, minus four: 1080 px at density 3
        // gives 1080 / 105 = 10.28, minus 4, cut to 6 columns. A narrow screen can make this zero
        // or less.
        int size =  (int)((getResources().getDisplayMetrics().widthPixels/ HelperUtility.dp2px(this,35))-4);
        likeListView.setNumColumns(size);
        adapter = new PortraitAdapter(this, praiseList);
        likeListView.setAdapter(adapter);
        imageViewR11 = (ImageView)findViewById(R.id.row_1_img1);
        imageViewR12 = (ImageView)findViewById(R.id.row_1_img2);
        imageViewR13 = (ImageView)findViewById(R.id.row_1_img3);

        imageViewR21 = (ImageView)findViewById(R.id.row_2_img1);
        imageViewR22 = (ImageView)findViewById(R.id.row_2_img2);
        imageViewR23 = (ImageView)findViewById(R.id.row_2_img3);

        imageViewR31 = (ImageView)findViewById(R.id.row_3_img1);
        imageViewR32 = (ImageView)findViewById(R.id.row_3_img2);
        imageViewR33 = (ImageView)findViewById(R.id.row_3_img3);

        row2 = findViewById(R.id.row_2);
        row3 = findViewById(R.id.row_3);

        linkContainerView = (FrameLayout)findViewById(R.id.link_container_view);
        linkIconView = (ImageView)findViewById(R.id.link_icon_view);
        linkTitleView = (TextView)findViewById(R.id.link_title_view);
    }

    /**
     * After 200 ms, so the keyboard has moved the layout, the space below the input bar is taken
     * as the keyboard height: a 1920 px screen with the bar at y 1100 and 120 px tall gives 1920 -
     * 1100 - 120 = 700.
     */
    private void mesaureSoftInputHeight() {
        inputContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int []loc = new int[2];
                inputContainerView.getLocationOnScreen(loc);
                softInputHeight = getResources().getDisplayMetrics().heightPixels - loc[1] - inputContainerView.getMeasuredHeight();
                LogHelper.showLog("measured soft input height is " + softInputHeight);
            }
        },200);
    }

    /**
     * With the panel open it is hidden and the keyboard is shown and measured again. Otherwise the
     * panel takes the last keyboard height, when known, so it fills the same space, then the
     * keyboard is hidden and the panel shown.
     */
    private void toggleEmojiInputView() {//在软键盘和表情输入之间切换
        if (isAppendInputViewShow) {
            updateEmojiInputView(false);
            commentEditView.requestFocus();
            HelperUtility.showSoftIM(this, commentEditView);
            mesaureSoftInputHeight();
        } else {
            if (softInputHeight > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emojiInputContainerView.getLayoutParams();
                layoutParams.height = softInputHeight;
                emojiInputContainerView.setLayoutParams(layoutParams);
            }
            HelperUtility.hideSoftIM(this, commentEditView);
            updateEmojiInputView(true);
        }
    }

    /**
     * The change waits 100 ms, giving the keyboard time to hide or show first, and the flag
     * changes together with the visibility inside the runnable.
     */
    private void updateEmojiInputView(final boolean show) {
        inputContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAppendInputViewShow = show;
                emojiInputContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }, 100);
    }

    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    //////////图片---长按
    class ImageLongActionListener implements View.OnLongClickListener{
        /**
         * Post author id passed with the long-pressed image url to the options dialog, so collect
         * and report refer to the author.
         */
        String ownerUid;
        ArrayList<String> urls;
        public ImageLongActionListener(String ownerUid, ArrayList<String> urls){
            this.ownerUid = ownerUid;
            this.urls = urls;
        }
        @Override
        public boolean onLongClick(View v) {
            // Turns a cell id into a url index. Row-two cells depend on the count: with exactly
            // four urls R21 is index 2 and R22 index 3, matching the two-by-two layout; otherwise
            // they are 3 and 4. Returning false leaves the long press unconsumed.
            switch (v.getId()){
                case R.id.row_1_img1:
                    onImgLongClick(ownerUid, urls.get(0));
                    break;
                case R.id.row_1_img2:
                    onImgLongClick(ownerUid, urls.get(1));
                    break;
                case R.id.row_1_img3:
                    onImgLongClick(ownerUid, urls.get(2));
                    break;
                case R.id.row_2_img1:
                    onImgLongClick(ownerUid, urls.get(urls.size() != 4 ? 3 : 2));
                    break;
                case R.id.row_2_img2:
                    onImgLongClick(ownerUid, urls.get(urls.size() != 4 ? 4 : 3));
                    break;
                case R.id.row_2_img3:
                    // Cells from R23 onward have fixed indexes 5 to 8, which exist only when the
                    // layout made those cells visible and attached this listener.
                    onImgLongClick(ownerUid, urls.get(5));
                    break;
                case R.id.row_3_img1:
                    onImgLongClick(ownerUid, urls.get(6));
                    break;
                case R.id.row_3_img2:
                    onImgLongClick(ownerUid, urls.get(7));
                    break;
                case R.id.row_3_img3:
                    onImgLongClick(ownerUid, urls.get(8));
                    break;
            }
            return false;
        }
    }

    //////////图片---短按
    class ImageActionListener implements View.OnClickListener {

        /**
         * Full ordered url list, so the gallery can page through all images starting from the
         * tapped one.
         */
        ArrayList<String> urls;
        public ImageActionListener(ArrayList<String> urls){
            this.urls = urls;
        }

        @Override
        public void onClick(View v) {
            // Uses the same id-to-index map as the long-press listener. With four images, tapping
            // R22 opens index 3; with six, R22 opens index 4.
            switch (v.getId()) {
                case R.id.row_1_img1:
                    onImageChecked(v, urls, 0);
                    break;
                case R.id.row_1_img2:
                    onImageChecked(v, urls, 1);
                    break;
                case R.id.row_1_img3:
                    onImageChecked(v, urls, 2);
                    break;
                case R.id.row_2_img1:

                    onImageChecked(v, urls, urls.size() != 4 ? 3 : 2);
                    break;
                case R.id.row_2_img2:
                    onImageChecked(v, urls, urls.size() != 4 ? 4 : 3);
                    break;
                case R.id.row_2_img3:
                    onImageChecked(v, urls, 5);
                    break;
                case R.id.row_3_img1:
                    onImageChecked(v, urls, 6);
                    break;
                case R.id.row_3_img2:
                    onImageChecked(v, urls, 7);
                    break;
                case R.id.row_3_img3:
                    onImageChecked(v, urls, 8);
                    break;
            }
        }
    }

    /**
     * Shows each like as a portrait in likeListView, reading praiseList directly; it holds no copy
     * of the list.
     */
    class PortraitAdapter extends BaseAdapter {
        Context context;
        List<CommentDetail> data;

        public PortraitAdapter(Context context, List<CommentDetail> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when an entry before them is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs once per
            // inflated row.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.detail_page_comment_praise_item_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            CommentDetail detail = data.get(position);
            // Like portraits are loaded as BASE_URL plus the stored path; an empty path loads the
            // default portrait, which also replaces any image left from a recycled row.
            if(!TextUtils.isEmpty(detail.getCommentImg())){
                Glide.with(context).load(RestManager.BASE_URL + detail.getCommentImg()).into(holder.portraitView);
            }
            else{
                Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
            }
            return convertView;
        }

        /**
         * Caches the portrait view of one like row so getView can rebind it without another
         * lookup.
         */
        class ViewHolder{

            ImageView portraitView;

            public ViewHolder(View view) {
                portraitView = (ImageView)view.findViewById(R.id.portrait_view);
            }
        }
    }

}
