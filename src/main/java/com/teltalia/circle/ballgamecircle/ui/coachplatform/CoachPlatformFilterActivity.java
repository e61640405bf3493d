/*
 * Lets the user set coach-list filters and hands them back to the caller as a result Intent.
 * onCreate reads a comma-separated code string from the "filter" extra, builds the views, ticks
 * the matching checkboxes and labels in updateViews, and then wires the click handlers in
 * initData. The six ordering rows (distance, rating, price, time, score, count) act as one
 * exclusive group. Sex and auth are picked through DataPickerDialog. The site comes from
 * AreaChooseFragment via onAreaChosen or from the user's saved contact location. On confirm, every
 * checkbox and label is turned into a fixed text value and returned with setResult.
 */
package com.teltalia.circle.ballgamecircle.ui.coachplatform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.teltalia.circle.ballgamecircle.ui.module.CoachPlatformActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements AreaChooseFragment.OnFragmentInteractionListener so that the fragment shown by
 * openAreChoose can report the picked area back through onAreaChosen.
 */
public class CoachPlatformFilterActivity extends FragmentActivity implements AreaChooseFragment.OnFragmentInteractionListener {
    private Context context;
    private RelativeLayout rl_sex, rl_distance, rl_rating, rl_price, rl_time, rl_score, rl_count, rl_auth;
    private TextView tv_confirm_filter, tv_sex, tv_distance, tv_price, tv_rating, tv_score, tv_count, tv_time, tv_auth;
    private LinearLayout back_view;
    private RelativeLayout setting_location_view;
    /**
     * optionsFilterType is taken from the launch Intent. The six other strings are assigned only
     * inside the confirm click handler, just before they are put into the result Intent.
     */
    String distance, rating, price, time, count, score, optionsFilterType;
    private CheckBox distance_check_view, rating_check_view, price_check_view, time_check_view, count_check_view, score_check_view;
    private TextView tv_site;
    private CheckBox cityCheckView;
    private FrameLayout content;
    /**
     * Holds the current user's EContact row from the query in initViews. Because that query uses
     * limit(1), the list has zero or one element.
     */
    List<EContact> list = new ArrayList<>();
    /**
     * Type keys for showSelect, used both to build the dialog and to route the chosen value. Only
     * SEX and AUTH are passed to showSelect by the click handlers here.
     */
    private final int SING_CHOICE_DIALOG_DISTANCE = 2;
    private final int SING_CHOICE_DIALOG_RATING = 3;
    private final int SING_CHOICE_DIALOG_PRICE = 4;
    private final int SING_CHOICE_DIALOG_TIME = 5;
    private final int SING_CHOICE_DIALOG_SEX = 6;
    private final int SING_CHOICE_DIALOG_SCORE = 7;
    private final int SING_CHOICE_DIALOG_COUNT = 8;
    private final int SING_CHOICE_DIALOG_AUTH = 9;
    /**
     * Last area reported by onAreaChosen; it stays empty until the user picks one in
     * AreaChooseFragment.
     */
    String userArea = "";
    /**
     * Saved location of the current user's contact row; it stays null when no row exists, which
     * disables the "无" branch of the city click handler.
     */
    String locationSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_platform_filter);
        // Comma-separated filter codes, e.g. "6,1". getStringExtra returns null when the caller
        // did not set "filter", and updateViews splits this value directly.
        optionsFilterType = getIntent().getStringExtra("filter");
        LogHelper.showLog("optionsFilterType=====================>" + optionsFilterType);

        initViews();

        // Must run after initViews, because updateViews writes to the checkbox and TextView fields
        // that initViews looks up.
        updateViews(optionsFilterType);

        // Handlers are attached only after updateViews has set the starting state, so that state
        // comes from the Intent and not from user clicks.
        initData();
    }

    private void initViews() {
        context = this;
        content = (FrameLayout) findViewById(R.id.content);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        tv_confirm_filter = (TextView) findViewById(R.id.tv_confirm_filter);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_distance = (RelativeLayout) findViewById(R.id.rl_distance);
        rl_rating = (RelativeLayout) findViewById(R.id.rl_rating);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        rl_score = (RelativeLayout) findViewById(R.id.rl_score);
        rl_count = (RelativeLayout) findViewById(R.id.rl_count);
        rl_auth = (RelativeLayout) findViewById(R.id.rl_auth);
        setting_location_view = (RelativeLayout) findViewById(R.id.setting_location_view);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        cityCheckView = (CheckBox) findViewById(R.id.city_check_view);
        time_check_view = (CheckBox) findViewById(R.id.time_check_view);
        price_check_view = (CheckBox) findViewById(R.id.price_check_view);
        distance_check_view = (CheckBox) findViewById(R.id.distance_check_view);
        rating_check_view = (CheckBox) findViewById(R.id.rating_check_view);
        count_check_view = (CheckBox) findViewById(R.id.count_check_view);
        score_check_view = (CheckBox) findViewById(R.id.score_check_view);

        // Looks up the contact row whose Uid equals SocketChatService.getUid(); list is cleared
        // first so a repeated call cannot hold two rows.
        EContactDao eContactDao = DaoManager.getInstance(this).getSession().getEContactDao();
        list.clear();
        list.addAll(eContactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list());
        if (list.size() != 0) {
            locationSetting = list.get(0).getLocation();
        }
        // City-level filter: if the site text names one of the six listed cities, the box is
        // ticked and a three-part "A B C" site is cut to "A B". If the site is "无" and a saved
        // location exists, the saved location fills the field instead.
        findViewById(R.id.filter_as_city_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String location = tv_site.getText().toString().trim();
                if (location.contains("北京") || location.contains("上海") || location.contains("重庆") || location.contains("天津") || location.contains("澳门")
                        || location.contains("香港")) {
                    cityCheckView.setChecked(true);
                    // The split uses the untrimmed text on single spaces; only exactly three
                    // tokens are cut, so "A B" or "A B C D" stays as it is while the box is still
                    // ticked.
                    String[] split = tv_site.getText().toString().split(" ");
                    if (split.length == 3) {
                        tv_site.setText(split[0] + " " + split[1]);
                    }
                } else if ("无".equals(location) && locationSetting != null) {
                    if (locationSetting.contains("北京") || locationSetting.contains("上海") || locationSetting.contains("重庆") || locationSetting.contains("天津") || locationSetting.contains
                            ("澳门") || locationSetting.contains("香港")) {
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
        // Each code is matched exactly: 1/2 set sex, 3 sets auth, 4 score, 5 rating, 6 distance, 7
        // time, 8 price, 9 count. Example: "7,2" ticks time and shows "女". If both 1 and 2 appear,
        // the later token wins because tv_sex is overwritten.
        String[] filters = optionsFilterType.split(",");
        for (String item : filters) {
            if (item.equals("7")) {
                time_check_view.setChecked(true);
            }
            if (item.equals("1")) {
                tv_sex.setText("男");
            }

            if (item.equals("2")) {
                tv_sex.setText("女");
            }

            if (item.equals("3")) {
                tv_auth.setText("已认证");
            }

            if (item.equals("4")) {
                score_check_view.setChecked(true);
            }

            if (item.equals("6")) {
                distance_check_view.setChecked(true);
            }

            if (item.equals("5")) {
                rating_check_view.setChecked(true);
            }

            if (item.equals("8")) {
                price_check_view.setChecked(true);
            }

            if (item.equals("9")) {
                count_check_view.setChecked(true);
            }
            // "100|" prefixes the chosen site
            if (item.contains("100|")) {
                // The city box is ticked only for a listed city name with no "区" in the item, i.e.
                // a city-level site without a district part.
                if ((item.contains("上海") && !item.contains("区"))
                        || (item.contains("北京") && !item.contains("区"))
                        || (item.contains("天津") && !item.contains("区"))
                        || (item.contains("香港") && !item.contains("区"))
                        || (item.contains("澳门") && !item.contains("区"))
                        || (item.contains("重庆") && !item.contains("区"))) {
                    cityCheckView.setChecked(true);
                }
                // Every "100|" in the item is removed, and the rest becomes the site text.
                tv_site.setText(item.replace("100|", ""));
            }
        }
    }

    private void initData() {
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FragmentActivity.onBackPressed pops the fragment back stack first, so with
                // AreaChooseFragment open this closes the area chooser and not the filter screen.
                CoachPlatformFilterActivity.this.onBackPressed();
            }
        });

        // Each ordering row first unticks the other five ordering checkboxes and then flips its
        // own. After any row click at most one of the six is ticked, and clicking an already
        // ticked row leaves none ticked.
        rl_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating_check_view.isChecked()) {
                    rating_check_view.setChecked(false);
                }

                if (time_check_view.isChecked()) {
                    time_check_view.setChecked(false);
                }

                if (price_check_view.isChecked()) {
                    price_check_view.setChecked(false);
                }

                if (count_check_view.isChecked()) {
                    count_check_view.setChecked(false);
                }

                if (score_check_view.isChecked()) {
                    score_check_view.setChecked(false);
                }

                // Flips the row's own state; this must come after the clearing above, because this
                // box is not in the cleared set.
                distance_check_view.setChecked(!distance_check_view.isChecked() ? true : false);
            }
        });

        // Sex and auth use a picker dialog; the chosen text is written into tv_sex or tv_auth and
        // read back on confirm.
        rl_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelect(SING_CHOICE_DIALOG_SEX);
            }
        });
        rl_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelect(SING_CHOICE_DIALOG_AUTH);

            }
        });

        // Same exclusive pattern as the distance row, with rating as the toggled box.
        rl_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distance_check_view.isChecked()) {
                    distance_check_view.setChecked(false);
                }

                if (time_check_view.isChecked()) {
                    time_check_view.setChecked(false);
                }

                if (price_check_view.isChecked()) {
                    price_check_view.setChecked(false);
                }

                if (count_check_view.isChecked()) {
                    count_check_view.setChecked(false);
                }

                if (score_check_view.isChecked()) {
                    score_check_view.setChecked(false);
                }

                rating_check_view.setChecked(!rating_check_view.isChecked() ? true : false);
            }
        });

        // Same exclusive pattern, with price as the toggled box.
        rl_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distance_check_view.isChecked()) {
                    distance_check_view.setChecked(false);
                }

                if (time_check_view.isChecked()) {
                    time_check_view.setChecked(false);
                }

                if (rating_check_view.isChecked()) {
                    rating_check_view.setChecked(false);
                }

                if (count_check_view.isChecked()) {
                    count_check_view.setChecked(false);
                }

                if (score_check_view.isChecked()) {
                    score_check_view.setChecked(false);
                }
                price_check_view.setChecked(!price_check_view.isChecked() ? true : false);
            }
        });

        // Same exclusive pattern, with time as the toggled box.
        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distance_check_view.isChecked()) {
                    distance_check_view.setChecked(false);
                }

                if (price_check_view.isChecked()) {
                    price_check_view.setChecked(false);
                }

                if (rating_check_view.isChecked()) {
                    rating_check_view.setChecked(false);
                }

                if (count_check_view.isChecked()) {
                    count_check_view.setChecked(false);
                }

                if (score_check_view.isChecked()) {
                    score_check_view.setChecked(false);
                }
                time_check_view.setChecked(!time_check_view.isChecked() ? true : false);
            }
        });

        // Opens AreaChooseFragment over the form; its result arrives in onAreaChosen.
        setting_location_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreChoose();
            }
        });

        // Same exclusive pattern, with score as the toggled box.
        rl_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distance_check_view.isChecked()) {
                    distance_check_view.setChecked(false);
                }

                if (price_check_view.isChecked()) {
                    price_check_view.setChecked(false);
                }

                if (rating_check_view.isChecked()) {
                    rating_check_view.setChecked(false);
                }

                if (count_check_view.isChecked()) {
                    count_check_view.setChecked(false);
                }

                if (time_check_view.isChecked()) {
                    time_check_view.setChecked(false);
                }
                score_check_view.setChecked(!score_check_view.isChecked() ? true : false);
            }
        });

        // Same exclusive pattern, with count as the toggled box.
        rl_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distance_check_view.isChecked()) {
                    distance_check_view.setChecked(false);
                }

                if (price_check_view.isChecked()) {
                    price_check_view.setChecked(false);
                }

                if (rating_check_view.isChecked()) {
                    rating_check_view.setChecked(false);
                }

                if (score_check_view.isChecked()) {
                    score_check_view.setChecked(false);
                }

                if (time_check_view.isChecked()) {
                    time_check_view.setChecked(false);
                }


                count_check_view.setChecked(!count_check_view.isChecked() ? true : false);
            }
        });

        // Builds the result: each of the six ordering checkboxes becomes a fixed positive or
        // negative label (the same pairs listed in showSelect). Sex and auth come from their
        // TextViews, and the site text is passed as shown.
        tv_confirm_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (distance_check_view.isChecked()) {
                    distance = "离我最近";
                } else {
                    distance = "不按距离";
                }

                if (rating_check_view.isChecked()) {
                    rating = "按信用度";
                } else {
                    rating = "不按信用度";
                }

                if (price_check_view.isChecked()) {
                    price = "按均价";
                } else {
                    price = "不按均价";
                }

                if (time_check_view.isChecked()) {
                    time = "按时间";
                } else {
                    time = "不按时间";
                }

                String sex = tv_sex.getText().toString().trim();
                // An empty sex label, e.g. when updateViews saw neither code 1 nor 2 and no pick
                // was made, is sent as "全部" so the caller always gets text.
                if (TextUtils.isEmpty(sex)) {
                    sex = "全部";
                }

                String auth = tv_auth.getText().toString().trim();
                // The same default applies to auth when code 3 was absent and nothing was picked.
                if (TextUtils.isEmpty(auth)) {
                    auth = "全部";
                }

                if (count_check_view.isChecked()) {
                    count = "按出师数";
                } else {
                    count = "不按出师数";
                }

                if (score_check_view.isChecked()) {
                    score = "按综合评分";
                } else {
                    score = "不按综合评分";
                }

                // Not trimmed and not checked, so the caller may receive a placeholder such as "无"
                // or an empty string.
                String site = tv_site.getText().toString();

                // The component is set, but the Intent is only handed to setResult here; it
                // carries the extras back to whoever started this activity for a result.
                Intent intent = new Intent(CoachPlatformFilterActivity.this.context,
                        CoachPlatformActivity.class);
                intent.putExtra("time", time);
                intent.putExtra("distance", distance);
                intent.putExtra("rating", rating);
                intent.putExtra("sex", sex);
                intent.putExtra("price", price);
                intent.putExtra("count", count);
                intent.putExtra("score", score);
                intent.putExtra("auth", auth);
                intent.putExtra("site", site);
                // -1 is Activity.RESULT_OK; finish then delivers the Intent to the caller's
                // onActivityResult.
                CoachPlatformFilterActivity.this.setResult(-1, intent);
                CoachPlatformFilterActivity.this.finish();
            }
        });
    }

    private void openAreChoose() {
        // newInstance is called with two empty strings for its two parameters.
        AreaChooseFragment selectPersonalDetailFragment = AreaChooseFragment.newInstance("", "");
        // replace puts the fragment into the R.id.content frame, and addToBackStack lets Back
        // remove it and show the form again.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, selectPersonalDetailFragment).addToBackStack(null).commit();
    }

    /**
     * Builds the options and title for the given type, then shows a DataPickerDialog. Any type
     * outside the eight constants leaves data and title null.
     */
    private void showSelect(final int type) {
        List<String> data = null;
        String title = null;
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        switch (type) {
            case SING_CHOICE_DIALOG_AUTH:
                data = Arrays.asList("已认证", "全部");
                title = "认证";
                break;
            case SING_CHOICE_DIALOG_DISTANCE:
                data = Arrays.asList("不按距离", "离我最近");
                title = "距离";
                break;
            case SING_CHOICE_DIALOG_RATING:
                data = Arrays.asList("不按信用度", "按信用度");
                title = "信用度";
                break;
            case SING_CHOICE_DIALOG_PRICE:
                data = Arrays.asList("不按均价", "按均价");
                title = "均价";
                break;
            case SING_CHOICE_DIALOG_TIME:
                data = Arrays.asList("不按时间", "按时间");
                title = "时间";
                break;
            case SING_CHOICE_DIALOG_SEX:
                data = Arrays.asList("男", "女", "全部");
                title = "性别";
                break;
            case SING_CHOICE_DIALOG_SCORE:
                data = Arrays.asList("不按综合评分", "按综合评分");
                title = "综合评分";
                break;
            case SING_CHOICE_DIALOG_COUNT:
                data = Arrays.asList("不按出师数", "按出师数");
                title = "出师数";
                break;
        }

        // Every type passes 1 to setSelection, whatever the number of options; auth has two and
        // sex has three.
        DataPickerDialog dialogs = builder.setData(data)
                .setSelection(1)
                .setTitle(title)
                .setOnDataSelectedListener(new DataPickerDialog
                        .OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        // Routes the picked text to the TextView for the same type that was used
                        // to build the dialog. Of these, only tv_auth and tv_sex are assigned in
                        // initViews, and those are the two types the click handlers use.
                        switch (type) {
                            case SING_CHOICE_DIALOG_AUTH:
                                tv_auth.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_DISTANCE:
                                tv_distance.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_RATING:
                                tv_rating.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_PRICE:
                                tv_price.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_TIME:
                                tv_time.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_SEX:
                                tv_sex.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_SCORE:
                                tv_score.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_COUNT:
                                tv_count.setText(itemValue);
                                break;
                        }
                    }
                }).create();

        dialogs.show();
    }

    @Override
    public void onAreaChosen(String location) {
        tv_site.setText(location);
        userArea = location;

    }

}
