/*
 * Binds same-city invitation records into list rows. Each row shows the poster's avatar and
 * ball-type badge, the first invitation image, sex, age, nickname, address, payment method,
 * sign-up count, distance, time left until start, subject and two like counts. Server paths are
 * joined to RestManager.BASE_URL before loading. Tapping the avatar opens the user's detail screen
 * with "uid", tapping the row opens the invitation detail screen with "city_id", and the play
 * button, shown only for an mp3 sound, hands the full sound address to the onActionListener
 * supplied by the caller.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationResponseBody;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.InvitationDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 同城邀约
 */
public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.ItemHolder> {

    /**
     * The caller owns this list; the adapter reads it by position and counts it, but does not
     * change it.
     */
    private List<InvitationResponseBody.DataEntity> invitationList;
    private Context context;
    /**
     * May be null; the play button checks it before each call.
     */
    onActionListener actionListener ;
    public InvitationAdapter(List<InvitationResponseBody.DataEntity> invitationList, Context context,onActionListener actionListener) {
        this.invitationList = invitationList;
        this.context = context;
        this.actionListener = actionListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one row layout, so the viewType argument is ignored.
        ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.invitation_item_layout, parent, false));
        return holder;
    }
    /**
     * Eleven small badges, indexed by ball code minus 10 for codes 10 to 20; the last one is used
     * for code 20.
     */
    private int[] balls = {R.drawable.tongchengyaoyue_small_gaoerfuqiu,
            R.drawable.tongchengyaoyue_small_baolingqiu, R.drawable.tongchengyaoyue_small_wangqiu,
            R.drawable.tongchengyaoyue_small_zhuoqiu,R.drawable.tongchengyaoyue_small_lanqiu,
            R.drawable.tongchengyaoyue_small_zuqiu, R.drawable.tongchengyaoyue_small_yumaoqiu
            ,R.drawable.tongchengyaoyue_small_pingpangqiu,R.drawable.tongchengyaoyue_small_ganlanqiu,R.drawable.tongchengyaoyue_small_bangqiu,R.drawable.tongchengyaoyue_small_qita};


    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        final InvitationResponseBody.DataEntity dataEntity = invitationList.get(position);
        // A null entry leaves the row showing whatever the recycled holder last displayed.
        if (dataEntity != null){
            //用户头像
            Glide.with(context).load(RestManager.BASE_URL+dataEntity.getUser_img())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.iv_touxiang);
            holder.iv_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context , UserDetailInfoActivity.class);
                    // CLEAR_TOP reuses an existing detail screen in the task, removing the
                    // activities stacked above it, instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("uid", dataEntity.getUser_id());
                    context.startActivity(intent);
                }
            });
            // Only the first of the comma-separated image paths is used as the row's picture; a
            // path with no comma is used whole.
            String background  = dataEntity.getCityInvitation_imgs().split(",")[0];
            //球的种类
            int ballKind = 00;
            if(!TextUtils.isEmpty(dataEntity.getUser_FirstBall())) {
                int ballType = Integer.parseInt(dataEntity.getUser_FirstBall());
                    switch (ballType) {
                        case 10:
                            ballKind = balls[0];

                            break;
                        case 11:
                            ballKind = balls[1];
                            break;
                        case 12:
                            ballKind = balls[2];
                            break;
                        case 13:
                            ballKind = balls[3];
                            break;
                        case 14:
                            ballKind = balls[4];
                            break;
                        case 15:
                            ballKind = balls[5];
                            break;
                        case 16:
                            ballKind = balls[6];
                            break;
                        case 17:
                            ballKind = balls[7];
                            break;
                        case 18:
                            ballKind = balls[8];
                            break;
                        case 19:
                            ballKind = balls[9];
                            break;
                        case 20:
                            ballKind = balls[10];
                            break;
                    }
                // The badge is made visible for any non-empty code, including codes that matched
                // no case and left ballKind at 0.
                holder.iv_touxiang_typle.setVisibility(View.VISIBLE);
                holder.iv_touxiang_typle.setImageResource(ballKind);
            }else {
                // INVISIBLE instead of GONE keeps the avatar area's layout the same whether or not
                // a badge is shown.
                holder.iv_touxiang_typle.setVisibility(View.INVISIBLE);
            }

            Glide.with(context).load(RestManager.BASE_URL + background)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_image);

            //设置播放按钮
            String sound = dataEntity.getCityInvitation_sound();
            // The button is shown only when the sound path is non-empty and contains ".mp3";
            // otherwise it is hidden and no new listener is set.
            if (TextUtils.isEmpty(sound) || !sound.contains(".mp3")){
                holder.bofang.setVisibility(View.INVISIBLE);
            }else {
                holder.bofang.setVisibility(View.VISIBLE);
                holder.bofang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(actionListener != null){
                            LogHelper.showLog("监听到点击事件了");
                            // The address is rebuilt from the entity at click time, and the button
                            // view is passed along so the listener can work with the view that was
                            // tapped.
                            actionListener.onVoicePlayed(RestManager.BASE_URL + dataEntity.getCityInvitation_sound(),holder.bofang);
                        }
                    }
                });
            }

            //设置年龄和性别
            if ("男".equals(dataEntity.getUser_sex())){
                // Any value other than exactly "男", null included, falls through to the other
                // icon.
                holder.iv_sex.setImageResource(R.drawable.yuezhanjingji_nan);
            }else {
                holder.iv_sex.setImageResource(R.drawable.yuezhanjingji_nv);
            }
            if (!TextUtils.isEmpty(dataEntity.getUser_age())){
                // Age is shown as text with a suffix only when present; otherwise the field is
                // hidden but keeps its space.
                holder.tv_age.setText(dataEntity.getUser_age()+ "岁");
                holder.tv_age.setVisibility(View.VISIBLE);
            }else {
                holder.tv_age.setVisibility(View.INVISIBLE);
            }
            //昵称
            holder.tv_nickname.setText(dataEntity.getUser_nickname());
            /**
             * 活动地点
             */
            holder.tv_location.setText(dataEntity.getCityInvitation_address());
            //付款方式
            holder.tv_qingke.setText(dataEntity.getCityInvitation_payway());
            //报名人数
            holder.tv_baoming.setText(dataEntity.getCityInvitation_count().size()+"");

            //距离
            String distance = dataEntity.getLocation_distance();
            // An empty distance hides the field; a non-empty one must parse as a double.
            if (TextUtils.isEmpty(distance)){
                holder.tv_distance.setVisibility(View.INVISIBLE);
            }else {
                holder.tv_distance.setVisibility(View.VISIBLE);
                // The value is in metres and shown in km rounded to two decimals, for example
                // "123456" gives 123.456, then "123.46", shown as "123.46km", and "1500" gives
                // "1.50", shown as "1.5km" because Double drops trailing zeros. Locale.US keeps
                // the decimal point a dot, so the formatted text can be parsed back by new Double.
                double dis = Double.parseDouble(distance);
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                Double aDouble = new Double(df.format(dis/1000).toString());
                // Distances of 500 km or more are shown as a fixed label instead of a number.
                if (aDouble>=500.0){
                    holder.tv_distance.setText("大于500km");
                }else {
                    holder.tv_distance.setText(aDouble+"km");
                }
            }

            //剩余时间
            String strDate = dataEntity.getCityInvitation_start_time();
            // Start time and current time are both epoch milliseconds, so their difference is a
            // duration in milliseconds.
            long activityTime = strToDateLong(strDate);//活动的时间
            long currentTime = getCurrentTime();//当前时间
            String timeRemaining = "";
            // A start time now or in the past shows a fixed "time is up" label.
            if (activityTime <= currentTime) {
                timeRemaining = "时间到了";
            } else if (activityTime - currentTime <= 86400000L) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                Date date = new Date(activityTime - currentTime);
                String sDateTime = sdf.format(date);
                timeRemaining = sDateTime;
            } else {
                // Longer gaps show whole days, with integer division cutting off the rest, so 1.5
                // days shows as 1.
                timeRemaining = "还剩"+(activityTime - currentTime)/1000/60/60/24+"天";
            }
            holder.tv_restTime.setText(timeRemaining);
            //活动主题
            holder.tv_huodong.setText(dataEntity.getCityInvitation_subject());
            //红心点赞数
            holder.tv_hongXinNum.setText(dataEntity.getCityInvitationIntegrityCount());
            //灰心点赞数
            holder.tv_huiXinNum.setText(dataEntity.getCityInvitationNoIntegrityCount());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context , InvitationDetailInfoActivity.class);
                    // The detail screen uses this id to request the full invitation.
                    i.putExtra("city_id",dataEntity.getCityInvitation_id());//用于发起请求
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, null ones included, since each still takes a row.
        return invitationList.size();
    }

    /**
     * Looks up each view once per inflated row so onBindViewHolder can reuse them on every bind.
     */
    class ItemHolder extends RecyclerView.ViewHolder{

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
            // The payment-method text lives in a view whose id is btn_qingke, not tv_qingke.
            tv_qingke = (TextView) view.findViewById(R.id.btn_qingke);
            bofang = (ImageView) view.findViewById(R.id.bofang);
        }
    }
    //获取当前时间的毫秒值
    private long getCurrentTime(){
        // Wall-clock milliseconds since the epoch, the same scale strToDateLong returns, so the
        // two can be subtracted.
        return System.currentTimeMillis();//当前时间的毫秒值
    }

    /**
     * 将字符串转为时间戳13位
     */
    public long strToDateLong(String strDate) {
        //这里可以定义一个String类型的转换格式，也可以直接传入与strDate相同格式的字符
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //这里的pos是开始解析的位置，如果你想从strDate的开始位置解析，这里设为0即可，如果从strDate的第n个位置开始解析，就把0换成n-1
        ParsePosition pos = new ParsePosition(0);
        // Parses from the start of the string in the device's default time zone, so the result is
        // that local time as epoch milliseconds; any text after the seconds field is ignored.
        return formatter.parse(strDate, pos).getTime();
    }

    /**
     * Implemented by the host screen to play an invitation's voice clip; it receives the full
     * sound address and the button that was tapped.
     */
    public interface onActionListener{
        void onVoicePlayed(String voiceUrl,View view);
    }

}
