/*
 * Shows a paged list of city invitations fetched with RxJava from a REST call, filtered by an
 * optional ball type and a stored search-option string. For users who are not visitors, that
 * option string is kept in one local EFilterSetting row per uid with filter type "1". It is
 * re-read before reloads and rewritten when the filter screen returns. A bottom popup leads to the
 * create and filter screens, and their results come back through onActivityResult, which rebuilds
 * the filter and reloads page 1. Voice clips in list items are downloaded and played through one
 * shared MediaPlayer, and a handler task redraws the list every second.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallKind;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSetting;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSettingDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationResponseBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.adapter.InvitationAdapter;
import com.teltalia.circle.ballgamecircle.ui.invitation.CityInvitationCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.CityInvitationFilterActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.DownloadHandler;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//同城约-看贴
public class CityInvitationActivity extends BallModuleActivity {


    /**
     * 清空
     */
    private static final int CLEAR_PAGE = 770;
    /**
     * 不清空
     */
    private static final int CLEAR_PAGE_NOT = 760;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LoadMoreRecyclerView recycler_view;
    private InvitationAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private Context context;
    private TextView tv_no_comment;
    /**
     * Built while the activity is constructed on the main thread, so tasks posted here run on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    private boolean run = true;
    /**
     * Re-posts itself every 1000 ms while run is true, then redraws the list. It is started when
     * an adapter is first built and stopped in onDestroy. Rows appended by loadMoreData become
     * visible through this redraw.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (run) {
                handler.postDelayed(this, 1000);
            }
            recycler_view.notifyDataSetChanged();
        }
    };
    private EFirstLoginDao eFirstLoginDao;
    /**
     * 1-based page number, sent as a string. Load-more increments it before the request and
     * decrements it again on error, so a retry asks for the same page.
     */
    private int currentPage = 1;
    private List<InvitationResponseBody.DataEntity> invitationList = new ArrayList<>();
    View loadingView;
    String ballFilterType = null;
    /**
     * Stored search option, "0" by default. onActivityResult writes "0" when every filter choice
     * is at its default. It is appended after the ball type when a load is built with
     * updateBallType true.
     */
    String optionsFilterType = "0";
    /**
     * The last filter string sent. loadMoreData reuses it, so later pages keep the same filter as
     * page 1.
     */
    String filter;

    PopupWindow optionsWindow;
    /**
     * Shared by the three popup buttons. Whichever button is hit, the popup is dismissed and the
     * field cleared afterwards, so the next showOptionsDialog builds a fresh window.
     */
    View.OnClickListener actionsListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.invitation_filter_note: {
                    //布局筛选
                    Intent i = new Intent(CityInvitationActivity.this, CityInvitationFilterActivity.class);
                    // Refreshes optionsFilterType from the database first, so the filter screen
                    // receives the currently stored option as its "filter" extra. Request code 0
                    // sends the result to the filter branch of onActivityResult.
                    checkFilter();
                    i.putExtra("filter", optionsFilterType);
                    startActivityForResult(i,0);
                }
                break;
                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
                case R.id.invitation_create_note: {
                    //布局—创建新约；
                    Intent i = new Intent(CityInvitationActivity.this, CityInvitationCreateActivity.class);
                    // Request code 123 is the value onActivityResult checks to reload the list
                    // from scratch after a post is created.
                    startActivityForResult(i,123);
                }
                break;
            }
            if (optionsWindow!=null){
                optionsWindow.dismiss();
                optionsWindow=null;
            }
        }
    };

    /**
     * Both stay null for visitor logins. checkFilter and the persistence steps in onActivityResult
     * test for that.
     */
    EFilterSettingDao eFilterSettingDao;
    EFilterSetting eFilterSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_invitation);
        context=this;
        // initFilter must run before the first load so optionsFilterType holds the stored value.
        // mapLocalViews must also come first, because the load immediately shows loadingView and
        // its callbacks use the refresh widget and recycler.
        initFilter();
        mapLocalViews();
        loadInvitationList(null, CLEAR_PAGE_NOT);
        loadGuide();
    }

    // 初始化过滤器配置
    private void initFilter() {
        //不是访客
        if (!SocketChatService.isVisitorLogin()) {
            eFilterSettingDao = DaoManager.getInstance(this).getSession().getEFilterSettingDao();
            // Looks up at most one row for this uid with filter type "1".
            List<EFilterSetting> filterSetting = eFilterSettingDao.queryBuilder().where(EFilterSettingDao.Properties.Uid.eq(SocketChatService.getUid())).where(EFilterSettingDao.Properties.Filter_type.eq("1")).limit(1).build().list();
            if (filterSetting != null && filterSetting.size() > 0) {
                eFilterSetting = filterSetting.get(0);
                optionsFilterType = eFilterSetting.getSearch_filter_option();
                LogHelper.showLog("从数据库取出=====================>" + optionsFilterType);
            } else {
                // No row yet: inserts one holding the current default option, so later update
                // calls always have a row to change.
                eFilterSetting = new EFilterSetting();
                eFilterSetting.setFilter_type("1");
                eFilterSetting.setUid(SocketChatService.getUid());
                eFilterSetting.setSearch_filter_option(optionsFilterType);
                eFilterSettingDao.insert(eFilterSetting);
            }
        }
    }

    @Override
    protected void mapLocalViews() {
        super.mapLocalViews();
        loadingView = findViewById(R.id.loading_view);
        // Used only by loadGuide to decide whether to show the guide overlay.
        eFirstLoginDao = DaoManager.getInstance(context).getSession().getEFirstLoginDao();
        //返回
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);

        //发帖弹窗
        findViewById(R.id.add_filter_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing mAdapter makes onNext build a new adapter instead of appending. The
                // page is reset by hand because CLEAR_PAGE_NOT leaves currentPage untouched.
                currentPage = 1;
                mAdapter = null;
                checkFilter();
                loadInvitationList(ballType, CLEAR_PAGE_NOT);
            }
        });
        // Places the refresh spinner 24dp down, converted to pixels for the current screen
        // density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits one second before incrementing the page and fetching. The page number
                // advances before the request is made.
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

    // 加载约请列表
    private void loadInvitationList(String filterType, int clearPage) {
        // Convenience form that always combines filterType with the stored option (updateBallType
        // true).
        loadInvitationList(filterType, true, clearPage);
    }

    //运动区分是否和后面拼接
    private void loadInvitationList(String filterType, boolean updateBallType, int clearPage) {
        // With an empty uid nothing happens: no request is made and no progress view is shown.
        if (!TextUtils.isEmpty(SocketChatService.getUid())) {
            if (updateBallType) {
                // updateBallType true: filterType is a ball type or null. For example "3" with
                // option "1,6" gives "3,1,6", null gives "1,6", and an empty option sends
                // filterType alone, which may be null.
                if (!TextUtils.isEmpty(optionsFilterType)) {
                    filter = filterType == null ? optionsFilterType : filterType + "," + optionsFilterType;
                } else {
                    filter = filterType;
                }
            } else {
                // updateBallType false: filterType already holds the option string, or the ball
                // type plus options, built by onActivityResult. It is sent as is unless
                // ballFilterType is non-empty, in which case ballFilterType is placed in front.
                if (!TextUtils.isEmpty(ballFilterType)) {
                    filter = filterType == null ? ballFilterType : ballFilterType + "," + filterType;
                } else {
                    filter = filterType;
                }
            }

            // CLEAR_PAGE restarts at page 1. CLEAR_PAGE_NOT keeps currentPage, which callers using
            // it set themselves.
            if (clearPage == CLEAR_PAGE) {
                currentPage = 1;
            }
            LogHelper.showLog("filter====================>" + filter);
            showProgressView();
            // Sends the built filter and current page with the session uid and token. The request
            // runs on the io scheduler and results arrive on the main thread.
            RestManager.getFunctionModuleHandler().loadInvitationList("CityInvitation_Main", "1", "0", filter, currentPage + "", SocketChatService.getUid(), 5, SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<InvitationResponseBody>() {
                        @Override
                        public void onCompleted() {
                            hideProgressView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogHelper.showWarning(e);
                            hideProgressView();
                            mSwipeRefreshWidget.setRefreshing(false);
                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(InvitationResponseBody invitationResponseBody) {
                            hideProgressView();
                            // Code "0" means success. Any other code only stops the refresh
                            // spinner and leaves the list as it was.
                            if (!"0".equals(invitationResponseBody.getCode())) {
                                mSwipeRefreshWidget.setRefreshing(false);
                            }
                            if ("0".equals(invitationResponseBody.getCode())) {
                                if (mSwipeRefreshWidget.isRefreshing()) {
                                    mSwipeRefreshWidget.setRefreshing(false);
                                }
                                // On success the whole list is replaced by this page. Whether the
                                // adapter is new or reused, the previous rows are cleared first.
                                invitationList.clear();
                                // No adapter yet (first load, pull-to-refresh, or after creating a
                                // post): build one with a voice callback, attach it and start the
                                // repeating redraw task.
                                if (mAdapter == null) {
                                    List<InvitationResponseBody.DataEntity> data = invitationResponseBody.getData();
                                    if (data.size() == 0) {
                                        tv_no_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_comment.setVisibility(View.INVISIBLE);
                                    }
                                    invitationList.addAll(invitationResponseBody.getData());
                                    mAdapter = new InvitationAdapter(invitationList, context, new InvitationAdapter.onActionListener() {
                                        @Override
                                        public void onVoicePlayed(String sound, final View recordView) {
                                            // While any clip is playing, a tap stops it instead of
                                            // starting another. Otherwise the file is downloaded
                                            // and played on the main thread.
                                            if (isPlaying) {
                                                stopPlaying(recordView);
                                            } else {
                                                DownloadHandler.downloadFile(sound).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                                                    @Override
                                                    public void onCompleted() {

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }

                                                    @Override
                                                    public void onNext(File file) {
                                                        try {
                                                            // startPlaying throws if the player cannot set the
                                                            // source or prepare. The exception is only printed,
                                                            // so a bad file leaves isPlaying false.
                                                            startPlaying(file.getAbsolutePath(), recordView);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    recycler_view.setAdapter(mAdapter);
                                    handler.post(task);
                                } else {
                                    List<InvitationResponseBody.DataEntity> data = invitationResponseBody.getData();
                                    if (data.size() == 0) {
                                        tv_no_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_no_comment.setVisibility(View.INVISIBLE);
                                    }
                                    invitationList.addAll(invitationResponseBody.getData());
                                    recycler_view.notifyDataSetChanged();
                                }
                                //长度不足十是最后一页
                                if (invitationResponseBody.getData().size() < 10) {
                                    // For example, a page of 7 rows passes false and turns off
                                    // further loading, while a page of 10 passes true, so reaching
                                    // the end requests the next page.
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
     * Appends the next page using the stored filter and the already incremented currentPage.
     * Unlike the first load, it shows no progress view and never clears the list.
     */
    private void loadMoreData() {
        RestManager.getFunctionModuleHandler().loadInvitationList("CityInvitation_Main", "1", "0", filter, currentPage + "", SocketChatService.getUid(), 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InvitationResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        // Steps the page back and keeps loading enabled, so the next scroll to the
                        // end retries the same page.
                        currentPage--;
                        recycler_view.notifyMoreFinish(true);
                    }

                    @Override
                    public void onNext(InvitationResponseBody invitationResponseBody) {
                        if ("0".equals(invitationResponseBody.getCode())) {
                            // An empty page ends loading without appending. A non-empty page is
                            // appended and then judged by the same under-10 rule as the first
                            // load.
                            if (invitationResponseBody.getData().size()==0){
                                recycler_view.notifyMoreFinish(false);
                            }else {
                                invitationList.addAll(invitationResponseBody.getData());
                                if (invitationResponseBody.getData().size() < 10) {
                                    recycler_view.notifyMoreFinish(false);
                                } else {
                                    recycler_view.notifyMoreFinish(true);
                                }
                            }
                        }

                    }
                });
    }

    //发帖弹窗
    private void showOptionsDialog(){
        // A new popup view is inflated each time and wired to the shared actionsListener. The
        // window is focusable.
        View submenu = getLayoutInflater().inflate(R.layout.publish_invitation_layout, null);
        submenu.findViewById(R.id.invitation_create_note).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_filter_note).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener);
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even one with no bitmap, together with outside touch enabled lets
        // a touch outside the popup close it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the whole activity window to half opacity while the popup is open. The dismiss
        // listener restores full opacity whichever way the popup closes.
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
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Playback state shared by startPlaying, stopPlaying and the voice callback. Only one player
     * exists at a time.
     */
    MediaPlayer mPlayer;
    boolean isPlaying = false;
    AnimationDrawable frameAnimation = null;

    /**
     * prepare is synchronous, and isPlaying becomes true only after start succeeds. The frame
     * animation runs on the tapped view's background. An OutOfMemoryError while loading the frames
     * is caught, so audio still plays without animation.
     */
    private void startPlaying(String path, final View recordView) throws Exception {
        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(path);
        mPlayer.prepare();
        mPlayer.start();
        isPlaying = true;
        try {
            recordView.setBackgroundResource(R.drawable.playing_voice_frames);
            frameAnimation = (AnimationDrawable) recordView.getBackground();
            frameAnimation.start();
        } catch (OutOfMemoryError e) {

        }
        // When the clip ends on its own, the player is released and the icon restored, the same as
        // a manual stop.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying(recordView);
            }
        });
    }

    /**
     * Expects mPlayer to be non-null; callers reach it only while isPlaying is true. The icon is
     * reset only if an animation was started.
     */
    private void stopPlaying(View recordView) {
        mPlayer.release();
        mPlayer = null;
        isPlaying = false;
        try {
            if (frameAnimation != null) {
                frameAnimation.stop();
                recordView.setBackgroundResource(R.drawable.personal_record_icon);
            }
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * The currently selected ball type, or null for all. It is reused by pull-to-refresh and
     * combined with filter results in onActivityResult.
     */
    private String ballType = null;

    @Override
    protected void onBallSelected(BallKind kindBaseball) {
        // Re-reads the stored option, then reloads page 1 with this type in front of it. ballType
        // is set after the call, but the request uses the argument, so the order does not change
        // this load.
        checkFilter();
        loadInvitationList(kindBaseball.getType(), CLEAR_PAGE);
        ballType = kindBaseball.getType();
    }

    @Override
    protected void onNoBallSelected() {
        // No ball restriction: the request filter becomes the stored option alone.
        checkFilter();
        loadInvitationList(null, CLEAR_PAGE);
        ballType = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode. RESULT_OK from request 123 reloads from scratch. Any other OK
        // result is treated as a filter result and read from the extras "sex", "distance",
        // "rating" and "site", so data must not be null there.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode ==123){
                    currentPage = 1;
                    mAdapter = null;
                    loadInvitationList(null, CLEAR_PAGE);
                    break;
                }
                //性别，    男，女，全部
                String sex = data.getStringExtra("sex");
                //离我最近，不按距离
                String distance = data.getStringExtra("distance");
                //不按信用度，按信用度
                String rating = data.getStringExtra("rating");
                //位置
                String location = data.getStringExtra("site");


                // Builds a comma list from the choices: male "1", female "2", nearest "6", by
                // rating "5", and any location other than "无" as "100|" plus the site. For example
                // 男, 离我最近, 不按信用度, 无 gives "1,6", and 女 with a site gives "2,100|<site>".
                filter = "";
                if ("男".equals(sex)) {
                    if (TextUtils.isEmpty(filter)) {
                        filter += "1";
                    } else {
                        filter += ",1";
                    }
                } else if ("女".equals(sex)) {
                    if (TextUtils.isEmpty(filter)) {
                        filter += "2";
                    } else {
                        filter += ",2";
                    }
                }

                if ("离我最近".equals(distance)) {
                    if (TextUtils.isEmpty(filter)) {
                        filter += "6";
                    } else {
                        filter += ",6";
                    }
                }

                if ("按信用度".equals(rating)) {
                    if (TextUtils.isEmpty(filter)) {
                        filter += "5";
                    } else {
                        filter += ",5";
                    }
                }

                if (!"无".equals(location)) {
                    if (TextUtils.isEmpty(filter)) {
                        filter += "100|" + location;
                    } else {
                        filter += ",100|" + location;
                    }
                }
                // When every choice is at its default, the whole filter collapses to "0", the same
                // value as the stored default.
                if ("全部".equals(sex) && "不按距离".equals(distance) && "不按信用度".equals(rating) && "无".equals(location)) {
                    filter = "0";
                }

                LogHelper.showLog("筛选返回获取filter===================>" + filter);
                // No ball selected: the filter is sent alone and saved as the option. For
                // non-visitors the row is updated so the choice survives reloads through
                // checkFilter.
                if (TextUtils.isEmpty(ballType)) {
                    loadInvitationList(filter, false, CLEAR_PAGE);
                    if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                        eFilterSetting.setSearch_filter_option(filter);
                        eFilterSettingDao.update(eFilterSetting);
                    }
                } else {
                    // With a ball selected, "0" sends only the ball type. Otherwise the type is
                    // placed in front, so ballType "3" and filter "1,6" send "3,1,6". Either way,
                    // the option is saved first.
                    if ("0".equals(filter)) {
                        if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                            eFilterSetting.setSearch_filter_option("0");
                            eFilterSettingDao.update(eFilterSetting);
                        }
                        loadInvitationList(ballType, false, CLEAR_PAGE);
                    } else {
                        if (!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
                            eFilterSetting.setSearch_filter_option(filter);
                            eFilterSettingDao.update(eFilterSetting);
                        }
                        loadInvitationList(ballType + "," + filter, false, CLEAR_PAGE);
                    }
                }
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    // 加载新手引导蒙板
    private void loadGuide() {
        // Shows the guide when any EFirstLogin row has invitation_first equal to 1. The fragment
        // replaces R.id.content and is added to the back stack, so Back removes it.
        List<EFirstLogin> firstHome = eFirstLoginDao.queryBuilder().where(EFirstLoginDao.Properties.Invitation_first.eq(1)).limit(1).build().list();
        if (firstHome.size() != 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GuideFragment guideFragment;
            guideFragment = GuideFragment.newInstance("invitation",false);
            fragmentTransaction.replace(R.id.content, guideFragment);
            fragmentTransaction.addToBackStack(null).commit();
        }
    }

    /**
     * Reloads the stored row so optionsFilterType matches what was last saved before a reload or
     * before opening the filter screen. If no row is found, the current value is kept.
     */
    private void checkFilter() {
        // 访客没有筛选配置
        if (eFilterSettingDao == null) {
            return;
        }
        List<EFilterSetting> filterSetting = eFilterSettingDao.queryBuilder().where(EFilterSettingDao.Properties.Uid.eq(SocketChatService.getUid())).where(EFilterSettingDao.Properties.Filter_type.eq("1")).limit(1).build().list();
        if (filterSetting != null && filterSetting.size() > 0) {
            eFilterSetting = filterSetting.get(0);
            optionsFilterType = eFilterSetting.getSearch_filter_option();
        }
    }

    void showProgressView(){
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView(){
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        run = false;
        handler.removeCallbacks(task);
        super.onDestroy();
    }
}
