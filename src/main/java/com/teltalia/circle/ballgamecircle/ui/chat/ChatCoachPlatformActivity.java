/*
 * Shows locally stored chat messages of one type at a time, ten per page, newest first by local
 * send time, using the database session from DaoManager. Two tab views switch the type between 21
 * and 22, and each switch reloads the first page. A swipe refresh also reloads page one, and
 * scrolling to the end appends later pages after a one-second delay. The query, the page counter
 * and the shared list are used by both the first-page load and the append path, so they must agree
 * on the page size of ten.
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
import com.teltalia.circle.ballgamecircle.ui.adapter.ChatCoachPlatformAdapter;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ChatCoachPlatformActivity extends Activity {
    private Context context;
    private EChatMsgDao eChatMsgDao;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LoadMoreRecyclerView recycler_view;
    private LinearLayoutManager mLayoutManager;
    private ChatCoachPlatformAdapter mAdapter;
    /**
     * One-based page number; the query offset is (currentPage-1)*10, so page 3 reads rows 20 to
     * 29.
     */
    private int currentPage = 1;
    View menu_invitation_sign_up ,menu_invitation_join ;
    /**
     * The same list object is handed to the adapter, so clearing or appending here changes what
     * the adapter holds.
     */
    private List<EChatMsg> invitationList = new ArrayList<EChatMsg>();
    /**
     * Starts as SIGN_UP to match the sign-up tab being preselected in initViews.
     */
    private int messageType = SIGN_UP;
    private static final int SIGN_UP = 21;
    private static final int JOIN = 22;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_invitation);
        context = this;

        initViews();
        // Must run after initViews, because loading uses the DAO, the refresh widget and the
        // recycler view that initViews assigns.
        loadInvitationList();
    }

    private void initViews() {
        eChatMsgDao = DaoManager.getInstance(context).getSession().getEChatMsgDao();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        menu_invitation_sign_up = findViewById(R.id.menu_invitation_sign_up);
        menu_invitation_join = findViewById(R.id.menu_invitation_join);
        menu_invitation_sign_up.setSelected(true);
        menu_invitation_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isSelected check stops a tap on the already active tab from reloading the
                // list.
                if (!menu_invitation_sign_up.isSelected()){
                    menu_invitation_sign_up.setSelected(true);
                    menu_invitation_join.setSelected(false);
                    messageType = SIGN_UP;
                    loadInvitationList();
                }
            }
        });
        menu_invitation_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!menu_invitation_join.isSelected()){
                    menu_invitation_join.setSelected(true);
                    menu_invitation_sign_up.setSelected(false);
                    messageType = JOIN;
                    loadInvitationList();
                }
            }
        });
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                // Clearing the adapter makes loadInvitationList build a new adapter over the same
                // list instead of notifying the old one.
                mAdapter = null;
                loadInvitationList();
            }
        });
        //下拉刷新指示器的位置设为24dp
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));


        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                recycler_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //page加1，去数据库取下一页
                        currentPage++;
                        // This appends rather than replaces, so the type and page count must still
                        // match what loadInvitationList last used.
                        loadMoreData();
                    }
                }, 1000);
            }
        });


        recycler_view.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
    }

    private void loadInvitationList() {
        // Every full reload restarts paging, so later load-more calls continue from page 2.
        currentPage = 1;
        List<EChatMsg> list = eChatMsgDao.queryBuilder().orderDesc(EChatMsgDao.Properties.Local_send_time).where(EChatMsgDao.Properties.Type.eq(messageType)).offset((currentPage-1)*10).limit(10).build().list();
        // Stops the pull-to-refresh spinner when this load was started by a swipe.
        if (mSwipeRefreshWidget.isRefreshing()) {
            mSwipeRefreshWidget.setRefreshing(false);
        }

        invitationList.clear();
        // The first load, and the first load after a swipe refresh, attach a new adapter. Later
        // loads, such as a tab switch, only notify the existing view.
        if (mAdapter == null) {
            invitationList.addAll(list);
            mAdapter = new ChatCoachPlatformAdapter(invitationList, context);
            recycler_view.setAdapter(mAdapter);
        } else {
            invitationList.addAll(list);
            recycler_view.notifyDataSetChanged();
        }

        //加载得item总数小于一页的最大值就停止加载更多了
        if (list.size() < 10) {
            recycler_view.notifyMoreFinish(false);
        } else {
            recycler_view.notifyMoreFinish(true);
        }

    }

    /**
     * Fetches the page in currentPage and adds it to the end of the shared list. It tells the view
     * whether more pages may follow.
     */
    private void loadMoreData() {
        List<EChatMsg> list = eChatMsgDao.queryBuilder().orderDesc(EChatMsgDao.Properties.Local_send_time).where(EChatMsgDao.Properties.Type.eq(messageType)).offset((currentPage-1)*10).limit(10).build().list();
        // An empty page turns auto load-more off. For example, 20 rows and page 3 gives offset 20,
        // so the query returns nothing.
        if (list.size() == 0) {
            recycler_view.notifyMoreFinish(false);
        } else {
            invitationList.addAll(list);
            // A short page, such as 4 rows, must be the last one, so loading more stops. A full
            // page of 10 keeps it on.
            if (list.size() < 10) {
                recycler_view.notifyMoreFinish(false);
            } else {
                recycler_view.notifyMoreFinish(true);
            }
        }

    }


}
