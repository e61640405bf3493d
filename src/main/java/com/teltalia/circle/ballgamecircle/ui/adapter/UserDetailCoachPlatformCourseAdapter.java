/*
 * Shows a list of course entries in a RecyclerView, one inflated row per item, each holding an
 * image, name, service time with weekday, pay count and price. The adapter keeps the list passed
 * to its constructor rather than a copy, so the row count and bound data follow that list's
 * current contents. Tapping a row opens the course detail screen with the row's course id as an
 * intent extra.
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
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseBody;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformCourseDetailActivity;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;

public class UserDetailCoachPlatformCourseAdapter extends RecyclerView.Adapter<UserDetailCoachPlatformCourseAdapter.ItemHolder> {

    private Context context;
    private List<CoachPlatformCourseBody.DataEntity> coachSourceInfoList;

    public UserDetailCoachPlatformCourseAdapter(Context context, List<CoachPlatformCourseBody.DataEntity> coachSourceInfoList) {
        this.context = context;
        this.coachSourceInfoList = coachSourceInfoList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.coach_platform_detail_course, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The item is final so the click listener created below can capture it.
        final CoachPlatformCourseBody.DataEntity itemData = coachSourceInfoList.get(position);
        // The image address is the REST base URL joined directly to the item's relative image
        // path, with no separator added.
        Glide.with(context).load(RestManager.BASE_URL + itemData.getCsImg()).into(holder.iv_back_ground);
        holder.tv_subject_name.setText(itemData.getCsName());
        String courseTime = itemData.getCsServiceTime();
        // Rows are recycled, so the empty branch must clear the text explicitly; otherwise a
        // reused row would keep the time of the item it showed before.
        if (!TextUtils.isEmpty(courseTime)) {
            // The time string is parsed back into a date only to get its weekday, which is
            // appended after a space.
            String week = DateUtils.DateToWeek(DateUtils.strToDate(courseTime));
            holder.tv_service_time.setText(courseTime + " " + week);
        } else {
            holder.tv_service_time.setText("");
        }
        holder.tv_study_count.setText(itemData.getPayCount());
        // The price is shown followed by the yuan sign, for example 99 becomes "99元".
        holder.tv_price.setText(itemData.getCsNewPrice() + "元");
        // A new listener is set on every bind so that a recycled row opens the course it currently
        // shows, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CoachPlatformCourseDetailActivity.class);
                i.putExtra("coach_source_id", itemData.getCoachSourceId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the list on each call, so the list must not be null.
        return coachSourceInfoList.size();
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so binding does not search
     * the layout again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iv_back_ground;
        TextView tv_subject_name;
        TextView tv_service_time;
        TextView tv_study_count;
        TextView tv_price;

        public ItemHolder(View view) {
            super(view);
            iv_back_ground = (ImageView) view.findViewById(R.id.iv_back_ground);
            tv_subject_name = (TextView) view.findViewById(R.id.tv_subject_name);
            tv_service_time = (TextView) view.findViewById(R.id.tv_service_time);
            tv_study_count = (TextView) view.findViewById(R.id.tv_study_count);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
