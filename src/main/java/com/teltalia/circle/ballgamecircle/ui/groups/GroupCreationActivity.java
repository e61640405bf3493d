/*
 * Runs the screen for creating a group: it gathers a member list, a name, an intro, a ball kind,
 * an area and a background image, then submits them to the server. Name and intro come back as
 * results from an edit page. Kind and area come back through fragment callbacks. The background
 * goes through pick, rotate/compress, square crop into the temp file, copy and upload, and the URL
 * the server returns is stored in gbg. All inputs live in fields shared by these callbacks, and
 * the create click reads them. Creation passes validation only after the upload has succeeded,
 * because only then is gbg set.
 */
package com.teltalia.circle.ballgamecircle.ui.groups;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.TagMemberListAdapter;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.ui.settings.BallKindChooseFragment;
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
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the two fragment listener interfaces so that the kind and area fragments opened by
 * this activity can hand their choice straight back to onBallChosen and onAreaChosen.
 */
public class GroupCreationActivity extends AppCompatActivity implements BallKindChooseFragment.OnFragmentInteractionListener, AreaChooseFragment.OnFragmentInteractionListener {

    /**
     * Crop output target, loaded once in onCreate. Each crop overwrites it, and it is copied under
     * a fresh name before every upload.
     */
    File tempFile;
    ImageView groupKindView, groupBgView, group_bg_text_view;
    TextView groupAreaView, groupNameView, groupIntroView;
    /**
     * Form values read by the create click; null or empty blocks creation for every one but
     * gintro. gbg holds the string returned by the upload, not a local path.
     */
    String gname, gintro, gkind, garea, gbg;
    NoScrollView groupMembersView;
    TagMemberListAdapter memberListAdapter;
    View loadingView, loadingProgressView;
    Button create;
    /**
     * Backing list of the member grid. Only entries with member type 0 are real contacts sent to
     * the server; entries of types 1, 2 and 3 are grid cells with no uid that get submitted.
     */
    List<EContact> members = new ArrayList<>();
    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.setting_group_kind_view:
                    openBallKindChooseView();
                    break;
                case R.id.setting_group_area_view:
                    openAreaSelectView();
                    break;
                case R.id.setting_group_name_view:
                    openEditPage(REQUEST_FOR_NAME);
                    break;
                case R.id.setting_group_intro_view:
                    openEditPage(REQUEST_FOR_INTRO);
                    break;
                case R.id.try_create_group_view:
                    // Joins the uids of type-0 entries with commas, e.g. contacts "a" and "b" give
                    // "a,b"; the empty check picks whether a comma is needed.
                    String membersStr = "";
                    for (int i = 0; i < members.size(); i++) {
                        EContact cont = members.get(i);
                        if (cont.getAsMemberType() == 0) {
                            if ("".equals(membersStr))
                                membersStr = cont.getUid();
                            else
                                membersStr = membersStr + "," + cont.getUid();
                        }
                    }
                    // Checks run in a fixed order (members, name, background, kind, area), and
                    // only the first failure is shown before returning.
                    if ("".equals(membersStr)) {
                        Snackbar.make(groupMembersView, R.string.choose_member_notice, Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(gname)) {
                        Snackbar.make(groupMembersView, R.string.check_group_name, Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(gbg)) {
                        Snackbar.make(groupMembersView, R.string.check_group_bg, Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(gkind)) {
                        Snackbar.make(groupMembersView, R.string.check_group_kind, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(garea)) {
                        Snackbar.make(groupMembersView, R.string.check_group_site, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // Adds the current user's uid when the joined string does not already contain
                    // it, e.g. "a,b" with own uid "c" becomes "a,b,c".
                    if (!membersStr.contains(SocketChatService.getUid()))
                        membersStr = membersStr + "," + SocketChatService.getUid();
                    // Blocks repeat taps while the request is in flight; onNext and onError make
                    // the button clickable again.
                    create.setClickable(false);
                    tryCreateNewGame(gname, gintro, membersStr, gbg, gkind, garea);
                    break;
            }
        }
    };
    /**
     * Request codes that onActivityResult switches on, next to Crop.REQUEST_CROP.
     */
    final int REQUEST_FOR_CHOOSE = 110, REQUEST_FOR_NAME = 111, REQUEST_FOR_INTRO = 112, REQUEST_CHOOSE_CONTACTS = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_creation);
        mapLocalViews();
        // A failure here is only logged, leaving tempFile null for the crop and copy steps later
        // on.
        try {
            tempFile = HelperUtility.loadTempFile();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        group_bg_text_view = (ImageView) findViewById(R.id.group_bg_text_view);
        groupMembersView = (NoScrollView) findViewById(R.id.group_members_view);
        // Seeds the grid with one type-1 cell before the adapter is built. addTagMembers inserts
        // new contacts in front of such non-contact cells.
        members.add(new EContact().loadAsMemberType(1));
        memberListAdapter = new TagMemberListAdapter(this, members, new TagMemberListAdapter.OnMemberActionListener() {
            @Override
            public void onMemberDeleted(int position) {
                // Removes by adapter position, so the position must match an index in members.
                EContact contact = members.remove(position);
                memberListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMemberViewChecked(int position) {

            }

            @Override
            public void onMemberAddChecked() {
                // Opens the contact picker in mode 2, passing as "disclude" every chosen contact's
                // uid plus the user's own uid, so none of them is offered again.
                Intent i = new Intent(GroupCreationActivity.this, ContactsListActivity.class);
                i.putExtra("mode", 2);
                ArrayList<String> discludes = new ArrayList<>();
                for (EContact contact : members) {
                    if (contact.getAsMemberType() == 0)
                        discludes.add(contact.getUid());
                }
                if (!discludes.contains(SocketChatService.getUid()))
                    discludes.add(SocketChatService.getUid());
                i.putStringArrayListExtra("disclude", discludes);
                startActivityForResult(i, REQUEST_CHOOSE_CONTACTS);
            }
        });
        memberListAdapter.setAsGroupMemberCheck(true);
        groupMembersView.setAdapter(memberListAdapter);
        groupKindView = (ImageView) findViewById(R.id.group_kind_view);
        findViewById(R.id.setting_group_kind_view).setOnClickListener(actionListener);
        groupAreaView = (TextView) findViewById(R.id.group_area_view);
        findViewById(R.id.setting_group_area_view).setOnClickListener(actionListener);
        groupNameView = (TextView) findViewById(R.id.group_name_view);
        findViewById(R.id.setting_group_name_view).setOnClickListener(actionListener);
        groupBgView = (ImageView) findViewById(R.id.group_bg_view);
        loadingProgressView = findViewById(R.id.loading_progress);
        // The background is picked only by long-pressing the image, asking the gallery for exactly
        // one image returned as a result.
        groupBgView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(GroupCreationActivity.this, LocalImageChooseActivity.class);
                i.putExtra("result_needed", true);
                i.putExtra("count", 1);
                startActivityForResult(i, REQUEST_FOR_CHOOSE);
                return true;
            }
        });
        groupIntroView = (TextView) findViewById(R.id.group_intro_view);
        findViewById(R.id.setting_group_intro_view).setOnClickListener(actionListener);
        findViewById(R.id.back_view).setOnClickListener(actionListener);
        create = (Button) findViewById(R.id.try_create_group_view);
        create.setOnClickListener(actionListener);
    }

