/*
 * Hosts ContactListFragment and turns the user's choice into an activity result. The "mode",
 * "from", "knowledge" and "disclude" extras set the behaviour, and mode and the exclusions are
 * passed on to the fragment. In mode 2 the confirm menu returns the selected uids as "uids". In
 * other modes the menu is hidden and a single selection from the adapter returns one "uid", asking
 * for confirmation first when "from" is "sendPic".
 */
package com.teltalia.circle.ballgamecircle.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.ui.adapter.ContactListAdapter;

import java.util.ArrayList;

public class ContactsListActivity extends AppCompatActivity implements ContactListAdapter.OnContactActionListener{
    boolean knowledge;
    ContactListFragment contactListFragment;
    int mode;
    String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);

        knowledge = getIntent().getBooleanExtra("knowledge", false);
        mode = getIntent().getIntExtra("mode", 0);
        from = getIntent().getStringExtra("from");

        // Runs before the fragment is created; this works because the confirm click reads
        // contactListFragment only when it is tapped.
        mapLocalViews();
        contactListFragment = ContactListFragment.newInstance(getIntent().getStringArrayListExtra("disclude"), mode);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.sub_content, contactListFragment)
                .commit();
    }

    private void mapLocalViews(){
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(mode != 2)
            findViewById(R.id.menu_confirm_view).setVisibility(View.GONE);
        else findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> targets = contactListFragment.getSelectedContactIds();
                // An empty selection keeps the activity open and sets no result.
                if(targets.size() > 0) {
                    if(mode == 2){
                        Intent i=  new Intent();
                        i.putStringArrayListExtra("uids", targets);
                        setResult(Activity.RESULT_OK, i);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void OnContactSelected(final EContact contact) {
        if("sendPic".equals(from)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("发送至");
            // The dialog message depends on the knowledge flag, which picks the wording for a
            // knowledge post or a picture.
            if(knowledge)
            builder.setMessage("确定要将此知识贴发送给" + contact.getNickname() + "吗？");
            else
            builder.setMessage("确定要将此图片发送给" + contact.getNickname() + "吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();
                    i.putExtra("uid", contact.getUid());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            });
            // Cancelling only closes the dialog, so the activity stays open for another choice.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }else {
            // For any other caller the chosen uid is returned at once, with no confirmation.
            Intent i = new Intent();
            i.putExtra("uid", contact.getUid());
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }
}
