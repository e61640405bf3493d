/*
 * Shows a three-column grid of players from the player-list REST call and appends further pages as
 * the user scrolls down. The query filter combines two parts. One is a ball type that arrives
 * through the base activity's onBallSelected and onNoBallSelected hooks. The other is an options
 * value picked in FriendSearchFilterFragment, which non-visitor users get saved per uid in an
 * ELocalSetting row and restored in onCreate. A full reload replaces the list and sets the page
 * index to 1. loadMoreData adds a temporary loading row and uses an isLoading flag to keep
 * requests from overlapping. Tapping a grid item's voice view downloads and plays a clip with a
 * frame animation.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallKind;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.rest.model.PlayerDetail;
import com.teltalia.circle.ballgamecircle.rest.model.PlayerListRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.adapter.PlayerListAdapter;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.DownloadHandler;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendsSearchActivity extends BallModuleActivity
        implements FriendSearchFilterFragment.OnFragmentInteractionListener {

    /**
     * Set in mapLocalViews and read by loadGuide, so mapLocalViews must run first.
     */
    private EFirstLoginDao eFirstLoginDao;
    /**
     * Ball type of the last successful full reload; null or empty means no ball type is sent. It
     * is joined with optionsFilterType to build the filter.
     */
    String ballFilterType = null;
    /**
     * Defaults to "0", which is also what onOptionArgsConfirmed falls back to on empty input;
     * onCreate may replace it with the stored setting.
     */
    String optionsFilterType = "0";
    RecyclerView recyclerView;
    PlayerListAdapter listAdapter;
    /**
     * Shared with listAdapter, so every change here is followed by an adapter notify call; while a
     * page loads, its last entry is loadingItem.
     */
    List<PlayerDetail> playerDetails = new ArrayList<>();
    GridLayoutManager layoutManager;
    /**
     * Count of pages shown: a successful reload sets it to 1 and each appended page adds one, so
     * loadMoreData asks for page currentPageIndex + 1.
     */
    int currentPageIndex = 0;
    /**
     * Blocks a second loadMoreData request while one is pending; both onNext and onError clear it.
     */
    boolean isLoading = false;
    private PlayerDetail loadingItem;
    /**
     * Stays null for visitor logins, and onOptionArgsConfirmed saves only when it is non-null.
     */
    ELocalSetting localSetting;
    ELocalSettingDao localSettingDao;
    String filter;
    MediaPlayer mPlayer;
    boolean isPlaying = false;
    AnimationDrawable frameAnimation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_search);
        // Visitors skip the stored setting, so their options filter stays "0" and nothing is
        // written.
        if (!SocketChatService.isVisitorLogin()) {
            localSettingDao = DaoManager.getInstance(this).getSession().getELocalSettingDao();
            List<ELocalSetting> localSettings = localSettingDao.queryBuilder().where
                    (ELocalSettingDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list();
            if (localSettings != null && localSettings.size() > 0) {
                localSetting = localSettings.get(0);
                // A stored empty option makes loadPlayerList send the ball type alone.
                optionsFilterType = localSetting.getSearch_filter_option();
            } else {
                // The first time a uid opens this screen, a row is created with the default option
                // and a zero read count, so later option changes have a row to update.
                localSetting = new ELocalSetting();
                localSetting.setUid(SocketChatService.getUid());
                localSetting.setSpace_read_count(0);
                localSetting.setSearch_filter_option(optionsFilterType);
                localSettingDao.insert(localSetting);
            }
        }
        // mapLocalViews must come before loadPlayerList, whose callbacks use listAdapter, and
        // before loadGuide, which needs eFirstLoginDao.
        mapLocalViews();
        loadPlayerList(null);
        loadGuide();
    }

    /**
     * Called with a ball type, or null, that is joined with the current options filter.
     */
    private void loadPlayerList(String filterType) {
        loadPlayerList(filterType, true);
    }

    /**
     * With updateBallType true, filterType is a ball type placed before the options: "2" and "0"
     * give "2,0", null gives "0", and empty options give filterType alone. With false, filterType
     * is an options value placed after the stored ballFilterType: "2" and "3" give "2,3".
     */
    private void loadPlayerList(String filterType, boolean updateBallType) {
        // Without a uid nothing is requested and no progress view appears.
        if (!TextUtils.isEmpty(SocketChatService.getUid())) {
            if (updateBallType) {
                if (!TextUtils.isEmpty(optionsFilterType)) {
                    if (filterType == null) {
                        filter = optionsFilterType;
                    } else {
                        filter = filterType + "," + optionsFilterType;
                    }
                } else {
                    filter = filterType;
                }
            } else {
                if (!TextUtils.isEmpty(ballFilterType)) {
                    if (filterType == null) {
                        filter = ballFilterType;
                    } else {
                        filter = ballFilterType + "," + filterType;
                    }
                } else {
                    filter = filterType;
                }
            }
            showProgressView();
            // The fifth argument is the page number; loadMoreData passes currentPageIndex + 1
            // there. retry(3) resubscribes up to three times before onError is called. Results
            // come back on the main thread so the callbacks can touch views.
            RestManager.getLoginAndRegisterHandler().getPlayerList(
                    "GetFindFriend", "0", filter, 1, 1, SocketChatService.getUid(), 5, SocketChatService.getToken()
            ).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn
                    (AndroidSchedulers.mainThread()).subscribe(new Observer<PlayerListRespBody>() {

                @Override
                public void onCompleted() {
                    hideProgressView();
                }

                @Override
                public void onError(Throwable e) {
                    LogHelper.showWarning(e);
                    hideProgressView();
                }

                @Override
                public void onNext(PlayerListRespBody playerListRespBody) {
                    hideProgressView();
                    // Only code "0" replaces the list; any other code leaves the list, page index
                    // and ball type unchanged.
                    if ("0".equals(playerListRespBody.getCode())) {
                        currentPageIndex = 1;
                        if (updateBallType) {
                            // The ball type is kept only after success, so getCurrentFilterType
                            // pages with the filter of the list on screen.
                            ballFilterType = filterType;
                        }
                        playerDetails.clear();
                        playerDetails.addAll(playerListRespBody.getData());
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void mapLocalViews() {
        super.mapLocalViews();
        eFirstLoginDao = DaoManager.getInstance(this).getSession().getEFirstLoginDao();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsSearchActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.add_filter_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterPage();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // A tap while a clip plays stops it instead of starting another; otherwise the clip is
        // downloaded from BASE_URL plus the sound path and then played.
        listAdapter = new PlayerListAdapter(this, playerDetails, new PlayerListAdapter.onActionListener() {
            @Override
            public void onVoicePlayed(String sound, final View recordView) {
                if (isPlaying) {
                    stopPlaying(recordView);
                } else {
                    DownloadHandler.downloadFile(RestManager.BASE_URL + sound)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<File>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogHelper.showWarning(e);
                                }

                                @Override
                                public void onNext(File file) {
                                    try {
                                        // If setDataSource or prepare throws, isPlaying is still
                                        // false, so the next tap tries again.
                                        startPlaying(file.getAbsolutePath(), recordView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                }
            }
        });
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls with more than two items, where the last item is in view,
                // start paging; loadMoreData ignores the repeated onScrolled calls while isLoading
                // is set.
                if (dy > 0) {
                    if (playerDetails.size() > 2) {
                        if (layoutManager.findLastVisibleItemPosition()
                                == playerDetails.size() - 1) {
                            // 上拉加载更多数据
                            loadMoreData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Puts the filter page, seeded with the current option, on the back stack so Back closes it;
     * the choice comes back through onOptionArgsConfirmed.
     */
    private void openFilterPage() {
        // open filter page
        getSupportFragmentManager().beginTransaction().replace(R.id.content,
                FriendSearchFilterFragment.newInstance(optionsFilterType, "")).addToBackStack(null).commit();
    }

    void showProgressView() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    /**
     * Joins the filter in the same ball-then-options order as a ball-type reload: "2" and "0" give
     * "2,0". Empty options give ballFilterType alone, which may be null.
     */
    String getCurrentFilterType() {
        String filter;
        if (!TextUtils.isEmpty(optionsFilterType)) {
            if (TextUtils.isEmpty(ballFilterType)) {
                filter = optionsFilterType;
                LogHelper.showLog("filter type is " + filter);
            } else {
                filter = ballFilterType + "," + optionsFilterType;
                LogHelper.showLog("filter type is " + filter);
            }
        } else {
            filter = ballFilterType;
            LogHelper.showLog("filter type is " + filter);
        }
        return filter;
    }

    /**
     * Needs a uid and no pending load. Unlike the full reload, it has no retry or delay.
     */
    private void loadMoreData() {
        if (!TextUtils.isEmpty(SocketChatService.getUid()) && !isLoading) {
            // The placeholder is added before the request so the loading row shows at the end of
            // the grid.
            showLoadingView();
            isLoading = true;
            RestManager.getLoginAndRegisterHandler().getPlayerList(
                    "GetFindFriend", "0", this.getCurrentFilterType(), 1, currentPageIndex + 1,
                    SocketChatService.getUid(), 5, SocketChatService.getToken()
            ).subscribeOn(Schedulers.io()).observeOn
                    (AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PlayerListRespBody>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Clearing the flag on failure lets the next scroll to the bottom try the same
                    // page again.
                    isLoading = false;
                    hideLoadingView();
                    LogHelper.showWarning(e);
                }

                @Override
                public void onNext(PlayerListRespBody playerListRespBody) {
                    // The flag is cleared and the placeholder removed before the code is checked,
                    // so a rejected page can also be retried.
                    isLoading = false;
                    hideLoadingView();
                    if ("0".equals(playerListRespBody.getCode())) {
                        currentPageIndex++;
                        // Read after hideLoadingView, so new rows take the placeholder's place.
                        // For example, 9 players plus the placeholder leave 9; 5 new rows fill
                        // positions 9 to 13 and the page index goes from 2 to 3.
                        int startIndex = playerDetails.size();
                        playerDetails.addAll(startIndex, playerListRespBody.getData());
                        listAdapter.notifyItemRangeInserted(startIndex,
                                playerListRespBody.getData().size());
                    }
                }
            });
        }
    }

    /**
     * Returns early when the placeholder is no longer in the list, for example after a full reload
     * cleared it.
     */
    private void hideLoadingView() {
        int index = playerDetails.indexOf(loadingItem);
        loadingItem = null;
        if (index < 0) {
            return;
        }
        playerDetails.remove(index);
        listAdapter.notifyItemRemoved(index);
        // Rows after the removed position shift down by one, so the adapter is told they changed.
        listAdapter.notifyItemRangeChanged(index, playerDetails.size() - index);
    }

    /**
     * The placeholder is appended last and announced at the new last position.
     */
    private void showLoadingView() {
        loadingItem = new PlayerDetail().loadLoadingItem();
        playerDetails.add(loadingItem);
        listAdapter.notifyItemInserted(playerDetails.size() - 1);
    }

    @Override
    protected void onBallSelected(BallKind kindBaseball) {
        // A new ball choice reloads page 1, and the type is stored only if that succeeds.
        loadPlayerList(kindBaseball.getType());
    }

    @Override
    protected void onNoBallSelected() {
        // Reloads with the options filter alone; after success ballFilterType becomes null.
        loadPlayerList(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the first fragment reported as visible, or null if there is none.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void onOptionArgsConfirmed(String optionArg) {
        optionsFilterType = optionArg;
        if (TextUtils.isEmpty(optionsFilterType)) {
            optionsFilterType = "0";
        }
        loadPlayerList(optionsFilterType, false);
        if (!SocketChatService.isVisitorLogin()) {
            if (localSetting != null) {
                localSetting.setSearch_filter_option(optionsFilterType);
                localSettingDao.update(localSetting);
            }
        }
    }

    /**
     * A new player is built on each play and prepared synchronously from the local file. isPlaying
     * is set only after start succeeds.
     */
    private void startPlaying(final String path, final View recordView) throws Exception {
        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(path);
        mPlayer.prepare();
        mPlayer.start();
        isPlaying = true;
        // OutOfMemoryError while loading the animation frames is caught, so the audio keeps
        // playing without the animation.
        try{
            recordView.setBackgroundResource(R.drawable.playing_voice_frames);
            frameAnimation = (AnimationDrawable) recordView.getBackground();
            frameAnimation.start();
        }catch(OutOfMemoryError e) {}
        // When the clip ends, stopPlaying releases the player and puts back the static icon.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying(recordView);
            }
        });
    }

    /**
     * The animation is stopped and the static icon restored on the view passed in, and only if an
     * animation was started.
     */
    private void stopPlaying(View recordView) {
        mPlayer.release();
        mPlayer = null;
        isPlaying = false;
        try{
            if (frameAnimation != null) {
                frameAnimation.stop();
                recordView.setBackgroundResource(R.drawable.personal_record_icon);
            }
        }catch(OutOfMemoryError e) {}

    }

    /**
     * The guide appears only when a first-login row has Find_first equal to 1. It replaces the
     * content area and goes on the back stack.
     */
    private void loadGuide() {

        List<EFirstLogin> firstHome = eFirstLoginDao.queryBuilder().
                where(EFirstLoginDao.Properties.Find_first.eq(1)).
                limit(1).build().list();
        if (firstHome.size() != 0) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GuideFragment guideFragment = GuideFragment.newInstance("find", false);
            fragmentTransaction.replace(R.id.content, guideFragment);
            fragmentTransaction.addToBackStack(null).commit();

        }
    }

}
