/*
 * Lists stored chat messages of a single type from the local database, ten per page, newest local
 * send time first, in a pull-to-refresh list that loads more at the end. onCreate sets up the
 * views, then loads page one; a swipe refresh drops the adapter and reloads page one; reaching the
 * end waits one second, advances currentPage and appends the next page. invitationList backs the
 * adapter, so both loaders change it in place, and initViews must run first because the loaders
 * use the DAO and views it sets.
 */
package com.teltalia.circle.ballgamecircle.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.ui.adapter.ChatKnowledgeNotePostAdapter;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ChatKnowledgeNotePostActivity extends Activity {
    private static final int SIGN_UP = 20;
    private Context context;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LoadMoreRecyclerView recycler_view;
    private LinearLayoutManager mLayoutManager;
    private ChatKnowledgeNotePostAdapter mAdapter;
    /**
     * One-based page index; the query offset is (currentPage - 1) * 10, so page 3 skips 20 rows.
     */
    private int currentPage = 1;
    private List<EChatMsg> invitationList = new ArrayList<>();
    /**
     * Value matched against the Type column of every query, set to SIGN_UP (20).
     */
    private int messageType = SIGN_UP;
    private EChatMsgDao eChatMsgDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_knowledge_note_post);
        context = this;
        initViews();
        loadInvitationList();
    }


    private void initViews() {
        // Fetched before any load, since both loaders query through this DAO.
        eChatMsgDao = DaoManager.getInstance(context).getSession().getEChatMsgDao();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                // With the adapter null, loadInvitationList builds and sets a new adapter instead
                // of notifying the old one.
                mAdapter = null;
                loadInvitationList();
            }
        });
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced inside the delayed task, so currentPage changes only when
                // the fetch actually runs, one second later.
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

    private void loadInvitationList() {
        // Forces the first page, offset 0, whatever page was reached by scrolling.
        currentPage = 1;
        List<EChatMsg> eChatMsgList = eChatMsgDao
                .queryBuilder()
                .orderDesc(EChatMsgDao.Properties.Local_send_time)
                .where(EChatMsgDao.Properties.Type.eq(messageType))
                .offset((currentPage - 1) * 10)
                .limit(10)
                .build().list();
        // Ends the pull-to-refresh spinner once the query has returned.
        if (mSwipeRefreshWidget.isRefreshing()) {
            mSwipeRefreshWidget.setRefreshing(false);
        }
        // Clears and refills the same list object the adapter holds, so the adapter keeps its
        // reference.
        invitationList.clear();
        if (mAdapter == null) {
            invitationList.addAll(eChatMsgList);
            mAdapter = new ChatKnowledgeNotePostAdapter(invitationList, context);
            recycler_view.setAdapter(mAdapter);
        } else {
            invitationList.addAll(eChatMsgList);
            recycler_view.notifyDataSetChanged();
        }

        // Fewer than 10 rows means no further page, so load-more is turned off; exactly 10 leaves
        // it on even if no more rows exist.
        if (eChatMsgList.size() < 10) {
            recycler_view.notifyMoreFinish(false);
        } else {
            recycler_view.notifyMoreFinish(true);
        }
    }

    private void loadMoreData() {
        List<EChatMsg> eChatMsgList = eChatMsgDao
                .queryBuilder()
                .orderDesc(EChatMsgDao.Properties.Local_send_time)
                .where(EChatMsgDao.Properties.Type.eq(messageType))
                .offset((currentPage - 1) * 10)
                .limit(10)
                .build().list();
        // An empty page disables load-more; currentPage stays at the advanced value until a
        // refresh resets it.
        if (eChatMsgList.size() == 0) {
            recycler_view.notifyMoreFinish(false);
        } else {
            // Appends the new rows after the rows already shown in the shared list.
            invitationList.addAll(eChatMsgList);
            if (eChatMsgList.size() < 10) {
                recycler_view.notifyMoreFinish(false);
            } else {
                recycler_view.notifyMoreFinish(true);
            }
        }
    }
}
