/*
 * Shows a searchable list of contacts read from the local database. It picks contacts with ship
 * status 1 when opened as the request page, and status 2 otherwise. The adapter displays requests,
 * while requestsBack holds an unfiltered copy taken at the first search; loadAllFriends refills
 * requests and empties requestsBack. On the request page, accepting a row calls the online
 * handler, and a "0" code removes the row and sends local broadcasts so the contacts refresh. A
 * refresh-done broadcast reloads this list, and typed text passes through a debounced subject into
 * the nickname filter.
 */
package com.teltalia.circle.ballgamecircle.ui.contacts;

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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsgDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.FriendshipRequestListAdapter;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class FriendshipRequestFragment extends Fragment {

    /**
     * Argument keys: ARG_PARAM1 carries the request-page flag and ARG_PARAM2 the user's phone;
     * newInstance writes both and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * True selects ship status 1 and enables accepting; false selects status 2 and makes
     * onRequestAcceptCalled return at once.
     */
    private boolean checkRequest;
    private String userPhone;
    Context context;
    EditText searchEditView;
    FriendshipRequestListAdapter requestListAdapter;
    // 当有好友请求和对方同意时，会接受到contactsChangeReceiver广播，重新加载好友列表;
    BroadcastReceiver contactsChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAllFriends();
        }
    };
    /**
     * requests is the same list object given to the adapter, so it is only changed in place with
     * clear and addAll, never reassigned; requestsBack stays empty until a search copies requests
     * into it.
     */
    List<EContact> requests;
    List<EContact> requestsBack;
    /**
     * Receives every text change from the search box and is subscribed once per created view in
     * mapLocalViews.
     */
    PublishSubject<String> searchPublish;

    public FriendshipRequestFragment() {
        requests = new ArrayList<>();
        requestsBack = new ArrayList<>();
        searchPublish = PublishSubject.create();
    }

    public static FriendshipRequestFragment newInstance(boolean isRequestPage, String userPhone) {
        FriendshipRequestFragment fragment = new FriendshipRequestFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isRequestPage);
        args.putString(ARG_PARAM2, userPhone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            checkRequest = getArguments().getBoolean(ARG_PARAM1, false);
            userPhone = getArguments().getString(ARG_PARAM2);
        }
        // On first creation no view exists yet, so requestListAdapter is null and loadAllFriends
        // skips the notify; the adapter built later wraps the already filled list.
        loadAllFriends();
        if (checkRequest) {
            // 修改未读状态为已读
            EFriendMsgDao eFriendMsgDao = DaoManager.getInstance(getContext()).getSession().getEFriendMsgDao();
            // Every friend message still flagged 1 is rewritten with 0 through insertOrReplace,
            // and only on the request page.
            List<EFriendMsg> list = eFriendMsgDao.queryBuilder()
                    .where(EFriendMsgDao.Properties.Read_status.eq(1)).build().list();
            if(list.size() == 0) return;
            for(EFriendMsg item: list) {
                item.setRead_status(0);
                eFriendMsgDao.insertOrReplace(item);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friendship_request, container, false);
        // Registered per view and removed in onDestroyView, so reloads triggered by the broadcast
        // only happen while a view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(contactsChangeReceiver,
                new IntentFilter("com.friendscircle.utility.refresh_contacts_done"));
        mapLocalViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(contactsChangeReceiver);
        super.onDestroyView();
    }


    /**
     * 加载被推荐好友 or 请求添加自己的好友
     */
    private void loadAllFriends() {
        // Replaces the shown rows with a fresh query; requestsBack is cleared so the next search
        // snapshots the new rows instead of filtering stale ones.
        EContactDao contactDao = DaoManager.getInstance(getContext()).getSession().getEContactDao();
        List<EContact> results = contactDao.queryBuilder().where(
                EContactDao.Properties.Ship_status.eq(checkRequest ? 1 : 2)).build().list();
        requests.clear();
        requests.addAll(results);
        requestsBack.clear();
        if(requestListAdapter != null)
            requestListAdapter.notifyDataSetChanged();
    }


    /**
     * 绑定视图
     * @param view
     */
    private void mapLocalViews(View view) {
        context = getActivity();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the requests list itself, so changing that list and then calling a
        // notify method is what updates the rows.
        requestListAdapter = new FriendshipRequestListAdapter(
                getContext(), requests, checkRequest, new FriendshipRequestListAdapter.onItemActionListener() {
                    @Override
                    public void onRequestAcceptCalled(final View view, final int position) {
                        if (!checkRequest) return;
                        // Blocks repeat taps while the call is in flight; onNext, onError and
                        // onCompleted each make the view clickable again.
                        view.setClickable(false);
                        // The call runs on the io scheduler and its result is handled on the main
                        // thread, where the list and adapter may be touched.
                        RestManager.getOnlineHandler().acceptFriendshipRequest("AddFriendByUserId",
                                SocketChatService.getUid(),
                                requests.get(position).getUid(), 2, SocketChatService.getToken())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Map<String, String>>() {
                                    @Override
                                    public void onCompleted() {
                                        view.setClickable(true);
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        LogHelper.showWarning(e);
                                        view.setClickable(true);
                                    }

                                    @Override
                                    public void onNext(Map<String, String> response) {
                                        view.setClickable(true);
                                        // Code "0" removes the row and broadcasts; code "00" shows
                                        // the all_false toast for 1000 ms; any other code changes
                                        // nothing.
                                        if ("0".equals(response.get("code"))) {
                                            Intent i = new Intent("com.friendscircle.utility.accept_friendship");
                                            i.putExtra("uid", requests.get(position).getUid());
                                            i.putExtra("userPhone", userPhone);
                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                                            // The entry is removed from the snapshot by object
                                            // first, while position still points at it, and then
                                            // from the shown list by index. With 5 rows and
                                            // position 1, row 1 goes away and
                                            // notifyItemRangeChanged(1, 3) rebinds the three rows
                                            // that moved up.
                                            requestsBack.remove(requests.get(position));
                                            requests.remove(position);
                                            requestListAdapter.notifyItemRemoved(position);
                                            requestListAdapter.notifyItemRangeChanged(position, requests.size() - position);

                                            // Requests a contacts refresh; when the
                                            // refresh_contacts_done broadcast comes back,
                                            // contactsChangeReceiver reloads this list.
                                            Intent intent = new Intent("com.friendscircle.utility.refresh_contacts");
                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                        } else if ("00".equals(response.get("code"))) {
                                            CustomToast.showToast(getActivity(), R.string.all_false, 1000);
                                        }
                                    }
                                });

                    }
                });
        recyclerView.setAdapter(requestListAdapter);


        // 可搜索
        searchEditView = (EditText) view.findViewById(R.id.search_edit_view);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke is pushed; the debounce below decides when filtering actually
                // runs.
                searchPublish.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // debounce emits a value only after 50 ms pass with no newer text, so fast typing filters
        // once on the final text.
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
                        onSearchKeywordChanged(s);
                    }
                });

        view.findViewById(R.id.open_search_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the search box and opens the keyboard; returning false leaves the touch
                // unconsumed.
                searchEditView.setVisibility(View.VISIBLE);
                searchEditView.requestFocus();
                HelperUtility.showSoftIM(context, searchEditView);
                return false;
            }
        });

    }

    /**
     * Filters against the snapshot, not against requests, so narrowing and widening the key both
     * work. Example: three contacts shown and requestsBack empty; the first call copies all three,
     * an empty key restores all three, and a non-empty key keeps those whose nickname passes
     * checkKeyExistance.
     */
    public void onSearchKeywordChanged(String key) {
        // 储存初始值
        if (requestsBack.size() <= 0)
            requestsBack.addAll(requests);
        // With no contacts at all there is nothing to filter, so the adapter is left untouched.
        if (requestsBack.size() <= 0) return;

        if (key.length() <= 0) {
            requests.clear();
            requests.addAll(requestsBack);
            requestListAdapter.notifyDataSetChanged();
        } else {
            List<EContact> result = new ArrayList<>();
            for (EContact chatter : requestsBack) {
                String nickname = chatter.getNickname();
                if (HelperUtility.checkKeyExistance(nickname, key)) {
                    result.add(chatter);
                }
            }
            requests.clear();
            requests.addAll(result);
            requestListAdapter.notifyDataSetChanged();
        }
    }
}
