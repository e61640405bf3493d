/*
 * Binds a list of ballpark comment records into RecyclerView rows, one inflated
 * item_bpcomment_list_detail layout per entry. onCreateViewHolder inflates a row and caches its
 * views in ItemHolder. onBindViewHolder fills them from the entry at that position: a cup badge
 * tier from the praise score, the avatar loaded by Glide from RestManager.BASE_URL plus a relative
 * path, the VIP diamond, a five-star rating via setFiendCommentStars, the date, the note and up to
 * three thumbnails. The start_type passed to the constructor decides whether the star row is
 * visible. The list is stored by reference, so the caller must notify the adapter after changing
 * it, and the shared urls list is refilled on every thumbnail click before the gallery opens.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentDetailListBody;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.FoldableTextView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 球场点评详情列表适配器
 */

public class BPCommentDetailAdapter extends RecyclerView.Adapter<BPCommentDetailAdapter.ItemHolder> {

    /**
     * Used to inflate rows, for Glide requests and to start the gallery; starting an activity from
     * a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is not added here, so an Activity
     * context is expected.
     */
    private Context context;

    /**
     * Backing list shared with the caller; getItemCount reads its size, so it must not be null.
     */
    private List<BPCommentDetailListBody.DataEntity> mBPCommentDetailList;
    //标识来源
    private int start_type;//110 , 120
    //好友点评
    private static final int FRIEND_COMMENT = 110;
    //签到点评
    private static final int CHECK_IN_COMMENT = 120;
    //图片数组
    private ArrayList<String> urls = new ArrayList<>();


    /**
     * Keeps the caller's list and source type as given; start_type is expected to be
     * FRIEND_COMMENT (110) or CHECK_IN_COMMENT (120), and other values leave the star row's
     * visibility untouched.
     */
    public BPCommentDetailAdapter(Context context, List<BPCommentDetailListBody.DataEntity> mBPCommentDetailList, int start_type) {
        this.context = context;
        this.mBPCommentDetailList = mBPCommentDetailList;
        this.start_type = start_type;
        LogHelper.showLog("start_type=================>" + start_type);
    }

