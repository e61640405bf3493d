/*
 * Shows a user's coach-course list, fetched page by page through RestManager with RxJava, running
 * the request on an io thread and handling the reply on the main thread. onCreate compares the
 * page's uid with the logged-in uid. For another user it starts CoachPlatformDetailActivity and
 * calls finish. For the owner it wires three tabs (publish, sign up, join), and the selected tab
 * sets messageType. loadCoachCpurseList resets to page 1 and replaces courseList, while
 * loadMoreData appends later pages to that same list, which the adapter shares. A bottom popup
 * opens the create screen, a successful result reloads the publish tab, and a Handler task redraws
 * the list every second until onDestroy stops it.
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
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.UserDetailCoachPlatformCourseAdapter;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformDetailActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDetailCoachPlatformActivity extends Activity {
    /**
     * Request code for the create screen; onActivityResult matches it to know the reload should
     * happen.
     */
    private static final int CREATE_COACH_PLATFORM = 0x3CA;
    /**
     * Values for messageType, sent as one parameter of each list request; PUBLISH is the default
     * and each tab listener sets one of them.
     */
    private static final int JOIN = 3;
    private static final int PUBLISH = 1;
    private static final int SIGN_UP = 2;
    View add_filter_view;
    private Context context;
    private LinearLayout ll_title;
    private UserDetailCoachPlatformCourseAdapter mAdapter;
    /**
     * True only when pageUid equals the logged-in uid; initViews uses it to decide whether the tab
     * bar and add button are shown and wired.
     */
    private boolean mDetail;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    View menu_invitation_join;
    View menu_invitation_publish;
    View menu_invitation_sign_up;
    /**
     * Created anew on each showOptionsDialog call; actionsListener dismisses it and sets it back
     * to null.
     */
    PopupWindow optionsWindow;
    private String pageUid;
    View tv_title_other_user;

    private final Handler handler = new Handler();
    /**
     * Cleared in onDestroy so the task stops re-posting itself.
     */
    private boolean run = true;

    // Refreshes the list once per second
    private final Runnable task = new Runnable() {
        public void run() {

            // Re-posts itself before redrawing, so it repeats every 1000 ms while run is true; it
            // is posted from loadCoachCpurseList when an adapter is created.
            if (run) {
                handler.postDelayed(this, 1000);
            }
            recycler_view.notifyDataSetChanged();
        }


    };
    private LoadMoreRecyclerView recycler_view;
    /**
     * 1-based page index: each fresh load resets it to 1, load-more increments it before the
     * request, and a failed load-more rolls it back.
     */
    private int currentPage = 1;
    /**
     * One list instance handed to the adapter; loads clear it or append to it in place, so the
     * adapter sees the changes without being rebuilt.
     */
    private List<CoachPlatformCourseBody.DataEntity> courseList = new ArrayList<>();
    private int messageType = PUBLISH;
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.coach_platform_create:
                    Intent i = new Intent(context, CoachPlatformCreateActivity.class);
                    startActivityForResult(i, CREATE_COACH_PLATFORM);
                    break;
                case R.id.coach_platform_cancel:
                    optionsWindow.dismiss();
                    break;
            }
            // Runs after either button, so the popup is closed and dropped and the next
            // showOptionsDialog builds a fresh one; its dismiss listener restores the window
            // alpha.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_coach_platform);
        pageUid = getIntent().getStringExtra("pageUid");
        // pageUid comes from the "pageUid" extra and is compared with the uid held by
        // SocketChatService.
        if (pageUid.equals(SocketChatService.getUid())) {
            mDetail = true;
        } else {
            mDetail = false;
            // Another user's page opens the detail screen with the "user_id" and
            // "fromPersonalPage" extras instead.
            Intent intent = new Intent(this, CoachPlatformDetailActivity.class);
            intent.putExtra("user_id", pageUid);
            intent.putExtra("fromPersonalPage", true);
            startActivity(intent);
            finish();
        }

        // Set after the branch, so initViews and the first load run in both branches.
        context = this;
        initViews();
        loadCoachCpurseList();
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
            // The publish tab starts selected, matching messageType's initial value.
            menu_invitation_publish.setSelected(true);
            menu_invitation_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already-selected tab does nothing; otherwise the selection
                    // becomes exclusive and page 1 of the new type is loaded.
                    if (!menu_invitation_publish.isSelected()) {
                        menu_invitation_publish.setSelected(true);
                        menu_invitation_sign_up.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType = PUBLISH;
                        loadCoachCpurseList();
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
                        loadCoachCpurseList();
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
                        loadCoachCpurseList();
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
                // Nulling mAdapter makes the next successful onNext build and attach a new adapter
                // over courseList.
                currentPage = 1;
                mAdapter = null;
                loadCoachCpurseList();
            }
        });
        // The spinner's end offset is 24dp converted to pixels with the screen density, e.g. 48 px
        // at density 2.0.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                .getDisplayMetrics()));

        recycler_view = ((LoadMoreRecyclerView) findViewById(R.id.recycler_view));
        recycler_view.setAutoLoadMoreEnable(true);


        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested 1000 ms after load-more fires, with currentPage
                // advanced first.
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
        mLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
    }

    private void loadCoachCpurseList() {
        // Always page 1 whatever the caller, so a reply replaces the list rather than extending
        // it.
        currentPage = 1;
        // The query varies only by pageUid, page, messageType and session token; the other
        // arguments are fixed values.
        RestManager.getIDetailModuleHandler().loadMycoachCourseList("CoachMainMy", pageUid, currentPage, "1", messageType, 4, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCourseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only stops the spinner; the list keeps its current content.
                        mSwipeRefreshWidget.setRefreshing(false);
                    }

                    @Override
                    public void onNext(CoachPlatformCourseBody coachPlatformCourseBody) {
                        // Only code "0" counts as success; any other code leaves the list and
                        // spinner untouched.
                        if ("0".equals(coachPlatformCourseBody.getCode())) {
                            if (mSwipeRefreshWidget.isRefreshing()) {
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                            // Cleared first so the reply replaces the earlier content.
                            courseList.clear();
                            // With no adapter (first load, refresh or after creation), one is
                            // built over courseList and the redraw task is posted. Otherwise the
                            // shared list is refilled and the view notified.
                            if (mAdapter == null) {
                                courseList.addAll(coachPlatformCourseBody.getData());
                                mAdapter = new UserDetailCoachPlatformCourseAdapter(context, courseList);
                                recycler_view.setAdapter(mAdapter);

                                handler.post(task);
                            } else {
                                courseList.addAll(coachPlatformCourseBody.getData());
                                recycler_view.notifyDataSetChanged();
                            }

                            // A page of fewer than 10 items is taken as the last one: e.g. 7 items
                            // gives notifyMoreFinish(false) and turns load-more off, while exactly
                            // 10 keeps it on.
                            if (coachPlatformCourseBody.getData().size() < 10) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                recycler_view.notifyMoreFinish(true);
                            }

                        }

                    }
                });
    }

    private void loadMoreData() {
        RestManager.getIDetailModuleHandler().loadMycoachCourseList("CoachMainMy", pageUid, currentPage, "1", messageType, 4, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCourseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the increment so the next load-more asks for the same page again,
                        // and keeps load-more enabled.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(CoachPlatformCourseBody coachPlatformCourseBody) {
                        if ("0".equals(coachPlatformCourseBody.getCode())) {
                            // An empty page ends paging. Otherwise items are appended to the
                            // shared list with no explicit notify here; the once-per-second task
                            // redraws them.
                            if (coachPlatformCourseBody.getData().size() == 0) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                courseList.addAll(coachPlatformCourseBody.getData());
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

    private void showOptionsDialog() {
        // Inflated with no parent view; the popup window becomes its container.
        View submenu = getLayoutInflater().inflate(R.layout.publish_coach_platform_person_layout, null);
        submenu.findViewById(R.id.coach_platform_create).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.coach_platform_cancel).setOnClickListener(actionsListener);

        optionsWindow = new PopupWindow(submenu, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set, together with outside-touchable, so touches outside the
        // popup can dismiss it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        // Dims the activity window to 50% alpha while the popup is open; the dismiss listener sets
        // the same params object back to 1.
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
        // Anchored to the decor view and shown at the bottom of the screen.
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled create screen leaves the list as it was.
        switch (resultCode) {
            case RESULT_OK:
                // After a course is created, the screen returns to the publish tab, drops the
                // adapter and reloads page 1.
                if (requestCode == CREATE_COACH_PLATFORM) {
                    currentPage = 1;
                    mAdapter = null;
                    menu_invitation_publish.setSelected(true);
                    menu_invitation_sign_up.setSelected(false);
                    menu_invitation_join.setSelected(false);
                    messageType = PUBLISH;
                    loadCoachCpurseList();

                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both steps are needed: clearing run stops a task that is running from re-posting, and
        // removeCallbacks drops the one already queued, so no redraw happens after destroy.
        run = false;
        handler.removeCallbacks(task);
        super.onDestroy();
    }


}
