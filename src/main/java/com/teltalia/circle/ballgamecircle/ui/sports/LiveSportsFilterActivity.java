/*
 * Lets the user edit the filter options for a live sports listing and returns them to the caller
 * as a result. The incoming "filter" extra is a comma-separated list of codes that onCreate turns
 * into the sex label, the distance and rating check boxes and the site text. initViews must bind
 * the views before updateViews writes into them, and initData attaches the listeners last. The
 * site text can come from that extra, from the current user's stored location in the local contact
 * database, or from an AreaChooseFragment shown in the content container, which reports back
 * through onAreaChosen. Confirming packs the shown values into string extras, sets RESULT_OK and
 * finishes.
 */
package com.teltalia.circle.ballgamecircle.ui.sports;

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
import com.teltalia.circle.ballgamecircle.ui.module.CityInvitationActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveSportsFilterActivity extends FragmentActivity implements AreaChooseFragment.OnFragmentInteractionListener{

    private LinearLayout back_view;
    private TextView tv_confirm_filter;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_distance;
    private RelativeLayout rl_rating;
    private RelativeLayout setting_location_view;
    private TextView tv_sex;
    private TextView tv_distance;
    private TextView tv_rating;
    private TextView tv_site;
    private CheckBox cityCheckView;
    private CheckBox distance_check_view;
    private CheckBox rating_check_view;
    private FrameLayout content;
    /**
     * Raw comma-separated filter codes from the launching intent, read once in onCreate.
     */
    String optionsFilterType;
    /**
     * Keys passed to showSelect that choose the option list and decide which label the picked
     * value is written to.
     */
    private final int SING_CHOICE_DIALOG_SEX = 1;
    private final int SING_CHOICE_DIALOG_DISTANCE = 2;
    private final int SING_CHOICE_DIALOG_RATING = 3;
    private final int SING_CHOICE_DIALOG_TIME = 4;
    /**
     * Holds at most one row: the contact whose uid matches the socket service's current uid.
     */
    List<EContact> list = new ArrayList<>();
    /**
     * Stays null when no such contact row exists, which turns off the fallback in the city-filter
     * click handler.
     */
    String locationSetting;
    /**
     * Updated with each area reported through onAreaChosen.
     */
    String userArea = "";
    /**
     * Set on each confirm from the check boxes, to 离我最近 or 不按距离, and rating likewise, just before
     * both are put in the result.
     */
    String distance;
    String rating;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sports_filter);
        optionsFilterType = getIntent().getStringExtra("filter");
        LogHelper.showLog("optionsFilterType=====================>" + optionsFilterType);
        // Order matters: updateViews writes into views that initViews looks up, and initViews also
        // loads locationSetting before any click can reach the city handler.
        initViews();
        updateViews(optionsFilterType);
        initData();
    }

    private void initViews() {
        back_view = (LinearLayout) findViewById(R.id.back_view);
        tv_confirm_filter = (TextView) findViewById(R.id.tv_confirm_filter);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_distance = (RelativeLayout) findViewById(R.id.rl_distance);
        rl_rating = (RelativeLayout) findViewById(R.id.rl_rating);
        setting_location_view = (RelativeLayout) findViewById(R.id.setting_location_view);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_site = (TextView) findViewById(R.id.tv_site);
        cityCheckView = (CheckBox) findViewById(R.id.city_check_view);
        distance_check_view = (CheckBox) findViewById(R.id.distance_check_view);
        rating_check_view = (CheckBox) findViewById(R.id.rating_check_view);
        // Loads the current user's contact row so that its location can stand in when the site
        // label shows the none marker.
        EContactDao contactDao = DaoManager.getInstance(LiveSportsFilterActivity.this).getSession().getEContactDao();
        list.clear();
        list.addAll(contactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list());
        if (list.size()!=0){
            locationSetting = list.get(0).getLocation();
        }

        // For municipalities and special regions, filter by city: drop the district part of "province city district"
        findViewById(R.id.filter_as_city_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The split below turns a three-part "X Y Z" into "X Y". Strings with any other
                // number of parts are left as they are, but the box is still checked.
                String location = tv_site.getText().toString().trim();
                if (location.contains("北京")||location.contains("上海")||location.contains("重庆")||location.contains("天津")||location.contains("澳门")||location.contains("香港")){
                        cityCheckView.setChecked(true);
                        String[] split1 = tv_site.getText().toString().split(" ");
                        if (split1.length == 3) {
                            tv_site.setText(split1[0] + " " + split1[1]);
                        }
                }else if ("无".equals(location) && locationSetting != null){
                    if (locationSetting.contains("北京")||locationSetting.contains("上海")||locationSetting.contains("重庆")||locationSetting.contains("天津")||locationSetting.contains("澳门")||locationSetting.contains("香港")) {
                        String[] split1 = locationSetting.split(" ");
                        if (split1.length == 3) {
                            tv_site.setText(split1[0] + " " + split1[1]);
                            cityCheckView.setChecked(true);
                        } else {
                            tv_site.setText(locationSetting);
                        }
                    }else {
                        tv_site.setText(locationSetting);
                    }
                }
            }
        });
    }

    /**
     * Each code is tested on its own, so one list may set several fields, and "1" and "2" both
     * write the sex label, so the later one wins. For an item containing "100|", that marker is
     * removed and the rest shown as the site. Example: "2,5,100|北京 北京" gives sex 女, a checked
     * rating box, site "北京 北京" and a checked city box, because a listed city appears and 区 does
     * not. && binds tighter than ||, so each city is paired with its own no-区 test.
     */
    private void updateViews(String optionsFilterType) {
        String[] filters = optionsFilterType.split(",");
        for (String item:filters) {
            if (item.equals("1")){
                tv_sex.setText("男");
            }
            if (item.equals("2")){
                tv_sex.setText("女");
            }
            if (item.equals("6")){
                distance_check_view.setChecked(true);
            }if (item.equals("5")){
                rating_check_view.setChecked(true);
            }if (item.contains("100|")){
                if (item.contains("上海") && !item.contains("区")|| item.contains("北京") && !item.contains("区")||
                        item.contains("天津") && !item.contains("区") || item.contains("香港") && !item.contains("区")
                        || item.contains("澳门") && !item.contains("区") || item.contains("重庆") && !item.contains("区")) {
                    cityCheckView.setChecked(true);
                }
                tv_site.setText(item.replace("100|",""));
            }
        }

    }

    private void initData() {
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rl_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelect(SING_CHOICE_DIALOG_SEX);
            }
        });

        // The distance and rating boxes exclude each other: tapping one row clears the other
        // before toggling its own, so after any tap at most one is checked.
        rl_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rating_check_view.isChecked()){
                    rating_check_view.setChecked(false);
                }
                distance_check_view.setChecked(!distance_check_view.isChecked());
            }
        });

        rl_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (distance_check_view.isChecked()){
                    distance_check_view.setChecked(false);
                }
                rating_check_view.setChecked(!rating_check_view.isChecked());
            }
        });

        setting_location_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAreChoose();
            }
        });

        tv_confirm_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty sex label is sent as 全部, so the caller always receives a value.
                // Distance and rating come from the check boxes as fixed label strings.
                String sex = tv_sex.getText().toString().trim();
                if (TextUtils.isEmpty(sex)) {
                    sex = "全部";
                }
                if (distance_check_view.isChecked()){
                    distance="离我最近";
                }else distance = "不按距离";
                if (rating_check_view.isChecked()){
                    rating = "按信用度";
                }else rating = "不按信用度";
                String site = tv_site.getText().toString();

                // setResult hands this intent back to whichever activity started this one for a
                // result; the class set on it does not launch anything here.
                Intent intent = new Intent(LiveSportsFilterActivity.this, CityInvitationActivity.class);
                intent.putExtra("sex", sex);
                intent.putExtra("distance", distance);
                intent.putExtra("rating", rating);
                intent.putExtra("site", site);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Replaces whatever is in the content container with a new area chooser and puts the
     * transaction on the back stack, so pressing back returns to the filter form instead of
     * leaving the activity.
     */
    private void openAreChoose() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, AreaChooseFragment.newInstance("",""))
                .addToBackStack(null).commit();
    }

    /**
     * Builds a single-choice picker for the given type with index 1 preselected, the second entry,
     * e.g. 女 for sex. Any other type leaves data and title null. The chosen value is written back
     * to the label that matches the same type.
     */
    private void showSelect(final int type) {
        List<String> data = null;
        String title = null;
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        switch (type) {
            case SING_CHOICE_DIALOG_SEX:
                data = Arrays.asList("男", "女", "全部");
                title = "性别";
                break;
            case SING_CHOICE_DIALOG_DISTANCE:
                data = Arrays.asList("不按距离","离我最近");
                title = "距离";
                break;
            case SING_CHOICE_DIALOG_RATING:
                data = Arrays.asList("不按信用度","按信用度");
                title = "信用度";
                break;
            default:
                break;
        }

        DataPickerDialog dialog = builder.setData(data)
                .setSelection(1)
                .setTitle(title)
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        switch (type) {
                            case SING_CHOICE_DIALOG_SEX:
                                tv_sex.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_DISTANCE:
                                tv_distance.setText(itemValue);
                                break;
                            case SING_CHOICE_DIALOG_RATING:
                                tv_rating.setText(itemValue);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create();

        dialog.show();
    }

    @Override
    public void onAreaChosen(String area) {
        tv_site.setText(area);
        userArea = area;
    }
}
