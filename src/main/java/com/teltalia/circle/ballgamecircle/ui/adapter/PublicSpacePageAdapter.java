/*
 * Binds feed entries to list rows and sends taps and long presses outward. onCreateViewHolder
 * picks a row holder from the view type: 0 header, 1 photo with text, 2 text with link, 3 loading.
 * onInflaterViewHolder then fills the shared parts of a row: portrait, name, date, location,
 * delete and permission controls, and a collapsible message. After that it fills the kind-specific
 * part: a link card, or a grid of up to nine square images, followed by a like line and a comment
 * list built from clickable spans. Plain taps go to the listener inherited from SpacePageAdapter,
 * and long presses go to the optional OnLongActionListener. The constructor fixes the pixel size
 * of the grid cells, and all rows share one cached LayoutInflater.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.LikeMark;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.ImageDetail;
import com.teltalia.circle.ballgamecircle.ui.circle.PersonalPageActivity;
import com.teltalia.circle.ballgamecircle.ui.circle.SimpleTextViewActivity;
import com.teltalia.circle.ballgamecircle.ui.contacts.WithPermissionContactsCheckActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.CountMeasureTextView;
import com.teltalia.circle.ballgamecircle.widget.WithTouchClickSpan;
import com.teltalia.circle.ballgamecircle.widget.WithTouchLinkMovementMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Feed adapter that adds all the binding logic on top of SpacePageAdapter. It uses the inherited
 * context, listener and notifyDataSetChanged, and reads and writes the text-toggle state stored on
 * each ESpaceMsg, so the state outlives recycled holders.
 */
public class PublicSpacePageAdapter extends SpacePageAdapter {
   
    /**
     * Side length in pixels of each cell in a multi-image grid. It is set once in the constructor,
     * and measureGridSize applies it to every image view used in a grid.
     */
    int gridSize;
    /**
     * Inflater shared by every instance, held through a weak reference so the garbage collector
     * can clear it. getInflater builds a new one when it is missing or has been cleared.
     */
    static WeakReference<LayoutInflater> inflaterKeeper;

    /**
     * Stores the data and listener through the super constructor, then derives gridSize. Each cell
     * is a quarter of the screen width, but never larger than the pixel value HelperUtility.dp2px
     * returns for 85. Example: a 1080 px wide screen gives 270; if 85 dp converts to 255 px, the
     * cell size becomes 255.
     */
    public PublicSpacePageAdapter(Context context, List<ESpaceMsg> data, OnSpaceItemActionListener listener) {
        super(context, data, listener);
        // Integer division, so a 1081 px wide screen also gives 270.
        gridSize = context.getResources().getDisplayMetrics().widthPixels / 4;
        int normalSize = (int) HelperUtility.dp2px(context, 85f);
        // Caps the size on wide screens so three cells plus margins stay compact. On narrow
        // screens the quarter width is used as it is.
        if (gridSize > normalSize) {
            gridSize = normalSize;
        }
    }

    /**
     * Optional receiver for long presses and for the header notification tap. While it is null,
     * those gestures do nothing; plain clicks go to the inherited listener instead.
     */
    OnLongActionListener longActionListener;

    /**
     * Can be called at any time. Listeners already attached to views read this field when they
     * fire, so a new value takes effect without rebinding.
     */
    public void setLongActionListener(OnLongActionListener listener) {
        this.longActionListener = listener;
    }

    /**
     * Callbacks for long-press actions on the parts of a row, plus one callback for the header
     * notification strip.
     */
    public interface OnLongActionListener {
        /**
         * Receives the poster's uid and the full message text from a long press on a link row's
         * message.
         */
        void onTextLongClick(String uid, String text);

        /**
         * Receives the poster's uid and the relative image path of the grid cell that was held,
         * not a full URL.
         */
        void onImgLongClick(String uid, String imgPath);

        /**
         * The page URL has RestManager.BASE_URL in front when the message reports isLinkSelfEdit;
         * otherwise it is passed as stored.
         */
        void onLinkLongClick(String uid, String text, String iconUrl, String pageUrl);

        /**
         * Receives the comment that was held and the adapter position of the row that holds it.
         */
        void onCommentLongClick(CommentDetail comment, int pos);

        /**
         * Called after the unread count has been reset to zero and the space_read_done broadcast
         * has gone out.
         */
        void onNotifyChecked();
    }