    @Override
    public BPCommentDetailAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bpcomment_list_detail, parent, false);
        ItemHolder vh = new ItemHolder(view);
        return vh;
    }

    /**
     * Each step below sets the visibility of every view it touches, because holders are recycled
     * and would otherwise keep the state left by an earlier row.
     */
    @Override
    public void onBindViewHolder(BPCommentDetailAdapter.ItemHolder holder, int position) {

        // position is in 0..getItemCount()-1, so get never runs past the list.
        final BPCommentDetailListBody.DataEntity listItem = mBPCommentDetailList.get(position);

        // A null entry is skipped; everything below assumes a non-null entry.
        if (listItem != null) {
            LogHelper.showLog("进入评论页");
                // The cup block runs only when the score string is non-null and non-empty.
                if (!TextUtils.isEmpty(listItem.getCupScoreString())){
                    LogHelper.showLog("CupScoreString不为零");
                    // The string must be a plain integer: "12.5" or other non-numeric text makes
                    // parseInt throw NumberFormatException, and negative values fall into the
                    // first branch.
                    int praiseCount = Integer.parseInt(listItem.getCupScoreString());
                    // Scores map to three icon tiers, each showing one, two or three cups: level3
                    // icons for 5–149 (1 from 5, 2 from 50, 3 from 150–499), level2 icons for
                    // 500–4499 and level1 icons from 4500. For example, 1300 falls in 1200–2499,
                    // so cup_1 and cup_2 show personal_level2_icon and cup_3 is hidden.
                    if (praiseCount < 5) {
                        // Below 5 all three cups are INVISIBLE, not GONE, so the header keeps its
                        // width.
                        holder.cup_3.setVisibility(View.INVISIBLE);
                        holder.cup_2.setVisibility(View.INVISIBLE);
                        holder.cup_1.setVisibility(View.INVISIBLE);
                    } else if (praiseCount >= 5 && praiseCount < 50) {
                        holder.cup_3.setVisibility(View.INVISIBLE);
                        holder.cup_2.setVisibility(View.INVISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 50 && praiseCount < 150) {
                        holder.cup_3.setVisibility(View.INVISIBLE);
                        holder.cup_2.setVisibility(View.VISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_2.setImageResource(R.drawable.personal_level3_icon);
                        holder.cup_1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 150 && praiseCount < 500) {
                        holder.cup_3.setVisibility(View.VISIBLE);
                        holder.cup_2.setVisibility(View.VISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_3.setImageResource(R.drawable.personal_level3_icon);
                        holder.cup_2.setImageResource(R.drawable.personal_level3_icon);
                        holder.cup_1.setImageResource(R.drawable.personal_level3_icon);
                    } else if (praiseCount >= 500 && praiseCount < 1200) {
                        holder.cup_3.setVisibility(View.INVISIBLE);
                        holder.cup_2.setVisibility(View.INVISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 1200 && praiseCount < 2500) {
                        holder.cup_3.setVisibility(View.INVISIBLE);
                        holder.cup_2.setVisibility(View.VISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_2.setImageResource(R.drawable.personal_level2_icon);
                        holder.cup_1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 2500 && praiseCount < 4500) {
                        holder.cup_3.setVisibility(View.VISIBLE);
                        holder.cup_2.setVisibility(View.VISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_3.setImageResource(R.drawable.personal_level2_icon);
                        holder.cup_2.setImageResource(R.drawable.personal_level2_icon);
                        holder.cup_1.setImageResource(R.drawable.personal_level2_icon);
                    } else if (praiseCount >= 4500 && praiseCount < 7000) {
                        holder.cup_3.setVisibility(View.INVISIBLE);
                        holder.cup_2.setVisibility(View.INVISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_1.setImageResource(R.drawable.personal_level1_icon);
                    } else if (praiseCount >= 7000 && praiseCount < 10000) {
                        holder.cup_3.setVisibility(View.INVISIBLE);
                        holder.cup_2.setVisibility(View.VISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_2.setImageResource(R.drawable.personal_level1_icon);
                        holder.cup_1.setImageResource(R.drawable.personal_level1_icon);
                    } else if (praiseCount >= 10000){
                        holder.cup_3.setVisibility(View.VISIBLE);
                        holder.cup_2.setVisibility(View.VISIBLE);
                        holder.cup_1.setVisibility(View.VISIBLE);
                        holder.cup_3.setImageResource(R.drawable.personal_level1_icon);
                        holder.cup_2.setImageResource(R.drawable.personal_level1_icon);
                        holder.cup_1.setImageResource(R.drawable.personal_level1_icon);
                    }else{
                        holder.cup_3.setVisibility(View.INVISIBLE);
                        holder.cup_2.setVisibility(View.INVISIBLE);
                        holder.cup_1.setVisibility(View.INVISIBLE);
                    }
                }
            // getUser_img is a path relative to RestManager.BASE_URL, joined by plain string
            // concatenation, so the slash between the two parts must come from one of them.
            Glide
                    .with(context)
                    .load(RestManager.BASE_URL + listItem.getUser_img())
                    .into(holder.riv_head_portrait);
            holder.tv_user_name.setText(listItem.getUser_nickname());
            // Only the exact string "1" counts as VIP; null or any other value hides the diamond
            // with GONE, so it takes no space.
            if ("1".equals(listItem.getIsVIP())) {//是VIP
                holder.iv_diamond.setVisibility(View.VISIBLE);
            } else {
                holder.iv_diamond.setVisibility(View.GONE);
            }
            // The star row is shown for friend comments and hidden, with its space kept, for
            // check-in comments.
            switch (start_type) {
                case FRIEND_COMMENT:
                    holder.ll_comment_stars.setVisibility(View.VISIBLE);
                    break;
                case CHECK_IN_COMMENT:
                    holder.ll_comment_stars.setVisibility(View.INVISIBLE);
                    break;
                // For any other start_type the star row keeps whatever visibility it already has.
                default:
                    break;
            }
            // The stars are filled whether or not the row is visible, so a recycled holder never
            // shows the previous entry's rating.
            setFiendCommentStars(holder, listItem);
            // The date string is cut to its first 11 characters; a value shorter than 11
            // characters makes substring throw StringIndexOutOfBoundsException.
            holder.tv_date.setText(listItem.getBpCRTDATE().substring(0, 11));
            holder.tv_friend_comment.setText(listItem.getBpNote());
            // A null or empty image string hides the whole thumbnail strip with GONE.
            if (TextUtils.isEmpty(listItem.getBpImgs())) {
                holder.ll_friend_comment_images.setVisibility(View.GONE);
            } else {
                holder.ll_friend_comment_images.setVisibility(View.VISIBLE);
                // A new listener is set on each bind and replaces the one left from the previous
                // entry, so a click always opens this row's images.
                holder.ll_friend_comment_images.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // urls is one list shared by all rows, so it is cleared before each click
                        // to drop paths from a previously clicked row.
                        urls.clear();
                        Intent i = new Intent(context, ImageGalleryActivity.class);
                        // The entry is read again from the list at click time, using the position
                        // captured at bind time.
                        String photos[] = mBPCommentDetailList.get(position).getBpImgs().split(",");
                        for (int j = 0; j <= photos.length - 1; j++) {
                            String s = photos[j];
                            urls.add(s);
                        }
                        // The gallery gets the raw relative paths under the key "urls", without
                        // the BASE_URL prefix used for the thumbnails.
                        i.putStringArrayListExtra("urls", urls);
                        context.startActivity(i);
                    }
                });
                // The image field is a comma-separated path list; for example "a.jpg,b.jpg" splits
                // into two entries and takes case 2.
                String photos[] = listItem.getBpImgs().split(",");
                // Each case sets all three thumbnails' visibility; unused slots are INVISIBLE so
                // the filled ones keep their positions.
                switch (photos.length) {
                    case 1:
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[0])
                                .into(holder.iv_friend_comment_image1);
                        holder.iv_friend_comment_image1.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image2.setVisibility(View.INVISIBLE);
                        holder.iv_friend_comment_image3.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[0])
                                .into(holder.iv_friend_comment_image1);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[1])
                                .into(holder.iv_friend_comment_image2);
                        holder.iv_friend_comment_image1.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image2.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image3.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[0])
                                .into(holder.iv_friend_comment_image1);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[1])
                                .into(holder.iv_friend_comment_image2);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[2])
                                .into(holder.iv_friend_comment_image3);
                        holder.iv_friend_comment_image1.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image2.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image3.setVisibility(View.VISIBLE);
                        break;
                    // Four or more paths show only the first three here, while the gallery still
                    // receives every path.
                    default:
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[0])
                                .into(holder.iv_friend_comment_image1);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[1])
                                .into(holder.iv_friend_comment_image2);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + photos[2])
                                .into(holder.iv_friend_comment_image3);
                        holder.iv_friend_comment_image1.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image2.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image3.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Sets the five star icons from the entry's getSumScore string in half-star steps, using
     * btn_huangxing for a full star, btn_banxing for a half star and btn_huixing for an empty one.
     */
    private void setFiendCommentStars(BPCommentDetailAdapter.ItemHolder holder, BPCommentDetailListBody.DataEntity bpCommentInfoEntity) {
        String star = bpCommentInfoEntity.getSumScore();
        // A null or empty score shows five btn_huixing icons.
        if (TextUtils.isEmpty(star)) {
            holder.iv_comment_star_1.setImageResource(R.drawable.btn_huixing);
            holder.iv_comment_star_2.setImageResource(R.drawable.btn_huixing);
            holder.iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
            holder.iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
            holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
        } else {
            // Matching is by exact string, not by number; "0.5" gives one btn_banxing followed by
            // four btn_huixing.
            if ("0.5".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_banxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            } else if ("1.0".equals(star) || "1".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            } else if ("1.5".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_banxing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            } else if ("2.0".equals(star) || "2".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            } else if ("2.5".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_banxing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            } else if ("3.0".equals(star) || "3".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            } else if ("3.5".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_banxing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            } else if ("4.0".equals(star) || "4".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            } else if ("4.5".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_banxing);
            } else if ("5.0".equals(star) || "5".equals(star)) {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huangxing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huangxing);
            } else {
                holder.iv_comment_star_1.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_2.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_3.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_4.setImageResource(R.drawable.btn_huixing);
                holder.iv_comment_star_5.setImageResource(R.drawable.btn_huixing);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count always follows the live size of the shared list.
        return mBPCommentDetailList.size();
    }

    /**
     * Looks up and caches every view of one row so that binding does not search the layout again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tv_date;
        private RoundedImageView riv_head_portrait;
        private TextView tv_user_name;
        private FoldableTextView tv_friend_comment;

        private ImageView cup_3;
        private ImageView cup_2;
        private ImageView cup_1;
        private ImageView iv_diamond;
        private ImageView iv_comment_star_1;
        private ImageView iv_comment_star_2;
        private ImageView iv_comment_star_3;
        private ImageView iv_comment_star_4;
        private ImageView iv_comment_star_5;
        private ImageView iv_friend_comment_image1;
        private ImageView iv_friend_comment_image2;
        private ImageView iv_friend_comment_image3;
        private LinearLayout ll_friend_comment_images;
        private LinearLayout ll_comment_stars;

        /**
         * Each id must exist in item_bpcomment_list_detail; a missing id leaves that field null
         * and binding would then throw NullPointerException.
         */
        public ItemHolder(View view) {
            super(view);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            riv_head_portrait = (RoundedImageView) view.findViewById(R.id.riv_head_portrait);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            tv_friend_comment = (FoldableTextView) view.findViewById(R.id.tv_friend_comment);

            // The ids iv_cup3, iv_cup2 and iv_cup1 feed cup_3, cup_2 and cup_1; cup_1 is the one
            // shown alone in single-cup tiers.
            cup_3 = (ImageView) view.findViewById(R.id.iv_cup3);
            cup_2 = (ImageView) view.findViewById(R.id.iv_cup2);
            cup_1 = (ImageView)view.findViewById(R.id.iv_cup1);

            iv_diamond = (ImageView)view.findViewById(R.id.iv_diamond);
            iv_comment_star_1 = (ImageView) view.findViewById(R.id.iv_comment_star_1);
            iv_comment_star_2 = (ImageView) view.findViewById(R.id.iv_comment_star_2);
            iv_comment_star_3 = (ImageView) view.findViewById(R.id.iv_comment_star_3);
            iv_comment_star_4 = (ImageView) view.findViewById(R.id.iv_comment_star_4);
            iv_comment_star_5 = (ImageView) view.findViewById(R.id.iv_comment_star_5);
            iv_friend_comment_image1 = (ImageView) view.findViewById(R.id.iv_friend_comment_image1);
            iv_friend_comment_image2 = (ImageView) view.findViewById(R.id.iv_friend_comment_image2);
            iv_friend_comment_image3 = (ImageView) view.findViewById(R.id.iv_friend_comment_image3);
            ll_friend_comment_images = (LinearLayout) view.findViewById(R.id.ll_friend_comment_images);
            ll_comment_stars = (LinearLayout) view.findViewById(R.id.ll_comment_stars);
        }
    }
}
