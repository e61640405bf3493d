/*
 * Shows local images for picking, in three kinds of cell chosen by each item's view type: 0 is a
 * photo with a checkbox, 1 is a camera tile and 2 is a folder row. The adapter keeps no selection
 * state of its own. Each bind asks the listener whether a path is checked, and each check change
 * goes to the listener, which can refuse it. Camera and folder clicks are only forwarded. After a
 * folder click the whole list is redrawn, so changes the listener makes to the items appear at
 * once.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.LocalImageFile;

import java.io.File;
import java.util.List;

public class LocalImageChooseAdapter extends RecyclerView.Adapter<LocalImageChooseAdapter.LocalImageHolder> {

    Context context;
    List<LocalImageFile>    data;
    OnImageActionListener listener;
    /**
     * Side of a square photo cell in pixels, one quarter of the screen width.
     */
    int gridSize;

    public LocalImageChooseAdapter(Context context, List<LocalImageFile> data, OnImageActionListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        // Integer division truncates, so a 1081 px wide screen gives 270 px cells, the same as a
        // 1080 px one.
        gridSize = context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself, and only 0, 1 and 2 map to a holder in
        // onCreateViewHolder.
        return data.get(position).getViewType();
    }

    @Override
    public LocalImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocalImageHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new DocumentHolder(LayoutInflater.from(context).inflate(R.layout.local_image_photo_item_layout, parent, false));
                break;
            case 1:
                holder = new CameraHolder(LayoutInflater.from(context).inflate(R.layout.local_image_camera_item_layout, parent, false));
                break;
            case 2:
                holder = new FolderHolder(LayoutInflater.from(context).inflate(R.layout.local_image_folder_item_layout, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(LocalImageHolder holder, final int position) {
        final LocalImageFile item = data.get(position);
        if (holder instanceof CameraHolder) {
            ((CameraHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCameraChecked();
                    }
                }
            });
        } else if (holder instanceof DocumentHolder) {
            final DocumentHolder documentHolder = (DocumentHolder) holder;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) documentHolder.imageView.getLayoutParams();
            // The params are rewritten only when neither side already equals gridSize, so a
            // recycled cell that was sized once skips the extra setLayoutParams call.
            if (layoutParams.width != gridSize && layoutParams.height != gridSize) {
                layoutParams.width = gridSize;
                layoutParams.height = gridSize;
                documentHolder.imageView.setLayoutParams(layoutParams);
            }
            // TextUtils.isEmpty treats null and "" alike, so Glide is only asked to load a real
            // path.
            if (!TextUtils.isEmpty(item.getAbsPath())) {

                Glide.with(context)
                        .load(new File(item.getAbsPath()))
                        .into(documentHolder.imageView);
            }

            // Detach the old callback first, because setChecked on a recycled holder would
            // otherwise report the previous item's path to the listener.
            documentHolder.checkView.setOnCheckedChangeListener(null);
            // With no listener every photo binds as unchecked.
            documentHolder.checkView.setChecked(listener != null && listener.isImageChecked(item.getAbsPath()));
            documentHolder.checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        // A false return vetoes the check. The setChecked(false) below fires this
                        // same callback again with isChecked false, so the listener sees (path,
                        // true) followed by (path, false).
                        boolean allowCheck = listener.onImageChecked(item.getAbsPath(), isChecked);
                        if (!allowCheck) {
                            documentHolder.checkView.setChecked(false);
                        }
                    }
                }
            });
            documentHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture toggles the checkbox, so it goes through the same veto
                    // logic as tapping the box.
                    documentHolder.checkView.setChecked(!documentHolder.checkView.isChecked());
                }
            });

        } else {
            FolderHolder folderHolder = (FolderHolder) holder;
            // A folder's radio button shows the item's own checked flag, not a value from the
            // listener.
            folderHolder.checkedView.setChecked(item.isChecked());
            // The default folder shows the all-images label and hides its count. Other folders
            // show their own name and the number of images they hold.
            if (item.isDefaultDir()) {
                folderHolder.imgCountView.setVisibility(View.GONE);
                folderHolder.folderNameView.setText(R.string.all_imgs_notice);
            } else {
                folderHolder.imgCountView.setVisibility(View.VISIBLE);
                folderHolder.imgCountView.setText(String.format(context.getString(R.string.total_count_notice), item.getSubImgsCount()));
                folderHolder.folderNameView.setText(item.getFolderName());
            }

            if (!TextUtils.isEmpty(item.getThumbPath())) {
                Glide.with(context)
                        .load(new File(item.getThumbPath()))
                        .into(folderHolder.folderThumbView);
            }

            folderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFolderChosen(position);
                        // The redraw happens only after the listener has handled the chosen
                        // position, and only when a listener is set.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Callbacks to the screen that owns the selection. onImageChecked returns whether the change
     * is accepted, and isImageChecked is asked again on every bind of a photo cell.
     */
    public interface OnImageActionListener {
        void onCameraChecked();

        void onImageClicked(int position);

        boolean onImageChecked(String path, boolean isChecked);

        boolean isImageChecked(String path);

        void onFolderChosen(int position);
    }

    /**
     * Common base type, so one adapter generic can return any of the three cell holders.
     */
    class LocalImageHolder extends RecyclerView.ViewHolder {

        public LocalImageHolder(View itemView) {
            super(itemView);
        }
    }

    class CameraHolder extends LocalImageHolder {


        public CameraHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of a photo cell, looked up once when the holder is created.
     */
    class DocumentHolder extends LocalImageHolder {

        ImageView imageView;
        View maskView;
        CheckBox checkView;

        public DocumentHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.local_photo_view);
            maskView = itemView.findViewById(R.id.mask_view);
            checkView = (CheckBox) itemView.findViewById(R.id.check_view);
        }
    }

    /**
     * Views of a folder row: thumbnail, image count, name and the radio button that marks the
     * current folder.
     */
    class FolderHolder extends LocalImageHolder {

        ImageView folderThumbView;

        TextView imgCountView;

        TextView folderNameView;

        RadioButton checkedView;

        public FolderHolder(View itemView) {
            super(itemView);
            folderThumbView = (ImageView) itemView.findViewById(R.id.folder_thumb_view);
            imgCountView = (TextView) itemView.findViewById(R.id.img_count_view);
            folderNameView = (TextView) itemView.findViewById(R.id.folder_name_view);
            checkedView = (RadioButton) itemView.findViewById(R.id.checked_view);
        }
    }
}
