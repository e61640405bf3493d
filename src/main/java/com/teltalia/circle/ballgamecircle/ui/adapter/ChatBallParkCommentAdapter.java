/*
 * Shows ballpark and merchant comment or check-in notifications, stored as EChatMsg records, as
 * RecyclerView rows with an avatar, a generated sentence and an unread dot. onBindViewHolder picks
 * the sentence from the record's status and shows the dot when read_status is 1. Tapping a row
 * clears that flag in the local database through the DAO fetched in the constructor, hides the dot
 * and opens BPCommentDetailInfoActivity for the record's id.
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
import com.teltalia.circle.ballgamecircle.ui.bpcomment.BPCommentDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ChatBallParkCommentAdapter extends RecyclerView.Adapter<ChatBallParkCommentAdapter.ItemHolder>{

    private Context context;
    private List<EChatMsg> invitationList;
    /**
     * Fetched once from the DaoManager session and used only by the click handler to clear the
     * unread flag.
     */
    private EChatMsgDao eChatMsgDao;

    /**
     * The list is kept by reference, so changes made by the caller need an adapter notify call to
     * show.
     */
    public ChatBallParkCommentAdapter(List<EChatMsg> invitationList, Context context) {
        this.context = context;
        this.invitationList = invitationList;
        this.eChatMsgDao = DaoManager.getInstance(context).getSession().getEChatMsgDao();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.chat_invitation_detail_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final EChatMsg listItem = invitationList.get(position);
        if (listItem != null) {
            // getRead_status is unboxed with intValue, so it must not be null; 1 shows the dot and
            // every other value hides it with INVISIBLE.
            if (listItem.getRead_status().intValue() == 1) {
                holder.notice_read_view.setVisibility(View.VISIBLE);
            } else {
                holder.notice_read_view.setVisibility(View.INVISIBLE);
            }
            String content = null;
            Glide
                    .with(context)
                    .load(RestManager.BASE_URL + listItem.getUser_img())
                    .into(holder.user_portrait_view);
            // Status 11 and 12 describe a comment on the user's ballpark or merchant, 21 and 22 a
            // check-in; any other status leaves content null and the TextView shows empty text.
            if (listItem.getStatus().intValue() == 11) {
                content = "“" + listItem.getUser_nickname() + "”对您的球场进行了点评";
            } else if (listItem.getStatus().intValue() == 12) {
                content = "“" + listItem.getUser_nickname() + "”对您的商户进行了点评";
            } else if (listItem.getStatus().intValue() == 21) {
                content = "“" + listItem.getUser_nickname() + "”对您的球场进行了签到";
            } else if (listItem.getStatus().intValue() == 22) {
                content = "“" + listItem.getUser_nickname() + "”对您的商户进行了签到";
            }
            holder.tv_content.setText(content);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds at most one unread record of type 19 with the same local send time and
                    // marks it read; matching is by send time, so it depends on that value being
                    // distinct.
                    List<EChatMsg> eChatMsg = eChatMsgDao.queryBuilder().where(EChatMsgDao.Properties.Type.eq(19), EChatMsgDao.Properties.Read_status.eq(1), EChatMsgDao.Properties.Local_send_time.eq(listItem.getLocal_send_time())).limit(1).build().list();
                    for (EChatMsg item : eChatMsg) {
                        item.setRead_status(0);
                        // insertOrReplace writes the changed record back under its existing key.
                        eChatMsgDao.insertOrReplace(item);
                    }
                    // The dot is hidden directly on the holder, but listItem itself is not
                    // updated, so a later bind shows whatever its read_status still holds.
                    holder.notice_read_view.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(context, BPCommentDetailInfoActivity.class);
                    // The detail screen receives the record id under the key "bp_comment_id".
                    i.putExtra("bp_comment_id", listItem.getRecord_id());
                    context.startActivity(i);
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
            user_portrait_view = (RoundedImageView)view.findViewById(R.id.user_portrait_view);
            tv_content = (TextView)view.findViewById(R.id.tv_content);
            notice_read_view = view.findViewById(R.id.notice_read_view);
        }
    }
}
