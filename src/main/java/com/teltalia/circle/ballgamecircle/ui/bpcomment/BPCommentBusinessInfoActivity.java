/*
 * Shows a paged list of business-info entries for one ball-park comment, whose id arrives as the
 * "BPCommentId" intent extra. onCreate builds the views and then fetches page 1. Swipe-to-refresh
 * and a successful return from the add screen both set currentPage to 1 and null mAdapter, so the
 * first-page loader clears the shared list and builds a fresh adapter. Reaching the end of the
 * list increments currentPage after a one-second delay and appends the next page through
 * loadMoreData. Both loaders fetch on the io scheduler and handle results on the main thread, and
 * a page of fewer than 10 rows means no more pages are left.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentBusinessInfoBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.BPCommentBusinessInfoAdapter;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BPCommentBusinessInfoActivity extends Activity implements View.OnClickListener {

    private Context context;

    private LoadMoreRecyclerView recycler_view;

    private LinearLayoutManager mLayoutManager;

    private BPCommentBusinessInfoAdapter mAdapter;

    /**
     * Backing list shared by both loaders and handed to the adapter; first-page loads clear it,
     * and load-more appends to it.
     */
    private List<BPCommentBusinessInfoBody.DataEntity> mBPCommentBusinessInfoList = new ArrayList<>();

    /**
     * One-based page number sent with every request; load-more raises it before fetching and
     * lowers it again if that fetch fails.
     */
    private int currentPage = 1;

    private LinearLayout back_view;

    private TextView tv_no_comment;

    private SwipeRefreshLayout mSwipeRefreshWidget;

    private TextView tv_add;

    /**
     * Request code that onActivityResult matches to recognise a return from the add screen.
     */
    private static final int ADD_BUSINESS_INFO = 0x82;

    private String bpCommentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ball_park_business_info);
        this.context = BPCommentBusinessInfoActivity.this;
        bpCommentId = this.getIntent().getStringExtra("BPCommentId");
        initViews();
        loadBPCommentBusinessInfoList();
    }

    private void initViews() {
        back_view = (LinearLayout) findViewById(R.id.back_view);
        back_view.setOnClickListener(this);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page and nulling the adapter sends the loader down its first-load
                // branch, which clears the list, rebuilds the adapter and re-evaluates the
                // empty-state label.
                currentPage = 1;
                mAdapter = null;
                loadBPCommentBusinessInfoList();
            }
        });

        //设置进度view下拉的起始点和结束点

        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        // Auto load-more stays active until notifyMoreFinish(false) is called after a short page.
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // currentPage is incremented inside the delayed runnable, so the page number
                // changes only when the request is actually sent, one second after the end of the
                // list is reached.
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

    private void loadBPCommentBusinessInfoList() {
        // With an empty uid no request is made, so a refresh started here leaves the spinner
        // running.
        if (!TextUtils.isEmpty(SocketChatService.getUid())) {
            RestManager.getIBPCommentModuleHandler()
                    .loadBPCommentBusinessInfoList("BPCBusinessInfoGetById", bpCommentId, currentPage, SocketChatService.getUid(), 3, SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BPCommentBusinessInfoBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Stopping the spinner on error keeps a failed refresh from spinning
                            // forever.
                            if (mSwipeRefreshWidget.isRefreshing()) {
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(BPCommentBusinessInfoBody bPCommentBusinessInfoBody) {
                            // Only code "0" counts as success; any other code leaves the list, the
                            // spinner and the load-more state as they were.
                            if ("0".equals(bPCommentBusinessInfoBody.getCode())) {
                                if (mSwipeRefreshWidget.isRefreshing()) {
                                    mSwipeRefreshWidget.setRefreshing(false);
                                }
                                // Clearing before either branch makes this a replace, not an
                                // append, so page 1 never duplicates rows already shown.
                                mBPCommentBusinessInfoList.clear();
                                if (mAdapter == null) {
                                    List<BPCommentBusinessInfoBody.DataEntity> data = bPCommentBusinessInfoBody.getData();
                                    // The empty-state label is set only when an adapter is
                                    // created; INVISIBLE rather than GONE keeps its layout space.
                                    if (data.size() == 0) {
                                        tv_no_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_comment.setVisibility(View.INVISIBLE);
                                    }
                                    mBPCommentBusinessInfoList.addAll(bPCommentBusinessInfoBody.getData());
                                    mAdapter = new BPCommentBusinessInfoAdapter(context, mBPCommentBusinessInfoList);
                                    recycler_view.setAdapter(mAdapter);
                                } else {
                                    mBPCommentBusinessInfoList.addAll(bPCommentBusinessInfoBody.getData());
                                    recycler_view.notifyDataSetChanged();
                                }

                                // Ten rows is treated as a full page: 7 rows gives
                                // notifyMoreFinish(false) and stops load-more, while exactly 10
                                // gives true, so a later scroll asks for page 2 even if it comes
                                // back empty.
                                if (bPCommentBusinessInfoBody.getData().size() < 10) {
                                    recycler_view.notifyMoreFinish(false);//没有更多数据咯
                                } else {
                                    recycler_view.notifyMoreFinish(true);//true代表还有更多数据等待加载
                                }

                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.tv_add:
                // The comment id is passed on so the new entry is added to the same comment.
                Intent intent = new Intent(context, BPCommentAddBusinessInfoActivity.class);
                intent.putExtra("bpCommentId", bpCommentId);
                startActivityForResult(intent, ADD_BUSINESS_INFO);
                break;
        }
    }

    /**
     * Appends the page currentPage already points to; unlike the first-page loader it runs without
     * checking the uid.
     */
    private void loadMoreData() {
        RestManager.getIBPCommentModuleHandler()
                .loadBPCommentBusinessInfoList("BPCBusinessInfoGetById", bpCommentId, currentPage, SocketChatService.getUid(), 3, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BPCommentBusinessInfoBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls the page back so a retry asks for the same page again: if page 3
                        // fails, currentPage returns to 2 and the next load-more requests 3 again.
                        // notifyMoreFinish(true) keeps load-more enabled for that retry.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BPCommentBusinessInfoBody bPCommentBusinessInfoBody) {
                        if ("0".equals(bPCommentBusinessInfoBody.getCode())) {
                            // An empty page ends paging without touching the list, which covers a
                            // previous page that held exactly 10 rows.
                            if (bPCommentBusinessInfoBody.getData().size() == 0) {
                                recycler_view.notifyMoreFinish(false);//没有更多数据咯
                            } else {
                                // New rows go into the same list instance the adapter was built
                                // with.
                                mBPCommentBusinessInfoList.addAll(bPCommentBusinessInfoBody.getData());
                                if (bPCommentBusinessInfoBody.getData().size() < 10) {
                                    recycler_view.notifyMoreFinish(false);//没有更多数据咯
                                } else {
                                    recycler_view.notifyMoreFinish(true);//true代表还有更多数据等待加载
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the add screen, keeps the
        // current list and page.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case ADD_BUSINESS_INFO:
                    // Same reset as swipe-to-refresh, so the newly added entry appears after a
                    // fresh page-1 load.
                    currentPage = 1;
                    mAdapter = null;
                    loadBPCommentBusinessInfoList();
                    break;
            }
        }
    }
}
