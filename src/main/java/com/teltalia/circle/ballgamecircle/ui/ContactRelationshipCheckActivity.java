/*
 * Shows a four-page swipeable screen, using the phone number string passed in the launching Intent
 * for two of the pages. A ViewPager backed by the inner adapter supplies one fragment per page,
 * and four menu views act as tabs. Tapping a tab moves the pager, and the pager's page-selected
 * callback moves the highlight, with preSelectedView tracking which tab is lit. The back key is
 * first offered to whichever PhoneContactsFragment registered itself through setSelectedFragment.
 * The activity closes only when that fragment declines the key or no fragment has registered.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactListFragment;
import com.teltalia.circle.ballgamecircle.ui.contacts.FriendshipRequestFragment;
import com.teltalia.circle.ballgamecircle.ui.contacts.PermissionTagsCheckActivity;
import com.teltalia.circle.ballgamecircle.ui.contacts.PhoneContactsFragment;

public class ContactRelationshipCheckActivity extends AppCompatActivity implements PhoneContactsFragment.BackHandlerInterface {

    ViewPager viewPager;

    private String userPhone;

    /**
     * preSelectedView is the tab currently highlighted, so each page change can clear exactly that
     * one view and keep a single tab selected.
     */
    View friendsCheckView, friendshipPendingCheckView, friendshipRequestCheckView, phoneContactsCheckView, preSelectedView;

    private PhoneContactsFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_relationship_check);
        // May be null when the extra is absent; it is handed unchanged to pages 1 and 2.
        userPhone = getIntent().getStringExtra("userPhone");
        mapLocalViews();
    }

    private void mapLocalViews() {
        // Routing the on-screen back view through onBackPressed lets a registered fragment
        // intercept it just like the hardware key.
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts the other activity without any extras, so userPhone is not passed along.
        findViewById(R.id.menu_tags_check_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactRelationshipCheckActivity.this, PermissionTagsCheckActivity.class));
            }
        });
        friendsCheckView = findViewById(R.id.menu_friends_view);
        // Highlights the first tab up front because the pager starts on page 0, so the highlight
        // is correct before any page change happens.
        friendsCheckView.setSelected(true);
        preSelectedView = friendsCheckView;
        friendshipPendingCheckView = findViewById(R.id.menu_friendship_pending_view);
        friendshipRequestCheckView = findViewById(R.id.menu_friendship_request_view);
        phoneContactsCheckView = findViewById(R.id.menu_phone_contacts_view);

        friendsCheckView.setOnClickListener(functionActionListener);
        friendshipPendingCheckView.setOnClickListener(functionActionListener);
        friendshipRequestCheckView.setOnClickListener(functionActionListener);
        phoneContactsCheckView.setOnClickListener(functionActionListener);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        RelationsPageAdapter adapter = new RelationsPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every case follows one pattern, and the isSelected guard skips work when the tab
                // is already lit. For example, if the friends tab is lit and page 2 is selected,
                // the request tab is lit, the friends tab is cleared, and preSelectedView then
                // points at the request tab.
                switch (position) {
                    case 0:
                        if (!friendsCheckView.isSelected()) {
                            friendsCheckView.setSelected(true);
                            if (preSelectedView != null)
                                preSelectedView.setSelected(false);
                            preSelectedView = friendsCheckView;
                        }
                        break;
                    case 1:
                        if (!friendshipPendingCheckView.isSelected()) {
                            friendshipPendingCheckView.setSelected(true);
                            if (preSelectedView != null)
                                preSelectedView.setSelected(false);
                            preSelectedView = friendshipPendingCheckView;
                        }
                        break;
                    case 2:
                        if (!friendshipRequestCheckView.isSelected()) {
                            friendshipRequestCheckView.setSelected(true);
                            if (preSelectedView != null)
                                preSelectedView.setSelected(false);
                            preSelectedView = friendshipRequestCheckView;
                        }
                        break;
                    case 3:
                        if (!phoneContactsCheckView.isSelected()) {
                            phoneContactsCheckView.setSelected(true);
                            if (preSelectedView != null)
                                preSelectedView.setSelected(false);
                            preSelectedView = phoneContactsCheckView;
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    View.OnClickListener functionActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the index mapping in onPageSelected. This listener only moves the pager, and
            // the highlight follows through the page-change callback.
            switch (v.getId()) {
                case R.id.menu_friends_view:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.menu_friendship_pending_view:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.menu_friendship_request_view:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.menu_phone_contacts_view:
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    };

    @Override
    public void setSelectedFragment(PhoneContactsFragment backHandledFragment) {
        this.selectedFragment = backHandledFragment;
    }

    @Override
    public void onBackPressed() {
        if (selectedFragment != null) {
            // A true result means the fragment handled the key, so the activity stays open.
            if (!selectedFragment.onBackPressed())
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * Creates fragments on demand through getItem. As a FragmentStatePagerAdapter it may destroy
     * pages far from the current one and rebuild them later from saved state.
     */
    class RelationsPageAdapter extends FragmentStatePagerAdapter {

        public RelationsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Pages 1 and 2 use the same fragment class and differ only by the boolean flag. Any
            // position outside 0 to 3 would return null.
            switch (position) {
                case 0:
                    fragment = new ContactListFragment();
                    break;
                case 1:
                    fragment = FriendshipRequestFragment.newInstance(false, userPhone);
                    break;
                case 2:
                    fragment = FriendshipRequestFragment.newInstance(true, userPhone);
                    break;
                case 3:
                    fragment = PhoneContactsFragment.newInstance("", "");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four tabs and the four cases in getItem, onPageSelected and the click
            // listener. Adding a page means updating all four.
            return 4;
        }
    }
}
