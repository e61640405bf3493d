/*
 * Binds a list of ECircle records to RecyclerView rows, choosing a loading row or a circle row for
 * each position from the record's own view type. For a circle row, setGroupHeader first stores the
 * ball-type icon in the shared ballKind field. inflateThumbHeadView then reads that field for the
 * first thumbnail and spreads the comma-separated image list over the next five slots through
 * inflateImgView, which falls back to a default portrait. Tapping a circle row opens the group
 * page for that circle's id.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.ui.groups.GroupMainPageActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import java.util.List;

public class CircleListAdapter extends RecyclerView.Adapter<CircleListAdapter.CircleHolder> {
    List<ECircle> data;
    Context context;

    public CircleListAdapter(Context context, List<ECircle> data) {
        this.context = context;
        this.data = data;
    }


    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the record, so onCreateViewHolder receives whatever
        // getViewType returns for this position.
        return data.get(position).getViewType();
    }


    @Override
    public CircleListAdapter.CircleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 1 builds a LoadingHolder; every other value, including 0, builds an
        // ItemHolder, and both are returned as the shared CircleHolder type.
        return (1 == viewType
                ? new LoadingHolder(LayoutInflater.from(context)
                .inflate(R.layout.loading_item_layout, parent, false))
                : new ItemHolder(LayoutInflater.from(context)
                .inflate(R.layout.circle_item_layout, parent, false)));
    }


    @Override
    public void onBindViewHolder(CircleHolder holder, int position) {
        final ECircle item = data.get(position);
        // Loading rows need no binding, so only ItemHolder rows are filled.
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // A non-empty image string is split on commas, so "a.jpg,b.jpg" gives two thumbnails;
            // String.split drops trailing empty pieces.
            if (!TextUtils.isEmpty(item.getG_imgs())) {
                String[] thumbs = item.getG_imgs().split(",");
                // setGroupHeader must run before inflateThumbHeadView because it sets ballKind,
                // which the latter reads for the first slot.
                setGroupHeader(item.getG_ballType());
                inflateThumbHeadView(itemHolder, thumbs);
            } else {
                setGroupHeader(item.getG_ballType());
                // An empty or null image string becomes a single empty entry, which inflateImgView
                // turns into the default portrait for slot two, while slots three to six also get
                // the default.
                inflateThumbHeadView(itemHolder, new String[]{""});
            }
            itemHolder.circleNameView.setText(item.getG_name());
            itemHolder.circleDscbView.setText(item.getG_intro());
            // The listener captures this position's item, and each rebind installs a new listener,
            // so a recycled row opens the id of the record it now shows.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupMainPageActivity.class);
                    // The group page receives the circle id under the "gid" extra key.
                    intent.putExtra("gid", item.getG_id());
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Icons are indexed 0 to 10 for ball types 10 to 20, so the type minus 10 gives the index.
     */
    private final int[] balls = {
            R.drawable.ball_1, R.drawable.ball_2, R.drawable.ball_3, R.drawable.ball_4,
            R.drawable.ball_5, R.drawable.ball_6, R.drawable.ball_7, R.drawable.ball_8,R.drawable.ball_9
        , R.drawable.ball_10,R.drawable.ball_11
    };
    /**
     * Holds the icon chosen by the latest setGroupHeader call and is shared by all rows; it is not
     * reset, so an empty type or one outside 10 to 20 leaves the previous row's icon in place, and
     * 0 means none has been chosen yet.
     */
    int ballKind = 0;

    private void setGroupHeader(String g_ballType) {
        if (!TextUtils.isEmpty(g_ballType)) {
            // Non-numeric text makes parseInt throw NumberFormatException; a type of 13 picks
            // balls[3].
            switch (Integer.parseInt(g_ballType)) {
                case 10:
                    ballKind = balls[0];
                    break;
                case 11:
                    ballKind = balls[1];
                    break;
                case 12:
                    ballKind = balls[2];
                    break;
                case 13:
                    ballKind = balls[3];
                    break;
                case 14:
                    ballKind = balls[4];
                    break;
                case 15:
                    ballKind = balls[5];
                    break;
                case 16:
                    ballKind = balls[6];
                    break;
                case 17:
                    ballKind = balls[7];
                    break;
                case 18:
                    ballKind = balls[8];
                    break;
                case 19:
                    ballKind = balls[9];
                    break;
                case 20:
                    ballKind = balls[10];
                    break;
            }
        }
    }

    /**
     * Slot one shows the ball icon, and thumbnails fill slots two to six in order, with any beyond
     * the fifth ignored and empty slots given the default portrait; for three thumbnails, slots
     * two to four load them and slots five and six show the default.
     */
    private void inflateThumbHeadView(ItemHolder holder, String[] thumbs) {
        int len = thumbs.length;
        if (len > 0) {
            // While ballKind is still 0, slot one is not loaded and keeps whatever image the
            // recycled view last showed.
            if (0 != ballKind) {
                Glide.with(context).load(ballKind)
                        .into(holder.headThumb1);
            }
            inflateImgView(thumbs[0], holder.headThumb2);
            if (len <= 1) {
                Glide.with(context).load(R.drawable.default_portrait)
                        .into(holder.headThumb3);
                Glide.with(context).load(R.drawable.default_portrait)
                        .into(holder.headThumb4);
                Glide.with(context).load(R.drawable.default_portrait)
                        .into(holder.headThumb5);
                Glide.with(context).load(R.drawable.default_portrait)
                        .into(holder.headThumb6);
            } else {
                inflateImgView(thumbs[1], holder.headThumb3);
                if (len <= 2) {
                    Glide.with(context).load(R.drawable.default_portrait)
                            .into(holder.headThumb4);
                    Glide.with(context).load(R.drawable.default_portrait)
                            .into(holder.headThumb5);
                    Glide.with(context).load(R.drawable.default_portrait)
                            .into(holder.headThumb6);

                } else {
                    inflateImgView(thumbs[2], holder.headThumb4);
                    if (len <= 3) {
                        Glide.with(context).load(R.drawable.default_portrait)
                                .into(holder.headThumb5);
                        Glide.with(context).load(R.drawable.default_portrait)
                                .into(holder.headThumb6);

                    } else {
                        inflateImgView(thumbs[3], holder.headThumb5);
                        if (len <= 4) {
                            Glide.with(context).load(R.drawable.default_portrait)
                                    .into(holder.headThumb6);
                        } else {
                            inflateImgView(thumbs[4], holder.headThumb6);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty URL loads the default portrait; any other URL passes through
     * HelperUtility.getAvailableUrl before Glide loads it.
     */
    private void inflateImgView(String url, ImageView imgView) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(HelperUtility.getAvailableUrl(url))
                    .into(imgView);
        } else {
            Glide.with(context).load(R.drawable.default_portrait)
                    .into(imgView);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends CircleHolder {

        ImageView headThumb1;
        ImageView headThumb2;
        ImageView headThumb3;
        ImageView headThumb4;
        ImageView headThumb5;
        ImageView headThumb6;
        ImageView headThumb7;
        ImageView headThumb8;
        ImageView headThumb9;
        TextView circleNameView;
        TextView circleDscbView;

        public ItemHolder(View itemView) {
            super(itemView);
            headThumb1 = (ImageView) itemView.findViewById(R.id.head_thumb1_view);
            headThumb2 = (ImageView) itemView.findViewById(R.id.head_thumb2_view);
            headThumb3 = (ImageView) itemView.findViewById(R.id.head_thumb3_view);
            headThumb4 = (ImageView) itemView.findViewById(R.id.head_thumb4_view);
            headThumb5 = (ImageView) itemView.findViewById(R.id.head_thumb5_view);
            headThumb6 = (ImageView) itemView.findViewById(R.id.head_thumb6_view);
            headThumb7 = (ImageView) itemView.findViewById(R.id.head_thumb7_view);
            headThumb8 = (ImageView) itemView.findViewById(R.id.head_thumb8_view);
            headThumb9 = (ImageView) itemView.findViewById(R.id.head_thumb9_view);
            circleNameView = (TextView) itemView.findViewById(R.id.circle_name_view);
            circleDscbView = (TextView) itemView.findViewById(R.id.circle_description_view);

        }
    }

    class LoadingHolder extends CircleHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base type that lets onCreateViewHolder return either row kind.
     */
    class CircleHolder extends RecyclerView.ViewHolder {

        public CircleHolder(View itemView) {
            super(itemView);
        }
    }
}
