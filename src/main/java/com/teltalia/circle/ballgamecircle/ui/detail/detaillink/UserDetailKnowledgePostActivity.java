/*
 * An Android screen that lists knowledge posts for the user whose id arrives as the "pageUid"
 * intent extra. When that id matches the signed-in socket user, three tabs (PUBLISH, SIGN_UP,
 * JOIN) and a create-note popup are shown; otherwise only the published list appears. Each tab
 * switch, pull-to-refresh, deletion or local broadcast resets paging, drops the adapter and calls
 * a full loader that refills knowledgeList and installs a new adapter. Scrolling to the last row
 * bumps currentPage and calls a matching load-more method that appends to the same list, with the
 * loading view acting as the in-flight flag.
 */
package com.teltalia.circle.ballgamecircle.ui.detail.detaillink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.KnowledgeUserDetailBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.KnowledgeUserDetailAdapter;
import com.teltalia.circle.ballgamecircle.ui.web.WebTipsEditActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDetailKnowledgePostActivity extends Activity {

    private static final int PUBLISH=1;//我发布的
    private static final int SIGN_UP=2;//报名的
    private static final int JOIN=3;//已加入的

    /**
     * Selects the active tab and, through it, which pair of loaders (post list or friends list)
     * refresh and scroll paging use; also passed to the adapter and, for the two non-publish tabs,
     * to the request itself.
     */
    private int messageType=PUBLISH;

    private RecyclerView recycler_view;
    private Activity context;
    private String pageUid;
    /**
     * Plain views looked up once in initViews; loadingView's visibility is read by the scroll
     * listener as the sign that a request is still running.
     */
    View add_filter_view,tv_title_other_user,loadingView,menu_invitation_sign_up,menu_invitation_publish,menu_invitation_join;
    private LinearLayoutManager mLayoutManager;
    /**
     * One-based page index sent with every request; full loaders reset it to 1 and the scroll
     * listener increments it before a load-more call.
     */
    private int currentPage=1;
    /**
     * A single list object shared with every adapter built here, so full loads clear and refill it
     * and load-more calls append to it before notifying the adapter of the inserted range.
     */
    private List<KnowledgeUserDetailBody.DataEntity> knowledgeList=new ArrayList<>();
    /**
     * Set to null whenever the list is about to be replaced, which stops the scroll listener from
     * appending a page until the new first page arrives and a fresh adapter is built.
     */
    private KnowledgeUserDetailAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * True only when the viewed profile belongs to the signed-in user; it decides in initViews
     * whether the tabs and the add button are wired up.
     */
    private boolean mDetail;
    private LinearLayout ll_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_knowledge_post);

        pageUid=getIntent().getStringExtra("pageUid");
        // Compares the requested profile id with the socket user's id; for example, opening one's
        // own profile gives mDetail true and the owner layout.
        if (pageUid.equals(SocketChatService.getUid())){
            mDetail=true;
        }else {
            mDetail=false;
        }
        // Must be set before initViews, which hands context to LocalBroadcastManager and the
        // layout manager.
        context=UserDetailKnowledgePostActivity.this;
        initViews();
        loadKnowledgePostList();
    }

    private void initViews() {
        loadingView=findViewById(R.id.loading_view);
        // Registered here and unregistered in onDestroy; the receiver field is already built at
        // construction, so it is non-null at this point.
        LocalBroadcastManager.getInstance(context).registerReceiver(publishUpdateReceiver,new IntentFilter("com.friendscircle.utility.knowledge_note"));

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_title_other_user=findViewById(R.id.tv_title_other_user);
        ll_title=(LinearLayout)findViewById(R.id.ll_title);
        menu_invitation_publish=findViewById(R.id.menu_invitation_publish);
        menu_invitation_sign_up=findViewById(R.id.menu_invitation_sign_up);
        menu_invitation_join=findViewById(R.id.menu_invitation_join);
        add_filter_view=findViewById(R.id.add_filter_view);
        // Owner mode hides the other-user title and shows the add button plus the tab bar; PUBLISH
        // starts selected to match the initial load from onCreate.
        if (mDetail){
            tv_title_other_user.setVisibility(View.GONE);

            add_filter_view.setVisibility(View.VISIBLE);
            add_filter_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsDialog();
                }
            });
            ll_title.setVisibility(View.VISIBLE);
            menu_invitation_publish.setSelected(true);
            menu_invitation_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acting only when the tab is not already selected keeps a repeated tap from
                    // reloading the same list.
                    if (!menu_invitation_publish.isSelected()) {
                        menu_invitation_publish.setSelected(true);
                        menu_invitation_sign_up.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType=PUBLISH;
                        // Clearing the adapter before the request blocks load-more until the
                        // replacement list is installed.
                        mAdapter=null;
                        loadKnowledgePostList();
                    }
                }
            });

            menu_invitation_sign_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!menu_invitation_sign_up.isSelected()) {
                        menu_invitation_sign_up.setSelected(true);
                        menu_invitation_publish.setSelected(false);
                        menu_invitation_join.setSelected(false);
                        messageType=SIGN_UP;
                        mAdapter=null;
                        // Both SIGN_UP and JOIN go through the friends loader, which sends
                        // messageType so the server can tell the two apart.
                        loadKnowledgeFriendsList();
                    }
                }
            });

            menu_invitation_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!menu_invitation_join.isSelected()) {
                        menu_invitation_join.setSelected(true);
                        menu_invitation_publish.setSelected(false);
                        menu_invitation_sign_up.setSelected(false);
                        messageType=JOIN;
                        mAdapter=null;
                        loadKnowledgeFriendsList();
                    }
                }
            });
        }else {
            tv_title_other_user.setVisibility(View.VISIBLE);
            add_filter_view.setVisibility(View.GONE);
            ll_title.setVisibility(View.GONE);
        }

        mSwipeRefreshWidget=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 and picks the loader by tab, so a refresh on
                // SIGN_UP or JOIN never falls back to the post list.
                currentPage=1;
                mAdapter=null;
                if(messageType==PUBLISH){
                    loadKnowledgePostList();
                }else {
                    loadKnowledgeFriendsList();
                }
            }
        });
        // Sets the spinner's end offset to 24dp converted to pixels for the screen density; at
        // density 3 that is 72 pixels.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        recycler_view=(RecyclerView)findViewById(R.id.recycler_view);
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger paging, so scrolling back up
                // never requests more.
                if (dy > 0) {

                    // 调用findLastVisibleItemPosition()获取可见范围内最后一个项目的位置
                    int pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                    // Lists of two or fewer items never page, which keeps a short first page from
                    // immediately asking for the next one.
                    if (knowledgeList.size() > 2) {

                        // Fires when the last visible row is the last list index, an adapter
                        // exists and no request is running; for example, 10 items with row 9
                        // visible and the loading view gone triggers page 2.
                        if ((pastVisiblesItems) == knowledgeList.size() - 1 && mAdapter != null && loadingView.getVisibility() != View.VISIBLE) {

                            // The page is advanced before the call because loadMoreData and
                            // loadMoreFriends read currentPage directly rather than taking it as
                            // an argument.
                            currentPage++;
                            // load next page of data
                            //加载更多功能的代码
                            if(messageType==PUBLISH){
                                loadMoreData();
                            }else {
                                loadMoreFriends();
                            }
                        }

                    }
                }
            }
        });
        // The layout manager is attached here, before any adapter is set asynchronously by the
        // loaders.
        mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recycler_view.setLayoutManager(mLayoutManager);
    }

    void showProgressView(){
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Also stops the pull-to-refresh spinner, so every request callback that hides progress ends a
     * running refresh too.
     */
    void hideProgressView(){
        loadingView.setVisibility(View.GONE);
        mSwipeRefreshWidget.setRefreshing(false);
    }

    /**
     * Loads page 1 of the published list, replacing knowledgeList and installing a new adapter
     * that carries a delete callback; the other fixed request arguments are passed as they stand.
     */
    private void loadKnowledgePostList() {
        currentPage=1;
        showProgressView();
        // The request runs on the IO scheduler and its callbacks on the main thread, so the views
        // can be touched directly inside the Observer.
        RestManager.getIDetailModuleHandler().loadMyKnowledgeList("MyNote", pageUid, currentPage, 1, 3, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<KnowledgeUserDetailBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                    }

                    @Override
                    public void onNext(KnowledgeUserDetailBody knowledgeUserDetailBody) {
                        hideProgressView();
                        // Only a response whose code equals "0" changes the list; any other code
                        // or an error just hides the progress view and leaves the old contents.
                        if("0".equals(knowledgeUserDetailBody.getCode())){
                            if(mSwipeRefreshWidget.isRefreshing()){
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                            // Old child views are removed and the shared list is emptied before
                            // the new page is added, so rows from the previous tab or page cannot
                            // remain.
                            recycler_view.removeAllViews();
                            knowledgeList.clear();
                            knowledgeList.addAll(knowledgeUserDetailBody.getData());
                            mAdapter=new KnowledgeUserDetailAdapter(knowledgeList,context,messageType);
                            // After a post is deleted the publish tab is marked selected and page
                            // 1 is fetched again, which also rebuilds the adapter.
                            mAdapter.setOnDelListener(new KnowledgeUserDetailAdapter.OnDelListener() {
                                @Override
                                public void OnDelFinished() {
                                    menu_invitation_publish.setSelected(true);
                                    messageType=PUBLISH;
                                    mAdapter=null;
                                    loadKnowledgePostList();
                                }
                            });
                            recycler_view.setAdapter(mAdapter);
                        }
                    }
                });
    }

    /**
     * Appends the page already placed in currentPage to the published list; the scroll listener
     * only calls it when mAdapter is non-null.
     */
    private void loadMoreData() {
        showProgressView();
        RestManager.getIDetailModuleHandler().loadMyKnowledgeList("MyNote", pageUid, currentPage, 1, 3, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<KnowledgeUserDetailBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                    }

                    @Override
                    public void onNext(KnowledgeUserDetailBody knowledgeUserDetailBody) {
                        hideProgressView();
                        if("0".equals(knowledgeUserDetailBody.getCode())){

                            // Recording the old size first gives the start index of the new rows;
                            // with 10 items and a 10-item page, rows 10 to 19 are announced.
                            int beginPosition=knowledgeList.size();
                            knowledgeList.addAll(knowledgeUserDetailBody.getData());

                            mAdapter.notifyItemRangeInserted(beginPosition, knowledgeUserDetailBody.getData().size());
                        }
                    }
                });
    }

    /**
     * Same flow as loadKnowledgePostList, but the slot that call fills with a literal 1 here
     * carries messageType, so SIGN_UP sends 2 and JOIN sends 3; no delete callback is attached to
     * this adapter.
     */
    private void loadKnowledgeFriendsList() {
        currentPage=1;
        showProgressView();
        RestManager.getIDetailModuleHandler().loadMyKnowledgeFriendsList("MyNote", pageUid, currentPage, messageType, 3, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<KnowledgeUserDetailBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                    }

                    @Override
                    public void onNext(KnowledgeUserDetailBody knowledgeUserDetailBody) {
                        hideProgressView();
                        if("0".equals(knowledgeUserDetailBody.getCode())){
                            if(mSwipeRefreshWidget.isRefreshing()){
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                            recycler_view.removeAllViews();
                            knowledgeList.clear();
                            knowledgeList.addAll(knowledgeUserDetailBody.getData());
                            mAdapter=new KnowledgeUserDetailAdapter(knowledgeList,context,messageType);
                            recycler_view.setAdapter(mAdapter);
                        }
                    }
                });
    }

    /**
     * Appends the next page of the SIGN_UP or JOIN list using the same messageType and currentPage
     * as the matching full load.
     */
    private void loadMoreFriends() {
        showProgressView();
        RestManager.getIDetailModuleHandler().loadMyKnowledgeFriendsList("MyNote", pageUid, currentPage, messageType, 3, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<KnowledgeUserDetailBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                    }

                    @Override
                    public void onNext(KnowledgeUserDetailBody knowledgeUserDetailBody) {
                        hideProgressView();
                        if("0".equals(knowledgeUserDetailBody.getCode())){

                            int beginPosition=knowledgeList.size();
                            knowledgeList.addAll(knowledgeUserDetailBody.getData());

                            mAdapter.notifyItemRangeInserted(beginPosition, knowledgeUserDetailBody.getData().size());
                        }
                    }
                });
    }

    /**
     * Holds the popup currently on screen; actionsListener sets it to null after dismissing it,
     * and showOptionsDialog builds a new one each time.
     */
    PopupWindow optionsWindow;

    /**
     * Builds a bottom popup with create and cancel actions and dims the activity window to half
     * opacity while it is open.
     */
    private void showOptionsDialog(){
        View menuView=getLayoutInflater().inflate(R.layout.publish_knowledge_note_person_layout,null);

        menuView.findViewById(R.id.live_sports_create_note).setOnClickListener(actionsListener);
        menuView.findViewById(R.id.live_sports_cancel).setOnClickListener(actionsListener);

        optionsWindow=new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A background drawable, even one wrapping a null bitmap, is set together with outside
        // touchable so the popup reacts to touches outside it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        optionsWindow.setOutsideTouchable(true);
        // 设置动画

        optionsWindow.setAnimationStyle( R.style.OptionsPopStyle);
        // The same attributes object is changed here and restored in the dismiss listener, which
        // is why it is captured as a final local.
        final WindowManager.LayoutParams lp =getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        // Restoring alpha to 1.0 on dismissal undoes the dimming however the popup closes, whether
        // by a button, an outside touch or back.
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置好参数之后再show
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * Shared by both popup buttons; whichever is pressed, the popup is dismissed and the field
     * cleared at the end, so create starts checkNumber and then closes the menu.
     */
    View.OnClickListener actionsListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.live_sports_create_note:
                    checkNumber();
                    break;
                case R.id.live_sports_cancel:
                    optionsWindow.dismiss();
                    break;

                default:
                    break;
            }
            if(optionsWindow!=null){
                optionsWindow.dismiss();
                optionsWindow=null;
            }
        }
    };

    /**
     * Asks the server how many knowledge posts the signed-in user published today and opens the
     * rich-text editor only if the daily limit for their VIP status is not reached.
     */
    private void checkNumber() {
        // The signed-in user's id is sent rather than pageUid; the popup is only reachable in
        // owner mode, where the two match.
        RestManager.getOnlineHandler().checkNumber("getTodayNumber","1", SocketChatService.getUid(),2,SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NumberCheckBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(NumberCheckBody numberCheckBody) {
                        if("0".equals(numberCheckBody.getCode())){
                            NumberCheckBody.DataEntity data=numberCheckBody.getData();

                            // today_count is parsed as a decimal integer and drives both the limit
                            // checks and the todayFirst flag.
                            int count=Integer.parseInt(data.getToday_count());

                            // VIP users are stopped at 5 posts and others at 2; for example, isVIP
                            // "0" with count 1 opens the editor, while count 2 shows the toast. An
                            // isVIP value other than "1" or "0" skips both limits.
                            if ("1".equals(data.getIsVIP())&&count>=5){
                                Toast.makeText(UserDetailKnowledgePostActivity.this, "VIP每天最多发布五篇知识贴", Toast.LENGTH_SHORT).show();
                            }else if("0".equals(data.getIsVIP())&&count>=2){
                                Toast.makeText(UserDetailKnowledgePostActivity.this,"非VIP每天最多发布两篇知识贴",Toast.LENGTH_SHORT).show();
                            }else {
                                Intent i=new Intent(UserDetailKnowledgePostActivity.this, WebTipsEditActivity.class);
                                // The editor page URL carries the user id and token as query
                                // parameters appended to RestManager.BASE_URL.
                                i.putExtra("url",RestManager.BASE_URL + "/RichText/index.jsp?user_name="+ SocketChatService.getUid()+"&token="+SocketChatService.getToken());
                                // todayFirst is true only when no post has been published today,
                                // so count 0 gives true and count 1 gives false.
                                if (count==0){
                                    i.putExtra("todayFirst",true);
                                }else {
                                    i.putExtra("todayFirst",false);
                                }
                                startActivity(i);
                            }



                        }
                    }
                });
    }


    /**
     * On each local broadcast with the knowledge note action, switches the tab bar to PUBLISH and
     * reloads page 1 of the published list, which refreshes the list after a new post.
     */
    BroadcastReceiver publishUpdateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            menu_invitation_publish.setSelected(true);
            menu_invitation_sign_up.setSelected(false);
            menu_invitation_join.setSelected(false);
            messageType=PUBLISH;
            mAdapter=null;
            loadKnowledgePostList();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in initViews; without it the local
        // broadcast manager would keep a reference to this activity's receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(publishUpdateReceiver);
        super.onDestroy();
    }
}
