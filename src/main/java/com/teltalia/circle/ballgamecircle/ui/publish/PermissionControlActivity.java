/*
 * Builds a permission picker whose list holds three fixed rows: public at index 0, then the on and
 * off rows. A block of server-loaded sub tags, ending in a tag-edit entry, is spliced in after the
 * on row (index 2) or after the off row (index 3), depending on which is selected. Confirm joins
 * the ids of selected rows whose view type is 3 into a comma-separated string and returns it with
 * a type code through setResult. Local broadcasts sent by PermissionTagEditActivity remove a
 * deleted tag or trigger a reload. Choosing on or off before any tag exists sends the user through
 * contact picking into PermissionTagEditActivity.
 */
package com.teltalia.circle.ballgamecircle.ui.publish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.PermissionTag;
import com.teltalia.circle.ballgamecircle.rest.model.PermissionTagsRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.PermissionSelectionAdapter;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lets the user choose who is allowed to see a publication.
 */
public class PermissionControlActivity extends AppCompatActivity implements PermissionTagsCheckFragment.OnFragmentInteractionListener {
    /**
     * Backs the list with permissionTags, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    PermissionSelectionAdapter adapter;
    /**
     * Held as fields so their selection can be read wherever the sub tag block has pushed them in
     * the list.
     */
    PermissionTag permissionOnTag, permissionOffTag;

