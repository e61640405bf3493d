/*
 * Binds one row per student comment into a RecyclerView list. Each row shows an avatar, nickname,
 * date, three score fields, up to three image thumbnails, a VIP diamond and zero to three cup
 * icons for a numeric score. onCreateViewHolder inflates a row and wraps it in ItemHolder, which
 * looks up the child views once. onBindViewHolder then fills those cached views from the list
 * entry at the given position. Tapping the image strip opens ImageGalleryActivity with every image
 * path of that comment, collected in the shared urls field.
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
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformStudentCommentBody;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.FoldableTextView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView reuses holders across positions, so every visibility this adapter sets is set in
 * both directions on each bind. Otherwise a row would keep a previous entry's thumbnails, diamond
 * or cups.
 */
public class CoachPlatformStudentCommentAdapter extends RecyclerView.Adapter<CoachPlatformStudentCommentAdapter.ItemHolder> {

    private Context context;
    /**
     * The caller's list is stored by reference and not copied, so changes to it show after the
     * usual notify calls. It must not be null, because getItemCount calls size() on it.
     */
    private List<CoachPlatformStudentCommentBody.DataEntity.CommentListEntity> studentCommentList;
    /**
     * A single buffer shared by every row's click listener. It is cleared and refilled on each tap
     * before it is handed to the gallery intent.
     */
    private ArrayList<String> urls = new ArrayList<>();


    /**
     * Stores the context and the list. The context inflates rows, drives Glide loads and starts
     * the gallery activity.
     */
    public CoachPlatformStudentCommentAdapter(Context context,
                                              List<CoachPlatformStudentCommentBody.DataEntity
                                                      .CommentListEntity> studentCommentList) {
        this.context = context;
        this.studentCommentList = studentCommentList;
    }


