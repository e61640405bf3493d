/*
 * Lists assistant reminders of two kinds. Type 32 messages name an activity the user must attend
 * tomorrow, and type 30 messages report VIP purchases. For type 32, msg_type 1, 2 or 3 chooses the
 * icon, the label in the text and, on tap, which detail screen opens and under which extra key it
 * receives msg_id. For type 30, buy_type and vip_type choose the purchase text, and a tap opens
 * VipInfoActivity. A tap first marks the stored message read and hides the unread dot.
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
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformCourseDetailActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.InvitationDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 及时提醒适配器（小助手）
 */
public class ChatLittleSecretaryAdapter extends RecyclerView.Adapter<ChatLittleSecretaryAdapter.ItemHolder> {
    /**
     * Used only in the click handler, to mark the stored message read.
     */
    private EChatMsgDao eChatMsgDao;
    private Context context;
    private List<EChatMsg> invitationList;

    public ChatLittleSecretaryAdapter(List<EChatMsg> invitationList, Context context) {
        this.context = context;
        this.invitationList = invitationList;
        eChatMsgDao = DaoManager.getInstance(context).getSession().getEChatMsgDao();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
            // Type 32 is a reminder for tomorrow. msg_type is compared as a string, so the codes
            // 1, 2 and 3 must arrive as text, not numbers.
            if (32 == listItem.getType()) {
                String type = listItem.getMsg_type();
                String value = null;
                if ("1".equals(type)) {
                    value = "同城邀约";
                    Glide.with(context).load(R.drawable.check_invitation_icon_big).into(holder.user_portrait_view);
                } else if ("2".equals(type)) {
                    value = "约战竞技";
                    Glide.with(context).load(R.drawable.check_challenge_icon_big).into(holder.user_portrait_view);
                } else if ("3".equals(type)) {
                    value = "教练课程";
                    Glide.with(context).load(R.drawable.check_master_icon_big).into(holder.user_portrait_view);
                }
                // The sentence says the user has a city invitation, a challenge match or a coach
                // course, named by msg_name, to attend tomorrow.
                String content = "您明日有一个" + value + "\u201c" + listItem.getMsg_name() + "\u201d需要参加";
                holder.tv_content.setText(content);
            } else if (30 == listItem.getType()) {
                Glide.with(context).load(R.drawable.check_vip_icon).into(holder.user_portrait_view);
                // buy_type 3 shows gift_id directly as the text, buy_type 1 is a first purchase,
                // and any other buy_type value is treated as a renewal.
                if (!"3".equals(listItem.getBuy_type())) {
                    if ("1".equals(listItem.getBuy_type())) {
                        // vip_type 1 to 4 map to one month, three months, half a year and one
                        // year. For example, buy_type 2 with vip_type 3 reads as a renewal of half
                        // a year.
                        if ("1".equals(listItem.getVip_type())) {
                            holder.tv_content.setText("您已成功购买了一个月VIP");
                        } else if ("2".equals(listItem.getVip_type())) {
                            holder.tv_content.setText("您已成功购买了三个月VIP");
                        } else if ("3".equals(listItem.getVip_type())) {
                            holder.tv_content.setText("您已成功购买了半年VIP");
                        } else if ("4".equals(listItem.getVip_type())) {
                            holder.tv_content.setText("您已成功购买了一年VIP");
                        }
                    } else {
                        if ("1".equals(listItem.getVip_type())) {
                            holder.tv_content.setText("您已成功续费购买了一个月VIP");
                        } else if ("2".equals(listItem.getVip_type())) {
                            holder.tv_content.setText("您已成功续费购买了三个月VIP");
                        } else if ("3".equals(listItem.getVip_type())) {
                            holder.tv_content.setText("您已成功续费购买了半年VIP");
                        } else if ("4".equals(listItem.getVip_type())) {
                            holder.tv_content.setText("您已成功续费购买了一年VIP");
                        }
                    }
                } else {
                    holder.tv_content.setText(listItem.getGift_id());
                }
            }
            // A new listener is set on every bind, so a recycled holder does not keep the previous
            // item's listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //通知未读，点击之后修改状态为已读
                    List<EChatMsg> msgs = eChatMsgDao.queryBuilder()
                            .whereOr(EChatMsgDao.Properties.Type.eq(30), EChatMsgDao.Properties.Type.eq(32))
                            .where(EChatMsgDao.Properties.Read_status.eq(1), EChatMsgDao.Properties.Local_send_time.eq(listItem.getLocal_send_time()))
                            .limit(1)
                            .build()
                            .list();
                    // The lookup above combines its whereOr group with the where conditions using
                    // AND. It therefore takes at most one unread row of type 30 or 32 with this
                    // local send time. With no match the update is skipped, but the navigation
                    // below still runs.
                    for (EChatMsg msg : msgs) {
                        msg.setRead_status(0);
                        eChatMsgDao.insertOrReplace(msg);
                    }
                    holder.notice_read_view.setVisibility(View.INVISIBLE);

                    // Navigation is chosen from the in-memory item, not from the row just updated.
                    if (32 == listItem.getType()) {
                        String type = listItem.getMsg_type();
                        if ("1".equals(type)) {
                            Intent intent = new Intent(context, InvitationDetailInfoActivity.class);
                            // Each detail screen receives msg_id under its own key: city_id,
                            // sports_id or coach_source_id.
                            intent.putExtra("city_id", listItem.getMsg_id());
                            context.startActivity(intent);
                        } else if ("2".equals(type)) {
                            Intent intent = new Intent(context, LiveSportsDetailInfoActivity.class);
                            intent.putExtra("sports_id", listItem.getMsg_id());
                            context.startActivity(intent);
                        } else if ("3".equals(type)) {
                            Intent intent = new Intent(context, CoachPlatformCourseDetailActivity.class);
                            intent.putExtra("coach_source_id", listItem.getMsg_id());
                            context.startActivity(intent);
                        }
                    } else {
                        // Every item that is not type 32 opens the VIP page, with no extras.
                        Intent intent = new Intent(context, VipInfoActivity.class);
                        context.startActivity(intent);
                    }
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
