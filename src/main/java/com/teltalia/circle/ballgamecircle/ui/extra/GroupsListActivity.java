/*
 * Shows a GroupsListFragment built from intent extras and, in mode 2, returns the chosen ids to
 * the caller. onCreate reads the extras first, then wires the header buttons, then places the
 * fragment in sub_content. The "disclude" list, mode and knowledge flag are passed to the
 * fragment. When confirm is tapped, the fragment's selection goes back to the caller as "uids"
 * with RESULT_OK.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;

import java.util.ArrayList;

public class GroupsListActivity extends AppCompatActivity {

    int mode;
    String from;
    boolean knowledge;

    GroupsListFragment contactListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groups_list);

        // A missing extra defaults mode to 0. It must be read before mapLocalViews, which uses it
        // to decide whether the confirm button shows.
        mode = getIntent().getIntExtra("mode", 0);
        from = getIntent().getStringExtra("from");
        knowledge = getIntent().getBooleanExtra("knowledge", false);

        mapLocalViews();

        // The confirm listener reads this field only when tapped, which is after this assignment.
        contactListFragment
                = GroupsListFragment.newInstance(getIntent().getStringArrayListExtra("disclude"), mode, knowledge);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sub_content, contactListFragment).commit();
    }

    private void mapLocalViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Outside mode 2 the confirm button is hidden, so leaving by back sets no result and the
        // caller gets the default cancelled one.
        if (mode != 2)
            findViewById(R.id.menu_confirm_view).setVisibility(View.GONE);
        else
            findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> targets = contactListFragment.getSelectedContactIds();
                    // With nothing selected the tap is ignored and the activity stays open.
                    if (targets.size() > 0) {
                        if (mode == 2) {
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("uids", targets);
                            setResult(Activity.RESULT_OK, intent);
                        }

                        finish();
                    }
                }
            });
    }
}