    /**
     * Shows the overlay, then calls the server with action "GroupFriends_add" plus the user's uid
     * and token. On error the call is resubscribed up to 3 times, each emission is delayed 50 ms,
     * the network work runs on the io scheduler, and callbacks run on the main thread.
     */
    private void tryCreateNewGame(String name, String intro, String members, String bg, String ballkind, String area) {
        showProgressView();

        //通过api接口返回创建的组群
        RestManager.getOnlineHandler().tryCreateGroup("GroupFriends_add", name, intro, members, bg, ballkind, area, SocketChatService.getUid(), SocketChatService.getToken())
                .retry(3).delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        LogHelper.showWarning(e);
                        create.setClickable(true);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        hideProgressView();
                        create.setClickable(true);
                        // Code "0" is success: a refresh broadcast goes out, then a create_group
                        // broadcast carrying the name and the new gid from "data", and the screen
                        // closes. "00" shows a toast; any other code shows a generic error.
                        if ("0".equals(stringStringMap.get("code"))) {
                            LocalBroadcastManager.getInstance(GroupCreationActivity.this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_groups"));
                            Intent intent = new Intent("com.friendscircle.utility.create_group");
                            intent.putExtra("group_name", name);
                            intent.putExtra("gid", stringStringMap.get("data"));
                            LocalBroadcastManager.getInstance(GroupCreationActivity.this).sendBroadcast(intent);
                            finish();
                        } else if ("00".equals(stringStringMap.get("code"))) {
                            CustomToast.showToast(GroupCreationActivity.this, R.string.all_false, 1000);
                        } else {
                            Snackbar.make(groupMembersView, R.string.request_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Uses one edit page for both fields; the expand flag is true only for the intro. The text
     * comes back in the "result" extra.
     */
    private void openEditPage(int requestCode) {
        Intent i = new Intent(this, BlankEditPageActivity.class);
        i.putExtra("expand", REQUEST_FOR_INTRO == requestCode);
        startActivityForResult(i, requestCode);
    }

    /**
     * Puts the fragment in R.id.content and adds it to the back stack so Back returns to the form.
     * The choice arrives through onAreaChosen.
     */
    private void openAreaSelectView() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, AreaChooseFragment.newInstance("", "")).addToBackStack(null).commit();
    }

    private void openBallKindChooseView() {
        // Same pattern as the area picker; the choice arrives through onBallChosen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BallKindChooseFragment.newInstance("", "", 3)).addToBackStack(null).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, leave the form unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_FOR_CHOOSE:
                    final List<String> paths = data.getStringArrayListExtra("paths");
                    // Rotates and compresses the picked images, swaps the paths for the processed
                    // files, then square-crops the first one into tempFile. The crop result comes
                    // back to this method as Crop.REQUEST_CROP.
                    HelperUtility.rotateWithCompressImage(paths)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<File>>() {
                                @Override
                                public void call(List<File> files) {
                                    paths.clear();
                                    for (File file : files) {
                                        paths.add(file.getAbsolutePath());
                                    }
                                    Crop.of(Uri.fromFile(new File(paths.get(0))), Uri.fromFile(tempFile)).asSquare().start(GroupCreationActivity.this);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    LogHelper.showWarning(e);
                                }
                            });
                    break;
                case REQUEST_FOR_INTRO:
                    gintro = data.getStringExtra("result");
                    groupIntroView.setText(gintro);
                    break;

                case REQUEST_FOR_NAME:
                    gname = data.getStringExtra("result");
                    groupNameView.setText(gname);
                    break;
                case REQUEST_CHOOSE_CONTACTS:
                    // Each returned uid is looked up in the local contact table (first match
                    // only). Uids with no local row are skipped.
                    List<String> uids = data.getStringArrayListExtra("uids");
                    EContactDao contactDao = DaoManager.getInstance(this).getSession().getEContactDao();
                    for (String uidStr : uids) {
                        LogHelper.showLog("received uid is " + uidStr);
                        List<EContact> contacts = contactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(uidStr)).limit(1).build().list();
                        if (contacts != null && contacts.size() > 0) {
                            addTagMembers(contacts.get(0));
                        }
                    }
                    // drop the blank filler cells before rebuilding the grid
                    for (int i = members.size() - 1; i >= 0; i--) {
                        EContact cont = members.get(i);
                        if (cont.getAsMemberType() == 3)
                            members.remove(i);
                    }
                    // After the fillers are removed, makes sure the list ends with one type-2
                    // cell, adding it only if it is missing, so repeated picks do not stack them.
                    if (members.get(members.size() - 1).getAsMemberType() != 2) {
                        members.add(new EContact().loadAsMemberType(2));
                    }
                    // pad the grid up to full rows of five
                    int leftCount = 5 - members.size() % 5;
                    // Pads to a multiple of five. With 7 entries, 7 % 5 = 2, so leftCount is 3 and
                    // three type-3 fillers make 10. With 10 entries leftCount is 5, which fails
                    // the check, so nothing is added.
                    if (leftCount < 5) {
                        while (leftCount > 0) {
                            members.add(new EContact().loadAsMemberType(3));
                            leftCount--;
                        }
                    }
                    memberListAdapter.notifyDataSetChanged();
                    break;
                case Crop.REQUEST_CROP:
                    Uri uri = Crop.getOutput(data);
                    // Skips Glide's disk cache so the image is read from the current crop output
                    // rather than a stored copy. The hint text is hidden once an image is shown.
                    Glide.with(this).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).into(groupBgView);
                    group_bg_text_view.setVisibility(View.INVISIBLE);
                    try {
                        // Copies the crop to a uniquely named jpg so that later crops can
                        // overwrite tempFile while this copy uploads. Any failure here is only
                        // logged, and gbg keeps its previous value.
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
     * Inserts the contact before the first entry whose type is not 0, keeping contacts ahead of
     * the special cells. For example, [A, type-1 cell] plus B gives [A, B, type-1 cell]. If every
     * entry were type 0 the contact would not be added. Duplicates are not checked here.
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

    /**
     * Uploads with the same retry, delay and thread setup as group creation, showing the small
     * progress view meanwhile. Only code "0" stores the first result as gbg; any other code or
     * error leaves gbg as it was, so creation stays blocked until an upload succeeds.
     */
    private void tryUploadTarget(File target) {
        loadingProgressView.setVisibility(View.VISIBLE);
        RestManager.getOnlineHandler().uploadFile(new TypedFile("*.jpg", target)).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FileUploadRespBody>() {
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
                    gbg = fileUploadRespBody.getData().get(0).getResult();
                }
            }
        });
    }

    /**
     * Full-screen overlay shown for the create request; the upload uses loadingProgressView
     * instead.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Draws the chosen kind into the kind view and stores it for validation and submission.
     */
    @Override
    public void onBallChosen(String kind, int chooseType) {
        HelperUtility.inflateBallTypeView(this, kind, groupKindView, true);
        gkind = kind;
    }

    @Override
    public void onAreaChosen(String area) {
        groupAreaView.setText(area);
        garea = area;
    }
}
