/*
 * Shows the detail page of one user as a three-column staggered grid. That user is chosen by the
 * "uid" intent extra, or is the signed-in user when the extra is missing. The grid's first item is
 * a header, its last item is a loading placeholder, and the user's impressions sit between them.
 * Creation starts a VIP query, a contacts load and a REST page load; each response writes into the
 * shared fields isVip, phoneContactDetail, headerDetail or impressionDetails and then redraws the
 * adapter. Adapter callbacks and hosted fragments drive the rest: praising, agreeing with or
 * deleting impressions, playing the voice record, opening sub-pages and editing the own record or
 * galleries. A bottom bar lets a permitted viewer write an impression with the keyboard or with an
 * emoji panel sized to the keyboard's last measured height.
 */
package com.teltalia.circle.ballgamecircle.ui.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.rest.model.HeaderDetail;
import com.teltalia.circle.ballgamecircle.rest.model.ImpressionDetail;
import com.teltalia.circle.ballgamecircle.rest.model.ImpressionLoadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetailRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.VipInfoBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.EmojiInputAdapter;
import com.teltalia.circle.ballgamecircle.ui.adapter.ImpressionListAdapter;
import com.teltalia.circle.ballgamecircle.ui.chat.EmojiInputChooseFragment;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.UserDetailBallParkCommentActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.UserDetailCoachPlatformActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.UserDetailInvitationActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.UserDetailKnowledgePostActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.UserDetailSportsActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.VoiceRecordingActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.SimpleTextEditFragment;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DownloadHandler;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.indicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDetailInfoActivity extends AppCompatActivity
        implements
        TecentAccountCheckFragment.OnFragmentInteractionListener,
        ImageGalleryFragment.OnFragmentInteractionListener,
        UserOptionsDetailFragment.OnFragmentInteractionListener,
        SimpleTextEditFragment.OnFragmentInteractionListener,
        EmojiInputChooseFragment.OnFragmentInteractionListener {

    View loadingView;
    ImpressionListAdapter adapter;

    View impressionContainerView;
    EditText impressionEditView;
    View emojiInputContainerView;
    View impressionEditContainerView;

    View addImpressionView;


    /**
     * Height in pixels of the space below the impression edit bar, measured after the keyboard
     * opens. It stays 0 until the first measurement, and the emoji panel is resized to it only
     * when it is above 0.
     */
    int softInputHeight;
    StaggeredGridLayoutManager layoutManager;

    /**
     * Uid of the user whose page is shown. It is compared with SocketChatService.getUid() to tell
     * the own page from another user's page.
     */
    String pageUid;
    Context context;
    ImageView emojiSwitchView;
    PopupWindow optionsWindow;
    TextView title_view;
    /**
     * Holds the current user's VIP flag once the VIP query succeeds. While it is null or anything
     * other than "1", private galleries and other users' account details stay behind the VIP
     * dialog.
     */
    private String isVip;


    /**
     * Filled in place by loadContacts and handed to the adapter at creation, so the adapter sees
     * later updates without needing a new list.
     */
    List<PhoneContactDetail> phoneContactDetail = new ArrayList<>();
    /**
     * Backing list of the adapter. Index 0 holds the header item, the last index holds
     * loadingDetail, and impressions sit between them. The reload code relies on this shape when
     * it clears and refills indices 1 to size-2.
     */
    List<ImpressionDetail> impressionDetails = new ArrayList<>();
    HeaderDetail headerDetail = new HeaderDetail();
    /**
     * Placeholder kept as the last list entry; it is marked done once the page data arrives.
     */
    ImpressionDetail loadingDetail = new ImpressionDetail().loadingHolder();

    /**
     * True while the current user may write a new impression. It is recomputed by
     * checkImpressionEditable after each load and delete, and cleared after a successful send.
     */
    boolean toShowImpressionView = false;
    /**
     * Tracks whether the emoji panel is showing. It is set inside the delayed runnable of
     * updateEmojiInputView, so it changes about 100 ms after the call.
     */
    boolean isAppendInputViewShow = false;
    private String userPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_info);
        pageUid = getIntent().getStringExtra("uid");
        context = this;


        // An empty or missing "uid" extra means the page shows the signed-in user.
        if (TextUtils.isEmpty(pageUid)) {
            pageUid = SocketChatService.getUid();

        }
        // mapLocalViews must run before loadUserDetailInfo. loadUserDetailInfo calls
        // showProgressView on loadingView, and its response writes into the adapter; mapLocalViews
        // assigns both.
        checkVIP();
        loadContacts();
        mapLocalViews();
        loadUserDetailInfo(SocketChatService.getUid(), SocketChatService.getToken());

    }

    /**
     * 查询当前用户的vip信息
     */

    private void checkVIP() {
        // Asks the server for the current user's own VIP state, passing the same uid twice. Errors
        // are ignored and leave isVip unchanged; on code "0" only the first entry of the data list
        // is read.
        RestManager.getOnlineHandler().getUserVipInfo("getVIPPage", SocketChatService.getUid(), SocketChatService.getUid(), 2, SocketChatService.getToken()).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VipInfoBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(VipInfoBody vipInfoBody) {
                String code = vipInfoBody.getCode();
                if ("0".equals(code)) {
                    VipInfoBody.DataEntity dataEntity = vipInfoBody.getData().get(0);
                    isVip = dataEntity.getIsVIP();
                }
            }
        });


    }


    private void loadContacts() {
        // Loads the device contacts, swaps them into phoneContactDetail on the main thread, then
        // redraws the whole list so the adapter can use them.
        HelperUtility.loadContacts(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PhoneContactDetail>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<PhoneContactDetail> phoneContactDetails) {
                        phoneContactDetail.clear();
                        phoneContactDetail.addAll(phoneContactDetails);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads only when the new "uid" differs from the shown one; the same uid keeps the
        // current page and its state.
        if (!pageUid.equals(intent.getStringExtra("uid"))) {
            pageUid = intent.getStringExtra("uid");
            impressionDetails.clear();
            // Inflating an empty HeaderDetail into the existing headerDetail clears the previous
            // user's header in place, keeping the object that the rest of the activity holds.
            HeaderDetail resetHeaderDetail = new HeaderDetail();
            headerDetail.inflate(resetHeaderDetail);
            // Rebuilds the list in its starting shape: header at index 0, loading placeholder
            // last.
            impressionDetails.add(headerDetail.loadHeader());
            impressionDetails.add(loadingDetail);
            adapter.notifyDataSetChanged();

            loadUserDetailInfo(SocketChatService.getUid(), SocketChatService.getToken());

        }
    }

    /**
     * Loads the page of pageUid as seen by whichUid. retry(3) resubscribes up to three more times
     * on error, and delay shifts each emission by 50 ms. The progress view is hidden on success,
     * completion or error.
     */
    private void loadUserDetailInfo(String whichUid, String token) {
        showProgressView();
        RestManager.getLoginAndRegisterHandler().getUserPageInfo("GetFindFriend_info", pageUid, whichUid, 2, token).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserDetailRespBody>() {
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
            public void onNext(UserDetailRespBody userDetailRespBody) {
                hideProgressView();
                // Only code "0" with non-null data changes the page; any other response only hides
                // the progress view.
                if ("0".equals(userDetailRespBody.getCode())) {
                    HeaderDetail result = userDetailRespBody.getData();
                    if (result != null) {
                        // The friendship flag decides whether the more button appears on another
                        // user's page.
                        updateMenuItems(result.isFriendshipBuild());
                        headerDetail.inflate(result);
                        // The value from getMd5Phone is passed to the adapter along with the
                        // header's public-info setting.
                        userPhone = headerDetail.getMd5Phone();

                        adapter.setUserPhone(userPhone);
                        adapter.setPersonSet_ownInfoIsPublic(headerDetail.getPersonSet_ownInfoIsPublic());


                        loadingDetail.setLoadingDone(true);

                        // Removes every entry between the header and the loading placeholder,
                        // walking down from size-2 to 1 so the lower indices stay valid. Example:
                        // with size 5 it removes indices 3, 2 and 1, leaving two entries. The
                        // fresh comments are then inserted at index 1.
                        for (int i = impressionDetails.size() - 2; i > 0; i--) {
                            impressionDetails.remove(i);
                        }
                        impressionDetails.addAll(1, headerDetail.getFindComment());

                        adapter.notifyDataSetChanged();
                        // Recomputed after the list is filled, because checkImpressionEditable
                        // scans the new entries for one written by the current user.
                        toShowImpressionView = checkImpressionEditable();
                        showImpressionEditView();
                    }
                }
            }
        });
    }

    /**
     * Sets the top-right menu. On the own page the voice-record button opens the options popup. On
     * another user's page the more button opens the options fragment only when isShowMoreView is
     * true; otherwise both buttons are hidden.
     */
    private void updateMenuItems(boolean isShowMoreView) {
        if (!pageUid.equals(SocketChatService.getUid())) {
            if (isShowMoreView) {
                findViewById(R.id.menu_voice_record_view).setVisibility(View.GONE);
                findViewById(R.id.menu_more_view).setVisibility(View.VISIBLE);
                findViewById(R.id.menu_more_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserOptionsPage();
                    }
                });
            } else {
                findViewById(R.id.menu_voice_record_view).setVisibility(View.GONE);
                findViewById(R.id.menu_more_view).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.menu_more_view).setVisibility(View.GONE);
            findViewById(R.id.menu_voice_record_view).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_voice_record_view).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOptionsMenu();
                        }
                    }
            );
        }
    }

    /**
     * True only when the user is not a visitor, the page belongs to someone else, and either a
     * friendship exists or the current uid is the fixed uid below. Even then it returns false once
     * any list entry carries the current uid. Example: a friend who has already written one
     * impression gets false.
     */
    private boolean checkImpressionEditable() {

        if (!SocketChatService.isVisitorLogin() &&
                !pageUid.equals(SocketChatService.getUid()) &&
                (
                        headerDetail.isFriendshipBuild() ||
                                "1000000000000000089".equals(SocketChatService.getUid())
                )) {
            // only editable while the current user has not left an impression yet
            for (ImpressionDetail detail : impressionDetails) {
                if (SocketChatService.getUid().equals(detail.getUid())) {
                    return false;
                }
            }
            return true;
        }
        return false;

    }

    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        updateMenuItems(false);

        impressionContainerView = findViewById(R.id.impression_container_view);
        // A touch that reaches the editor container closes the editor and brings back the add
        // button. Returning false lets the touch continue to other handlers.
        impressionContainerView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeEditView();
                addImpressionView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        impressionEditView = (EditText) findViewById(R.id.impression_edit_view);
        final ViewPager emojiInputViewPager = (ViewPager) findViewById(R.id.emoji_input_view_pager);
        emojiInputViewPager.setAdapter(new EmojiInputAdapter(this, getSupportFragmentManager()));

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator_view);
        pageIndicator.setViewPager(emojiInputViewPager);
        emojiSwitchView = (ImageView) findViewById(R.id.emoji_switch_view);
        emojiInputContainerView = findViewById(R.id.emoji_input_container_view);
        impressionEditContainerView = findViewById(R.id.impression_edit_container_view);


        emojiSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiInputView();
            }
        });

        // Tapping the text field while the emoji panel is open hides the panel so the keyboard can
        // take its place, and the keyboard height is measured again. Returning false keeps the
        // EditText's own touch handling, such as cursor placement.
        impressionEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAppendInputViewShow) {
                    updateEmojiInputView(false);
                    mesaureSoftInputHeight();
                }

                mesaureSoftInputHeight();
                return false;
            }
        });


        findViewById(R.id.send_impression_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty and puts an error on the field instead of
                // sending.
                String impression = impressionEditView.getText().toString().trim();
                if (TextUtils.isEmpty(impression)) {
                    impressionEditView.requestFocus();
                    impressionEditView.setError(getString(R.string.impression_empty_error));

                } else {
                    sendImpression(impression);
                    closeEditView();
                }
            }
        });

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title_view = (TextView) findViewById(R.id.title_view);
        title_view.setText(R.string.detail_page_notice);
        addImpressionView = findViewById(R.id.add_impression_view);

        // The add button opens the editor only while toShowImpressionView is true.
        addImpressionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toShowImpressionView) {
                    openEditView();
                }

            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 3 dp converted to pixels, used as the outer margin of the grid.
        final int size = (int) HelperUtility.dp2px(this, 3);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 is the header and gets no offset. Other items in the first column get
                // a left margin and items in the third column get a right margin, so both outer
                // edges match; the middle column gets none.
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams());
                    int span = layoutParams.getSpanIndex();
                    if (span == 0) {
                        outRect.left = size;
                    } else if (span == 2) {
                        outRect.right = size;
                    }

                }

            }
        });

        // The list starts as header plus loading placeholder, and the adapter is built on this
        // same list object.
        impressionDetails.add(headerDetail.loadHeader());
        impressionDetails.add(loadingDetail);

        adapter = new ImpressionListAdapter(this, impressionDetails,phoneContactDetail, new ImpressionListAdapter.onHeaderActionListener() {
            @Override
            public void onSayHelloCheck() {

                // Opens the text editor fragment; its confirmed text comes back through
                // onEditConfirmed as a friendship request.
                openSayHelloEditPage();

            }

            @Override
            public void onInvitationChecked() {

                // Each sub-page receives the viewed user's uid under the "pageUid" extra.
                Intent i = new Intent(context, UserDetailInvitationActivity.class);
                i.putExtra("pageUid", pageUid);
                startActivity(i);

            }

            @Override
            public void onChallengeChecked() {
                Intent i = new Intent(context, UserDetailSportsActivity.class);
                i.putExtra("pageUid", pageUid);
                startActivity(i);

            }

            @Override
            public void onLocationChecked() {

                Intent i = new Intent(context, UserDetailBallParkCommentActivity.class);
                i.putExtra("pageUid", pageUid);
                startActivity(i);

            }

            @Override
            public void onMasterChecked() {
                Intent i = new Intent(context, UserDetailCoachPlatformActivity.class);
                i.putExtra("pageUid", pageUid);
                startActivity(i);

            }

            @Override
            public void onTipsChecked() {

                Intent i = new Intent(context, UserDetailKnowledgePostActivity.class);
                i.putExtra("pageUid", pageUid);
                startActivity(i);

            }

            @Override
            public void onUserPraised(boolean isPraised) {
                // isPraised is the state before the tap, so this call toggles it.
                if (!isPraised) {
                    tryPraisePageUser();
                } else {
                    tryCancelPraise();
                }
            }

            @Override
            public void onSoundRecordPlayed(final String url, final View voicePlayer) {
                // A tap while a record is playing stops it instead of starting another.
                if (isPlaying) {
                    stopPlaying(voicePlayer);
                } else {


                    // Downloads the file from the REST base URL plus the relative path, then plays
                    // it from local storage. Download and playback failures are only logged.
                    DownloadHandler.downloadFile(RestManager.BASE_URL + url)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<File>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogHelper.showWarning(e);
                                }

                                @Override
                                public void onNext(final File file) {

                                    try {
                                        startPlaying(file.getAbsolutePath(), voicePlayer);
                                    } catch (Exception e) {
                                        LogHelper.showWarning(e);
                                    }

                                }
                            });
                }

            }

            @Override
            public void onTecentAccountCheck() {
                // With both account fields empty, a toast is shown. Otherwise the own page or a
                // VIP viewer opens the account fragment, and any other viewer gets the VIP prompt.
                if (TextUtils.isEmpty(headerDetail.getUserWechat()) &&
                        TextUtils.isEmpty(headerDetail.getUserQQ())) {
                    Toast.makeText(context, "对方还未设置QQ/微信", Toast.LENGTH_SHORT).show();
                } else {
                    if (SocketChatService.getUid().equals(headerDetail.getUid())) {
                        openTencentAccountPage(headerDetail.getUserWechat(), headerDetail.getUserQQ());
                    } else {
                        if ("1".equals(isVip)) {
                            openTencentAccountPage(headerDetail.getUserWechat(), headerDetail.getUserQQ());
                        } else {
                            showAddVipDialog("QQ");
                        }
                    }

                }
            }

            @Override
            public void onGalleryChecked(boolean isPublic) {

                // Public galleries open for everyone; the secret gallery needs the own page or
                // isVip equal to "1".
                if (isPublic) {
                    openPhotoGalleryPage(true, headerDetail.getGallery());
                } else {
                    if (SocketChatService.getUid().equals(headerDetail.getUid())) {
                        openPhotoGalleryPage(false, headerDetail.getSecretGallery());
                    } else {
                        if ("1".equals(isVip)) {
                            openPhotoGalleryPage(false, headerDetail.getSecretGallery());
                        } else {
                            showAddVipDialog("gallery");
                        }
                    }
                }

            }

            @Override
            public void onImpressionDeleted(int position) {
                // position indexes impressionDetails directly, matching the adapter position.
                showDeleteConfirmDialog(impressionDetails.get(position).getFindComment_id(), position);
            }

            @Override
            public void onImpressionAggred(int position) {
                final ImpressionDetail impressionDetail = impressionDetails.get(position);
                // Visitor logins cannot agree with an impression, so the tap is ignored.
                if (!SocketChatService.isVisitorLogin()) {
                    tryAgreeWithImpression(impressionDetail);
                }

            }

            @Override
            public void onCommentPortraitViewClick(int position) {

                // Opens the commenter's detail page in a new instance of this activity, but only
                // when the page's setting is "1" or the viewer owns the page.
                if ("1".equals(headerDetail.getPersonSet_ownZoneCommentPersonCanSee())||SocketChatService.getUid().equals(headerDetail.getUid())) {
                    Intent i = new Intent(context, UserDetailInfoActivity.class);
                    i.putExtra("uid", impressionDetails.get(position).getUid());
                    context.startActivity(i);
                }

            }
        });


        recyclerView.setAdapter(adapter);


        // Scrolling down shows the add button when writing is allowed. Otherwise the button hides
        // once the first column's last visible position is 0, meaning only the header is visible
        // there. findLastVisibleItemPositions returns one position per column, and [0] is the
        // first column.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    if (toShowImpressionView) {
                        showImpressionEditView();
                    }

                } else {

                    int pos = layoutManager.findLastVisibleItemPositions(null)[0];
                    if (pos < 1) {
                        hideImpressionEditView();
                    }
                }
            }
        });
    }

    /**
     * Any type other than "gallery" gets the account message. The positive button opens the VIP
     * page; the negative button has no listener and only dismisses the dialog.
     */
    private void showAddVipDialog(final String type) {
        String msg = "";
        if (!"gallery".equals(type)) {
            msg = "只有VIP才能查看其他用户的QQ/微信,是否开通VIP？";
        } else {
            msg = "只有VIP才能查看其他用户的私密相册,是否开通VIP？";
        }
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, VipInfoActivity.class);
                context.startActivity(intent);


            }
        }).setNegativeButton("取消", null).show();

    }

    private void openUserOptionsPage() {
        // The fragment replaces the content container and goes on the back stack, so Back returns
        // to this page.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, UserOptionsDetailFragment.newInstance(pageUid, "")).addToBackStack(null).commit();
    }

    /**
     * Waits 200 ms to give the keyboard time to open, then takes the space from the bottom of the
     * edit bar to the bottom of the screen as the keyboard height. Example: a 1920 px screen with
     * a 120 px bar at y=1000 gives 1920-1000-120 = 800.
     */
    private void mesaureSoftInputHeight() {

        impressionEditContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {

                int[] loc = new int[2];
                impressionEditContainerView.getLocationOnScreen(loc);
                softInputHeight = getResources().getDisplayMetrics().heightPixels - loc[1] - impressionEditContainerView.getMeasuredHeight();
                LogHelper.showLog("measured soft input height is " + softInputHeight);
            }
        }, 200);
    }

    /**
     * Switches between keyboard and emoji panel. Closing the panel refocuses the field, opens the
     * keyboard and measures again. Opening the panel first sizes it to the last keyboard height so
     * it fills the same space, then hides the keyboard.
     */
    private void toggleEmojiInputView() {
        if (isAppendInputViewShow) {
            updateEmojiInputView(false);
            impressionEditView.requestFocus();
            HelperUtility.showSoftIM(this, impressionEditView);

            mesaureSoftInputHeight();
        } else {
            if (softInputHeight > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emojiInputContainerView.getLayoutParams();
                layoutParams.height = softInputHeight;
                emojiInputContainerView.setLayoutParams(layoutParams);
            }

            HelperUtility.hideSoftIM(this, impressionEditView);
            updateEmojiInputView(true);
        }
    }

    /**
     * Visibility and the flag change together after 100 ms, so a caller that reads
     * isAppendInputViewShow right away still sees the old value.
     */
    private void updateEmojiInputView(final boolean show) {
        impressionEditContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAppendInputViewShow = show;
                emojiInputContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }, 100);
    }

    private void openSayHelloEditPage() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, SimpleTextEditFragment.newInstance("", "")).addToBackStack(null).commit();
    }

    private void showOptionsMenu() {

        // Builds the record options popup. All three buttons share optionsMenuActionListener,
        // which also dismisses the popup.
        View submenu = getLayoutInflater().inflate(R.layout.recording_options_layout, null);
        submenu.findViewById(R.id.option_add_record).setOnClickListener(optionsMenuActionListener);
        submenu.findViewById(R.id.option_remove_record).setOnClickListener(optionsMenuActionListener);
        submenu.findViewById(R.id.option_cancel).setOnClickListener(optionsMenuActionListener);
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        // A background drawable, even an empty one, lets PopupWindow react to outside touches on
        // older platform versions.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        optionsWindow.setOutsideTouchable(true);

        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the activity window to half alpha while the popup shows; the dismiss listener
        // restores full alpha on the same attributes object.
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

        // The Y offset is screen height minus 134.5 dp, which places the popup's top that far
        // above the bottom edge.
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, (int) (getResources().getDisplayMetrics().heightPixels - HelperUtility.dp2px(this, 134.5f)));
    }

    View.OnClickListener optionsMenuActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adding opens the recorder with request code 111. Removing sends "0" as the record
            // url, which updateSelfPlayerInfo treats as a delete. Cancel only falls through to the
            // dismiss below.
            switch (v.getId()) {
                case R.id.option_add_record:
                    Intent i = new Intent(UserDetailInfoActivity.this, VoiceRecordingActivity.class);
                    startActivityForResult(i, RequestForSoundRecord);
                    break;

                case R.id.option_remove_record:

                    updateSelfPlayerInfo("0", "", "");
                    break;

            }
            // Every button closes the popup, and the reference is cleared afterwards.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }

        }

    };

    /**
     * Sends one field of the own profile: a record url, or a public or private image list. On code
     * "0", a record url of "0" clears the header's sound. Otherwise a non-empty publicImages
     * updates the public gallery, and any other call updates the secret gallery. Code "00" shows a
     * generic failure toast.
     */
    private void updateSelfPlayerInfo(final String recordUrl, final String publicImages, final String privateImages) {
        LogHelper.showLog("publicPhoto is " + publicImages);
        LogHelper.showLog("privatePhoto is " + privateImages);
        RestManager.getOnlineHandler().
                updateSelfAsPlayerInfo("FindFriend", "", "", "", recordUrl, "", "", publicImages, privateImages, SocketChatService.getUid(), 9, SocketChatService.getToken())
                .retry(3).delay(50, TimeUnit.MILLISECONDS)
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
                    public void onNext(Map<String, String> response) {
                        if ("0".equals(response.get("code"))) {
                            if ("0".equals(recordUrl)) {
                                headerDetail.updateSound("");
                                adapter.notifyItemChanged(0);
                                Snackbar.make(impressionContainerView, R.string.delete_success_notice, Snackbar.LENGTH_SHORT).show();
                            } else {
                                if (!"".equals(publicImages)) {
                                    headerDetail.updateGallery(publicImages);
                                } else {
                                    headerDetail.updateSecretGallery(privateImages);
                                }
                                adapter.notifyItemChanged(0);
                                Snackbar.make(impressionContainerView, R.string.update_success_notice, Snackbar.LENGTH_SHORT).show();
                            }
                        } else if ("00".equals(response.get("code"))) {
                            CustomToast.showToast(UserDetailInfoActivity.this, R.string.all_false, 1000);
                        }
                    }
                });

    }

    /**
     * Removes the praise. On code "0" it lowers the header's count and flag locally and redraws
     * only item 0 instead of reloading the page.
     */
    private void tryCancelPraise() {
        RestManager.getOnlineHandler().cancelUserPraise("FindPraise_del", SocketChatService.getUid(), pageUid, 2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Map<String, String> response) {
                if ("0".equals(response.get("code"))) {
                    headerDetail.decreasePraiseCount();
                    headerDetail.setUserPraised(false);
                    adapter.notifyItemChanged(0);

                } else if ("00".equals(response.get("code"))) {
                    CustomToast.showToast(UserDetailInfoActivity.this, R.string.all_false, 1000);
                }
            }
        });
    }

    /**
     * The local praise count rises only after the server answers code "0"; errors are ignored.
     */
    private void tryPraisePageUser() {
        RestManager.getOnlineHandler().onUserPraised("Find_Praise", SocketChatService.getUid(), pageUid, 2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Map<String, String> response) {
                if ("0".equals(response.get("code"))) {
                    headerDetail.raisePraiseCount();
                    headerDetail.setUserPraised(true);
                    adapter.notifyItemChanged(0);

                } else if ("00".equals(response.get("code"))) {
                    CustomToast.showToast(UserDetailInfoActivity.this, R.string.all_false, 1000);
                }
            }
        });
    }

    private void tryAgreeWithImpression(final ImpressionDetail impressionDetail) {
        // A page with the fixed uid refuses agreement with a toast before any request is sent.
        if ("1000000000000000089".equals(pageUid)) {
            Toast.makeText(context, getString(R.string.no_chat_gm3), Toast.LENGTH_SHORT).show();
        } else {
            // Agreement is sent only while toShowImpressionView is true; otherwise the
            // not_allow_agree toast is shown.
            if (!toShowImpressionView) {
                Toast.makeText(context, getString(R.string.not_allow_agree), Toast.LENGTH_SHORT).show();
            } else {


                RestManager.getOnlineHandler().agreeWithCommentImpression("FindComment_Praise", SocketChatService.getUid(), impressionDetail.getFindComment_id(), 2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Map<String, String> response) {
                        if ("0".equals(response.get("code"))) {
                            impressionDetail.raiseCommentPraiseCount();
                            adapter.notifyItemChanged(impressionDetails.indexOf(impressionDetail));
                        } else if ("00".equals(response.get("code"))) {
                            CustomToast.showToast(UserDetailInfoActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
            }
        }
    }

    private void showDeleteConfirmDialog(final String commentid, final int position) {
        // Confirming deletes the impression at the given position; cancel or a tap outside does
        // nothing.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.notice_title).setMessage(R.string.delete_impression_confirm_notice).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteImpression(commentid, position);
            }
        }).setNegativeButton(R.string.cancel, null).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    private void closeEditView() {
        HelperUtility.hideSoftIM(this, impressionEditView);
        impressionContainerView.setVisibility(View.GONE);
        emojiInputContainerView.setVisibility(View.GONE);

    }

    /**
     * The focus request and the keyboard wait 100 ms so the editor is visible before it takes
     * focus.
     */
    private void openEditView() {
        impressionContainerView.setVisibility(View.VISIBLE);
        addImpressionView.setVisibility(View.GONE);
        impressionEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                impressionEditView.requestFocus();
                HelperUtility.showSoftIM(UserDetailInfoActivity.this, impressionEditView);
            }
        }, 100);
    }

    void refreshImpressionList() {
        // Reloads only the impressions and replaces the middle of the list with them, keeping the
        // header and placeholder in place, the same way loadUserDetailInfo does.
        RestManager.getOnlineHandler().refreshAllImpression("GetFindComment", pageUid,1, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ImpressionLoadRespBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ImpressionLoadRespBody impressionLoadRespBody) {

                if ("0".equals(impressionLoadRespBody.getCode())) {
                    for (int i = impressionDetails.size() - 2; i > 0; i--) {
                        impressionDetails.remove(i);
                    }

                    impressionDetails.addAll(1, impressionLoadRespBody.getData());

                    adapter.notifyDataSetChanged();

                }
            }
        });

    }

    void deleteImpression(String commentId, final int position) {
        RestManager.getOnlineHandler()
                .deleteSelfImpression("FindComment_del", SocketChatService.getUid(), commentId, 2, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Map<String, String> response) {
                if ("0".equals(response.get("code"))) {
                    // After the removal, the rows from position to the end are rebound so each
                    // row's stored position matches the list again. Example: removing index 2 from
                    // six entries leaves five and rebinds 3 rows starting at index 2. Deleting the
                    // own impression can make writing allowed again.
                    impressionDetails.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, impressionDetails.size() - position);
                    toShowImpressionView = checkImpressionEditable();
                    showImpressionEditView();
                } else if ("00".equals(response.get("code"))) {
                    CustomToast.showToast(UserDetailInfoActivity.this, R.string.all_false, 1000);
                }
            }
        });

    }

    void sendImpression(String impression) {

        // A page with the fixed uid never takes impressions; a toast is shown instead.
        if ("1000000000000000089".equals(pageUid)) {
            Toast.makeText(context, getString(R.string.no_chat_gm2), Toast.LENGTH_SHORT).show();
        } else {
            RestManager.getOnlineHandler().addUserImpression("FindComment_create", pageUid, SocketChatService.getUid(), impression, 3, SocketChatService.getToken())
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
                        public void onNext(Map<String, String> response) {
                            // After a successful send, writing is closed for this user and the
                            // list is reloaded to show the new entry.
                            if ("0".equals(response.get("code"))) {
                                toShowImpressionView = false;
                                hideImpressionEditView();
                                refreshImpressionList();
                            } else if ("00".equals(response.get("code"))) {
                                CustomToast.showToast(UserDetailInfoActivity.this, R.string.all_false, 1000);
                            }
                        }
                    });

        }
    }

    private void openPhotoGalleryPage(boolean isPublic, String[] urls) {
        // Copies the urls into a list, turning a null array into an empty list. It also passes
        // whether this is the own page, and the VIP flag, to the gallery fragment.
        ArrayList<String> images = new ArrayList<>();
        if (urls != null)
            for (String url : urls) {
                images.add(url);
            }
        getSupportFragmentManager().beginTransaction().replace(R.id.content, ImageGalleryFragment.newInstance(images, isPublic, pageUid.equals(SocketChatService.getUid()), isVip)).addToBackStack(null).commit();
    }

    private void openTencentAccountPage(String wechat, String qq) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, TecentAccountCheckFragment.newInstance(wechat, qq, pageUid.equals(SocketChatService.getUid()))).addToBackStack(null).commit();
    }


    /**
     * Hides only the add button; toShowImpressionView keeps its value.
     */
    private void hideImpressionEditView() {
        addImpressionView.setVisibility(View.GONE);
    }

    /**
     * Shows the add button only when writing is allowed and the first column shows something past
     * the header.
     */
    private void showImpressionEditView() {
        if (toShowImpressionView) {
            int pos = layoutManager.findLastVisibleItemPositions(null)[0];
            if (pos >= 1) {
                addImpressionView.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Request code for the voice recorder, matched in onActivityResult.
     */
    final int RequestForSoundRecord = 111;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the recorder updates the header sound, using the returned "url"
        // extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestForSoundRecord:
                    headerDetail.updateSound(data.getStringExtra("url"));
                    adapter.notifyItemChanged(0);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onAccountConfirmed(String qq, String wechat) {
        // Updates the header copy only; the list is not redrawn here.
        headerDetail.updateUserQQAndWechat(qq, wechat);
    }

    @Override
    public void onPhotoPublished(String urls, boolean isPublicOne) {

        // An empty url string is sent as "0". Example: clearing a private gallery sends
        // privatePhoto "0" with publicPhoto "", so the response updates the secret gallery.
        if ("".equals(urls)) {
            urls = "0";
        }
        String publicPhoto = "";
        String privatePhoto = "";
        if (isPublicOne) {
            publicPhoto = urls;
        } else {
            privatePhoto = urls;
        }

        updateSelfPlayerInfo("", publicPhoto, privatePhoto);


    }

    @Override
    public void onEditConfirmed(String result) {
        // Sends the confirmed text as a friendship request to pageUid. On code "0" it reloads the
        // page so the menu and writing rights match the new state. It also sends a local
        // contacts-refresh broadcast and shows a snackbar.
        RestManager.getOnlineHandler()
                .sendFriendshipRequest("AddFriendByInfoUserId", SocketChatService.getUid(), pageUid, result, 3, SocketChatService.getToken())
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
                    public void onNext(Map<String, String> response) {
                        if ("0".equals(response.get("code"))) {
                            loadUserDetailInfo(SocketChatService.getUid(), SocketChatService.getToken());

                            LocalBroadcastManager.getInstance(UserDetailInfoActivity.this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_contacts"));
                            Snackbar.make(impressionContainerView, R.string.say_hello_send_success, Snackbar.LENGTH_SHORT).show();
                        } else if ("00".equals(response.get("code"))) {
                            CustomToast.showToast(UserDetailInfoActivity.this, R.string.all_false, 1000);
                        }
                    }
                });

    }

    MediaPlayer mPlayer;
    boolean isPlaying = false;
    AnimationDrawable frameAnimation = null;

    private void startPlaying(String fileName, final View voicePlayer) throws Exception {
        // Prepares synchronously from the local file, so any exception here reaches the caller's
        // catch. isPlaying is set only after start succeeds.
        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(fileName);
        mPlayer.prepare();
        mPlayer.start();
        isPlaying = true;
        try {
            // Swaps in the frame animation. An OutOfMemoryError while loading the frames is
            // swallowed, so the audio still plays without the animation.
            voicePlayer.setBackgroundResource(R.drawable.playing_voice_frames);
            frameAnimation = (AnimationDrawable) voicePlayer
                    .getBackground();
            frameAnimation.start();
        } catch (OutOfMemoryError localOutOfMemoryError2) {
        }
        // When playback ends, stopPlaying releases the player and restores the icon.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying(voicePlayer);
            }
        });

    }

    private void stopPlaying(View voicePlayer) {
        // Releases and clears the player. Callers reach this only while isPlaying is true, which
        // is when mPlayer is set.
        mPlayer.release();
        mPlayer = null;
        isPlaying = false;
        try {
            // The icon is restored only if an animation was started.
            if (frameAnimation != null) {
                frameAnimation.stop();
                voicePlayer.setBackgroundResource(R.drawable.personal_record_icon);
            }
        } catch (OutOfMemoryError localOutOfMemoryError2) {

        }


    }

    @Override
    public void onEmojiChoose(String content, int groupId) {

        // Only group 1 is handled; picks from any other group are ignored.
        switch (groupId) {
            case 1:
                impressionEditView.append(HelperUtility.parseStrEmojis(this, content));
                break;
        }
    }

    @Override
    public void onDeleteChecked() {
        // A DEL key-down removes one character before the cursor, as the keyboard's backspace
        // would.
        impressionEditView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Writes to the custom title view. This overload takes a String and sits beside Activity's
     * setTitle(CharSequence).
     */
    public void setTitle(String title) {
        title_view.setText(title);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

}
