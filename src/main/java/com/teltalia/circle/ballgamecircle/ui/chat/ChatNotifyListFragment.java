/*
 * Lists the latest chat message of each conversation for the user whose id SocketChatService
 * reports, with rows having a higher IsTop value first and newest first within each group. The
 * rows are queried into notifies as soon as the fragment is created. The adapter is only built
 * once the phone contacts have loaded through an RxJava observable, and that adapter also receives
 * the stored contacts and the phone number passed in as the first argument. Two local broadcasts,
 * one sent when messages are cleared and one sent when a new latest message is stored, both rerun
 * the query. onSearchKeywordChanged filters a saved copy of the list by sender nickname and writes
 * the matches back into notifies.
 */
package com.teltalia.circle.ballgamecircle.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsgDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.ChatNotifyListAdapter;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChatNotifyListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChatNotifyListFragment extends Fragment {
    /**
     * Argument keys; the value stored under ARG_PARAM1 becomes userPhone, which is later passed to
     * the adapter.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String userPhone;
    private String mParam2;

    RecyclerView recyclerView;
    ChatNotifyListAdapter notifyListAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChatNotifyListFragment.
     */
    public static ChatNotifyListFragment newInstance(String param1, String param2) {
        ChatNotifyListFragment fragment = new ChatNotifyListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    //消息清除时的广播
    BroadcastReceiver msgClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateChatMsgs();
        }
    };

    //当有新消息更新到数据库时触发的广播
    BroadcastReceiver lastMsgUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateChatMsgs();
        }
    };

    /**
     * The list the adapter displays; both the query and the search filter change its contents in
     * place.
     */
    List<ELatestChatMsg> notifies = new ArrayList<>();
    /**
     * An unfiltered copy of notifies, taken on the first search keystroke and emptied again when
     * the keyword becomes empty.
     */
    List<ELatestChatMsg> notifiesBak = new ArrayList<>();

    public ChatNotifyListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userPhone = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Registered with the activity context here and unregistered in onDetach.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(msgClearReceiver, new IntentFilter("com.friendscircle.utility.clear_chat_msg"));

        // Fills notifies before any view exists; the adapter is still null, so no notify happens
        // yet.
        updateChatMsgs();
    }

    private void updateChatMsgs() {
        // The query keeps rows whose Self_id equals the current uid, orders them by IsTop
        // descending and then by Local_send_time descending, and logs each row.
        ELatestChatMsgDao latestChatMsgDao = DaoManager.getInstance(getContext()).getSession().getELatestChatMsgDao();
        notifies.clear();
        notifies.addAll(latestChatMsgDao.queryBuilder().where(ELatestChatMsgDao.Properties.Self_id.eq(SocketChatService.getUid())).orderDesc(ELatestChatMsgDao.Properties.IsTop).orderDesc(ELatestChatMsgDao.Properties.Local_send_time).build().list());
        for (ELatestChatMsg item : notifies) {
            LogHelper.showLog(item.toString());
        }
        // The adapter stays null until the contacts observable emits or fails, so updates that
        // arrive earlier only change the list.
        if (notifyListAdapter != null)
            notifyListAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_notity_list, container, false);

        mapLocalViews(view);
        // Registered each time the view is created, and unregistered together with the clear
        // receiver in onDetach.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(lastMsgUpdateReceiver, new IntentFilter("com.friendscircle.utility.refresh_last_msg"));
        return view;
    }

    private void notifyMsg() {
        notifyListAdapter.notifyDataSetChanged();
    }

    private void mapLocalViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Loads every stored contact on the calling thread; it is final so the observer below can
        // pass it to the adapter.
        final List<EContact> eContacts = DaoManager.getInstance(getContext()).getSession().getEContactDao().loadAll();

        // Results are delivered on the main thread, because both callbacks create the adapter and
        // attach it to the recycler view.
        HelperUtility.loadContacts(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PhoneContactDetail>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showLog(String.valueOf(e));
                        // If loading the contacts fails, the adapter is still built, with an empty
                        // contact list, so the conversations are shown anyway.
                        notifyListAdapter = new ChatNotifyListAdapter(getContext(), notifies, ChatNotifyListFragment.this.userPhone, new ArrayList<PhoneContactDetail>(), eContacts);
                        recyclerView.setAdapter(notifyListAdapter);
                    }

                    @Override
                    public void onNext(List<PhoneContactDetail> contactDetails) {
                        notifyListAdapter = new ChatNotifyListAdapter(getContext(), notifies, ChatNotifyListFragment.this.userPhone, contactDetails, eContacts);
                        recyclerView.setAdapter(notifyListAdapter);
                    }
                });
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(lastMsgUpdateReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(msgClearReceiver);
        super.onDetach();
    }

    /**
     * Filters by keyword. The first call saves the full list into notifiesBak. An empty key clears
     * that copy and reruns the query to restore the full list. Any other key rebuilds notifies
     * from the copy, keeping only rows of type 1 or 2 whose nickname
     * HelperUtility.checkKeyExistance matches. Rows of any other type are dropped while a keyword
     * is set.
     */
    public void onSearchKeywordChanged(final String key) {
        if (notifiesBak.size() <= 0) {
            notifiesBak.addAll(notifies);
        }

        // If notifies was empty when the search began, the copy stays empty and every call does
        // nothing.
        if (notifiesBak.size() > 0) {
            if (key.length() <= 0) {
                notifiesBak.clear();
                updateChatMsgs();
            }
            else {
                List<ELatestChatMsg> result = new ArrayList<>();

                // Filtering always starts from the saved copy, not from notifies, so editing the
                // keyword can bring back rows that an earlier keyword hid. For example, with five
                // saved rows of which three are type 1 or 2 and one nickname matches, one row is
                // shown.
                for (ELatestChatMsg chatter : notifiesBak) {
                    if (chatter.getType() == 1 || chatter.getType() == 2) {
                        String nickname = chatter.getSend_nickname();

                        if (HelperUtility.checkKeyExistance(nickname, key)) {
                            result.add(chatter);
                        }
                    }
                }

                notifies.clear();
                notifies.addAll(result);
                if (notifyListAdapter != null)
                    notifyListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows on resume without querying again; a null adapter means the contacts
        // have not loaded yet.
        if (notifyListAdapter != null) {
            notifyListAdapter.notifyDataSetChanged();
        }
    }
}
