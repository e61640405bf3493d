/*
 * Shows one group's page: a header, a grid of members and an action button. What the page offers
 * depends on whether the group id from the launching intent has a row in the local ECircleDao.
 * onCreate reads that row, then loadGroupMembers fetches the group from the server and rebuilds
 * the shared members list that the grid adapter renders. Adding or removing members, applying to
 * join and changing the background each send a RestManager request, retried up to three times, run
 * on the io scheduler and delivered on the main thread. onActivityResult routes the results of the
 * contact picker, image chooser, cropper and join-text editor. A local broadcast triggers a reload
 * for as long as the activity lives.
 */
package com.teltalia.circle.ballgamecircle.ui.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.rest.model.CircleItemRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadResult;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.TagMemberListAdapter;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.NoScrollView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedFile;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 圈子群组界面
 */
public class GroupMainPageActivity extends AppCompatActivity
        implements GroupSettingsFragment.OnFragmentInteractionListener {
    /**
     * Group id taken from the "gid" extra; onCreate finishes the activity when it is missing or
     * empty, so every later request can rely on it.
     */
    String currentGid;
    TextView groupIntroView, groupNameView, tryStartChatView;
    NoScrollView memberListView;
    ImageView groupBgView;
    TagMemberListAdapter memberListAdapter;
    /**
     * Backing list shared with memberListAdapter; callbacks index into it by position. Real
     * members are entries of member type 0 and come first, followed by the extra entries made by
     * loadAsMemberType(1), (2) and (3).
     */
    List<EContact> members = new ArrayList<>();
    View loadingView, loadingProgressView;
    /**
     * Local database copy of the group, set only when a row for currentGid exists; circle below
     * holds the server copy once loaded.
     */
    ECircle currentCircle;
    /**
     * True only when the local database has a row for this group. It selects chat versus join
     * application, shows the settings button and adds the extra member entries.
     */
    boolean isCircleJoint = false;
    String userPhone;
    /**
     * Reloads the member list whenever the "com.friendscircle.group.setting" local broadcast
     * arrives, so changes made elsewhere show up here.
     */
    BroadcastReceiver groupSetting = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadGroupMembers();
        }
    };
    /**
     * The request codes share one switch in onActivityResult with Crop.REQUEST_CROP, so their
     * values must stay distinct from it.
     */
    final int REQUEST_CHOOSE_CONTACTS = 113, REQUEST_FOR_CHOOSE = 114;
    final int REQUEST_FOR_JOIN = 115;
    /**
     * Fixed destination for the crop output; it stays null if loading it fails, and the failure is
     * only logged.
     */
    File tempFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_main_page);
        currentGid = getIntent().getStringExtra("gid");
        userPhone = getIntent().getStringExtra("userPhone");
        // The else branch keeps all view setup and loading from running once finish() has been
        // requested.
        if (TextUtils.isEmpty(currentGid)) {
            finish();
        } else {
            mapLocalViews();
            // Fills the header from the local row before the network answers, so a joined group
            // shows its name at once.
            List<ECircle> eCircles = DaoManager.getInstance(this)
                    .getSession().getECircleDao().queryBuilder()
                    .where(ECircleDao.Properties.G_id.eq(currentGid))
                    .build().list();
            if (eCircles != null && eCircles.size() > 0) {
                isCircleJoint = true;
                currentCircle = eCircles.get(0);
                updateCircleHeader(currentCircle);
            }
            // Settings open a fragment that needs a leader id, which is available here because
            // currentCircle is set whenever isCircleJoint is true.
            if (isCircleJoint) {
                findViewById(R.id.menu_setting_view).setVisibility(View.VISIBLE);
                findViewById(R.id.menu_setting_view)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openGroupSettingPage();
                            }
                        });
            }
            // Runs for joined and unjoined groups alike; the server result redraws the header and
            // rebuilds the member grid.
            loadGroupMembers();
            try {
                tempFile = HelperUtility.loadTempFile();
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }
        }
    }

    /**
     * Status "1" on the group disables the button and returns without touching background, intro
     * or name. Otherwise an Is_status of "6" shows the already-applied label, and the remaining
     * label depends on isCircleJoint.
     */
    private void updateCircleHeader(ECircle circle) {
        if ("1".equals(circle.getG_status())) {
            tryStartChatView.setText(R.string.report_many_times);
            // This runs after mapLocalViews attached the click listener, so the disabled state is
            // not undone by setOnClickListener making the view clickable again.
            tryStartChatView.setClickable(false);
            tryStartChatView.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.shape_grey_false_button));
        } else {
            if ("6".equals(circle.getIs_status())) {
                tryStartChatView.setText(R.string.join_applyed_notice);
            } else {
                if (isCircleJoint) {
                    tryStartChatView.setText(R.string.start_chat_notice);
                } else {
                    tryStartChatView.setText(R.string.apply_for_join_notice);
                }
            }
            String bgUrl = circle.getG_backimg();
            if (!TextUtils.isEmpty(bgUrl)) {
                // The background field holds a path relative to RestManager.BASE_URL.
                Glide.with(this).load(RestManager.BASE_URL + bgUrl)
                        .into(groupBgView);
            }
            groupIntroView.setText(circle.getG_intro());
            groupNameView.setText(circle.getG_name());
        }
    }

    /**
     * Server copy of the group from the latest successful load; it stays null until then, which is
     * why the chat click and settings code check it.
     */
    ECircle circle;

    private void loadGroupMembers() {
        showProgressView();
        // On an error the request is resubscribed up to three times before onError runs; the 50 ms
        // delay only postpones delivered results.
        RestManager.getOnlineHandler().loadGroupInfo("BFGroupInfoGet", currentGid,
                SocketChatService.getUid(), 2, SocketChatService.getToken())
                .retry(3L)
                .delay(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CircleItemRespBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(CircleItemRespBody circleItemRespBody) {
                        hideProgressView();
                        // Any code other than "0" leaves header and grid untouched, and the
                        // progress view is still hidden.
                        if ("0".equals(circleItemRespBody.getCode())) {
                            circle = circleItemRespBody.getData();
                            updateCircleHeader(circle);
                            // Clearing before refilling makes each reload replace the list rather
                            // than append to it.
                            members.clear();
                            for (UserDetail detail : circle.getGroupMemberList()) {
                                members.add(new EContact().inflateDetail(detail));
                            }
                            if (isCircleJoint) {
                                members.add(new EContact().loadAsMemberType(1));
                                // Only the leader gets the type 2 entry and a clickable
                                // background, so only the leader can start the image-change flow.
                                if (circle.getLeader_id().equals(SocketChatService.getUid())) {
                                    members.add(new EContact().loadAsMemberType(2));
                                    addCircleBgUpdateListener();
                                }
                            }
                            // Pads the grid to a multiple of five with type 3 entries. With 7
                            // entries, 7 % 5 = 2, so 3 are added for 10; with 10 entries the
                            // result is 5, which fails the check and adds none.
                            int remainderCount = 5 - members.size() % 5;
                            if (remainderCount < 5) {
                                while (remainderCount > 0) {
                                    members.add(new EContact().loadAsMemberType(3));
                                    remainderCount--;
                                }
                            }
                            memberListAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Replaces any earlier listener, so repeated reloads do not stack handlers. A single chosen
     * image comes back as REQUEST_FOR_CHOOSE and is then cropped.
     */
    private void addCircleBgUpdateListener() {
        groupBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GroupMainPageActivity.this,
                        LocalImageChooseActivity.class);
                i.putExtra("result_needed", true);
                i.putExtra("count", 1);
                startActivityForResult(i, REQUEST_FOR_CHOOSE);
            }
        });
    }

    /**
     * Binds every view and the adapter; it must run before updateCircleHeader or loadGroupMembers
     * touch these fields.
     */
    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tryStartChatView = (TextView) findViewById(R.id.try_start_chat_view);
        tryStartChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A joined user opens the group chat with the group id passed as "uid" and
                // is_group set. Others open the text editor whose result becomes the join
                // application.
                if (isCircleJoint) {
                    Intent i = new Intent(GroupMainPageActivity.this,
                            ChatPageActivity.class);
                    i.putExtra("uid", currentGid);
                    // The group nickname is only known after a successful server load, so it is
                    // sent only when circle is set.
                    if (circle != null) {
                        i.putExtra("group_nickName", circle.getOther_name());
                    }
                    i.putExtra("userPhone", userPhone);
                    i.putExtra("is_group", true);
                    startActivity(i);
                } else {
                    openSelfIntroEditPage();
                }
            }
        });
        groupBgView = (ImageView) findViewById(R.id.group_bg_view);
        loadingProgressView = findViewById(R.id.loading_progress);
        groupIntroView = (TextView) findViewById(R.id.group_intro_view);
        groupNameView = (TextView) findViewById(R.id.title_view);
        memberListView = (NoScrollView) findViewById(R.id.group_members_view);
        memberListView.setFocusable(false);
        memberListAdapter = new TagMemberListAdapter(this, members, new TagMemberListAdapter.OnMemberActionListener() {
            @Override
            public void onMemberDeleted(int position) {
                showConfirmDialog(position);
            }

            @Override
            public void onMemberViewChecked(int position) {
                Intent i = new Intent(GroupMainPageActivity.this,
                        UserDetailInfoActivity.class);
                i.putExtra("uid", members.get(position).getUid());
                startActivity(i);
            }

            @Override
            public void onMemberAddChecked() {
                Intent i = new Intent(GroupMainPageActivity.this,
                        ContactsListActivity.class);
                i.putExtra("mode", 2);
                // Collects the uids of real members so the contact picker can exclude people
                // already in the group.
                ArrayList<String> discludes = new ArrayList<>();
                for (EContact c : members) {
                    if (c.getAsMemberType() == 0) {
                        discludes.add(c.getUid());
                    }
                }
                i.putStringArrayListExtra("disclude", discludes);
                startActivityForResult(i, REQUEST_CHOOSE_CONTACTS);
            }
        });
        memberListAdapter.setAsGroupMemberCheck(true);
        memberListView.setAdapter(memberListAdapter);
        // Registered here and unregistered in onDestroy, so the reload only fires while the
        // activity exists.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(groupSetting,
                        new IntentFilter("com.friendscircle.group.setting"));
    }

    private void showConfirmDialog(final int position) {
        new AlertDialog.Builder(this)
                .setMessage("确定将其从此群中移除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is removed locally before the server replies; a later reload
                        // rebuilds the list from server data either way.
                        EContact removeTarget = members.remove(position);
                        tryRemoveGroupMember(removeTarget);
                        memberListAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Takes a comma-joined uid string built in onActivityResult. Codes "0", "17" and "16" each
     * show their own notice; any other code shows nothing.
     */
    private void tryAddGroupMember(String newAddUids) {
        RestManager.getOnlineHandler().tryAddGroupMember("GroupMembers_add", currentGid,
                newAddUids, 2, SocketChatService.getToken())
                .retry(3L)
                .delay(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        String code = stringStringMap.get("code");
                        if ("0".equals(code)) {
                            Snackbar.make(groupNameView, R.string.update_success_notice,
                                    Snackbar.LENGTH_SHORT).show();
                        } else if ("17".equals(code)) {
                            Snackbar.make(groupNameView, R.string.add_number_false,
                                    Snackbar.LENGTH_SHORT).show();
                        } else if ("16".equals(code)) {
                            Snackbar.make(groupNameView, R.string.add_number_false_500,
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Code "0" confirms the removal with a snackbar and "00" shows a short failure toast; errors
     * are only logged.
     */
    private void tryRemoveGroupMember(EContact member) {
        RestManager.getOnlineHandler().tryRemoveGroupMember("GroupMember_del",
                currentGid, member.getUid(), 2, SocketChatService.getToken())
                .retry(3L)
                .delay(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        String code = stringStringMap.get("code");
                        if ("0".equals(code)) {
                            Snackbar.make(groupNameView, R.string.update_success_notice,
                                    Snackbar.LENGTH_SHORT).show();
                        } else if ("00".equals(code)) {
                            CustomToast.showToast(GroupMainPageActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }

    /**
     * The editor's "result" extra comes back under REQUEST_FOR_JOIN and becomes the application
     * text.
     */
    private void openSelfIntroEditPage() {
        Intent i = new Intent(this, BlankEditPageActivity.class);
        i.putExtra("joinGroup", true);
        startActivityForResult(i, REQUEST_FOR_JOIN);
    }

    /**
     * Sends the current user's uid with the typed text; only code "0" gives feedback, so any other
     * reply leaves the button as it was.
     */
    private void applyJoinCurrentGroup(String resultStr) {
        RestManager.getOnlineHandler().applyJoinGroup("GroupMembers_apply_add",
                currentGid, SocketChatService.getUid(), resultStr,
                3, SocketChatService.getToken())
                .retry(3L)
                .delay(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        String code = stringStringMap.get("code");
                        if ("0".equals(code)) {
                            onJoinApplySuccess();
                        }
                    }
                });
    }

    void onJoinApplySuccess() {
        Snackbar.make(tryStartChatView, R.string.apply_send_success_notice,
                Snackbar.LENGTH_SHORT).show();
        // Matches the label updateCircleHeader shows for Is_status "6", so the page reads the same
        // after a reload.
        tryStartChatView.setText(R.string.join_applyed_notice);
    }

    private void openGroupSettingPage() {
        // Uses the server copy when it is loaded and falls back to the local row. The back stack
        // entry lets the back key close the fragment instead of the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, GroupSettingsFragment.newInstance(
                        currentGid, true, (circle == null ? currentCircle : circle).getLeader_id()
                ))
                .addToBackStack(null).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_CONTACTS:
                    // Builds a comma-separated list, for example uids [a, b] become "a,b". Each
                    // uid is also looked up locally so the grid can show it before the server
                    // answers.
                    List<String> uids = data.getStringArrayListExtra("uids");
                    String addingUids = "";
                    EContactDao eContactDao = DaoManager.getInstance(this).getSession()
                            .getEContactDao();
                    for (String uid : uids) {
                        LogHelper.showLog("received uid is " + uid);
                        if ("".equals(addingUids)) {
                            addingUids = uid;
                        } else {
                            addingUids = addingUids + "," + uid;
                        }
                        List<EContact> contacts = eContactDao
                                .queryBuilder().where(EContactDao.Properties.Uid.eq(uid))
                                .limit(1).build().list();
                        // Uids without a local contact are still sent to the server but are not
                        // inserted into the grid.
                        if (contacts != null && contacts.size() > 0) {
                            addTagMembers(contacts.get(0));
                        }
                    }
                    // Skips the request when nothing was chosen.
                    if (!"".equals(addingUids)) {
                        tryAddGroupMember(addingUids);
                    }
                    memberListAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_FOR_CHOOSE:
                    List<String> paths = data.getStringArrayListExtra("paths");
                    // Only the first chosen path is used; it is cropped square into tempFile, and
                    // the result returns under Crop.REQUEST_CROP.
                    Crop.of(Uri.fromFile(new File(paths.get(0))), Uri.fromFile(tempFile))
                            .asSquare().start(this);
                    break;
                case REQUEST_FOR_JOIN:
                    String resultStr = data.getStringExtra("result");
                    applyJoinCurrentGroup(resultStr);
                    break;
                case Crop.REQUEST_CROP:
                    Uri resultUrl = Crop.getOutput(data);
                    // The preview skips the disk cache because tempFile is reused for every crop,
                    // so a cached copy of that URI could show an older image.
                    Glide.with(this).load(resultUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(groupBgView);
                    try {
                        // Copies the crop to a uniquely named file so the upload does not read
                        // tempFile while a later crop may overwrite it.
                        File target = HelperUtility.getImageFile(UUID.randomUUID().toString() + ".jpg");
                        HelperUtility.saveCopyTo(tempFile, target);
                        tryUploadTarget(target);
                    } catch (Exception e) {
                        LogHelper.showWarning(e);
                    }
                    break;
            }
        }
    }

    /**
     * Uses loadingProgressView, separate from the loadingView that covers member loading. On code
     * "0" the first upload result is taken as the new background path.
     */
    private void tryUploadTarget(File target) {
        loadingProgressView.setVisibility(View.VISIBLE);
        TypedFile typedFile = new TypedFile("*.jpg", target);
        RestManager.getOnlineHandler().uploadFile(typedFile).retry(3L)
                .delay(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileUploadRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingProgressView.setVisibility(View.GONE);
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(FileUploadRespBody fileUploadRespBody) {
                        loadingProgressView.setVisibility(View.GONE);
                        if ("0".equals(fileUploadRespBody.getCode())) {
                            List<FileUploadResult> results = fileUploadRespBody.getData();
                            String cbg = results.get(0).getResult();
                            updateGroupSettings(cbg);
                        }
                    }
                });
    }

    /**
     * Inserts the contact just before the first entry that is not a real member, keeping real
     * members ahead of the extra entries. For example [A, B, add, pad] becomes [A, B, C, add,
     * pad]. Padding is not recomputed until the next reload, and the contact is not added when no
     * extra entry exists.
     */
    private void addTagMembers(EContact contact) {
        for (int i = 0; i < members.size(); i++) {
            EContact cont = members.get(i);
            if (cont.getAsMemberType() != 0) {
                members.add(i, contact);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupSetting);
        super.onDestroy();
    }

    @Override
    public void onChatBgChanged(String bgPath) {
    }

    /**
     * Sends only the background path, with the other setting fields left empty. On success it
     * writes the path into the local row, so the next onCreate shows the new background before the
     * network answers.
     */
    void updateGroupSettings(final String cbg) {
        RestManager.getOnlineHandler().updateGroupSetting("GroupAuthCreate",
                SocketChatService.getUid(), currentGid, "", "", "", "", cbg,
                7, SocketChatService.getToken())
                .retry(3L)
                .delay(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        String code = stringStringMap.get("code");
                        if ("0".equals(code)) {
                            if (currentCircle != null) {
                                currentCircle.setG_backimg(cbg);
                                DaoManager.getInstance(GroupMainPageActivity.this)
                                        .getSession().getECircleDao().update(currentCircle);
                            }
                            Snackbar.make(groupNameView, R.string.update_success_notice, Snackbar.LENGTH_SHORT).show();
                        } else if ("00".equals(code)) {
                            CustomToast.showToast(GroupMainPageActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }

    /**
     * Covers the whole page during loadGroupMembers; the observer hides it on the first result or
     * on the final error.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }
}
