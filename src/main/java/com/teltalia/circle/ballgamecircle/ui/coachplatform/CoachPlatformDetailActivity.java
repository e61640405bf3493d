/*
 * Shows one coach's detail followed by a paged list of that coach's courses, with a bottom popup
 * for reporting the coach. onCreate reads the target user id and a flag from the intent, builds
 * the views, then requests the detail. Only a successful detail response that carries data starts
 * the first course-page request, so the adapter is always built with a non-null detail entity.
 * Course pages go into the shared coachSourceInfo list the adapter holds. currentPage and filter
 * are state shared by first-page loads, load-more requests and the header's filter callback.
 */
package com.teltalia.circle.ballgamecircle.ui.coachplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformDetailBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.CoachPlatformDetailAdapter;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CoachPlatformDetailActivity extends Activity implements View.OnClickListener {
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private ImageView iv_menu;
    private Context context;
    private LoadMoreRecyclerView recycler_view;
    private LinearLayoutManager mLayoutManager;
    private CoachPlatformDetailAdapter mAdapter;
    private CoachPlatformDetailBody.DataEntity listItem;
    /**
     * Set from the detail response and handed to the adapter when the adapter is first created.
     */
    private CoachPlatformDetailBody.DataEntity detailBody;
    private LinearLayout back_view;
    private TextView back_page_title_view;
    private TextView title_view;
    /**
     * 1-based page index sent with every course request. The scroll listener increments it before
     * load-more, a failed load-more decrements it, and a filter change resets it to 1.
     */
    private int currentPage = 1;
    /**
     * The adapter receives this list by reference. First-page loads clear it and refill it, and
     * load-more appends to it.
     */
    private List<CoachPlatformCourseBody.DataEntity> coachSourceInfo = new ArrayList<CoachPlatformCourseBody.DataEntity>();
    /**
     * Only chooses which pair of title texts initViews shows.
     */
    private boolean fromPersonalPage;
    /**
     * Sent as the filter argument of every course request. It starts at "1" and the header
     * callback switches it between "1" and "2".
     */
    private String filter = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_platform_detail);
        context = this;
        // Identifies whose detail and courses are loaded and is also passed to the report screen.
        // It is null if the extra is absent.
        user_id = getIntent().getStringExtra("user_id");
        fromPersonalPage = getIntent().getBooleanExtra("fromPersonalPage", false);
        initViews();
        // Starts the request chain; the course list loads only after this detail call succeeds.
        loadPlatformDetailInfo();
    }


    private void initViews() {
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(this);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        back_view.setOnClickListener(this);
        back_page_title_view = (TextView) findViewById(R.id.back_page_title_view);
        title_view = (TextView) findViewById(R.id.title_view);
        if (fromPersonalPage) {
            back_page_title_view.setText("返回");
            title_view.setText("发布");
        } else {
            back_page_title_view.setText("教练平台");
            title_view.setText("教练信息");
        }
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh gesture only stops the spinner here; no data is requested
                // again.
                if (mSwipeRefreshWidget.isRefreshing()) {
                    mSwipeRefreshWidget.setRefreshing(false);
                }
            }
        });
        // Sets the spinner's end offset to 24dp, converted to pixels for the current screen
        // density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits one second, then increments the page before requesting, so loadMoreData
                // asks for the next page. For example, with page 1 shown it requests page 2.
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
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);

    }

    /**
     * Looks up the loading view on each call and shows it. hideProgressView hides it the same way.
     */
    void showProgressView() {
        ((View) findViewById(R.id.loading_view)).setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        ((View) findViewById(R.id.loading_view)).setVisibility(View.GONE);
    }

    /**
     * 加载教练信息详情
     */
    private void loadPlatformDetailInfo() {
        // Both values come from static getters on the socket service. If the uid is empty, no
        // request is made and the progress view is never shown.
        String uid = SocketChatService.getUid();
        String token = SocketChatService.getToken();
        if (!TextUtils.isEmpty(uid)) {
            showProgressView();
            rx.Observable<CoachPlatformDetailBody> observable = RestManager.getICoachPlatformModuleHandler()
                    .loadCoachPlatformDetailBody("CoachDetais", user_id, uid, 2, token);
            // The request runs on the IO scheduler and its callbacks run on the main thread, so
            // they can touch views.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformDetailBody>() {

                @Override
                public void onCompleted() {
                    hideProgressView();
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request only hides the progress view; nothing else on screen
                    // changes.
                    hideProgressView();
                }

                @Override
                public void onNext(CoachPlatformDetailBody coachPlatformDetailBody) {
                    // Only code "0" counts as success. Any other code leaves the screen without a
                    // course list.
                    if ("0".equals(coachPlatformDetailBody.getCode())) {
                        if (mSwipeRefreshWidget.isRefreshing()) {
                            mSwipeRefreshWidget.setRefreshing(false);
                        }
                        detailBody = coachPlatformDetailBody.getData();
                        if (detailBody != null) {
                            loadCourseList();
                        }
                    }
                }
            });

        }
    }

    /**
     * 加载课程列表
     */
    private void loadCourseList() {
        // The same request serves the initial load and filter reloads. It sends the current page,
        // which is 1 in both cases.
        rx.Observable<CoachPlatformCourseBody> courseBodyObservable = RestManager.getICoachPlatformModuleHandler().loadCoachCourseList("CoachSourceByUserId",
                user_id, filter, currentPage, 3, SocketChatService.getToken());
        courseBodyObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCourseBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                    }

                    @Override
                    public void onNext(CoachPlatformCourseBody coachPlatformCourseBody) {
                        hideProgressView();
                        if ("0".equals(coachPlatformCourseBody.getCode())) {
                            // Replaces the list content: it empties the list and notifies the
                            // recycler before adding items, so an empty response leaves an empty
                            // list on screen.
                            coachSourceInfo.clear();
                            if (mAdapter != null) {
                                recycler_view.notifyDataSetChanged();
                            }
                            // When the page is empty, the load-more state is left as it was.
                            if (coachPlatformCourseBody.getData().size() != 0) {
                                // The first success builds the adapter once, registers the filter
                                // listener and adds the header layout. Later first-page loads
                                // reuse the adapter and only refill the shared list.
                                if (mAdapter == null) {
                                    coachSourceInfo.addAll(coachPlatformCourseBody.getData());
                                    mAdapter = new CoachPlatformDetailAdapter(context, detailBody, coachSourceInfo);
                                    mAdapter.setOnFilterClickListener(new CoachPlatformDetailAdapter.OnFilterClickListener() {
                                        @Override
                                        public void OnFilterClick(int type) {
                                            // filter type codes sent by the adapter's header
                                            switch (type) {
                                                case 970:
                                                    filter = "2";
                                                    currentPage = 1;
                                                    // A filter change restarts at page 1 through this
                                                    // first-page path, so the list is cleared rather
                                                    // than appended to.
                                                    loadCourseList();
                                                    break;
                                                case 990:
                                                    filter = "1";
                                                    currentPage = 1;
                                                    loadCourseList();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    recycler_view.setAdapter(mAdapter);
                                    recycler_view.setHeaderEnable(true);
                                    recycler_view.addHeaderView(R.layout.coach_platform_detail_header);
                                    recycler_view.notifyDataSetChanged();
                                } else {
                                    coachSourceInfo.addAll(coachPlatformCourseBody.getData());
                                    recycler_view.notifyDataSetChanged();
                                }
                                // A page of fewer than 10 items passes false to notifyMoreFinish,
                                // and a page of 10 or more passes true. For example, 7 items gives
                                // false and 10 items gives true.
                                if (coachPlatformCourseBody.getData().size() < 10) {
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
     * 加载列表更多
     */
    private void loadMoreData() {
        // Uses currentPage as already incremented by the load-more listener, together with the
        // current filter.
        rx.Observable<CoachPlatformCourseBody> courseBodyObservable = RestManager.getICoachPlatformModuleHandler().loadCoachCourseList("CoachSourceByUserId",
                user_id, filter, currentPage, 3, SocketChatService.getToken());
        courseBodyObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCourseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls the page back so the next load-more requests the same page again,
                        // and passes true to notifyMoreFinish.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(CoachPlatformCourseBody coachPlatformCourseBody) {
                        if ("0".equals(coachPlatformCourseBody.getCode())) {
                            if ("0".equals(coachPlatformCourseBody.getCode())) {
                                // An empty page passes false to notifyMoreFinish and adds nothing.
                                if (coachPlatformCourseBody.getData().size() == 0) {
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    // Appends to the list the adapter holds, then applies the same
                                    // rule of fewer than 10 items meaning false.
                                    coachSourceInfo.addAll(coachPlatformCourseBody.getData());
                                    if (coachPlatformCourseBody.getData().size() < 10) {
                                        recycler_view.notifyMoreFinish(false);
                                    } else {
                                        recycler_view.notifyMoreFinish(true);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private String user_id;
    /**
     * Holds the popup currently shown. Each menu tap builds a new one, and a click on one of its
     * rows clears this field.
     */
    PopupWindow reportWindow;

    @Override
    public void onClick(View v) {
        // The back view behaves like the system back key, and the menu icon opens the report
        // popup.
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.iv_menu:
                showReportDialog();
                break;
            default:
                break;

        }
    }

    private void showReportDialog() {

        View submenu = getLayoutInflater()
                .inflate(R.layout.publish_report_layout, null);

        submenu.findViewById(R.id.menu_report_view).setOnClickListener(reportListener);
        submenu.findViewById(R.id.cancel).setOnClickListener(reportListener);
        // A focusable popup, full width and as tall as its content.
        reportWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Gives the popup a non-null background so that, with outside touch enabled, a tap outside
        // it can dismiss it.
        reportWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        reportWindow.setOutsideTouchable(true);
        reportWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the activity window to half opacity while the popup is up. The dismiss listener
        // restores the same params object to full opacity, so any way of dismissing it undims the
        // window.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        reportWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // Anchored to the bottom of the decor view with no offset.
        reportWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

    }

    /**
     * Handles both rows of the report popup.
     */
    View.OnClickListener reportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.menu_report_view:
                    // The report screen receives the viewed user's id under "uid" and the number 8
                    // under "type".
                    Intent i = new Intent(context, ReportKindCategoryActivity.class);
                    i.putExtra("uid", user_id);
                    i.putExtra("type", 8);
                    startActivity(i);
                    break;
                case R.id.cancel:
                    reportWindow.dismiss();
                    break;
                default:
                    break;
            }
            // Any click in the popup, including report, ends by dismissing it and clearing the
            // field. Through the dismiss listener this also restores the window's opacity.
            if (reportWindow != null) {
                reportWindow.dismiss();
                reportWindow = null;
            }
        }
    };
}
