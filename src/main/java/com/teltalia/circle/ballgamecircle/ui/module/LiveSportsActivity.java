/*
 * Shows a paged list of live sports activities fetched over REST, lets the user narrow it by ball
 * type or by a filter screen, and offers a bottom popup for creating a new activity or opening the
 * filter screen. On create, the logged-in user's saved filter option is read from the local
 * database, or inserted there first. The views are then wired and the first page is requested.
 * loadSportList builds the filter string and replaces the list contents, while loadMoreData
 * appends later pages using the last built filter and the shared currentPage counter. A one-second
 * repeating handler task keeps redrawing the list until the activity is destroyed.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallKind;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSetting;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSettingDao;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.SportsAdapter;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsFilterActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveSportsActivity extends BallModuleActivity {
    private final Handler handler = new Handler();
    private boolean run = true;
    /**
     * Reposts itself every 1000 ms while run is true, then redraws the list; this periodic redraw
     * is also what makes rows appended by loadMoreData appear, since that path never notifies the
     * adapter itself.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (run)
                handler.postDelayed(this, 1 * 1000);
            recycler_view.notifyDataSetChanged();
        }
    };
    private SportsAdapter mAdapter;
    private Context context;
    private LoadMoreRecyclerView recycler_view;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LinearLayoutManager mLayoutManager;
    /**
     * One-based page number sent to the server as a string; shared by the initial load, load-more
     * and refresh paths.
     */
    private int currentPage = 1;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int CREATE_LIVE_SPORTS = 110;                  // 发布约球活动
    private static final int FILTER = 120;

    /**
     * Backing list handed to SportsAdapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<LiveSportsBody.DataEntity> sportsList = new ArrayList<>();
    /**
     * Last composed comma-separated filter; loadMoreData reuses it so later pages match the first
     * page's criteria.
     */
    String filter;
    View loadingView;

    EFilterSettingDao eFilterSettingDao;
    EFilterSetting eFilterSetting;

    /**
     * Prefix joined before the given filter only when loadSportList is called with isInit false.
     */
    String ballFilterType = null;
    /**
     * Stored filter option, "0" by default; initFilter and checkFilter replace it with the value
     * saved for this user.
     */
    String optionsFilterType = "0";
    private TextView tv_no_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sports);
        context = this;
        initFilter();
        mapLocalViews();
        loadSportList(null, CLEAR_PAGE_NOT);
    }

    /**
     * Visitors get no DAO and no setting, so checkFilter and the save steps in onActivityResult
     * skip them. Other users get the single row with their uid and filter type "2".
     */
    private void initFilter() {
        if (!SocketChatService.isVisitorLogin()) {
            eFilterSettingDao = DaoManager.getInstance(this).getSession().getEFilterSettingDao();
            List<EFilterSetting> mList = eFilterSettingDao.queryBuilder()
                    .where(EFilterSettingDao.Properties.Uid.eq(SocketChatService.getUid()))
                    .where(EFilterSettingDao.Properties.Filter_type.eq("2"))
                    .limit(1).build().list();
            // limit(1) means only the first matching row is used, even if duplicates exist.
            if (mList != null && mList.size() > 0) {
                eFilterSetting = mList.get(0);
                optionsFilterType = eFilterSetting.getSearch_filter_option();
                LogHelper.showLog("从数据库取出=====================>" + optionsFilterType);
            } else {
                // First visit for this user: persist the default option so later updates always
                // have a row to change.
                eFilterSetting = new EFilterSetting();
                eFilterSetting.setFilter_type("2");
                eFilterSetting.setUid(SocketChatService.getUid());
                eFilterSetting.setSearch_filter_option(optionsFilterType);
                eFilterSettingDao.insert(eFilterSetting);
            }
        }
    }

    @Override
    protected void mapLocalViews() {
        super.mapLocalViews();
        loadingView = findViewById(R.id.loading_view);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.add_filter_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and drops the adapter, so onNext builds a fresh
                // adapter. The saved option is re-read before the current ball type is combined
                // with it.
                currentPage = 1;
                mAdapter = null;
                checkFilter();
                loadSportList(ballType, CLEAR_PAGE_NOT);
            }
        });
        // Moves the spinner's end position 24 dp down, converted to pixels for the current screen
        // density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Waits one second before bumping the page and fetching, so the loading footer is
                // visible before the request starts.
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
        mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
    }

    /**
     * Tells loadSportList whether to reset currentPage to 1; neither value clears sportsList,
     * because every successful load clears it anyway.
     */
    private static final int CLEAR_PAGE = 0x302;        // 清空之前页面数据
    private static final int CLEAR_PAGE_NOT = 0x2f8;    // 不需要清空

    private void loadSportList(String filter, int type) {
        loadSportList(filter, true, type);
    }

    // 组合筛选条件并加载约球列表
    private void loadSportList(String filter, boolean isInit, int type) {
        // Without a uid no request is made and the current list stays as it is.
        if (TextUtils.isEmpty(SocketChatService.getUid())) {
            return;
        }
        // With isInit true the stored option goes after the caller's filter, e.g. ball type "3"
        // and option "1,6" give "3,1,6". With no caller filter, just "1,6" is sent.
        if (isInit) {
            if (!TextUtils.isEmpty(optionsFilterType)) {
                if (filter == null)
                    this.filter = "" + optionsFilterType;
                else
                    this.filter = "" + filter + "," + optionsFilterType;
            } else
                this.filter = filter;
        } else {
            // With isInit false the caller's filter is already complete, as onActivityResult
            // builds it; ballFilterType, when set, is put in front of it.
            if (!TextUtils.isEmpty(ballFilterType)) {
                if (filter == null)
                    this.filter = "" + ballFilterType;
                else
                    this.filter = "" + ballFilterType + "," + filter;
            } else
                this.filter = filter;
        }

        // CLEAR_PAGE_NOT callers (onCreate and refresh) already start at page 1, so only
        // CLEAR_PAGE needs to reset it here.
        if (type == CLEAR_PAGE) {
            currentPage = 1;
        }
        LogHelper.showLog("filter====================>" + this.filter);
        showProgressView();
        // Requests the current page for this user with an auth token; work runs on the IO
        // scheduler and results come back on the main thread so views can be touched.
        RestManager.getILiveSportsModuleHandler().loadLiveSportsList("LiveSportsMain", "1",
                "0", this.filter,
                "" + currentPage, SocketChatService.getUid(), 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LiveSportsBody>() {
            @Override
            public void onCompleted() {
                hideProgressView();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressView();
                if (mSwipeRefreshWidget.isRefreshing())
                    mSwipeRefreshWidget.setRefreshing(false);
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(LiveSportsBody liveSportsBody) {
                hideProgressView();
                if (mSwipeRefreshWidget.isRefreshing())
                    mSwipeRefreshWidget.setRefreshing(false);
                // Only code "0" changes the list; any other code just hides the spinners and
                // leaves the old rows.
                if ("0".equals(liveSportsBody.getCode())) {
                    // Every successful load replaces the list rather than appending; appending is
                    // handled only by loadMoreData.
                    sportsList.clear();
                    // A null adapter (first load, refresh, or after creating an activity) gets a
                    // new adapter and starts the redraw task; otherwise the existing adapter is
                    // just notified.
                    if (mAdapter == null) {
                        List<LiveSportsBody.DataEntity> data = liveSportsBody.getData();
                        if (data.size() == 0) {
                            tv_no_comment.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_comment.setVisibility(View.INVISIBLE);
                        }
                        sportsList.addAll(liveSportsBody.getData());
                        mAdapter = new SportsAdapter(sportsList, context);
                        recycler_view.setAdapter(mAdapter);
                        handler.post(task);
                    } else {
                        List<LiveSportsBody.DataEntity> data = liveSportsBody.getData();
                        if (data.size() == 0) {
                            tv_no_comment.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_comment.setVisibility(View.INVISIBLE);
                        }
                        sportsList.addAll(liveSportsBody.getData());
                        recycler_view.notifyDataSetChanged();
                    }
                    // A page shorter than 10 rows tells the recycler there is nothing more to
                    // load; 10 or more keeps auto load-more enabled.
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
        // Fetches currentPage, already incremented by the load-more listener, with the filter
        // field saved by the last loadSportList.
        RestManager.getILiveSportsModuleHandler().loadLiveSportsList("LiveSportsMain", "1",
                "0", filter, "" + currentPage,
                SocketChatService.getUid(), 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LiveSportsBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Undo the increment so the next load-more retries the same page, and keep
                // load-more enabled.
                currentPage--;
                recycler_view.notifyMoreFinish(true);
            }

            @Override
            public void onNext(LiveSportsBody liveSportsBody) {
                if ("0".equals(liveSportsBody.getCode())) {
                    // An empty page ends paging without touching the list.
                    if (liveSportsBody.getData().size() == 0) {
                        recycler_view.notifyMoreFinish(false);
                    } else {
                        // Rows are appended to the shared list; the repeating redraw task makes
                        // them visible.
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

    PopupWindow optionsWindow;

    private void showOptionsDialog() {
        View layout = getLayoutInflater().inflate(R.layout.publish_lives_ports_layout,
                null);
        layout.findViewById(R.id.live_sports_create_note).setOnClickListener(actionsListener);
        layout.findViewById(R.id.live_sports_filter_note).setOnClickListener(actionsListener);
        layout.findViewById(R.id.live_sports_cancel).setOnClickListener(actionsListener);
        optionsWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even an empty one, lets outside touches dismiss the popup
        // together with setOutsideTouchable.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        // Dims the activity to half opacity while the popup is open; onDismiss restores full
        // opacity on the same attributes object.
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
        // Anchored to the decor view at the bottom edge, so the popup slides up from the screen
        // bottom.
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    View.OnClickListener actionsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.live_sports_create_note: {// 发布约球活动
                    Intent i = new Intent(context, LiveSportsCreateActivity.class);
                    startActivityForResult(i, CREATE_LIVE_SPORTS);
                    break;
                }
                case R.id.live_sports_filter_note: {// 筛选
                    Intent i = new Intent(context, LiveSportsFilterActivity.class);
                    // Re-reads the saved option first, so the filter screen opens with the latest
                    // stored choice.
                    checkFilter();
                    i.putExtra("filter", optionsFilterType);
                    startActivityForResult(i, FILTER);
                    break;
                }
                case R.id.live_sports_cancel:
                    optionsWindow.dismiss();
                    break;
            }
            // Whatever button was tapped, the popup is closed and the reference dropped, so the
            // next tap builds a new one.
            if (null != optionsWindow) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }

    };

    /**
     * Current ball-type filter, or null when no ball is selected; refresh and filter results
     * combine it with the other options.
     */
    private String ballType = null;

    @Override
    protected void onBallSelected(BallKind kindBaseball) {
        // ballType is assigned after the load; the request uses the parameter directly, so the
        // order does not change what is sent.
        checkFilter();
        loadSportList(kindBaseball.getType(), CLEAR_PAGE);
        ballType = kindBaseball.getType();
    }

    @Override
    protected void onNoBallSelected() {
        checkFilter();
        loadSportList(null, CLEAR_PAGE);
        ballType = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CREATE_LIVE_SPORTS:// 在此列表中刷新
                    // Reload only if the create screen reports success; dropping the adapter makes
                    // onNext build a new one from page 1.
                    boolean result = data.getBooleanExtra("result", false);
                    if (result) {
                        this.currentPage = 1;
                        this.mAdapter = null;
                        loadSportList(null, CLEAR_PAGE);
                    }
                    break;
                case FILTER:// 筛选返回
                    String sex = data.getStringExtra("sex");
                    String distance = data.getStringExtra("distance");
                    String rating = data.getStringExtra("rating");
                    String location = data.getStringExtra("site");
                    // Rebuilds the filter from the four choices in a fixed order: sex, distance,
                    // rating, then site. For example "女", "离我最近", "不按信用度", "无" give "2,6".
                    filter = "";
                    if ("男".equals(sex)) {
                        if (TextUtils.isEmpty(filter))
                            filter += "1";
                        else
                            filter += ",1";
                    } else if ("女".equals(sex)) {
                        if (TextUtils.isEmpty(filter))
                            filter += "2";
                        else
                            filter += ",2";
                    }
                    if ("离我最近".equals(distance)) {
                        if (TextUtils.isEmpty(filter))
                            filter += "6";
                        else
                            filter += ",6";
                    }
                    if ("按信用度".equals(rating)) {
                        if (TextUtils.isEmpty(filter))
                            filter += "5";
                        else
                            filter += ",5";
                    }
                    // Any site other than "无" is added as "100|" followed by the site text, e.g.
                    // "1,100|" plus the site.
                    if (!"无".equals(location)) {
                        if (TextUtils.isEmpty(filter))
                            filter += "100|" + location;
                        else
                            filter += ",100|" + location;
                    }
                    // When every choice is the neutral one, the filter becomes "0" instead of an
                    // empty string.
                    if ("全部".equals(sex) && "不按距离".equals(distance) && "不按信用度".equals(rating) && "无".equals(location)) {
                        filter = "0";
                    }
                    LogHelper.showLog("筛选返回获取filter===================>" + filter);
                    // Loads with isInit false so the stored option is not appended again, because
                    // filter already holds the new choices. The same value is then saved as this
                    // user's option.
                    if (TextUtils.isEmpty(ballType)) {
                        loadSportList(filter, false, CLEAR_PAGE);
                        // 保存筛选设置
                        if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                            eFilterSetting.setSearch_filter_option(filter);
                            eFilterSettingDao.update(eFilterSetting);
                        }
                    } else {
                        // Filter "0" adds nothing, so only the ball type is sent; otherwise the
                        // ball type goes first, e.g. "3" and "2,6" give "3,2,6".
                        if ("0".equals(filter)) {
                            // 保存筛选设置
                            if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                                eFilterSetting.setSearch_filter_option("0");
                                eFilterSettingDao.update(eFilterSetting);
                            }
                            loadSportList(ballType, false, CLEAR_PAGE);
                        } else {
                            // 保存筛选设置
                            if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                                eFilterSetting.setSearch_filter_option(filter);
                                eFilterSettingDao.update(eFilterSetting);
                            }
                            loadSportList(ballType + "," + filter, false, CLEAR_PAGE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 从数据库重新读取当前筛选设置
     */
    private void checkFilter() {
        // 游客登录时没有初始化筛选设置
        if (eFilterSettingDao == null) {
            return;
        }
        // Uses the same uid and filter type "2" query as initFilter; if no row exists,
        // optionsFilterType keeps its current value.
        List<EFilterSetting> mList = eFilterSettingDao.queryBuilder()
                .where(EFilterSettingDao.Properties.Uid.eq(SocketChatService.getUid()))
                .where(EFilterSettingDao.Properties.Filter_type.eq("2"))
                .limit(1).build().list();
        if (mList != null && mList.size() > 0) {
            eFilterSetting = mList.get(0);
            optionsFilterType = eFilterSetting.getSearch_filter_option();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag stops the task from reposting, and removing pending callbacks stops a
        // redraw queued for after destruction.
        run = false;
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    /**
     * Shared by loadSportList's observer; loadMoreData relies on the recycler's own footer and
     * does not use it.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }
}
