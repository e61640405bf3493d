/*
 * Builds the filter screen for the ball game circle and turns the user's choices into a
 * comma-separated filter string for the host activity. The string arrives as the first fragment
 * argument. updatePreSelections uses it to preset the check boxes and text views. It is rebuilt
 * when the confirm button is pressed. Its token "1" marks filtering by head count, a token "2|"
 * followed by a location marks filtering by place, and "0" alone means neither. The location comes
 * from the user's stored contact row, from the city and country toggles, or from a popup with
 * three cascading wheels that draw on the country, province and area tables.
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
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页球友圈筛选界面
 */
public class BallGameFilterFragment extends Fragment {
    /**
     * Bundle keys used by newInstance and read back in onCreate; the first carries the incoming
     * filter string.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Popup that holds the area wheels; openFilter creates a new one on each call, and the
     * background, cancel and confirm buttons dismiss it.
     */
    PopupWindow optionsWindow;

    /**
     * Receives at most one contact row, because the query in onCreateView uses limit(1); it is
     * cleared before each query so repeated view creation does not pile up rows.
     */
    List<EContact> list=new ArrayList<>();


    /**
     * Current filter string. It starts as the first argument, may be null or empty, and is
     * rewritten in place when the user confirms.
     */
    private String filterArgs;
    private String mParam2;
    /**
     * Location text of the current user's contact row; it stays null when no row matches the
     * socket service's uid.
     */
    String locationSetting;

    private OnFragmentInteractionListener mListener;

    public BallGameFilterFragment() {
        // Required empty public constructor
    }


    TextView location_view;
    TextView count_view;
    Activity context;



    CheckBox countryCheckView;
    CheckBox cityCheckView;
    /**
     * 点击事件管理员
     */
    View.OnClickListener actionListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_as_city_view:
                    //过滤地点,检测是否包含城市
                    String location = location_view.getText().toString().trim();

                    // Only a location that contains one of the six listed city names can become a
                    // city filter; for any other location the city box is left as it was.
                    if(location.contains("北京")||location.contains("上海")||location.contains("重庆")||location.contains("天津")
                            ||location.contains("澳门")||location.contains("香港")){
                        //若包含,允许
                        cityCheckView.setChecked(true);
                        // Picker text is "level1 level2 level3" joined by single spaces, so three
                        // parts are trimmed to the first two; for example "A B C" becomes "A B",
                        // and shorter text is kept.
                        String[] split = location_view.getText().toString().split(" ");
                        if(split.length==3){
                            location_view.setText(split[0]+" "+split[1]);

                        }
                    }else if("无".equals(location) && locationSetting != null){
                        //若无地点.
                        //1.检查用户默认地址是否包含城市
                        if(locationSetting.contains("北京")||locationSetting.contains("上海")||locationSetting.contains("重庆")||locationSetting.contains("天津")
                                ||locationSetting.contains("澳门")||locationSetting.contains("香港")){
                            String[] split = locationSetting.split(" ");
                            if(split.length==3){
                                //去掉区份
                                location_view.setText(split[0]+" "+split[1]);
                                cityCheckView.setChecked(true);

                            }else{
                                location_view.setText(locationSetting);
                            }
                        }else{
                            location_view.setText(locationSetting);
                        }

                    }

                    // Unchecked in every outcome of this branch, so the two boxes act as a pair.
                    countryCheckView.setChecked(false);

