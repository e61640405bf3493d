/*
 * Lists permission tags as rows showing the tag name and, below it, the text from getSubname. Rows
 * are reused through a ViewHolder stored in the view tag, and the caller's list is read directly
 * on every call, so changes appear after notifyDataSetChanged.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.PermissionTag;

import java.util.List;

/**
 * 权限标签列表：标签名 + 成员
 */
public class PermissionTagsListAdapter extends BaseAdapter {

    Context context;
    List<PermissionTag> data;

    public PermissionTagsListAdapter(Context context, List<PermissionTag> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.permission_sub_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem and getView index the same list, so position must stay below getCount or get
        // throws IndexOutOfBoundsException.
        PermissionTag item = data.get(position);
        holder.nameView.setText(item.getTagName());
        holder.subNameView.setText(item.getSubname());
        return convertView;
    }

    class ViewHolder {
        ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name_view);
            subNameView = (TextView) view.findViewById(R.id.subname_view);
            // The shared row layout includes a check mark; this adapter has no selection, so the
            // mark is hidden once when each row is first inflated.
            view.findViewById(R.id.check_view).setVisibility(View.GONE);
        }
        TextView nameView;
        TextView subNameView;
    }
}