    /**
     * Inflates with attachToRoot set to false so the RecyclerView can attach and lay out the row
     * itself. All view lookups happen once, in the ItemHolder constructor.
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout
                .item_coach_platform_student_comment, parent, false);
        ItemHolder vh = new ItemHolder(view);
        return vh;
    }

    /**
     * Null entries in the list are skipped entirely, which leaves the recycled holder showing
     * whatever it held before.
     */
    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        final CoachPlatformStudentCommentBody.DataEntity.CommentListEntity listItem =
                studentCommentList.get(position);
        if (listItem != null) {
            // Server paths are relative, so RestManager.BASE_URL is prefixed to every avatar and
            // thumbnail load.
            Glide.with(context)
                    .load(RestManager.BASE_URL + listItem.getUser_img())
                    .into(holder.riv_head_portrait);

            holder.tv_friend_comment.setText(listItem.getStudentCommentNote());
            holder.tv_user_name.setText(listItem.getUser_nickname());
            // Keeps the first 11 characters of CRTDATE. The value must be at least that long, or
            // substring throws StringIndexOutOfBoundsException.
            holder.tv_date.setText(listItem.getCRTDATE().substring(0, 11));
            holder.tv_professional.setText(listItem.getMajorScore());
            holder.tv_communication.setText(listItem.getCommunicationScore());
            holder.tv_in_time.setText(listItem.getOnTimeScore());
            // TextUtils.isEmpty treats both null and "" as having no images, and the whole strip
            // is hidden with GONE so it takes no space.
            if (TextUtils.isEmpty(listItem.getStudentCommentImgs())) {
                holder.ll_friend_comment_images.setVisibility(View.GONE);
            } else {
                holder.ll_friend_comment_images.setVisibility(View.VISIBLE);
                // Image paths arrive as one comma-separated string. For example, "a.jpg,b.jpg"
                // splits into two entries and selects case 2 below.
                String[] friendCommentImgs = listItem.getStudentCommentImgs().split(",");
                // A new listener replaces any earlier one on this recycled strip, so a tap always
                // opens the images of the comment bound most recently.
                holder.ll_friend_comment_images.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing first stops paths from an earlier tap on another row from being
                        // appended to this one.
                        urls.clear();
                        Intent i = new Intent(context, ImageGalleryActivity.class);
                        // The paths are read again from the list at tap time, using the position
                        // captured at bind, instead of reusing friendCommentImgs. The raw split
                        // entries go to the gallery without the BASE_URL prefix used for
                        // thumbnails.
                        String[] imgs = studentCommentList.get(position)
                                .getStudentCommentImgs().split(",");
                        for (int j = 0; j <= imgs.length - 1; j++) {
                            urls.add(imgs[j]);
                        }
                        // The gallery receives the list under the key "urls". ImageGalleryActivity
                        // has to read it with that same key.
                        i.putStringArrayListExtra("urls", urls);
                        context.startActivity(i);
                    }
                });
                // The number of split entries decides how many of the three thumbnail slots get an
                // image. Unused slots are set INVISIBLE rather than GONE, so the filled ones keep
                // their positions in the strip.
                switch (friendCommentImgs.length) {
                    case 1:
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[0])
                                .into(holder.iv_friend_comment_image1);
                        holder.iv_friend_comment_image1.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image2.setVisibility(View.INVISIBLE);
                        holder.iv_friend_comment_image3.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[0])
                                .into(holder.iv_friend_comment_image1);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[1])
                                .into(holder.iv_friend_comment_image2);
                        holder.iv_friend_comment_image1.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image2.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image3.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[0])
                                .into(holder.iv_friend_comment_image1);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[1])
                                .into(holder.iv_friend_comment_image2);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[2])
                                .into(holder.iv_friend_comment_image3);
                        holder.iv_friend_comment_image1.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image2.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image3.setVisibility(View.VISIBLE);
                        break;
                    // More than three images land here and show only the first three, the same as
                    // case 3. The gallery tap still passes every path.
                    default:
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[0])
                                .into(holder.iv_friend_comment_image1);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[1])
                                .into(holder.iv_friend_comment_image2);
                        Glide
                                .with(context)
                                .load(RestManager.BASE_URL + friendCommentImgs[2])
                                .into(holder.iv_friend_comment_image3);
                        holder.iv_friend_comment_image1.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image2.setVisibility(View.VISIBLE);
                        holder.iv_friend_comment_image3.setVisibility(View.VISIBLE);
                        break;
                }
            }

                //判断是否为VIP
                if ("1".equals(listItem.getIsVIP())) {
                    // Only the exact string "1" counts as VIP. Null, "0" or any other value hides
                    // the diamond with GONE.
                    holder.iv_diamond.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_diamond.setVisibility(View.GONE);
                }

                //等级评定
                if (!TextUtils.isEmpty(listItem.getCupScoreString())) {
                    // The cup score must be a plain integer string when it is not empty. Any other
                    // text makes Integer.parseInt throw NumberFormatException.
                    int praiseCount = Integer.parseInt(listItem.getCupScoreString());
                    // Scores form nine tiers in three icon levels. level3 shows 1, 2 or 3 cups
                    // starting at 5, 50 and 150; level2 does the same from 500, 1200 and 2500;
                    // level1 from 4500, 7000 and 10000. For example, 60 falls in 50 to 149 and
                    // shows two level3 cups. 3000 falls in 2500 to 4499 and shows three level2
                    // cups. Anything under 5, negatives included, hides all three cups.
                    if (praiseCount < 5) {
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
                    } else if (praiseCount >= 10000) {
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
        }
    }

    /**
     * The row count is read live from the stored list, so it always matches what onBindViewHolder
     * can index.
     */
    @Override
    public int getItemCount() {
        return studentCommentList.size();
    }

    /**
     * Holds direct references to a row's child views, so binding never repeats findViewById on a
     * recycled row.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        RoundedImageView riv_head_portrait;
        FoldableTextView tv_friend_comment;
        TextView tv_user_name;
        TextView tv_date;
        TextView tv_professional;
        TextView tv_communication;
        TextView tv_in_time;
        ImageView iv_diamond;
        LinearLayout ll_friend_comment_images;
        ImageView iv_friend_comment_image1;
        ImageView iv_friend_comment_image2;
        ImageView iv_friend_comment_image3;
        ImageView cup_3;
        ImageView cup_2;
        ImageView cup_1;

        /**
         * Each cast must match the widget type declared in item_coach_platform_student_comment, or
         * a ClassCastException is thrown at inflate time. The fields cup_1 to cup_3 are looked up
         * by the ids iv_cup1 to iv_cup3.
         */
        public ItemHolder(View view) {
            super(view);
            riv_head_portrait = (RoundedImageView) view.findViewById(R.id.riv_head_portrait);
            tv_friend_comment = (FoldableTextView) view.findViewById(R.id.tv_friend_comment);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_professional = (TextView) view.findViewById(R.id.tv_professional);
            tv_communication = (TextView) view.findViewById(R.id.tv_communication);
            tv_in_time = (TextView) view.findViewById(R.id.tv_in_time);
            iv_diamond = (ImageView) view.findViewById(R.id.iv_diamond);
            ll_friend_comment_images = (LinearLayout) view.findViewById(R.id
                    .ll_friend_comment_images);
            iv_friend_comment_image1 = (ImageView) view.findViewById(R.id.iv_friend_comment_image1);
            iv_friend_comment_image2 = (ImageView) view.findViewById(R.id.iv_friend_comment_image2);
            iv_friend_comment_image3 = (ImageView) view.findViewById(R.id.iv_friend_comment_image3);
            cup_3 = (ImageView) view.findViewById(R.id.iv_cup3);
            cup_2 = (ImageView) view.findViewById(R.id.iv_cup2);
            cup_1 = (ImageView) view.findViewById(R.id.iv_cup1);
        }
    }
}
