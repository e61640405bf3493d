/*
 * Lists stored contacts whose ship status is 3, removes any uids passed in as excluded, and lets
 * the user search them by nickname. loadAllFriends fills the contacts list from the database on
 * create and again whenever the refresh broadcast arrives. View setup loads the phone's contacts
 * asynchronously and builds the adapter over that same contacts list, then search text passes
 * through a debounced subject into onSearchKeywordChanged. Filtering swaps the contents of
 * contacts against contactsBack, an unfiltered snapshot, and notifies the adapter. The hosting
 * activity reads selections through getSelectedContactIds and forwards back presses to
 * onBackPressed.
 */
package com.teltalia.circle.ballgamecircle.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.ui.adapter.ContactListAdapter;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.StrComparator;
import com.teltalia.circle.ballgamecircle.widget.indexablelv.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ContactListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    IndexableListView listView;
    Context context;
    EditText searchEditView;
    /**
     * Uids to leave out of the list, taken from the fragment arguments; null or empty means every
     * matching contact is shown.
     */
    ArrayList<String> disCludes;
    /**
     * Selection mode handed to the adapter; mode 1 also wires single selection to the host
     * activity.
     */
    int mode;

    /**
     * Reloads the contact list when the local refresh broadcast arrives; it is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    BroadcastReceiver contactsChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAllFriends();
        }
    };

    /**
     * Puts the exclusions and the mode into the arguments bundle so they are restored when the
     * fragment is recreated.
     */
    public static ContactListFragment newInstance(ArrayList<String> disClude, int mode) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PARAM1, disClude);
        args.putInt(ARG_PARAM2, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            disCludes = getArguments().getStringArrayList(ARG_PARAM1);
            mode = getArguments().getInt(ARG_PARAM2);
        }

        // Runs before any view exists, so the adapter is still null and only the lists are filled
        // here.
        loadAllFriends();
    }

    private void loadAllFriends() {
        // Clearing contactsBack makes the next search take a fresh snapshot of the reloaded
        // contacts.
        contacts.clear();
        contactsBack.clear();

        EContactDao contactDao = DaoManager.getInstance(getContext())
                .getSession().getEContactDao();

        List<EContact> results = contactDao.queryBuilder()
                .where(EContactDao.Properties.Ship_status.eq(3))
                .build()
                .list();

        // Each result whose uid is in the exclusion list is skipped, and the rest are added in
        // query order.
        if(disCludes != null && disCludes.size() > 0){
            for (EContact contact : results) {
                if(!disCludes.contains(contact.getUid())){
                    contacts.add(contact);
                }
            }
        }else{
            contacts.addAll(results);
        }

        if(contactListAdapter != null){
            contactListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        mapLocalViews(view);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(contactsChangeReceiver,
                new IntentFilter("com.friendscircle.utility.refresh_contacts_done"));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(contactsChangeReceiver);
        super.onDestroyView();
    }

    ContactListAdapter contactListAdapter;
    List<EContact> contacts = new ArrayList<>();
    private void mapLocalViews(View view){
        context  = getActivity();
        listView = (IndexableListView) view.findViewById(R.id.indexable_list_view);
        // Sorts the list once with StrComparator before the adapter is created over it.
        Collections.sort(contacts, new StrComparator());
        HelperUtility.loadContacts(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PhoneContactDetail>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        // A failure in loading phone contacts falls back to an empty list, so the
                        // adapter is still built and the stored contacts still show.
                        onNext(new ArrayList<PhoneContactDetail>());
                    }

                    @Override
                    public void onNext(List<PhoneContactDetail> phoneContactDetails) {
                        contactListAdapter = new ContactListAdapter(getContext(), contacts, phoneContactDetails);
                        contactListAdapter.setMode(mode);
                        // True only when mode is 1, which is the single-selection mode.
                        if(1 - mode == 0){
                            try{
                                // The host is cast to ContactsListActivity; any other host throws,
                                // and the catch logs the error while leaving the listener unset.
                                contactListAdapter.setSingleSelectionListener((ContactsListActivity)getContext());
                            }catch (Exception e){
                                LogHelper.showWarning(e);
                            }
                        }
                        listView.setAdapter(contactListAdapter);
                    }
                });

        listView.setFastScrollEnabled(true);

        searchEditView = (EditText)
                view.findViewById(R.id.search_edit_view);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit pushes the full text into the subject instead of filtering at once.
                searchPublish.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Debounce passes on a keyword only after 50 ms without another edit, and the filter runs
        // on the main thread because it changes the adapter's list.
        searchPublish
                .debounce(50, TimeUnit.MILLISECONDS)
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


        // Returning false leaves the touch unconsumed, so the view's normal handling still runs
        // after the search box is shown and focused.
        view.findViewById(R.id.open_search_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditView.setVisibility(View.VISIBLE);
                searchEditView.requestFocus();
                HelperUtility.showSoftIM(context, searchEditView);
                return false;
            }
        });
    }

    PublishSubject<String> searchPublish = PublishSubject.<String>create();
    public void onSearchKeywordChanged(String key){
        // The unfiltered list is copied lazily on the first search, so clearing contactsBack
        // forces a new copy to be taken.
        if(contactsBack.size() <= 0){
            contactsBack.addAll(contacts);
        }

        // With nothing to search (both lists empty), the method does nothing.
        if(contactsBack.size() > 0){
            // An empty key restores every contact from the snapshot.
            if(key.length() <= 0){
                contacts.clear();
                contacts.addAll(contactsBack);
                if(contactListAdapter != null) contactListAdapter.notifyDataSetChanged();
            }else {
                List<EContact> result = new ArrayList<>();
                // Each contact is kept when HelperUtility.checkKeyExistance matches the key
                // against its nickname, and the filtered list then replaces contacts in place.
                for (EContact chatter : contactsBack) {
                    String nickname = chatter.getNickname();
                    if (HelperUtility.checkKeyExistance(nickname, key)) {
                        result.add(chatter);
                    }
                }
                contacts.clear();
                contacts.addAll(result);
                if(contactListAdapter != null) contactListAdapter.notifyDataSetChanged();
            }
        }
    }

    List<EContact> contactsBack = new ArrayList<>();
    /**
     * Collects uids from the list currently shown, which may be filtered, and clears each selected
     * flag, so a second call returns only contacts chosen again since the first.
     */
    ArrayList<String> getSelectedContactIds(){
        ArrayList<String> targets = new ArrayList<>();
        for(EContact contact : contacts){
            if(contact.isSelected()){
                targets.add(contact.getUid());
                contact.setIsSelected(false);
                LogHelper.showLog("selected contact is " + contact.getUid());
            }
        }
        return targets;
    }


    private boolean mHandledPress = false;
    /**
     * The first call clears and hides the search box if it is showing, then reports the press as
     * handled; mHandledPress is set only here, so later calls return false and let the activity
     * close.
     */
    public boolean onBackPressed() {
        if (!mHandledPress) {
            if(searchEditView.getVisibility() != View.GONE) {
                searchEditView.setText("");
                searchEditView.setVisibility(View.GONE);
            }
            mHandledPress = true;
            return true;
        }
        return false;
    }


}
