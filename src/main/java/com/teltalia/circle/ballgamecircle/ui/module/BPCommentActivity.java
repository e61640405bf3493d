/*
 * Shows a paged, pull-to-refresh list of ball park entries fetched through the BPCommentShowMain
 * REST call. It has two tabs chosen by businessType, a ball-kind selector inherited from
 * BallModuleActivity, a keyword box and a stored options filter. onCreate reads the saved filter
 * options and tab from the local database, wires the views, then requests page 1. Every later full
 * reload goes through loadBPCommentList, which rebuilds the shared filter string and replaces the
 * list contents, while loadMoreData reuses that string to append the next page. The filter,
 * currentPage, businessType and ballType fields are shared by these paths, so a reload must set
 * them before it builds its request; the tab is written back to the database in onDestroy and the
 * options filter in onActivityResult.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallKind;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSetting;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSettingDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.BPCommentAdapter;
import com.teltalia.circle.ballgamecircle.ui.bpcomment.BPCommentCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.bpcomment.BPCommentFilterActivity;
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

/**
 * For visitor logins all database reads and writes are skipped, so the DAO and settings fields
 * stay null and the defaults are used.
 */
public class BPCommentActivity extends BallModuleActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 110 for the
     * create screen, 120 for the filter screen.
     */
    private static final int CREATE_BALL_PARK_COMMENT = 110;
    private static final int FILTER = 120;

    /**
     * Values for the clearPage argument of loadBPCommentList. CLEAR_PAGE makes it reset
     * currentPage to 1 before the request, while CLEAR_PAGE_NOT leaves currentPage as it is, for
     * callers that have already reset it themselves.
     */
    private static final int CLEAR_PAGE_NOT = 760;
    private static final int CLEAR_PAGE = 770;

    /**
     * Stored filter row of filter type "4" for the current user, loaded in initFilter and
     * refreshed by checkFilter; it stays null for visitors.
     */
    EFilterSetting eFilterSetting;
    EFilterSettingDao eFilterSettingDao;

    /**
     * Stored per-user settings row whose bp_comment_create_page column remembers the selected tab
     * between visits.
     */
    ELocalSetting localSetting;
    ELocalSettingDao localSettingDao;

    private Context context;
    private LinearLayoutManager mLayoutManager;
    private LoadMoreRecyclerView recycler_view;
    private BPCommentAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Page number sent to the server, starting at 1. Load-more raises it, a failed load-more
     * lowers it again, and full reloads reset it to 1.
     */
    private int currentPage = 1;

    private TextView tv_no_comment;
    /**
     * Backing list handed to BPCommentAdapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list object after notifyDataSetChanged.
     */
    private List<BPCommentBody.DataEntity.BallParkInfoEntity> mBPCommentList = new ArrayList<>();

    View loadingView;
    /**
     * Last filter string built by loadBPCommentList or onActivityResult; loadMoreData sends it
     * unchanged so later pages match the first.
     */
    String filter;

    /**
     * ballFilterType is put in front of filterType when updateBallType is false. optionsFilterType
     * holds the comma-separated options from the filter screen and starts as "0".
     */
    String ballFilterType = null;
    String optionsFilterType = "0";

    /**
     * Bottom popup built by showOptionsDialog; it is set back to null after a click, so each
     * opening builds a new one.
     */
    PopupWindow optionsWindow;

    Button btn_search;
    private EditText et_search;
    private LinearLayout open_search_view;

    View menu_bpc;
    View menu_business;

    /**
     * Selected tab, "1" for menu_bpc and "2" for menu_business. It is sent with each request and
     * turned into the int extra for the create screen.
     */
    String businessType = "1";

    /**
     * Handles the three rows of the options popup, then dismisses the popup and drops it whichever
     * row was clicked.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ball_park_create_note:
                    // The create screen receives businessType as an int: 1 when the field is "1",
                    // and 2 for any other value.
                    Intent i = new Intent(context, BPCommentCreateActivity.class);
                    if (businessType.equals("1")) {
                        i.putExtra("businessType", 1);
                    } else {
                        i.putExtra("businessType", 2);
                    }
                    startActivityForResult(i, CREATE_BALL_PARK_COMMENT);
                    break;
                case R.id.invitation_filter_note:
                    Intent t = new Intent(BPCommentActivity.this,
                            BPCommentFilterActivity.class);
                    // checkFilter reloads optionsFilterType from the database first, so the filter
                    // screen opens with the stored options.
                    checkFilter();
                    t.putExtra("filter", optionsFilterType);
                    startActivityForResult(t, FILTER);
                case R.id.ball_park_cancel:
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
     * Ball kind chosen via onBallSelected, or null when none is chosen; tab switches, search and
     * refresh reuse it as filterType.
     */
    private String ballType = null;

    /**
     * initFilter must run before the first load so that optionsFilterType holds the stored
     * options. mapLocalViews must also run before that load, because loadBPCommentList reads
     * et_search and loadingView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpc_comment);
        context = this;
        initFilter();
        mapLocalViews();
        loadBPCommentList(null, CLEAR_PAGE_NOT);

    }

    /**
     * Looks up and wires every view, then sets the list up for auto load-more.
     */
    @Override
    protected void mapLocalViews() {
        super.mapLocalViews();
        loadingView = findViewById(R.id.loading_view);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);

        menu_bpc = findViewById(R.id.menu_bpc);
        menu_business = findViewById(R.id.menu_business);


        // initTitle runs only after menu_bpc and menu_business are found, because it calls
        // setSelected on one of them.
        initTitle();
        menu_bpc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing. Switching tabs stores
                // the new businessType and reloads from page 1 with the current ball kind.
                if (!menu_bpc.isSelected()) {
                    menu_bpc.setSelected(true);
                    menu_business.setSelected(false);
                    businessType = "1";
                    loadBPCommentList(ballType, CLEAR_PAGE);
                }
            }
        });
        menu_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!menu_business.isSelected()) {
                    menu_business.setSelected(true);
                    menu_bpc.setSelected(false);
                    businessType = "2";
                    loadBPCommentList(ballType, CLEAR_PAGE);
                }
            }
        });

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
        //        筛选条件：球种；排序规则；关键字

        btn_search = (Button) findViewById(R.id.btn_search);
        // The search button reloads from page 1; the keyword itself is read from et_search inside
        // loadBPCommentList.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBPCommentList(ballType, CLEAR_PAGE);
            }
        });
        open_search_view = (LinearLayout) findViewById(R.id.open_search_view);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The open_search_view hint is hidden while the box holds any text and shown again
            // when it is emptied.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    open_search_view.setVisibility(View.GONE);
                } else {
                    open_search_view.setVisibility(View.VISIBLE);
                }
            }
        });
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull-to-refresh resets currentPage itself and clears mAdapter so that onNext builds
            // a new adapter. It passes CLEAR_PAGE_NOT because the page is already 1.
            @Override
            public void onRefresh() {
                currentPage = 1;
                mAdapter = null;
                checkFilter();
                loadBPCommentList(ballType, CLEAR_PAGE_NOT);
            }
        });
        // The refresh spinner's end offset is 24dp converted to pixels for the device density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        // Load-more waits one second (1L * 1000 ms) before raising currentPage and asking for the
        // next page.
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                recycler_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage++;
                        loadMoreData();
                    }
                }, 1L * 1000);
            }
        });
        recycler_view.setHasFixedSize(true);
        // Rows are laid out vertically and not reversed.
        mLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
    }


    /**
     * For logged-in users, loads the first stored filter row of type "4" for the uid and takes its
     * options string. When no such row exists it inserts one holding the current default "0", so
     * later update calls on eFilterSetting have a row to write to.
     */
    private void initFilter() {
        if (!SocketChatService.isVisitorLogin()) {
            eFilterSettingDao = DaoManager.getInstance(this).getSession().getEFilterSettingDao();
            List<EFilterSetting> filterSetting =
                    eFilterSettingDao
                            .queryBuilder()
                            .where(EFilterSettingDao.Properties.Uid.eq(SocketChatService.getUid()))
                            .where(EFilterSettingDao.Properties.Filter_type.eq("4"))
                            .limit(1)
                            .build()
                            .list();
            if (filterSetting != null && filterSetting.size() > 0) {
                eFilterSetting = filterSetting.get(0);
                optionsFilterType = eFilterSetting.getSearch_filter_option();
                LogHelper.showLog("从数据库取出=====================>" + optionsFilterType);
            } else {
                eFilterSetting = new EFilterSetting();
                eFilterSetting.setFilter_type("4");
                eFilterSetting.setUid(SocketChatService.getUid());
                eFilterSetting.setSearch_filter_option(optionsFilterType);
                eFilterSettingDao.insert(eFilterSetting);
            }
        }
    }

    /**
     * Picks the starting tab. Logged-in users get the stored bp_comment_create_page value; if no
     * settings row exists, one is inserted with a zero read count and tab "1". Any value other
     * than "2", including null, selects menu_bpc.
     */
    private void initTitle() {
        if (!SocketChatService.isVisitorLogin()) {
            localSettingDao = DaoManager.getInstance(this).getSession().getELocalSettingDao();
            List<ELocalSetting> localSettings = localSettingDao
                    .queryBuilder()
                    .where(ELocalSettingDao.Properties.Uid.eq(SocketChatService.getUid()))
                    .limit(1)
                    .build()
                    .list();
            if (localSettings != null && localSettings.size() > 0) {
                localSetting = localSettings.get(0);
                businessType = localSetting.getBp_comment_create_page();
            } else {
                localSetting = new ELocalSetting();
                localSetting.setUid(SocketChatService.getUid());
                localSetting.setSpace_read_count(0);
                localSetting.setBp_comment_create_page("1");
                localSettingDao.insert(localSetting);
                businessType = "1";
            }
        }

        if ("2".equals(businessType)) {
            menu_business.setSelected(true);
        } else {
            menu_bpc.setSelected(true);
        }
    }

    /**
     * Shorthand that always combines the given ball kind with optionsFilterType.
     */
    private void loadBPCommentList(String filterType, int clearPage) {
        loadBPCommentList(filterType, true, clearPage);
    }

    /**
     * Builds the shared filter string and requests a page, and does nothing when there is no uid.
     * With updateBallType true, filterType comes first and optionsFilterType follows: "b" with
     * "6,3" gives "b,6,3", and a null filterType gives just "6,3". With updateBallType false,
     * ballFilterType comes first, or filterType is used alone when ballFilterType is empty.
     */
    private void loadBPCommentList(String filterType, boolean updateBallType, int clearPage) {
        if (!TextUtils.isEmpty(SocketChatService.getUid())) {

            if (updateBallType) {
                if (!TextUtils.isEmpty(optionsFilterType)) {
                    if (filterType == null) {
                        filter = optionsFilterType;
                    } else {
                        filter = filterType + "," + optionsFilterType;
                    }
                } else {
                    filter = filterType;
                }
            } else {
                if (!TextUtils.isEmpty(ballFilterType)) {
                    if (filterType == null) {
                        filter = ballFilterType;

                    } else {
                        filter = ballFilterType + "," + filterType;
                    }
                } else {
                    filter = filterType;
                }
            }

            // Only CLEAR_PAGE resets the page here; other callers must set currentPage themselves.
            if (clearPage == CLEAR_PAGE) {
                currentPage = 1;
            }

            LogHelper.showLog("filter====================>" + filter);

            // A keyword is appended as a 101 item: filter "6,3" with text "gym" sends
            // "6,3,101|gym". The filter field itself never stores the keyword.
            String searchName = et_search.getText().toString().trim();
            String searchNamefilter;
            if (TextUtils.isEmpty(searchName)) {
                searchNamefilter = filter;
            } else {
                searchNamefilter = filter + "," + "101" + "|" + searchName;
            }

            // 筛选条件，多个条件以逗号（,）分割：100|地址 按地址筛选，101|场馆名 按场馆名筛选，
            // 3代表已认证，4代表按均价，5代表按信用度，6代表按距离
            if (TextUtils.isEmpty(businessType)) {
                // An empty stored tab value is treated as the first tab.
                businessType = "1";
            }

            // The loading view is shown before the call and hidden in each callback. The request
            // runs on the io scheduler, and its results are delivered on the main thread, where
            // views can be touched.
            showProgressView();
            RestManager.getIBPCommentModuleHandler()
                    .loadBPCommentList(
                            "BPCommentShowMain",
                            "" + currentPage,
                            searchNamefilter,
                            "0",
                            "1",
                            SocketChatService.getUid(),
                            //1(球场)或者2(商户)
                            businessType,
                            6,
                            SocketChatService.getToken()
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BPCommentBody>() {
                        @Override
                        public void onCompleted() {
                            hideProgressView();
                        }

                        // On failure only the spinners stop; the list and the page number keep
                        // their old values.
                        @Override
                        public void onError(Throwable e) {
                            hideProgressView();
                            if (mSwipeRefreshWidget.isRefreshing()) {
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onNext(BPCommentBody mBPCommentBody) {
                            hideProgressView();
                            // Only a "0" code updates the list; any other code leaves it as it
                            // was.
                            if ("0".equals(mBPCommentBody.getCode())) {
                                if (mSwipeRefreshWidget.isRefreshing()) {
                                    mSwipeRefreshWidget.setRefreshing(false);
                                }

                                // The list is cleared in both branches, so a full load replaces
                                // the rows rather than appending to them.
                                mBPCommentList.clear();
                                // With no adapter (first load, refresh, or after creating an
                                // entry), a new adapter is built around mBPCommentList; otherwise
                                // the existing adapter is told the contents changed.
                                if (mAdapter == null) {

                                    List<BPCommentBody.DataEntity.BallParkInfoEntity> ballParkInfo = mBPCommentBody.getData().getBallParkInfo();

                                    // The empty label shows for an empty page and is hidden with
                                    // INVISIBLE, which keeps its layout space.
                                    if (ballParkInfo.size() == 0) {
                                        tv_no_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_comment.setVisibility(View.INVISIBLE);
                                    }

                                    mBPCommentList.addAll(mBPCommentBody.getData().getBallParkInfo());
                                    mAdapter = new BPCommentAdapter(context, mBPCommentList);
                                    recycler_view.setAdapter(mAdapter);
                                } else {

                                    List<BPCommentBody.DataEntity.BallParkInfoEntity> ballParkInfo = mBPCommentBody.getData().getBallParkInfo();

                                    if (ballParkInfo.size() == 0) {
                                        tv_no_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_comment.setVisibility(View.INVISIBLE);
                                    }

                                    mBPCommentList.addAll(mBPCommentBody.getData().getBallParkInfo());

                                    recycler_view.notifyDataSetChanged();
                                }
                                // Fewer than 10 rows is taken as the last page, so auto load-more
                                // is switched off; 10 or more rows leaves it on.
                                if (mBPCommentBody.getData().getBallParkInfo().size() < 10) {
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    recycler_view.notifyMoreFinish(true);
                                }
                            }
                        }
                    });

        }

    }

    /**
     * Fetches the page held in currentPage using the last built filter plus the current keyword,
     * and appends it. It does not show the loading view.
     */
    private void loadMoreData() {

        String searchName = et_search.getText().toString().trim();
        String searchNamefilter;
        if (TextUtils.isEmpty(searchName)) {
            searchNamefilter = filter;
        } else {
            searchNamefilter = filter + "," + "101" + "|" + searchName;
        }

        RestManager.getIBPCommentModuleHandler()
                .loadBPCommentList(
                        "BPCommentShowMain",
                        "" + currentPage,
                        searchNamefilter,
                        "0",
                        "1",
                        SocketChatService.getUid(),
                        //1(球场)或者2(商户)
                        businessType,
                        6,
                        SocketChatService.getToken()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BPCommentBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the page number goes back, so the next load-more retries the
                        // same page, and loading more stays enabled.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(BPCommentBody mBPCommentBody) {
                        if ("0".equals(mBPCommentBody.getCode())) {
                            // An empty page ends loading more. A non-empty page is appended and
                            // checked against the same 10-row rule as a full load.
                            if (mBPCommentBody.getData().getBallParkInfo().size() == 0) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                mBPCommentList.addAll(mBPCommentBody.getData().getBallParkInfo());
                                recycler_view.notifyDataSetChanged();
                                if (mBPCommentBody.getData().getBallParkInfo().size() < 10) {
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
     * Builds a focusable, full-width popup at the bottom of the window, with three rows wired to
     * actionsListener; the label of the first row depends on businessType.
     */
    private void showOptionsDialog() {
        View submenu = getLayoutInflater().inflate(
                R.layout.publish_ball_park_comment_layout, null);
        TextView tv = (TextView) submenu.findViewById(R.id.tv_ball_park_create_note);
        submenu.findViewById(R.id.ball_park_create_note).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_filter_note).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.ball_park_cancel).setOnClickListener(actionsListener);

        if (TextUtils.isEmpty(businessType)) {
            businessType = "1";
        }

        if (businessType.equals("1")) {
            tv.setText("添加球场");
        } else {
            tv.setText("添加商户");
        }

        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // Setting a background drawable together with setOutsideTouchable lets taps outside the
        // popup close it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));

        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // The window is dimmed to half opacity while the popup shows; the dismiss listener sets
        // alpha back to 1.0 on the same params object.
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


    /**
     * Reloads from page 1 with the chosen ball kind, combined with the freshly read stored
     * options, then remembers the kind for later reloads.
     */
    @Override
    protected void onBallSelected(BallKind kindBaseball) {
        checkFilter();
        loadBPCommentList(kindBaseball.getType(), CLEAR_PAGE);
        ballType = kindBaseball.getType();
    }

    /**
     * Works like a ball selection but with no ball kind, so the stored options alone form the
     * filter.
     */
    @Override
    protected void onNoBallSelected() {
        checkFilter();
        loadBPCommentList(null, CLEAR_PAGE);
        ballType = null;
    }


    /**
     * Handles results only for RESULT_OK, so a cancelled screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode) {

            switch (requestCode) {
                case CREATE_BALL_PARK_COMMENT:
                    // A true "result" extra from the create screen triggers a full reload with a
                    // new adapter. It passes no ball kind, so only the stored options are used.
                    boolean result = data.getBooleanExtra("result", false);
                    if (result) {
                        currentPage = 1;
                        mAdapter = null;
                        loadBPCommentList(null, CLEAR_PAGE);
                    }
                    break;
                case FILTER:

                    // Rebuilds filter from the labels returned by the filter screen in a fixed
                    // order: distance 6, auth 3, rating 5, price 4, then the site as 100|site. For
                    // example, nearest, certified and site "X" give "6,3,100|X".
                    String distance = data.getStringExtra("distance");
                    String rating = data.getStringExtra("rating");
                    String price = data.getStringExtra("price");
                    String location = data.getStringExtra("site");
                    String auth = data.getStringExtra("auth");

                    // Starting from an empty string lets each option choose between no separator
                    // and a leading comma.
                    filter = "";

                    if ("离我最近".equals(distance)) {
                        if (TextUtils.isEmpty(filter)) {
                            filter += "6";
                        } else {
                            filter = filter + "," + "6";
                        }
                    }
                    if ("已认证".equals(auth)) {
                        if (TextUtils.isEmpty(filter)) {
                            filter += "3";
                        } else {
                            filter = filter + "," + "3";
                        }
                    }
                    if ("按信用度".equals(rating)) {
                        if (TextUtils.isEmpty(filter)) {
                            filter += "5";
                        } else {
                            filter = filter + "," + "5";
                        }
                    }
                    if ("按均价".equals(price)) {
                        if (TextUtils.isEmpty(filter)) {
                            filter += "4";
                        } else {
                            filter = filter + "," + "4";
                        }
                    }
                    if (!"无".equals(location)) {
                        if (TextUtils.isEmpty(filter)) {
                            filter += "100" + "|" + location;
                        } else {
                            filter = filter + "," + "100" + "|" + location;
                        }
                    }

                    // When every option is at its default label the filter becomes "0", the same
                    // value stored for a new user.
                    if ("不按距离".equals(distance)
                            && "不按信用度".equals(rating)
                            && "不按均价".equals(price)
                            && "无".equals(location)
                            && "全部".equals(auth)) {
                        filter = "0";
                    }


                    LogHelper.showLog("筛选返回获取filter===================>" + filter);
                    // Without a ball kind, the new filter is sent alone. With a ball kind, the
                    // kind is put in front of the filter, or sent alone when the filter is "0". In
                    // every branch the filter is stored for logged-in users, and updateBallType is
                    // false so the older optionsFilterType is not added.
                    if (TextUtils.isEmpty(ballType)) {
                        loadBPCommentList(filter, false, CLEAR_PAGE);
                        if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                            eFilterSetting.setSearch_filter_option(filter);
                            eFilterSettingDao.update(eFilterSetting);
                        }
                    } else {
                        if ("0".equals(filter)) {
                            if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                                eFilterSetting.setSearch_filter_option("0");
                                eFilterSettingDao.update(eFilterSetting);
                            }
                            loadBPCommentList(ballType, false, CLEAR_PAGE);
                        } else {
                            if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                                eFilterSetting.setSearch_filter_option(filter);
                                eFilterSettingDao.update(eFilterSetting);
                            }
                            loadBPCommentList(ballType + "," + filter, false, CLEAR_PAGE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Saves the current tab for logged-in users before the activity is torn down, so initTitle
     * opens the same tab next time.
     */
    @Override
    protected void onDestroy() {
        if (!SocketChatService.isVisitorLogin() && localSetting != null) {
            localSetting.setBp_comment_create_page(businessType);
            localSettingDao.update(localSetting);
        }
        super.onDestroy();
    }

    /**
     * Re-reads the stored filter row for the uid so that optionsFilterType matches the database;
     * when no row is found, the current values stay.
     */
    private void checkFilter() {
        // visitors have no stored filter settings
        if (eFilterSettingDao == null) {
            return;
        }
        List<EFilterSetting> filterSetting =
                eFilterSettingDao
                        .queryBuilder()
                        .where(EFilterSettingDao.Properties.Uid.eq(SocketChatService.getUid()))
                        .where(EFilterSettingDao.Properties.Filter_type.eq("4"))
                        .limit(1)
                        .build()
                        .list();
        if (filterSetting != null && filterSetting.size() > 0) {
            eFilterSetting = filterSetting.get(0);
            optionsFilterType = eFilterSetting.getSearch_filter_option();
            LogHelper.showLog("checkFilter========> optionsFilterType:" + optionsFilterType);
        }
    }

    /**
     * Used only by full loads; loadMoreData does not show the loading view.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

}
