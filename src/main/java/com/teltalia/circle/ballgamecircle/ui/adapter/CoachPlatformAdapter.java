/*
 * Fills RecyclerView rows with coach entries from a list of CoachPlatformBody.DataEntity, using
 * one layout for every row. onBindViewHolder turns the entry's string fields into display values:
 * a star tier from the student count, a coach label from the numeric ball code, an integer price
 * and a distance in kilometres. Views whose source field is empty are hidden. setSubjectType picks
 * the sport icon from the user's first ball code, and tapping a row opens the coach detail screen
 * for that user id.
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
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformBody;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformDetailActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class CoachPlatformAdapter extends RecyclerView.Adapter<CoachPlatformAdapter.ItemHolder> {
    private List<CoachPlatformBody.DataEntity> coachPLatformList;
    private Context context;

    /**
     * Icons are indexed 0 to 10 for ball codes 10 to 20; index 10 also serves as the fallback for
     * any other numeric code.
     */
    private int[] balls = {R.drawable.tongchengyaoyue_small_gaoerfuqiu, R.drawable.tongchengyaoyue_small_baolingqiu
            , R.drawable.tongchengyaoyue_small_wangqiu, R.drawable.tongchengyaoyue_small_zhuoqiu, R.drawable.tongchengyaoyue_small_lanqiu, R.drawable.tongchengyaoyue_small_zuqiu
            , R.drawable.tongchengyaoyue_small_yumaoqiu, R.drawable.tongchengyaoyue_small_pingpangqiu, R.drawable.tongchengyaoyue_small_ganlanqiu, R.drawable.tongchengyaoyue_small_bangqiu
            , R.drawable.tongchengyaoyue_small_qita
    };

    public CoachPlatformAdapter(Context context, List<CoachPlatformBody.DataEntity> coachPLatformList) {
        this.context = context;
        this.coachPLatformList = coachPLatformList;
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.coach_platform_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final CoachPlatformBody.DataEntity listItem = coachPLatformList.get(position);
        // A null entry leaves the recycled row showing its previous contents.
        if (null != listItem) {
            // The base label keeps trailing spaces as padding, and one of ten numeric prefixes is
            // prepended below.
            String star = "星导师        ";
            // The student count must be numeric text, or parseInt throws NumberFormatException.
            // Tier bounds are 1, 3, 8, 18, 38, 80, 150, 300 and 600: 20 students falls in [18, 38)
            // and gets the fifth prefix, 0 or any negative count gets the first, and 600 or more
            // gets the tenth.
            int studentTeacher = Integer.parseInt(listItem.getStudentCount());
            if (studentTeacher <= 0) {
                star = "一" + star;
            } else if (studentTeacher >= 1 && studentTeacher < 3) {
                star = "二" + star;
            } else if (studentTeacher >= 3 && studentTeacher < 8) {
                star = "三" + star;
            } else if (studentTeacher >= 8 && studentTeacher < 18) {
                star = "四" + star;
            } else if (studentTeacher >= 18 && studentTeacher < 38) {
                star = "五" + star;
            } else if (studentTeacher >= 38 && studentTeacher < 80) {
                star = "六" + star;
            } else if (studentTeacher >= 80 && studentTeacher < 150) {
                star = "七" + star;
            } else if (studentTeacher >= 150 && studentTeacher < 300) {
                star = "八" + star;
            } else if (studentTeacher >= 300 && studentTeacher < 600) {
                star = "九" + star;
            } else {
                star = "十" + star;
            }
            holder.tv_teacher_count.setText(star);
            // The avatar path is appended to RestManager.BASE_URL as-is, with no separator added
            // between them.
            Glide.with(context).load(RestManager.BASE_URL + listItem.getUser_img())
                    .into(holder.riv_head_portrait);
            setSubjectType(holder, listItem);
            // Any value that does not exactly equal the male marker, including null, shows the
            // female icon.
            if ("男".equals(listItem.getUser_sex())) {
                holder.iv_sex.setImageResource(R.drawable.yuezhanjingji_nan);
            } else {
                holder.iv_sex.setImageResource(R.drawable.yuezhanjingji_nv);
            }

            holder.tv_nick_name.setText(listItem.getUser_nickname());
            String ballType = listItem.getBall_type();

            // Codes 10 to 19 each have their own label, while 20 and any other number share the
            // fallback label; an empty code leaves tv_name with whatever text the recycled row
            // held.
            if (!TextUtils.isEmpty(ballType)) {
                String tvBallName = "";
                switch (Integer.parseInt(ballType)) {
                    case 10:
                        tvBallName = "高尔夫教练";
                        break;
                    case 11:
                        tvBallName = "保龄球教练";
                        break;
                    case 12:
                        tvBallName = "网球教练";
                        break;
                    case 13:
                        tvBallName = "台球教练";
                        break;
                    case 14:
                        tvBallName = "篮球教练";
                        break;
                    case 15:
                        tvBallName = "足球教练";
                        break;
                    case 16:
                        tvBallName = "羽毛球教练";
                        break;
                    case 17:
                        tvBallName = "乒乓球教练";
                        break;
                    case 18:
                        tvBallName = "橄榄球教练";
                        break;
                    case 19:
                        tvBallName = "棒球教练";
                        break;
                    case 20:
                        tvBallName = "其他教练";
                        break;
                    default:
                        tvBallName = "其他教练";
                        break;
                }
                holder.tv_name.setText(tvBallName);
            }

            // GONE removes the age view from the layout, while the price and distance views below
            // use INVISIBLE and keep their space.
            if (!TextUtils.isEmpty(listItem.getUser_age())) {
                holder.tv_age.setText(listItem.getUser_age() + "岁");
                holder.tv_age.setVisibility(View.VISIBLE);
            } else {
                holder.tv_age.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(listItem.getAveragePrice())) {
                holder.tv_average_price.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_average_price.setVisibility(View.VISIBLE);
                // The cast truncates toward zero, so "99.9" shows as 99; non-numeric text throws
                // NumberFormatException.
                holder.tv_average_price.setText("" + (int) Float.parseFloat(listItem.getAveragePrice()));
            }
            // Shows the raw count string that was parsed above for the star tier.
            holder.tv_troops_count.setText(listItem.getStudentCount());
            String distance = listItem.getLocation_distance();
            if (TextUtils.isEmpty(distance)) {
                holder.tv_date.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_date.setVisibility(View.VISIBLE);
                // The distance is divided by 1000 and rounded to two decimals with DecimalFormat's
                // default half-even mode, and the US symbols give a '.' separator that the Double
                // constructor can parse. For "1204.6" the steps are 1.2046, then "1.20", then 1.2,
                // shown as "1.2km" because Double drops the trailing zero.
                double dis = Double.parseDouble(distance);
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                Double km = new Double((df.format(dis / 1000).toString()));
                // A rounded distance of 500 or more shows a fixed capped label instead of the
                // number.
                if (km >= 500) {
                    holder.tv_date.setText("大于500km");
                } else {
                    holder.tv_date.setText(km + "km");
                }
            }
            // Only the exact string "1" shows the badge, and INVISIBLE keeps the row layout
            // stable.
            if ("1".equals(listItem.getIsAuth())) {
                holder.iv_authentication.setVisibility(View.VISIBLE);
            } else {
                holder.iv_authentication.setVisibility(View.INVISIBLE);

            }
            //详情页面
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the coach's id under the "user_id" extra key.
                    Intent intent = new Intent(context, CoachPlatformDetailActivity.class);
                    intent.putExtra("user_id", listItem.getUser_id());
                    context.startActivity(intent);
                }
            });
            //赠送红心
            holder.tv_redNum.setText(listItem.getRed_heart());
            //赠送黑心
            holder.tv_blackNum.setText(listItem.getBlack_heart());
        }
    }

    /**
     * Starts from balls[10], so an unknown numeric code falls back to that icon; an empty code
     * hides the icon instead, and a non-numeric one throws from parseInt. For code 16 the icon is
     * balls[6].
     */
    private void setSubjectType(ItemHolder holder, CoachPlatformBody.DataEntity listItem) {
        int ballType = balls[10];
        if (!TextUtils.isEmpty(listItem.getUser_FirstBall())) {
            switch (Integer.parseInt(listItem.getUser_FirstBall())) {
                case 10:
                    ballType = balls[0];
                    break;
                case 11:
                    ballType = balls[1];
                    break;
                case 12:
                    ballType = balls[2];
                    break;
                case 13:
                    ballType = balls[3];
                    break;
                case 14:
                    ballType = balls[4];
                    break;
                case 15:
                    ballType = balls[5];
                    break;
                case 16:
                    ballType = balls[6];
                    break;
                case 17:
                    ballType = balls[7];
                    break;
                case 18:
                    ballType = balls[8];
                    break;
                case 19:
                    ballType = balls[9];
                    break;
                case 20:
                    ballType = balls[10];
                    break;
                default:
                    ballType = balls[10];
                    break;
            }
            holder.iv_ball_type.setVisibility(View.VISIBLE);
            holder.iv_ball_type.setImageResource(ballType);
        } else {
            holder.iv_ball_type.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return coachPLatformList.size();
    }

    /**
     * Every view is looked up once in the constructor, so binding never calls findViewById.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * 头像
         */
        RoundedImageView riv_head_portrait;
        /**
         * 类型
         */
        ImageView iv_ball_type;
        /**
         * 性别
         */
        ImageView iv_sex;
        /**
         * 昵称
         */
        TextView tv_nick_name;
        /**
         * 教练或者是领队
         */
        TextView tv_name;
        /**
         * 年纪
         */
        TextView tv_age;
        /**
         * 参考费用
         */
        TextView tv_average_price;
        /**
         * 教的队的人数
         */
        TextView tv_troops_count;
        /**
         * 距离
         */
        TextView tv_date;
        /**
         * 认证
         */
        ImageView iv_authentication;
        /**
         * 红心
         */
        TextView tv_redNum;
        /**
         * 黑心
         */
        TextView tv_blackNum;
        /**
         * 星导师
         */
        TextView tv_teacher_count;

        public ItemHolder(View view) {
            super(view);
            riv_head_portrait = (RoundedImageView) view.findViewById(R.id.riv_head_portrait);
            iv_ball_type = (ImageView) view.findViewById(R.id.iv_ball_type);
            iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
            tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_age = (TextView) view.findViewById(R.id.tv_age);
            tv_average_price = (TextView) view.findViewById(R.id.tv_average_price);
            tv_troops_count = (TextView) view.findViewById(R.id.tv_troops_count);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            iv_authentication = (ImageView) view.findViewById(R.id.iv_authentication);
            tv_redNum = (TextView) view.findViewById(R.id.tv_redNum);
            tv_blackNum = (TextView) view.findViewById(R.id.tv_blackNum);
            tv_teacher_count = (TextView) view.findViewById(R.id.tv_teacher_count);
        }
    }
}
