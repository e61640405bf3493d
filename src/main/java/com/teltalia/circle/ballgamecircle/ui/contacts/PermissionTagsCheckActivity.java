/*
 * Hosts PermissionTagsCheckFragment and, when it asks to create a tag, opens ContactsListActivity
 * in mode 2 for a result. A successful pick passes the returned uids on to
 * PermissionTagEditActivity as member_uids.
 */
package com.teltalia.circle.ballgamecircle.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.publish.PermissionTagEditActivity;
import com.teltalia.circle.ballgamecircle.ui.publish.PermissionTagsCheckFragment;

public class PermissionTagsCheckActivity extends AppCompatActivity implements PermissionTagsCheckFragment.OnFragmentInteractionListener {

    final int REQUEST_CHOOSE_CONTACTS = 112;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_tags_check);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so no second copy is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new PermissionTagsCheckFragment())
                    .commit();
        }
    }

    @Override
    public void openTagCreationPage() {
        Intent i = new Intent(this, ContactsListActivity.class);
        i.putExtra("mode", 2);
        startActivityForResult(i, REQUEST_CHOOSE_CONTACTS);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; data is read only when the result is RESULT_OK.
        if(resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CHOOSE_CONTACTS:
                Intent i = new Intent(this, PermissionTagEditActivity.class);
                i.putExtra("member_uids", data.getStringArrayListExtra("uids"));
                startActivity(i);
        }
    }
}
