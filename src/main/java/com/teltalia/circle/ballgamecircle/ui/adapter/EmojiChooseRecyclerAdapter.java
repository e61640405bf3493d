/*
 * Shows a list of emoji entries as icons loaded through Glide and reports taps to a listener. Each
 * entry's emoji group doubles as its view type, which picks one of two item layouts. A tap on a
 * back-key entry asks the listener to delete, and any other tap hands it the emoji name in square
 * brackets together with its group. The entry list is kept by reference, and with no listener taps
 * do nothing.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EEmoji;

import java.util.List;

public class EmojiChooseRecyclerAdapter extends RecyclerView.Adapter<EmojiChooseRecyclerAdapter.ItemHolder> {
    Context context;

    List<EEmoji> data;

    OnEmojiActionListener actionListener;

    /**
     * The group value is the view type, so group 1 gets the first layout and every other group
     * value gets the second.
     */
    @Override
    public int getItemViewType(int position) {
        return data.get(position).getEmoji_group();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder;
        if(1 == viewType ) {
            holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.emoji_input_choose_item_layout, parent, false));
        }else{
            holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.emoji_input_choose_item_layout2, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        final EEmoji item = data.get(position);
        // A back-key entry shows the fixed back icon instead of its own resource id.
        if(item.isBackKey()) {
            Glide.with(context).load(R.drawable.key_back_icon).into(holder.iconView);
        }else{
            Glide.with(context).load(item.getResid()).into(holder.iconView);
        }

        // A new listener is attached on every bind, replacing the one from the holder's earlier
        // row, and it captures this row's item.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != actionListener) {
                    if(item.isBackKey()) {
                        actionListener.onDeleteChecked();
                    }else {
                        // For example, the name "smile" is sent as "[smile]", with the emoji group
                        // as the state.
                        actionListener.onEmojiChecked("[" + item.getName() + "]", item.getEmoji_group());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live from the list passed in, so changes to that list show up after a
        // notify call.
        return data.size();
    }

    public EmojiChooseRecyclerAdapter(Context context, List<EEmoji> data,
                                      OnEmojiActionListener actionListener) {
        this.context        = context;
        this.data           = data;
        this.actionListener = actionListener;

    }

    /**
     * The icon view is looked up once per inflated row, so both item layouts need a view with the
     * id icon_view.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        public ItemHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.icon_view);
        }
    }

    public interface OnEmojiActionListener {
        void onDeleteChecked();
        void onEmojiChecked(String word,int state);
    }
}
