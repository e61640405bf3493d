/*
 * Shows a filter screen for ball-park comment searches and hands the chosen filters back to the
 * activity that opened it. onCreate reads a comma-separated "filter" code string from the intent,
 * initViews binds the views and loads the current user's saved location from the contact table,
 * updateViews pre-checks controls from the codes, and initData wires the click handlers. The three
 * sort checkboxes can be checked at most one at a time. The auth value comes from a picker dialog,
 * and the site comes from an area-choosing fragment placed in the content frame. On confirm, every
 * choice is returned as a string extra in a RESULT_OK intent.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.module.BPCommentActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @describe 球馆搜索筛选界面
 */
public class BPCommentFilterActivity extends FragmentActivity implements AreaChooseFragment.OnFragmentInteractionListener{
    private LinearLayout back_view;
    private RelativeLayout setting_location_view;
    private TextView tv_confirm_filter;
    private CheckBox cityCheckView;
    private CheckBox distance_check_view;
    private CheckBox rating_check_view;
    private CheckBox price_check_view;
    private Context context;
    private RelativeLayout rl_distance, rl_rating, rl_price, rl_auth;
    /**
     * Dialog type codes that switch the item list and title used in showSelect, and pick which
     * text view its selection listener writes to.
     */
    private final int SING_CHOICE_DIALOG_DISTANCE = 2;
    private final int SING_CHOICE_DIALOG_RATING = 3;
    private final int SING_CHOICE_DIALOG_PRICE = 4;
    private final int SING_CHOICE_DIALOG_AUTH = 5;
    private TextView tv_site, tv_auth;

