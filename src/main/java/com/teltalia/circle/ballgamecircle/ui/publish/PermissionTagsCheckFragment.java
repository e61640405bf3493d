/*
 * Shows a list of permission tags and opens an editing screen when one is tapped. The list can
 * come from a network fetch or from a list handed in by the caller. onCreate fetches the tags
 * unless the boolean argument is true, and it registers a receiver that fetches again on each
 * "tags_update" broadcast. onCreateView builds the list and registers a second receiver that
 * removes a deleted tag by its id. The fetch callback, setPermissionTags and the delete receiver
 * all edit the one permissionTags list that was passed to the adapter, then notify the adapter.
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.teltalia.circle.ballgamecircle.ui.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.PermissionTag;
import com.teltalia.circle.ballgamecircle.rest.model.PermissionTagsRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.PermissionTagsListAdapter;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PermissionTagsCheckFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    PermissionTagsListAdapter tagsListAdapter;
    /**
     * Set from the newInstance argument. When true, onCreate does not fetch, so the list stays
     * empty until setPermissionTags or a "tags_update" broadcast fills it.
     */
    private boolean skipAutoLoading = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active even while the view
     * is destroyed; each broadcast starts a full refetch.
     */
    BroadcastReceiver contactsRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.showLog("refresh called in BRODCAST_TAG_LIST_UPDATE_ACTION");
            loadPermissionTags();
        }
    };
    BroadcastReceiver tagUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.friendscircle.utility.tag_delete".equals(action)) {
                String tid = intent.getStringExtra("tid");
                // The break right after remove stops the loop from stepping an ArrayList that was
                // changed inside a for-each, which would throw ConcurrentModificationException;
                // only the first tag with a matching id is removed.
                for (PermissionTag tag : permissionTags
                        ) {
                    if (tag.getTagId().equals(tid)) {
                        permissionTags.remove(tag);
                        tagsListAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };
    private OnFragmentInteractionListener mListener;
    /**
     * Passed to the adapter in mapLocalViews and changed only in place (clear, add, remove), never
     * reassigned, so the adapter keeps seeing the current contents after each
     * notifyDataSetChanged.
     */
    List<PermissionTag> permissionTags = new ArrayList<>();

    public PermissionTagsCheckFragment() {
        // Required empty public constructor
    }

    /**
     * Passing true skips the automatic fetch in onCreate, for callers that supply the tags through
     * setPermissionTags.
     */
    public static PermissionTagsCheckFragment newInstance(boolean param1) {
        PermissionTagsCheckFragment fragment = new PermissionTagsCheckFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            skipAutoLoading = getArguments().getBoolean(ARG_PARAM1, false);
        }
        if (!skipAutoLoading) {
            loadPermissionTags();
        }
        IntentFilter intentFilter = new IntentFilter("com.friendscircle.utility.tags_update");
        // Registered with the activity's manager here and unregistered in onDestroy, so each
        // register is paired with one unregister.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.contactsRefreshReceiver, intentFilter);
    }

    private void loadPermissionTags() {
        // On error the request is resubscribed up to three times before onError only logs. The
        // work runs on the io scheduler and callbacks return on the main thread, so the list and
        // adapter are only touched on the UI thread.
        RestManager.getOnlineHandler().
                loadAllPermissionTags("TagMan_get", 1,
                        SocketChatService.getUid(),
                        SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PermissionTagsRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(PermissionTagsRespBody permissionTagsRespBody) {
                        // Only code "0" replaces the list; any other code leaves the current tags
                        // as they are. The adapter may still be null if the reply arrives before
                        // onCreateView, but the list is filled anyway, and the adapter later built
                        // over it shows the data.
                        if ("0".equals(permissionTagsRespBody.getCode())) {
                            permissionTags.clear();
                            for (PermissionTag tag : permissionTagsRespBody.getData()
                                    ) {
                                permissionTags.add(tag);
                            }
                            if (tagsListAdapter != null) {
                                tagsListAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_permission_tags_check, container, false);
        mapLocalViews(view);

        final IntentFilter deleteFilter = new IntentFilter("com.friendscircle.utility.tag_delete");
        // Registered here rather than in onCreate because the receiver calls tagsListAdapter,
        // which mapLocalViews has just created; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tagUpdateReceiver, deleteFilter);

        return view;
    }

    /**
     * Keeps only tags whose view type is 3. For example, input with types 3, 1 and 3 leaves two
     * tags. The fetch path keeps every tag. Clearing and refilling keeps the same list instance
     * the adapter holds.
     */
    public void setPermissionTags(List<PermissionTag> permissionTags) {
        this.permissionTags.clear();
        for (PermissionTag tag : permissionTags
                ) {
            if (tag.getViewType()==3){
                this.permissionTags.add(tag);
            }
        }
        if (this.tagsListAdapter != null) {
            this.tagsListAdapter.notifyDataSetChanged();
        }
    }

    private void mapLocalViews(View view) {
        view.findViewById(R.id.back_view)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onBackPressed();
                        }
                    }
                });
        view.findViewById(R.id.menu_creation_view)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.openTagCreationPage();
                        }
                    }
                });

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter gets the shared list, so later in-place edits need only
        // notifyDataSetChanged.
        tagsListAdapter = new PermissionTagsListAdapter(getContext(), permissionTags);
        listView.setAdapter(tagsListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collects the user id of every member of the tapped tag and sends them with the
                // tag's name and id to the edit screen; position indexes permissionTags directly.
                ArrayList<String> uids = new ArrayList<>();
                PermissionTag permissionTag = permissionTags.get(position);
                for (UserDetail detail : permissionTag.getTagMembers()
                        ) {
                    uids.add(detail.getUser_id());
                }
                Intent i = new Intent(getContext(), PermissionTagEditActivity.class);
                i.putExtra("member_uids", uids);
                i.putExtra("tag_name", permissionTag.getTagName());
                i.putExtra("tag_id", permissionTag.getTagId());
                startActivity(i);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Enforces the host contract early, so the click handlers can rely on mListener until
        // onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tagUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.contactsRefreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the null checks in the click handlers turn taps into no-ops after
        // detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onBackPressed();

        void openTagCreationPage();
    }
}
