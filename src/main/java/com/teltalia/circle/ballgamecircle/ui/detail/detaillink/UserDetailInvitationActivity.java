/*
 * Shows a paged, pull-to-refresh list of invitations for the user whose id arrives in the
 * "pageUid" extra, and lets the viewer play each item's voice clip. When that id is the signed-in
 * user's own, three tabs filter the list by message type and a bottom popup opens the
 * invitation-creation screen. Every full reload and every load-more page go through the same REST
 * call on an io thread, and the results are delivered on the main thread. The list object is
 * shared with the adapter, so the adapter sees every change after a notify. A one-second ticker on
 * the main-thread handler redraws the rows until onDestroy stops it.
 */
package com.teltalia.circle.ballgamecircle.ui.detail.detaillink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationPersonDetailResponseBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.InvitationPersonDetailAdapter;
import com.teltalia.circle.ballgamecircle.ui.invitation.CityInvitationCreateActivity;
import com.teltalia.circle.ballgamecircle.util.DownloadHandler;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDetailInvitationActivity extends Activity {

    /**
     * These three codes are sent as the messageType argument of the list request and pick which
     * tab's invitations the server returns.
     */
    private static final int PUBLISH = 1;
    private static final int SIGN_UP = 2;
    private static final int JOIN = 3;
    /**
     * Created when the activity is constructed, so it posts to the main thread. That is where the
     * ticker touches the list view.
     */
    private final Handler handler = new Handler();
    /**
     * Cleared in onDestroy so that a ticker run already in flight does not schedule another one.
     */
    private boolean run = true;
    // Refreshes the list once per second while the activity is running
    private final Runnable task = new Runnable() {

        @Override
        public void run() {
            // The next run is scheduled before the redraw, so a steady one-second cadence holds as
            // long as run stays true.
            if (run) {
                handler.postDelayed(this, 1000);
            }
            recycler_view.notifyDataSetChanged();
        }
    };
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LoadMoreRecyclerView recycler_view;
    private InvitationPersonDetailAdapter mAdapter;
    /**
     * Page numbers start at 1. Full reloads set it back to 1, and load-more raises it by one
     * before each request.
     */
    private int currentPage = 1;
    /**
     * True only when the page belongs to the signed-in user. This decides whether the tabs and the
     * add button exist as controls.
     */
    private boolean mDetail;
    private Context context;
    private LinearLayoutManager mLayoutManager;
    /**
     * This same instance is handed to the adapter. It is only cleared or appended to and never
     * replaced, or the adapter would keep showing the old list.
     */
    private List<InvitationPersonDetailResponseBody.DataEntity> invitationList = new ArrayList<>();
    private String pageUid;
    private int messageType = PUBLISH;
    View tv_title_other_user;
    View add_filter_view;
    View menu_invitation_publish;
    View menu_invitation_sign_up;
    View menu_invitation_join;
    private LinearLayout ll_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_invitation);
        pageUid = getIntent().getStringExtra("pageUid");
        // Comparing the extra with the socket session's uid is what switches the screen between
        // owner mode and visitor mode.
        if (pageUid.equals(SocketChatService.getUid())) {
            mDetail = true;
        } else {
            mDetail = false;
        }
        context = this;
        initViews();
        loadInvitationList();
    }

    private void initViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailInvitationActivity.this.onBackPressed();
            }
        });

        tv_title_other_user = findViewById(R.id.tv_title_other_user);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        menu_invitation_publish = findViewById(R.id.menu_invitation_publish);
        menu_invitation_sign_up = findViewById(R.id.menu_invitation_sign_up);
        menu_invitation_join = findViewById(R.id.menu_invitation_join);

        add_filter_view = findViewById(R.id.add_filter_view);
        // In owner mode the other-user title is hidden and the filter strip and add button are
        // shown. The publish tab starts selected, matching the initial messageType.
        if (mDetail) {
            tv_title_other_user.setVisibility(View.GONE);
            add_filter_view.setVisibility(View.VISIBLE);
            add_filter_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsDialog();
                }
            });
            ll_title.setVisibility(View.VISIBLE);
            menu_invitation_publish.setSelected(true);
            menu_invitation_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state acts as a guard, so tapping the active tab does not
                    // reload. Each tab click clears the other two selections before it sets
                    // messageType and reloads page 1 into the existing adapter.
                    if (!menu_invitation_publish.isSelected()) {
                        menu_invitation_publish.setSelected(true);
                        menu_invitation_sign_up.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType = PUBLISH;
                        loadInvitationList();
                    }
                }
            });
            menu_invitation_sign_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!menu_invitation_sign_up.isSelected()) {
                        menu_invitation_sign_up.setSelected(true);
                        menu_invitation_publish.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType = SIGN_UP;
                        loadInvitationList();
                    }
                }
            });
            menu_invitation_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!menu_invitation_join.isSelected()) {
                        menu_invitation_join.setSelected(true);
                        menu_invitation_publish.setSelected(false);
                        menu_invitation_sign_up.setSelected(false);
                        messageType = JOIN;
                        loadInvitationList();
                    }
                }
            });
        } else {
            tv_title_other_user.setVisibility(View.VISIBLE);
            add_filter_view.setVisibility(View.GONE);
            ll_title.setVisibility(View.GONE);
        }

        mSwipeRefreshWidget = ((SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget));
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping the adapter makes the next successful response build a new adapter and
                // attach it, instead of appending to the old one.
                currentPage = 1;
                mAdapter = null;
                loadInvitationList();
            }
        });
        // Shifts the refresh spinner's end position to 24dp, converted to pixels for the current
        // screen density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised only after the one-second delay and just before the
                // request. If that request fails, loadMoreData rolls it back.
                recycler_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage++;
                        loadMoreData();
                    }
                }, 1000);
            }
        });
        recycler_view.setHasFixedSize(true);

        // A vertical list that is not reversed. setHasFixedSize above tells the view its size does
        // not depend on adapter contents.
        mLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
    }

    /**
     * Always fetches page 1 for the current messageType. The string arguments and the trailing
     * credentials are passed through exactly as given.
     */
    private void loadInvitationList() {
        currentPage = 1;

        RestManager.getIDetailModuleHandler().loadMyInvitationList("CityInvitationGetMy", "1", currentPage, pageUid, messageType, SocketChatService.getUid(), 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InvitationPersonDetailResponseBody>() {
                    @Override public void onCompleted() {

                    }

                    // Failures are not shown to the user; only the refresh spinner is stopped.
                    @Override public void onError(Throwable e) {
                        if (mSwipeRefreshWidget.isRefreshing()) {
                            mSwipeRefreshWidget.setRefreshing(false);
                        }
                    }


                    @Override
                    public void onNext(InvitationPersonDetailResponseBody invitationResponseBody) {
                        // Only a response whose code is "0" changes the list. Any other code
                        // leaves the list and the spinner as they were.
                        if ("0".equals(invitationResponseBody.getCode())) {
                            if (mSwipeRefreshWidget.isRefreshing()) {
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                            // Clearing first means a reload replaces the old rows. When the
                            // adapter still exists, the page-1 data is added into the same list
                            // and the view is told to redraw.
                            invitationList.clear();
                            if (mAdapter == null) {
                                invitationResponseBody.getData();
                                invitationList.addAll(invitationResponseBody.getData());
                                // The listener toggles playback. A tap while a clip is playing
                                // stops it; otherwise the clip is downloaded and played once the
                                // file is on disk.
                                mAdapter = new InvitationPersonDetailAdapter(invitationList, context, new InvitationPersonDetailAdapter.onActionListener() {

                                    @Override
                                    public void onVoicePlayed(final String sound, final View recordView) {
                                        if (isPlaying) {
                                            stopPlaying(recordView);
                                        } else {
                                            // Only the delivery thread is set here, so where the
                                            // download runs depends on DownloadHandler. A failed
                                            // download is silently ignored.
                                            DownloadHandler.downloadFile(sound)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer<File>() {
                                                        @Override
                                                        public void onCompleted() {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {

                                                        }

                                                        @Override
                                                        public void onNext(File file) {
                                                            try {
                                                                // Errors from opening or preparing the file are
                                                                // thrown by startPlaying and caught here. In that
                                                                // case isPlaying stays false.
                                                                startPlaying(file.getAbsolutePath(), recordView);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                                recycler_view.setAdapter(mAdapter);
                                // The ticker is started only when a new adapter is attached. That
                                // happens on the first load, after a swipe refresh, and after
                                // creating an invitation.
                                handler.post(task);
                            } else {
                                invitationList.addAll(invitationResponseBody.getData());
                                recycler_view.notifyDataSetChanged();
                            }
                            // The code treats a page of fewer than 10 rows as the last one. For
                            // example, 7 rows turns auto load-more off, while exactly 10 keeps it
                            // on.
                            if (invitationResponseBody.getData().size() < 10) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                recycler_view.notifyMoreFinish(true);
                            }

                        }
                    }
                });
    }

    /**
     * Requests page currentPage with the same filters as the full reload, and appends the results
     * to the shared list without clearing it.
     */
    private void loadMoreData() {
        RestManager.getIDetailModuleHandler().loadMyInvitationList("CityInvitationGetMy", "1", currentPage, pageUid, messageType, SocketChatService.getUid(), 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InvitationPersonDetailResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolling the page back means the next load-more asks for the same page
                        // again. Passing true keeps load-more enabled so a retry can happen.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(InvitationPersonDetailResponseBody invitationPersonDetailResponseBody) {
                        if ("0".equals(invitationPersonDetailResponseBody.getCode())) {
                            // An empty page ends paging. A non-empty page is appended and then
                            // judged by the same under-10 rule as the first page.
                            if (invitationPersonDetailResponseBody.getData().size() == 0) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                invitationList.addAll(invitationPersonDetailResponseBody.getData());
                                if (invitationPersonDetailResponseBody.getData().size() < 10) {
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    recycler_view.notifyMoreFinish(true);
                                }
                            }
                        }
                    }
                });
    }

    PopupWindow optionsWindow;

    /**
     * A new popup is inflated on every call, and actionsListener dismisses it and drops the
     * reference.
     */
    private void showOptionsDialog() {

        View submenu = getLayoutInflater().inflate(R.layout.publish_invitation_persion_layout, null);

        submenu.findViewById(R.id.invitation_create_note).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener);


        // The final true makes the popup focusable, so it takes key and touch input while it is
        // shown.
        optionsWindow = new PopupWindow(submenu, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Giving the popup an empty bitmap background lets the outside-touch setting below dismiss
        // it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        // The activity window is dimmed to half opacity while the popup is up. The same params
        // object is restored to full opacity in the dismiss listener, however the popup closes.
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

        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    View.OnClickListener actionsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.invitation_create_note:
                    Intent i = new Intent(context, CityInvitationCreateActivity.class);
                    // Request code 123 is the value onActivityResult checks before reloading the
                    // list.
                    startActivityForResult(i, 123);
                    break;
                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
            }

            // Runs for every click, including the create action, so the popup always closes and
            // its reference is cleared.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    MediaPlayer mPlayer;
    AnimationDrawable frameAnimation = null;
    boolean isPlaying = false;

    /**
     * Playback is synchronous: prepare blocks until the file is ready, and any failure to set the
     * source or prepare is thrown to the caller before isPlaying is set.
     */
    private void startPlaying(final String path, final View recordView) throws Exception {
        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(path);
        mPlayer.prepare();
        mPlayer.start();
        isPlaying = true;
        // If inflating the animation frames runs out of memory, the clip keeps playing without the
        // animation.
        try {
            recordView.setBackgroundResource(R.drawable.playing_voice_frames);
            frameAnimation = (AnimationDrawable) recordView.getBackground();
            frameAnimation.start();
        } catch (OutOfMemoryError ignored) {

        }
        // When the clip ends naturally, the player is released and the view is reset, so the next
        // tap starts a new playback.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying(recordView);
            }
        });
    }

    /**
     * Releases the player, clears the playing flag, stops the frame animation and puts the static
     * icon back on the given view.
     */
    private void stopPlaying(final View recordView) {
        mPlayer.release();
        mPlayer = null;
        isPlaying = false;
        try {
            if (frameAnimation != null) {
                frameAnimation.stop();
                recordView.setBackgroundResource(R.drawable.personal_record_icon);
            }
        } catch (OutOfMemoryError e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled, and it must carry the create request code before
        // anything is reloaded.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 123) {
                    // After a new invitation is created, the screen returns to page 1 of the
                    // publish tab and builds a fresh adapter so the new item is shown.
                    currentPage = 1;
                    mAdapter = null;
                    menu_invitation_publish.setSelected(true);
                    menu_invitation_sign_up.setSelected(false);
                    menu_invitation_join.setSelected(false);
                    messageType = PUBLISH;
                    loadInvitationList();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag and removing pending callbacks together stop the ticker, so the
        // handler no longer holds the destroyed activity through the queued task.
        run = false;
        handler.removeCallbacks(task);
        super.onDestroy();
    }
}
