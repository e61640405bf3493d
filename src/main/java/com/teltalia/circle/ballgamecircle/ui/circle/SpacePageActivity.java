/*
 * Shows the friends-circle feed as a RecyclerView over spaceItems, where index 0 is a shared
 * header message holding user info and an unread-notification mark, and the last row can be a tail
 * placeholder while a page loads. The first page comes from RestWithDaoHelper, both at start and
 * on pull-to-refresh. Scrolling down appends older pages. addLatestMsgCheck either merges newer
 * posts in at index 1 or, when there are too many, clears the local table and reloads. Likes and
 * comments change the item locally first, then call the server and send a local publish broadcast
 * on success; local broadcasts in turn run the newer-posts check or refresh single rows. One
 * bottom input bar with an emoji pager serves every comment action, and a new background image
 * goes through chooser, square crop, upload and profile update.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.CommentNotifyData;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleNotify;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleNotifyDao;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.SpaceResponseDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.LoginPageActivity;
import com.teltalia.circle.ballgamecircle.ui.adapter.EmojiInputAdapter;
import com.teltalia.circle.ballgamecircle.ui.adapter.PublicSpacePageAdapter;
import com.teltalia.circle.ballgamecircle.ui.adapter.SpacePageAdapter;
import com.teltalia.circle.ballgamecircle.ui.chat.EmojiInputChooseFragment;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.LocationCheckActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebTipsEditActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.util.RestWithDaoHelper;
import com.teltalia.circle.ballgamecircle.widget.indicator.CirclePageIndicator;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedFile;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Listens for the options fragment (AddTips) and the emoji chooser (onEmojiChoose,
 * onDeleteChecked). Every network callback here is observed on the main thread, so callbacks touch
 * spaceItems, the adapter and views directly.
 */
