/*
 * Shows a paged list of coaches that can be narrowed by ball type and by filter options, and opens
 * screens to publish a course or edit the filters. loadCoachList fetches page one and replaces
 * coachList, while loadMoreData appends later pages; both send the string built by getFilter from
 * ballType and optionsFilterType. Ball selection from the base activity, swipe refresh, a
 * successful course publish and a filter result each reload from page one. The adapter is built
 * over coachList, so that list is changed in place and the recycler is notified afterwards.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallKind;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.adapter.CoachPlatformAdapter;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformFilterActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadMoreRecyclerView;
import com.teltalia.circle.ballgamecircle.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 教练平台：教练列表、筛选、发布课程
 */
public class CoachPlatformActivity extends BallModuleActivity {
    /**
     * Request codes that onActivityResult uses to tell the publish and filter results apart.
     */
    private static final int CREATE_COURSE = 110;                  // 发布课程
    private static final int FILTER = 120;

    private Context context;
    private LoadMoreRecyclerView recycler_view;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private CoachPlatformAdapter mAdapter;
    private TextView tv_no_comment;
    View loadingView;
    PopupWindow optionsWindow;

    /**
     * Shared with the adapter and changed in place; it is never reassigned, so the adapter keeps
     * seeing the current rows.
     */
    private List<CoachPlatformBody.DataEntity> coachList = new ArrayList<>();
    /**
     * Page number sent to the server: reset to 1 by loadCoachList, raised before each load-more
     * and lowered again when that load fails.
     */
    private int currentPage = 1;
    /**
     * Ball type code from the base activity's selection, or null when no ball is selected.
     */
    private String ballType = null;
    /**
     * "0" means no filter options; otherwise a comma-joined list of option codes built in
     * onActivityResult.
     */
    String optionsFilterType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_platform);
        context = this;
        mapLocalViews();
        loadGuide();
        loadCoachList();
    }

    private void loadGuide() {
        EFirstLoginDao eFirstLoginDao = DaoManager.getInstance(this).getSession().getEFirstLoginDao();
        // The guide fragment is pushed when any EFirstLogin row still has Coach_first equal to 1;
        // it is added to the back stack so back closes it first.
        List<EFirstLogin> firstCoach = eFirstLoginDao.queryBuilder().where(EFirstLoginDao.Properties.Coach_first.eq(1)).limit(1).build().list();
        if (firstCoach.size() != 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, GuideFragment.newInstance("coach", false))
                    .addToBackStack(null).commit();
        }
    }

    @Override
    protected void mapLocalViews() {
        super.mapLocalViews();
        loadingView = findViewById(R.id.loading_view);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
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
                loadCoachList();
            }
        });
        // Moves the refresh spinner's end position 24 dp down, converted to pixels for the current
        // screen density.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        recycler_view = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setAutoLoadMoreEnable(true);
        recycler_view.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised only inside the delayed task, so the page number and the
                // request move together one second after the trigger.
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
        recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new CoachPlatformAdapter(context, coachList);
        recycler_view.setAdapter(mAdapter);
    }

    // 球类与筛选条件组合
    private String getFilter() {
        // Examples: ballType null gives optionsFilterType as is; ballType "3" with "0" gives "3";
        // ballType "3" with "1,6" gives "3,1,6".
        if (TextUtils.isEmpty(ballType)) {
            return optionsFilterType;
        }
        return "0".equals(optionsFilterType) ? ballType : ballType + "," + optionsFilterType;
    }

    // 加载第一页教练列表
    private void loadCoachList() {
        // Without a uid from SocketChatService, nothing is requested and the list keeps its
        // current rows.
        if (TextUtils.isEmpty(SocketChatService.getUid())) {
            return;
        }
        // Any reload starts again from page one, so the replace in onNext below matches the page
        // that was sent.
        currentPage = 1;
        showProgressView();
        RestManager.getICoachPlatformModuleHandler().loadCoachPlatformList("CoachMain", "1", "0", getFilter(),
                currentPage, SocketChatService.getUid(), 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformBody>() {
            @Override
            public void onCompleted() {
                hideProgressView();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressView();
                mSwipeRefreshWidget.setRefreshing(false);
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(CoachPlatformBody coachPlatformBody) {
                hideProgressView();
                mSwipeRefreshWidget.setRefreshing(false);
                if ("0".equals(coachPlatformBody.getCode())) {
                    // Clear then addAll keeps the same list object the adapter holds.
                    coachList.clear();
                    coachList.addAll(coachPlatformBody.getData());
                    tv_no_comment.setVisibility(coachList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                    recycler_view.notifyDataSetChanged();
                    // Loading more stays enabled only when this page returned at least 10 rows; a
                    // shorter page ends auto-load.
                    recycler_view.notifyMoreFinish(coachPlatformBody.getData().size() >= 10);
                }
            }
        });
    }

    private void loadMoreData() {
        RestManager.getICoachPlatformModuleHandler().loadCoachPlatformList("CoachMain", "1", "0", getFilter(),
                currentPage, SocketChatService.getUid(), 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CoachPlatformBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
                // Undoing the increment means the next scroll asks for the same page again, and
                // notifyMoreFinish(true) keeps load-more enabled.
                currentPage--;
                recycler_view.notifyMoreFinish(true);
            }

            @Override
            public void onNext(CoachPlatformBody coachPlatformBody) {
                if ("0".equals(coachPlatformBody.getCode())) {
                    // Rows are appended to what earlier pages loaded; the empty-list label is not
                    // changed here.
                    coachList.addAll(coachPlatformBody.getData());
                    recycler_view.notifyDataSetChanged();
                    recycler_view.notifyMoreFinish(coachPlatformBody.getData().size() >= 10);
                }
            }
        });
    }

    private void showOptionsDialog() {
        View layout = getLayoutInflater().inflate(R.layout.publish_coach_platform_layout, null);
        layout.findViewById(R.id.coach_platform_create).setOnClickListener(actionsListener);
        layout.findViewById(R.id.coach_platform_filter).setOnClickListener(actionsListener);
        layout.findViewById(R.id.coach_platform_cancel).setOnClickListener(actionsListener);
        optionsWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background, even one with a null bitmap, together with setOutsideTouchable lets
        // touches outside close the popup.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        // The activity window is dimmed to half opacity while the popup is open, and the dismiss
        // listener puts it back to full opacity.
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

    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel has no case of its own; like the other two buttons, it falls through to the
            // dismiss below.
            switch (v.getId()) {
                case R.id.coach_platform_create: {// 发布课程
                    startActivityForResult(new Intent(context, CoachPlatformCreateActivity.class), CREATE_COURSE);
                    break;
                }
                case R.id.coach_platform_filter: {// 筛选
                    Intent i = new Intent(context, CoachPlatformFilterActivity.class);
                    i.putExtra("filter", optionsFilterType);
                    startActivityForResult(i, FILTER);
                    break;
                }
            }
            // Nulling the field after dismiss means each showOptionsDialog call builds a new
            // popup.
            if (null != optionsWindow) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    /**
     * Called through the base activity's ball selection hook; the chosen type joins the filter and
     * the list reloads from page one.
     */
    @Override
    protected void onBallSelected(BallKind ballKind) {
        ballType = ballKind.getType();
        loadCoachList();
    }

    /**
     * Clearing ballType makes getFilter send only the option filter.
     */
    @Override
    protected void onNoBallSelected() {
        ballType = null;
        loadCoachList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing; the data extras are read only on
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CREATE_COURSE) {
            // The list reloads only when the publish screen reports "result" as true.
            if (data.getBooleanExtra("result", false)) {
                loadCoachList();
            }
        } else if (requestCode == FILTER) {
            // 筛选返回：与CoachPlatformFilterActivity.updateViews的编号对应
            List<String> filters = new ArrayList<>();
            if ("男".equals(data.getStringExtra("sex"))) filters.add("1");
            if ("女".equals(data.getStringExtra("sex"))) filters.add("2");
            if ("已认证".equals(data.getStringExtra("auth"))) filters.add("3");
            if ("按综合评分".equals(data.getStringExtra("score"))) filters.add("4");
            if ("按信用度".equals(data.getStringExtra("rating"))) filters.add("5");
            if ("离我最近".equals(data.getStringExtra("distance"))) filters.add("6");
            if ("按时间".equals(data.getStringExtra("time"))) filters.add("7");
            if ("按均价".equals(data.getStringExtra("price"))) filters.add("8");
            if ("按出师数".equals(data.getStringExtra("count"))) filters.add("9");
            String site = data.getStringExtra("site");
            // A site other than empty or "无" is sent as "100|" followed by the site text, after
            // the numeric codes.
            if (!TextUtils.isEmpty(site) && !"无".equals(site)) filters.add("100|" + site);
            // Example: sex "男" and distance "离我最近" give "1,6"; no matching extras give "0". Either
            // way the list then reloads from page one.
            optionsFilterType = filters.size() == 0 ? "0" : TextUtils.join(",", filters);
            LogHelper.showLog("筛选返回获取filter===================>" + optionsFilterType);
            loadCoachList();
        }
    }

    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }
}