    /**
     * Fills a recycled holder for one feed item. Every view whose state depends on the item is set
     * on both branches of each condition, because a holder keeps the visibility, text and
     * listeners left by the previous item it showed. Listeners capture the item and position that
     * are final at bind time, so a row must be rebound after its position changes.
     */
    @Override
    public void onInflaterViewHolder(final ESpaceMsg item, final SpaceItemHolder holder, final int position) {
        // Hands the clicked view and the row position to the inherited listener, which decides
        // where the comment input appears.
        holder.startCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentChooseAction(v, position);
                }
            }
        });
        // The label shows the cancel text when loadSelfPraise() returns a value, that is when the
        // current user has already praised this message; otherwise it shows the praise text.
        if (item.loadSelfPraise() != null) {
            holder.tv_up.setText(R.string.cancel_notice);
        } else {
            holder.tv_up.setText(R.string.praise_notice);
        }
        // Passes tv_up itself rather than the clicked view, so the receiver can change the praise
        // label directly.
        holder.startUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentPraiseAction(holder.tv_up, position);
                }
            }
        });
        // The delete control appears only on the user's own messages. Its listener is attached
        // only in that branch; on other rows the control is hidden, so a leftover listener cannot
        // be reached.
        if (item.isSelfSendMsg()) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteCalled(position);
                    }
                }
            });
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // Shows the permission notice only when the message is bound to an authorization. A tap
        // opens the contact permission screen with the message id and its current on or off state.
        if (item.isAuthBinded()) {
            holder.authNoticeView.setVisibility(View.VISIBLE);
            holder.authNoticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, WithPermissionContactsCheckActivity.class);
                    i.putExtra("mid", item.getF_id());
                    i.putExtra("showPermissionOn", item.isAuthOn());
                    context.startActivity(i);
                }
            });
        } else {
            holder.authNoticeView.setVisibility(View.GONE);
        }
        // A non-empty image path is relative and gets RestManager.BASE_URL in front. Without a
        // path, the bundled default portrait is loaded, so a recycled view never keeps an old
        // face.
        if (!TextUtils.isEmpty(item.getF_img())) {
            Glide.with(context).load(RestManager.BASE_URL + item.getF_img()).into(holder.portraitView);
        } else {
            Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
        }
        holder.nameView.setText(item.getF_nickname());
        //set portrait and nickname related listeners
        View.OnClickListener userPageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PersonalPageActivity.class);
                i.putExtra("uid", item.getF_user());
                context.startActivity(i);
            }
        };
        // The portrait and the nickname share one listener, so both open the poster's personal
        // page.
        holder.portraitView.setOnClickListener(userPageListener);
        holder.nameView.setOnClickListener(userPageListener);
        //set post date and post location
        Date postDate = null;
        // The exception is caught and only logged, and postDate stays null. formatSpaceTimeInHuman
        // must therefore accept a null date.
        try {
            postDate = new Date(item.getLocal_record_time());
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        holder.textDateView.setText(HelperUtility.formatSpaceTimeInHuman(context, postDate));
        // The location line appears only when there is address text. Otherwise it is hidden, so a
        // recycled row cannot show an old location.
        if (!TextUtils.isEmpty(item.getF_address_text())) {
            holder.textLocationView.setVisibility(View.VISIBLE);
            holder.textLocationView.setText(item.getF_address_text());
            holder.textLocationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Expects a comma-separated pair. The second part is passed first, then
                        // the first part, then the address text. A value without a comma would
                        // make addr[1] throw ArrayIndexOutOfBoundsException.
                        String[] addr = item.getF_address_location().split(",");
                        listener.onLocationRequest(addr[1], addr[0], item.getF_address_text());
                    }
                }
            });
        } else {
            holder.textLocationView.setVisibility(View.GONE);
        }
        //set content with different text status
        switch (item.getText_toggle_status()) {
            // The message uses a five-state machine stored on the item. 0 means not measured yet.
            // 1 means it fits and needs no toggle. 2 means it is collapsed to five lines with an
            // expand toggle. 3 means it is expanded with a collapse toggle. 4 means it is too long
            // and shows one line; tapping it opens a separate text screen. Only state 0 measures
            // the text, so after the first layout a row rebinds straight from the stored state.
            case 0: {//initialized, should check text lines
                holder.toggleSpreadView.setVisibility(View.GONE);
                // An empty message cannot overflow, so it moves directly to state 1 without
                // waiting for a layout pass.
                if (!TextUtils.isEmpty(item.getF_title())) {
                    // CountMeasureTextView reports its line count through these callbacks after it
                    // lays out the text. Each outcome saves the new state on the item, so later
                    // binds skip the measurement.
                    holder.textMsgView.addTextLayoutListener(new CountMeasureTextView.onTextLayoutListener() {
                        @Override
                        public void onLineCountBelow5() {
                            // A short text needs no toggle and no data refresh, because the view
                            // already shows all of it.
                            holder.toggleSpreadView.setVisibility(View.GONE);
                            item.setText_toggle_status(1);
                        }

                        @Override
                        public void onLineCountAbove5() {
                            // The view is still laid out without a line limit. Posting
                            // notifyDataSetChanged to the view's message queue makes the rebind
                            // run after this callback returns, and that rebind applies the
                            // five-line limit through the state 2 branch.
                            item.setText_toggle_status(2);
                            holder.toggleSpreadView.setVisibility(View.VISIBLE);
                            holder.toggleSpreadView.setText(context.getString(R.string.to_spread_notice));
                            holder.textMsgView.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onLineCountOverwhelm() {
                            // State 4 has no toggle. The rebind posted here sets the one-line
                            // limit, and the message click listener then opens the full text.
                            item.setText_toggle_status(4);
                            holder.textMsgView.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            holder.textMsgView.removeTextLayoutListener(this);
                        }
                    });
                } else {
                    // Only this state runs for empty text. Later binds go through state 1 and just
                    // hide the toggle.
                    item.setText_toggle_status(1);
                }
                break;
            }
            // Leaves the max line count as it is on the view. With no toggle visible, nothing here
            // resets a limit left by an earlier item.
            case 1: {
                holder.toggleSpreadView.setVisibility(View.GONE);
                break;
            }
            // Collapsed: five lines at most, with the expand label.
            case 2: {
                holder.textMsgView.setMaxLines(5);
                holder.toggleSpreadView.setVisibility(View.VISIBLE);
                holder.toggleSpreadView.setText(context.getString(R.string.to_spread_notice));
                break;
            }
            // Expanded: no practical line limit, with the collapse label.
            case 3: {
                holder.textMsgView.setMaxLines(Integer.MAX_VALUE);
                holder.toggleSpreadView.setVisibility(View.VISIBLE);
                holder.toggleSpreadView.setText(context.getString(R.string.to_shrink_notice));
                break;
            }
            // Overflowing text shows a single line and no toggle. A tap on the message itself
            // opens SimpleTextViewActivity with the full text.
            case 4: {
                holder.textMsgView.setMaxLines(1);
                holder.toggleSpreadView.setVisibility(View.GONE);
                break;
            }
        }
        //set listeners
        holder.textMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing in every state except 4, so a normal message can be tapped
                // without leaving the feed.
                if (item.getText_toggle_status() == 4) {
                    Intent i = new Intent(context, SimpleTextViewActivity.class);
                    i.putExtra("text", item.getF_title());
                    context.startActivity(i);
                }
            }
        });
        // Switches between collapsed (2) and expanded (3) in place, without a data refresh. The
        // new state is written to the item, so a later rebind restores it. Taps in states 0, 1 and
        // 4 fall through the switch and are ignored.
        holder.toggleSpreadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.getText_toggle_status()) {
                    case 2: {//forward to state 3
                        holder.textMsgView.setMaxLines(Integer.MAX_VALUE);
                        item.setText_toggle_status(3);
                        holder.toggleSpreadView.setVisibility(View.VISIBLE);
                        holder.toggleSpreadView.setText(context.getString(R.string.to_shrink_notice));
                        break;
                    }
                    case 3: {//forward to state 2
                        holder.textMsgView.setMaxLines(5);
                        item.setText_toggle_status(2);
                        holder.toggleSpreadView.setVisibility(View.VISIBLE);
                        holder.toggleSpreadView.setText(context.getString(R.string.to_spread_notice));
                        break;
                    }
                }
            }
        });
        // Link rows add text and link-card gestures. Photo rows are handled in the next block; a
        // holder that is neither gets only the shared parts.
        if (holder instanceof ItemTextWithLinkHolder) {
            if (holder.textMsgView.getVisibility() == View.VISIBLE) {
                // The long-press listener is attached only when the message view is visible, so a
                // hidden message cannot start a text long press.
                holder.textMsgView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longActionListener != null) {
                            longActionListener.onTextLongClick(item.getF_user(), item.getF_title());
                        }
                        // Returning false leaves the long press unhandled. By the usual Android
                        // behaviour, the view's click listener then also runs when the finger
                        // lifts.
                        return false;
                    }
                });
            }
            final ItemTextWithLinkHolder textWithLinkHolder = (ItemTextWithLinkHolder) holder;
            textWithLinkHolder.linkContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, WebViewActivity.class);
                    LogHelper.showLog("type is " + item.getF_type());
                    // A card without link info opens nothing. The Intent built above is simply
                    // dropped.
                    if (item.getInfo_id() == null) {
                        return;
                    }
                    // Messages of type "2" store a page path relative to the server, so
                    // RestManager.BASE_URL goes in front. Other types store a full URL and are
                    // passed unchanged. The long-press handler below decides the same prefix by
                    // isLinkSelfEdit instead.
                    i.putExtra("url", item.getF_type().equalsIgnoreCase("2") ? RestManager.BASE_URL + item.getInfo_id().getPage_url() : item.getInfo_id().getPage_url());
                    i.putExtra("uid", item.getF_user());
                    i.putExtra("title", item.getInfo_id().getInfo_title());
                    i.putExtra("icon", item.getInfo_id().getImg_url());
                    context.startActivity(i);
                }
            });

            // the share mark is shown only for links whose icon comes from another host
            if(item.getInfo_id() != null){
                // An icon URL containing "http" but not BASE_URL points to another host and shows
                // the mark. An empty icon URL, one without "http", or one on BASE_URL hides it.
                if(!TextUtils.isEmpty(item.getInfo_id().getImg_url()) && item.getInfo_id().getImg_url().contains("http")) {
                    if(item.getInfo_id().getImg_url().contains(RestManager.BASE_URL)){
                        textWithLinkHolder.share_view.setVisibility(View.GONE);
                    }else{
                        textWithLinkHolder.share_view.setVisibility(View.VISIBLE);
                    }
                }else{
                    textWithLinkHolder.share_view.setVisibility(View.GONE);
                }
            }else{
                LogHelper.showLog(item.getF_id());
            }

            // The long press checks for link info itself, because the tap handler's early return
            // gives no protection here.
            textWithLinkHolder.linkContainerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Both conditions must hold: with no receiver or no link info, the long press
                    // is ignored and still returns false.
                    if (longActionListener != null && item.getInfo_id() != null) {
                        longActionListener.onLinkLongClick(
                                item.getF_user(),
                                item.getInfo_id().getInfo_title(),
                                item.getInfo_id().getImg_url(),
                                item.isLinkSelfEdit() ? (RestManager.BASE_URL + item.getInfo_id().getPage_url()) : item.getInfo_id().getPage_url()
                                );
                    }
                    return false;
                }
            });
        }
        // The photo grid has three rows of three views. Row 1 is always present and only its
        // second and third cells are toggled, while rows 2 and 3 are hidden or shown as whole
        // containers. Every branch sets the visibility of each view it does not fill, because a
        // recycled holder may come from a larger grid.
        if (holder instanceof ItemPhotoWithTextHolder) {
            ItemPhotoWithTextHolder photoWithTextHolder = (ItemPhotoWithTextHolder) holder;
            List<ImageDetail> imageDetails = item.getF_imgs();
            // A single image keeps its own proportions instead of taking a square cell.
            if (imageDetails.size() == 1) {
                // single image: size the view from the image's own dimensions
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoWithTextHolder.imageViewR11.getLayoutParams();
                ImageDetail imageDetail = imageDetails.get(0);
                int width = imageDetail.getImg_width();
                int height = imageDetail.getImg_height();
                // When the width or height is zero or negative, the layout params are left
                // unchanged, so the view keeps the size it had before.
                if (Math.min(width, height) > 0) {
                    // The layout params are changed only when the cached measured size differs
                    // from the current params, which avoids a needless layout request while
                    // scrolling.
                    if (imageDetail.getMeasuredHeight() - layoutParams.height != 0 || imageDetail.getMeasuredWidth() - layoutParams.width != 0) {
                        // A measured size that is zero or less means not yet calculated.
                        // calculateMeasuredSize fills it once from the image dimensions, and later
                        // binds reuse the cached values.
                        if (imageDetail.getMeasuredHeight() <= 0 || imageDetail.getMeasuredWidth() <= 0) {
                            imageDetail.calculateMeasuredSize(context, width, height);
                        }
                        layoutParams.width = imageDetail.getMeasuredWidth();
                        layoutParams.height = imageDetail.getMeasuredHeight();
                        photoWithTextHolder.imageViewR11.setLayoutParams(layoutParams);
                    }
                }
                // isShowAsCrop picks between a center crop, which fills and trims the view, and a
                // fit-center load, which shows the whole image.
                if (imageDetail.isShowAsCrop()) {
                    Glide.with(context).load(RestManager.BASE_URL + imageDetail.getImg_url()).centerCrop().into(photoWithTextHolder.imageViewR11);
                } else {
                    Glide.with(context).load(RestManager.BASE_URL + imageDetail.getImg_url()).fitCenter().into(photoWithTextHolder.imageViewR11);
                }
                // Only the first cell is used, so the rest of row 1 and both lower rows are
                // hidden.
                photoWithTextHolder.imageViewR12.setVisibility(View.GONE);
                photoWithTextHolder.imageViewR13.setVisibility(View.GONE);
                photoWithTextHolder.row2.setVisibility(View.GONE);
                photoWithTextHolder.row3.setVisibility(View.GONE);
            } else if (imageDetails.size() == 4) {
                // measureGridSize makes each cell a gridSize square and loads its image with a
                // center crop.
                measureGridSize(photoWithTextHolder.imageViewR11, imageDetails.get(0).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR12, imageDetails.get(1).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR21, imageDetails.get(2).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR22, imageDetails.get(3).getImg_url());
                photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                photoWithTextHolder.row2.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR21.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR22.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR13.setVisibility(View.GONE);
                photoWithTextHolder.imageViewR23.setVisibility(View.GONE);
                photoWithTextHolder.row3.setVisibility(View.GONE);
            } else {
                // The remaining counts fill the grid row by row, three per row. No case exists for
                // zero or more than nine images, so such lists leave the cells exactly as the
                // previous item left them.
                switch (imageDetails.size()) {
                    // Two images take the first two cells of row 1.
                    case 2: {
                        photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                        measureGridSize(photoWithTextHolder.imageViewR11, imageDetails.get(0).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR12, imageDetails.get(1).getImg_url());
                        photoWithTextHolder.imageViewR13.setVisibility(View.GONE);
                        photoWithTextHolder.row2.setVisibility(View.GONE);
                        photoWithTextHolder.row3.setVisibility(View.GONE);
                        break;
                    }
                    case 3: {
                        photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR13.setVisibility(View.VISIBLE);
                        measureGridSize(photoWithTextHolder.imageViewR11, imageDetails.get(0).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR12, imageDetails.get(1).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR13, imageDetails.get(2).getImg_url());
                        photoWithTextHolder.row2.setVisibility(View.GONE);
                        photoWithTextHolder.row3.setVisibility(View.GONE);
                        break;
                    }
                    // Five images: a full first row, then two in row 2, with the third cell of row
                    // 2 and all of row 3 hidden.
                    case 5: {
                        photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR13.setVisibility(View.VISIBLE);
                        photoWithTextHolder.row2.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR21.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR22.setVisibility(View.VISIBLE);
                        measureGridSize(photoWithTextHolder.imageViewR11, imageDetails.get(0).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR12, imageDetails.get(1).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR13, imageDetails.get(2).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR21, imageDetails.get(3).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR22, imageDetails.get(4).getImg_url());
                        photoWithTextHolder.imageViewR23.setVisibility(View.GONE);
                        photoWithTextHolder.row3.setVisibility(View.GONE);
                        break;
                    }
                    case 6: {
                        photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR13.setVisibility(View.VISIBLE);
                        photoWithTextHolder.row2.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR21.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR22.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR23.setVisibility(View.VISIBLE);
                        measureGridSize(photoWithTextHolder.imageViewR11, imageDetails.get(0).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR12, imageDetails.get(1).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR13, imageDetails.get(2).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR21, imageDetails.get(3).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR22, imageDetails.get(4).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR23, imageDetails.get(5).getImg_url());
                        photoWithTextHolder.row3.setVisibility(View.GONE);
                        break;
                    }
                    // From seven images on, the third row is shown and filled from the left. The
                    // same pattern continues for eight and nine.
                    case 7: {
                        photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR13.setVisibility(View.VISIBLE);
                        photoWithTextHolder.row2.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR21.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR22.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR23.setVisibility(View.VISIBLE);
                        photoWithTextHolder.row3.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR31.setVisibility(View.VISIBLE);
                        measureGridSize(photoWithTextHolder.imageViewR11, imageDetails.get(0).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR12, imageDetails.get(1).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR13, imageDetails.get(2).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR21, imageDetails.get(3).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR22, imageDetails.get(4).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR23, imageDetails.get(5).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR31, imageDetails.get(6).getImg_url());
                        photoWithTextHolder.imageViewR32.setVisibility(View.GONE);
                        photoWithTextHolder.imageViewR33.setVisibility(View.GONE);
                        break;
                    }
                    case 8: {
                        photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR13.setVisibility(View.VISIBLE);
                        photoWithTextHolder.row2.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR21.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR22.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR23.setVisibility(View.VISIBLE);
                        photoWithTextHolder.row3.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR31.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR32.setVisibility(View.VISIBLE);
                        measureGridSize(photoWithTextHolder.imageViewR11, imageDetails.get(0).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR12, imageDetails.get(1).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR13, imageDetails.get(2).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR21, imageDetails.get(3).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR22, imageDetails.get(4).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR23, imageDetails.get(5).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR31, imageDetails.get(6).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR32, imageDetails.get(7).getImg_url());
                        photoWithTextHolder.imageViewR33.setVisibility(View.GONE);
                        break;
                    }
                    case 9: {
                        photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR13.setVisibility(View.VISIBLE);
                        photoWithTextHolder.row2.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR21.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR22.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR23.setVisibility(View.VISIBLE);
                        photoWithTextHolder.row3.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR31.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR32.setVisibility(View.VISIBLE);
                        photoWithTextHolder.imageViewR33.setVisibility(View.VISIBLE);
                        measureGridSize(photoWithTextHolder.imageViewR11, imageDetails.get(0).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR12, imageDetails.get(1).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR13, imageDetails.get(2).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR21, imageDetails.get(3).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR22, imageDetails.get(4).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR23, imageDetails.get(5).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR31, imageDetails.get(6).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR32, imageDetails.get(7).getImg_url());
                        measureGridSize(photoWithTextHolder.imageViewR33, imageDetails.get(8).getImg_url());
                        break;
                    }
                }
            }
            // The list holds relative image paths in display order. Both click handlers use them
            // to turn a tapped cell into an index.
            ArrayList<String> urls = new ArrayList<String>();
            for (ImageDetail detail : imageDetails) {
                urls.add(detail.getImg_url());
            }
            // One pair of listeners is shared by every cell of the row. Each handler identifies
            // the cell by the view id it receives.
            ImageActionListener imageActionListener = new ImageActionListener(urls);
            ImageLongActionListener imageLongActionListener = new ImageLongActionListener(item.getF_user(), urls);
            photoWithTextHolder.imageViewR11.setOnClickListener(imageActionListener);
            photoWithTextHolder.imageViewR11.setOnLongClickListener(imageLongActionListener);
            // Listeners are attached only to visible cells. Hidden cells keep whatever listener an
            // earlier bind gave them, but they cannot be tapped.
            if (photoWithTextHolder.imageViewR12.getVisibility() == View.VISIBLE) {
                photoWithTextHolder.imageViewR12.setOnClickListener(imageActionListener);
                photoWithTextHolder.imageViewR12.setOnLongClickListener(imageLongActionListener);
            }
            if (photoWithTextHolder.imageViewR13.getVisibility() == View.VISIBLE) {
                photoWithTextHolder.imageViewR13.setOnClickListener(imageActionListener);
                photoWithTextHolder.imageViewR13.setOnLongClickListener(imageLongActionListener);
            }
            if (photoWithTextHolder.imageViewR21.getVisibility() == View.VISIBLE) {
                photoWithTextHolder.imageViewR21.setOnClickListener(imageActionListener);
                photoWithTextHolder.imageViewR21.setOnLongClickListener(imageLongActionListener);
            }
            if (photoWithTextHolder.imageViewR22.getVisibility() == View.VISIBLE) {
                photoWithTextHolder.imageViewR22.setOnClickListener(imageActionListener);
                photoWithTextHolder.imageViewR22.setOnLongClickListener(imageLongActionListener);
            }
            if (photoWithTextHolder.imageViewR23.getVisibility() == View.VISIBLE) {
                photoWithTextHolder.imageViewR23.setOnClickListener(imageActionListener);
                photoWithTextHolder.imageViewR23.setOnLongClickListener(imageLongActionListener);
            }
            if (photoWithTextHolder.imageViewR31.getVisibility() == View.VISIBLE) {
                photoWithTextHolder.imageViewR31.setOnClickListener(imageActionListener);
                photoWithTextHolder.imageViewR31.setOnLongClickListener(imageLongActionListener);
            }
            if (photoWithTextHolder.imageViewR32.getVisibility() == View.VISIBLE) {
                photoWithTextHolder.imageViewR32.setOnClickListener(imageActionListener);
                photoWithTextHolder.imageViewR32.setOnLongClickListener(imageLongActionListener);
            }
            if (photoWithTextHolder.imageViewR33.getVisibility() == View.VISIBLE) {
                photoWithTextHolder.imageViewR33.setOnClickListener(imageActionListener);
                photoWithTextHolder.imageViewR33.setOnLongClickListener(imageLongActionListener);
            }
        }
        //consider like list
        holder.commentContainerView.setVisibility(View.GONE);
        // The like line and the comment list are reset first, because the holder may still show
        // the previous item's likes and comments. They are rebuilt below from this item only.
        holder.likesContainerView.setVisibility(View.GONE);
        holder.likeListView.setText("");
        holder.commentListView.setVisibility(View.VISIBLE);
        holder.seperateView.setVisibility(View.GONE);
        holder.commentListView.removeAllViews();
        // Each entry in the list is either a praise or a text comment. Praises are gathered into
        // one line of names; text comments each become a child view of commentListView.
        List<CommentDetail> commentDetails = item.getF_comment();
        if (commentDetails != null) {
            StringBuilder likesBuilder = null;
            List<LikeMark> likeMarks = null;
            // The loop keeps the list order. Names in the like line and comment views both appear
            // in the order the list returns them.
            for (final CommentDetail detail : commentDetails) {
                // Every praise entry is skipped from the comment list. Only positive praises add a
                // name; the others are dropped.
                if (detail.isCommentPraise()) {
                    if (detail.isPositivePraise()) {
                        // The builder and marks are created when the first name is added. They
                        // stay null when there are no positive praises, and the null check further
                        // down relies on that.
                        if (likesBuilder == null) {
                            likesBuilder = new StringBuilder("");
                            likeMarks = new ArrayList<>();
                        } else {
                            // Names after the first are separated by a full-width comma, which
                            // adds one character between names.
                            likesBuilder.append("，");
                        }
                        // Each mark records the character range of one name plus the id of the
                        // person who praised. Example: "Ann" then "Bo" gives the text "Ann，Bo"
                        // with ranges [0,3) and [4,6).
                        int startIndex = likesBuilder.length();
                        likesBuilder.append(detail.getComment_username());
                        likeMarks.add(new LikeMark(startIndex, likesBuilder.length(), detail.getCommenterId()));
                    }
                    // Skips the comment-view code for every praise entry, positive or not.
                    continue;
                }
                // Shows the container as soon as one text comment exists, even when there are no
                // likes.
                holder.commentContainerView.setVisibility(View.VISIBLE);
                // A tap on the comment lets the inherited listener start a reply to it. A long
                // press reports it to longActionListener and returns false, so the tap handler
                // also runs when the finger lifts.
                final View commentItemView = buildCommentView(detail);
                commentItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCommentReplyAction(v, position, detail);
                        }
                    }
                });
                commentItemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longActionListener != null) {
                            longActionListener.onCommentLongClick(detail, position);
                        }
                        return false;
                    }
                });
                holder.commentListView.addView(commentItemView);
            }
            // Runs only when at least one positive praise was found. That guarantees likesBuilder
            // is not null in the code below.
            if (likeMarks != null) {
                holder.commentContainerView.setVisibility(View.VISIBLE);
                // The separator is shown only when likes and comments appear together. With likes
                // alone, the empty comment list is hidden instead.
                if (holder.commentListView.getChildCount() > 0) {
                    holder.seperateView.setVisibility(View.VISIBLE);
                } else {
                    holder.commentListView.setVisibility(View.GONE);
                }
                // Each recorded range gets a span that opens that person's page. Ranges never
                // overlap, because a separator always sits between names.
                SpannableString likesMark = new SpannableString(likesBuilder.toString());
                for (LikeMark likeMark : likeMarks) {
                    likesMark.setSpan(getMainPageJumpSpan(likeMark.getUid()), likeMark.getStart(), likeMark.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.likesContainerView.setVisibility(View.VISIBLE);
                holder.likeListView.setText(likesMark);
                // Without a link movement method, the TextView would not pass touches to the
                // spans, and the names could not be tapped.
                holder.likeListView.setMovementMethod(WithTouchLinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Fills the header row with the user's nickname and, when the item asks for it, a strip with a
     * portrait and a count of new comments.
     */
    @Override
    public void onRefreshHeaderNotifyHolder(final ESpaceMsg item, HeaderHolder holder, int position) {
        // Without user info, the name view keeps its current text.
        if (item.getUserInfo() != null) {
            holder.nameView.setText(item.getUserInfo().getUserNickname());
        }
        // The strip is hidden whenever the mark is off, so a reused header never shows a stale
        // count.
        if (item.isShowNotifyMark()) {
            holder.notifyContainerView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getNotifyPortrait())) {
                Glide.with(context).load(RestManager.BASE_URL + item.getNotifyPortrait()).into(holder.notifyPortraitView);
            } else {
                Glide.with(context).load(R.drawable.default_portrait).into(holder.notifyPortraitView);
            }
            // The count is inserted into the format string comment_notify_count_notice.
            holder.notifyCountView.setText(String.format(context.getString(R.string.comment_notify_count_notice), item.getNotifyCount()));
            // The tap is ignored when no longActionListener is set, so the stored count is reset
            // only when a receiver will be told.
            holder.notifyContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (longActionListener != null) {
                        // Expects at least one stored ELocalSetting row. loadAll().get(0) throws
                        // IndexOutOfBoundsException on an empty table. Only the first row has its
                        // read count set to zero and is written back.
                        ELocalSettingDao eLocalSettingDao = DaoManager.getInstance(context).getSession().getELocalSettingDao();
                        ELocalSetting eLocalSetting = eLocalSettingDao.loadAll().get(0);
                        eLocalSetting.setSpace_read_count(0);
                        eLocalSettingDao.insertOrReplace(eLocalSetting);
                        // The local broadcast tells other receivers in the app that the space
                        // notifications were read. It is sent before the adapter's own callback
                        // runs.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.friendscircle.utility.space_read_done"));
                        longActionListener.onNotifyChecked();
                    }
                }
            });
        } else {
            holder.notifyContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a tapped grid cell into an index into the row's image paths and passes the full list
     * with that index to the inherited listener.
     */
    class ImageActionListener implements View.OnClickListener {

        /**
         * The same path list given to ImageLongActionListener for this row. It is shared, not
         * copied.
         */
        ArrayList<String> urls;

        public ImageActionListener(ArrayList<String> images) {
            urls = images;
        }

        @Override
        public void onClick(View v) {
            // Cells in row 1 and row 3 and the third cell of row 2 map to fixed indices. The first
            // two cells of row 2 depend on whether the grid is the two-by-two layout. A view id
            // not listed is ignored.
            switch (v.getId()) {
                case R.id.row_1_img1: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, 0);
                    }
                    break;
                }
                case R.id.row_1_img2: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, 1);
                    }
                    break;
                }
                case R.id.row_1_img3: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, 2);
                    }
                    break;
                }
                // In the four-image layout, row 2 holds images 2 and 3. In the full three-column
                // layout, it starts at image 3. Example: with four images the first cell of row 2
                // gives index 2; with six it gives 3.
                case R.id.row_2_img1: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, urls.size() == 4 ? 2 : 3);
                    }
                    break;
                }
                case R.id.row_2_img2: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, urls.size() == 4 ? 3 : 4);
                    }
                    break;
                }
                case R.id.row_2_img3: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, 5);
                    }
                    break;
                }
                case R.id.row_3_img1: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, 6);
                    }
                    break;
                }
                case R.id.row_3_img2: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, 7);
                    }
                    break;
                }
                case R.id.row_3_img3: {
                    if (listener != null) {
                        listener.onImageChecked(v, urls, 8);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Long-press counterpart of ImageActionListener. It maps the cell to one image path and
     * reports it with the owner's uid.
     */
    class ImageLongActionListener implements View.OnLongClickListener {
        String ownerUid;
        ArrayList<String> urls;

        public ImageLongActionListener(String uid, ArrayList<String> images) {
            ownerUid = uid;
            urls = images;
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the same id-to-index table as the tap handler. The index is read through
            // urls.get, so the table must match the visible layout, or the call throws
            // IndexOutOfBoundsException.
            switch (v.getId()) {
                case R.id.row_1_img1: {
                    if (longActionListener != null) {
                        longActionListener.onImgLongClick(ownerUid, urls.get(0));
                    }
                    break;
                }
                case R.id.row_1_img2: {
                    if (longActionListener != null) {
                        longActionListener.onImgLongClick(ownerUid, urls.get(1));
                    }
                    break;
                }
                case R.id.row_1_img3: {
                    if (longActionListener != null) {
                        longActionListener.onImgLongClick(ownerUid, urls.get(2));
                    }
                    break;
                }
                case R.id.row_2_img1: {
                    if (longActionListener != null) {
                        // a four-image grid leaves the third column empty
                        longActionListener.onImgLongClick(ownerUid, urls.get(urls.size() == 4 ? 2 : 3));
                    }
                    break;
                }
                case R.id.row_2_img2: {
                    if (longActionListener != null) {
                        longActionListener.onImgLongClick(ownerUid, urls.get(urls.size() == 4 ? 3 : 4));
                    }
                    break;
                }
                case R.id.row_2_img3: {
                    if (longActionListener != null) {
                        longActionListener.onImgLongClick(ownerUid, urls.get(5));
                    }
                    break;
                }
                case R.id.row_3_img1: {
                    if (longActionListener != null) {
                        longActionListener.onImgLongClick(ownerUid, urls.get(6));
                    }
                    break;
                }
                case R.id.row_3_img2: {
                    if (longActionListener != null) {
                        longActionListener.onImgLongClick(ownerUid, urls.get(7));
                    }
                    break;
                }
                case R.id.row_3_img3: {
                    if (longActionListener != null) {
                        longActionListener.onImgLongClick(ownerUid, urls.get(8));
                    }
                    break;
                }
            }
            // Returns false, so the tap listener on the same cell also runs after the long press
            // ends.
            return false;
        }
    }

    /**
     * Builds a clickable span that opens the given user's personal page. Each call returns a new
     * span with its own touch flags, so one span must not be shared between ranges. It is used for
     * names in the like line and in comments.
     */
    public WithTouchClickSpan getMainPageJumpSpan(final String uid) {
        return new WithTouchClickSpan() {
            // True only while the latest touch event was a press down. updateDrawState uses it to
            // draw the pressed look.
            boolean isActionDown = false;
            // Set by a move or cancel event and kept until the next onClick clears it. This stops
            // a drag across the name from opening a page.
            boolean isActionCanceled = false;

            @Override
            public void onTouch(View widget, MotionEvent event) {
                // Every event overwrites this flag, so the pressed look ends as soon as a move or
                // release arrives.
                isActionDown = event.getAction() == MotionEvent.ACTION_DOWN;
                // Once set, the cancel flag ignores later events. Only onClick can clear it.
                if (!isActionCanceled) {
                    isActionCanceled = MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction();
                }
                // Invalidating makes the widget redraw, so updateDrawState can apply the new
                // pressed or normal look.
                widget.invalidate();
            }

            @Override
            public void onClick(View widget) {
                // A click that follows a move or cancel only clears the flag and opens nothing.
                // The next clean tap then opens the page.
                if (isActionCanceled) {
                    isActionCanceled = false;
                } else {
                    Intent i = new Intent(context, PersonalPageActivity.class);
                    i.putExtra("uid", uid);
                    context.startActivity(i);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Pressed: grey background with dark text. Normal: no background, light blue bold
                // text. Underline is turned off in both cases.
                if (isActionDown) {
                    ds.bgColor = Color.parseColor("#e8e8e8");
                    ds.setColor(context.getResources().getColor(R.color.text_dark));
                } else {
                    ds.bgColor = 0;
                    ds.setColor(context.getResources().getColor(R.color.light_blue));
                    ds.setFakeBoldText(true);
                }
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Returns the cached inflater, or creates and caches one from the given context when the
     * reference is null or cleared. The inflater keeps the context it was first built from, even
     * when a later caller passes another one.
     */
    static LayoutInflater getInflater(Context context) {
        // Both checks are needed: the field starts null, and the weak reference can be cleared at
        // any time.
        if (inflaterKeeper == null || inflaterKeeper.get() == null) {
            inflaterKeeper = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
        }
        return inflaterKeeper.get();
    }

    /**
     * Builds one comment line as a TextView. It reads "commenter: text", or "commenter" +
     * reply_to_notice + "target: text" for a reply. Each name is bold and opens that user's page.
     */
    private TextView buildCommentView(CommentDetail detail) {
        // The layout is inflated without a parent. The caller adds the view to commentListView
        // afterwards.
        TextView view = (TextView) getInflater(context).inflate(R.layout.comment_item_layout, null);
        StringBuilder comment = new StringBuilder("");
        comment.append(detail.getCommenterName());
        // The first name always starts at 0 and ends here. Both reply bounds stay 0 unless the
        // comment is a reply.
        int end1 = comment.length();
        int start2 = 0;
        int end2 = 0;
        // Example: commenter "Li" replying to "Wu", where the reply text has r characters. end1 is
        // 2, the target name covers [2+r, 4+r), and ": " plus the comment text follows.
        if (detail.isTextReply()) {
            comment.append(context.getString(R.string.reply_to_notice));
            start2 = comment.length();
            comment.append(detail.getComment_username());
            end2 = comment.length();
        }
        // The colon and the comment body carry no spans, so only names react to taps.
        comment.append(": ");
        comment.append(detail.getComment_text());
        SpannableString commentStr = new SpannableString(comment.toString());
        // Two separate spans cover the same range: one handles the tap and its colours, the other
        // adds bold.
        commentStr.setSpan(getMainPageJumpSpan(detail.getCommenterId()), 0, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentStr.setSpan(new StyleSpan(Typeface.BOLD), 0, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bound values greater than zero mark a reply. A reply target with an empty name gives an
        // empty range, and the bold span still covers the reply range.
        if (start2 > 0 && end2 > 0) {
            commentStr.setSpan(getMainPageJumpSpan(detail.getComment_userid()), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentStr.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // parseStrEmojis receives the text size in whole pixels, the plain string and the spanned
        // string. The TextView shows whatever it returns.
        view.setText(HelperUtility.parseStrEmojis(context, (int)view.getTextSize(), commentStr.toString(), commentStr));
        // Makes the name spans receive touches and clicks, in the same way as the like line.
        view.setMovementMethod(WithTouchLinkMovementMethod.getInstance());
        return view;
    }

    /**
     * Sizes one grid cell as a gridSize square and loads its image, cropped to fill the square.
     */
    void measureGridSize(ImageView target, String filePath) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        // Layout params are set again only when the size differs, because setLayoutParams asks for
        // a new layout pass even when the values are equal.
        if (layoutParams.width != gridSize || layoutParams.height != gridSize) {
            layoutParams.width = gridSize;
            layoutParams.height = gridSize;
            target.setLayoutParams(layoutParams);
        }
        // The stored path is relative, so RestManager.BASE_URL goes in front, as for every other
        // image this adapter loads.
        Glide.with(context).load(RestManager.BASE_URL + filePath).centerCrop().into(target);
    }

    /**
     * Inflates the row layout for each known view type, attached to the parent's layout params but
     * not added to it.
     */
    @Override
    public SpaceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SpaceItemHolder holder = null;
        // Any view type other than 0 to 3 leaves the holder null and returns it.
        switch (viewType) {
            case 0: {//it's an header
                holder = new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.space_header_item_layout, parent, false));
                break;
            }
            case 3: {
                holder = new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.space_loading_item_layout, parent, false));
                break;
            }
            case 1: {
                holder = new ItemPhotoWithTextHolder(LayoutInflater.from(context).inflate(R.layout.space_photo_text_item_layout, parent, false));
                break;
            }
            case 2: {
                holder = new ItemTextWithLinkHolder(LayoutInflater.from(context).inflate(R.layout.space_text_link_item_layout, parent, false));
                break;
            }
        }
        // The same holder later goes to onInflaterViewHolder or onRefreshHeaderNotifyHolder,
        // depending on its kind.
        return holder;
    }
}
