/*
 * Base RecyclerView adapter for a feed of ESpaceMsg items, where each item supplies its own row
 * view type. onBindViewHolder fills the parts every subclass shares and then hands over to two
 * abstract hooks. Photo and link rows get their title text, and link rows also get a preview box,
 * before onInflaterViewHolder finishes them. The header row loads the avatar and background image
 * and wires its click handlers, then calls onRefreshHeaderNotifyHolder. Subclasses create the
 * holders, and binding dispatches on the holder's class, so each view type must map to the
 * matching inner holder class.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.LinkTextDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.CountMeasureTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Being abstract, this class leaves onCreateViewHolder and the two hooks to subclasses; the item
 * list is kept by reference, not copied.
 */
public abstract class SpacePageAdapter extends RecyclerView.Adapter<SpacePageAdapter.SpaceItemHolder> {

    /**
     * Shared with the caller, and read directly by getItemCount and getItemViewType, so changes
     * made to it must be followed by the matching notify call.
     */
    List<ESpaceMsg> data;
    Context context;
    /**
     * May be null; every click handler here checks it before calling.
     */
    OnSpaceItemActionListener listener;

    public SpacePageAdapter(Context context, List<ESpaceMsg> data, OnSpaceItemActionListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored on the item is the value onCreateViewHolder later receives, so it must
        // select a holder class that onBindViewHolder recognises.
        return data.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(SpaceItemHolder holder, int position) {
        final ESpaceMsg item = data.get(position);
        // Photo and link rows share the title handling; only the link row also gets the preview
        // box below.
        if (holder instanceof ItemPhotoWithTextHolder || holder instanceof ItemTextWithLinkHolder) {
            // TextUtils.isEmpty is true for null as well as "", so a missing title hides the view
            // rather than leaving a recycled holder's old text visible.
            if (!TextUtils.isEmpty(item.getF_title())) {
                holder.textMsgView.setVisibility(View.VISIBLE);
                holder.textMsgView.setText(HelperUtility.parseStrEmojis(context, item.getF_title()));
            } else {
                holder.textMsgView.setVisibility(View.GONE);
            }

            if (holder instanceof ItemTextWithLinkHolder) {
                ItemTextWithLinkHolder textWithLink = (ItemTextWithLinkHolder) holder;
                LinkTextDetail detail = item.getInfo_id();
                // A null link detail hides the whole preview container.
                if (detail != null) {
                    textWithLink.linkContainerView.setVisibility(View.VISIBLE);
                    textWithLink.linkTitleView.setText(detail.getInfo_title());
                    // Without an image URL the bundled web_link_icon is loaded, so a recycled
                    // holder never keeps the previous row's preview image.
                    if (!TextUtils.isEmpty(detail.getImg_url())) {
                        Glide.with(context).load(HelperUtility.getAvailableUrl(detail.getImg_url()))
                                .centerCrop()
                                .into(textWithLink.linkIconView);
                    } else {
                        Glide.with(context).load(R.drawable.web_link_icon)
                                .centerCrop()
                                .into(textWithLink.linkIconView);
                    }
                } else {
                    textWithLink.linkContainerView.setVisibility(View.GONE);
                }
            }
            // Runs after the shared fields are set, so the subclass can rely on them or override
            // them.
            onInflaterViewHolder(item, holder, position);
        } else if (holder instanceof HeaderHolder) {
            final HeaderHolder headerHolder = (HeaderHolder) holder;
            // With no user info, none of the header images or visibilities are touched, and a
            // recycled header keeps what it showed before.
            if (item.getUserInfo() != null) {
                String avatarUrl = item.getUserInfo().getUserImg();
                String themeUrl = item.getUserInfo().getUser_circleOfFriendImg();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // Avatar paths are joined to RestManager.BASE_URL by plain string
                    // concatenation, so the stored value is a server-relative path.
                    Glide.with(context)
                            .load(RestManager.BASE_URL + avatarUrl)
                            .into(headerHolder.headerPortraitView);
                }
                if (!TextUtils.isEmpty(themeUrl)) {
                    headerHolder.spaceBgText.setVisibility(View.GONE);
                    // A local background is read as a File with Glide's disk cache turned off, so
                    // nothing from it is written to the disk cache.
                    if (item.getUserInfo().isCircleBgImgLocal()) {
                        Glide.with(context)
                                .load(new File(themeUrl))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(headerHolder.spaceBgView);
                        headerHolder.spaceBgText.setVisibility(View.GONE);
                    } else {
                        Glide.with(context)
                                .load(RestManager.BASE_URL + themeUrl)
                                .into(headerHolder.spaceBgView);
                        // INVISIBLE hides the hint but keeps its layout space, unlike the GONE
                        // used for a local background.
                        headerHolder.spaceBgText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With no background set, the hint is shown only when the header belongs to
                    // the user whose id SocketChatService reports.
                    if (SocketChatService.getUid().equals(item.getUserInfo().getUser_id())) {
                        headerHolder.spaceBgText.setVisibility(View.VISIBLE);
                    } else {
                        headerHolder.spaceBgText.setVisibility(View.GONE);
                    }
                }
            }

            // New listeners are set on each bind, and each captures that bind's item, so a
            // recycled holder acts on the row now shown.
            headerHolder.headerPortraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && item.getUserInfo()!=null) {
                        listener.onEnterPersonalSpace(item.getUserInfo().getUser_id());
                    }
                }
            });

            headerHolder.spaceBgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the owner of the space gets the long-press callback. Returning false
                    // reports the long press as not consumed.
                    if (listener != null && item.getUserInfo() != null
                            && SocketChatService.getUid().equals(item.getUserInfo().getUser_id())) {
                        // The hint view is passed so the listener can change it.
                        listener.onThemeBgLongClick(headerHolder.spaceBgText);
                    }
                    return false;
                }
            });
            // Hook for the unread-notice part of the header.
            onRefreshHeaderNotifyHolder(item, headerHolder, position);
        } else if (holder instanceof SelfCamHolder) {
            holder.personalContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenCamCalled();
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
     * Looks up every field id in whatever layout it is given; ids missing from that layout leave
     * the field null, so code should touch only the fields its row layout contains.
     */
    class SpaceItemHolder extends RecyclerView.ViewHolder {
        ImageView portraitView;

        TextView nameView;

        View personalContainerView;

        View personalDateView;

        TextView personalDayView;

        TextView personalMonthView;

        CountMeasureTextView textMsgView;

        TextView toggleSpreadView;

        View startCommentView;

        View startUpView;

        TextView textDateView;

        TextView textLocationView;

        TextView tv_up;

        TextView deleteView;

        View authNoticeView;

        View commentContainerView;

        View likesContainerView;

        LinearLayout commentListView;

        TextView likeListView;

        View seperateView;

        public SpaceItemHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            personalContainerView = itemView.findViewById(R.id.container_view);
            personalDateView = itemView.findViewById(R.id.date_view);
            personalDayView = (TextView) itemView.findViewById(R.id.day_view);
            personalMonthView = (TextView) itemView.findViewById(R.id.month_view);
            // The cast requires text_msg_view, where present, to be a CountMeasureTextView.
            textMsgView = (CountMeasureTextView) itemView.findViewById(R.id.text_msg_view);
            toggleSpreadView = (TextView) itemView.findViewById(R.id.toggle_spread_view);
            startCommentView = itemView.findViewById(R.id.start_comment_view);
            startUpView = itemView.findViewById(R.id.start_up_view);
            textDateView = (TextView) itemView.findViewById(R.id.text_time_view);
            textLocationView = (TextView) itemView.findViewById(R.id.text_location_view);
            tv_up = (TextView) itemView.findViewById(R.id.tv_up);
            deleteView = (TextView) itemView.findViewById(R.id.delete_view);
            authNoticeView = itemView.findViewById(R.id.with_auth_view);
            commentContainerView = itemView.findViewById(R.id.comment_container_view);
            likesContainerView = itemView.findViewById(R.id.like_list_view_container);
            commentListView = (LinearLayout) itemView.findViewById(R.id.comment_list_view);
            likeListView = (TextView) itemView.findViewById(R.id.like_list_view);
            seperateView = itemView.findViewById(R.id.seperate_view);
        }
    }

    class LoadingHolder extends SpaceItemHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class SelfCamHolder extends SpaceItemHolder {

        public SelfCamHolder(View itemView) {
            super(itemView);
        }
    }

    class TenHolder extends SpaceItemHolder {

        public TenHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Its nameView hides the base field of the same name, and headerPortraitView reads the same
     * portrait_view id as the base portraitView.
     */
    class HeaderHolder extends SpaceItemHolder {
        ImageView spaceBgView;

        ImageView headerPortraitView;

        View notifyContainerView;

        ImageView notifyPortraitView;

        TextView signatureView;

        TextView notifyCountView;

        TextView nameView;

        ImageView spaceBgText;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerPortraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
            spaceBgView = (ImageView) itemView.findViewById(R.id.space_bg_view);
            spaceBgText = (ImageView) itemView.findViewById(R.id.space_bg_text_view);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            signatureView = (TextView) itemView.findViewById(R.id.signature_view);
            notifyContainerView = itemView.findViewById(R.id.new_msg_notice_view);
            notifyPortraitView = (ImageView) itemView.findViewById(R.id.latest_portrait_view);
            notifyCountView = (TextView) itemView.findViewById(R.id.unread_count_view);
        }
    }


    /**
     * Called at the end of each header bind, after the avatar, background and click handlers are
     * set.
     */
    abstract public void onRefreshHeaderNotifyHolder(ESpaceMsg data, HeaderHolder holder, int position);

    /**
     * Called for photo and link rows only, after the title and link preview are bound.
     */
    abstract public void onInflaterViewHolder(ESpaceMsg data, SpaceItemHolder holder, int position);

    /**
     * A three-by-three image grid; row2 and row3 are kept as whole-row containers, and filling the
     * grid is left to the subclass.
     */
    class ItemPhotoWithTextHolder extends SpaceItemHolder {
        ImageView imageViewR11;

        ImageView imageViewR12;

        ImageView imageViewR13;

        ImageView imageViewR21;

        ImageView imageViewR22;

        ImageView imageViewR23;

        ImageView imageViewR31;

        ImageView imageViewR32;

        ImageView imageViewR33;

        TextView imgCountView;

        View row2;

        View row3;

        public ItemPhotoWithTextHolder(View itemView) {
            super(itemView);
            imageViewR11 = (ImageView) itemView.findViewById(R.id.row_1_img1);
            imageViewR12 = (ImageView) itemView.findViewById(R.id.row_1_img2);
            imageViewR13 = (ImageView) itemView.findViewById(R.id.row_1_img3);
            imageViewR21 = (ImageView) itemView.findViewById(R.id.row_2_img1);
            imageViewR22 = (ImageView) itemView.findViewById(R.id.row_2_img2);
            imageViewR23 = (ImageView) itemView.findViewById(R.id.row_2_img3);
            imageViewR31 = (ImageView) itemView.findViewById(R.id.row_3_img1);
            imageViewR32 = (ImageView) itemView.findViewById(R.id.row_3_img2);
            imageViewR33 = (ImageView) itemView.findViewById(R.id.row_3_img3);
            row2 = itemView.findViewById(R.id.row_2);
            row3 = itemView.findViewById(R.id.row_3);
            imgCountView = (TextView) itemView.findViewById(R.id.img_count_view);
        }
    }

    class ItemTextWithLinkHolder extends SpaceItemHolder {
        FrameLayout linkContainerView;

        ImageView linkIconView;

        TextView linkTitleView;

        View share_view;

        public ItemTextWithLinkHolder(View itemView) {
            super(itemView);
            linkContainerView = (FrameLayout) itemView.findViewById(R.id.link_container_view);
            linkIconView = (ImageView) itemView.findViewById(R.id.link_icon_view);
            linkTitleView = (TextView) itemView.findViewById(R.id.link_title_view);
            share_view = itemView.findViewById(R.id.share_view);
        }
    }

    /**
     * This class calls only onEnterPersonalSpace, onOpenCamCalled and onThemeBgLongClick; the
     * other callbacks are left for subclass code to call.
     */
    public interface OnSpaceItemActionListener {

        void onImageChecked(View view, ArrayList<String> data, int index);

        void onDetailChecked(int index);

        void onEnterPersonalSpace(String userId);

        void onCommentChooseAction(View view, int index);

        void onDeleteCalled(int index);

        void onOpenCamCalled();

        void onThemeBgLongClick(ImageView imageView);

        void onLocationRequest(String latitude, String longitude, String location);

        void onCommentPraiseAction(TextView praiseList, int index);

        void onCommentReplyAction(View view, int index, CommentDetail detail);
    }
}
