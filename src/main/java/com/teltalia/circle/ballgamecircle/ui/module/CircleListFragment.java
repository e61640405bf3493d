/*
 * Shows a scrollable list of circles in one of two modes fixed at creation. In joined mode,
 * circles are read from the local database and narrowed by a debounced search box. In recommended
 * mode, pages are fetched from the server, and another page is appended when the user scrolls to
 * the bottom. Both modes write into the one circles list the adapter displays, so each change to
 * it is followed by an adapter notification. The host activity must implement both listener
 * interfaces, and it rebuilds the list through onBallSelected, onNoBallSelected and onFilterEnd;
 * in joined mode a local broadcast also triggers a reload.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallKind;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.rest.model.CirclesRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.CircleListAdapter;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class CircleListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Activity context;
    /**
     * Backing list handed to the adapter; in recommended mode its last element may be a loading
     * placeholder rather than a real circle.
     */
    List<ECircle> circles = new ArrayList<>();
    /**
     * Full copy of the list, taken on the first search keystroke; searches filter from this copy
     * so earlier results never shrink later ones.
     */
    List<ECircle> circlesBak = new ArrayList<>();
    /**
     * Receives every text change from the search box so it can be debounced before filtering.
     */
    PublishSubject<String> searchPublish = PublishSubject.create();
    CircleListAdapter circleListAdapter;
    GroupsRefreshListener refreshListener;
    ECircleDao circleDao;
    EditText search_edit_view;
    FrameLayout fl_search;
    private boolean isCircleJoint = false;
    private String optionsFilterType = "0";
    /**
     * Last server page loaded; reset to 1 on a full reload and advanced only after a successful
     * extra page.
     */
    int currentPageIndex = 1;
    /**
     * Blocks overlapping page requests while one is in flight.
     */
    boolean isLoading = false;
    /**
     * "0" means no ball type is selected.
     */
    String ballKind = "0";
    /**
     * Combined criterion computed by refreshCircleList and reused by loadMoreData, so later pages
     * match the first one.
     */
    private String filter = "0";
    private OnFragmentInteractionListener mListener;

    public CircleListFragment() {
        // Required empty public constructor
    }

    public static CircleListFragment newInstance(boolean isCircleJoint, String optionsFilterType) {
        CircleListFragment fragment = new CircleListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isCircleJoint);
        args.putString(ARG_PARAM2, optionsFilterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isCircleJoint = getArguments().getBoolean(ARG_PARAM1, false);
            optionsFilterType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_circle_list, container, false);
        mapLocalViews(view);
        // Must run after mapLocalViews, because joined mode notifies circleListAdapter
        // synchronously and the adapter is created there.
        refreshCircleList(optionsFilterType);

        if (isCircleJoint) {
            refreshListener = new GroupsRefreshListener();
            // Registered only in joined mode, which is the only mode where refreshCircleList
            // reloads from the local database; onDetach unregisters it.
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(refreshListener, new IntentFilter("com.friendscircle.utility.refresh_groups_done"));
        }
        return view;
    }


    /**
     * Created lazily on first use and then cached for later queries.
     */
    public ECircleDao getCircleDao() {
        if (circleDao == null) {
            circleDao = DaoManager.getInstance(getContext()).getSession().getECircleDao();
        }
        return circleDao;
    }

    private void refreshCircleList(final String optionsFilterType) {
        if (isCircleJoint) {
            circles.clear();
            if ("0".equals(ballKind)) {
                // Ordering by descending id puts the newest circles first.
                circles.addAll(getCircleDao().queryBuilder().orderDesc(ECircleDao.Properties.Id).build().list());
            } else {
                circles.addAll(getCircleDao().queryBuilder().where(
                        ECircleDao.Properties.G_ballType.eq(ballKind)).orderDesc(ECircleDao.Properties.Id).build().list());
            }
            // Dropping the search copy makes the next keystroke take a fresh copy of the reloaded
            // rows.
            circlesBak.clear();
            circleListAdapter.notifyDataSetChanged();
        } else {
            // Merges ball type and option filter. For example, ballKind "3" with option "1" gives
            // "3,1"; ballKind "0" with option "05" gives "05"; ballKind "0" with option "2" fails
            // the startsWith test and gives "0,2".
            if (TextUtils.isEmpty(ballKind) && TextUtils.isEmpty(optionsFilterType)) {
                filter = "0";
            } else if (TextUtils.isEmpty(ballKind)) {
                filter = optionsFilterType;
            } else if (TextUtils.isEmpty(optionsFilterType)) {
                filter = ballKind;
            } else if ("0".equals(ballKind) && optionsFilterType.startsWith("0")) {
                filter = optionsFilterType;
            } else {
                filter = ballKind + "," + optionsFilterType;
            }
            LogHelper.showLog("filter=================>" + filter);
            // Always asks for page 1; on error the request is resubscribed up to three times, then
            // each result is delayed 50 ms and delivered on the main thread.
            RestManager.getOnlineHandler().loadRecommendCircleList("GetAllGroup", "1", "0", filter, 1, SocketChatService.getUid(), 5, SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .retry(3)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CirclesRespBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(CirclesRespBody circlesRespBody) {
                            // Only code "0" replaces the list; any other code leaves the current
                            // items, including the initial placeholder, on screen.
                            if ("0".equals(circlesRespBody.getCode())) {
                                // Resetting the page index makes the next scroll request page 2.
                                currentPageIndex = 1;
                                circles.clear();
                                circles.addAll(circlesRespBody.getData());
                                circleListAdapter.notifyDataSetChanged();
                            }
                        }
                    });

        }
    }

    private void mapLocalViews(View view) {
        context = getActivity();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        search_edit_view = (EditText) view.findViewById(R.id.search_edit_view);
        fl_search = (FrameLayout) view.findViewById(R.id.fl_search);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Placeholder shown until the first server page replaces the whole list.
        if (!isCircleJoint) {
            circles.add(new ECircle().loadLoadingItem());
        }

        if (isCircleJoint) {
            fl_search.setVisibility(View.VISIBLE);
            search_edit_view.addTextChangedListener(new MyTextWatch());
            // Filtering runs only after 50 ms pass with no further keystroke, so fast typing
            // triggers one search.
            searchPublish.debounce(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(String s) {
                            onSearchKeyWordsChanged(s);
                        }
                    });

            // Reveals and focuses the search box and opens the keyboard; returning false lets the
            // touch continue to other handlers.
            view.findViewById(R.id.open_search_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    search_edit_view.setVisibility(View.VISIBLE);
                    search_edit_view.requestFocus();
                    HelperUtility.showSoftIM(context, search_edit_view);
                    return false;
                }
            });
        } else {
            fl_search.setVisibility(View.GONE);
        }

        circleListAdapter = new CircleListAdapter(getContext(), circles);
        recyclerView.setAdapter(circleListAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on downward scrolls, with more than two items, once the final item is
                // visible.
                if (dy > 0) {
                    if (circles.size() > 2) {

                        if (layoutManager.findLastVisibleItemPosition() == circles.size() - 1) {
                            loadMoreData();
                        }
                    }
                }
            }
        });
    }

    private void onSearchKeyWordsChanged(String s) {
        //加载所有本地数据，避免网络加载
        if (circlesBak.size() <= 0) {
            circlesBak.addAll(circles);
        }

        // With no circles at all, the copy stays empty and the search does nothing.
        if (circlesBak.size() > 0) {
            // An empty query restores the full copy.
            if (s.length() <= 0) {
                circles.clear();
                circles.addAll(circlesBak);
                circleListAdapter.notifyDataSetChanged();
            } else {
                List<ECircle> results = new ArrayList<>();
                String name;

                for (ECircle chatter :
                        circlesBak) {
                    name = chatter.getG_name();
                    // A circle is kept when the helper reports the keyword in its group name.
                    if (HelperUtility.checkKeyExistance(name, s)) {
                        results.add(chatter);
                    }
                }
                circles.clear();
                circles.addAll(results);
                circleListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadMoreData() {
        // Joined mode never pages; setting isLoading before the request stops repeated scroll
        // events from sending duplicates.
        if (!isCircleJoint && !isLoading) {
            showLoadingView();
            isLoading = true;
            // Uses the stored filter and the next page number so results continue the current
            // list.
            RestManager.getOnlineHandler().loadRecommendCircleList("GetAllGroup", "1", "0", filter, currentPageIndex + 1, SocketChatService.getUid(), 5, SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .retry(3)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CirclesRespBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing the flag and removing the placeholder on failure lets a
                            // later scroll try again.
                            isLoading = false;
                            hideLoadingView();
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(CirclesRespBody circlesRespBody) {
                            isLoading = false;
                            hideLoadingView();
                            if ("0".equals(circlesRespBody.getCode())) {
                                currentPageIndex++;
                                // Measured after hideLoadingView removed the placeholder, so the
                                // inserted range starts where it was.
                                int beginPosition = circles.size();
                                circles.addAll(circlesRespBody.getData());
                                circleListAdapter.notifyItemRangeInserted(beginPosition, circlesRespBody.getData().size());
                            }
                        }
                    });
        }

    }

    private void hideLoadingView() {
        // Assumes the last element is the placeholder added by showLoadingView.
        int index = circles.size() - 1;
        circles.remove(index);
        circleListAdapter.notifyItemRemoved(index);
        circleListAdapter.notifyItemRangeChanged(index, circles.size() - index);
    }

    private void showLoadingView() {
        // Appended at the end so it appears below the items already loaded.
        circles.add(new ECircle().loadLoadingItem());
        circleListAdapter.notifyItemInserted(circles.size() - 1);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive long-press callbacks.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The receiver exists only in joined mode.
        if (refreshListener != null)
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshListener);
        super.onDetach();
        mListener = null;
    }

    /**
     * Clears the ball type and reloads with the current option filter.
     */
    public void onNoBallSelected() {
        ballKind = "0";
        refreshCircleList(optionsFilterType);
    }

    /**
     * Stores the selected ball type string and reloads.
     */
    public void onBallSelected(BallKind kindBaseball) {
        ballKind = kindBaseball.getType();
        refreshCircleList(optionsFilterType);
    }

    public void onFilterEnd(String filter) {
        optionsFilterType = filter;
        // Stores the new option filter first, so broadcast reloads and later ball changes keep it.
        refreshCircleList(filter);
    }


    private class MyTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit is emitted, including clearing the box, which restores the full list once
            // debounced.
            searchPublish.onNext(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Returns true only when an open search box was consumed, so the host can skip its default
     * back handling. Clearing the text also emits an empty query through the watcher and restores
     * the list.
     */
    public boolean onBackPressed() {
        boolean isHandled = false;
        // The keyboard is hidden only when the window already has a decor view.
        View view = context.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (search_edit_view.getVisibility() != View.GONE) {
            search_edit_view.setText("");
            search_edit_view.setVisibility(View.GONE);
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Host callback set in onAttach and used in onStart.
     */
    protected BackHandlerInterface backHandlerInterface;

    public interface BackHandlerInterface {
        public void setSelectedFragment(CircleListFragment backHandledFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        } catch (Exception e) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment with the host each time it starts, so back presses reach
        // onBackPressed.
        backHandlerInterface.setSelectedFragment(this);
    }

    /**
     * Contract the host must implement, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onCircleLongChecked(int position);
    }

    class GroupsRefreshListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads using the latest option filter stored in the field.
            refreshCircleList(optionsFilterType);
        }
    }
}
