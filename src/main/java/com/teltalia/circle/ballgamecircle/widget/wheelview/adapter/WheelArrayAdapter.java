/*
 * Base for wheel adapters backed by a list: getCount and getItem read the list held by reference,
 * while getDrawable is left to subclasses.
 */
package com.teltalia.circle.ballgamecircle.widget.wheelview.adapter;

import java.util.List;

public abstract class WheelArrayAdapter<T> implements WheelAdapter {

    private List<T> items;

    public WheelArrayAdapter(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
