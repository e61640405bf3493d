/*
 * Shows two pages of circle lists, one per tab (recommended and mine), plus a bottom options popup
 * for creating a group or opening a filter page. For logged-in users the activity also keeps a
 * stored filter option. onCreate first loads or creates that user's filter record (filter type
 * "3"), then mapLocalViews builds the pager, so the first page starts with the stored option. Each
 * list fragment the adapter creates or restores is added to ballTypeListener, and ball selections
 * and confirmed filters are passed to every fragment in it. Back presses go first to listFragment
 * and reach the activity only if that fragment doesn't consume them.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallKind;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSetting;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSettingDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.groups.GroupCreationActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class BallGameCircleActivity extends BallModuleActivity implements CircleListFragment.OnFragmentInteractionListener, BallGameOptionsChooseFragment.OnFragmentInteractionListener, BallGameFilterFragment.OnFragmentInteractionListener, CircleListFragment.BackHandlerInterface {

    ViewPager viewPager;
    View recommentCircleView;
    View mineCircleView;
    /**
     * True while page 0 (the recommend tab) is selected, which is also the starting page.
     * showOptionsDialog shows the filter entry only while this is true.
     */
    private boolean isMyGroup = true;
    /**
     * Default filter option, used when no stored record exists and when a confirmed option is
     * empty.
     */
    String optionsFilterType = "0";
    PopupWindow optionsWindow;
    EFilterSetting eFilterSetting;
    EFilterSettingDao eFilterSettingDao;

    /**
     * One listener serves every popup item, including the dim background view, which only
     * dismisses. After any click the popup is dismissed and the reference cleared, so the next
     * showOptionsDialog builds a fresh window.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.option_create_choose:
                    Intent i = new Intent(BallGameCircleActivity.this, GroupCreationActivity.class);
                    startActivity(i);
                    break;
                case R.id.option_filter_choose:
                    openFilterSettingPage();
                    break;
                case R.id.option_cancel:
                    optionsWindow.dismiss();
                    break;
            }

            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ball_game_circle);

        // Visitors get no DAO, so eFilterSettingDao stays null. openFilterSettingPage then skips
        // its query and onOptionArgsConfirmed skips saving.
        if(!SocketChatService.isVisitorLogin()) {
            eFilterSettingDao = DaoManager.getInstance(this).getSession().getEFilterSettingDao();
            // Looks up at most one row matching both the current uid and filter type "3".
            List<EFilterSetting> filterSettings = eFilterSettingDao.queryBuilder().where(EFilterSettingDao.Properties.Uid.eq(SocketChatService.getUid())).where(EFilterSettingDao.Properties.Filter_type.eq("3")).limit(1).build().list();
            if(filterSettings != null && filterSettings.size() > 0) {
                eFilterSetting = filterSettings.get(0);
                optionsFilterType = eFilterSetting.getSearch_filter_option();
                LogHelper.showLog("optionsFilterType========从数据库中拉取=============>"+optionsFilterType);
                for(CircleListFragment fragment : ballTypeListener) {
                    fragment.onFilterEnd(optionsFilterType);
                }
            } else {
                // On first use a record holding the default "0" is inserted, so later updates in
                // onOptionArgsConfirmed have a row to change.
                eFilterSetting = new EFilterSetting();
                eFilterSetting.setUid(SocketChatService.getUid());
                eFilterSetting.setSearch_filter_option(optionsFilterType);
                eFilterSetting.setFilter_type("3");
                eFilterSettingDao.insert(eFilterSetting);
            }
        }
        // Runs after the filter is loaded because the adapter's page 0 fragment reads
        // optionsFilterType when it is created.
        mapLocalViews();
    }

    @Override
    protected void mapLocalViews() {
        super.mapLocalViews();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new BallCirclesAdapter(getSupportFragmentManager()));
        recommentCircleView = findViewById(R.id.menu_recommend_view);
        // Marks the recommend tab as selected to match page 0, which the pager shows first.
        recommentCircleView.setSelected(true);
        mineCircleView = findViewById(R.id.menu_mine_view);

        recommentCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        mineCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the two tab views in opposite selected states and tracks isMyGroup. For
                // example, swiping to page 1 selects the mine tab, deselects recommend and sets
                // isMyGroup to false. The isSelected checks skip work when the tab is already
                // selected.
                switch (position) {
                    case 0:
                        if (!recommentCircleView.isSelected()) {
                            recommentCircleView.setSelected(true);
                            mineCircleView.setSelected(false);
                            isMyGroup = true;
                        }
                        break;
                    case 1:
                        if (!mineCircleView.isSelected()) {
                            mineCircleView.setSelected(true);
                            recommentCircleView.setSelected(false);
                            isMyGroup = false;
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.menu_circle_create_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGroupOptionList();
            }
        });
    }

    private void showGroupOptionList() {
        showOptionsDialog();
    }

    private void showOptionsDialog() {
        View submenu = getLayoutInflater().inflate(R.layout.fragment_ball_game_options_choose, null);
        submenu.findViewById(R.id.option_create_choose).setOnClickListener(actionsListener);
        TextView tvFilter = (TextView) submenu.findViewById(R.id.option_filter_choose);
        tvFilter.setOnClickListener(actionsListener);
        submenu.findViewById(R.id.option_cancel).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.half_dark_bg_view).setOnClickListener(actionsListener);

        // The filter entry is offered only on page 0; on page 1 it is removed from the layout.
        if (isMyGroup) {
            tvFilter.setVisibility(View.VISIBLE);
        } else {
            tvFilter.setVisibility(View.GONE);
        }
        optionsWindow = new PopupWindow(submenu,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with setOutsideTouchable lets touches outside the popup
        // dismiss it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        // dim the activity while the options popup is shown
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        // The same attributes object is reused, so dismissing the popup in any way restores full
        // opacity.
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onBallSelected(BallKind kindBaseball) {
        // pass to all circle list fragments
        for(CircleListFragment fragment : ballTypeListener) {
            fragment.onBallSelected(kindBaseball);
        }
    }

    @Override
    protected void onNoBallSelected() {
        for(CircleListFragment fragment : ballTypeListener) {
            fragment.onNoBallSelected();
        }
    }

    @Override
    public void onCircleLongChecked(int cid) {

    }

    /**
     * Called from the popup's filter entry and through the fragment listener interface.
     */
    @Override
    public void openFilterSettingPage() {
        // Re-reads the stored option so the filter page opens with the last saved value; visitors
        // keep the in-memory value.
        if (eFilterSettingDao != null) {
            List<EFilterSetting> filterSettings = eFilterSettingDao.queryBuilder().where(EFilterSettingDao.Properties.Uid.eq(SocketChatService.getUid())).where(EFilterSettingDao.Properties.Filter_type.eq("3")).limit(1).build().list();
            if(filterSettings != null && filterSettings.size() > 0) {
                eFilterSetting = filterSettings.get(0);
                optionsFilterType = eFilterSetting.getSearch_filter_option();
            }
        }
        // Adding the transaction to the back stack lets back close the filter page and return to
        // the lists.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, BallGameFilterFragment.newInstance(optionsFilterType, ""))
                .addToBackStack(null).commit();
    }

    @Override
    public void onOptionArgsConfirmed(String optionsFilterType) {
        // The parameter shadows the field, so the field optionsFilterType keeps its old value
        // here. An empty or null choice becomes "0" before it is passed to the fragments and
        // saved.
        if(TextUtils.isEmpty(optionsFilterType)) {
            optionsFilterType = "0";

        }
        LogHelper.showLog("optionsFilterType===========筛选成功============>"+optionsFilterType);

        for(CircleListFragment fragment : ballTypeListener) {
            fragment.onFilterEnd(optionsFilterType);
        }

        // Saves the option only for logged-in users whose record was loaded or created in
        // onCreate.
        if(!SocketChatService.isVisitorLogin() && eFilterSetting != null) {
            eFilterSetting.setSearch_filter_option(optionsFilterType);
            eFilterSettingDao.update(eFilterSetting);
        }
    }

    // listen to all fragments, use list. Currently only 2 fragments
    List<CircleListFragment> ballTypeListener = new ArrayList<CircleListFragment>();

    /**
     * Both pages are CircleListFragment instances. Page 0 is built with false and the current
     * filter option; page 1 is built with true and an empty option.
     */
    class BallCirclesAdapter extends FragmentStatePagerAdapter {

        public BallCirclesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CircleListFragment fragment = null;
            switch (position) {
                case 0:
                    // Page 0 receives optionsFilterType as it is when the adapter first asks for
                    // this page.
                    fragment = CircleListFragment.newInstance(false, optionsFilterType);
                    ballTypeListener.add(fragment);
                    break;
                case 1:
                    // Page 1 is also stored as listFragment, so it handles back presses until
                    // setSelectedFragment replaces it.
                    listFragment = CircleListFragment.newInstance(true, "");
                    ballTypeListener.add(listFragment);
                    fragment = listFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // getItem is not called for fragments the FragmentManager restores from saved state,
            // so they are registered here. The contains check stops freshly created fragments,
            // already added in getItem, from being added twice.
            if (item instanceof CircleListFragment && !ballTypeListener.contains(item)) {
                ballTypeListener.add((CircleListFragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            // Two pages, matching the recommend and mine tabs that switch between positions 0 and
            // 1.
            return 2;
        }
    }

    @Override
    public void setSelectedFragment(CircleListFragment backHandledFragment) {
        // Lets a fragment make itself the one that receives back presses first.
        this.listFragment = backHandledFragment;
    }

    CircleListFragment listFragment;

    @Override
    public void onBackPressed() {
        // If no fragment is set, or its onBackPressed returns false, the activity's default back
        // handling runs.
        if (listFragment == null || !listFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
