/*
 * Holds a friend-search filter screen that edits one comma-separated option string, filterArgs,
 * and hands it back to the host activity on confirm. The string arrives through newInstance, and
 * updatePreSelections turns its tokens into checkbox states and location text. Clicks on the
 * option rows go through actionListener, which keeps the boxes in step and edits the string
 * through addOptionArgs and removeOptionArgs. Any location token, written as "100|" plus the
 * location text, is rebuilt from location_view only when the user confirms. A bottom popup fills
 * three chained wheels, country then province then area, from the local database.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELArea;
import com.teltalia.circle.ballgamecircle.model.dao.ELCountry;
import com.teltalia.circle.ballgamecircle.model.dao.ELProvince;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.widget.VerticalWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for choosing friend search filters (activity, gender, location).
 * Activities that contain this fragment must implement the
 * {@link FriendSearchFilterFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FriendSearchFilterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FriendSearchFilterFragment extends Fragment {
    /**
     * Bundle keys used by newInstance and read back in onCreate; the value under ARG_PARAM1
     * becomes filterArgs.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Reused buffer for the single contact row queried in onCreateView; it is cleared before each
     * query so an older result never lingers.
     */
    List<EContact> list = new ArrayList<>();
    VerticalWheelView level1View, level2View, level3View;
    Activity context;
    /**
     * 所在城市或地区
     */
    TextView location_view;
    /**
     * locationSetting is the location stored on the current user's contact row, or null if no row
     * was found; the city option uses it as a fallback.
     */
    String userArea, locationSetting;
    CheckBox activateCheckView, maleCheckView, femaleCheckView, countryCheckView, cityCheckView;
    /**
     * Shared click handler for every option row; the row id picks the branch, and each branch sets
     * the related checkboxes and filterArgs together.
     */
    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_as_active_view:
                    // The state is read before toggling, so preStatus true means the user is
                    // switching the active option off.
                    boolean preStatus = activateCheckView.isChecked();
                    activateCheckView.setChecked(!preStatus);
                    if (preStatus) {
                        removeOptionArgs("6");
                    } else {
                        maleCheckView.setChecked(false);
                        femaleCheckView.setChecked(false);
                        // Turning active on resets the string to "0" and then adds "6", so
                        // "1,100|A B" becomes "0,6"; the location token is dropped here but comes
                        // back on confirm from location_view.
                        cleanOptionArgs();
                        addOptionArgs("6");
                    }
                    break;
                case R.id.filter_as_city_view:
                    // If the current location text contains one of the six listed city names, the
                    // city box is checked and a three-part "X Y Z" text is cut to "X Y".
                    String location = location_view.getText().toString().trim();
                    if (location.contains("北京") ||
                            location.contains("上海") ||
                            location.contains("重庆") ||
                            location.contains("天津") ||
                            location.contains("澳门") ||
                            location.contains("香港")) {
                        cityCheckView.setChecked(true);
                        String[] splits = location_view.getText().toString().split(" ");
                        // Only a text of exactly three space-separated parts is shortened; a
                        // two-part text is left as it is.
                        if (splits.length == 3)
                            location_view.setText(splits[0] + " " + splits[1]);
                    } else if ("无".equals(location) && locationSetting != null) {
                        if (locationSetting.contains("北京") ||
                                locationSetting.contains("上海") ||
                                locationSetting.contains("重庆") ||
                                locationSetting.contains("天津") ||
                                locationSetting.contains("澳门") ||
                                locationSetting.contains("香港")) {
                            String[] splits = locationSetting.split(" ");
                            if (splits.length == 3)
                                location_view.setText(splits[0] + " " + splits[1]);
                            else
                                location_view.setText(locationSetting);
                        } else {
                            location_view.setText(locationSetting);
                        }
                    }
                    // The country box is unchecked in every city path, even when no city name
                    // matched and the city box stays as it was.
                    countryCheckView.setChecked(false);
                    break;
                case R.id.filter_as_country_view:
                    // Choosing country sets the location text to the placeholder, and the confirm
                    // handler treats that placeholder as no location.
                    countryCheckView.setChecked(true);
                    cityCheckView.setChecked(false);
                    location_view.setText("无");
                    break;
                case R.id.location_check:
                    openAreChoose();
                    break;
                case R.id.filter_as_male_view:
                    // Turning male on adds "1" and takes "2" out of both the box and the string,
                    // so male and female are never both checked.
                    boolean preStatus2 = maleCheckView.isChecked();
                    maleCheckView.setChecked(!preStatus2);
                    if (preStatus2) {
                        removeOptionArgs("1");
                    } else {
                        addOptionArgs("1");
                        if (femaleCheckView.isChecked()) {
                            femaleCheckView.setChecked(false);
                            removeOptionArgs("2");
                        }
                        // Only the active box is unchecked here; the "6" token is not removed from
                        // filterArgs by this branch.
                        if (activateCheckView.isChecked())
                            activateCheckView.setChecked(false);
                    }
                    break;
                case R.id.filter_as_female_view:
                    boolean preStatus3 = femaleCheckView.isChecked();
                    femaleCheckView.setChecked(!preStatus3);
                    if (preStatus3) {
                        removeOptionArgs("2");
                    } else {
                        addOptionArgs("2");
                        if (maleCheckView.isChecked()) {
                            maleCheckView.setChecked(false);
                            removeOptionArgs("1");
                        }
                        if (activateCheckView.isChecked())
                            activateCheckView.setChecked(false);
                    }
                    break;
            }
        }
    };
    /**
     * The current option string, for example "0,6,1,100|A B"; plain tokens come first and the
     * location token, if present, is last.
     */
    private String filterArgs;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FriendSearchFilterFragment.
     */
    public static FriendSearchFilterFragment newInstance(String param1, String param2) {
        // The arguments are stored in a Bundle so they can be read again in onCreate.
        FriendSearchFilterFragment fragment = new FriendSearchFilterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FriendSearchFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, filterArgs stays null, and updatePreSelections then checks
        // the active box as its default.
        if (getArguments() != null) {
            filterArgs = getArguments().getString(ARG_PARAM1);
            LogHelper.showLog("received option args is " + filterArgs);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mapLocalViews has to run before updatePreSelections, because it is what assigns the
        // checkbox and text fields that updatePreSelections writes to.
        View view = inflater.inflate(R.layout.fragment_friend_search_filter, container, false);
        mapLocalViews(view);
        // Loads at most one contact row whose uid equals the chat service's current uid.
        EContactDao contactDao = DaoManager.getInstance(getActivity()).getSession().getEContactDao();
        list.clear();
        list.addAll(contactDao.queryBuilder().where(
                EContactDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list());
        // With no matching row, locationSetting stays null and the city branch skips its fallback.
        if (list.size() != 0) {
            locationSetting = list.get(0).getLocation();
        }
        updatePreSelections();
        return view;
    }

    /**
     * Sets the checkboxes and location text from filterArgs by going through its tokens in order.
     */
    private void updatePreSelections() {
        LogHelper.showLog("filterArgs=======>" + filterArgs);
        // A null or empty string checks only the active box and leaves the others unchecked.
        if (TextUtils.isEmpty(filterArgs)) {
            activateCheckView.setChecked(true);
        } else {
            // Each token is tested separately, so a later token can undo an earlier one; a "1" or
            // "2" clears the active box even when "6" came before it.
            String[] option_args = filterArgs.split(",");
            for (String item : option_args) {
                if (item.equals("6"))
                    activateCheckView.setChecked(true);
                if (item.equals("1")) {
                    maleCheckView.setChecked(true);
                    activateCheckView.setChecked(false);
                }
                if (item.equals("2")) {
                    femaleCheckView.setChecked(true);
                    activateCheckView.setChecked(false);
                }
                // Any token without "100|" checks the country box, and a location token then
                // unchecks it, so the result depends on the location token being last.
                if (item.contains("100|")) {
                    // The city box is checked only for one of the six listed names with no
                    // district marker, for example "A 北京" but not "A 北京 X区".
                    if ((item.contains("上海") && !item.contains("区")) ||
                            (item.contains("北京") && !item.contains("区")) ||
                            (item.contains("天津") && !item.contains("区")) ||
                            (item.contains("香港") && !item.contains("区")) ||
                            (item.contains("澳门") && !item.contains("区")) ||
                            (item.contains("重庆") && !item.contains("区"))
                            ) {
                        cityCheckView.setChecked(true);
                    }
                    // The token prefix is stripped, so "100|A B C" shows as "A B C".
                    location_view.setText(item.replace("100|", ""));
                    countryCheckView.setChecked(false);
                } else {
                    countryCheckView.setChecked(true);
                }
            }
        }
    }

    /**
     * Caches the host activity in context for the popup, wires the back and confirm buttons to
     * mListener, and assigns every checkbox and text field.
     */
    private void mapLocalViews(View view) {
        context = getActivity();
        view.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onBackPressed();
            }
        });
        // On confirm, filterArgs gets its final location token from location_view, is passed to
        // onOptionArgsConfirmed and then to onBackPressed; nothing happens if the listener is
        // gone.
        view.findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // A real location replaces or appends the token: a null string becomes ",100|A
                    // B", and "0,6,100|X" with text "C D" becomes "0,6,100|C D".
                    if (!"无".equals(location_view.getText().toString())) {
                        if (filterArgs == null || !filterArgs.contains("100|")) {
                            filterArgs = (filterArgs == null ? "" : filterArgs) + ",100|" + location_view.getText().toString();
                        } else {
                            // The regex escapes the pipe, so the split happens on the literal
                            // ",100|" and everything before the location token is kept.
                            String[] split = filterArgs.split(",100\\|");
                            filterArgs = split[0] + ",100|" + location_view.getText().toString();
                        }
                    } else {
                        // With the placeholder shown, any existing location token is dropped, so
                        // "0,1,100|A B" becomes "0,1".
                        if(!TextUtils.isEmpty(filterArgs)&& filterArgs.contains("100|")){
                            String[] split = filterArgs.split(",100\\|");
                            filterArgs = split[0];
                        }

                    }
                    LogHelper.showLog("option args is " + filterArgs);
                    mListener.onOptionArgsConfirmed(filterArgs);
                    mListener.onBackPressed();
                }
            }
        });
        // These fields must be set before the first click and before updatePreSelections, since
        // both read them without null checks.
        activateCheckView = (CheckBox) view.findViewById(R.id.active_check_view);
        maleCheckView = (CheckBox) view.findViewById(R.id.male_check_view);
        femaleCheckView = (CheckBox) view.findViewById(R.id.female_check_view);
        countryCheckView = (CheckBox) view.findViewById(R.id.country_check_view);
        cityCheckView = (CheckBox) view.findViewById(R.id.city_check_view);
        location_view = (TextView) view.findViewById(R.id.location_view);

        // All six rows share actionListener, which branches on the clicked view's id.
        view.findViewById(R.id.filter_as_active_view).setOnClickListener(actionListener);
        view.findViewById(R.id.filter_as_city_view).setOnClickListener(actionListener);
        view.findViewById(R.id.filter_as_country_view).setOnClickListener(actionListener);
        view.findViewById(R.id.filter_as_male_view).setOnClickListener(actionListener);
        view.findViewById(R.id.filter_as_female_view).setOnClickListener(actionListener);
        view.findViewById(R.id.location_check).setOnClickListener(actionListener);
    }

    private void openAreChoose() {
        showOptionsDialog();
    }

    /**
     * Resets the string to "0" and drops every token, including the location token.
     */
    void cleanOptionArgs() {
        filterArgs = "0";
    }

    /**
     * Adds a token if it is not already present, keeping any location token last; a null or empty
     * string becomes just the token.
     */
    void addOptionArgs(String arg) {
        if (TextUtils.isEmpty(filterArgs)) {
            filterArgs = arg;
        } else {
            boolean change = false;
            // Duplicates are found by exact comparison with each whole token, so adding "1" to
            // "0,1" changes nothing.
            String[] split = filterArgs.split(",");
            for (String item : split)
                if (item.equals(arg))
                    change = true;
            if (!change) {
                // The new token is inserted before the location token, so "0,6,100|A B" plus "1"
                // gives "0,6,1,100|A B".
                if (filterArgs.contains("100|")) {
                    filterArgs = filterArgs.replace(",100|", "," + arg + ",100|");
                } else {
                    filterArgs += "," + arg;
                }
            }
            LogHelper.showLog("AddArg======="+arg+"==========>" + filterArgs);
        }
    }

    /**
     * Rebuilds the string without the given token and without any "0" tokens, then puts a single
     * "0" at the front.
     */
    void removeOptionArgs(String arg) {
        if (!TextUtils.isEmpty(filterArgs)) {

            String[] split = filterArgs.split(",");
            // Example: "0,6,1,100|A B" with "1" removed gives "0,6,100|A B"; removing the only
            // token, as in "6", leaves "0".
            filterArgs = "0";
            for(int i=0;i<=split.length-1;i++){
                // The location token is kept because it never equals a plain token like "1".
                if ( !split[i].equals(arg)&&!"0".equals(split[i])) {
                    filterArgs +=  "," +split[i] ;
                }
            }
            LogHelper.showLog("removeArg======="+arg+"==========>" + filterArgs);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener interface fails right away on attach, not
        // later on a click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach, which is why the back and confirm handlers check it
        // for null first.
        mListener = null;
    }

    /**
     * Sets the location text directly and records it in userArea.
     */
    public void chooseArea(String area) {
        location_view.setText(area);
        userArea = area;
    }

    /**
     * Non-null only while the area popup is showing; every dismiss path sets it back to null.
     */
    PopupWindow optionsWindow;

    private void showOptionsDialog() {
        // The background, the cancel button and the confirm button all dismiss the popup; only
        // confirm changes the location text.
        View submenu = context.getLayoutInflater().inflate(R.layout.fragment_area_choose, null);
        submenu.findViewById(R.id.bg_container_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsWindow != null) {
                    optionsWindow.dismiss();
                    optionsWindow = null;
                }
            }
        });
        View optionsContainerView = submenu.findViewById(R.id.options_container_view);
        // Only the options panel plays the slide-in animation; the window also has its own
        // animation style.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_slide_in);
        optionsContainerView.startAnimation(animation);
        submenu.findViewById(R.id.menu_cancel_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsWindow != null) {
                    optionsWindow.dismiss();
                    optionsWindow = null;
                }
            }
        });
        submenu.findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen location is the three wheel texts joined by spaces, which is the
                // three-part form the city branch shortens; both location boxes are unchecked.
                location_view.setText(level1View.getSelectedText() + " " + level2View.getSelectedText() + " " + level3View.getSelectedText());
                countryCheckView.setChecked(false);
                cityCheckView.setChecked(false);
                if (optionsWindow != null) {
                    optionsWindow.dismiss();
                    optionsWindow = null;
                }
            }
        });
        level1View = (VerticalWheelView) submenu.findViewById(R.id.area_level1_view);
        level2View = (VerticalWheelView) submenu.findViewById(R.id.area_level2_view);
        level3View = (VerticalWheelView) submenu.findViewById(R.id.area_level3_view);
        // Any failure while loading, for example an empty country table making get(0) throw, is
        // logged, and the popup is still shown with whatever wheels were filled.
        try {
            final List<ELCountry> countries = DaoManager.getInstance(getContext()).getSession().getELCountryDao().loadAll();
            ArrayList<String> countryStrs = new ArrayList<>();
            for (ELCountry country : countries) {
                countryStrs.add(country.getName());
            }
            level1View.setData(countryStrs);
            level1View.setDefault(0);
            // When scrolling stops, the provinces of the selected country are loaded; the wheel
            // index lines up with countries because countryStrs was built in the same order.
            level1View.setOnSelectListener(new VerticalWheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    updateProvinceSelection(countries.get(id));
                }

                @Override
                public void selecting(int id, String text) {

                }
            });
            // The first country is loaded by hand because setDefault does not go through endSelect
            // here.
            updateProvinceSelection(countries.get(0));
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        // The final true argument makes the popup focusable.
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background drawable is set so that outside touches can dismiss the popup along
        // with setOutsideTouchable.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
        // The window is dimmed to half alpha while the popup is open; the same attributes object
        // is set back to full alpha when it is dismissed.
        final WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fills the province wheel for a country and then cascades to its areas; failures are logged
     * and leave the wheels as they were.
     */
    private void updateProvinceSelection(ELCountry country) {
        try {
            final List<ELProvince> provinces = country.getELProvinceList();
            ArrayList<String> provinceStrs = new ArrayList<>();
            for (ELProvince province : provinces) {
                provinceStrs.add(province.getName());
            }
            // The default is the index of the literal name in the list, or 0 if it is missing, and
            // the area wheel starts from that same index.
            int defaultPosition = provinceStrs.indexOf("上海");
            if (defaultPosition < 0)
                defaultPosition = 0;
            level2View.setData(provinceStrs);
            level2View.setDefault(defaultPosition);
            level2View.setOnSelectListener(new VerticalWheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    updateAreaSelection(provinces.get(id));
                }

                @Override
                public void selecting(int id, String text) {

                }
            });
            // A country with no provinces passes null, which leaves the area wheel empty rather
            // than calling get on an empty list.
            updateAreaSelection(provinces.size() > 0 ? provinces.get(defaultPosition) : null);
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    /**
     * Fills the area wheel from a province, or with an empty list when the province is null, and
     * always selects index 0.
     */
    private void updateAreaSelection(ELProvince province) {
        try {
            ArrayList<String> areasStr = new ArrayList<>();
            if (province != null) {
                List<ELArea> areas = province.getELAreaList();
                for (ELArea area : areas) {
                    areasStr.add(area.getName());
                }
            }
            level3View.setData(areasStr);
            level3View.setDefault(0);
            // Setting listeners that do nothing replaces any earlier listener on this wheel, since
            // an area choice has no lower level to update.
            level3View.setOnSelectListener(new VerticalWheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                }

                @Override
                public void selecting(int id, String text) {
                }
            });
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Gets the final option string built by the confirm handler; it may be null if there were
         * no arguments and nothing was chosen.
         */
        void onOptionArgsConfirmed(String args);

        void onBackPressed();
    }
}
