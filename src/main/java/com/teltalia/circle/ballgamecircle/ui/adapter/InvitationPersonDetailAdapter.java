/*
 * Binds each invitation entry from a user's detail list into a row: avatar, ball-type badge, first
 * cover image, optional voice button, sex and age, distance, time left and counters. Taps on the
 * avatar, the row and the voice button go to the user detail screen, the invitation detail screen
 * and the host's onActionListener. Each bind recomputes the views from its entry, and the
 * visibility toggles set both states, so a recycled holder is redrawn from the current entry.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationPersonDetailResponseBody;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.InvitationDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 个人详情页的同城邀约列表
 */
public class InvitationPersonDetailAdapter extends RecyclerView.Adapter<InvitationPersonDetailAdapter.ItemHolder> {

    /**
     * Kept by reference from the constructor; getItemCount reads its size, so the caller's later
     * changes appear after a notify call.
     */
    private List<InvitationPersonDetailResponseBody.DataEntity> invitationList;
    private Context context;
    /**
     * May be null; the voice button checks it before forwarding a tap.
     */
    onActionListener actionListener;

    /**
     * Eleven icons picked by ballType - 10 for type codes 10 to 20; any other code uses the last
     * entry, index 10.
     */
    private int[] balls = {R.drawable.tongchengyaoyue_small_gaoerfuqiu,
            R.drawable.tongchengyaoyue_small_baolingqiu, R.drawable.tongchengyaoyue_small_wangqiu,
            R.drawable.tongchengyaoyue_small_zhuoqiu, R.drawable.tongchengyaoyue_small_lanqiu,
            R.drawable.tongchengyaoyue_small_zuqiu, R.drawable.tongchengyaoyue_small_yumaoqiu,
            R.drawable.tongchengyaoyue_small_pingpangqiu, R.drawable.tongchengyaoyue_small_ganlanqiu,
            R.drawable.tongchengyaoyue_small_bangqiu, R.drawable.tongchengyaoyue_small_qita};

