/*
 * Lists a user's knowledge posts in a RecyclerView with thumbnail, title and creation date;
 * tapping a row opens its page in WebViewActivity. When the adapter was built for the published
 * list (messageType 1) and the post belongs to the logged-in user from SocketChatService, a delete
 * control appears. That control asks for confirmation, then sends a delete request on an IO thread
 * and handles the reply on the main thread. Only a success code triggers OnDelListener, which the
 * host must use to refresh, since the adapter never removes the item from knowledgeList itself.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.KnowledgeUserDetailBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人详情页的知识贴列表，自己发布的可删除
 */
public class KnowledgeUserDetailAdapter extends RecyclerView.Adapter<KnowledgeUserDetailAdapter.ItemHolder> {
    /**
     * Value of messageType that marks the current user's own published posts; only in this mode
     * can rows be deleted.
     */
    private static final int PUBLISH = 1;//我发布的

    private List<KnowledgeUserDetailBody.DataEntity> knowledgeList;
    private Context context;
    private int messageType;
    /**
     * Optional; while null, a successful delete goes unreported.
     */
    private OnDelListener onDelListener;

    public KnowledgeUserDetailAdapter(List<KnowledgeUserDetailBody.DataEntity> knowledgeList, Context context, int messageType) {
        this.knowledgeList = knowledgeList;
        this.context = context;
        this.messageType = messageType;
    }

    public void setOnDelListener(OnDelListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.knowledge_note_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Final so the click listeners below capture this row's item rather than whatever the
        // holder shows later.
        final KnowledgeUserDetailBody.DataEntity item = knowledgeList.get(position);
        Glide.with(context).load(HelperUtility.getAvailableUrl(item.getImg_url())).into(holder.thumbView);
        holder.titleView.setText(item.getInfo_title());
        holder.dateView.setText(item.getCRTDATE());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The extras carry the page URL resolved through HelperUtility plus owner id,
                // title and raw image URL, under the keys WebViewActivity reads.
                intent.putExtra("url", HelperUtility.getAvailableUrl(item.getPage_url()));
                intent.putExtra("uid", item.getUser_id());
                intent.putExtra("title", item.getInfo_title());
                intent.putExtra("icon", item.getImg_url());
                context.startActivity(intent);
            }
        });
        // Both checks are needed: published-list mode and ownership by the current uid. The uid is
        // the receiver of equals, so an item with a null user id simply fails the check.
        if (messageType == PUBLISH && SocketChatService.getUid().equals(item.getUser_id())) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.notice_title).setMessage(R.string.delete_confirm_notice)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delKnowledgeNote(item.getInfo_id());
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            });
        } else {
            // Holders are recycled, so the control must be hidden explicitly here or a reused row
            // could keep another post's visible delete button.
            holder.deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the delete for one post id with the action name "MyNote_Del" and the session token;
     * subscribing on Schedulers.io keeps the network call off the UI thread, and observing on the
     * main thread lets onNext show toasts and notify the listener.
     */
    private void delKnowledgeNote(String infoId) {
        RestManager.getIDetailModuleHandler().delKnowledgeNote("MyNote_Del", infoId, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCommonBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the user sees no message and the list is
                        // unchanged.
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(CoachPlatformCommonBody body) {
                        // Code "0" means success and is passed to the listener; "00" shows a
                        // failure toast for 1000 ms; any other code is ignored silently.
                        if ("0".equals(body.getCode())) {
                            if (onDelListener != null) {
                                onDelListener.OnDelFinished();
                            }
                        } else if ("00".equals(body.getCode())) {
                            CustomToast.showToast(context, R.string.all_false, 1000);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return knowledgeList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView dateView;
        View deleteView;

        public ItemHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.thumb_view);
            titleView = (TextView) view.findViewById(R.id.title_view);
            dateView = (TextView) view.findViewById(R.id.date_view);
            deleteView = view.findViewById(R.id.delete_view);
        }
    }

    /**
     * Called after the server confirms a delete, so the host can reload the list.
     */
    public interface OnDelListener {
        void OnDelFinished();
    }
}