public class SpacePageActivity extends AppCompatActivity
        implements SpaceOptionItemsFragment.OnFragmentInteractionListener,
        EmojiInputChooseFragment.OnFragmentInteractionListener {
    /**
     * Read by the scroll listener to find the last visible row when deciding to page.
     */
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Built over spaceItems, so list indices are used as row positions in every notify call and
     * callback.
     */
    PublicSpacePageAdapter adapter;
    /**
     * Kept in a field so each button handler can dismiss the popup and clear the reference before
     * acting.
     */
    PopupWindow commentActionChooseWindow;
    /**
     * Overlay that holds the input bar; onCommentAction shows it, and it is hidden again on send
     * or on a touch on the overlay.
     */
    View commentEditContainerView;
    EditText commentEditView;
    /**
     * Its click listener is replaced on each onCommentAction call, so send always targets the item
     * and reply of the latest call.
     */
    View sendCommentView;
    ImageView emojiSwitchView;
    /**
     * Emoji panel; before it is shown its height is set to the last measured keyboard height.
     */
    View emojiInputContainerView;
    /**
     * Its screen position is used to measure the keyboard height, and it hosts the delayed
     * runnables that toggle the emoji panel.
     */
    View inputContainerView;
    /**
     * With a "mid" extra, refreshes only the first row whose F_id matches; without one, rebuilds
     * the header's notification mark from the local notify table.
     */
    BroadcastReceiver commentNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mid = intent.getStringExtra("mid");
            if (!TextUtils.isEmpty(mid)) {
                for (ESpaceMsg spaceMsg : spaceItems) {
                    if (mid.equals(spaceMsg.getF_id())) {
                        adapter.notifyItemChanged(spaceItems.indexOf(spaceMsg));
                        break;
                    }
                }
            } else {
                updateNotifyView();
            }
        }
    };
    /**
     * This activity sends this same action itself after a successful comment or like, so each of
     * those also leads to a newer-posts check.
     */
    BroadcastReceiver newMsgPublishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.showLog("add latesr msg check");
            addLatestMsgCheck();
        }
    };
    /**
     * Index 0 is headMsg and posts follow newest first: addLatestMsgCheck reads index 1 as the
     * newest, and loadMoreData uses the last row as the paging cursor. A tail item from loadTail
     * may sit at the end while a request is pending.
     */
    List<ESpaceMsg> spaceItems = new ArrayList<>();
    /**
     * One header object reused across reloads; notify marks and background changes mutate it in
     * place, and then row 0 is refreshed.
     */
    ESpaceMsg headMsg = new ESpaceMsg();
    /**
     * Shared by both item-options dialogs; the item click handler dismisses it and sets it back to
     * null.
     */
    AlertDialog optionsChooseDialog;
    /**
     * Written only inside the delayed runnable of updateEmojiInputView, so it trails the requested
     * state by about 100 ms.
     */
    boolean isAppendInputViewShow = false;
    /**
     * Last measured keyboard height in pixels; it stays 0 until the first measurement, and while
     * it is 0 the emoji panel keeps its layout height.
     */
    int softInputHeight;
    /**
     * Crop destination for background images; stays null if loadTempFile throws.
     */
    File tempFile;
    /**
     * Request code for the local image chooser only; the crop step reports back under
     * Crop.REQUEST_CROP.
     */
    final int REQUEST_FOR_CHOOSE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_page);
        // Visitor sessions go to login with back=1 and this activity finishes before any view
        // mapping, data loading or receiver registration.
        if (SocketChatService.isVisitorLogin()) {
            Intent i = new Intent(this, LoginPageActivity.class);
            i.putExtra("back", 1);
            startActivity(i);
            finish();
        } else {
            // Views must be mapped first, because initSpaceData's callbacks use adapter and
            // swipeRefreshLayout and updateNotifyView refreshes row 0 through the adapter.
            mapLocalViews();
            initSpaceData();
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(newMsgPublishReceiver, new IntentFilter("com.friendscircle.utility.status_publish"));
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(commentNotifyReceiver, new IntentFilter("com.friendscircle.utility.status_comment"));
            // Shows the unread mark from stored notifications right away, without waiting for the
            // network load.
            updateNotifyView();
            try {
                // A failure is only logged; the crop step later writes into tempFile.
                tempFile = HelperUtility.loadTempFile();
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed before super.onDestroy so no later broadcast reaches this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgPublishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commentNotifyReceiver);
        super.onDestroy();
    }

    /**
     * Loads every stored notification. When any exist, the mark takes the avatar of the last row
     * loadAll returns and the row count: three rows give count 3 and the third row's image. An
     * empty or null result clears the mark.
     */
    private void updateNotifyView() {
        ECircleNotifyDao notifyDao = DaoManager.getInstance(this).getSession().getECircleNotifyDao();
        List<ECircleNotify> notifies = notifyDao.loadAll();
        if (notifies != null && notifies.size() > 0) {
            ECircleNotify notify = notifies.get(notifies.size() - 1);
            headMsg.updateNotifyMark(true, notify.getUser_img(), notifies.size());
        } else {
            headMsg.updateNotifyMark(false, null, 0);
        }
        // The check keeps the header update from touching a missing adapter.
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Loads the first page through RestWithDaoHelper, resubscribing up to three times on error and
     * delaying emissions by 50 ms; each emission replaces the whole list.
     */
    private void initSpaceData() {
        RestWithDaoHelper.initialSpaceCircleMsg(this).retry(3).delay(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ESpaceMsg>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        // On error the spinner stops and the list keeps what it held, including
                        // any tail row that onRefresh added.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(List<ESpaceMsg> eSpaceMsgs) {
                        spaceItems.clear();
                        // The first element of the result only supplies the header's user info and
                        // is removed, so a result of n elements yields n-1 post rows after the
                        // header.
                        spaceItems.add(headMsg.loadHeaderInfo(eSpaceMsgs.remove(0).getUserInfo()));
                        for (ESpaceMsg eSpaceMsg : eSpaceMsgs) {
                            // Every loaded post is stamped with the current uid before it enters
                            // the list.
                            eSpaceMsg.setSelf_id(SocketChatService.getUid());
                        }
                        spaceItems.addAll(eSpaceMsgs);
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        // A fresh load is followed at once by a check for posts newer than the one
                        // now at index 1.
                        addLatestMsgCheck();
                    }
                });
    }

    /**
     * Pages older posts using the last row as the cursor. Paging only starts when that row has a
     * CRTDATE; while a request is pending the last row is the tail item added here.
     */
    void loadMoreData() {
        int size = spaceItems.size();
        if (size > 0) {
            ESpaceMsg lastRecord = spaceItems.get(size - 1);
            if (lastRecord != null && lastRecord.getCRTDATE() != null) {
                // Tail row shown as a loading indicator; both onNext and onError remove the last
                // row to take it away again.
                spaceItems.add(new ESpaceMsg().loadTail());
                adapter.notifyItemInserted(spaceItems.size() - 1);
                RestWithDaoHelper.loadMoreSpaceCircleMsg(this, lastRecord)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<ESpaceMsg>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogHelper.showWarning(e);
                                spaceItems.remove(spaceItems.size() - 1);
                                // After the removal, size equals the old tail index: 11 rows
                                // become 10, and row 10 is reported removed.
                                adapter.notifyItemRemoved(spaceItems.size());
                            }

                            @Override
                            public void onNext(List<ESpaceMsg> results) {
                                spaceItems.remove(spaceItems.size() - 1);
                                // The server may return the cursor post again as the first result;
                                // it is dropped by F_id so it doesn't show twice.
                                if (results.size() > 0 && results.get(0).getF_id().equals(lastRecord.getF_id())) {
                                    results.remove(0);
                                }
                                for (ESpaceMsg eSpaceMsg : results) {
                                    eSpaceMsg.setSelf_id(SocketChatService.getUid());
                                }
                                spaceItems.addAll(results);
                                adapter.notifyDataSetChanged();
                                // Also stops the spinner in case a pull-to-refresh is running at
                                // the same time.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        }
    }

    /**
     * Uses index 1, the newest post, as the time cursor. With only the header in the list (size 1
     * or less) no request is made.
     */
    private void addLatestMsgCheck() {
        ESpaceMsg latestRecordItem = null;
        if (spaceItems.size() > 1) {
            latestRecordItem = spaceItems.get(1);
        }
        if (latestRecordItem != null) {
            // Captured so the callback can drop the cursor post if the server returns it.
            final String latestId = latestRecordItem.getF_id();
            LogHelper.showLog("time is " + latestRecordItem.getCRTDATE());
            // Asks the space fetcher for posts by time with the newest post's CRTDATE,
            // resubscribing up to three times on error.
            RestManager.getSpaceFetcher()
                    .loadSpaceMsgs("GetFrinedsByTime", SocketChatService.getUid(), "1", "2",
                            latestRecordItem.getCRTDATE(), SocketChatService.getUid(), SocketChatService.getToken()
                    )
                    .retry(3).delay(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SpaceResponseDetail>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(SpaceResponseDetail spaceResponseDetail) {
                            // Only code "0" is handled; other codes, and a null list, leave the
                            // feed unchanged.
                            if ("0".equals(spaceResponseDetail.getCode())) {
                                List<ESpaceMsg> results = spaceResponseDetail.getData().getFriendInfo();
                                if (results != null) {
                                    // An echoed cursor post, if present, is the last element and
                                    // is removed by F_id before counting.
                                    if (results.size() > 0 && results.get(results.size() - 1).getF_id().equals(latestId)) {
                                        results.remove(results.size() - 1);
                                    }
                                    LogHelper.showLog("fetched size is " + results.size());
                                    // More than five new posts empties the local post table and
                                    // reloads everything instead of merging: six posts left after
                                    // removing the echo trigger a reload, five are merged.
                                    if (results.size() > 5) {
                                        //清除数据库重新加载
                                        DaoManager.getInstance(SpacePageActivity.this).getSession()
                                                .getESpaceMsgDao().deleteAll();
                                        initSpaceData();
                                    } else {
                                        for (ESpaceMsg msg : results) {
                                            // Each new post goes through inflateLocalDetailInfo
                                            // before all of them are stored in one transaction.
                                            msg.inflateLocalDetailInfo();
                                        }
                                        DaoManager.getInstance(SpacePageActivity.this).getSession()
                                                .getESpaceMsgDao().insertInTx(results);
                                        // Inserted right after the header at index 1, keeping the
                                        // server's order at the top of the feed.
                                        spaceItems.addAll(1, results);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Binds toolbar, comment overlay, emoji pager, pull-to-refresh and the list. It also seeds
     * spaceItems with the header and a tail row, so a loading row shows until initSpaceData
     * replaces the list.
     */
    private void mapLocalViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_view)).setText(R.string.friends_circle);
        findViewById(R.id.menu_view_comment_list).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_view_comment_list)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOptionsDialog();
                    }
                });

        commentEditContainerView = findViewById(R.id.comment_edit_container_view);
        commentEditView = (EditText) findViewById(R.id.comment_edit_view);
        sendCommentView = findViewById(R.id.send_comment_view);
        // Touching the edit text hides the emoji panel and schedules a keyboard-height
        // measurement; returning false lets the EditText handle the touch as usual.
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
        // Pager of emoji pages, linked to the circle indicator; the pages report picks through
        // onEmojiChoose and onDeleteChecked.
        viewPager.setAdapter(new EmojiInputAdapter(this, getSupportFragmentManager()));
        pageIndicator.setViewPager(viewPager);
        // A touch on the overlay closes keyboard, emoji panel and overlay together; returning
        // false leaves the event unconsumed.
        commentEditContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HelperUtility.hideSoftIM(SpacePageActivity.this, commentEditContainerView);
                if (isAppendInputViewShow) {
                    updateEmojiInputView(false);
                }
                commentEditContainerView.setVisibility(View.GONE);
                return false;
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clears stored posts and appends a tail row as a loading marker before
                        // reloading; initSpaceData's onNext clears the list, tail included.
                        DaoManager.getInstance(SpacePageActivity.this).getSession().getESpaceMsgDao().deleteAll();
                        spaceItems.add(new ESpaceMsg().loadTail());
                        initSpaceData();
                    }
                });
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Seeding order matters: the header must be at index 0 and the tail at 1 before the
        // adapter is built on this list.
        spaceItems.add(headMsg.loadHeaderInfo());
        spaceItems.add(new ESpaceMsg().loadTail());
        // Each callback gets an adapter position and uses it directly as a spaceItems index.
        adapter = new PublicSpacePageAdapter(this, spaceItems, new SpacePageAdapter.OnSpaceItemActionListener() {
            @Override
            public void onCommentChooseAction(View anchor, int position) {
                onCommentAction(anchor, spaceItems.get(position));
            }

            @Override
            public void onCommentPraiseAction(TextView anchor, int position) {
                // Posts whose F_user equals this one fixed id can't be liked; a snackbar shows
                // instead (onCommentAction applies the same rule to comments).
                if (!TextUtils.isEmpty(spaceItems.get(position).getF_user()) &&
                        spaceItems.get(position).getF_user().equals("1000000000000000089")) {
                    Snackbar.make(recyclerView, R.string.allow_false_comment, Snackbar.LENGTH_SHORT).show();
                } else {
                    if (spaceItems.get(position) != null) {
                        anchor.setText(R.string.cancel_notice);
                    } else {
                        anchor.setText(R.string.praise_notice);
                    }
                    onLikeAction(spaceItems.get(position));
                }
            }

            @Override
            public void onEnterPersonalSpace(String id) {
                openPersonalSpace();
            }

            @Override
            public void onDetailChecked(int position) {
            }

            @Override
            public void onCommentReplyAction(View anchor, int position, CommentDetail detail) {
                onCommentAction(anchor, spaceItems.get(position), detail);
            }

            @Override
            public void onImageChecked(View sharedView, ArrayList<String> urls, int index) {
                // The gallery gets the image URL list and the start index, opened with a fade
                // transition.
                Intent i = new Intent(SpacePageActivity.this, ImageGalleryActivity.class);
                i.putExtra("urls", urls);
                i.putExtra("index", index);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onLocationRequest(String lat, String lon, String site) {
                // The longitude goes in under the key "lng", not "lon".
                Intent i = new Intent(SpacePageActivity.this, LocationCheckActivity.class);
                i.putExtra("lat", lat);
                i.putExtra("lng", lon);
                i.putExtra("site", site);
                startActivity(i);
            }

            @Override
            public void onThemeBgLongClick(ImageView spaceBgText) {
                // A long press on the background opens the chooser for a single image with a
                // result; the hint view is hidden first, and the pick comes back under
                // REQUEST_FOR_CHOOSE.
                Intent i = new Intent(SpacePageActivity.this, LocalImageChooseActivity.class);
                spaceBgText.setVisibility(View.GONE);
                i.putExtra("result_needed", true);
                i.putExtra("count", 1);
                startActivityForResult(i, REQUEST_FOR_CHOOSE);
            }

            @Override
            public void onOpenCamCalled() {

            }

            @Override
            public void onDeleteCalled(int position) {
                // Deletion of a post always goes through a confirmation dialog first.
                showConfirmDialog(position);
            }
        });
        // The last argument of showOptionsChooseDialog is the content kind: 0 link, 1 image, 2
        // text; it decides the menu entries and which collect call runs.
        adapter.setLongActionListener(new PublicSpacePageAdapter.OnLongActionListener() {
            @Override
            public void onLinkLongClick(String ownerUid, String title, String iconUrl, String url) {
                showOptionsChooseDialog(ownerUid, title, iconUrl, url, 0);
            }

            @Override
            public void onImgLongClick(String ownerUid, String url) {
                showOptionsChooseDialog(ownerUid, null, null, url, 1);
            }

            @Override
            public void onTextLongClick(String ownerUid, String text) {
                showOptionsChooseDialog(ownerUid, text, null, null, 2);
            }

            @Override
            public void onCommentLongClick(CommentDetail detail, int position) {
                showCommentOptionsChooseDialog(detail, position);
            }

            @Override
            public void onNotifyChecked() {
                // Collects the comment ids of all stored notifications, then empties the table and
                // clears the header mark before opening CommentListActivity with those ids, so the
                // mark is gone when the user comes back.
                ECircleNotifyDao notifyDao = DaoManager.getInstance(SpacePageActivity.this).getSession()
                        .getECircleNotifyDao();
                List<ECircleNotify> notifies = notifyDao.loadAll();
                ArrayList<String> cmts = new ArrayList<>();
                for (ECircleNotify notify : notifies) {
                    cmts.add(notify.getComment_id());
                }
                notifyDao.deleteAll();
                headMsg.updateNotifyMark(false, null, 0);
                adapter.notifyItemChanged(0);
                Intent i = new Intent(SpacePageActivity.this, CommentListActivity.class);
                i.putExtra("cmts", cmts);
                startActivity(i);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {//向下滚动中
                    // Only downward scrolls page, and only when the list holds more than the
                    // header and one other row and the last row is visible. The seeded [header,
                    // tail] list has size 2, so it never pages.
                    if (spaceItems.size() > 2 && layoutManager.findLastVisibleItemPosition() == (spaceItems.size() - 1)) {
                        loadMoreData();
                    }
                }
            }
        });
    }

    /**
     * After 200 ms, giving the keyboard time to open, computes its height as screen height minus
     * the input bar's top minus the bar's height: a 1920 px screen, bar top at 1000 and a 120 px
     * bar give 800.
     */
    private void mesaureSoftInputHeight() {
        inputContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                inputContainerView.getLocationOnScreen(loc);
                softInputHeight = getResources().getDisplayMetrics().heightPixels -
                        loc[1] - inputContainerView.getMeasuredHeight();
                LogHelper.showLog("measured soft input height is " + softInputHeight);
            }
        }, 200);
    }

    /**
     * Hiding the emoji panel returns focus and the keyboard, then measures again. Showing it first
     * sizes the panel to the last keyboard height, so the input bar stays in place when the
     * keyboard hides.
     */
    private void toggleEmojiInputView() {
        if (isAppendInputViewShow) {
            updateEmojiInputView(false);
            commentEditView.requestFocus();
            HelperUtility.showSoftIM(this, commentEditView);
            mesaureSoftInputHeight();
        } else {
            if (softInputHeight > 0) {
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) emojiInputContainerView.getLayoutParams();
                layoutParams.height = softInputHeight;
                emojiInputContainerView.setLayoutParams(layoutParams);
            }
            HelperUtility.hideSoftIM(this, commentEditView);
            updateEmojiInputView(true);
        }
    }

    /**
     * Changes panel visibility 100 ms later, so the keyboard hides or shows first; the flag is
     * updated in the same runnable, not at call time.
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

    /**
     * The menu is copy, then delete only when the commenter id equals the current uid, then
     * report.
     */
    private void showCommentOptionsChooseDialog(final CommentDetail detail, final int position) {
        List<String> options = new ArrayList<>();
        final boolean isSelfComment = detail.getCommenterId().equals(SocketChatService.getUid());
        options.add(getString(R.string.options_copy));
        if (isSelfComment) {
            options.add(getString(R.string.options_delete));
        }
        options.add(getString(R.string.options_report));
        String[] opStrs = new String[options.size()];
        options.toArray(opStrs);
        optionsChooseDialog = new AlertDialog.Builder(this)
                .setItems(opStrs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices shift when delete is missing. Own comment: 0 copy, 1 delete, 2
                        // report. Someone else's: 0 copy, 1 report, where case 1 falls through
                        // into case 2.
                        switch (which) {
                            case 0:
                                goCopyActions(detail.getComment_text());
                                break;
                            case 1:
                                if (isSelfComment) {
                                    tryDeleteComment(detail, position);
                                    break;
                                }
                            case 2:
                                Intent i = new Intent(SpacePageActivity.this, ReportKindCategoryActivity.class);
                                i.putExtra("uid", detail.getCommenterId());
                                startActivity(i);
                                break;
                            default:
                                break;
                        }
                        // Every menu choice ends by dismissing the dialog and clearing the field.
                        if (optionsChooseDialog != null) {
                            optionsChooseDialog.dismiss();
                            optionsChooseDialog = null;
                        }
                    }
                }).create();
        optionsChooseDialog.setCanceledOnTouchOutside(true);
        optionsChooseDialog.show();
    }

    //删除评论
    private void tryDeleteComment(final CommentDetail detail, final int position) {
        // The comment is removed locally only after the server returns "0", taken from the post at
        // the position saved when the menu opened; errors are only logged.
        RestManager.getSpaceFetcher().deleteComment("DelCommentById", detail.getComment_id(),
                1, SocketChatService.getToken())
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
                    public void onNext(Map<String, String> stringStringMap) {
                        if ("0".equals(stringStringMap.get("code"))) {
                            spaceItems.get(position).getF_comment().remove(detail);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
    }

    /**
     * A copy entry is added only for text content (kind 2); collect and report follow for every
     * kind.
     */
    private void showOptionsChooseDialog(final String ownerUid, final String trxt,
                                         final String iconUrl, final String url,
                                         final int contentType) {
        List<String> options = new ArrayList<>();
        final boolean withTextCopy = (contentType == 2);
        if (withTextCopy) {
            options.add(getString(R.string.options_copy));
        }
        options.add(getString(R.string.options_collect));
        options.add(getString(R.string.options_report));
        String[] opStrs = new String[options.size()];
        options.toArray(opStrs);
        optionsChooseDialog = new AlertDialog.Builder(this)
                .setItems(opStrs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Text kind: 0 copy, 1 collect, 2 report. Link or image kind: 0 falls into
                        // case 1, where which == 0 passes, so it collects; 1 fails that check and
                        // falls into case 2, the report.
                        switch (which) {
                            case 0:
                                if (withTextCopy) {
                                    goCopyActions(trxt);
                                    break;
                                }
                            case 1:
                                if (withTextCopy || which == 0) {
                                    switch (contentType) {
                                        case 0:
                                            goCollectLinkActions(ownerUid, trxt, iconUrl, url);
                                            break;
                                        case 1:
                                            goCollectImgActions(ownerUid, url);
                                            break;
                                        case 2:
                                            goCollectTextActions(ownerUid, trxt);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            case 2:
                                // The report screen gets the content kind along with the owner id.
                                Intent i = new Intent(SpacePageActivity.this, ReportKindCategoryActivity.class);
                                i.putExtra("uid", ownerUid);
                                i.putExtra("type", contentType);
                                startActivity(i);
                                break;
                            default:
                                break;
                        }
                        if (optionsChooseDialog != null) {
                            optionsChooseDialog.dismiss();
                            optionsChooseDialog = null;
                        }
                    }
                }).create();
        optionsChooseDialog.setCanceledOnTouchOutside(true);
        optionsChooseDialog.show();
    }

    /**
     * Adds the item to the user's collection on the server; code "0" confirms with a snackbar,
     * other codes do nothing and errors are only logged.
     */
    private void goCollectActions(final String ownerUid, final String title, final String iconUrl,
                                  final String url, final int type) {
        RestManager.getOnlineHandler().addToCollection("Collect_insert",
                SocketChatService.getUid(), title, type, ownerUid,
                iconUrl, url, 6, SocketChatService.getToken())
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
                    public void onNext(Map<String, String> stringStringMap) {
                        if ("0".equals(stringStringMap.get("code"))) {
                            Snackbar.make(recyclerView, R.string.collect_success_notice, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void goCollectLinkActions(final String ownerUid, final String title, final String iconUrl,
                                      final String url) {
        // The collection type numbers differ from the dialog's content kinds: link sends 3, image
        // 2 and text 1.
        goCollectActions(ownerUid, title, iconUrl, url, 3);
    }

    private void goCollectImgActions(final String ownerUid, final String url) {
        goCollectActions(ownerUid, null, null, url, 2);
    }

    private void goCollectTextActions(String ownerUid, final String text) {
        goCollectActions(ownerUid, text, null, null, 1);
    }

    private void goCopyActions(String text) {
        // Text goes to the clipboard through HelperUtility, followed by a confirmation snackbar.
        HelperUtility.loadClipData(this, text);
        Snackbar.make(recyclerView, R.string.copy_success_notice, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * On confirm, the server delete starts and the post is removed from the DAO and the list at
     * once, without waiting for the server's answer. The rows from that position to the end are
     * then rebound so their stored positions match the list again.
     */
    private void showConfirmDialog(final int position) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.notice_title).setMessage(R.string.delete_confirm_notice)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ESpaceMsg item = spaceItems.get(position);
                        onDeleteMsg(item.getF_id());
                        DaoManager.getInstance(SpacePageActivity.this).getSession()
                                .getESpaceMsgDao().delete(item);
                        spaceItems.remove(item);
                        adapter.notifyItemRemoved(position);
                        // The count runs from the position to the new end: removing row 3 of 10
                        // leaves 9 rows and rebinds 6, starting at 3.
                        adapter.notifyItemRangeChanged(position, spaceItems.size() - position);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sends the delete for one post; the response body isn't read and an error only prints its
     * stack trace.
     */
    private void onDeleteMsg(final String mid) {
        RestManager.getSpaceFetcher().deleteTargetMsg("CircleOfFriends_Del", mid, SocketChatService.getUid(),
                SocketChatService.getToken())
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
                    public void onNext(Map<String, String> stringStringMap) {
                    }
                });
    }

    private void openPersonalSpace() {
        Intent intent = new Intent(this, PersonalPageActivity.class);
        startActivity(intent);
    }

    /**
     * The popup's like label follows the item's current self-praise; each button dismisses the
     * popup before liking or opening the comment input.
     */
    private void showCommentActionChooseWindow(View anchor, final ESpaceMsg item) {
        View submenu = getLayoutInflater().inflate(R.layout.comment_action_choose_layout, null);
        TextView likeActionNoticeView = (TextView) submenu.findViewById(R.id.like_action_view);
        if (item.loadSelfPraise() != null) {
            likeActionNoticeView.setText(R.string.cancel_notice);
        } else {
            likeActionNoticeView.setText(R.string.praise_notice);
        }
        submenu.findViewById(R.id.add_like_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentActionChooseWindow != null) {
                    commentActionChooseWindow.dismiss();
                    commentActionChooseWindow = null;
                }
                onLikeAction(item);
            }
        });
        submenu.findViewById(R.id.add_comment_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentActionChooseWindow != null) {
                    commentActionChooseWindow.dismiss();
                    commentActionChooseWindow = null;
                }
                onCommentAction(anchor, item);
            }
        });
        commentActionChooseWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Giving the popup a background drawable lets the outside-touch setting close it on older
        // Android versions.
        commentActionChooseWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        commentActionChooseWindow.setOutsideTouchable(true);
        commentActionChooseWindow.setAnimationStyle(R.style.CommentChoosePopStyle);
        // Placed below the anchor, shifted left by 130 dp and up by 27.5 dp.
        commentActionChooseWindow.showAsDropDown(anchor, -(int) HelperUtility.dp2px(this, 130f),
                -(int) HelperUtility.dp2px(this, 27.5f));
    }

    private void onCommentAction(View anchor, ESpaceMsg item) {
        onCommentAction(anchor, item, null);
    }

    /**
     * Shows the input overlay with a comment or reply hint; after 100 ms it focuses the field and
     * opens the keyboard, and 300 ms after that it scrolls the list so the anchor ends just above
     * the input.
     */
    private void onCommentAction(final View anchor, final ESpaceMsg item, final CommentDetail reply) {
        if (!TextUtils.isEmpty(item.getF_user()) && item.getF_user().equals("1000000000000000089")) {
            Snackbar.make(recyclerView, R.string.allow_false_comment, Snackbar.LENGTH_SHORT).show();
        } else {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // The anchor's window Y is taken before the keyboard opens and the layout moves.
            final int startY = location[1];
            commentEditContainerView.setVisibility(View.VISIBLE);
            commentEditView.setText("");
            if (reply != null) {
                commentEditView.setHint(getString(R.string.reply_to_notice) + reply.getCommenterName());
            } else {
                commentEditView.setHint(getString(R.string.comment_to_notice));
            }
            commentEditView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentEditView.requestFocus();
                    HelperUtility.showSoftIM(SpacePageActivity.this, commentEditView);
                    //计算anchor位置和输入框位置的偏移，使得输入不会被输入法遮挡
                    commentEditView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            commentEditView.getLocationInWindow(location);
                            int endY = location[1];
                            // With the anchor at 900, anchor height 60 and the input at 700 after
                            // the keyboard opens, the list scrolls by 260, bringing the anchor's
                            // bottom to the input's top.
                            recyclerView.scrollBy(0, startY - endY + anchor.getHeight());
                        }
                    }, 300);
                }
            }, 100);
            sendCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text that is empty after trimming does nothing; the overlay stays open.
                    String commentStr = commentEditView.getText().toString().trim();
                    if (!TextUtils.isEmpty(commentStr)) {
                        commentEditView.setText("");
                        CommentDetail commentDetail;
                        if (reply == null) {
                            commentDetail = new CommentDetail().selfComment(SpacePageActivity.this, commentStr);
                        } else {
                            commentDetail = new CommentDetail().replyComment(SpacePageActivity.this, commentStr,
                                    reply.getCommenterName(), reply.getCommenterId());
                        }
                        // The comment is added locally and its row refreshed before the request;
                        // onError only logs, so the local comment stays.
                        item.addComment(commentDetail);
                        adapter.notifyItemChanged(spaceItems.indexOf(item));
                        HelperUtility.hideSoftIM(SpacePageActivity.this, commentEditContainerView);
                        commentEditContainerView.setVisibility(View.GONE);
                        // A new comment sends the current uid second and null as the reply sender;
                        // a reply sends the replied-to commenter second and the current uid last.
                        // CommentNotifyData gets the same pair.
                        RestManager.getSpaceFetcher().addComment("addComment", item.getF_id(),
                                reply == null ? SocketChatService.getUid() : reply.getCommenterId(),
                                commentStr, reply == null ? null : SocketChatService.getUid(),
                                SocketChatService.getToken())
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
                                    public void onNext(Map<String, String> resultMap) {
                                        // On "0" the publish broadcast carries CommentNotifyData
                                        // with flag true; this activity's own receiver also gets
                                        // it and runs the newer-posts check. Code "00" shows a
                                        // toast instead.
                                        if ("0".equals(resultMap.get("code"))) {
                                            Intent i = new Intent("com.friendscircle.utility.status_publish");
                                            CommentNotifyData notifyData = new CommentNotifyData(item.getF_id(),
                                                    reply == null ? SocketChatService.getUid() : reply.getCommenterId(),
                                                    reply == null ? null : SocketChatService.getUid(), true);
                                            i.putExtra("data", notifyData);
                                            LocalBroadcastManager.getInstance(SpacePageActivity.this).sendBroadcast(i);
                                        } else if ("00".equals(resultMap.get("code"))) {
                                            CustomToast.showToast(SpacePageActivity.this, R.string.all_false, 1000);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Toggles the current user's praise: none present adds one, otherwise cancelPraise runs. The
     * server gets 1 for add and 0 for cancel, chosen from the state before the toggle.
     */
    private void onLikeAction(final ESpaceMsg item) {
        CommentDetail selfPraise = item.loadSelfPraise();
        //取消点赞，如果已点
        if (selfPraise == null) {
            item.addComment(new CommentDetail().addPraise(SpacePageActivity.this));
        } else {
            selfPraise.cancelPraise();
        }
        adapter.notifyItemChanged(spaceItems.indexOf(item));
        RestManager.getSpaceFetcher().dealWithLike("addComment",
                item.getF_id(), SocketChatService.getUid(), selfPraise == null ? 1 : 0,
                SocketChatService.getToken())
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
                    public void onNext(Map<String, String> stringStringMap) {
                        // Success sends the same publish broadcast as comments, with no reply
                        // sender and flag false.
                        if ("0".equals(stringStringMap.get("code"))) {
                            Intent i = new Intent("com.friendscircle.utility.status_publish");
                            CommentNotifyData notifyData = new CommentNotifyData(item.getF_id(),
                                    SocketChatService.getUid(), null, false);
                            i.putExtra("data", notifyData);
                            LocalBroadcastManager.getInstance(SpacePageActivity.this).sendBroadcast(i);
                        }
                    }
                });
    }

    //选择图片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the chooser or the crop leaves the background
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // The chooser returns a path list; its first path is cropped square into tempFile,
                // and the crop result comes back under Crop.REQUEST_CROP.
                case REQUEST_FOR_CHOOSE:
                    //选择仅需要一张图片
                    List<String> paths = data.getStringArrayListExtra("paths");
                    //剪切图片
                    Crop.of(Uri.fromFile(new File(paths.get(0))), Uri.fromFile(tempFile)).asSquare().start(this);
                    break;
                case Crop.REQUEST_CROP:
                    //上传并且修改朋友圈背景图
                    try {
                        // The crop output is copied to a file with a random UUID name, so tempFile
                        // can be reused for the next crop while this copy is shown and uploaded.
                        File target = HelperUtility.getImageFile(UUID.randomUUID().toString() + ".jpg");
                        HelperUtility.saveCopyTo(tempFile, target);
                        // The header shows the local copy at once and is marked local until the
                        // upload and profile update both succeed.
                        headMsg.getUserInfo().setIsCircleBgImgLocal(true);
                        headMsg.getUserInfo().setUser_circleOfFriendImg(target.getAbsolutePath());
                        adapter.notifyItemChanged(0);
                        tryUploadTarget(target);
                    } catch (Exception e) {
                        LogHelper.showWarning(e);
                    }
                    break;
            }
        }
    }

    /**
     * Two steps run in order: upload the file, take the first result URL, then update user info
     * with it. Only after both return "0" does the header switch to the remote URL and get
     * persisted by RestWithDaoHelper.updateHeaderMsg.
     */
    private void tryUploadTarget(final File target) {
        RestManager.getOnlineHandler().
                uploadFile(new TypedFile("*.jpg", target))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileUploadRespBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(FileUploadRespBody fileUploadRespBody) {
                        if ("0".equals(fileUploadRespBody.getCode())) {
                            // Only the first entry of the upload response is used.
                            final String portraitUrl = fileUploadRespBody.getData().get(0).getResult();
                            RestManager.getOnlineHandler()
                                    .updateUserInfo("Update", SocketChatService.getUid(),
                                            portraitUrl, SocketChatService.getToken())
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
                                        public void onNext(Map<String, String> stringStringMap) {
                                            if ("0".equals(stringStringMap.get("code"))) {
                                                headMsg.getUserInfo().setIsCircleBgImgLocal(false);
                                                headMsg.getUserInfo().setUser_circleOfFriendImg(portraitUrl);
                                                RestWithDaoHelper.updateHeaderMsg(SpacePageActivity.this, headMsg);
                                                Snackbar.make(recyclerView, R.string.update_success_notice, Snackbar.LENGTH_SHORT).show();
                                            } else if ("00".equals(stringStringMap.get("code"))) {
                                                CustomToast.showToast(SpacePageActivity.this, R.string.all_false, 1000);
                                            }
                                        }
                                    });
                        } else {
                            // A non-"0" upload code is shown in a toast; upload errors themselves
                            // show nothing.
                            Toast.makeText(SpacePageActivity.this, "code is " + fileUploadRespBody.getCode(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void showOptionsDialog() {
        // The options fragment replaces the R.id.content container and goes on the back stack, so
        // pressing back removes it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, SpaceOptionItemsFragment.newInstance("", ""))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onEmojiChoose(String emoji, int group) {
        // Only group 1 emojis are appended, parsed through HelperUtility; picks from other groups
        // are ignored.
        if (1 == group) {
            commentEditView.append(HelperUtility.parseStrEmojis(this, emoji));
        }
    }

    @Override
    public void onDeleteChecked() {
        // Sends a DEL key-down to the field so deletion follows normal editing, removing the
        // character before the cursor.
        commentEditView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    //知识贴跳转
    @Override
    public void AddTips() {
        checkNumber();
    }

    //知识贴发布次数请求
    private void checkNumber() {
        LogHelper.showLog("请求知识贴发布次数");
        // Asks for today's post count; errors and non-"0" codes only log or do nothing, and the
        // editor doesn't open.
        RestManager.getOnlineHandler().checkNumber("getTodayNumber", "1",
                SocketChatService.getUid(), 2, SocketChatService.getToken())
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
                            LogHelper.showLog("请求知识贴发布次数结果成功");
                            NumberCheckBody.DataEntity data = numberCheckBody.getData();
                            int count = Integer.parseInt(data.getToday_count());
                            // VIP "1" is blocked at a count of 5 or more, non-VIP "0" at 2 or
                            // more; any other isVIP value passes. A non-VIP with count 1 opens the
                            // editor with todayFirst false.
                            if ("1".equals(data.getIsVIP()) && count >= 5) {
                                Toast.makeText(SpacePageActivity.this, "VIP每天最多发布五篇知识贴", Toast.LENGTH_SHORT).show();
                            } else if ("0".equals(data.getIsVIP()) && count >= 2) {
                                Toast.makeText(SpacePageActivity.this, "非VIP每天最多发布两篇知识贴", Toast.LENGTH_SHORT).show();
                            } else {
                                LogHelper.showLog("监听进入执行");
                                Intent i = new Intent(SpacePageActivity.this, WebTipsEditActivity.class);
                                // The editor page URL is built from BASE_URL with the uid and
                                // token as query parameters.
                                i.putExtra("url", RestManager.BASE_URL + "/RichText/index.jsp?user_name=" + SocketChatService.getUid() + "&token=" + SocketChatService.getToken());
                                // A count of 0 marks this as today's first post for the editor.
                                if (count == 0) {
                                    i.putExtra("todayFirst", true);
                                } else {
                                    i.putExtra("todayFirst", false);
                                }
                                startActivity(i);
                                LogHelper.showLog("监听执行完毕");
                                LogHelper.showLog("代码执行到跳转没执行");
                            }
                        } else {
                            LogHelper.showLog("请求知识贴发布次数结果失败");
                        }
                    }
                });
    }
}
