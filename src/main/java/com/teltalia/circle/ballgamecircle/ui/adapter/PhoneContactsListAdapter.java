/*
 * Binds a list of phone-contact records into rows of one shared layout, choosing the portrait
 * source, section heading, status text and click behaviour from each record's account status. The
 * caller supplies the context, the backing list and an optional listener. The adapter reads the
 * list by position and does not change it, so the caller must notify the adapter after editing the
 * list. Row taps for statuses 2 and 6 open UserDetailInfoActivity directly. Taps on the action
 * label are handed back to the listener together with the row position and the status.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;

public class PhoneContactsListAdapter extends RecyclerView.Adapter<PhoneContactsListAdapter.PhoneContactHolder> {
    Context context;
    List<PhoneContactDetail> data;
    OnItemActionListener actionListener;

    /**
     * Receives action-label taps. actionView is the tapped row's label, passed so the caller can
     * change it without looking the row up again.
     */
    public interface OnItemActionListener {
        void onItemClicked(int position, int status, TextView actionView);
    }

    public PhoneContactsListAdapter(Context context, List<PhoneContactDetail> data, OnItemActionListener actionListener) {
        this.context = context;
        this.data = data;
        this.actionListener = actionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the status as the view type keeps a separate recycling pool for each status,
        // although onCreateViewHolder inflates the same layout for every type.
        return data.get(position).getAccountStatus();
    }

    @Override
    public PhoneContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhoneContactHolder(LayoutInflater.from(context)
                .inflate(R.layout.phone_contact_item_layout_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(PhoneContactHolder holder, int position) {
        final PhoneContactDetail item = data.get(position);

        // Only rows flagged as titles show the heading bar. Statuses 0 and 4 share one heading
        // text and 2 and 6 share another; any other status leaves tv_title with whatever text it
        // already holds.
        if (item.isTitle()){
            holder.title.setVisibility(View.VISIBLE);
            switch (item.getAccountStatus()){
                case 0:
                    holder.tv_title.setText("其他");
                    break;
                case 2:
                    holder.tv_title.setText("打招呼");
                    break;
                case 4:
                    holder.tv_title.setText("其他");
                    break;
                case 6:
                    holder.tv_title.setText("打招呼");
                    break;
            }

        }else {
            holder.title.setVisibility(View.GONE);
        }

        // Statuses 2 and 6 take their portrait as a path relative to RestManager.BASE_URL. They
        // also make the whole row open the user detail screen, passing the contact's phone_id as
        // the uid extra.
        if(item.getAccountStatus()==2 ||item.getAccountStatus()==6) {
            Glide.with(context).load(RestManager.BASE_URL + item.getPortrait()).into(holder.portraitView);
            //设置监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(context, UserDetailInfoActivity.class);
                    i.putExtra("uid",item.getPhone_id());
                    context.startActivity(i);
                }
            });

        }else {
            // Clearing the row listener means other statuses get no row tap. Their portrait string
            // is parsed as a Uri as it stands, and the bundled default is shown when it is empty
            // or null.
            holder.itemView.setOnClickListener(null);
            if (!TextUtils.isEmpty(item.getPortrait())) {
                Glide.with(context).load(Uri.parse(item.getPortrait())).into(holder.portraitView);
            } else {
                Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
            }
        }

        holder.nameView.setText(item.getName());

        // Exactly one of actionView and tv_status is visible per row. Status 2 shows a pending
        // label on actionView and 6 shows the request text on tv_status. Status 4 and every other
        // status show actionView with their own labels. INVISIBLE rather than GONE keeps the
        // hidden view's space in the row.
        if(2 ==item.getAccountStatus()){
            holder.actionView.setText(R.string.friendship_build_pending_notice);
            holder.actionView.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.INVISIBLE);

        }else if (6==item.getAccountStatus()){

            holder.actionView.setVisibility(View.INVISIBLE);
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText(R.string.friendship_build_request_notice);


        }else if (4==item.getAccountStatus()) {

            holder.actionView.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.INVISIBLE);
            holder.actionView.setText(R.string.friendship_build_notice);
        }else {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.INVISIBLE);
            holder.actionView.setText(R.string.send_invitation_notice2);
        }


        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 3 and 4 swallow the tap. For example, a status-0 row bound at position
                // 5 calls onItemClicked(5, 0, actionView); the position is the index captured when
                // the row was bound.
                if (3 != item.getAccountStatus() &&
                        4 != item.getAccountStatus()) {
                    if (actionListener != null) {
                        actionListener.onItemClicked(position, item.getAccountStatus(), holder.actionView);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once at creation, so binding only has to set their content.
     */
    class PhoneContactHolder extends RecyclerView.ViewHolder {
        RelativeLayout title;
        ImageView portraitView;
        TextView nameView;
        TextView actionView;
        TextView tv_title,tv_status;

        public PhoneContactHolder(final View itemView) {
            super(itemView);

            title = (RelativeLayout) itemView.findViewById(R.id.title);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            actionView = (TextView) itemView.findViewById(R.id.action_view);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
