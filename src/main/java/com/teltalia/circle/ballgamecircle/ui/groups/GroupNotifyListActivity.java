/*
 * Lists stored group notification records, newest first, and lets the user accept a join
 * application through a REST call. onCreate builds the views and adapter before loading data,
 * because the loading step notifies the adapter. The adapter is built on the same extraData list,
 * so refilling that list in place changes what is shown. When an acceptance succeeds, the record
 * is flagged, its row is redrawn, the change is saved, and a local broadcast reports the accepted
 * application.
 */
package com.teltalia.circle.ballgamecircle.ui.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChat;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChatDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.GroupManageNotifyListAdapter;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupNotifyListActivity extends AppCompatActivity {

    View loadingView;
    GroupManageNotifyListAdapter adapter;
    /**
     * The adapter holds this same list object, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    List<EExtraChat> extraData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notify_list);
        // Must run before loadExtraDatas, which calls adapter.notifyDataSetChanged while adapter
        // is still null until mapLocalViews creates it.
        mapLocalViews();
        loadExtraDatas();
    }

    private void loadExtraDatas() {
        // Clearing first keeps a repeated load from adding every record twice; if the query
        // returns null or nothing, the list stays empty and the adapter is still notified.
        extraData.clear();
        EExtraChatDao eExtraChatDao = DaoManager.getInstance(this).getSession().getEExtraChatDao();
        List<EExtraChat> eExtraChats = eExtraChatDao
                .queryBuilder()
                .orderDesc(EExtraChatDao.Properties.Local_send_time)
                .build()
                .list();
        if (eExtraChats != null && eExtraChats.size() > 0) {
            extraData.addAll(eExtraChats);
        }
        adapter.notifyDataSetChanged();
    }

    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.group_notify_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new GroupManageNotifyListAdapter(this, extraData, new GroupManageNotifyListAdapter.OnNotifyItemActionListenr() {
            @Override
            public void onApplyAccepted(int position) {
                // The adapter position indexes extraData directly because the adapter was built on
                // this same list.
                tryPermitGroupJon(extraData.get(position), position);
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        adapter.unsubscribe();
        super.onDestroy();
    }


    private void tryPermitGroupJon(final EExtraChat chat, final int position) {
        loadingView.setVisibility(View.VISIBLE);
        RestManager.getOnlineHandler()
                .permitGroupJoin("GroupMembers_add", chat.getGroup_id(), chat.getUser_id(), 2, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the loading view on failure, as onNext does on any response.
                        loadingView.setVisibility(View.GONE);
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        loadingView.setVisibility(View.GONE);
                        // Only code "0" counts as success. Codes "17" and "16" each show their own
                        // toast, and any other code only hides the loading view.
                        if ("0".equals(stringStringMap.get("code"))) {
                            // Receivers registered for this action through LocalBroadcastManager
                            // get the group id and the applicant's nickname.
                            Intent i = new Intent("com.friendscircle.utility.accept_groupapply");
                            i.putExtra("gid", chat.getGroup_id());
                            i.putExtra("uname", chat.getUser_nickname());
                            LocalBroadcastManager.getInstance(GroupNotifyListActivity.this).sendBroadcast(i);
                            Snackbar.make(loadingView, R.string.group_join_permit_notice, Snackbar.LENGTH_SHORT).show();
                            // The chat object is the same instance stored in extraData, so
                            // notifyItemChanged redraws that row in its accepted state, and update
                            // saves the flag so a later load keeps it.
                            chat.setApplyPermited(true);
                            adapter.notifyItemChanged(position);
                            DaoManager.getInstance(GroupNotifyListActivity.this).getSession().getEExtraChatDao().update(chat);
                        } else if ("17".equals(stringStringMap.get("code"))) {
                            Toast.makeText(GroupNotifyListActivity.this, R.string.add_number_false, Toast.LENGTH_SHORT).show();
                        } else if ("16".equals(stringStringMap.get("code"))) {
                            Toast.makeText(GroupNotifyListActivity.this, R.string.add_number_false_500, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
