/*
 * Shows a list of UserDetail contacts as a portrait and nickname per row. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, and loads each portrait with Glide, falling
 * back to a bundled default picture when the user has no image path. The adapter keeps the
 * caller's list reference and reads it on every call, so the caller must call notifyDataSetChanged
 * after changing it.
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
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import java.util.List;

/**
 * 可见/不可见某条动态的联系人列表
 */
public class CheckPermissionContactListAdapter extends BaseAdapter {

    Context context;
    List<UserDetail> data;

    public CheckPermissionContactListAdapter(Context context, List<UserDetail> data) {
        this.context = context;
        this.data = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false keeps the parent's layout params
            // while letting the ListView add the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.tag_member_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserDetail item = data.get(position);
        // The default portrait is loaded explicitly when the path is empty, so a recycled row
        // never keeps the previous user's picture.
        if (!TextUtils.isEmpty(item.getUserImg())) {
            Glide.with(context).load(HelperUtility.getAvailableUrl(item.getUserImg())).into(holder.portraitView);
        } else {
            Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
        }
        holder.nameView.setText(item.getUserNickname());
        return convertView;
    }

    class ViewHolder {
        ViewHolder(View view) {
            portraitView = (ImageView) view.findViewById(R.id.member_portrait_view);
            nameView = (TextView) view.findViewById(R.id.member_name_view);
            // The shared member-row layout has a delete control; it is hidden here, once per newly
            // inflated row, because this list offers no removal.
            view.findViewById(R.id.delete_notice_view).setVisibility(View.GONE);
        }
        ImageView portraitView;
        TextView nameView;
    }
}
