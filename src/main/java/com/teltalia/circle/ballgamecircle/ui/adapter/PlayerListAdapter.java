/*
 * Shows a list of PlayerDetail entries in a RecyclerView. An entry whose view type is 1 becomes a
 * loading cell that spans a full grid row, and every other entry becomes a player card. The
 * constructor works out a cell height once from the screen width, and each PlayerHolder applies
 * that height when it is created. onBindViewHolder fills a card with the portrait, VIP diamond,
 * cup badges, name, hot mark, gender, ball kind and voice button. Voice taps go to the
 * onActionListener, and taps on the card open UserDetailInfoActivity with the player's id.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.PlayerDetail;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import java.util.List;

public class PlayerListAdapter extends RecyclerView.Adapter<PlayerListAdapter.ItemHolder> {
    Context context;
    /**
     * The adapter keeps the caller's list reference rather than a copy, so whoever changes that
     * list must call the matching notify method afterwards.
     */
    List<PlayerDetail> data;
    /**
     * Cell height in pixels, set once in the constructor and applied to every PlayerHolder; a
     * later change in screen width does not update it.
     */
    int size;
    /**
     * May be null; the voice click handler checks for that before calling it.
     */
    onActionListener actionListener;

    /**
     * Callback for voice playback, so the adapter only reports which clip and which button were
     * tapped.
     */
    public interface onActionListener{
        void onVoicePlayed(String url, View recordView);
    }

    public PlayerListAdapter(Context context, List<PlayerDetail> data, onActionListener actionListener) {
        this.context = context;
        this.data = data;
        this.actionListener = actionListener;

        // The width is split into three columns with four gaps, one on each outer edge and two
        // between columns; if dp2px returned 15 on a 1080 px screen, availableWidth is 1080 - 60 =
        // 1020 and size becomes 340.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float crossSpace = HelperUtility.dp2px(context, 5);
        float totalSpace = 4*crossSpace;
        float availableWidth = screenWidth - totalSpace;

        // The cast truncates any fraction of a pixel.
        size = (int) (availableWidth/3);
    }

    @Override
    public int getItemViewType(int position) {
        // Loading rows are ordinary entries in the same data list, marked only by their view type.
        return data.get(position).getViewType();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets the loading layout; any other value, including 0, gets a player
        // card.
        return viewType == 1?new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.loading_item_layout, parent, false)):
                new PlayerHolder(LayoutInflater.from(context).inflate(R.layout.player_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final PlayerDetail item = data.get(position);
        // LoadingHolder has nothing to bind, so loading rows skip everything below.
        if (holder instanceof PlayerHolder) {
            final PlayerHolder playerHolder = (PlayerHolder)holder;

            // An empty or null image falls back to the bundled default portrait, so a recycled
            // holder never keeps the previous player's picture.
            if (!TextUtils.isEmpty(item.getUserImg())) {

                Glide.with(context).load(HelperUtility.getAvailableUrl(item.getUserImg())).into(playerHolder.portraitView);

            } else {
                Glide.with(context).load(R.drawable.default_portrait).into(playerHolder.portraitView);
            }

            // Only the exact string "1" counts as VIP; null or any other text hides the diamond.
            if ("1".equals(item.getIsVIP())){
                playerHolder.diamondView.setVisibility(View.VISIBLE);

            }else {
                playerHolder.diamondView.setVisibility(View.INVISIBLE);

            }

            // All three cups are hidden first because holders are recycled, so an entry with no
            // score string shows no cups instead of the previous row's cups.
            playerHolder.cup_1.setVisibility(View.INVISIBLE);
            playerHolder.cup_2.setVisibility(View.INVISIBLE);
            playerHolder.cup_3.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(item.getCupScoreString())){
                // The score string must hold a decimal integer; Integer.parseInt throws
                // NumberFormatException otherwise, and nothing here catches it.
                int score = Integer.parseInt(item.getCupScoreString());
                // Scores below 5, including negative ones, show no cup.
                if (score < 5){
                    playerHolder.cup_1.setVisibility(View.INVISIBLE);
                    playerHolder.cup_2.setVisibility(View.INVISIBLE);
                    playerHolder.cup_3.setVisibility(View.INVISIBLE);

                }else if (score >=5 && score<50){
                    playerHolder.cup_1.setVisibility(View.INVISIBLE);
                    playerHolder.cup_2.setVisibility(View.INVISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);
                    playerHolder.cup_3.setImageResource(R.drawable.personal_level3_icon);


                }else if (score >=50 && score<150){
                    playerHolder.cup_1.setVisibility(View.INVISIBLE);
                    playerHolder.cup_2.setVisibility(View.VISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);

                    playerHolder.cup_2.setImageResource(R.drawable.personal_level3_icon);
                    playerHolder.cup_3.setImageResource(R.drawable.personal_level3_icon);

                }else if (score >=150 && score<500){
                    playerHolder.cup_1.setVisibility(View.VISIBLE);
                    playerHolder.cup_2.setVisibility(View.VISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);

                    playerHolder.cup_1.setImageResource(R.drawable.personal_level3_icon);
                    playerHolder.cup_2.setImageResource(R.drawable.personal_level3_icon);
                    playerHolder.cup_3.setImageResource(R.drawable.personal_level3_icon);


                }else if (score >=500 && score<1200){
                    playerHolder.cup_1.setVisibility(View.INVISIBLE);
                    playerHolder.cup_2.setVisibility(View.INVISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);

                    playerHolder.cup_3.setImageResource(R.drawable.personal_level2_icon);

                }else if (score >=1200 && score<2500){
                    playerHolder.cup_1.setVisibility(View.INVISIBLE);
                    playerHolder.cup_2.setVisibility(View.VISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);

                    playerHolder.cup_2.setImageResource(R.drawable.personal_level2_icon);
                    playerHolder.cup_3.setImageResource(R.drawable.personal_level2_icon);

                }else if (score >=2500 && score<4500){
                    playerHolder.cup_1.setVisibility(View.VISIBLE);
                    playerHolder.cup_2.setVisibility(View.VISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);

                    playerHolder.cup_1.setImageResource(R.drawable.personal_level2_icon);
                    playerHolder.cup_2.setImageResource(R.drawable.personal_level2_icon);
                    playerHolder.cup_3.setImageResource(R.drawable.personal_level2_icon);

                }else if (score >=4500 && score<7000){
                    playerHolder.cup_1.setVisibility(View.INVISIBLE);
                    playerHolder.cup_2.setVisibility(View.INVISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);

                    playerHolder.cup_3.setImageResource(R.drawable.personal_level1_icon);

                }else if (score >=7000 && score<10000){
                    playerHolder.cup_1.setVisibility(View.INVISIBLE);
                    playerHolder.cup_2.setVisibility(View.VISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);

                    playerHolder.cup_2.setImageResource(R.drawable.personal_level1_icon);
                    playerHolder.cup_3.setImageResource(R.drawable.personal_level1_icon);

                }else if (score >=10000){
                    playerHolder.cup_1.setVisibility(View.VISIBLE);
                    playerHolder.cup_2.setVisibility(View.VISIBLE);
                    playerHolder.cup_3.setVisibility(View.VISIBLE);

                    playerHolder.cup_1.setImageResource(R.drawable.personal_level1_icon);
                    playerHolder.cup_2.setImageResource(R.drawable.personal_level1_icon);
                    playerHolder.cup_3.setImageResource(R.drawable.personal_level1_icon);

                }else {
                    playerHolder.cup_1.setVisibility(View.INVISIBLE);
                    playerHolder.cup_2.setVisibility(View.INVISIBLE);
                    playerHolder.cup_3.setVisibility(View.INVISIBLE);

                }
            }



            // The same nickname goes into both text views so the shadow copy stays in step with
            // the visible name.
            playerHolder.nameView.setText(item.getUserNickname());
            playerHolder.nameShadowView.setText(item.getUserNickname()); // shadow
            // As with VIP, only "1" shows the hot badge.
            if ("1".equals(item.getIsHot())){

                playerHolder.iv_hot.setVisibility(View.VISIBLE);
            }else {
                playerHolder.iv_hot.setVisibility(View.INVISIBLE);

            }

            if (item.isGenderMale()) {
                Glide.with(context).load(R.drawable.gender_male_icon).into(playerHolder.genderView);
            } else if (item.isGenderFemale()) {
                Glide.with(context).load(R.drawable.gender_female_icon).into(playerHolder.genderView);
            } else {
                // Neither gender clears the image, so a recycled holder does not keep an old
                // gender icon.
                playerHolder.genderView.setImageDrawable(null);
            }

            HelperUtility.inflateBallTypeView(context, item.getUserFirstBall(), playerHolder.ballKindView, false);

            // The listener is set again on every bind so that it captures this position's item,
            // not the item a recycled holder showed before.
            if (item.hasVoiceRecord()) {
                playerHolder.recordView.setVisibility(View.VISIBLE);
                playerHolder.recordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null){
                            // The sound string and the button view are passed through unchanged;
                            // what playback does is up to the listener.
                            actionListener.onVoicePlayed(item.getSound(), playerHolder.recordView); // play
                        }
                    }
                });

            }else {
                // GONE removes the button from the layout, whereas the badges above use INVISIBLE
                // and keep their space.
                playerHolder.recordView.setVisibility(View.GONE);
            }

            //添加监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the player id under the "uid" extra and is
                    // started from the adapter's context.
                    Intent i = new Intent(context, UserDetailInfoActivity.class);
                    i.putExtra("uid",item.getUser_id());
                    context.startActivity(i);


                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes loading rows, because they live in the same list.
        return data.size();
    }

    /**
     * Shared base type so onCreateViewHolder can return either holder kind.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the card's child views once per holder so binding does not look them up again.
     */
    class PlayerHolder extends ItemHolder {
        ImageView portraitView;
        TextView nameView;
        TextView nameShadowView;
        ImageView iv_hot,cup_1,cup_2,cup_3;
        ImageView genderView;
        ImageView ballKindView;
        View diamondView;
        View recordView;

        public PlayerHolder(View itemView) {
            super(itemView);

            // scale the view
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();
            // The cast works because inflate with a parent and attachToRoot false gives the root
            // RecyclerView layout params; only the height is fixed here, and the width comes from
            // the layout and the layout manager.
            layoutParams.height = size;
            itemView.setLayoutParams(layoutParams);

            portraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
            nameView = (TextView)itemView.findViewById(R.id.name_view);
            nameShadowView = (TextView) itemView.findViewById(R.id.name_shadow_view);
            genderView = (ImageView)itemView.findViewById(R.id.gender_view);
            iv_hot = (ImageView) itemView.findViewById(R.id.iv_hot);
            cup_1 = (ImageView) itemView.findViewById(R.id.cup_1);
            cup_2 = (ImageView) itemView.findViewById(R.id.cup_2);
            cup_3 = (ImageView) itemView.findViewById(R.id.cup_3);
            ballKindView = (ImageView)itemView.findViewById(R.id.ball_kind_view);
            diamondView = itemView.findViewById(R.id.player_diamond_view);
            recordView = itemView.findViewById(R.id.player_record_view);
        }
    }

    /**
     * Holds the loading layout, and onBindViewHolder leaves it untouched.
     */
    class LoadingHolder extends ItemHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager must already be set on the RecyclerView when the adapter attaches;
        // otherwise no span lookup is installed and loading rows take one column.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Any other layout manager is left as it is.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager)layoutManager)
                    .setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
                        // the loading item spans the full row
                        @Override
                        public int getSpanSize(int position) {
                            // The lookup calls this adapter's getItemViewType, so each loading
                            // entry fills a whole row and every player card takes one span.
                            return getItemViewType(position) == 1?
                                    ((GridLayoutManager)layoutManager).getSpanCount():1;
                        }
                    });
        }
    }
}
