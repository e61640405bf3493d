/*
 * Shows a list of live sports challenge posts in a RecyclerView and opens a detail or user screen
 * when a row or avatar is tapped. The adapter holds a list of LiveSportsBody.DataEntity, and
 * ItemHolder caches each row's views once per inflated layout. Each bind fills text fields,
 * converts the raw distance and start time into display strings, picks a sport icon through
 * setSubjectType, loads two images with Glide, and attaches fresh click listeners. The list can be
 * replaced or extended, but the adapter never notifies RecyclerView itself.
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
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsBody;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SportsAdapter extends RecyclerView.Adapter<SportsAdapter.ItemHolder> {
    private List<LiveSportsBody.DataEntity> sportsList;
    private Context context;
    /**
     * Sport icons in the order setSubjectType indexes them: code 10 uses index 0, and so on up to
     * code 20 at index 10, so reordering this array changes which icon each code shows.
     */
    private int[] balls = new int[]{R.drawable.tongchengyaoyue_small_gaoerfuqiu, R.drawable.tongchengyaoyue_small_baolingqiu
            , R.drawable.tongchengyaoyue_small_wangqiu, R.drawable.tongchengyaoyue_small_zhuoqiu, R.drawable.tongchengyaoyue_small_lanqiu
            , R.drawable.tongchengyaoyue_small_zuqiu, R.drawable.tongchengyaoyue_small_yumaoqiu, R.drawable.tongchengyaoyue_small_pingpangqiu,
    R.drawable.tongchengyaoyue_small_ganlanqiu,R.drawable.tongchengyaoyue_small_bangqiu,R.drawable.tongchengyaoyue_small_qita
    };

    /**
     * Swaps the list reference without calling any notify method, so rows refresh only when the
     * caller notifies the adapter.
     */
    public void setData(List<LiveSportsBody.DataEntity> datas) {
        this.sportsList = datas;
    }

    /**
     * Appends into the same list object passed to the constructor or setData, so that list must be
     * non-null and accept addAll; no notify call is made here either.
     */
    public void addDatas(List<LiveSportsBody.DataEntity> datas) {
        this.sportsList.addAll(datas);
    }

    public SportsAdapter(List<LiveSportsBody.DataEntity> sportsList, Context context) {
        this.context = context;
        this.sportsList = sportsList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.sports_item_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Every field is written again on each bind because holders are recycled, and leftover
        // values from an earlier row would otherwise stay visible.
        final LiveSportsBody.DataEntity listItem = sportsList.get(position);
        if (listItem != null) {
            holder.tv_hong_xin_num.setText(listItem.getIntegrityCount());
            holder.tv_hui_xin_num.setText(listItem.getIntegrityNoCount());
            holder.tv_invite_count.setText(listItem.getInvitaionCount());
            holder.tv_average_price.setText(listItem.getAveragePrice());
            holder.tv_feast.setText(listItem.getPayWay());
            holder.tv_publisher_name.setText(listItem.getPublisherName());
            holder.tv_subject_name.setText(listItem.getLiveSportsSubject() + "竞技");
            holder.tv_witness_count.setText(listItem.getWatchedCount());
            holder.tv_join_battle.setText(listItem.getAppliedCount());
            holder.tv_place.setText(listItem.getPlace());
            String distance = listItem.getDistance_sort();
            // INVISIBLE rather than GONE keeps the row layout stable when no distance is known.
            if (TextUtils.isEmpty(distance)) {
                holder.tv_distance.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_distance.setVisibility(View.VISIBLE);
                double dis = Double.parseDouble(distance);
                // Locale.US forces a dot as the decimal separator so the formatted text can be
                // parsed back into a Double on the next line; a comma-decimal locale would make
                // that parse fail.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                // The raw value is treated as metres and rounded to two decimals in kilometres;
                // for example "1500" becomes "1.50", which parses to 1.5 and shows as "1.5km",
                // since Double drops trailing zeros.
                Double aDouble = new Double(df.format(dis / 1000).toString());
                // Anything from 500 km up shows a fixed label instead of the number; for example
                // "600000" gives 600.0 and takes this branch.
                if (aDouble >= 500) {
                    holder.tv_distance.setText("大于500km");
                } else {
                    holder.tv_distance.setText(aDouble + "km");
                }
            }

            // Any value other than this exact string, including null, gets the second icon.
            if ("男".equals(listItem.getPublisherSex())) {
                holder.iv_sex.setImageResource(R.drawable.yuezhanjingji_nan);
            } else {
                holder.iv_sex.setImageResource(R.drawable.yuezhanjingji_nv);
            }
            setSubjectType(holder, listItem);

            String strDate = listItem.getActivityStartTime();
            if (!TextUtils.isEmpty(strDate)) {
                String timeRemaining = "";
                long activityTime = DateUtils.strToDateLong(strDate);
                long currentTime = DateUtils.getCurrentTime();
                if (activityTime <= currentTime) {
                    timeRemaining = "时间到了";
                } else if (activityTime - currentTime <= 24 * 60 * 60 * 1000) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                    Date date = new Date(activityTime - currentTime);
                    String sDateTime = sdf.format(date);
                    timeRemaining = sDateTime;
                } else {
                    // Integer division truncates, so 2.5 days remaining shows as 2 days.
                    timeRemaining = "还剩" + ((activityTime - currentTime) / 1000 / 60 / 60 / 24) + "天";
                }
                holder.tv_rest_time.setText(timeRemaining);

            }

            // Both image paths are relative and joined to RestManager.BASE_URL before loading.
            Glide.with(context)
                    .load(RestManager.BASE_URL + listItem.getLiveSportsBackImg())
                    .into(holder.iv_back_ground);
            Glide.with(context)
                    .load(RestManager.BASE_URL + listItem.getPublisherIcon())
                    .into(holder.iv_tou_xiang);

            // Listeners are set on every bind and capture the final listItem, so a recycled holder
            // always opens the item it currently shows.
            holder.iv_tou_xiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailInfoActivity.class);
                    // If UserDetailInfoActivity is already in the task, the activities above it
                    // are cleared and that instance is reused.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("uid",listItem.getLiveSportsUserid());
                    context.startActivity(intent);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, LiveSportsDetailInfoActivity.class);
                    i.putExtra("sports_id", listItem.getLiveSportsId());
                    context.startActivity(i);
                }
            });
        }
    }

    /**
     * Maps the numeric sport code to an icon and hides the icon view when the code is empty.
     */
    private void setSubjectType(ItemHolder holder, LiveSportsBody.DataEntity listItem) {
        int ballKind = 0;
        if(!TextUtils.isEmpty(listItem.getUser_FirstBall())){
            // A non-numeric code throws NumberFormatException here; a number outside 10 to 20
            // matches no case, so ballKind stays 0.
            switch (Integer.parseInt(listItem.getUser_FirstBall())) {
                case 10: // 高尔夫球
                    ballKind = balls[0];
                    break;
                case 11: // 保龄球
                    ballKind = balls[1];
                    break;
                case 12: // 网球
                    ballKind = balls[2];
                    break;
                case 13: // 桌球
                    ballKind = balls[3];
                    break;
                case 14: // 篮球
                    ballKind = balls[4];
                    break;
                case 15: // 足球
                    ballKind = balls[5];
                    break;
                case 16: // 羽毛球
                    ballKind = balls[6];
                    break;
                case 17: // 乒乓球
                    ballKind = balls[7];
                    break;
                case 18: // 橄榄球
                    ballKind = balls[8];
                    break;
                case 19: // 棒球
                    ballKind = balls[9];
                    break;
                case 20: // 其他
                    ballKind = balls[10];
                    break;
            }
            // Visibility is set in both branches so a recycled holder that was hidden for an
            // earlier row becomes visible again.
            holder.iv_subject_type.setVisibility(View.VISIBLE);
            holder.iv_subject_type.setImageResource(ballKind);
        } else {
            holder.iv_subject_type.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Requires sportsList to be non-null from construction onward.
        return sportsList.size();
    }

    /**
     * Holds direct references to the row's views so binding does not repeat findViewById calls for
     * each item.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_hong_xin_num; // 红信数
        TextView tv_hui_xin_num; // 灰信数
        TextView tv_invite_count;
        TextView tv_average_price; //人均
        TextView tv_feast; // 请宴
        TextView tv_subject_name; // 体育竞技
        TextView tv_publisher_name; // 用户名
        TextView tv_witness_count; // 见证人数
        TextView tv_join_battle; // 参加人数
        TextView tv_place; // 地点
        TextView tv_rest_time; // 剩余时间
        TextView tv_distance;  // 距离
        ImageView iv_back_ground; // 背景图
        ImageView iv_sex; // 性别
        ImageView iv_subject_type; // 体育项目
        RoundedImageView iv_tou_xiang;  // 头像
        public ItemHolder(View view) {
            super(view);
            tv_hong_xin_num = (TextView)view.findViewById(R.id.tv_hong_xin_num);
            tv_hui_xin_num = (TextView)view.findViewById(R.id.tv_hui_xin_num);
            tv_invite_count = (TextView)view.findViewById(R.id.tv_invite_count);
            tv_average_price = (TextView)view.findViewById(R.id.tv_average_price);
            tv_feast = (TextView)view.findViewById(R.id.tv_feast);
            tv_subject_name = (TextView)view.findViewById(R.id.tv_subject_name);
            tv_publisher_name = (TextView)view.findViewById(R.id.tv_publisher_name);
            tv_witness_count = (TextView)view.findViewById(R.id.tv_witness_count);
            tv_join_battle= (TextView)view.findViewById(R.id.tv_join_battle);
            tv_place = (TextView)view.findViewById(R.id.tv_place);
            tv_rest_time = (TextView)view.findViewById(R.id.tv_rest_time);
            tv_distance = (TextView)view.findViewById(R.id.tv_distance);
            // The field name differs from the layout id it reads, R.id.iv_background.
            iv_back_ground = (ImageView)view.findViewById(R.id.iv_background);
            iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
            iv_subject_type = (ImageView)view.findViewById(R.id.iv_subject_type);
            iv_tou_xiang = (RoundedImageView)view.findViewById(R.id.iv_tou_xiang);
        }
    }
}
