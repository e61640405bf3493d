/*
 * Shows a paged list of either friend comments or check-ins for one item, with the mode chosen by
 * the "start_type" intent extra. The mode sets the labels, the request type string and which add
 * screen the action button opens. loadBPCommentDetailList fetches currentPage and replaces the
 * list content, and loadMoreData appends later pages when the recycler view asks for more. Both
 * share currentPage and mBPCommentDetailList. Pull-to-refresh and a successful return from an add
 * screen reset the page to 1 and reload.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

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
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentDetailListBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.BPCommentDetailAdapter;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BPCommentDetailListActivity extends Activity {

    /**
     * 1-based page number sent with each list request; moved forward before a load-more and moved
     * back when that load fails.
     */
    private int currentPage = 1;
    private int start_type;
    /**
     * Request type string sent with every list call; only the two known start_type values set it.
     */
    private String type;
    private String bpCommentId;
    private String location_xy;

    /**
     * These constants are both the screen modes and the request codes for the add screens, so
     * onActivityResult can switch on the same values.
     */
    private static final int FRIEND_COMMENT = 110;
    private static final int CHECK_IN_COMMENT = 120;

    private TextView tv_no_comment;
    private TextView tv_comment;
    private TextView title_view;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LoadMoreRecyclerView recycler_view;
    private BPCommentDetailAdapter mAdapter;
    /**
     * Backing list passed to the adapter; a page-1 load clears and refills it, and load-more
     * appends to it.
     */
    private List<BPCommentDetailListBody.DataEntity> mBPCommentDetailList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpcomment_detail_list);
        context = this;
        Intent intent = getIntent();
        // A missing extra falls back to the friend-comment mode.
        start_type = intent.getIntExtra("start_type", FRIEND_COMMENT);
        bpCommentId = intent.getStringExtra("BPCommentId");
        location_xy = intent.getStringExtra("location_xy");
        initViews();
        switch (start_type) {
            case FRIEND_COMMENT:
                title_view.setText("球友点评");
                tv_comment.setText("点评");
                tv_no_comment.setText("还没有球友对此商家进行点评");
                type = "BPCommentGetCommentAll";
                break;
            case CHECK_IN_COMMENT:
                title_view.setText("实地签到");
                tv_comment.setText("签到");
                tv_no_comment.setText("还没有球友在此商家进行实地签到");
                type = "BPCommentGetCheckAll";
                break;
        }
        loadBPCommentDetailList();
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
                // Passes the current mode, so the button opens the add-comment screen or the
                // check-in screen.
                showAddCommentActivity(start_type);
            }
        });
        title_view = (TextView) findViewById(R.id.title_view);
        mSwipeRefreshWidget = (SwipeRefreshLayout)this.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes back to page 1 and drops the adapter, so the following load clears the list
                // and builds and attaches a new adapter.
                currentPage = 1;
                mAdapter = null;
                loadBPCommentDetailList();
            }
        });
        // Moves the refresh spinner's end position 24dp down, converted to pixels for this
        // display's density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits 1000 ms, then moves currentPage forward by one and fetches that page.
                recycler_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = currentPage + 1;
                        loadMoreData();
                    }
                }, 1000);
            }
        });
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
    }

    private void loadBPCommentDetailList() {
        // Sends no request when no user id is available.
        if(!TextUtils.isEmpty(SocketChatService.getUid())) {
            RestManager.getIBPCommentModuleHandler().loadBPCommentDetailListBody(type, bpCommentId, currentPage, "1", "0", SocketChatService.getUid(), 5, SocketChatService.getToken())
                    .observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BPCommentDetailListBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Stops the refresh spinner so a failed reload does not leave it
                            // running.
                            mSwipeRefreshWidget.setRefreshing(false);
                        }

                        @Override
                        public void onNext(BPCommentDetailListBody bpCommentDetailListBody) {
                            // A response with any code other than "0" changes nothing here.
                            if ("0".equals(bpCommentDetailListBody.getCode())) {
                                if(mSwipeRefreshWidget.isRefreshing()) {
                                    mSwipeRefreshWidget.setRefreshing(false);
                                }
                                // Cleared first, so a reload replaces the current rows instead of
                                // adding to them.
                                mBPCommentDetailList.clear();
                                // The first load, or the first one after a pull-to-refresh,
                                // creates and attaches the adapter; any later reload refills the
                                // same list and tells the recycler view it changed.
                                if(mAdapter == null) {
                                    // The empty-state label shows only when the returned page has
                                    // no items.
                                    if(bpCommentDetailListBody.getData().size() == 0) {
                                        tv_no_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_comment.setVisibility(View.INVISIBLE);
                                    }
                                    mBPCommentDetailList.addAll(bpCommentDetailListBody.getData());
                                    mAdapter = new BPCommentDetailAdapter(context, mBPCommentDetailList, start_type);
                                    recycler_view.setAdapter(mAdapter);
                                } else {
                                    if(bpCommentDetailListBody.getData().size() == 0) {
                                        tv_no_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_comment.setVisibility(View.INVISIBLE);
                                    }
                                    mBPCommentDetailList.addAll(bpCommentDetailListBody.getData());
                                    recycler_view.notifyDataSetChanged();
                                }
                                //上拉加载更多时返回的数据小于10，即最后一页，止住上拉监听
                                if(bpCommentDetailListBody.getData().size() < 10) {
                                    // Example: a page of 7 items calls notifyMoreFinish(false) and
                                    // load-more stops.
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    // With 10 or more items load-more stays on, and the next
                                    // scroll to the end requests currentPage + 1.
                                    recycler_view.notifyMoreFinish(true);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Opens the add screen for the mode with the item id; the check-in screen also gets
     * location_xy. Any other value opens nothing.
     */
    private void showAddCommentActivity(int start_type) {
        switch (start_type) {
            case FRIEND_COMMENT:
                Intent commentIntent = new Intent(context, BPCommentAddCommentActivity.class);
                commentIntent.putExtra("BPCommentId", bpCommentId);
                startActivityForResult(commentIntent, FRIEND_COMMENT);
                break;
            case CHECK_IN_COMMENT:
                Intent checkInIntent = new Intent(context, BPCommentCheckInActivity.class);
                checkInIntent.putExtra("BPCommentId", bpCommentId);
                checkInIntent.putExtra("location_xy", location_xy);
                startActivityForResult(checkInIntent, CHECK_IN_COMMENT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads, so a cancelled add screen leaves the list as it was. mAdapter is
        // kept, and the reload refills the existing list.
        if(RESULT_OK == resultCode) {
            switch(requestCode) {
                case FRIEND_COMMENT:
                    //评论成功，要刷新列表
                    currentPage = 1;
                    loadBPCommentDetailList();
                    break;
                case CHECK_IN_COMMENT:
                    //签到成功，要刷新列表
                    currentPage = 1;
                    loadBPCommentDetailList();
                    break;
            }
        }
    }

    /**
     * Fetches currentPage, which the load-more listener has already moved forward, with the same
     * arguments as the first load. It appends the results without clearing the list.
     */
    private void loadMoreData() {
        RestManager.getIBPCommentModuleHandler().loadBPCommentDetailListBody(type, bpCommentId, currentPage, "1", "0", SocketChatService.getUid(), 5, SocketChatService.getToken())
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BPCommentDetailListBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Moves the page back so the next load-more asks for the same page again,
                        // and switches load-more back on.
                        currentPage = currentPage - 1;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(BPCommentDetailListBody bpCommentDetailListBody) {
                        if ("0".equals(bpCommentDetailListBody.getCode())) {
                            // An empty page stops load-more and adds nothing.
                            if(bpCommentDetailListBody.getData().size() == 0) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                mBPCommentDetailList.addAll(bpCommentDetailListBody.getData());
                                //上拉加载更多时返回的数据小于10，即最后一页，止住上拉监听
                                if(bpCommentDetailListBody.getData().size() < 10) {
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    recycler_view.notifyMoreFinish(true);
                                }
                            }
                        }
                    }
                });
    }

}
