/*
 * Shows a list of users fetched from the server for the "mid" passed in the intent, under a title
 * picked by the "showPermissionOn" extra. onCreate builds the views and adapter before starting
 * the request. The request runs on an IO thread, and its result is applied on the main thread by
 * refilling the shared userDetails list and refreshing the adapter.
 */
package com.teltalia.circle.ballgamecircle.ui.contacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.rest.model.WithPermissionUsersRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.CheckPermissionContactListAdapter;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Discription 设置了访问权限的联系人列表
 */
public class WithPermissionContactsCheckActivity extends AppCompatActivity {
    /**
     * The adapter receives this same list instance, so results are written into it in place and
     * then announced with notifyDataSetChanged.
     */
    List<UserDetail> userDetails = new ArrayList<>();
    CheckPermissionContactListAdapter contactListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_permission_contacts_check);
        String mid = getIntent().getStringExtra("mid");
        // With no id there is nothing to query, so the activity closes; the return keeps onCreate
        // from building views or sending the request.
        if (TextUtils.isEmpty(mid)) {
            finish();
            return;
        }

        // Must run before the subscription, because onNext uses contactListAdapter, which is only
        // assigned here.
        mapLocalViews();
        if (getIntent().getBooleanExtra("showPermissionOn", false)) {
            ((TextView) findViewById(R.id.title_view))
                    .setText(R.string.permission_on_in_whom_notice);
        } else {
            ((TextView) findViewById(R.id.title_view))
                    .setText(R.string.permission_off_in_whom_notice);
        }

        // retry(3) resubscribes up to three more times after an error before onError is reached,
        // and delay holds each result for 50 ms.
        RestManager.getOnlineHandler().getWithPermissionUsers("GetWhoSee", mid,
                SocketChatService.getUid(), 2, SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WithPermissionUsersRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only after the retries fail; the list stays as it was.
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(WithPermissionUsersRespBody withPermissionUsersRespBody) {
                        // Any other code leaves the current list unchanged, with nothing logged.
                        if ("0".equals(withPermissionUsersRespBody.getCode())) {
                            userDetails.clear();
                            userDetails.addAll(withPermissionUsersRespBody.getData().getAuthList());
                            contactListAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void mapLocalViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListView listView = (ListView) findViewById(R.id.contact_list_view);
        contactListAdapter = new CheckPermissionContactListAdapter(this, userDetails);
        listView.setAdapter(contactListAdapter);
    }
}
