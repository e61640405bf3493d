/*
 * Lists the user's circles in a RecyclerView with a hideable search field. onCreate reads an
 * exclusion list, a mode and a knowledge flag from the arguments. onCreateView binds the views and
 * then requests the circles; each successful response replaces contacts and creates the adapter on
 * the first one. Typing pushes text into searchPublish, which is debounced and delivered on the
 * main thread to onSearchKeywordChanged. Touching the search opener shows the field and the
 * keyboard, and onBackPressed clears and hides it.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.rest.model.CirclesRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.GroupsListAdapter;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GroupsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupsListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Filled only from the arguments in onCreate; of these, knowledge is passed on to
     * GroupsListAdapter.
     */
    ArrayList<String> disCludes;
    int mode;
    boolean knowledge;

    /**
     * Set back to 1 each time a successful response replaces the list.
     */
    int currentPageIndex = 1;
    boolean isLoading = false;

    List<ECircle> contacts = new ArrayList<ECircle>();
    List<ECircle> contactsBack = new ArrayList<ECircle>();
    /**
     * Null until the first successful response, because loadAllGroups creates it lazily.
     */
    GroupsListAdapter contactListAdapter;

    RecyclerView recycler_view;
    EditText searchEditView;

    /**
     * Bridges the TextWatcher callbacks into an Rx stream so that rapid keystrokes can be
     * debounced before searching.
     */
    PublishSubject<String> searchPublish = PublishSubject.create();

    Activity context;

    /**
     * Makes onBackPressed consume only the first back press it receives.
     */
    private boolean mHandledPress = false;

    public static GroupsListFragment newInstance(ArrayList<String> disCludes, int mode, boolean knowledge) {
        GroupsListFragment fragment = new GroupsListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PARAM1, disCludes);
        args.putInt(ARG_PARAM2, mode);
        args.putBoolean(ARG_PARAM3, knowledge);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            disCludes = getArguments().getStringArrayList(ARG_PARAM1);
            mode = getArguments().getInt(ARG_PARAM2);
            knowledge = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    private void loadAllGroups() {
        // Asks for page 1 of the user's circles; on error it is resubscribed up to 3 more times,
        // results arrive 50 ms late on the main thread, and a final failure is only logged.
        RestManager.getOnlineHandler().loadJointCircleList("GetMyGroup", SocketChatService.getUid(), 1, SocketChatService.getToken()).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CirclesRespBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
            }

            @Override
            public void onNext(CirclesRespBody circlesRespBody) {
                if ("0".equals(circlesRespBody.getCode())) {
                    currentPageIndex = 1;
                    // Clearing before addAll makes each successful response replace the list
                    // instead of appending to it.
                    contacts.clear();
                    contacts.addAll(circlesRespBody.getData());

                    // The first success attaches a new adapter to recycler_view; later ones reuse
                    // it and only notify it of the changed data.
                    if (contactListAdapter == null) {
                        contactListAdapter = new GroupsListAdapter(context, contacts, knowledge);
                        recycler_view.setAdapter(contactListAdapter);
                    } else {
                        contactListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_groups_list, container, false);
        mapLocalViews(view);

        // Must come after mapLocalViews, since the response handler uses recycler_view and
        // context, which are set there.
        loadAllGroups();

        return view;
    }

    private void mapLocalViews(View view) {
        // Kept for building the adapter and for showing the soft keyboard.
        context = getActivity();
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);

        searchEditView = (EditText) view.findViewById(R.id.search_edit_view);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit publishes the full current text, not just the changed characters.
                searchPublish.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // debounce waits for 50 ms without a new value: typing "a", "ab", "abc" with less than 50
        // ms between them delivers only "abc". observeOn keeps the list changes on the main
        // thread.
        searchPublish.debounce(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
            }

            @Override
            public void onNext(String s) {
                onSearchKeywordChanged(s);
            }
        });

        view.findViewById(R.id.open_search_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // OnTouchListener receives each MotionEvent of a gesture (down, moves, up), so
                // these steps repeat for each one.
                searchEditView.setVisibility(View.VISIBLE);
                searchEditView.requestFocus();
                HelperUtility.showSoftIM(context, searchEditView);

                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }
        });
    }

    public void onSearchKeywordChanged(String key) {
        // The full list is copied once, on the first search call that finds it empty; an empty
        // copy makes the call do nothing.
        if (contactsBack.size() <= 0) {
            contactsBack.addAll(contacts);
        }

        if (contactsBack.size() > 0) {
            // An empty keyword restores the full copied list.
            if (key.length() <= 0) {
                contacts.clear();
                contacts.addAll(contactsBack);
                contactListAdapter.notifyDataSetChanged();
            } else {
                List<ECircle> result = new ArrayList<ECircle>();
                for (ECircle circle : contactsBack) {
                }

                contacts.clear();
                contacts.addAll(result);
                contactListAdapter.notifyDataSetChanged();
            }
        }
    }

    ArrayList<String> getSelectedContactIds() {
        ArrayList<String> targets = new ArrayList<>();

        for (ECircle circle : contacts) {
        }

        return targets;
    }

    /**
     * Returns true to tell the caller the press was handled; once mHandledPress is set, it returns
     * false and leaves the press to the caller.
     */
    public boolean onBackPressed() {
        if (!mHandledPress) {
            if (searchEditView.getVisibility() != View.GONE){
                // Clearing the text fires onTextChanged, which publishes "" and, after the
                // debounce, restores the full list through onSearchKeywordChanged.
                searchEditView.setText("");
                searchEditView.setVisibility(View.GONE);
            }

            mHandledPress = true;
            return true;
        }

        return false;
    }
}
