/*
 * Shows a grid of photo tiles from a list of path strings, where three sentinel strings from
 * OnItemActionListener stand for an add tile, a delete-mode toggle tile and a blank placeholder.
 * Each bind picks an image source from the path and wires a click handler whose action depends on
 * the tile kind and the single isInMinusMode flag that all tiles share. Changing the mode redraws
 * every tile through notifyDataSetChanged. Tile height is computed once from the screen width and
 * applied as each holder is created.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import java.io.File;
import java.util.ArrayList;

public class SimpleGalleryAdapter extends RecyclerView.Adapter<SimpleGalleryAdapter.PhotoHolder> {

    Context context;
    ArrayList<String> paths;
    OnItemActionListener listener;
    /**
     * Delete mode: photo taps report deletions instead of opening the gallery, and the add tile
     * becomes a blank exit button.
     */
    boolean isInMinusMode = false;
    int size;

    public SimpleGalleryAdapter(Context context, ArrayList<String> paths, OnItemActionListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
        // Four columns with five 5dp gaps: if 5dp is 15px, a 1080px-wide screen gives (1080 - 75)
        // / 4 = 251, and the cast drops any fraction.
        size = (int) ((context.getResources().getDisplayMetrics().widthPixels - HelperUtility.dp2px(context, 5) * 5) / 4);
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.simple_gallery_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        final String path = paths.get(position);
        // Set on every bind because holders are recycled; the sentinel branches below then hide
        // the badge where it does not apply.
        holder.deleteNoticeView.setVisibility(isInMinusMode
                ? View.VISIBLE
                : View.GONE);
        if (TextUtils.isEmpty(path) || path.equals(OnItemActionListener.PATH_EMPTY)) {
            if (path.equals(OnItemActionListener.PATH_EMPTY)) {
                holder.deleteNoticeView.setVisibility(View.GONE);
            }
            // Clearing the drawable stops a recycled view from still showing an earlier photo.
            holder.photoView.setImageDrawable(null);
        } else {
            if (path.equals(OnItemActionListener.PATH_ADD)) {
                if (isInMinusMode) {
                    holder.deleteNoticeView.setVisibility(View.GONE);
                    holder.photoView.setImageDrawable(null);
                } else {
                    Glide.with(context).load(R.drawable.member_add_view).into(holder.photoView);
                }
            } else if (path.equals(OnItemActionListener.PATH_DEL)) {
                Glide.with(context).load(R.drawable.member_deletion_view).into(holder.photoView);
            } else {
                File file = new File(path);
                if (file.exists()) {
                    Glide.with(context).load(file).into(holder.photoView);
                } else {
                    // A path that is not an existing local file is loaded as remote, with Glide
                    // keeping it in its disk cache.
                    Glide.with(context).load(HelperUtility.getAvailableUrl(path)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.photoView);
                }
            }
        }
        // The path and position captured here are the ones this handler reports, so the list must
        // be rebound after it changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (path.equals(OnItemActionListener.PATH_ADD)) {
                    // Only the add tile leaves delete mode without switching it back on.
                    if (isInMinusMode) {//处于删除模式中 添加按钮不可用 点击退出删除模式
                        switchOutMinusMode();
                    } else {
                        //处于正常模式 点击添加
                        if (listener != null) {
                            listener.onAddPhoto();
                        }
                    }
                } else if (path.equals(OnItemActionListener.PATH_DEL)) {
                    if (isInMinusMode) {
                        switchOutMinusMode();
                    } else {
                        switchToMinusMode();
                    }
                } else if (!path.equals(OnItemActionListener.PATH_EMPTY)) {
                    if (isInMinusMode) {
                        if (listener != null) {
                            listener.onPhotoDeleted(position);
                        }
                    } else {
                        //打开相册
                        Intent i = new Intent(context, ImageGalleryActivity.class);
                        // The whole list, sentinel entries included, goes to the gallery with the
                        // tapped index.
                        i.putExtra("urls", paths);
                        i.putExtra("index", position);
                        context.startActivity(i);
                    }
                }
            }
        });
    }

    private void switchOutMinusMode() {
        isInMinusMode = false;
        notifyDataSetChanged();
        if (listener != null) {
            // Lets the owner recheck the add tile once normal mode returns; entering delete mode
            // makes no such call.
            listener.checkAddButton();
        }
    }

    private void switchToMinusMode() {
        isInMinusMode = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * The owner puts these sentinel values into the paths list to mark the tiles that are not
     * photos.
     */
    public interface OnItemActionListener {
        String PATH_ADD = "add_image";
        String PATH_DEL = "del_image";
        String PATH_EMPTY = "empty_stub";

        void onAddPhoto();

        void onPhotoDeleted(int index);

        void checkAddButton();
    }

    class PhotoHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        View deleteNoticeView;

        public PhotoHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo_view);
            // Assumes photo_view sits in a FrameLayout. Only the height is forced; the width comes
            // from the layout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();
            layoutParams.height = size;
            photoView.setLayoutParams(layoutParams);
            deleteNoticeView = itemView.findViewById(R.id.delete_notice_view);
        }
    }
}
