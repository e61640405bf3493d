/*
 * Shows a paged list of comments fetched over REST, optionally narrowed to comment ids passed in
 * the intent. loadCommentList fetches page one and replaces the whole list, while scrolling to the
 * last row calls loadMoreData, which appends a loading row, fetches the next page and swaps that
 * row for the results. Both paths share the comments list, the page counter and the isLoading
 * flag. The clear button confirms first, then calls a clear endpoint and empties the list when the
 * reply code is "0". Every callback is observed on the main thread, so the shared list is only
 * changed there.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentListResponseDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.CommentListAdapter;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentListActivity extends AppCompatActivity {

    CommentListAdapter adapter;
    View loadingView;

    /**
     * Comma-joined ids from the intent, sent unchanged with every list request; an empty string
     * means no ids are pending.
     */
    String preCommentIds = "";
    /**
     * Backing list handed to the adapter; besides real comments it can hold a loading row and a
     * check-all row.
     */
    List<CommentDetail> comments = new ArrayList<>();

    /**
     * Next page to request: reset to 1 by loadCommentList and increased after each successful
     * response.
     */
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        List<String> mids = getIntent().getStringArrayListExtra("cmts");
        if(mids != null) {
            for(String mid : mids) {
                // The first id is stored bare and later ones get a comma prefix, so ids "7" and
                // "9" give "7,9". A missing extra leaves the string empty.
                if("".equals(preCommentIds)) {
                    preCommentIds = mid;
                } else {
                    preCommentIds += "," + mid;
                }
            }
        }

        // The adapter must exist before loading starts, because onNext calls
        // adapter.notifyDataSetChanged.
        mapLocalViews();

        loadCommentList();
    }

    private void loadCommentList() {
        // Forces a first-page request; after one success page becomes 2, so the next scroll load
        // asks for page 2.
        page = 1;
        // The request is retried up to three times on error, and each emission is delayed by 50 ms
        // before being delivered on the main thread.
        RestManager
                .getSpaceFetcher()
                .getCommentList("GetAboutComment", SocketChatService.getUid(), preCommentIds, page, 3, SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommentListResponseDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(CommentListResponseDetail responseDetail) {
                        // Replaces everything, including the loading row added in mapLocalViews,
                        // so the first response removes that placeholder.
                        comments.clear();
                        comments.addAll(responseDetail.getData());
                        // The check-all row is added only while ids are pending; tapping it clears
                        // them and reloads.
                        if(!"".equals(preCommentIds)) {
                            comments.add(new CommentDetail().getCheckAllItem());
                        }
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                });
    }

    private void mapLocalViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView)(findViewById(R.id.title_view))).setText(R.string.comment_list_notice);
        loadingView = findViewById(R.id.loading_view);

        findViewById(R.id.menu_clear_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is skipped on an empty list, but a list holding only placeholder rows
                // still counts as non-empty.
                if(comments.size() > 0) {
                    showConfirmDialog();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Placeholder row shown until the first response clears the list.
        comments.add(new CommentDetail().getLoadingItem());
        adapter = new CommentListAdapter(this, comments, new CommentListAdapter.OnItemActionListener() {
            @Override
            public void onMoreCheckCalled() {
                // Clearing the ids makes the following reload fetch without them, and it also
                // stops the check-all row from being appended again.
                preCommentIds = "";

                loadCommentList();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls on a list of more than two rows can trigger paging, and
                // only once the last row is visible.
                if (dy > 0 && comments.size() > 2) {

                    if (layoutManager.findLastVisibleItemPosition() == comments.size() - 1) {
                        loadMoreData();
                    }
                }
            }
        });
    }
    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showConfirmDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.notice_title)
                .setMessage(R.string.list_clear_confirm_notice)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        tryClearComments();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Tapping outside the dialog dismisses it without clearing anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void tryClearComments() {
        showProgressView();
        RestManager
                .getSpaceFetcher()
                .clearCommentList("cof_clear_listMessage", SocketChatService.getUid(), 1, SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);

                        hideProgressView();
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        hideProgressView();

                        // Code "0" empties the list locally, "00" shows a failure toast, and any
                        // other code leaves the list unchanged.
                        if("0".equals(stringStringMap.get("code"))) {
                            comments.clear();
                            adapter.notifyDataSetChanged();
                        } else if("00".equals(stringStringMap.get("code"))) {
                            CustomToast.showToast(CommentListActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }

    private void loadMoreData() {
        // Scroll events keep firing while a page loads, so this flag allows only one page request
        // at a time.
        if(!isLoading) {
            isLoading = true;
            // A new placeholder is kept in a final local so that onError can remove this exact
            // object.
            final CommentDetail loadingItem = new CommentDetail().getLoadingItem();
            comments.add(loadingItem);
            adapter.notifyItemInserted(comments.size() - 1);

            RestManager.getSpaceFetcher()
                    .getCommentList("GetAboutComment", SocketChatService.getUid(), preCommentIds, page, 3, SocketChatService.getToken())
                    .retry(3)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommentListResponseDetail>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // Page is not advanced on error, so the next qualifying scroll asks
                            // for the same page again.
                            comments.remove(loadingItem);
                            adapter.notifyDataSetChanged();
                            isLoading = false;
                        }

                        @Override
                        public void onNext(CommentListResponseDetail responseDetail) {
                            // This assumes the placeholder is still the last row; nothing else
                            // appends to the list while isLoading is true.
                            comments.remove(comments.size() - 1);
                            comments.addAll(responseDetail.getData());
                            adapter.notifyDataSetChanged();

                            page++;
                            isLoading = false;
                        }
                    });
        }
    }

    /**
     * True from the moment a page request starts until its onNext or onError runs.
     */
    boolean isLoading = false;
}
