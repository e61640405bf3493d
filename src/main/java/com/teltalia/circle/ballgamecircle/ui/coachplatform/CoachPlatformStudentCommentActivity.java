/*
 * Shows a paged list of student comments about the user whose id arrives in the "user_id" extra.
 * The first page is requested on create, and each result goes through one observer that either
 * builds the adapter or refills its list. Swipe-to-refresh resets the page to 1 and drops the
 * adapter so that first-page path runs again. Scrolling to the end raises the page after a delay
 * and appends that page's results in loadMoreData. The add-comment button opens an editor for a
 * result, and a successful result reloads page 1. currentPage, studentCommentList and mAdapter are
 * shared by all of these paths, and the adapter holds studentCommentList itself, so each path
 * changes that one list in place.
 */
package com.teltalia.circle.ballgamecircle.ui.coachplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformStudentCommentBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.CoachPlatformStudentCommentAdapter;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CoachPlatformStudentCommentActivity extends Activity {
    /**
     * Request code that marks the add-comment activity's result in onActivityResult.
     */
    private static final int STUDENT_COMMENT = 998;
    private TextView tv_comment;
    private TextView tv_no_comment;
    private Context context;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    private String user_id;

    /**
     * 1-based page index sent with every request; the refresh, load-more, error and
     * activity-result paths all change it.
     */
    private int currentPage = 1;
    private CoachPlatformStudentCommentAdapter mAdapter;
    private LoadMoreRecyclerView recycler_view;
    private LinearLayoutManager mLayoutManager;

    /**
     * Owned by the adapter once it is created, so callers clear and refill this same instance
     * rather than replacing it.
     */
    List<CoachPlatformStudentCommentBody.DataEntity.CommentListEntity> studentCommentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_platform_student_comment);

        context = this;

        // Id of the user whose comments are listed; it is also forwarded to the add-comment
        // screen.
        user_id = getIntent().getStringExtra("user_id");

        initViews();
        loadCoachPlatformStudentCommentList();
    }

    private void initViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);

        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCommentActivity();
            }
        });

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Nulling the adapter makes the next success build a new adapter and re-evaluate
                // the empty-state label, instead of taking the append branch.
                currentPage = 1;
                mAdapter = null;
                loadCoachPlatformStudentCommentList();
            }
        });
        // Shifts the refresh spinner to end 24 dp below the top, with the dp value converted to
        // pixels for this screen's density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Waits 1000 ms before asking for the next page, so the load-more footer shows
                // before the request starts.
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


    /**
     * 取得学员评论列表
     */
    private void loadCoachPlatformStudentCommentList() {

        // When no logged-in uid is known, no request is sent and the current list is left as it
        // is.
        if (!TextUtils.isEmpty(SocketChatService.getUid())) {
            RestManager.getICoachPlatformModuleHandler()
                    .loadStudentCommentList("StudentCommentGetById",
                            user_id,
                            SocketChatService.getUid(),
                            currentPage,
                            3,
                            SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CoachPlatformStudentCommentBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request only stops the refresh spinner, and the list on
                            // screen stays as it was.
                            if (mSwipeRefreshWidget.isRefreshing()) {
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onNext(CoachPlatformStudentCommentBody coachPlatformStudentCommentBody) {
                            // Only a response code of "0" updates the screen, and any other code
                            // is ignored.
                            if ("0".equals(coachPlatformStudentCommentBody.getCode())) {

                                if (mSwipeRefreshWidget.isRefreshing()) {
                                    mSwipeRefreshWidget.setRefreshing(false);
                                }

                                // 是否学员
                                if ("1".equals(coachPlatformStudentCommentBody.getData().getIsStudnet())) {
                                    tv_comment.setVisibility(View.VISIBLE);
                                } else {
                                    tv_comment.setVisibility(View.INVISIBLE);
                                }

                                // The list is cleared first because this method always loads a
                                // first page, so it replaces earlier content rather than adding to
                                // it.
                                studentCommentList.clear();

                                // With no adapter (first load or after a swipe refresh), a new
                                // adapter is built over the shared list and the empty label is set
                                // from this page's size.
                                if (mAdapter == null) {

                                    List<CoachPlatformStudentCommentBody.DataEntity.CommentListEntity> comment_list
                                            = coachPlatformStudentCommentBody.getData().getComment_list();

                                    if (comment_list.size() == 0) {
                                        tv_no_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_comment.setVisibility(View.INVISIBLE);
                                    }

                                    studentCommentList.addAll(coachPlatformStudentCommentBody.getData().getComment_list());
                                    mAdapter = new CoachPlatformStudentCommentAdapter(context, studentCommentList);
                                    recycler_view.setAdapter(mAdapter);
                                } else {
                                    // With the adapter still present (for example after
                                    // onActivityResult), the cleared list is refilled and the view
                                    // is told the data changed.
                                    studentCommentList.addAll(coachPlatformStudentCommentBody.getData().getComment_list());
                                    recycler_view.notifyDataSetChanged();
                                }

                                // A page with fewer than 10 items ends load-more; for example 7
                                // items calls notifyMoreFinish(false), while 10 items keeps it
                                // enabled.
                                if (coachPlatformStudentCommentBody.getData().getComment_list().size() < 10) {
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
     * Fetches page currentPage, which the load-more listener has already raised, and appends it to
     * the shared list without clearing.
     */
    private void loadMoreData() {
        RestManager.getICoachPlatformModuleHandler()
                .loadStudentCommentList("StudentCommentGetById",
                        user_id,
                        SocketChatService.getUid(),
                        currentPage,
                        3,
                        SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformStudentCommentBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the page increment so the next load-more asks for the same page
                        // again, and keeps load-more enabled.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(CoachPlatformStudentCommentBody coachPlatformStudentCommentBody) {
                        if ("0".equals(coachPlatformStudentCommentBody.getCode())) {

                            // An empty page means there is nothing left, so load-more is switched
                            // off and the list is not touched.
                            if (coachPlatformStudentCommentBody.getData().getComment_list().size() == 0) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                studentCommentList.addAll(coachPlatformStudentCommentBody.getData().getComment_list());

                                if (coachPlatformStudentCommentBody.getData().getComment_list().size() < 10) {
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    recycler_view.notifyMoreFinish(true);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads, so a cancelled add-comment screen leaves the list unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case STUDENT_COMMENT:
                    // Reloads from page 1 while the adapter is kept, so the success path clears
                    // the list and refills it in place.
                    currentPage = 1;
                    loadCoachPlatformStudentCommentList();
                    break;
            }
        }
    }

    /**
     * 添加评论
     */
    private void showAddCommentActivity() {
        // Passes the same user id on, so the editor adds its comment to the user listed here.
        Intent commentIntent = new Intent(context, CoachPlatformAddCommentActivity.class);
        commentIntent.putExtra("user_id", user_id);
        startActivityForResult(commentIntent, STUDENT_COMMENT);
    }


}
