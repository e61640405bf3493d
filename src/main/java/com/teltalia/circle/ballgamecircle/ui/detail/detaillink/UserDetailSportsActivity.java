/*
 * Shows a user's live-sports posts in a paged, pull-to-refresh list fetched from the server with
 * RxJava. When the shown user is the logged-in user, three tabs pick which message type is
 * fetched, and a filter button opens a bottom popup that starts post creation; for other users
 * only a title view is shown. loadSportsList fetches page 1 and replaces the list, while
 * loadMoreData appends the page held in currentPage; both share sportsList, messageType and
 * currentPage. Once the adapter exists, a handler task refreshes the list every second until
 * onDestroy stops it.
 */
package com.teltalia.circle.ballgamecircle.ui.detail.detaillink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.SportsAdapter;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsCreateActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDetailSportsActivity extends Activity {

    /**
     * Request code that onActivityResult matches to recognise a return from
     * LiveSportsCreateActivity.
     */
    private static final int CREATE_LIVE_SPORTS = 110;
    /**
     * These three values are sent as the message type of the list request, one for each tab:
     * publish, sign-up and join.
     */
    private static final int PUBLISH = 1;
    private static final int SIGN_UP = 2;
    private static final int JOIN = 3;
    View tv_title_other_user;
    private LinearLayout ll_title;
    View menu_invitation_publish, menu_invitation_sign_up, menu_invitation_join;
    View add_filter_view;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LoadMoreRecyclerView recycler_view;
    private LinearLayoutManager mLayoutManager;
    private Context context;
    /**
     * True only when pageUid equals the logged-in uid, meaning the user is viewing their own page;
     * initViews uses it to choose which views to show.
     */
    private boolean mDetail;
    private String pageUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_sports);
        pageUid = getIntent().getStringExtra("pageUid");
        // The "pageUid" extra must be in the intent, because equals is called on it directly.
        if (pageUid.equals(SocketChatService.getUid())) {
            mDetail = true;
        } else {
            mDetail = false;
        }
        context = this;
        // initViews has to run first, because the callbacks of loadSportsList use the swipe widget
        // and the recycler view that it looks up.
        initViews();
        loadSportsList();
    }

    private void initViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title_other_user = findViewById(R.id.tv_title_other_user);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        menu_invitation_publish = findViewById(R.id.menu_invitation_publish);
        menu_invitation_sign_up = findViewById(R.id.menu_invitation_sign_up);
        menu_invitation_join = findViewById(R.id.menu_invitation_join);
        add_filter_view = findViewById(R.id.add_filter_view);
        // The own page gets the tabs and the filter button; another user's page gets only the
        // title view, and no tab listeners are attached.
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

            // Publish starts selected so that it matches the default messageType of PUBLISH.
            menu_invitation_publish.setSelected(true);
            menu_invitation_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tab that is already selected does nothing, so the same list is
                    // not fetched twice. Otherwise the three tabs act as a radio group, and the
                    // list reloads from page 1 with the new type.
                    if (!menu_invitation_publish.isSelected()) {
                        menu_invitation_publish.setSelected(true);
                        menu_invitation_sign_up.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType = PUBLISH;
                        loadSportsList();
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
                        loadSportsList();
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
                        loadSportsList();
                    }
                }
            });
        } else {
            tv_title_other_user.setVisibility(View.VISIBLE);
            add_filter_view.setVisibility(View.GONE);
            ll_title.setVisibility(View.GONE);
        }


        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting mAdapter to null makes loadSportsList build a new adapter instead of
                // refilling the old one.
                currentPage = 1;
                mAdapter = null;
                loadSportsList();
            }
        });
        // 24 dp is converted to pixels for the refresh spinner's end offset, so the spinner looks
        // the same size on every screen density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        recycler_view = (LoadMoreRecyclerView) this.findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // currentPage only goes up inside this runnable, one second after the view asks
                // for more. loadMoreData reads the new value and lowers it again if the request
                // fails.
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
        mLayoutManager = new WrapContentLinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
    }


    private final Handler handler = new Handler();
    /**
     * onDestroy clears this flag so that task stops posting itself.
     */
    private boolean run = true;
    // Refreshes the list once a second while run is set
    private final Runnable task = new Runnable() {
        public void run() {
            // The repost is scheduled before the refresh runs, so the chain ends only after run
            // turns false; that last pass still notifies the view once.
            if (run) {
                handler.postDelayed(this, 1000);
            }
            recycler_view.notifyDataSetChanged();

        }
    };

    private int currentPage = 1;
    /**
     * Both loaders share this list: loadSportsList clears and refills it, loadMoreData appends to
     * it, and the adapter is built from it.
     */
    private List<LiveSportsBody.DataEntity> sportsList = new ArrayList<>();
    private SportsAdapter mAdapter;
    private int messageType = PUBLISH;

    private void loadSportsList() {
        // Always fetches page 1, whatever currentPage held before. The other arguments match the
        // call in loadMoreData, so both methods ask for the same list.
        currentPage = 1;
        RestManager.getIDetailModuleHandler().
                loadMySportsList("LiveSportsMainMy", "1", messageType, "0",
                        currentPage, pageUid, SocketChatService.getUid(), 6, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LiveSportsBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the refresh spinner is stopped, and the current list
                        // stays on screen.
                        if (mSwipeRefreshWidget.isRefreshing()) {
                            mSwipeRefreshWidget.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(LiveSportsBody liveSportsBody) {
                        // Only a code of "0" counts as success; any other code leaves both the
                        // list and the spinner as they are.
                        if ("0".equals(liveSportsBody.getCode())) {
                            if (mSwipeRefreshWidget.isRefreshing()) {
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                            sportsList.clear();
                            // The first successful load creates the adapter and starts the
                            // one-second task. Later loads refill sportsList and notify the view
                            // once.
                            if (mAdapter == null) {
                                sportsList.addAll(liveSportsBody.getData());
                                mAdapter = new SportsAdapter(sportsList, context);
                                recycler_view.setAdapter(mAdapter);
                                handler.post(task);
                            } else {
                                sportsList.addAll(liveSportsBody.getData());
                                recycler_view.notifyDataSetChanged();
                            }
                            // A page with fewer than 10 entries passes false as the more-pages
                            // flag. For example, 7 entries pass false, while 10 or more pass true.
                            if (liveSportsBody.getData().size() < 10) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                recycler_view.notifyMoreFinish(true);
                            }
                        }

                    }
                });
    }


    private void loadMoreData() {


        RestManager.getIDetailModuleHandler().
                loadMySportsList("LiveSportsMainMy", "1", messageType, "0",
                        currentPage, pageUid, SocketChatService.getUid(), 6, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LiveSportsBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the increment made before the call, so the next load-more asks
                        // for the same page again. For example, a failed page 3 puts currentPage
                        // back to 2. Passing true here matches the case where a full page arrives.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(LiveSportsBody liveSportsBody) {
                        if ("0".equals(liveSportsBody.getCode())) {
                            // An empty page passes false, the same as a short page. A code other
                            // than "0" changes nothing and leaves currentPage advanced.
                            if (liveSportsBody.getData().size() == 0) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                // No notify call follows this append; the new rows reach the
                                // screen through the one-second task.
                                sportsList.addAll(liveSportsBody.getData());
                                if (liveSportsBody.getData().size() < 10) {
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    recycler_view.notifyMoreFinish(true);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Both popup buttons share this listener. Whichever one is tapped, the popup is dismissed and
     * its reference cleared afterwards, so showOptionsDialog builds a fresh popup next time.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.live_sports_create_note:
                    //开始创建动态
                    Intent i = new Intent(context, LiveSportsCreateActivity.class);
                    startActivityForResult(i, CREATE_LIVE_SPORTS);
                    break;
                case R.id.live_sports_cancel:
                    optionsWindow.dismiss();
                    break;
            }
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };


    PopupWindow optionsWindow;

    private void showOptionsDialog() {
        View submenu = getLayoutInflater().inflate(R.layout.publish_lives_ports_person_layout, null);
        submenu.findViewById(R.id.live_sports_create_note).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.live_sports_cancel).setOnClickListener(actionsListener);

        optionsWindow = new PopupWindow(submenu,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // The empty BitmapDrawable gives the popup a background; PopupWindow needs one for outside
        // touches to close it, together with setOutsideTouchable.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to half opacity while the popup is open. The dismiss listener restores
        // full opacity, so every way of closing the popup undoes the dim.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CREATE_LIVE_SPORTS:
                    // Reloads only when the create screen reports success through the "result"
                    // extra; a false or missing extra leaves the list as it is.
                    boolean result = data.getBooleanExtra("result", false);
                    if (result) {
                        currentPage = 1;
                        mAdapter = null;
                        // Puts the tabs directly into the publish state, matching the messageType
                        // set below, and rebuilds the list from page 1 with a new adapter.
                        menu_invitation_publish.setSelected(true);
                        menu_invitation_sign_up.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType = PUBLISH;
                        loadSportsList();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing run stops a task that is already running from posting itself again, and
        // removeCallbacks drops any pending one. Together they end the chain, so it no longer
        // touches the recycler view after the activity is destroyed.
        run = false;
        handler.removeCallbacks(task);
        super.onDestroy();
    }
}
