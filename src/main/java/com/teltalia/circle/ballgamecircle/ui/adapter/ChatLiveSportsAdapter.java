/*
 * Binds stored chat messages to RecyclerView rows, each showing the sender's avatar, a sentence
 * chosen by message type and status, and an unread marker. The constructor gets the message DAO
 * from the shared DaoManager session. Rows inflate chat_invitation_detail_item and keep their
 * views in ItemHolder. Tapping a row marks one matching stored message as read, hides the marker
 * and opens LiveSportsDetailInfoActivity with the message's record id.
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
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ChatLiveSportsAdapter extends RecyclerView.Adapter<ChatLiveSportsAdapter.ItemHolder> {
    /**
     * Kept by reference, so the row count and bound rows come from whatever the caller's list
     * holds at bind time.
     */
    private List<EChatMsg> invitationList;
    private Context context;

    public ChatLiveSportsAdapter(List<EChatMsg> invitationList, Context context) {
        this.context = context;
        this.invitationList = invitationList;
        // The DAO is used only by the row click handlers, to write read status back to the
        // database.
        eChatMsgDao = DaoManager.getInstance(context).getSession().getEChatMsgDao();
    }

    private EChatMsgDao eChatMsgDao;

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.chat_invitation_detail_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final EChatMsg listItem = invitationList.get(position);
        if (null != listItem) {
            String content = null;
            // A read status of 1 shows the marker and any other value hides it; INVISIBLE keeps
            // the marker's space in the layout.
            if (listItem.getRead_status() == 1) {
                holder.notice_read_view.setVisibility(View.VISIBLE);
            } else {
                holder.notice_read_view.setVisibility(View.INVISIBLE);
            }
            // The avatar URL is the REST base URL followed by the stored image path.
            Glide.with(context)
                    .load(RestManager.BASE_URL + listItem.getUser_img())
                    .into(holder.user_portrait_view);

            // Type 16 picks one of two sentences by status, 1 or anything else, and type 17 has a
            // single sentence. Any other type leaves content null.
            if (listItem.getType() == 16) {
                if (listItem.getStatus() == 1) {
                    content = "\u201c" + listItem.getUser_nickname() + "\u201d" + "参加了您发布的约战竞技";
                } else {
                    content = "\u201c" + listItem.getUser_nickname() + "\u201d" + "取消参加了您发布的约战竞技";
                }
            } else if (listItem.getType() == 17) {
                content = "您报名的\u201c" + listItem.getUser_nickname() + "\u201d" + "所发布的约战竞技已被确认邀请";
            }
            holder.tv_content.setText(content);
            // A new listener is set on every bind and captures this position's message, so a
            // recycled holder acts on the message it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<EChatMsg> update_list = null;
                    // Type 16 queries type 16 and every other type queries type 17. The query
                    // matches an unread row with the same local send time and is limited to one
                    // result, so at most one row is rewritten. An already-read message yields an
                    // empty list and nothing is written.
                    if (16 == listItem.getType()) {
                        update_list = eChatMsgDao.queryBuilder().where(EChatMsgDao.Properties.Type.eq(16), EChatMsgDao.Properties.
                                        Read_status.eq(1),
                                EChatMsgDao.Properties.Local_send_time.eq(listItem.getLocal_send_time())).limit(1).build().list();
                    } else {
                        update_list = eChatMsgDao.queryBuilder().where(EChatMsgDao.Properties.Type.eq(17), EChatMsgDao.Properties.
                                        Read_status.eq(1),
                                EChatMsgDao.Properties.Local_send_time.eq(listItem.getLocal_send_time())).limit(1).build().list();
                    }
                    for (EChatMsg eChatMsg : update_list) {
                        eChatMsg.setRead_status(0);
                        eChatMsgDao.insertOrReplace(eChatMsg);
                    }

                    // The marker is hidden directly instead of rebinding the row.
                    holder.notice_read_view.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(context, LiveSportsDetailInfoActivity.class);
                    i.putExtra("sports_id", listItem.getRecord_id());
                    context.startActivity(i);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return invitationList.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding does no repeated findViewById
     * calls.
     */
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
