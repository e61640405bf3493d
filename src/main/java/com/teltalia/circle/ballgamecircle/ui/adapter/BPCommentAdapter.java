/*
 * Fills the rows of a RecyclerView with ball-park entries. Each row shows a background image that
 * Glide loads from RestManager.BASE_URL plus the entry's path, along with the average price, the
 * distance in km, the name, the address, two flag badges, a ball-type icon and a five-icon star
 * rating. onCreateViewHolder inflates bp_comment_item_layout into an ItemHolder that caches its
 * views. onBindViewHolder fills those views from the entry at the given position and hands the
 * icon choices to setSubjectType and setStars. Tapping a row starts BPCommentDetailInfoActivity
 * with the entry's id in the extra "bp_comment_id".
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
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentBody;
import com.teltalia.circle.ballgamecircle.ui.bpcomment.BPCommentDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class BPCommentAdapter extends RecyclerView.Adapter<BPCommentAdapter.ItemHolder> {

    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it show
     * through this adapter. It must not be null, because getItemCount calls size() on it.
     */
    private List<BPCommentBody.DataEntity.BallParkInfoEntity> mBPCommentList;
    private Context context;
    /**
     * Holds eleven drawable ids at indexes 0 to 10. setSubjectType picks index ballType minus 10
     * for codes 10 to 20, so this order must match those codes.
     */
    private int[] balls = {R.drawable.tongchengyaoyue_small_gaoerfuqiu, R.drawable.tongchengyaoyue_small_baolingqiu, R.drawable.tongchengyaoyue_small_wangqiu, R.drawable.tongchengyaoyue_small_zhuoqiu,
            R.drawable.tongchengyaoyue_small_lanqiu, R.drawable.tongchengyaoyue_small_zuqiu, R.drawable.tongchengyaoyue_small_yumaoqiu, R.drawable.tongchengyaoyue_small_pingpangqiu,
            R.drawable.tongchengyaoyue_small_ganlanqiu, R.drawable.tongchengyaoyue_small_bangqiu, R.drawable.tongchengyaoyue_small_qita,};

    /**
     * The same context inflates rows, feeds Glide and calls startActivity. The click handler adds
     * no FLAG_ACTIVITY_NEW_TASK, so this context should be an Activity.
     */
    public BPCommentAdapter(Context context, List<BPCommentBody.DataEntity.BallParkInfoEntity> mBPCommentList) {
        this.context = context;
        this.mBPCommentList = mBPCommentList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the layout take the parent's layout params,
        // while RecyclerView attaches the view itself.
        ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.bp_comment_item_layout, parent, false));
        return  holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final BPCommentBody.DataEntity.BallParkInfoEntity listItem = mBPCommentList.get(position);
        // A null entry is skipped entirely, so a recycled holder keeps whatever the previous entry
        // bound into it.
        if(listItem != null){
            Glide.with(context).load(RestManager.BASE_URL+listItem.getLiveSportsBackImg()).into(holder.iv_back_ground);
            // INVISIBLE keeps the space of the price and its unit, so the row layout does not
            // shift. Both branches set visibility because holders are reused across entries.
            if(TextUtils.isEmpty(listItem.getAveragePrice())){
                holder.tv_average_price.setVisibility(View.INVISIBLE);
                holder.tv_yuan.setVisibility(View.INVISIBLE);
            }else{
                holder.tv_average_price.setVisibility(View.VISIBLE);
                holder.tv_yuan.setVisibility(View.VISIBLE);
                holder.tv_average_price.setText(listItem.getAveragePrice());
            }

            // Only the exact string "0" hides the badge. Any other value, including null, shows
            // it.
            if("0".equals(listItem.getIsAuth())){
                holder.iv_authentication.setVisibility(View.GONE);
            }else{
                holder.iv_authentication.setVisibility(View.VISIBLE);
            }

            if("0".equals(listItem.getIsSale())){
                holder.iv_promotion.setVisibility(View.GONE);
            }else{
                holder.iv_promotion.setVisibility(View.VISIBLE);
            }

            // The value is treated as metres: it is divided by 1000 and labelled km.
            String distance = listItem.getLocation_distance();
            if(TextUtils.isEmpty(distance)){
                holder.tv_distance.setVisibility(View.INVISIBLE);
            }else{
                holder.tv_distance.setVisibility(View.VISIBLE);
                // A non-empty value that is not numeric makes parseDouble throw
                // NumberFormatException during binding.
                double dis = Double.parseDouble(distance);
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//格式化小数，不足的补0
                // The value is rounded to two places and parsed back into a Double, and Locale.US
                // guarantees a '.' decimal separator, so the parse succeeds on any device locale.
                // Because Double's toString drops trailing zeros, "1234" becomes 1.234, then
                // "1.23", then "1.23km", while "1500" becomes "1.50", then 1.5, then "1.5km".
                Double aDouble = new Double(df.format(dis / 1000).toString());
                // The comparison runs after rounding. 500000 gives 500.0 and 499996 rounds to
                // 500.00, so both take this branch.
                if(aDouble >= 500){
                    holder.tv_distance.setText("大于500km");
                }else{
                    holder.tv_distance.setText(aDouble + "km");
                }
            }

            holder.tv_ball_park_name.setText(listItem.getPlaceName());
            holder.tv_location_detail.setText(listItem.getAddress());

            setSubjectType(holder,listItem);

            setStars(holder,listItem);

            // A new listener is set on every bind and captures this call's listItem, so a recycled
            // row always opens the entry it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i  = new Intent(context, BPCommentDetailInfoActivity.class);
                    i.putExtra("bp_comment_id",listItem.getBpCommentId());
                    context.startActivity(i);
                }
            });
        }
    }

    // ball type codes 10..20 map to the icons in balls; unknown codes use the last one
    private void setSubjectType(ItemHolder holder, BPCommentBody.DataEntity.BallParkInfoEntity listItem) {
        int ballKind = 0;
        // parseInt throws NumberFormatException if ballType is null or not an integer. For
        // example, code 13 selects balls[3], and codes 20 and any unlisted code both select
        // balls[10].
        switch (Integer.parseInt(listItem.getBallType())){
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
            default:
                ballKind = balls[10];
                break;
        }
        // The icon is set on every bind, so a reused holder never keeps the previous entry's icon.
        holder.iv_ball_type.setImageResource(ballKind);
    }

    /**
     * Compares the rating text exactly, not numerically. Whole ratings match with or without ".0",
     * and half steps match only in the form "n.5". Every branch sets all five icons, so a recycled
     * row never keeps stars from an earlier entry. For example, "2.5" sets btn_huangxing on stars
     * 1 and 2, btn_banxing on star 3, and btn_huixing on stars 4 and 5.
     */
    private void setStars(ItemHolder holder, BPCommentBody.DataEntity.BallParkInfoEntity listItem) {
        String star = listItem.getStar();
        // An empty or null rating falls through to five btn_huixing icons, the same as the final
        // else branch.
        if(TextUtils.isEmpty(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }else if("0.5".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_banxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }else if("1.0".equals(star) || "1".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        } else if ("1.5".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_banxing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }else if("2.0".equals(star) || "2".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }else if("2.5".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_3.setImageResource(R.drawable.btn_banxing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }else if("3.0".equals(star) || "3".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huixing );
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }else if("3.5".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_4.setImageResource(R.drawable.btn_banxing );
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }else if("4.0".equals(star) || "4".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huangxing );
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }else if("4.5".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huangxing );
            holder.iv_star_5.setImageResource(R.drawable.btn_banxing);
        }else if("5.0".equals(star) || "5".equals(star)){
            holder.iv_star_1.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huangxing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huangxing );
            holder.iv_star_5.setImageResource(R.drawable.btn_huangxing);
        }else{
            holder.iv_star_1.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_2.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_3.setImageResource(R.drawable.btn_huixing);
            holder.iv_star_4.setImageResource(R.drawable.btn_huixing );
            holder.iv_star_5.setImageResource(R.drawable.btn_huixing);
        }
    }

    @Override
    public int getItemCount() {
        // Reports the full list size, including null entries. Those still occupy a row even though
        // binding leaves them untouched.
        return mBPCommentList.size();
    }

    /**
     * Looks up every row view once when the row is inflated, so that onBindViewHolder only sets
     * values on cached references. As an inner class it holds a reference to the adapter that
     * created it.
     */
    class ItemHolder extends RecyclerView.ViewHolder{

        TextView tv_ball_park_name,tv_average_price,tv_yuan,tv_location_detail,tv_distance;
        ImageView iv_back_ground,iv_promotion,iv_ball_type,iv_authentication,iv_star_1,iv_star_2,iv_star_3,iv_star_4,iv_star_5;

        public ItemHolder(View view){
            super(view);
            // Each cast assumes bp_comment_item_layout declares the id with a matching view type.
            // A missing id leaves the field null, and binding would then fail when it uses that
            // field.
            tv_ball_park_name = (TextView) view.findViewById(R.id.tv_ball_park_name);
            tv_average_price = (TextView) view.findViewById(R.id.tv_average_price);
            tv_yuan = (TextView) view.findViewById(R.id.tv_yuan);
            tv_location_detail = (TextView) view.findViewById(R.id.tv_location_detail);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            iv_back_ground = (ImageView) view.findViewById(R.id.iv_back_ground);
            iv_promotion = (ImageView) view.findViewById(R.id.iv_promotion);
            iv_ball_type = (ImageView) view.findViewById(R.id.iv_ball_type);
            iv_authentication = (ImageView) view.findViewById(R.id.iv_authentication);
            iv_star_1 = (ImageView) view.findViewById(R.id.iv_star_1);
            iv_star_2 = (ImageView) view.findViewById(R.id.iv_star_2);
            iv_star_3 = (ImageView) view.findViewById(R.id.iv_star_3);
            iv_star_4 = (ImageView) view.findViewById(R.id.iv_star_4);
            iv_star_5 = (ImageView) view.findViewById(R.id.iv_star_5);
        }
    }
}
