/*
 * Shows a list of saved collection entries in a RecyclerView, each row being either a photo or a
 * link/text entry. The item's view type picks the holder: 0 builds a PhotoHolder and 1 builds a
 * LinkWithTextHolder. Binding always sets the user's portrait and nickname, then fills the branch
 * for that row. Text rows keep an expand/collapse status on the CollectionDetail itself, so the
 * state survives view recycling and each call to notifyDataSetChanged re-applies it. A long press
 * on any row offers deletion through the REST handler, and a success code removes the entry from
 * the same list the adapter displays.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.CollectionDetail;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.circle.SimpleTextViewActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.CountMeasureTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The list passed to the constructor is shown as is and is also the list a delete removes from, so
 * it must support remove.
 */
public class CollectionsListAdapter extends RecyclerView.Adapter<CollectionsListAdapter.CollectionHolder> {

    Context context;
    List<CollectionDetail> data;

    public CollectionsListAdapter(Context context, List<CollectionDetail> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the values 0 and 1 get a holder in onCreateViewHolder, so every item must report
        // one of them.
        return data.get(position).getViewType();
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CollectionHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.collection_about_photo_item_layout,parent,false));
                break;
            case 1:
                holder = new LinkWithTextHolder(LayoutInflater.from(context).inflate(R.layout.collection_about_link_with_text_item_layout,parent,false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final CollectionHolder holder, int position) {
        // Listeners are attached again on every bind, so a recycled view always acts on the item
        // now bound to it.
        final CollectionDetail item = data.get(position);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog(item);
                return true;
            }
        });
        // TextUtils.isEmpty covers both null and "", and either one falls back to the bundled
        // default portrait; otherwise the relative path is prefixed with BASE_URL.
        if(!TextUtils.isEmpty(item.getUser_img())) {
            Glide.with(context).load(RestManager.BASE_URL + item.getUser_img()).into(holder.portraitView);
        }else{
            Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
        }
        holder.nameView.setText(item.getUser_nickname());
        if(holder instanceof LinkWithTextHolder){
            final LinkWithTextHolder linkWithTextHolder = (LinkWithTextHolder) holder;
            // A type of "1" shows the plain text view and hides the link container; any other
            // type, null included, takes the link branch.
            if("1".equals(item.getType())){
                linkWithTextHolder.linkContainerView.setVisibility(View.GONE);
                linkWithTextHolder.textMsgView.setVisibility(View.VISIBLE);
                linkWithTextHolder.textMsgView.setText(item.getTitle());
                // The limit is reset to unlimited before the status switch so a recycled view does
                // not keep an earlier item's limit; status 0 measures the text at full height, and
                // statuses 2 and 4 then set their own limit.
                linkWithTextHolder.textMsgView.setMaxLines(Integer.MAX_VALUE);
                linkWithTextHolder.textMsgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only status 4 opens the whole text in SimpleTextViewActivity; in the
                        // other statuses a tap on the text does nothing.
                        if (item.getTextToggleStatus() == 4) {
                            Intent i = new Intent(context, SimpleTextViewActivity.class);
                            i.putExtra("text", item.getTitle());
                            context.startActivity(i);
                        }
                    }
                });
                // The toggle starts hidden, and only statuses 2 and 3 below make it visible again.
                linkWithTextHolder.toggleSpreadView.setVisibility(View.GONE);
                // Example: a new long item has status 0, so a layout listener is attached; when
                // onLineCountAbove5 fires it sets 2 and posts a refresh, and the rebind then
                // reaches case 2, which limits the text to 5 lines and shows the spread notice.
                switch (item.getTextToggleStatus()){
                    case 0:
                        linkWithTextHolder.toggleSpreadView.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(item.getTitle())){
                            linkWithTextHolder.textMsgView.addTextLayoutListener(new CountMeasureTextView.onTextLayoutListener() {
                                @Override
                                public void onLineCountBelow5() {
                                    linkWithTextHolder.toggleSpreadView.setVisibility(View.GONE);
                                    // Status 1 is terminal: later binds only hide the toggle and
                                    // leave the text unlimited.
                                    item.setTextToggleStatus(1);
                                }

                                @Override
                                public void onLineCountAbove5() {
                                    item.setTextToggleStatus(2);
                                    linkWithTextHolder.toggleSpreadView.setVisibility(View.VISIBLE);
                                    linkWithTextHolder.toggleSpreadView.setText(context.getString(R.string.to_spread_notice));
                                    //改变一下高度
                                    linkWithTextHolder.textMsgView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CollectionsListAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onLineCountOverwhelm() {
                                    // Status 4 needs no toggle; the posted rebind limits the text
                                    // to one line, and a tap then opens the full text.
                                    item.setTextToggleStatus(4);
                                    //改变一下高度
                                    linkWithTextHolder.textMsgView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CollectionsListAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onComplete() {
                                    // The listener removes itself once measuring is done, so later
                                    // layouts of a reused view do not run these callbacks against
                                    // this item.
                                    linkWithTextHolder.textMsgView.removeTextLayoutListener(this);
                                }
                            });
                        }
                        else {
                            // An empty title is marked as short at once and is never measured.
                            item.setTextToggleStatus(1);
                        }
                        break;
                    // There is no break here, so case 4 falls through to case 1 and also hides the
                    // toggle after limiting the text to one line.
                    case 4:
                        linkWithTextHolder.textMsgView.setMaxLines(1);
                    case 1:
                        linkWithTextHolder.toggleSpreadView.setVisibility(View.GONE);
                        break;
                    case 2:
                        linkWithTextHolder.textMsgView.setMaxLines(5);
                        linkWithTextHolder.toggleSpreadView.setVisibility(View.VISIBLE);
                        linkWithTextHolder.toggleSpreadView.setText(context.getString(R.string.to_spread_notice));
                        break;
                    case 3:
                        linkWithTextHolder.textMsgView.setMaxLines(Integer.MAX_VALUE);
                        linkWithTextHolder.toggleSpreadView.setVisibility(View.VISIBLE);
                        linkWithTextHolder.toggleSpreadView.setText(context.getString(R.string.to_shrink_notice));
                        break;
                }
                // Only statuses 2 and 3 react: a tap swaps between them and updates the views
                // directly without a rebind, and the new status is stored on the item so a later
                // bind shows the same state.
                linkWithTextHolder.toggleSpreadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (item.getTextToggleStatus()){
                            case 2:
                                linkWithTextHolder.textMsgView.setMaxLines(Integer.MAX_VALUE);
                                item.setTextToggleStatus(3);
                                linkWithTextHolder.toggleSpreadView.setVisibility(View.VISIBLE);
                                linkWithTextHolder.toggleSpreadView.setText(context.getString(R.string.to_shrink_notice));
                                break;
                            case 3:
                                linkWithTextHolder.textMsgView.setMaxLines(5);
                                item.setTextToggleStatus(2);
                                linkWithTextHolder.toggleSpreadView.setVisibility(View.VISIBLE);
                                linkWithTextHolder.toggleSpreadView.setText(context.getString(R.string.to_spread_notice));
                                break;
                        }
                    }
                });
            }
            else {
                // Link rows hide the text view and the toggle, so leftovers from a recycled text
                // row are not shown.
                linkWithTextHolder.linkContainerView.setVisibility(View.VISIBLE);
                linkWithTextHolder.textMsgView.setVisibility(View.GONE);
                linkWithTextHolder.toggleSpreadView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(item.getImg())){
                    LogHelper.showLog("item.getImg()===========>"+item.getImg());
                    // The icon path goes through HelperUtility.getAvailableUrl, whereas the
                    // portrait and photo paths are joined to BASE_URL directly.
                    Glide.with(context).load(HelperUtility.getAvailableUrl(item.getImg())).into(linkWithTextHolder.linkIconView);
                }
                else {
                    Glide.with(context).load(R.drawable.web_link_icon).into(linkWithTextHolder.linkIconView);
                }
                linkWithTextHolder.linkTitleView.setText(item.getTitle());
                linkWithTextHolder.linkContainerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The url, set id, title and raw icon path are passed as extras under
                        // these keys.
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url",item.getUrl());
                        i.putExtra("uid",item.getSet_id());
                        i.putExtra("title",item.getTitle());
                        i.putExtra("icon",item.getImg());
                        context.startActivity(i);
                    }
                });
            }
        }
        else {
            final PhotoHolder photoHolder = (PhotoHolder) holder;
            // The photo path is relative and gets BASE_URL in front; when it is empty no new load
            // is started.
            if(!TextUtils.isEmpty(item.getUrl())){
                Glide.with(context).load(RestManager.BASE_URL+item.getUrl()).into(photoHolder.thumbView);
            }
            // The cast requires that the thumbnail's parent in the photo layout is a LinearLayout,
            // because getLayoutParams returns the parent's params type.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoHolder.thumbView.getLayoutParams();
            // A negative width or height, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), skips
            // sizing and lets the view keep its aspect ratio.
            if(layoutParams.width>0&&layoutParams.height>0){
                // Example: params of 200x150 and a stored item size of 0x0 make the item 200x150
                // with adjustViewBounds on; a later item of 300x100 bound to the same view fails
                // the width test, so the params become 300x100.
                if(layoutParams.width > item.getImgWidth()&&layoutParams.height>item.getImgHeight()){
                    item.setImgWidth(layoutParams.width);
                    item.setImgHeight(layoutParams.height);
                    photoHolder.thumbView.setAdjustViewBounds(true);
                }
                else {
                    // The params object is changed in place, so the new size also stays with this
                    // view for whichever item is bound to it next.
                    layoutParams.width = item.getImgWidth();
                    layoutParams.height =item.getImgHeight();
                    photoHolder.thumbView.setAdjustViewBounds(false);
                }
            }
            else {
                photoHolder.thumbView.setAdjustViewBounds(true);
            }
            photoHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery receives a one-element list holding the raw relative url, not
                    // the BASE_URL form used for the thumbnail.
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(item.getUrl());
                    Intent i = new Intent(context, ImageGalleryActivity.class);
                    i.putExtra("urls",urls);
                    context.startActivity(i);
                }
            });
        }
    }

    /**
     * Offers one delete option; choosing it sends the collect id, the fixed value 1 and the socket
     * token, runs the request on the io scheduler and handles the reply on the main thread.
     */
    private void showDialog(final CollectionDetail item) {
        LogHelper.showLog("长按监听成功");
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        String[] cities={"删除该收藏"};
        builder.setItems(cities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RestManager.getOnlineHandler().delUserCollections("Collect_del",item.getCollect_id(),1,SocketChatService.getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CoachPlatformCommonBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                                // The reply code picks the outcome: "0" deletes locally, "00"
                                // shows R.string.all_false for 1000 ms, and any other code shows
                                // the failure toast.
                                if("0".equals(coachPlatformCommonBody.getCode())){
                                    // remove(Object) drops the first element equal to item, and
                                    // the full refresh rebinds every row, so positions stay
                                    // consistent with the list.
                                    data.remove(item);
                                    notifyDataSetChanged();
                                    Toast.makeText(context,"收藏删除成功",Toast.LENGTH_SHORT).show();
                                }else if("00".equals(coachPlatformCommonBody.getCode())){

                                    CustomToast.showToast(context, R.string.all_false,1000);
                                }
                                else {
                                    Toast.makeText(context,"收藏删除失败",Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
            }
        });
        builder.show();
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so a caller that changes the list must
        // notify the adapter.
        return data.size();
    }

    /**
     * Both layouts must contain portrait_view and name_view, since the binding code sets these two
     * views for every row.
     */
    class CollectionHolder extends RecyclerView.ViewHolder{

        ImageView portraitView;

        TextView nameView;

        public CollectionHolder(View itemView) {
            super(itemView);
            portraitView = itemView.findViewById(R.id.portrait_view);
            nameView = itemView.findViewById(R.id.name_view);
        }
    }

    /**
     * A single layout holds both the link container and the text views, and binding picks which
     * ones are visible by the item's type.
     */
    class LinkWithTextHolder extends CollectionHolder{

        View linkContainerView;

        ImageView linkIconView;

        TextView linkTitleView;

        CountMeasureTextView textMsgView;

        TextView toggleSpreadView;

        public LinkWithTextHolder(View itemView) {
            super(itemView);
            linkContainerView = itemView.findViewById(R.id.link_container_view);
            linkIconView = itemView.findViewById(R.id.link_icon_view);
            linkTitleView = itemView.findViewById(R.id.link_title_view);
            textMsgView = itemView.findViewById(R.id.text_msg_view);
            toggleSpreadView = itemView.findViewById(R.id.toggle_spread_view);
        }
    }

    /**
     * thumbView's layout params are cast to LinearLayout.LayoutParams and resized during binding.
     */
    class PhotoHolder extends CollectionHolder{

        ImageView thumbView;

        public PhotoHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb_view);
        }
    }

}
