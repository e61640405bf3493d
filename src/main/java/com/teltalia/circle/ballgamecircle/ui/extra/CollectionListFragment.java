/*
 * Shows the signed-in user's collections in a vertical RecyclerView and filters them by keyword.
 * onCreate starts a REST request for page 1 of the collections. The result is appended to
 * collectionDetails, the list the adapter from onCreateView was built with, and then
 * notifyDataSetChanged redraws it. onSearchKeywordChanged copies the loaded items into
 * collectionDetailsBak on first use, then rebuilds collectionDetails from that copy for each
 * keyword.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.CollectionDetail;
import com.teltalia.circle.ballgamecircle.rest.model.UserCollectionRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.CollectionsListAdapter;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CollectionListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CollectionListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The adapter is constructed with this list, so every update here clears and refills it in
     * place rather than assigning a new list.
     */
    List<CollectionDetail> collectionDetails = new ArrayList<CollectionDetail>();
    /**
     * Unfiltered copy used as the source for searching; it is filled only while empty, so later
     * changes to collectionDetails are not copied into it.
     */
    List<CollectionDetail> collectionDetailsBak = new ArrayList<CollectionDetail>();
    CollectionsListAdapter collectionsListAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CollectionListFragment.
     */
    public static CollectionListFragment newInstance(String param1, String param2) {
        CollectionListFragment fragment = new CollectionListFragment();
        // Parameters travel in the arguments Bundle so onCreate can read them back when the system
        // recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CollectionListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Loading starts in onCreate, once per fragment instance, not each time onCreateView
        // rebuilds the view.
        loadCollectionList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collection_list, container, false);
        mapLocalViews(view);
        return view;
    }

    private void loadCollectionList() {
        // On error the request is resubscribed up to 3 more times before onError logs it; results
        // are delayed 50 ms, fetched on the io scheduler and delivered on the main thread, where
        // the list and adapter may be touched.
        RestManager.getOnlineHandler().loadUserCollections("Collect_get", 1, SocketChatService.getUid(), SocketChatService.getToken()).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserCollectionRespBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
            }

            @Override
            public void onNext(UserCollectionRespBody userCollectionRespBody) {
                // Only a response whose code is "0" is applied; any other code is dropped
                // silently.
                if ("0".equals(userCollectionRespBody.getCode())) {
                    // Items are appended, so a second successful response would add to the
                    // existing entries rather than replace them.
                    collectionDetails.addAll(userCollectionRespBody.getData());
                    collectionsListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void mapLocalViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        collectionsListAdapter = new CollectionsListAdapter(getContext(), collectionDetails);
        recyclerView.setAdapter(collectionsListAdapter);
    }

    public void onSearchKeywordChanged(String key) {
        // Taking the copy lazily means the first search sees whatever has loaded by then; if
        // nothing has loaded, both checks fail and the call does nothing.
        if (collectionDetailsBak.size() <= 0) {
            collectionDetailsBak.addAll(collectionDetails);
        }

        if (collectionDetailsBak.size() > 0) {
            // An empty keyword restores the full copy.
            if (key.length() <= 0) {
                collectionDetails.clear();
                collectionDetails.addAll(collectionDetailsBak);
                collectionsListAdapter.notifyDataSetChanged();
            } else {
                List<CollectionDetail> result = new ArrayList<CollectionDetail>();
                // An item is kept when HelperUtility.checkKeyExistance matches the key in either
                // the nickname or the title; with 3 copied items of which only the second matches,
                // collectionDetails becomes that single item.
                for (CollectionDetail chatter : collectionDetailsBak) {
                    if (HelperUtility.checkKeyExistance(chatter.getUser_nickname(), key) ||
                            HelperUtility.checkKeyExistance(chatter.getTitle(), key))
                        result.add(chatter);
                }

                collectionDetails.clear();
                collectionDetails.addAll(result);
                collectionsListAdapter.notifyDataSetChanged();
            }
        }
    }
}