    /**
     * Registered in onCreate and unregistered in onDestroy. It removes a deleted tag by its "tid"
     * extra, or reloads everything on a tags update.
     */
    BroadcastReceiver tagUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.friendscircle.utility.tag_delete".equals(intent.getAction())) {
                String tid = intent.getStringExtra("tid");
                //delete from permissionTags first
                for (PermissionTag tag : permissionTags) {
                    // Entries with an empty id are skipped, so they can never match a deleted tid.
                    if (!TextUtils.isEmpty(tag.getTagId()) && tag.getTagId().equals(tid)) {
                        permissionTags.remove(tag);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                //then delete from appended sub tags
                for (PermissionTag tag : appendSubTags) {
                    if (!TextUtils.isEmpty(tag.getTagId()) && tag.getTagId().equals(tid)) {
                        appendSubTags.remove(tag);
                        break;
                    }
                }
            } else if ("com.friendscircle.utility.tags_update".equals(intent.getAction())) {
                // A full reload rebuilds the block and re-splices it at the current position.
                loadPermissionTags();
            }

        }
    };

    /**
     * Order is public, on, off, with the sub tag block inserted at index 2 or 3. Handlers read
     * index 0 as the public row.
     */
    List<PermissionTag> permissionTags = new ArrayList<>();
    /**
     * Server tags wrapped by loadSubPermission, followed by one tag-edit entry. A size of 1
     * therefore means no tag has been loaded.
     */
    List<PermissionTag> appendSubTags = new ArrayList<>();

    /**
     * Stays null until openTagListPage runs. After that, each successful reload pushes the rebuilt
     * block into it.
     */
    PermissionTagsCheckFragment tagsCheckFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_control);
        mapLocalViews();

        // mapLocalViews runs first, so the fixed rows and the adapter exist before any response is
        // spliced into the list.
        loadPermissionTags();

        IntentFilter filter = new IntentFilter("com.friendscircle.utility.tag_delete");
        filter.addAction("com.friendscircle.utility.tags_update");
        LocalBroadcastManager.getInstance(this).registerReceiver(tagUpdateReceiver,
                filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tagUpdateReceiver);
        super.onDestroy();
    }

    private void loadPermissionTags() {
        // Asks for all of the user's tags, authenticated with the uid and token from
        // SocketChatService.
        Observable<PermissionTagsRespBody> observable = RestManager.getOnlineHandler().loadAllPermissionTags(
                "TagMan_get",
                1,
                SocketChatService.getUid(),
                SocketChatService.getToken());

        // retry(3) resubscribes up to three times after an error, so there are at most four
        // attempts. Results are delivered on the main thread because onNext changes adapter data.
        observable.retry(3).delay(50, TimeUnit.MILLISECONDS).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<PermissionTagsRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After a final failure the lists keep their current content.
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(PermissionTagsRespBody permissionTagsRespBody) {
                        // Only code "0" changes anything; any other response body is ignored.
                        if ("0".equals(permissionTagsRespBody.getCode())) {
                            // Drops the previously spliced block before the rebuild, so a reload
                            // never shows the tags twice.
                            permissionTags.removeAll(appendSubTags);
                            appendSubTags.clear();
                            for (PermissionTag tag : permissionTagsRespBody.getData()) {
                                appendSubTags.add(tag.loadSubPermission());
                            }

                            // The edit entry is always appended last in the block.
                            appendSubTags.add(new PermissionTag().loadTagEdit());

                            // Re-inserts at the position the current selection uses. With public
                            // selected, the block stays only in appendSubTags until on or off is
                            // chosen.
                            if (permissionOnTag != null && permissionOnTag.isSelected()) {
                                permissionTags.addAll(2, appendSubTags);
                            } else if (permissionOffTag != null && permissionOffTag.isSelected()) {
                                permissionTags.addAll(3, appendSubTags);
                            }
                            //after loaded permission tags, refresh UI
                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            //only when user go to sub permission page, we will need
                            //to refresh UI
                            if (tagsCheckFragment != null) {
                                tagsCheckFragment.setPermissionTags(appendSubTags);
                            }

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

        // Builds the result from the visible list, so only tags spliced under the selected on or
        // off row can count. For example, selected tags "a" and "b" give auth "a,b".
        findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //fetches current permission settings for this publication
                String auth = "";
                LogHelper.showLog("tas is " + permissionTags.size());
                for (PermissionTag tag : permissionTags) {
                    LogHelper.showLog("view type is " + tag.getViewType());
                    if (tag.getViewType() == 3 && tag.isSelected()){
                        if ("".equals(auth))
                            auth = tag.getTagId();
                        else
                            auth = auth + "," + tag.getTagId();
                    }
                }

                LogHelper.showLog("fetched auth is " + auth);

                // The caller reads the "auth" and "type" extras.
                Intent i = new Intent();
                i.putExtra("auth", auth);

                //0 when no tag is chosen, otherwise the selected permission type
                i.putExtra("type", TextUtils.isEmpty(auth)? 0 : getPermissionType());

                setResult(Activity.RESULT_OK, i);

                finish();
            }
        });

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Public is the default selection, and the sub tag block starts out hidden.
        PermissionTag publicTag = new PermissionTag().loadPublicPermission();
        publicTag.setIsSelected(true);
        permissionTags.add(publicTag);

        permissionOnTag = new PermissionTag().loadOnWithPermission();
        permissionTags.add(permissionOnTag);
        permissionOffTag = new PermissionTag().loadOffWithPermission();
        permissionTags.add(permissionOffTag);

        // Seeds the block with only the edit entry until the first load completes.
        appendSubTags.add(new PermissionTag().loadTagEdit());

        adapter = new PermissionSelectionAdapter(this,
                permissionTags,
                new PermissionSelectionAdapter.OnPermissionActionListener() {
                    @Override
                    public void onSubItemChecked(int position, boolean isChecked) {

                    }

                    @Override
                    public void onTagEditChecked() {
                        openTagListPage();
                    }

                    @Override
                    public void onPublicSelected() {
                        // Only one of on and off can hold the block. Whichever is selected is
                        // cleared and its block is taken out of the list.
                        if (permissionOnTag.isSelected()) {
                            permissionOnTag.setIsSelected(false);
                            permissionTags.removeAll(appendSubTags);
                        } else if (permissionOffTag.isSelected()) {
                            permissionOffTag.setIsSelected(false);
                            permissionTags.removeAll(appendSubTags);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onPermissionOnSelected() {
                        // Index 0 is the public row. When off was selected, its block sits at
                        // index 3 and is removed here before being re-inserted at index 2.
                        if (permissionTags.get(0).isSelected()) {
                            permissionTags.get(0).setIsSelected(false);
                        } else if (permissionOffTag.isSelected()) {
                            permissionOffTag.setIsSelected(false);
                            permissionTags.removeAll(appendSubTags);
                        }

                        // A size above 1 means at least one real tag besides the edit entry. With
                        // no tags, the user is sent to create one instead.
                        if (appendSubTags.size() > 1)
                            permissionTags.addAll(2, appendSubTags);
                        else
                            openTagCreationPage();

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onPermissionOffSelected() {
                        if (permissionTags.get(0).isSelected()) {
                            permissionTags.get(0).setIsSelected(false);
                        } else if (permissionOnTag.isSelected()) {
                            permissionOnTag.setIsSelected(false);
                            permissionTags.removeAll(appendSubTags);
                        }

                        // Index 3 places the block right after the off row, which is the third
                        // fixed row.
                        if (appendSubTags.size() > 1)
                            permissionTags.addAll(3, appendSubTags);
                        else
                            openTagCreationPage();

                        adapter.notifyDataSetChanged();
                    }
                });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns 1 for on, 2 for off and 0 when neither is selected, as with public.
     */
    int getPermissionType() {
        return permissionOnTag.isSelected() ? 1 :
                permissionOffTag.isSelected() ? 2 : 0;
    }

    private void openTagListPage() {
        // The fragment gets the current block and is added to the back stack, so pressing back
        // returns to this list.
        tagsCheckFragment = PermissionTagsCheckFragment.newInstance(true);
        tagsCheckFragment.setPermissionTags(appendSubTags);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, tagsCheckFragment).addToBackStack(null).commit();
    }

    @Override
    public void openTagCreationPage() {
        Intent i = new Intent(this, ContactsListActivity.class);
        i.putExtra("mode", 2);

        startActivityForResult(i, REQUEST_CHOOSE_CONTACTS);
    }

    /**
     * Separate from the 113 that PermissionTagEditActivity uses for its own picker.
     */
    final int REQUEST_CHOOSE_CONTACTS = 112;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the picked "uids" to the tag editor as "member_uids". A saved tag comes back
        // through the tags_update broadcast, which reloads the list here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_CONTACTS:
                    Intent i = new Intent(this, PermissionTagEditActivity.class);
                    i.putExtra("member_uids", data.getStringArrayListExtra("uids"));
                    startActivity(i);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