    /**
     * Filled only on confirm, with the label for each sort checkbox's state, so they hold nothing
     * before the first confirm.
     */
    String distance, rating, price;
    /**
     * Holds at most one contact row, the one whose uid matches the socket service's current uid.
     */
    List<EContact> list = new ArrayList<>();
    /**
     * Last area reported by the area fragment through onAreaChosen, or empty if none was chosen.
     */
    String userArea = "";
    /**
     * Saved location of the current user's contact row; it stays null when no row matches.
     */
    String locationSetting;
    private FrameLayout content;
    String optionsFilterType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ball_park_comment_filter);
        // The intent extra is expected to hold codes such as "6,3,100|<area>"; updateViews splits
        // it on commas.
        optionsFilterType = getIntent().getStringExtra("filter");
        LogHelper.showLog("optionsFilterType=====================>" + optionsFilterType);
        // initViews must run before updateViews and initData, because both of them use the view
        // fields it assigns.
        initViews();
        updateViews(optionsFilterType);
        initData();
    }

    private void initViews() {
        context = this;
        content = (FrameLayout) findViewById(R.id.content);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        tv_confirm_filter = (TextView) findViewById(R.id.tv_confirm_filter);
        rl_distance = (RelativeLayout) findViewById(R.id.rl_distance);
        rl_rating = (RelativeLayout) findViewById(R.id.rl_rating);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        rl_auth = (RelativeLayout) findViewById(R.id.rl_auth);

        setting_location_view = (RelativeLayout) findViewById(R.id.setting_location_view);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        cityCheckView = (CheckBox) findViewById(R.id.city_check_view);
        distance_check_view = (CheckBox) findViewById(R.id.distance_check_view);
        rating_check_view = (CheckBox) findViewById(R.id.rating_check_view);
        price_check_view = (CheckBox) findViewById(R.id.price_check_view);

        EContactDao eContactDao = DaoManager.getInstance(this).getSession().getEContactDao();
        list.clear();
        // limit(1) keeps list to one entry at most, so get(0) on the next line is the only row
        // ever read.
        list.addAll(eContactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list());
        if (list.size() != 0) locationSetting = list.get(0).getLocation();
        // Switches the site display to city level. If the text names one of the listed cities, the
        // city box is checked and a three-token "A B C" value is cut to "A B". If the text is "无"
        // (none), the value is restored from the saved location instead.
        findViewById(R.id.filter_as_city_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String location = tv_site.getText().toString().trim();
                if (location.contains("北京") || location.contains("上海") || location.contains("重庆") || location.contains("天津") || location.contains("澳门") || location.contains("香港")) {
                    cityCheckView.setChecked(true);
                    String[] split = tv_site.getText().toString().split(" ");
                    if (split.length == 3) {
                        tv_site.setText(split[0] + " " + split[1]);
                    }
                } else if ("无".equals(location) && locationSetting != null) {
                    // For a saved location with a listed city, a three-token value is cut to two
                    // and the box is checked. Any other saved value is shown as is, and the box is
                    // left unchanged.
                    if (locationSetting.contains("北京") || locationSetting.contains("上海") || locationSetting.contains("重庆") || locationSetting.contains("天津") || locationSetting.contains("澳门") || locationSetting.contains("香港")) {
                        String[] split = locationSetting.split(" ");
                        if (split.length == 3) {
                            tv_site.setText(split[0] + " " + split[1]);
                            cityCheckView.setChecked(true);
                        } else {
                            tv_site.setText(locationSetting);
                        }
                    } else {
                        tv_site.setText(locationSetting);
                    }
                }
            }
        });
    }

    private void updateViews(String optionsFilterType) {
        // Each code is tested on its own, so they can appear in any order. For example, "6,100|上海
        // 上海" checks the distance box and sets the site to "上海 上海", and the city box is checked
        // because the value names 上海 and contains no "区".
        String[] split = optionsFilterType.split(",");
        for (String aSplit : split) {
            //6 离我最近
            if (aSplit.equals("6")) distance_check_view.setChecked(true);
            //5 按信用度
            if (aSplit.equals("5")) rating_check_view.setChecked(true);
            //4 按均价
            if (aSplit.equals("4")) price_check_view.setChecked(true);
            //3 已认证
            if (aSplit.equals("3")) tv_auth.setText("已认证");
            //100 地址设置（当地 & 选择城市）
            if (aSplit.contains("100|")) {
                // Because && binds tighter than ||, each city is paired with its own "no 区" check.
                // A value that contains 区 never checks the city box, whichever city it names.
                if (aSplit.contains("上海") && !aSplit.contains("区") ||
                        aSplit.contains("北京") && !aSplit.contains("区") ||
                        aSplit.contains("天津") && !aSplit.contains("区") ||
                        aSplit.contains("香港") && !aSplit.contains("区") ||
                        aSplit.contains("澳门") && !aSplit.contains("区") ||
                        aSplit.contains("重庆") && !aSplit.contains("区")) {
                    cityCheckView.setChecked(true);
                }
                // The site text keeps everything after removing the "100|" marker, and it is set
                // whether or not the city box was checked.
                tv_site.setText(aSplit.replace("100|", ""));
            }
        }
    }

    private void initData() {
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each sort row clears the other two boxes and then toggles its own. This keeps at most
        // one sort option checked, and clicking the checked row again leaves none checked.
        rl_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating_check_view.isChecked())
                    rating_check_view.setChecked(false);
                if (price_check_view.isChecked())
                    price_check_view.setChecked(false);
                distance_check_view.setChecked(!distance_check_view.isChecked());
            }
        });

        rl_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distance_check_view.isChecked())
                    distance_check_view.setChecked(false);
                if (price_check_view.isChecked())
                    price_check_view.setChecked(false);
                rating_check_view.setChecked(!rating_check_view.isChecked());
            }
        });

        rl_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distance_check_view.isChecked())
                    distance_check_view.setChecked(false);
                if (rating_check_view.isChecked())
                    rating_check_view.setChecked(false);
                price_check_view.setChecked(!price_check_view.isChecked());
            }
        });
        // Auth is the only row that opens the picker dialog. The dialog's choice is written into
        // tv_auth.
        rl_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelect(SING_CHOICE_DIALOG_AUTH);
            }
        });
        setting_location_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreChoose();
            }
        });
        // Turns each checkbox into its "by"/"not by" label, which means the caller always receives
        // all three keys.
        tv_confirm_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distance_check_view.isChecked()) {
                    distance = "离我最近";
                } else distance = "不按距离";
                if (rating_check_view.isChecked()) {
                    rating = "按信用度";
                } else rating = "不按信用度";
                if (price_check_view.isChecked()) {
                    price = "按均价";
                } else price = "不按均价";
                String auth = tv_auth.getText().toString().trim();
                // An empty auth text, for example when code 3 was absent and nothing was picked,
                // is sent as "全部" (all).
                if (TextUtils.isEmpty(auth)) auth = "全部";
                String site = tv_site.getText().toString();
                // The class given here only addresses the intent. setResult sends it back to
                // whichever activity started this one, and finish closes the screen.
                Intent i = new Intent(context, BPCommentActivity.class);
                i.putExtra("distance", distance);
                i.putExtra("rating", rating);
                i.putExtra("price", price);
                i.putExtra("auth", auth);
                i.putExtra("site", site);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * Replaces the content frame with a fresh area fragment. addToBackStack lets the back key pop
     * the fragment first instead of closing the activity.
     */
    private void openAreChoose() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 替换fragment;
        fragmentTransaction.replace(R.id.content, AreaChooseFragment.newInstance("", ""));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * 单选对话框
     *
     * @param type 对话框业务类型
     */
    private void showSelect(final int type) {
        // Both stay null if type matches no case, and they are passed to the builder that way.
        List<String> data = null;
        String title = null;
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        switch (type) {
            case SING_CHOICE_DIALOG_DISTANCE:
                String[] distance_items = new String[]{"不按距离", "离我最近"};
                data = Arrays.asList(distance_items);
                title = "距离";
                break;
            case SING_CHOICE_DIALOG_RATING:
                String[] rating_items = new String[]{"不按信用度", "按信用度"};
                data = Arrays.asList(rating_items);
                title = "信用度";
                break;
            case SING_CHOICE_DIALOG_PRICE:
                String[] price_items = new String[]{"不按均价", "按均价"};
                data = Arrays.asList(price_items);
                title = "均价";
                break;
            case SING_CHOICE_DIALOG_AUTH:
                String[] auth_items = new String[]{"已认证", "全部"};
                data = Arrays.asList(auth_items);
                title = "认证";
                break;
        }

        // setSelection(1) starts the picker on the second entry; for auth that is "全部".
        DataPickerDialog dialog = builder.setData(data)
                .setSelection(1)
                .setTitle(title)
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        // Only the auth type writes the chosen value back. For the other types, a
                        // selection changes nothing on screen.
                        switch (type) {
                            case SING_CHOICE_DIALOG_AUTH:
                                tv_auth.setText(itemValue);
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onAreaChosen(String area) {
        tv_site.setText(area);
        userArea = area;
    }
}
