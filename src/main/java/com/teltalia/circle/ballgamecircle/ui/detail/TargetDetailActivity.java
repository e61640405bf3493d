/*
 * Shows one detail screen, an avatar plus a text body, for one of four record kinds chosen by
 * boolean intent extras. onCreate reads the flags and pulls each flagged record out of the extras.
 * It then binds the views, sets the back label and calls initData, which picks the header icon and
 * title and fills the avatar and text. Avatars load through Glide from RestManager.BASE_URL joined
 * with the record's image path. When several flags are set, later blocks in initData overwrite the
 * avatar and text of earlier ones.
 */
package com.teltalia.circle.ballgamecircle.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseDetailInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformDetailBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationDetailBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsDetailInfo;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

public class TargetDetailActivity extends Activity {
    private InvitationDetailBody.DataEntity targetDetail;
    private LiveSportsDetailInfo.DataEntity sportsTargetDetail;
    private CoachPlatformDetailBody.DataEntity coachPlatformDetail;
    private CoachPlatformCourseDetailInfoBody.DataEntity courseDetail;
    /**
     * Each flag comes from an intent extra of the same name and is false when that extra is
     * absent.
     */
    private boolean invitation_need;
    private boolean sports_need;
    private boolean coach_platform_need;
    private boolean course_detail;
    private LinearLayout back_view;
    private RoundedImageView riv_touxiang;
    private TextView tv_target_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_detail);
        invitation_need = getIntent().getBooleanExtra("invitation_need", false);
        sports_need = getIntent().getBooleanExtra("sports_need", false);
        coach_platform_need = getIntent().getBooleanExtra("coach_platform_need", false);
        course_detail = getIntent().getBooleanExtra("course_detail", false);
        if (invitation_need) {
            // The extra is read untyped and cast, so the sender must put this exact DataEntity
            // type under this key or the cast throws.
            targetDetail = (InvitationDetailBody.DataEntity) getIntent().getExtras().get("targetDetail");
        }
        if (sports_need) {
            sportsTargetDetail = (LiveSportsDetailInfo.DataEntity) getIntent().getExtras().get("sportsTargetDetail");
        }
        if (coach_platform_need) {
            // The coach record is stored under the key "profile", not under a name matching its
            // flag.
            coachPlatformDetail = (CoachPlatformDetailBody.DataEntity) getIntent().getExtras().get("profile");
        }
        if (course_detail) {
            courseDetail = (CoachPlatformCourseDetailInfoBody.DataEntity) getIntent().getExtras().get("courseDetail");
        }
        // Label text for the back button, passed straight to the title view in setBackBtnText.
        String back_btn_info = getIntent().getStringExtra("back_btn_info");
        // Must run before setBackBtnText and initData, which use the view fields assigned here.
        initViews();
        setBackBtnText(back_btn_info);
        initData();
    }

    private void setBackBtnText(String title) {
        back_page_title_view.setText(title);
    }

    private TextView back_page_title_view;
    private ImageView iv_detail_pic;
    private TextView title_view;

    private void initViews() {
        back_view = (LinearLayout) findViewById(R.id.back_view);
        riv_touxiang = (RoundedImageView) findViewById(R.id.iv_touxiang);
        tv_target_detail = (TextView) findViewById(R.id.tv_target_detail);
        back_page_title_view = (TextView) findViewById(R.id.back_page_title_view);
        iv_detail_pic = (ImageView) findViewById(R.id.iv_detail_pic);
        title_view = (TextView) findViewById(R.id.title_view);
    }

    /**
     * The back row simply delegates to onBackPressed, so it behaves like the system back key.
     */
    private void initData() {
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The header gives coach_platform_need priority over course_detail and falls back to the
        // purpose header for invitation, sports or no flag. For example, with both coach and
        // course set, the header reads the personal profile title.
        if (coach_platform_need) {
            iv_detail_pic.setImageResource(R.drawable.btn_gerenjianjie);
            title_view.setText("个人简介");
        } else if (course_detail) {
            iv_detail_pic.setImageResource(R.drawable.btn_kcms);
            title_view.setText("课程描述");
        } else {
            iv_detail_pic.setImageResource(R.drawable.btn_mudimiaoshu);
            title_view.setText("目的描述");
        }
        // Only this block checks its record for null before loading. The other blocks rely on
        // their flag meaning the extra was supplied.
        if (invitation_need && targetDetail != null) {
            Glide.with(this)
                    .load(RestManager.BASE_URL + targetDetail.getUser_img())
                    .into(riv_touxiang);
            tv_target_detail.setText(targetDetail.getCityInvitation_goal());
        }
        if (sports_need) {
            Glide.with(this)
                    .load(RestManager.BASE_URL + sportsTargetDetail.getPublisherIcon())
                    .into(riv_touxiang);
            tv_target_detail.setText(sportsTargetDetail.getGoalDescribe());
        }
        if (coach_platform_need) {
            Glide.with(this)
                    .load(RestManager.BASE_URL + coachPlatformDetail.getUser_img())
                    .into(riv_touxiang);
            tv_target_detail.setText(coachPlatformDetail.getCoachNote());
        }
        // This block runs last, so with coach_platform_need and course_detail both true the header
        // shows the profile title while the avatar and text come from the course record.
        if (course_detail) {
            Glide.with(this)
                    .load(RestManager.BASE_URL + courseDetail.getUser_img())
                    .into(riv_touxiang);
            tv_target_detail.setText(courseDetail.getCsText());
        }
    }
}
