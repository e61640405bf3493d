/*
 * Feeds a RecyclerView from a list of comment entries, and each entry's view type picks one of
 * three row kinds: a full comment row, a loading row or a "check more" row. getItemViewType reads
 * that type from the entry, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills content rows and sets click handlers. Tapping a content row opens
 * DetailPageActivity with the entry's id under "mid". Tapping the check row calls the listener
 * given to the constructor. The constructor keeps the caller's list itself rather than a copy, so
 * positions and counts follow that list.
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
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentDetail;
import com.teltalia.circle.ballgamecircle.ui.circle.DetailPageActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentHolder> {

    /**
     * Callback for the "check more" row; it may be null, and then taps on that row do nothing.
     */
    public interface OnItemActionListener{
        void onMoreCheckCalled();
    }

    Context context;
    List<CommentDetail> data;
    OnItemActionListener actionListener;

    public CommentListAdapter(Context context, List<CommentDetail> data,OnItemActionListener actionListener) {
        this.context = context;
        this.data = data;
        this.actionListener = actionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the entry itself: 0 means content, 1 loading and 2 check more,
        // matching the switch in onCreateViewHolder.
        return data.get(position).getViewType();
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than 0, 1 or 2 matches no case, so this null is what gets returned.
        CommentHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new ContentHolder(LayoutInflater.from(context).inflate(R.layout.comment_detail_item_layout,parent,false));
                break;
            case 1:
                holder = new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.space_loading_item_layout,parent,false));
                break;
            case 2:
                holder = new CheckHolder(LayoutInflater.from(context).inflate(R.layout.comment_check_more_item_layout,parent,false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, int position) {
        final CommentDetail item = data.get(position);
        if(holder instanceof ContentHolder){
            final ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.commentNameView.setText(item.getCommenterName());
            // Portrait paths are joined onto RestManager.BASE_URL. An empty path clears the image,
            // so a recycled row does not keep the previous commenter's picture.
            if(!TextUtils.isEmpty(item.getCommenterPortrait())){
                Glide.with(context).load(RestManager.BASE_URL+item.getCommenterPortrait()).into(contentHolder.commenterPortraitView);
            }
            else {
                contentHolder.commenterPortraitView.setImageDrawable(null);
            }
            // A comment that is both a praise and positive shows only the praised marker. Every
            // other comment shows its text, with emoji parsed at the text view's current text size
            // in pixels.
            if(item.isCommentPraise()&&item.isPositivePraise()){
                contentHolder.commentPraisedView.setVisibility(View.VISIBLE);
                contentHolder.commentTextView.setVisibility(View.GONE);
            }
            else {
                contentHolder.commentPraisedView.setVisibility(View.GONE);
                contentHolder.commentTextView.setVisibility(View.VISIBLE);
                contentHolder.commentTextView.setText(HelperUtility.parseStrEmojis(context,(int)contentHolder.commentTextView.getTextSize(),item.getComment_text()));
            }
            // For space text messages the title is shown as text. Otherwise the title is treated
            // as an image path under BASE_URL, and nothing is loaded when it is empty.
            if(item.isSpaceMsgText()){
                contentHolder.textView.setVisibility(View.VISIBLE);
                contentHolder.imageView.setVisibility(View.GONE);
                contentHolder.textView.setText(item.getTitle());
            }
            else {
                contentHolder.textView.setVisibility(View.GONE);
                contentHolder.imageView.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(item.getTitle())){
                    Glide.with(context).load(RestManager.BASE_URL+item.getTitle()).into(contentHolder.imageView);
                }
            }
            // If parsing or formatting the date throws, a warning is logged and the date view is
            // left as it was, so the rest of the bind still runs.
            try {
                if(!TextUtils.isEmpty(item.getCRTDATE())){
                    contentHolder.commentDateView.setText(HelperUtility.formatMessageTimeInHuman(context, HelperUtility.parseStringDate(item.getCRTDATE())));
                }
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }
            // The click handler keeps the item bound here, so a tap opens the detail page for the
            // entry shown at bind time.
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, DetailPageActivity.class);
                    i.putExtra("mid",item.getF_id());
                    context.startActivity(i);
                }
            });
        }
        else if(holder instanceof CheckHolder){
            ((CheckHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onMoreCheckCalled();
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
     * Common base type so the adapter's single type parameter covers all three row kinds; it adds
     * nothing to RecyclerView.ViewHolder.
     */
    class CommentHolder extends RecyclerView.ViewHolder{

        public CommentHolder(View itemView) {
            super(itemView);
        }
    }

    class LoadingHolder extends CommentHolder{

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class CheckHolder extends CommentHolder{

        public CheckHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every child view once when the holder is created, so each later bind reuses these
     * references instead of searching the view tree.
     */
    class ContentHolder extends CommentHolder{

        TextView commentNameView;
        TextView commentDateView;
        TextView commentTextView;
        View commentPraisedView;
        ImageView commenterPortraitView;
        ImageView imageView;
        TextView textView;

        public ContentHolder(View itemView) {
            super(itemView);
            commentNameView = itemView.findViewById(R.id.commenter_name_view);
            commentDateView = itemView.findViewById(R.id.comment_date_view);
            commentTextView = itemView.findViewById(R.id.comment_text_view);
            commentPraisedView = itemView.findViewById(R.id.comment_praised_view);
            commenterPortraitView = itemView.findViewById(R.id.commenter_portrait_view);
            imageView = itemView.findViewById(R.id.image_view);
            textView = itemView.findViewById(R.id.text_view);
        }
    }
}
