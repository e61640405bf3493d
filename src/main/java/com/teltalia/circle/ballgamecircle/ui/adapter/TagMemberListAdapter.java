/*
 * Feeds a list or grid of contacts in which each item's getAsMemberType picks one of four cell
 * kinds: a member portrait with a name, an add cell, a remove cell or a stub cell. A single
 * adapter-wide flag, isInMinusMode, switches the whole list between normal and removal mode.
 * Tapping the remove cell sets the flag, tapping the stub clears it, and each change calls
 * notifyDataSetChanged so every row is rebuilt. Portrait taps and add taps are reported through
 * OnMemberActionListener, and the adapter itself never changes the data list.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import java.util.List;

public class TagMemberListAdapter extends BaseAdapter {

    /**
     * Held by reference as given; every position passed to the listener indexes into this list.
     */
    List<EContact> data;
    Context context;
    OnMemberActionListener listener;
    /**
     * While true, member rows show their delete marker and report portrait taps as deletions, and
     * add and remove cells are drawn as the stub instead.
     */
    boolean isInMinusMode = false;
    /**
     * Selects the round layout variant for every cell kind except the stub. The setter does not
     * refresh the list, so rows already built keep their old layout until they are next bound.
     */
    boolean asGroupMemberCheck = false;

    public TagMemberListAdapter(Context context, List<EContact> data, OnMemberActionListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    public void setAsGroupMemberCheck(boolean asGroupMemberCheck) {
        this.asGroupMemberCheck = asGroupMemberCheck;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the contact when
        // the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same kind value that getView switches on.
        return data.get(position).getAsMemberType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EContact item = data.get(position);
        switch (item.getAsMemberType()) {
            case 0://普通用户
                ViewHolder holder;
                // Only member rows set a ViewHolder tag, so a recycled add, remove or stub view
                // has a null tag and is inflated afresh rather than cast.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(context).inflate(asGroupMemberCheck?R.layout.tag_member_round_item_layout:R.layout.tag_member_item_layout, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // A null or empty portrait falls back to the bundled default image; otherwise the
                // stored value goes through HelperUtility.getAvailableUrl before loading.
                if(!TextUtils.isEmpty(item.getPortrait())) {
                    Glide.with(context).load(HelperUtility.getAvailableUrl(item.getPortrait())).into(holder.portraitView);
                } else {
                    Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
                }

                holder.nameView.setText(item.getNickname());
                holder.deleteNoticeView.setVisibility(isInMinusMode ? View.VISIBLE : View.GONE);
                // The listener is attached again on every bind and captures this call's position,
                // so a recycled view reports its current row. The mode is read when the tap
                // happens, not when the row is bound.
                holder.portraitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isInMinusMode)  {
                            if(listener != null) {
                                listener.onMemberDeleted(position);
                            }
                        } else {
                            if(listener != null) {
                                listener.onMemberViewChecked(position);
                            }
                        }
                    }
                });
                break;
            case 1://加好友
                // Add and remove cells are inflated fresh on every call and never set a tag, so
                // they are never reused as member rows.
                if(!isInMinusMode) {
                    convertView = LayoutInflater.from(context).inflate(asGroupMemberCheck?R.layout.tag_member_round_add_item_layout:R.layout.tag_member_add_item_layout, parent, false);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onMemberAddChecked();
                            }
                        }
                    });
                    break;
                }
                // in minus mode, falls through to the stub view
            case 2://减好友
                // Tapping the remove cell only flips the mode and calls no listener.
                if(!isInMinusMode) {
                    convertView = LayoutInflater.from(context).inflate(asGroupMemberCheck?R.layout.tag_member_round_delet_item_layout:R.layout.tag_member_delet_item_layout, parent, false);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchToMinusMode();
                        }
                    });
                    break;
                }
                // in minus mode, falls through to the stub view
            case 3://Stub视图
                // Rows of kind 3 always show the stub, whatever the mode. The stub is the only
                // cell whose tap clears removal mode.
                convertView = LayoutInflater.from(context).inflate(R.layout.tag_member_stub_item_layout, parent, false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOutMinusMode();
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Without notifyDataSetChanged, rows already drawn would keep the old mode until scrolled.
     */
    private void switchOutMinusMode() {
        isInMinusMode = false;
        notifyDataSetChanged();
    }

    /**
     * Same reasoning as switchOutMinusMode: the flag alone does not redraw rows already on screen.
     */
    private void switchToMinusMode() {
        isInMinusMode = true;
        notifyDataSetChanged();
    }

    /**
     * Caches the three child views of a member row. Only member rows use it.
     */
    class ViewHolder {
        ViewHolder(View view) {
            portraitView = (ImageView) view.findViewById(R.id.member_portrait_view);
            nameView = (TextView) view.findViewById(R.id.member_name_view);
            deleteNoticeView = view.findViewById(R.id.delete_notice_view);
        }
        ImageView portraitView;
        TextView nameView;
        View deleteNoticeView;
    }

    /**
     * Callbacks come from view click handlers, so they run on the UI thread. A null listener makes
     * all taps do nothing.
     */
    public interface OnMemberActionListener {
        void onMemberAddChecked();
        void onMemberDeleted(int pos);
        void onMemberViewChecked(int pos);
    }

}
