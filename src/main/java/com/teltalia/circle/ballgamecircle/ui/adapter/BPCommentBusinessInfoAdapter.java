/*
 * Adapter that shows business comment entries in a RecyclerView. onCreateViewHolder inflates one
 * row layout per holder, ItemHolder looks up its views once, and onBindViewHolder fills them from
 * the entry at that position. The list is kept by reference, so changes to it must be followed by
 * the adapter's notify calls.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentBusinessInfoBody;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class BPCommentBusinessInfoAdapter extends RecyclerView.Adapter<BPCommentBusinessInfoAdapter.ItemHolder> {

    /**
     * Shared with the caller; getItemCount and onBindViewHolder read it directly, so it must not
     * be null.
     */
    private List<BPCommentBusinessInfoBody.DataEntity> mBPCommentBusinessInfoList;
    private Context context;

    public BPCommentBusinessInfoAdapter(Context context, List<BPCommentBusinessInfoBody.DataEntity> mBPCommentBusinessInfoList) {
        this.context = context;
        this.mBPCommentBusinessInfoList = mBPCommentBusinessInfoList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params are applied.
        ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_bpcomment_business_info, parent, false));
        return  holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        BPCommentBusinessInfoBody.DataEntity listItem = mBPCommentBusinessInfoList.get(position);
        if(listItem != null){
            // The avatar URL is RestManager.BASE_URL followed by the entry's user_img value, which
            // is therefore expected to be a path relative to that base.
            Glide.with(context).load(RestManager.BASE_URL+listItem.getUser_img()).into(holder.riv_head_portrait);

            holder.tv_nearby.setText(listItem.getNearPlace());
            holder.tv_traffic.setText(listItem.getTraffic());
            holder.tv_nick_name.setText(listItem.getUser_nickname());
            holder.tv_attention.setText(listItem.getOtherInfo());

            // Keeps only the first 10 characters, so a value like "YYYY-MM-DD hh:mm:ss" shows as
            // "YYYY-MM-DD". Any non-empty date shorter than 10 characters makes substring throw.
            if(!TextUtils.isEmpty(listItem.getCRTDATE())){
                holder.tv_date.setText(listItem.getCRTDATE().substring(0,10));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mBPCommentBusinessInfoList.size();
    }

    /**
     * Holds the row's views so binding does not repeat findViewById.
     */
    class ItemHolder extends RecyclerView.ViewHolder{

        RoundedImageView riv_head_portrait;
        TextView tv_nick_name,tv_date,tv_nearby,tv_traffic,tv_attention;

        public ItemHolder(View view){
            super(view);
            riv_head_portrait = (RoundedImageView) view.findViewById(R.id.riv_head_portrait);
            tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_nearby = (TextView) view.findViewById(R.id.tv_nearby);
            tv_traffic = (TextView) view.findViewById(R.id.tv_traffic);
            tv_attention = (TextView) view.findViewById(R.id.tv_attention);
        }
    }
}
