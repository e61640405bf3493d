/*
 * Shows a ranking list in which each row gets a portrait, either a rank badge image or a numbered
 * circle, and a category icon, all chosen from that entry of the response data. Entries are read
 * by position from the caller's list, and tapping any row opens UserDetailInfoActivity for that
 * entry's user_id.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.RangeListRespBody;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.CircleTextView;

import java.util.List;

public class RangeListAdapter extends RecyclerView.Adapter<RangeListAdapter.RangeHolder> {
    Context context;
    List<RangeListRespBody.DataEntity.RankListEntity> data;

    public RangeListAdapter(Context context, List<RangeListRespBody.DataEntity.RankListEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RangeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RangeHolder(LayoutInflater.from(context)
                .inflate(R.layout.range_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RangeHolder holder, int position) {
        final RangeListRespBody.DataEntity.RankListEntity detail = data.get(position);

        // user_img is a server-relative path appended to RestManager.BASE_URL. An empty or null
        // value falls back to the bundled default portrait.
        if (!TextUtils.isEmpty(detail.getUser_img())) {

            Glide.with(context).load(RestManager.BASE_URL+detail.getUser_img()).into(holder.portraitView);

        } else {
            Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
        }

        // getUserRangeId is handed to Glide as a drawable resource id, and a positive id shows
        // that image and hides the numbered circle. Otherwise the image is cleared so a recycled
        // row does not keep an old badge. The circle then shows user_position parsed as an int, so
        // "3" shows 3, and a non-numeric value throws NumberFormatException during binding.
        if (detail.getUserRangeId() > 0) {
            Glide.with(context).load(detail.getUserRangeId()).into(holder.rangeView);
            holder.rangeView.setVisibility(View.VISIBLE);
            holder.rank_view.setVisibility(View.INVISIBLE);

        } else {
            holder.rangeView.setVisibility(View.INVISIBLE);
            holder.rangeView.setImageDrawable(null);
            holder.rank_view.setVisibility(View.VISIBLE);
            holder.rank_view.setNotifiText(Integer.parseInt(detail.getUser_position()));

        }

        // The category icon follows the same rule. A positive resource id loads it; otherwise the
        // image is cleared so a reused row shows none.
        if (detail.getCategoryId() > 0) {
            Glide.with(context).load(detail.getCategoryId()).into(holder.categoryView);
        } else {
            holder.categoryView.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, UserDetailInfoActivity.class);
                // CLEAR_TOP brings an existing UserDetailInfoActivity in the back stack to the
                // front and finishes the activities above it, instead of stacking another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("uid",detail.getUser_id());
                context.startActivity(i);


            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class RangeHolder extends RecyclerView.ViewHolder {
        com.teltalia.circle.ballgamecircle.widget.CircleTextView rank_view;
        ImageView portraitView;
        ImageView rangeView;
        ImageView categoryView;
        public RangeHolder(View itemView) {
            super(itemView);

            rank_view = (CircleTextView) itemView.findViewById(R.id.rank_view);
            // The background colour is set once when the holder is created, so every numbered
            // circle is red whatever the entry.
            rank_view.setBackgroundColor(Color.RED);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
            rangeView = (ImageView) itemView.findViewById(R.id.range_view);
            categoryView = (ImageView) itemView.findViewById(R.id.category_view);

        }
    }
}
