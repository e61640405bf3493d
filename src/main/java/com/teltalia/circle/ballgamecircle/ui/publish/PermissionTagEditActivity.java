/*
 * Creates, updates or deletes a permission tag from a name and a member grid. Members are local
 * contacts looked up by the uids in the "member_uids" extra; real members have member type 0, and
 * the grid ends with type 1 and type 2 cells plus type 3 padding cells. Save joins the type-0 uids
 * and calls the create or update request, depending on whether a "tag_id" extra was given. Delete
 * is offered only in that case. On success the screen broadcasts tags_update or tag_delete, which
 * PermissionControlActivity listens for, and then finishes.
 */
package com.teltalia.circle.ballgamecircle.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.TagMemberListAdapter;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Creates a new permission tag, or updates or deletes an existing one.
 */
public class PermissionTagEditActivity extends AppCompatActivity {
    /**
     * Shown while a request is running and hidden on both its result and its error.
     */
    View loadingView;

    /**
     * Keeps type-0 members first, then the type 1 and type 2 cells, then type 3 padding.
     * addTagMembers relies on this order.
     */
    List<EContact> tagMembers = new ArrayList<>();
    EditText tagNameEditView;
    TagMemberListAdapter memberListAdapter;
    /**
     * A non-empty value means an existing tag is being edited, which switches save to update and
     * shows delete.
     */
    String tagID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_tag_edit);

        tagID = getIntent().getStringExtra("tag_id");

        // The caller must pass this extra, because the loop dereferences the list.
        ArrayList<String> memberUids = getIntent().getStringArrayListExtra("member_uids");
        EContactDao contactDao = DaoManager.getInstance(this).getSession().getEContactDao();

        for (String uidStr : memberUids) {
            LogHelper.showLog("received uid is " + uidStr);
            // Looks up at most one local contact per uid. Uids with no stored contact are dropped
            // without notice.
            List<EContact> contacts = contactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(uidStr)).limit(1).build().list();
            if (contacts != null && contacts.size() > 0) {
                tagMembers.add(contacts.get(0));
            }
        }

        //append the add and delete cells, then pad the last row of five with empty cells
        tagMembers.add(new EContact().loadAsMemberType(1));
        tagMembers.add(new EContact().loadAsMemberType(2));

        // Example: 4 members plus the 2 special cells make 6, and 5 - 6 % 5 = 4, so 4 padding
        // cells bring the total to 10.
        int leftCount = 5 - tagMembers.size() % 5;
        // leftCount is 5 only when the size is already a multiple of 5. This check stops a full
        // row of padding from being added.
        if (leftCount < 5) {
            while (leftCount > 0) {
                tagMembers.add(new EContact().loadAsMemberType(3));
                leftCount--;
            }
        }

        // Runs after tagID is read and tagMembers is built, because it decides on the delete view
        // and binds the adapter to that list.
        mapLocalViews();

        //if current tagId is not the empty, then
        //load member info for proper editing
        if (!TextUtils.isEmpty(tagID)) {
            // Expected whenever tag_id is present, since its length is used to place the cursor.
            String tagName = getIntent().getStringExtra("tag_name");

            tagNameEditView.setText(tagName);
            tagNameEditView.requestFocus();
            tagNameEditView.setSelection(tagName.length());
        }
    }

    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tagNameEditView = (EditText) findViewById(R.id.tag_name_edit_view);

        findViewById(R.id.menu_save_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name made only of spaces counts as empty.
                String tagname = tagNameEditView.getText().toString().trim();
                if (TextUtils.isEmpty(tagname)) {
                    tagNameEditView.requestFocus();
                    tagNameEditView.setError(getString(R.string.tagname_empty_error));
                } else {
                    //first collect tag members
                    String tagMemberIds = "";
                    // Only type-0 cells are real contacts; the add, delete and padding cells are
                    // skipped. Example: members "u1" and "u2" give "u1,u2".
                    for (EContact contact : tagMembers) {
                        //only add those type == 0 member
                        if (contact.getAsMemberType() == 0) {
                            if (TextUtils.isEmpty(tagMemberIds))
                                tagMemberIds = contact.getUid();
                            else
                                tagMemberIds  = tagMemberIds + "," + contact.getUid();
                        }
                    }

                    // A tag must have at least one member before any request is sent.
                    if (TextUtils.isEmpty(tagMemberIds)) {
                        Snackbar.make(tagNameEditView, R.string.tag_member_empty_error, Snackbar.LENGTH_SHORT).show();
                    } else {
                        //then try to create the group tag
                        if (!TextUtils.isEmpty(tagID))
                            goUpdateTagInfo(tagname, tagMemberIds);
                        else
                            tryCreateNewTag(tagname, tagMemberIds);
                    }
                }
            }
        });

        // In create mode the delete view keeps its layout visibility and gets no click handler.
        if (!TextUtils.isEmpty(tagID)) {
            findViewById(R.id.tag_del_view).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_del_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryDeleteCurrentTag();
                }
            });
        }

        GridView tagListView = (GridView) findViewById(R.id.tag_member_list);

        memberListAdapter = new TagMemberListAdapter(this,
                tagMembers,
                new TagMemberListAdapter.OnMemberActionListener() {
                    @Override
                    public void onMemberViewChecked(int position) {
                    }

                    @Override
                    public void onMemberAddChecked() {
                        // Passes the current members' uids as "disclude" to the picker; its result
                        // returns through onActivityResult.
                        Intent i = new Intent(PermissionTagEditActivity.this, ContactsListActivity.class);
                        i.putExtra("mode", 2);
                        ArrayList<String> discludes = new ArrayList<>();
                        for (EContact contact : tagMembers) {
                            if (contact.getAsMemberType() == 0)
                                discludes.add(contact.getUid());
                        }
                        i.putStringArrayListExtra("disclude", discludes);
                        startActivityForResult(i, REQUEST_CHOOSE_CONTACTS);
                    }

                    @Override
                    public void onMemberDeleted(int position) {
                        // Removes the cell at the adapter position. The padding cells are not
                        // recomputed afterwards.
                        EContact contact = tagMembers.remove(position);
                        memberListAdapter.notifyDataSetChanged();
                    }
                });
        tagListView.setAdapter(memberListAdapter);
    }

    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sends the owner uid, the name and the comma-joined member uids with the constant 3 and the
     * session token.
     */
    private void tryCreateNewTag(String tagname, String memberUids) {
        showProgressView();

        RestManager.getOnlineHandler().createPermissionGroupTag(
                "TagMan_insert",
                SocketChatService.getUid(),
                tagname,
                memberUids,
                3,
                SocketChatService.getToken()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideProgressView();
                    }

                    @Override
                    public void onNext(Map<String, String> result) {
                        hideProgressView();

                        // On "0", the broadcast makes PermissionControlActivity reload its tags.
                        // On "00" a toast is shown and the screen stays open; any other code only
                        // hides the progress view.
                        if ("0".equals(result.get("code"))) {
                            LocalBroadcastManager.getInstance(PermissionTagEditActivity.this)
                                    .sendBroadcast(new Intent("com.friendscircle.utility.tags_update"));
                            finish();
                        } else if ("00".equals(result.get("code"))) {
                            CustomToast.showToast(PermissionTagEditActivity.this,
                                    R.string.all_false,
                                    1000);
                        }
                    }
                });
    }

    /**
     * Same as create, but keyed by tagID instead of the user's uid.
     */
    private void goUpdateTagInfo(String tagName, String memberUids) {
        showProgressView();
        RestManager.getOnlineHandler().updatePermissionTag(
                "TagMan_update",
                tagID,
                tagName,
                memberUids,
                3,
                SocketChatService.getToken()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideProgressView();
                    }

                    @Override
                    public void onNext(Map<String, String> result) {
                        hideProgressView();

                        // Only "0" is handled. Any other code leaves the screen open with no
                        // message.
                        if ("0".equals(result.get("code"))) {
                            LocalBroadcastManager.getInstance(PermissionTagEditActivity.this)
                                    .sendBroadcast(new Intent("com.friendscircle.utility.tags_update"));
                            finish();
                        }
                    }
                });
    }

    /**
     * Deletes the tag identified by tagID. This is reachable only when tagID is non-empty, because
     * only then is the delete view wired.
     */
    private void tryDeleteCurrentTag() {
        showProgressView();

        RestManager.getOnlineHandler().deletePermissionTag(
                "TagMan_del",
                tagID,
                1,
                SocketChatService.getToken()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideProgressView();
                    }

                    @Override
                    public void onNext(Map<String, String> result) {
                        hideProgressView();
                        if ("0".equals(result.get("code"))) {
                            // Carries the deleted id as "tid", so PermissionControlActivity can
                            // drop it from both its lists without a reload.
                            Intent i = new Intent("com.friendscircle.utility.tag_delete");
                            i.putExtra("tid", tagID);
                            LocalBroadcastManager.getInstance(PermissionTagEditActivity.this).sendBroadcast(i);
                            finish();
                        } else if ("00".equals(result.get("code"))) {
                            CustomToast.showToast(PermissionTagEditActivity.this,
                                    R.string.all_false,
                                    1000);
                        }
                    }
                });
    }

    /**
     * Matches the startActivityForResult call in onMemberAddChecked.
     */
    final int REQUEST_CHOOSE_CONTACTS = 113;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_CONTACTS:
                    //adds members into tagMembers
                    List<String> uids = data.getStringArrayListExtra("uids");
                    // Resolves each returned uid against local contacts, the same way onCreate
                    // does.
                    EContactDao contactDao = DaoManager.getInstance(this).getSession().getEContactDao();

                    for (String uidStr : uids) {
                        LogHelper.showLog("received uid is " + uidStr);
                        List<EContact> contacts = contactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(uidStr)).limit(1).build().list();
                        if (contacts != null && contacts.size() > 0) {
                            addTagMembers(contacts.get(0));
                        }
                    }

                    // Padding is not rebuilt after these inserts, so the last row can grow past
                    // five cells.
                    memberListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Inserts the contact before the first entry whose member type is not 0.
     */
    private void addTagMembers(EContact contact) {
        // Inserts before the first special cell, so new members stay ahead of the add, delete and
        // padding cells. Example: in [A, B, add, del] a new C goes to index 2. If no special cell
        // is found, nothing is added.
        for (int i = 0; i < tagMembers.size(); i++) {
            EContact cont = tagMembers.get(i);
            if (cont.getAsMemberType() != 0) {
                tagMembers.add(i, contact);
                break;
            }
        }
    }
}
