/*
 * Shows a list of image locations through Glide, each with its own delete button. A delete removes
 * the entry from the caller's list in place and redraws every row. When that removal leaves the
 * list empty, the no-image callback fires, so it has to be registered with setOnNoImageLisener
 * before the last image can be deleted.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

    private LayoutInflater mInflater;
    private List<String> mDatas;
    private Activity context;
    OnNoImageLisener onNoImageLisener;

    public GalleryAdapter(Context context, List<String> datats)
    {
        // The context is cast to Activity, so passing any other kind of Context throws a
        // ClassCastException here.
        this.context=(Activity) context;
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
    }
    @Override
    public int getItemCount()
    {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = mInflater.inflate(R.layout.image_gallery_invitation_item,
                viewGroup, false);
        // Views and the delete listener are wired once per inflated row, not on each bind.
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view
                .findViewById(R.id.image_item);
        viewHolder.iv_delete_image=(ImageView)view.findViewById(R.id.iv_delete_image);
        viewHolder.iv_delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because a recycled holder can serve a
                // different row, and NO_POSITION means the holder is no longer tied to a row, so
                // the click is ignored.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // For example, deleting index 1 of three entries leaves two, and the entry after
                // it moves to index 1.
                mDatas.remove(position);
                if(mDatas.size()==0){
                    onNoImageLisener.NoImageLisener();
                }
                // A full refresh rebinds every row, which keeps the shifted positions consistent.
                notifyDataSetChanged();
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        // Each string entry is handed straight to Glide to load into the row's image view.
        Glide.with(context)
                .load(mDatas.get(position))
                .into(viewHolder.mImg);

    }

    public void setOnNoImageLisener(OnNoImageLisener onNoImageLisener){
        this.onNoImageLisener=onNoImageLisener;
    }
    public interface OnNoImageLisener{
        void NoImageLisener();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView mImg;
        ImageView iv_delete_image;

        public ViewHolder(View view)
        {
            super(view);
        }
    }

}
