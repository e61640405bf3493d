/*
 * Shows selectable locations with name and address, and a check mark on rows whose LocationPoint
 * is flagged as chosen. Tapping a row first reports its index to OnLocationActionListener, then
 * flags that item chosen and redraws the whole list. The adapter never clears other items' flags,
 * so keeping a single choice depends on the listener clearing them in onCheckLocationChanged.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.LocationPoint;

import java.util.List;

/**
 * 地点列表（单选）
 */
public class LocationChooseAdapter extends BaseAdapter {

    Context context;
    List<LocationPoint> data;
    OnLocationActionListener listener;

    public LocationChooseAdapter(Context context, List<LocationPoint> data, OnLocationActionListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.location_choose_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LocationPoint item = data.get(position);
        holder.nameView.setText(item.getName());
        holder.addrView.setText(item.getAddr());
        // INVISIBLE rather than GONE keeps the check mark's space, so the row text does not shift
        // when the selection changes.
        holder.checkView.setVisibility(item.isChoosed() ? View.VISIBLE : View.INVISIBLE);
        // The listener is set on every bind so a recycled row reports its current position, not
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the listener runs before this item is flagged, so if it clears
                // every flag the new choice still ends up set.
                listener.onCheckLocationChanged(position);
                item.setIsChoosed(true);
                // Redraws all rows so check marks follow the flags on every item.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name_view);
            addrView = (TextView) view.findViewById(R.id.addr_view);
            checkView = view.findViewById(R.id.check_view);
        }
        TextView nameView;
        TextView addrView;
        View checkView;
    }

    public interface OnLocationActionListener {
        void onCheckLocationChanged(int index);
    }
}