                    break;
                case R.id.filter_as_country_view:
                    // Country mode clears the location to "无", which the confirm handler reads as
                    // "no location token".
                    countryCheckView.setChecked(true);
                    cityCheckView.setChecked(false);
                    location_view.setText("无");
                    break;
                case R.id.filter_as_count_view:
                    //弹出人数选择
                    showSelect();
                    break;
                case R.id.filter_as_distance_view:
                    //选择地区
                    openFilter();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Offers the two head-count choices; whichever is picked is written into count_view, which the
     * confirm handler compares with "不按人数".
     */
    private void showSelect() {
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(context);
        List<String> data= Arrays.asList("按人数","不按人数");
        String title = "按人数";
        DataPickerDialog dialog = builder.setData(data)
                .setSelection(1)
                .setTitle(title)
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {

                        count_view.setText(itemValue);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BallGameFilterFragment.
     */
    public static BallGameFilterFragment newInstance(String param1, String param2) {
        // Puts both strings in the argument bundle so they survive fragment re-creation; onCreate
        // reads them back.
        BallGameFilterFragment  fragment = new BallGameFilterFragment ();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them filterArgs stays null, and updatePreSelections then
        // changes nothing.
        if (getArguments() != null) {
            filterArgs = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ball_game_filter, container, false);
        mapLocalViews(view);
        //=============拿到用户默认地点================
        EContactDao eContactDao = DaoManager.getInstance(getActivity()).getSession().getEContactDao();
        list.clear();
        list.addAll(eContactDao.queryBuilder()
                .where(EContactDao.Properties.Uid.eq(SocketChatService.getUid()))
                .limit(1)
                .build()
                .list()
        );
        if(list.size()!=0){
            locationSetting = list.get(0).getLocation();
        }

        // Must run after mapLocalViews, because it writes into the views that call looks up.
        updatePreSelections();
        return view;
    }

    /**
     * Goes through the tokens in order, so later tokens win; for "1,2|A B" the "1" first checks
     * the country box, then "2|A B" unchecks it and shows "A B".
     */
    private void updatePreSelections() {
        if(!TextUtils.isEmpty(filterArgs)){
            String[] filters = filterArgs.split(",");
            for (String one : filters) {
                if(one.equals("1")){
                    count_view.setText("按人数");
                }
                // A location token checks the city box only when it names one of the six cities
                // and has no "区", that is, when it holds no district part.
                if(one.contains("2|")){
                    if((one.contains("上海")&&!one.contains("区"))
                            ||(one.contains("北京")&&!one.contains("区"))
                            ||(one.contains("天津")&&!one.contains("区"))
                            ||(one.contains("香港")&&!one.contains("区"))
                            ||(one.contains("澳门")&&!one.contains("区"))
                            ||(one.contains("重庆")&&!one.contains("区"))){
                        cityCheckView.setChecked(true);

                    }
                    location_view.setText(one.replace("2|",""));
                    countryCheckView.setChecked(false);
                }else {
                    // Each token without "2|", the count token "1" included, checks the country
                    // box.
                    countryCheckView.setChecked(true);
                }
            }
        }
    }

    /**
     * Caches the host activity in context, binds the views, and wires the row, back and confirm
     * listeners; openFilter and showSelect later depend on context being set here.
     */
    private void mapLocalViews(View view) {
        context = getActivity();
        countryCheckView = (CheckBox) view.findViewById(R.id.country_check_view);
        cityCheckView = (CheckBox) view.findViewById(R.id.city_check_view);
        location_view= (TextView) view.findViewById(R.id.location_view);
        count_view= (TextView) view.findViewById(R.id.count_view);
        view.findViewById(R.id.filter_as_city_view).setOnClickListener(actionListener);
        view.findViewById(R.id.filter_as_country_view).setOnClickListener(actionListener);
        //距离和人数,按人数和不按人数,
        view.findViewById(R.id.filter_as_count_view).setOnClickListener(actionListener);
        view.findViewById(R.id.filter_as_distance_view).setOnClickListener(actionListener);

        view.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onBackPressed();
                }
            }
        });
        // Rebuilds filterArgs in three steps: count token, then location token, then the "0" case.
        // With filterArgs "1", "按人数" shown and location "A B", the count step leaves "1", the
        // location step gives "1,2|A B", and that string is passed on.
        view.findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    //1.检查参数是否有"1"(人数限制)
                    //如果有,跳过
                    //如果没有,把他加入参数
                    if(!count_view.getText().toString().equals("不按人数")){
                        //表明选择了按人数
                        if(TextUtils.isEmpty(filterArgs)){
                            //直接添加
                            filterArgs="1";
                        }else{
                            //检查参数是否有1
                            boolean sure=false;
                            // Token-level check, so a "1" inside a location does not count as the
                            // head-count token.
                            String[] split = filterArgs.split(",");
                            for (String s : split) {
                                if(s.equals("1")){
                                    sure=true;
                                }
                            }
                            if(!sure){
                                //如果不包含,则加入
                                if(filterArgs.contains("2|")){

                                    // Inserts "1" in front of the location token so that "2|"
                                    // stays last; for example "x,2|A B" becomes "x,1,2|A B". The
                                    // later split on ",2|" relies on this, since it keeps only
                                    // what comes before.
                                    filterArgs = filterArgs.replace(",2|", ",1,2|");
                                }else{
                                    filterArgs = filterArgs+",1";

                                }
                            }
                        }
                    }else{
                        //选择了不按人数,移除人数参数
                        removeOptionArgs("1");
                    }
                    // Later steps call contains and concatenate, so null is turned into an empty
                    // string here.
                    if(filterArgs==null){
                        filterArgs="";
                    }
                        //检查地址
                        if(!"无".equals(location_view.getText().toString())){
                            //选择的地址不为 "无"
                            if(!filterArgs.contains("2|")){//还没有地址参数,追加
                                filterArgs = filterArgs + ",2|" + location_view.getText().toString();
                            }else{//已有地址参数,替换为当前地址
                                // Keeps every token before the first ",2|" and then appends the
                                // current location, so only one location token is left.
                                String[] split = filterArgs.split(",2\\|");
                                //取第一段
                                filterArgs =split[0]+",2|" + location_view.getText().toString();
                            }
                        }else{
                            //选择为 "无" 的时候,移除已有的地址参数
                            if(filterArgs.contains("2|")){
                                String[] split = filterArgs.split(",2\\|");
                                //取第一段
                                filterArgs = split[0];
                            }
                        }
                    //做完了之后,检查是否为人数为不选,地址为无
                    if(location_view.getText().toString().equals("无")
                            &&count_view.getText().toString().equals("不按人数")){
                        filterArgs = "0";
                    }
                    LogHelper.showLog("option args is "+filterArgs);
                    //提交参数并返回
                    mListener.onOptionArgsConfirmed(filterArgs);
                    // Closes the screen through the activity after the listener has received the
                    // string.
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * 打开筛选板
     */
    private void openFilter() {
        // Builds and shows the three-wheel area picker. Choosing a country refills the provinces,
        // and choosing a province refills the areas. Confirming writes the three selected texts,
        // joined by spaces, into location_view.
        View view=View.inflate(context, R.layout.fragment_area_choose, null);
        view.findViewById(R.id.bg_container_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionsWindow!=null){
                    optionsWindow.dismiss();
                }
            }
        });
        View optionsContainerView = view.findViewById(R.id.options_container_view);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_slide_in);
        optionsContainerView.startAnimation(animation);


        level1View = (VerticalWheelView) view.findViewById(R.id.area_level1_view);
        level2View = (VerticalWheelView) view.findViewById(R.id.area_level2_view);
        level3View = (VerticalWheelView) view.findViewById(R.id.area_level3_view);

        view.findViewById(R.id.menu_cancel_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionsWindow!=null){
                    optionsWindow.dismiss();
                }


            }
        });
        view.findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location_view.setText(level1View.getSelectedText()+" "+level2View.getSelectedText()+" "+level3View.getSelectedText());
                if(optionsWindow!=null){
                    optionsWindow.dismiss();
                }
            }
        });
        // Database reads and wheel setup are wrapped together; an empty country table makes
        // countries.get(0) throw, and the error is only logged.
        try {
            final List<ELCountry> countries = DaoManager.getInstance(getContext()).getSession().getELCountryDao().loadAll();
            ArrayList<String> countryStrs = new ArrayList<>();
            for (ELCountry country : countries) {
                countryStrs.add(country.getName());
            }
            level1View.setData(countryStrs);
            level1View.setDefault(0);
            level1View.setOnSelectListener(new VerticalWheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    updateProvinceSelection(countries.get(id));
                }

                @Override
                public void selecting(int id, String text) {

                }
            });
            updateProvinceSelection(countries.get(0));
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }



        optionsWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup dismiss it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
        optionsWindow.setOutsideTouchable(true);

        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the activity window to half opacity while the popup is shown; the dismiss listener
        // puts alpha back to 1 on the same attributes object.
        final WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);

        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });

        optionsWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fills the second wheel from the country's province list, then fills the third wheel for the
     * province chosen by default.
     */
    private void updateProvinceSelection(ELCountry country) {
        try {
            final List<ELProvince> provinces = country.getELProvinceList();
            ArrayList<String> provinceStrs = new ArrayList<>();
            for (ELProvince province : provinces) {
                provinceStrs.add(province.getName());
            }
            // Shanghai is preselected when present; otherwise index 0 is used.
            int defaultPosition = provinceStrs.indexOf("上海");
            if (defaultPosition < 0) {//确保不越界，如果找不到上海，默认选中第一个省
                defaultPosition = 0;
            }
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
            // With no provinces, null is passed so the area wheel is set to an empty list rather
            // than reading a missing index.
            updateAreaSelection(provinces.size()>0?provinces.get(defaultPosition):null);
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }
    /**
     * Fills the third wheel with the province's area names, or with an empty list when province is
     * null; picking an area has no side effect, because its text is only read when the popup is
     * confirmed.
     */
    private void updateAreaSelection(ELProvince province) {
        try {
            ArrayList<String> areasStr = new ArrayList<>();
            if(province!=null){
                List<ELArea> areas = province.getELAreaList();
                for (ELArea area : areas) {
                    areasStr.add(area.getName());
                }
            }
            level3View.setData(areasStr);
            level3View.setDefault(0);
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
     * Wheels of the current popup; openFilter replaces them on each call, and the cascade methods
     * write to whichever popup is newest.
     */
    VerticalWheelView level1View;
    VerticalWheelView level2View;
    VerticalWheelView level3View;

    //添加或删除某个参数。
    void addOptionArgs(String arg) {
        if (TextUtils.isEmpty(filterArgs)) {
            filterArgs = arg;
        } else if (!filterArgs.contains(arg)){
            filterArgs +=  ("," + arg);
        }
    }

    /**
     * Removes the first form that matches: first ",arg", else plain arg. For example "x,1" becomes
     * "x", and "1" becomes "".
     */
    void removeOptionArgs(String arg) {
        if (!TextUtils.isEmpty(filterArgs)) {
            if (filterArgs.contains("," + arg)) {
                filterArgs = filterArgs.replace("," + arg, "");
            } else if (filterArgs.contains(arg)) {
                filterArgs = filterArgs.replace(arg, "");
            }
        }
    }

    /**
     * The host activity has to implement the listener; any other context fails at attach time with
     * a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Cleared so that the back and confirm handlers, which check for null, do nothing once the
        // fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onBackPressed();

        /**
         * Receives the final filter string: comma-separated tokens, or "0" when neither filter is
         * chosen.
         */
        void onOptionArgsConfirmed(String optionArgs);
    }
}
