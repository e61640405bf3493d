/*
 * Shows friend-request contacts, each with a portrait, a nickname and a message text. When the
 * adapter is built with isCheckRequest set, every row shows an action view. A tap on it passes the
 * view and row position to the listener, then marks the stored friend-message record for that
 * contact's uid with add_friend 1 through the DaoManager session. A tap anywhere else on the row
 * opens UserDetailInfoActivity for that uid. The contact list is kept by reference and read on
 * each bind.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsgDao;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;

public class FriendshipRequestListAdapter extends RecyclerView.Adapter<FriendshipRequestListAdapter.FriendshipHolder> {
    Context context;
    List<EContact>            data;
    onItemActionListener      actionListener;
    /**
     * This is fixed at construction and decides for every row whether the accept action is shown.
     */
    boolean                   isCheckRequest;

    public FriendshipRequestListAdapter(Context context, List<EContact> data, boolean isCheckRequest,
                                        onItemActionListener actionListener) {
        this.context        = context;
        this.data           = data;
        this.isCheckRequest = isCheckRequest;
        this.actionListener = actionListener;
    }

    @Override
    public FriendshipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendshipHolder(LayoutInflater.from(context).inflate(R.layout.friendship_request_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final FriendshipHolder holder, final int position) {
        final EContact item = data.get(position);
        // Portrait values are paths joined onto RestManager.BASE_URL, and a null or empty value
        // shows the default portrait drawable instead.
        if(!TextUtils.isEmpty(item.getPortrait())) {
            Glide.with(context).load(RestManager.BASE_URL + item.getPortrait()).into(holder.portraitView);
        }else {
            Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
        }

        holder.nameView.setText(item.getNickname());
        holder.msgView.setText(item.getText());

        if(isCheckRequest) {
            holder.actionView.setVisibility(View.VISIBLE);

            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != actionListener) {
                        // The listener runs before the database update, and the update happens
                        // only when a listener is set.
                        actionListener.onRequestAcceptCalled(holder.actionView, position);
                        EFriendMsg eFriendMsg;
                        EFriendMsgDao eFriendMsgDao = DaoManager.getInstance(context).getSession().getEFriendMsgDao();
                        // Fetches at most one friend-message row whose User_id equals this
                        // contact's uid, so only the first match is changed even if several exist.
                        List<EFriendMsg> list = eFriendMsgDao.queryBuilder().where(EFriendMsgDao.Properties.User_id.eq(item.getUid())).limit(1).build().list();
                        // When no stored record matches, nothing is written.
                        if(list!=null&&list.size()!=0){
                            eFriendMsg = list.get(0);
                            eFriendMsg.setAdd_friend(1);
                            // insertOrReplace writes the changed entity back under its own key,
                            // overwriting the stored row.
                            eFriendMsgDao.insertOrReplace(eFriendMsg);
                        }
                    }
                }
            });

        }else{
            // GONE also drops the view's space from the layout, so recycled rows from the accept
            // mode do not keep the button.
            holder.actionView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives the contact's uid under the extra key "uid".
                Intent i = new Intent(context, UserDetailInfoActivity.class);
                i.putExtra("uid", item.getUid());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class FriendshipHolder extends RecyclerView.ViewHolder {
        ImageView portraitView;
        TextView  nameView;
        TextView  msgView;
        View      actionView;

        public FriendshipHolder(View itemView) {
            super(itemView);

            portraitView = (ImageView) itemView.findViewById(R.id.user_portrait_view);
            nameView     = (TextView) itemView.findViewById(R.id.user_name_view);
            msgView      = (TextView) itemView.findViewById(R.id.user_msg_view);
            // The action view is held as a plain View, so the layout can use any widget type with
            // the id action_view.
            actionView   = itemView.findViewById(R.id.action_view);
        }
    }

    public interface onItemActionListener {
        void onRequestAcceptCalled(View view, int position);
    }
}