    public InvitationPersonDetailAdapter(List<InvitationPersonDetailResponseBody.DataEntity> invitationList, Context context, onActionListener actionListener) {
        this.invitationList = invitationList;
        this.context = context;
        this.actionListener = actionListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.invitation_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final InvitationPersonDetailResponseBody.DataEntity dataEntity = invitationList.get(position);
        //用户头像
        Glide.with(context).load(HelperUtility.getAvailableUrl(dataEntity.getUser_img())).into(holder.iv_touxiang);
        holder.iv_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailInfoActivity.class);
                // CLEAR_TOP makes an existing UserDetailInfoActivity in the task be reused, with
                // the activities above it closed, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("uid", dataEntity.getUser_id());
                context.startActivity(intent);
            }
        });
        //球的种类
        if (!TextUtils.isEmpty(dataEntity.getUser_FirstBall())) {
            // Example: "12" gives balls[2], and "25" falls outside 10 to 20 and gives balls[10].
            int ballType = Integer.parseInt(dataEntity.getUser_FirstBall());
            holder.iv_touxiang_typle.setVisibility(View.VISIBLE);
            holder.iv_touxiang_typle.setImageResource(ballType >= 10 && ballType <= 20 ? balls[ballType - 10] : balls[10]);
        } else {
            holder.iv_touxiang_typle.setVisibility(View.INVISIBLE);
        }
        // Images come as one comma-separated string and only the first one is loaded, e.g.
        // "a.jpg,b.jpg" loads "a.jpg"; a string without commas is used whole.
        String background = dataEntity.getCityInvitation_imgs().split(",")[0];
        Glide.with(context).load(HelperUtility.getAvailableUrl(background)).into(holder.iv_image);

        //设置播放按钮
        final String sound = dataEntity.getCityInvitation_sound();
        // The button is shown only for a non-empty sound value containing ".mp3". Its click
        // listener is attached only in that branch, and in the other branch the button is hidden.
        if (TextUtils.isEmpty(sound) || !sound.contains(".mp3")) {
            holder.bofang.setVisibility(View.INVISIBLE);
        } else {
            holder.bofang.setVisibility(View.VISIBLE);
            holder.bofang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // The host gets an absolute URL from getAvailableUrl plus the button view,
                        // so it can handle playback and button state itself.
                        actionListener.onVoicePlayed(HelperUtility.getAvailableUrl(sound), holder.bofang);
                    }
                }
            });
        }

        //设置年龄和性别
        holder.iv_sex.setImageResource("男".equals(dataEntity.getUser_sex()) ? R.drawable.yuezhanjingji_nan : R.drawable.yuezhanjingji_nv);
        // Age text is built as the raw value plus "岁", e.g. "25" shows "25岁"; when age is empty
        // the view is hidden but keeps its space.
        if (!TextUtils.isEmpty(dataEntity.getUser_age())) {
            holder.tv_age.setText(dataEntity.getUser_age() + "岁");
            holder.tv_age.setVisibility(View.VISIBLE);
        } else {
            holder.tv_age.setVisibility(View.INVISIBLE);
        }
        holder.tv_nickname.setText(dataEntity.getUser_nickname());
        holder.tv_location.setText(dataEntity.getCityInvitation_address());
        holder.tv_qingke.setText(dataEntity.getCityInvitation_payway());
        //报名人数
        holder.tv_baoming.setText(dataEntity.getCityInvitationCount().size() + "");

        //距离
        String distance = dataEntity.getLocation_distance();
        if (TextUtils.isEmpty(distance)) {
            holder.tv_distance.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_distance.setVisibility(View.VISIBLE);
            // Distance arrives in metres and is shown in km rounded to two decimals. US symbols
            // keep a dot as the separator so the Double parse succeeds, e.g. "1234" becomes 1.234,
            // then "1.23", then 1.23km.
            Double km = new Double(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(distance) / 1000));
            // The 500 km cutoff is tested on the rounded value, e.g. "600000" gives 600.0 and
            // shows "大于500km".
            holder.tv_distance.setText(km >= 500.0 ? "大于500km" : km + "km");
        }

        //剩余时间
        long activityTime = DateUtils.strToDateLong(dataEntity.getCityInvitation_start_time());
        long currentTime = DateUtils.getCurrentTime();
        String timeRemaining;
        // Three cases: start time reached or passed, less than a day left, or whole days left.
        if (activityTime <= currentTime) {
            timeRemaining = "时间到了";
        } else if (activityTime - currentTime <= 86400000L) {
            // The remaining milliseconds are formatted as if they were an instant in GMT, so a
            // duration reads as a clock; e.g. 3,661,000 ms shows 01:01:01.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            timeRemaining = sdf.format(new Date(activityTime - currentTime));
        } else {
            // Integer division drops partial days, e.g. 2.5 days remaining shows "还剩2天".
            timeRemaining = "还剩" + (activityTime - currentTime) / 1000 / 60 / 60 / 24 + "天";
        }
        holder.tv_restTime.setText(timeRemaining);
        holder.tv_huodong.setText(dataEntity.getCityInvitation_subject());
        holder.tv_hongXinNum.setText(dataEntity.getCityInvitationIntegrityCount());
        holder.tv_huiXinNum.setText(dataEntity.getCityInvitationNoIntegrityCount());

        // Tapping anywhere else on the row opens the invitation detail and passes the entry's
        // invitation id as "city_id".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, InvitationDetailInfoActivity.class);
                i.putExtra("city_id", dataEntity.getCityInvitation_id());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return invitationList.size();
    }

    /**
     * Looks up every child view once per inflated row. Some fields are bound to ids with other
     * names: tv_qingke uses btn_qingke, and iv_image uses iv_image1.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv_touxiang;//头像
        ImageView iv_touxiang_typle;//球的种类图片
        TextView tv_hongXinNum;//红心点赞数
        TextView tv_huiXinNum;//灰心点赞数
        TextView tv_nickname;//昵称
        TextView tv_age;//岁数
        TextView tv_distance;//距离
        TextView tv_huodong;//活动主题
        TextView tv_location;//活动地点
        TextView tv_baoming;//报名人数
        TextView tv_restTime;//剩余时间
        TextView tv_qingke;//付款方式
        ImageView iv_image;//迷你视图
        ImageView iv_sex;//性别
        ImageView bofang;//播放按钮

        public ItemHolder(View view) {
            super(view);
            iv_touxiang = (RoundedImageView) view.findViewById(R.id.iv_touxiang);
            iv_touxiang_typle = (ImageView) view.findViewById(R.id.iv_touxiang_typle);
            iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
            iv_image = (ImageView) view.findViewById(R.id.iv_image1);
            tv_hongXinNum = (TextView) view.findViewById(R.id.tv_hongXinNum);
            tv_huiXinNum = (TextView) view.findViewById(R.id.tv_huiXinNum);
            tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            tv_age = (TextView) view.findViewById(R.id.tv_age);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            tv_huodong = (TextView) view.findViewById(R.id.tv_huodong);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_baoming = (TextView) view.findViewById(R.id.tv_baoming);
            tv_restTime = (TextView) view.findViewById(R.id.tv_restTime);
            tv_qingke = (TextView) view.findViewById(R.id.btn_qingke);
            bofang = (ImageView) view.findViewById(R.id.bofang);
        }
    }

    /**
     * Implemented by the host screen; onVoicePlayed receives the resolved voice URL and the tapped
     * play button.
     */
    public interface onActionListener {
        void onVoicePlayed(String voiceUrl, View view);
    }
}
