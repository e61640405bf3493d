/*
 * Tests choosing a post's visibility by permission tag and managing those tags, on top of
 * FeedTestBase, which supplies store, me, friend, session and waitFor. tag() writes a tag owned by
 * me straight into the server store. The first test picks that tag in PermissionControlActivity,
 * checks the result intent, then checks that WithPermissionContactsCheckActivity lists the tag's
 * members for a post limited to it. The second creates, renames and deletes a tag through
 * PermissionTagsCheckActivity and PermissionTagEditActivity, waiting after each step for the
 * server and the refetched list to agree.
 */
package com.teltalia.circle.ballgamecircle.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.rest.model.PermissionTag;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.adapter.ContactListAdapter;
import com.teltalia.circle.ballgamecircle.ui.circle.FeedTestBase;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.ui.contacts.PermissionTagsCheckActivity;
import com.teltalia.circle.ballgamecircle.ui.contacts.WithPermissionContactsCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 动态的可见范围与权限标签管理
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTagsTest extends FeedTestBase {

    /**
     * Builds a tag owned by me with a fresh id from store.newId(), members stored as user ids in
     * argument order, and registers it in store.tags under that id; with no members given the tag
     * is stored empty.
     */
    ServerStore.Tag tag(String name, ServerStore.User... members) {
        ServerStore.Tag tag = new ServerStore.Tag();
        tag.tag_id = store.newId();
        tag.tag_name = name;
        tag.user_id = me.id;
        tag.date = ServerStore.now();
        for (ServerStore.User member : members) tag.members.add(member.id);
        store.tags.put(tag.tag_id, tag);
        return tag;
    }

    @Test
    public void chooseWhoMaySeeAndSeeWhoCan() throws Exception {
        final ServerStore.Tag tag = tag("球友们", friend);
        final PermissionControlActivity activity = Robolectric.buildActivity(PermissionControlActivity.class).setup().get();
        // Tags load asynchronously; with one seeded tag the screen's appendSubTags reaches two
        // entries once loaded.
        waitFor("the tags", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.appendSubTags.size() == 2;
            }
        });
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        //“部分可见”下列出标签，选中一个
        item(list, 1).performClick();
        // Expanding row 1 grows the list to five rows, with the seeded tag at position 2.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("球友们", ((TextView) item(list, 2).findViewById(R.id.name_view)).getText().toString());
        item(list, 2).performClick();
        //标签列表页
        item(list, 3).performClick();
        // Runs the fragment transaction started by the click before its ListView is looked up.
        shadowOf(getMainLooper()).idle();
        ListView tags = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(1, tags.getAdapter().getCount());
        // Returns from the tag list page to the chooser so its confirm menu can be clicked.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.menu_confirm_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen tag comes back as the "auth" extra, with type 1 as the visibility kind.
        assertEquals(tag.tag_id, shadowOf(activity).getResultIntent().getStringExtra("auth"));
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("type", -1));

        //发出的动态：看谁能看
        ServerStore.Post post = store.addPost(me.id, "只给球友们看", "2020-01-01 10:00:00");
        // The post is limited the same way the picker reported: auth is the tag id and auth_type
        // "1".
        post.auth = tag.tag_id;
        post.auth_type = "1";
        final WithPermissionContactsCheckActivity who = Robolectric.buildActivity(WithPermissionContactsCheckActivity.class,
                new Intent().putExtra("mid", post.F_id).putExtra("showPermissionOn", true)).setup().get();
        final ListView contacts = (ListView) who.findViewById(R.id.contact_list_view);
        waitFor("who can see", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contacts.getAdapter().getCount() == 1;
            }
        });
        // Only the tag's one member, friend, may see the post.
        assertEquals(friend.id, ((com.teltalia.circle.ballgamecircle.rest.model.UserDetail) contacts.getAdapter().getItem(0)).getUser_id());
    }

    @Test
    public void manageTags() throws Exception {
        //首页存下的好友
        EContact contact = new EContact();
        contact.setUid(friend.id);
        contact.setNickname(friend.nickname());
        contact.setShip_status(3);
        // Stored in the local contact table before the tags screen opens.
        session.getEContactDao().insert(contact);
        final PermissionTagsCheckActivity activity = Robolectric.buildActivity(PermissionTagsCheckActivity.class).setup().get();
        final ListView tags = (ListView) activity.findViewById(R.id.list_view);
        activity.findViewById(R.id.menu_creation_view).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsListActivity.class.getName(), choose.getComponent().getClassName());
        // Creating a tag first asks for members in multi-selection mode.
        assertEquals(ContactListAdapter.MODE_MULTI_SELECTION, choose.getIntExtra("mode", 0));
        ArrayList<String> uids = new ArrayList<>();
        uids.add(friend.id);
        // Answering with friend's id makes the screen go straight on to start the tag edit screen.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putStringArrayListExtra("uids", uids));
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionTagEditActivity.class.getName(), create.getComponent().getClassName());

        save(create, "篮球队");
        waitFor("the new tag listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags.getAdapter().getCount() == 1;
            }
        });
        // The only tag in the store, since none were seeded in this test.
        final ServerStore.Tag tag = store.tags.values().iterator().next();
        assertEquals("篮球队", tag.tag_name);
        assertEquals(friend.id, tag.members.get(0));

        //点标签改名
        tags.performItemClick(null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(tag.tag_id, edit.getStringExtra("tag_id"));
        save(edit, "足球队");
        //列表页收到改名广播后重新取回标签：等取回的列表显示新名字再删，免得删除之后才到的旧列表把标签放回去
        waitFor("the renamed tag", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks the server's tag, the list's size and the list item's name, so both sides
                // show the rename before the delete starts.
                return "足球队".equals(tag.tag_name) && tags.getAdapter().getCount() == 1
                        && "足球队".equals(((PermissionTag) tags.getAdapter().getItem(0)).getTagName());
            }
        });

        //删除
        PermissionTagEditActivity delete = Robolectric.buildActivity(PermissionTagEditActivity.class, edit).setup().get();
        delete.findViewById(R.id.tag_del_view).performClick();
        waitFor("the tag deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.tags.isEmpty() && tags.getAdapter().getCount() == 0;
            }
        });
        // A successful delete finishes the edit screen.
        assertTrue(delete.isFinishing());
    }

    /**
     * Fills in and saves a tag edit screen built from the given intent, and returns only once that
     * screen finishes; the intent decides whether it creates a tag or edits the one named by
     * tag_id.
     */
    void save(Intent intent, String name) throws Exception {
        final PermissionTagEditActivity edit = Robolectric.buildActivity(PermissionTagEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.tag_name_edit_view)).setText(name);
        edit.findViewById(R.id.menu_save_view).performClick();
        waitFor("the tag saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
    }
}
