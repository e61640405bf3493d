/*
 * Lists invitation notifications of types 14 and 15 and opens the invitation detail screen when
 * one is tapped. Each bind shows the sender's avatar, a sentence built from the message type and
 * status, and an unread dot. The click handler marks the stored copy of the message as read
 * through the DAO, hides the dot, then starts InvitationDetailInfoActivity.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.ui.invitation.InvitationDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 同城邀约记录适配器
 */
public class ChatInvitationAdapter extends RecyclerView.Adapter<ChatInvitationAdapter.ItemHolder> {
    /**
     * Used only by the click handlers, to find stored messages and mark them read.
     */
    private EChatMsgDao eChatMsgDao;
    private Context context;
    /**
     * Kept by reference, so the owner must notify this adapter after changing the list.
     */
    private List<EChatMsg> invitationList;

    public ChatInvitationAdapter(List<EChatMsg> invitationList, Context context) {
        this.context = context;
        this.invitationList = invitationList;
        eChatMsgDao = DaoManager.getInstance(context).getSession().getEChatMsgDao();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies the layout params.
        ItemHolder itemHolder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.chat_invitation_detail_item, parent, false));
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final EChatMsg listItem = invitationList.get(position);
        if (listItem != null) {
            // read_status 1 means unread and shows the dot. INVISIBLE rather than GONE keeps the
            // dot's space, so the row layout does not shift.
            if (listItem.getRead_status() == 1) {
                holder.notice_read_view.setVisibility(View.VISIBLE);
            } else {
                holder.notice_read_view.setVisibility(View.INVISIBLE);
            }
            String content = null;
            String imageUrl = RestManager.BASE_URL + listItem.getUser_img();
            Glide.with(context).load(imageUrl).into(holder.user_portrait_view);
            // Type 14 reports a change to an invitation the user posted. Status 1 means the named
            // user joined; any other status means they cancelled.
            if (14 == listItem.getType()) {
                if (1 == listItem.getStatus()) {
                    content = "\u201c" + listItem.getUser_nickname() + "\u201d参加了您发布的同城邀约";
                } else {
                    content = "\u201c" + listItem.getUser_nickname() + "\u201d取消参加了您发布的同城邀约";
                }
            } else if (15 == listItem.getType()) {
                // Type 15 says that an invitation the user signed up for, posted by the named
                // user, has been confirmed.
                content = "您报名的\u201c" + listItem.getUser_nickname() + "\u201d所发布的同城邀约已被确认邀请";
            }
            holder.tv_content.setText(content);
            // A new listener is set on every bind, so a recycled holder never keeps the listener
            // of its previous item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果是通知未读，点击之后修改状态为已读
                    List<EChatMsg> msgs;
                    // The stored row is matched by type, unread status and local send time rather
                    // than by key, and at most one row is taken. Any item that is not type 14 is
                    // queried as type 15.
                    if (14 == listItem.getType()) {
                        msgs = eChatMsgDao.queryBuilder()
                                .where(EChatMsgDao.Properties.Type.eq(14), EChatMsgDao.Properties.Read_status.eq(1), EChatMsgDao.Properties.Local_send_time.eq(listItem.getLocal_send_time()))
                                .limit(1)
                                .build()
                                .list();
                    } else {
                        msgs = eChatMsgDao.queryBuilder()
                                .where(EChatMsgDao.Properties.Type.eq(15), EChatMsgDao.Properties.Read_status.eq(1), EChatMsgDao.Properties.Local_send_time.eq(listItem.getLocal_send_time()))
                                .limit(1)
                                .build()
                                .list();
                    }
                    // If nothing matches, for instance because the row is already read, no update
                    // runs, but the detail page still opens.
                    for (EChatMsg msg : msgs) {
                        msg.setRead_status(0);
                        eChatMsgDao.insertOrReplace(msg);
                    }
                    holder.notice_read_view.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(context, InvitationDetailInfoActivity.class);
                    // The message's record id is passed under the city_id key.
                    intent.putExtra("city_id", listItem.getRecord_id());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return invitationList.size();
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
