/*
 * Shows one user's ball-park comment list, fetched page by page from a REST call, with
 * pull-to-refresh and automatic load-more on a custom recycler view. When the page's uid matches
 * the logged-in uid, three title menus switch the list type and an add button opens a bottom
 * popup. The popup's options start the create screen for a result, and a successful result
 * triggers a full reload. The first-page and next-page loaders share currentPage, messageType and
 * mBPCommentList, which is the list handed to the adapter. Responses are observed on the main
 * thread, so every list and view change happens there.
 */
package com.teltalia.circle.ballgamecircle.ui.detail.detaillink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.BPCommentAdapter;
import com.teltalia.circle.ballgamecircle.ui.bpcomment.BPCommentCreateActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDetailBallParkCommentActivity extends Activity {
    private Context context;
    private SwipeRefreshLayout mSwipeRefreshWidget;         //SwipeRefresh控件，实现下拉刷新
    private LoadMoreRecyclerView recycler_view;             //自定义的recycleView, 可实现加载更多
    View tv_title_other_user;                               //title显示标题
    private LinearLayout ll_title;                          //title显示菜单
    View menu_invitation_publish;                           //邀请发布菜单
    View menu_invitation_sign_up;                           //邀请报名菜单
    View menu_invitation_join;                              //邀请参加菜单
    View add_filter_view;                                   //添加按钮
    private int currentPage = 1;                          //当前请求的页数,初始化为1
    private LinearLayoutManager mLayoutManager;
    private BPCommentAdapter mAdapter;                      //RecycleView的mAdapter
    private boolean mDetail;                                //是否为当前用户自己的页面
    private String pageUid;                                 //进入的用户详情的uid
    /**
     * Handed to the adapter when it is created and later cleared or appended in place, so the
     * adapter reads the same list object across reloads.
     */
    private List<BPCommentBody.DataEntity.BallParkInfoEntity> mBPCommentList = new ArrayList<>();

    /**
     * Sent as the list-type argument of every request; only the title menus change it, and those
     * are wired only on the user's own page, so other pages always query PUBLISH.
     */
    private int messageType = PUBLISH;
    private static final int PUBLISH = 1;
    private static final int SIGN_UP = 2;
    private static final int JOIN = 3;
    /**
     * Request code matched in onActivityResult to recognise the create screen's result.
     */
    private static final int CREATE_BALL_PARK_COMMENT = 110;

    /**
     * Set to null after any option click, so each press of the add button builds a new popup.
     */
    PopupWindow optionsWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_ball_park_comment);
        pageUid = getIntent().getStringExtra("pageUid");
        // mDetail must be set before initViews runs, because initViews chooses between the two
        // title layouts from it.
        if(pageUid.equals(SocketChatService.getUid())) {
            mDetail = true;
        }else {
            mDetail = false;
        }
        this.context = this;
        initViews();
        loadBPCommentList();
    }

    //控件初始化
    protected void initViews() {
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

        // On the user's own page, the plain title is swapped for the three type menus and the add
        // button; otherwise both are hidden.
        if(mDetail) {
            tv_title_other_user.setVisibility(View.GONE);
            add_filter_view.setVisibility(View.VISIBLE);
            add_filter_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsDialog();
                }
            });
            ll_title.setVisibility(View.VISIBLE);
            // Pre-selecting publish keeps the highlighted menu in step with the default
            // messageType used by the first load.
            menu_invitation_publish.setSelected(true);
            menu_invitation_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the menu that is already selected does nothing, so it does not
                    // reload the same list.
                    if(!menu_invitation_publish.isSelected()) {
                        menu_invitation_publish.setSelected(true);
                        menu_invitation_sign_up.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType = PUBLISH;
                        // The adapter is kept here, so a successful load clears the shared list
                        // and calls notifyDataSetChanged instead of setting a new adapter.
                        loadBPCommentList();
                    }
                }
            });
            menu_invitation_sign_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!menu_invitation_sign_up.isSelected()) {
                        menu_invitation_sign_up.setSelected(true);
                        menu_invitation_publish.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType = SIGN_UP;
                        loadBPCommentList();
                    }
                }
            });
            menu_invitation_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!menu_invitation_join.isSelected()) {
                        menu_invitation_join.setSelected(true);
                        menu_invitation_publish.setSelected(false);
                        menu_invitation_sign_up.setSelected(false);
                        messageType = JOIN;
                        loadBPCommentList();
                    }
                }
            });
        }else {
            tv_title_other_user.setVisibility(View.VISIBLE);
            add_filter_view.setVisibility(View.GONE);
            ll_title.setVisibility(View.GONE);
        }

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                // Dropping the adapter makes the next successful load create a fresh one and
                // attach it to the recycler view.
                mAdapter = null;
                loadBPCommentList();                           //重新加载数据
            }
        });
        // Converts 24dp to pixels for the spinner's end offset; on a screen with density 3 this is
        // 72px.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        //开启自动加载更多
        recycler_view.setAutoLoadMoreEnable(true);
        //为LoadMoreRecyclerView设置加载更多监听接口
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                //延迟发起请求加载下一页数据
                recycler_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request, so after the first page loadMoreData
                        // asks for page 2, then page 3, and so on.
                        currentPage++;
                        loadMoreData();
                    }
                }, 1000L);
            }
        });
        recycler_view.setHasFixedSize(true);
        //创建一个WrapContentLinearLayoutManager, 继承自LinearLayoutManager
        mLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
    }

    //加载首页数据
    private void loadBPCommentList() {
        // Always restarts at page 1, whichever path triggered the reload.
        currentPage = 1;
        RestManager.getIDetailModuleHandler()
                .loadMyBPCommentList("BPCommentMainMyGet", currentPage, "0", messageType, "1", pageUid, 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BPCommentBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the refresh spinner is stopped; the list and load-more
                        // state stay as they were.
                        if (mSwipeRefreshWidget.isRefreshing()) {
                            mSwipeRefreshWidget.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(BPCommentBody mBPCommentBody) {
                        if (mSwipeRefreshWidget.isRefreshing()) {
                            mSwipeRefreshWidget.setRefreshing(false);
                        }
                        // Only code "0" counts as success; any other code leaves the list
                        // unchanged.
                        if ("0".equals(mBPCommentBody.getCode())) {
                            // Clearing first means the list holds only the newly fetched first
                            // page, whether the adapter is new or reused.
                            mBPCommentList.clear();                             //清空mBPCommentList
                            if (mAdapter == null) {
                                mBPCommentList.addAll(mBPCommentBody.getData().getBallParkInfo());
                                mAdapter = new BPCommentAdapter(context, mBPCommentList);
                                recycler_view.setAdapter(mAdapter);
                            } else {
                                mBPCommentList.addAll(mBPCommentBody.getData().getBallParkInfo());
                                recycler_view.notifyDataSetChanged();
                            }

                            //从服务端加载的数据数量小于10，加载更多自动关闭
                            if (mBPCommentBody.getData().getBallParkInfo().size()< 10) {
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                //加载更多功能打开
                                recycler_view.notifyMoreFinish(true);
                            }

                        }
                    }
                });
    }

    //加载更多数据
    private void loadMoreData() {
        RestManager.getIDetailModuleHandler()
                .loadMyBPCommentList("BPCommentMainMyGet", currentPage, "0", messageType, "1", pageUid, 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BPCommentBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls back the increment made before the request, so the next load-more
                        // asks for the same page again.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(BPCommentBody mBPCommentBody) {
                        if ("0".equals(mBPCommentBody.getCode())) {
                            // An empty page ends load-more without touching the list.
                            if (mBPCommentBody.getData().getBallParkInfo().size() == 0) {
                                //关闭加载更多功能
                                recycler_view.notifyMoreFinish(false);
                            } else {
                                // New items are appended after those already shown, so pages stack
                                // in request order.
                                mBPCommentList.addAll(mBPCommentBody.getData().getBallParkInfo());
                                //从服务端加载的数据数量小于10，加载更多自动关闭
                                if (mBPCommentBody.getData().getBallParkInfo().size()< 10) {
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    //加载更多功能打开
                                    recycler_view.notifyMoreFinish(true);
                                }
                            }
                        }
                    }
                });
    }

    private void showOptionsDialog() {
        View submenu = getLayoutInflater().inflate(R.layout.publish_detil_ball_park_comment_layout, null);
        submenu.findViewById(R.id.tv_ball_park_create_note).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.tv_ball_park_create_note2).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.ball_park_cancel).setOnClickListener(actionsListener);
        // A focusable popup as wide as the screen and as tall as its content.
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even one with no bitmap, together with outside-touchable lets a
        // tap outside the popup close it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Halves the activity window's opacity while the popup is open; lp is captured so the
        // dismiss listener can restore the same attributes.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal path, whether an option, cancel or an outside tap, so
                // the window always returns to full opacity.
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Both create options open the same create screen and differ only in the businessType extra, 1
     * or 2; cancel only closes the popup.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_ball_park_create_note:
                    Intent i = new Intent(context, BPCommentCreateActivity.class);
                    i.putExtra("businessType", 1);
                    startActivityForResult(i, CREATE_BALL_PARK_COMMENT);
                    break;
                case R.id.ball_park_cancel:
                    optionsWindow.dismiss();
                    break;
                case R.id.tv_ball_park_create_note2:
                    Intent intent = new Intent(context, BPCommentCreateActivity.class);
                    intent.putExtra("businessType", 2);
                    startActivityForResult(intent, CREATE_BALL_PARK_COMMENT);
                    break;
            }
            // Every click closes the popup and clears the field, so it is not left open behind the
            // create screen.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and a missing "result" extra reads as false, so the list is
        // reloaded only when the create screen reports true.
        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CREATE_BALL_PARK_COMMENT:
                    boolean result = data.getBooleanExtra("result", false);
                    if(result) {
                        // Resetting the page and dropping the adapter makes the reload rebuild the
                        // list from page 1 with a new adapter, as pull-to-refresh does.
                        currentPage = 1;
                        mAdapter = null;
                        loadBPCommentList();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
