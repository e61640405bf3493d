package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChat;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChatDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsg;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatBallParkCommentActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatCoachPlatformActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatInvitationActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatKnowledgeNotePostActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatLittleSecretaryActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatLiveSportsActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import com.teltalia.circle.ballgamecircle.ui.groups.GroupNotifyListActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.widget.CircleTextView;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 消息列表：单聊、小组聊天与各类通知，按ELatestChatMsg.getViewType()区分
 */
public class ChatNotifyListAdapter extends RecyclerView.Adapter<ChatNotifyListAdapter.NotifyHolder> {
    //getViewType() 1~7 对应的通知名称、图标、页面与消息类型
    private static final String[] notifyNames = {"", "小组通知", "同城邀约", "约战竞技", "球场点评", "教练平台", "知识贴", "小秘书"};
    private static final int[] notifyIcons = {0, R.drawable.option_friends_cirrcle, R.drawable.option_invitation_server,
            R.drawable.option_skills_challenge, R.drawable.option_location_judge, R.drawable.option_master_gather,
            R.drawable.web_link_icon, R.drawable.check_vip_icon};
    private static final Class[] notifyPages = {ChatPageActivity.class, GroupNotifyListActivity.class, ChatInvitationActivity.class,
            ChatLiveSportsActivity.class, ChatBallParkCommentActivity.class, ChatCoachPlatformActivity.class,
            ChatKnowledgeNotePostActivity.class, ChatLittleSecretaryActivity.class};
    private static final Integer[][] notifyTypes = {{}, {13, 31}, {14, 15}, {16, 17}, {19}, {21, 22}, {20}, {30, 32}};

    Context context;
    List<ELatestChatMsg> notifies;
    String userPhone;
    List<PhoneContactDetail> phoneContacts;
    List<EContact> eContacts;
    EChatMsgDao eChatMsgDao;
    EExtraChatDao eExtraChatDao;

    public ChatNotifyListAdapter(Context context, List<ELatestChatMsg> notifies, String userPhone, List<PhoneContactDetail> phoneContacts, List<EContact> eContacts) {
        this.context = context;
        this.notifies = notifies;
        this.userPhone = userPhone;
        this.phoneContacts = phoneContacts;
        this.eContacts = eContacts;
        eChatMsgDao = DaoManager.getInstance(context).getSession().getEChatMsgDao();
        eExtraChatDao = DaoManager.getInstance(context).getSession().getEExtraChatDao();
    }

