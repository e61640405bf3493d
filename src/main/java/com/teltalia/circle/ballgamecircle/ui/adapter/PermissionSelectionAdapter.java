/*
 * Lists permission choices in five kinds of row chosen by view type: 0 public, 1 on, 2 off, 3 a
 * sub item with its own checkbox, and 4 a row that opens tag editing. Selection state lives on
 * each PermissionTag and is written back into the checkbox on every bind. Public, on and off rows
 * only ever check themselves. A click on one of them sets the tag's selected flag and then
 * notifies the listener; clearing the other rows is not done here. Sub rows toggle both the
 * checkbox and the flag and report the row's position with the new state.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.PermissionTag;

import java.util.List;

public class PermissionSelectionAdapter extends RecyclerView.Adapter<PermissionSelectionAdapter.PermissionHolder> {

    Context context;
    List<PermissionTag> data;
    /**
     * May be null; every callback below checks for that before calling it.
     */
    OnPermissionActionListener listener;

    public PermissionSelectionAdapter(Context context, List<PermissionTag> data, OnPermissionActionListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Expected values are 0 to 4, matching the cases in onCreateViewHolder.
        return data.get(position).getViewType();
    }

    @Override
    public PermissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PermissionHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new PublicPermissionHolder(LayoutInflater.from(context).inflate(R.layout.permission_public_item_layout, parent, false));
                break;
            case 1:
                holder = new PermissionOnHolder(LayoutInflater.from(context).inflate(R.layout.permission_on_item_layout, parent, false));
                break;
            case 2:
                holder = new PermissionOffHolder(LayoutInflater.from(context).inflate(R.layout.permission_off_item_layout, parent, false));
                break;
            case 3:
                holder = new SubPermissionHolder(LayoutInflater.from(context).inflate(R.layout.permission_sub_item_layout, parent, false));
                break;
            case 4:
                holder = new TagEditHolder(LayoutInflater.from(context).inflate(R.layout.permission_edit_item_layout, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final PermissionHolder holder, final int position) {
        final PermissionTag permissionTag = data.get(position);
        // Sub rows use their own checkView. The shared selectView is never looked up for them.
        if (holder instanceof SubPermissionHolder) {
            final SubPermissionHolder subHolder = (SubPermissionHolder) holder;
            subHolder.nameView.setText(permissionTag.getTagName());
            subHolder.subNameView.setText(permissionTag.getSubname());
            subHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view and the model are flipped separately and stay in step because the
                    // bind below starts them equal. For example, an unselected tag becomes checked
                    // and selected, and the listener receives (position, true).
                    subHolder.checkView.setChecked(!subHolder.checkView.isChecked());
                    permissionTag.setIsSelected(!permissionTag.isSelected());
                    if (listener != null) {
                        listener.onSubItemChecked(position, permissionTag.isSelected());
                    }
                }
            });
            // This box has no change listener, so restoring its state for a recycled holder fires
            // no callback.
            subHolder.checkView.setChecked(permissionTag.isSelected());
        } else if (holder instanceof TagEditHolder) {
            // The edit row carries no state and only forwards the tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagEditChecked();
                    }
                }
            });
        } else {

            // Only the public, on and off holders reach this branch, and each sets selectView in
            // its constructor, so the final setChecked has a view to update.
            if (holder instanceof PermissionOnHolder) {
                ((PermissionOnHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on a row that is already checked does nothing. The listener
                        // hears only about a change from unchecked to checked, and a row can't be
                        // unchecked by clicking it.
                        if (!holder.selectView.isChecked()) {
                            holder.selectView.setChecked(true);
                            permissionTag.setIsSelected(true);
                            if (listener != null) {
                                listener.onPermissionOnSelected();
                            }
                        }
                    }
                });
            } else if (holder instanceof PermissionOffHolder) {
                ((PermissionOffHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!holder.selectView.isChecked()) {
                            holder.selectView.setChecked(true);
                            permissionTag.setIsSelected(true);
                            if (listener != null) {
                                listener.onPermissionOffSelected();
                            }
                        }
                    }
                });
            } else if (holder instanceof PublicPermissionHolder) {
                ((PublicPermissionHolder) holder).publicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!holder.selectView.isChecked()) {
                            holder.selectView.setChecked(true);
                            permissionTag.setIsSelected(true);
                            if (listener != null) {
                                listener.onPublicSelected();
                            }
                        }
                    }
                });
            }
            // Re-applies the stored flag so a recycled holder shows this tag's state rather than
            // the previous one's.
            holder.selectView.setChecked(permissionTag.isSelected());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Base holder whose selectView is filled in by the public, on and off subclasses only.
     */
    class PermissionHolder extends RecyclerView.ViewHolder {

        CheckBox selectView;

        public PermissionHolder(View itemView) {
            super(itemView);
        }
    }

    class PublicPermissionHolder extends PermissionHolder {

        View publicView;

        public PublicPermissionHolder(View itemView) {
            super(itemView);
            publicView = itemView.findViewById(R.id.content_view);
            selectView = (CheckBox) itemView.findViewById(R.id.select_view);
        }
    }

    class PermissionOnHolder extends PermissionHolder {

        public PermissionOnHolder(View itemView) {
            super(itemView);
            selectView = (CheckBox) itemView.findViewById(R.id.select_view);
        }
    }

    class PermissionOffHolder extends PermissionHolder {

        public PermissionOffHolder(View itemView) {
            super(itemView);
            selectView = (CheckBox) itemView.findViewById(R.id.select_view);
        }
    }

    class SubPermissionHolder extends PermissionHolder {

        TextView nameView;

        TextView subNameView;

        CheckBox checkView;

        public SubPermissionHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            subNameView = (TextView) itemView.findViewById(R.id.subname_view);
            checkView = (CheckBox) itemView.findViewById(R.id.check_view);
        }
    }

    class TagEditHolder extends PermissionHolder {

        public TagEditHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks for the owning screen. Only onSubItemChecked carries the row position and the new
     * state; the others just name the row kind that was chosen.
     */
    public interface OnPermissionActionListener {
        void onPublicSelected();

        void onPermissionOnSelected();

        void onPermissionOffSelected();

        void onTagEditChecked();

        void onSubItemChecked(int position, boolean isChecked);
    }
}
