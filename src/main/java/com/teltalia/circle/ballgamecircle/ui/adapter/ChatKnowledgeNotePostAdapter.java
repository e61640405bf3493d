/*
 * Lists notices that a followed user published a new collection of knowledge posts, and opens the
 * post in WebViewActivity when one is tapped. Each row shows an avatar loaded from a path relative
 * to BASE_URL, fixed text and an unread dot. The click handler marks the stored type 20 message
 * read and turns the record id into an absolute URL. It adds the user id only when isApiHost finds
 * that the URL points at the API server.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 知识贴发布信息适配器
 */
public class ChatKnowledgeNotePostAdapter extends RecyclerView.Adapter<ChatKnowledgeNotePostAdapter.ItemHolder> {
    private EChatMsgDao eChatMsgDao;
    private Context context;
    private List<EChatMsg> invitationList;

    public ChatKnowledgeNotePostAdapter(List<EChatMsg> invitationList, Context context) {
        this.context = context;
        this.invitationList = invitationList;
        eChatMsgDao = DaoManager.getInstance(context).getSession().getEChatMsgDao();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the invitation row layout, which holds the avatar, text and dot views.
        ItemHolder itemHolder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.chat_invitation_detail_item, parent, false));
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final EChatMsg listItem = invitationList.get(position);
        if (listItem != null) {
            if (listItem.getRead_status() == 1) {
                holder.notice_read_view.setVisibility(View.VISIBLE);
            } else {
                holder.notice_read_view.setVisibility(View.INVISIBLE);
            }
            String imageUrl = RestManager.BASE_URL + listItem.getUser_img();
            Glide.with(context).load(imageUrl).into(holder.user_portrait_view);
            // Every item gets the same sentence with only the nickname changed; the message type
            // is not checked here.
            String content = "您关注的\u201c" + listItem.getUser_nickname() + "\u201d发布了新的知识贴集";
            holder.tv_content.setText(content);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //通知未读，点击之后修改状态为已读
                    List<EChatMsg> msgs = eChatMsgDao.queryBuilder()
                            .where(EChatMsgDao.Properties.Type.eq(20), EChatMsgDao.Properties.Read_status.eq(1), EChatMsgDao.Properties.Local_send_time.eq(listItem.getLocal_send_time()))
                            .limit(1)
                            .build()
                            .list();
                    // The lookup above takes at most one unread type 20 row with the same local
                    // send time. An empty result skips the update, and the page still opens.
                    for (EChatMsg msg : msgs) {
                        msg.setRead_status(0);
                        eChatMsgDao.insertOrReplace(msg);
                    }
                    holder.notice_read_view.setVisibility(View.INVISIBLE);
                    // The record id holds either a full URL or a path relative to the API base.
                    String url = listItem.getRecord_id();
                    Intent intent = new Intent(context, WebViewActivity.class);
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = RestManager.BASE_URL + listItem.getRecord_id();
                    }
                    intent.putExtra("url", url);
                    // The uid extra is added only for the API host and port, so links to other
                    // sites do not receive it.
                    if (isApiHost(url)) {
                        intent.putExtra("uid", SocketChatService.getUid());
                    }
                    // The title and icon URL are passed along from the message as given.
                    intent.putExtra("title", listItem.getInfo_title());
                    intent.putExtra("icon", listItem.getImg_url());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return invitationList.size();
    }

    /**
     * Compares the host case-insensitively and the port exactly. Uri.getPort returns -1 when no
     * port is written, so a URL that states the default port, such as :80 for http, does not match
     * a base URL without one, and the reverse holds too.
     */
    private static boolean isApiHost(String url) {
        Uri uri = Uri.parse(url);
        Uri api = Uri.parse(RestManager.BASE_URL);
        return api.getHost().equalsIgnoreCase(uri.getHost()) && api.getPort() == uri.getPort();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        RoundedImageView user_portrait_view;
        TextView tv_content;
        View notice_read_view;

        public ItemHolder(View view) {
            super(view);
            user_portrait_view = (RoundedImageView) view.findViewById(R.id.user_portrait_view);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            notice_read_view = view.findViewById(R.id.notice_read_view);
        }
    }
}
