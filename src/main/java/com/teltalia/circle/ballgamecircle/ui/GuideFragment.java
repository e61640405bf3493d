/*
 * Shows a full-screen, page-by-page picture guide chosen by a type key, then records on teardown
 * that the guide for that key was shown. The factory stores the key and a flag in the arguments,
 * and onCreate reads them back. initViews fills an ImageView array from the matching drawable list
 * and hands it to the inner adapter, which serves those views as pages. Each tap moves to the next
 * page; a tap on the last page presses back. Unless the flag is set, onDestroy stores a 0 flag for
 * the same key in the first stored EFirstLogin row.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.util.DaoManager;

public class GuideFragment extends Fragment {

    /**
     * Bundle keys for the guide type string and the fromSetting boolean.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Drawable lists, one per type key handled in initViews; the array length sets the page count,
     * so "home" gives 6 pages and "invitation" gives 1.
     */
    private static final int[] homeGuides = {
            R.drawable.home_1,
            R.drawable.home_2,
            R.drawable.home_3,
            R.drawable.home_4,
            R.drawable.home_5,
            R.drawable.home_6
    };

    private static final int[] invitationGuides = {
            R.drawable.invitation_1
    };

    private static final int[] sportsGuides = {
            R.drawable.battle_1,
            R.drawable.battle_2
    };
    private static final int[] sportsCreateGuides = {
            R.drawable.battle_1
    };

    private static final int[] personalGuides = {
            R.drawable.personal_1,
            R.drawable.personal_2
    };

    private static final int[] bpcAuthGuides = {
            R.drawable.bpc_auth
    };

    private static final int[] findGuides = {
            R.drawable.find_1
    };

    private static final int[] coachGuides = {
            R.drawable.coach_1
    };

    private static final int[] messageGuides = {
            R.drawable.message_1
    };

    private static final int[] settingGuides = {
            R.drawable.setting_1
    };

    private String type;
    private boolean fromSetting;
    ViewPager vp_guide;
    GuideAdapter guideAdapter;
    /**
     * Pages built by imageData; the adapter reads and indexes this array directly.
     */
    private ImageView[] guideResource;

    /**
     * param1 is the type key ("home", "sports", and so on) and param2 is fromSetting; keeping them
     * in the arguments Bundle lets onCreate read them again when the fragment is recreated.
     */
    public static GuideFragment newInstance(String param1, boolean param2) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            fromSetting =  getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        vp_guide = (ViewPager) view.findViewById(R.id.vp_guide);
        //禁掉滑动事件，防止滑动底层数据
        vp_guide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Keys are matched exactly and case-sensitively; "sportsCreate" has its own branch and is
        // not covered by the "sports" branch.
        if ("home".equals(type)) {
            imageData(homeGuides);
        }
        else if ("invitation".equals(type)) {
            imageData(invitationGuides);
        }
        else if ("sports".equals(type)) {
            imageData(sportsGuides);
        }
        else if ("personal".equals(type)) {
            imageData(personalGuides);
        }
        else if ("bpcAuth".equals(type)) {
            imageData(bpcAuthGuides);
        }
        else if ("find".equals(type)) {
            imageData(findGuides);
        }
        else if ("coach".equals(type)) {
            imageData(coachGuides);
        }
        else if ("message".equals(type)) {
            imageData(messageGuides);
        }
        else if ("setting".equals(type)) {
            imageData(settingGuides);
        }
        else if ("sportsCreate".equals(type)) {
            imageData(sportsCreateGuides);
        }

        // The adapter is set only when at least one page was built.
        if (guideResource.length != 0) {
            guideAdapter = new GuideAdapter();
            vp_guide.setAdapter(guideAdapter);
        }

    }

    /**
     * Builds one ImageView per drawable, drawn as the view's background; the parameter receives
     * whichever list was chosen, not only the home list.
     */
    private void imageData(int[] homeGuides) {
        guideResource = new ImageView[homeGuides.length];
        for (int i=0; i<homeGuides.length; i++) {
            ImageView img = new ImageView(getActivity());
            guideResource[i] = img;
            guideResource[i].setBackgroundResource(homeGuides[i]);
        }
    }

    @Override
    public void onDestroy() {
        // With fromSetting true the stored flags stay unchanged.
        if (!fromSetting) {
            //记录第一次使用软件 存入数据库
            EFirstLoginDao eFirstLoginDao = DaoManager.getInstance(getContext()).getSession().getEFirstLoginDao();
            // Reads only the first row of the table, so at least one row must already exist.
            EFirstLogin eFirstLogin = eFirstLoginDao.loadAll().get(0);
            // The same key-to-field mapping as initViews, except "sports" and "sportsCreate" map
            // to the battle fields.
            if ("home".equals(type)) {
                eFirstLogin.setHome_first(0);
            }
            else if ("invitation".equals(type)) {
                eFirstLogin.setInvitation_first(0);
            }
            else if ("sports".equals(type)) {
                eFirstLogin.setBattle_first(0);
            }
            else if ("personal".equals(type)) {
                eFirstLogin.setPersonal_first(0);
            }
            else if ("bpcAuth".equals(type)) {
                eFirstLogin.setBpc_first(0);
            }
            else if ("find".equals(type)) {
                eFirstLogin.setFind_first(0);
            }
            else if ("coach".equals(type)) {
                eFirstLogin.setCoach_first(0);
            }
            else if ("message".equals(type)) {
                eFirstLogin.setMessage_first(0);
            }
            else if ("setting".equals(type)) {
                eFirstLogin.setSetting_first(0);
            }
            else if ("sportsCreate".equals(type)) {
                eFirstLogin.setBattle_create_first(0);
            }
            // Writes the row back, replacing the stored copy.
            eFirstLoginDao.insertOrReplace(eFirstLogin);
        }
        super.onDestroy();
    }

    /**
     * Serves the prebuilt ImageViews as pages instead of creating new views per position.
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideResource.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            try {
                // A view is added at index 0 only when it has no parent. If it is still attached
                // elsewhere, it is only detached here, and any exception from either branch is
                // ignored.
                if (guideResource[position].getParent() == null) {
                    ((ViewPager) container).addView(guideResource[position], 0);
                } else {
                    ViewGroup parent = (ViewGroup) guideResource[position].getParent();
                    parent.removeView(guideResource[position]);
                }
            } catch (Exception e) {

            }
            // The listener captures this position: with 2 pages, a tap at position 0 goes to page
            // 1, and a tap at position 1 (1 + 1 == 2) calls onBackPressed.
            guideResource[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position + 1 != guideResource.length) {
                        vp_guide.setCurrentItem(position + 1);
                    } else {
                        //本页销毁
                        getActivity().onBackPressed();
                    }
                }
            });
            // The position is always below getCount(), so the modulo returns the same index.
            return guideResource[position % guideResource.length];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in the array, so the same instance can
            // be attached again when the page returns.
            ImageView view = guideResource[position];
            ((ViewPager) container).removeView(view);
        }
    }

}