    @Override
    public NotifyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotifyHolder(LayoutInflater.from(context).inflate(R.layout.chat_select_notify_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(NotifyHolder holder, int position) {
        final ELatestChatMsg item = notifies.get(position);
        final int viewType = item.getViewType();
        holder.circlePortraitView.setVisibility(View.GONE);
        holder.portraitView.setVisibility(View.VISIBLE);
        if (viewType == 0) {
            holder.nickNameView.setText(loadChatName(item));
            String img = item.getSend_img();
            if (TextUtils.isEmpty(img)) {
                Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
            } else if (img.contains(",")) {//小组头像
                holder.circlePortraitView.setVisibility(View.VISIBLE);
                holder.portraitView.setVisibility(View.GONE);
                String[] thumbs = img.split(",");
                for (int i = 0; i < holder.headThumbs.length; i++) {
                    if (i < thumbs.length && !TextUtils.isEmpty(thumbs[i])) {
                        Glide.with(context).load(HelperUtility.getAvailableUrl(thumbs[i])).into(holder.headThumbs[i]);
                    } else {
                        Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumbs[i]);
                    }
                }
            } else {
                Glide.with(context).load(HelperUtility.getAvailableUrl(img)).into(holder.portraitView);
            }
        } else {
            holder.nickNameView.setText(notifyNames[viewType]);
            holder.portraitView.setImageResource(notifyIcons[viewType]);
        }
        holder.lastMsgView.setText(TextUtils.isEmpty(item.getInfo_text()) ? "" : HelperUtility.parseStrEmojis(context, item.getInfo_text()));
        if (item.getLocal_send_time() != null)
            holder.lastDateView.setText(HelperUtility.formatSpaceTimeInHuman(context, new Date(item.getLocal_send_time())));
        else
            holder.lastDateView.setText("");
        //置顶
        holder.itemView.setBackgroundColor(item.getIsTop() != null && item.getIsTop() > 0 ? Color.parseColor("#F2F2F2") : Color.WHITE);

        long unread = viewType == 1 ? extraChatQuery().buildCount().count() : chatMsgQuery(item, viewType).buildCount().count();
        if (unread > 0) {
            holder.ctv_msg_count.setNotifiText((int) unread);
            holder.ctv_msg_count.setVisibility(View.VISIBLE);
        } else {
            holder.ctv_msg_count.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, notifyPages[viewType]);
                if (viewType == 0) {
                    i.putExtra("uid", item.getTargetIdStr());
                    i.putExtra("is_group", item.getType() != 1);
                    i.putExtra("userPhone", userPhone);
                    //聊天消息置为已读
                    List<EChatMsg> msgs = chatMsgQuery(item, viewType).list();
                    for (EChatMsg msg : msgs) {
                        msg.setRead_status(0);
                    }
                    eChatMsgDao.updateInTx(msgs);
                } else if (viewType == 1) {
                    //小组通知置为已读
                    List<EExtraChat> extraChats = extraChatQuery().list();
                    for (EExtraChat extraChat : extraChats) {
                        extraChat.setRead_status(0);
                    }
                    eExtraChatDao.updateInTx(extraChats);
                }
                context.startActivity(i);
            }
        });
    }

    /**
     * 单聊显示好友当前昵称，并附上手机通讯录中的名字
     */
    private String loadChatName(ELatestChatMsg item) {
        String name = item.getSend_nickname();
        if (item.getType() == 1) {
            for (EContact contact : eContacts) {
                if (item.getTargetIdStr().equals(contact.getUid()) && !TextUtils.isEmpty(contact.getNickname())) {
                    name = contact.getNickname();
                }
            }
            if (!TextUtils.isEmpty(item.getMd5Phone())) {
                for (PhoneContactDetail detail : phoneContacts) {
                    if (item.getMd5Phone().equals(HelperUtility.codeWithMD5(detail.getPhoneNum()))) {
                        name = name + "(" + detail.getName() + ")";
                        break;
                    }
                }
            }
        }
        return name;
    }

    //未读的聊天消息或通知
    private QueryBuilder<EChatMsg> chatMsgQuery(ELatestChatMsg item, int viewType) {
        QueryBuilder<EChatMsg> builder = eChatMsgDao.queryBuilder().where(EChatMsgDao.Properties.Read_status.eq(1),
                EChatMsgDao.Properties.Self_uid.eq(SocketChatService.getUid()));
        if (viewType != 0) {
            return builder.where(EChatMsgDao.Properties.Type.in((Object[]) notifyTypes[viewType]));
        } else if (item.getType() == 1) {
            return builder.where(EChatMsgDao.Properties.Type.eq(1), EChatMsgDao.Properties.Send_id.eq(item.getTargetIdStr()));
        }
        return builder.where(EChatMsgDao.Properties.Type.eq(2), EChatMsgDao.Properties.Received_id.eq(item.getTargetIdStr()));
    }

    //未读的小组通知
    private QueryBuilder<EExtraChat> extraChatQuery() {
        return eExtraChatDao.queryBuilder().where(EExtraChatDao.Properties.Read_status.eq(1),
                EExtraChatDao.Properties.Self_uid.eq(SocketChatService.getUid()));
    }

    @Override
    public int getItemCount() {
        return notifies.size();
    }

    class NotifyHolder extends RecyclerView.ViewHolder {
        ImageView portraitView;
        TextView nickNameView;
        TextView lastMsgView;
        TextView lastDateView;
        View circlePortraitView;
        ImageView[] headThumbs = new ImageView[9];
        CircleTextView ctv_msg_count;

        public NotifyHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
            nickNameView = (TextView) itemView.findViewById(R.id.name_view);
            lastMsgView = (TextView) itemView.findViewById(R.id.last_chat_msg_view);
            lastDateView = (TextView) itemView.findViewById(R.id.last_chat_date_view);
            circlePortraitView = itemView.findViewById(R.id.circle_portrait_view);
            int[] thumbIds = {R.id.head_thumb1_view, R.id.head_thumb2_view, R.id.head_thumb3_view, R.id.head_thumb4_view,
                    R.id.head_thumb5_view, R.id.head_thumb6_view, R.id.head_thumb7_view, R.id.head_thumb8_view, R.id.head_thumb9_view};
            for (int i = 0; i < thumbIds.length; i++) {
                headThumbs[i] = (ImageView) itemView.findViewById(thumbIds[i]);
            }
            ctv_msg_count = (CircleTextView) itemView.findViewById(R.id.ctv_msg_count);
            ctv_msg_count.setBackgroundColor(Color.RED);
        }
    }
}
