/*
 * Shows group notification records in a RecyclerView and picks each row's layout from the record's
 * type: type 13 becomes a join-request row, and any other type becomes a leader-change row.
 * Join-request rows build a styled sentence in which the user name and group name are tappable
 * links to their detail screens. An accept tap on such a row is reported to the listener with the
 * row position. Leader-change rows fill up to five thumbnails from a comma-separated image list
 * and fetch the group's info over the network to choose a ball icon for the first slot. All those
 * requests share one subscription set and one ballKind field across every row, and unsubscribe
 * cancels any that are still pending.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChat;
import com.teltalia.circle.ballgamecircle.rest.model.CircleItemRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.groups.GroupMainPageActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.WithTouchClickSpan;
import com.teltalia.circle.ballgamecircle.widget.WithTouchLinkMovementMethod;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GroupManageNotifyListAdapter extends RecyclerView.Adapter<GroupManageNotifyListAdapter.ItemHolder>{
    Context context;
    /**
     * Collects every group-info request started while binding leader rows, so that a single
     * unsubscribe call can cancel all of the ones still pending.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds the caller's list by reference and reads it on each bind and count, so changes to it
     * appear only after the caller notifies the adapter.
     */
    List<EExtraChat> data;
    /**
     * May be null; accept taps are then dropped.
     */
    OnNotifyItemActionListenr listenr;

    /**
     * Eleven ball drawables ordered so that server ball type t maps to balls[t - 10]; for example,
     * type 12 gives balls[2]. The last entry also serves as the fallback icon.
     */
    private final int[] balls = {
            R.drawable.ball_1,
            R.drawable.ball_2,
            R.drawable.ball_3,
            R.drawable.ball_4,
            R.drawable.ball_5,
            R.drawable.ball_6,
            R.drawable.ball_7,
            R.drawable.ball_8,
            R.drawable.ball_9,
            R.drawable.ball_10,
            R.drawable.ball_11
    };

    /**
     * Drawable id chosen by setGroupHeader, or 0 while none is known. It is a single field for the
     * whole adapter, not one per row, and nothing resets it.
     */
    int ballKind = 0;

    public GroupManageNotifyListAdapter(Context context, List<EExtraChat> data, OnNotifyItemActionListenr listenr) {
        this.context = context;
        this.data = data;
        this.listenr = listenr;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the record's raw type so that onCreateViewHolder can switch on it.
        return data.get(position).getType();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder;
        // Only type 13 gets the join-request layout. Every other type, unknown ones included, gets
        // the leader-change layout, and onBindViewHolder tells the two apart by holder class
        // rather than by type.
        switch (viewType){
            case 13:
                holder = new NotifyHolder(LayoutInflater.from(context)
                        .inflate(R.layout.group_apply_notify_item_layout, parent, false));
                break;
            default:
                holder = new LeaderHolder(LayoutInflater.from(context)
                        .inflate(R.layout.group_leader_change_notify_item_layout, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int position) {
        final EExtraChat item = data.get(position);
        if(itemHolder instanceof NotifyHolder){
            final NotifyHolder holder = (NotifyHolder) itemHolder;
            // A null or empty image path loads the default portrait instead of a URL.
            if (!TextUtils.isEmpty(item.getUser_img())) {
                Glide.with(context)
                        .load(HelperUtility.getAvailableUrl(item.getUser_img()))
                        .into(holder.portraitView);
            } else {
                Glide.with(context)
                        .load(R.drawable.default_portrait)
                        .into(holder.portraitView);
            }

            holder.appendView.setText(item.getText());

            // The span offsets below rely on the formatted notice starting with the user nickname.
            // The first span covers [0, nickname length) and the second covers the six characters
            // after it; for a 3-character nickname these are 0–3 and 3–9.
            SpannableString info = new SpannableString(String.format(context.getString(R.string.group_join_info_notice),
                    item.getUser_nickname(), item.getGroup_nickname()));
            info.setSpan(new WithTouchClickSpan() {

                // Set true on ACTION_DOWN and false on any other touch action. The invalidate call
                // forces a redraw, so updateDrawState shows the pressed colours only while the
                // finger is down.
                boolean isActionDown = false;

                @Override
                public void onTouch(View widget, MotionEvent event) {
                    isActionDown = event.getAction() == MotionEvent.ACTION_DOWN;
                    widget.invalidate();
                }
                @Override
                public void onClick(View widget) {
                    //对方的用户信息页面
                    Intent i = new Intent(context, UserDetailInfoActivity.class);
                    i.putExtra("uid", item.getUser_id());
                    context.startActivity(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Pressed state draws a light grey background with dark text. Released state
                    // clears the background and draws bold blue text.
                    if (isActionDown) {
                        ds.bgColor = Color.parseColor("#e8e8e8");
                        ds.setColor(context.getResources().getColor(R.color.heavy_dark));
                    } else {
                        ds.bgColor = 0;
                        ds.setColor(context.getResources().getColor(R.color.light_blue));
                        ds.setFakeBoldText(true);
                    }
                    ds.setUnderlineText(false);
                }
            }, 0, item.getUser_nickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //申请加入
            info.setSpan(new WithTouchClickSpan() {

                @Override
                public void onTouch(View widget, MotionEvent event) {

                }

                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.bgColor = 0;
                    ds.setColor(context.getResources().getColor(R.color.grey));
                    ds.setFakeBoldText(false);
                    ds.setUnderlineText(false);
                }
            }, item.getUser_nickname().length(), item.getUser_nickname().length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // lastIndexOf takes the final match. With the group name placed after the user name,
            // the link stays on the group name even when the user nickname contains the same text,
            // e.g. user "ab" and group "a".
            final int index = info.toString().lastIndexOf(item.getGroup_nickname());
            info.setSpan(new WithTouchClickSpan() {

                boolean isActionDown = false;

                @Override
                public void onTouch(View widget, MotionEvent event) {
                    isActionDown = event.getAction() == MotionEvent.ACTION_DOWN;
                    widget.invalidate();
                }
                @Override
                public void onClick(View widget) {
                    //小组主页
                    Intent i = new Intent(context, GroupMainPageActivity.class);
                    i.putExtra("gid", item.getGroup_id());
                    context.startActivity(i);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    if (isActionDown) {
                        ds.bgColor = Color.parseColor("#e8e8e8");
                        ds.setColor(context.getResources().getColor(R.color.heavy_dark));
                    } else {
                        ds.bgColor = 0;
                        ds.setColor(context.getResources().getColor(R.color.light_blue));
                        ds.setFakeBoldText(true);
                    }
                    ds.setUnderlineText(false);
                }
            }, index, item.getGroup_nickname().length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.infoView.setText(info);
            // Without a movement method on the TextView, clickable spans receive no taps.
            holder.infoView.setMovementMethod(WithTouchLinkMovementMethod.getInstance());
            //action
            if(item.isApplyPermited()){
                holder.actionView.setVisibility(View.INVISIBLE);
                holder.actionViewDone.setVisibility(View.VISIBLE);
            } else {
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionViewDone.setVisibility(View.INVISIBLE);

                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured when this row was bound.
                        if(listenr != null) listenr.onApplyAccepted(position);
                    }
                });
            }

            //请求加入的人，头像监听
            holder.portraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, UserDetailInfoActivity.class);
                    i.putExtra("uid", item.getUser_id());
                    context.startActivity(i);
                }
            });
        } else if(itemHolder instanceof LeaderHolder){
            LeaderHolder holder = (LeaderHolder) itemHolder;
            //改图
            if(!TextUtils.isEmpty(item.getGroup_img())){
                String[] thumbs = item.getGroup_img().split(",");
                inflateThumbHeadView(holder, thumbs, item.getGroup_id());
            }

            // Builds the notice by placing the group name between two string resources.
            holder.appendView.setText(context.getString(R.string.group_leader_change_notice_detail)
                    + item.getGroup_name() + context.getString(R.string.group_leader_change_notice_detail2));

            // A tap anywhere on the row opens the group's main page with the group id under "gid".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, GroupMainPageActivity.class);
                    i.putExtra("gid", item.getGroup_id());
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Common base type so the adapter can return either row kind from onCreateViewHolder.
     */
    class ItemHolder extends RecyclerView.ViewHolder{

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * actionView is the accept button shown before the request is permitted, and actionViewDone is
     * the label shown afterwards; onBindViewHolder toggles the two.
     */
    class NotifyHolder extends ItemHolder{
        ImageView portraitView;
        TextView infoView;
        TextView appendView;
        TextView actionViewDone;
        TextView actionView;

        public NotifyHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
            infoView = (TextView) itemView.findViewById(R.id.info_view);
            appendView = (TextView) itemView.findViewById(R.id.append_view);
            actionViewDone = (TextView) itemView.findViewById(R.id.take_action_view_done);
            actionView = (TextView) itemView.findViewById(R.id.take_action_view);
        }
    }

    /**
     * Binds nine thumbnail views, but inflateThumbHeadView fills only headThumb1 through
     * headThumb6.
     */
    class LeaderHolder extends ItemHolder{

        TextView appendView;
        ImageView headThumb1, headThumb2, headThumb3, headThumb4, headThumb5, headThumb6,
                headThumb7, headThumb8, headThumb9;

        public LeaderHolder(View itemView) {
            super(itemView);
            appendView = (TextView) itemView.findViewById(R.id.append_view);
            headThumb1 = (ImageView) itemView.findViewById(R.id.head_thumb1_view);
            headThumb2 = (ImageView) itemView.findViewById(R.id.head_thumb2_view);
            headThumb3 = (ImageView) itemView.findViewById(R.id.head_thumb3_view);
            headThumb4 = (ImageView) itemView.findViewById(R.id.head_thumb4_view);
            headThumb5 = (ImageView) itemView.findViewById(R.id.head_thumb5_view);
            headThumb6 = (ImageView) itemView.findViewById(R.id.head_thumb6_view);
            headThumb7 = (ImageView) itemView.findViewById(R.id.head_thumb7_view);
            headThumb8 = (ImageView) itemView.findViewById(R.id.head_thumb8_view);
            headThumb9 = (ImageView) itemView.findViewById(R.id.head_thumb9_view);
        }
    }

    /**
     * Slot 1 gets the group's ball icon from getGroupType, and thumbs[0..4] fill slots 2–6 in
     * order. Any slot past the last entry gets the default portrait, and entries beyond the fifth
     * are ignored. Example: "a,b" splits into 2 entries, so slots 2 and 3 load a and b while slots
     * 4–6 show the default.
     */
    private void inflateThumbHeadView(final LeaderHolder holder, final String[] thumbs, String g_id){
        int count = thumbs.length;
        // A string of only commas splits to an empty array, and this check then skips all loading.
        if (count > 0) {
            getGroupType(g_id, holder.headThumb1);

            inflateImgView(thumbs[0], holder.headThumb2);
            if (count <= 1) {
                Glide.with(context)
                        .load(R.drawable.default_portrait)
                        .into(holder.headThumb3);
                Glide.with(context)
                        .load(R.drawable.default_portrait)
                        .into(holder.headThumb4);
                Glide.with(context)
                        .load(R.drawable.default_portrait)
                        .into(holder.headThumb5);
                Glide.with(context)
                        .load(R.drawable.default_portrait)
                        .into(holder.headThumb6);
            } else {
                inflateImgView(thumbs[1], holder.headThumb3);
                if (count <= 2) {
                    Glide.with(context)
                            .load(R.drawable.default_portrait)
                            .into(holder.headThumb4);
                    Glide.with(context)
                            .load(R.drawable.default_portrait)
                            .into(holder.headThumb5);
                    Glide.with(context)
                            .load(R.drawable.default_portrait)
                            .into(holder.headThumb6);
                } else {
                    inflateImgView(thumbs[2], holder.headThumb4);
                    if (count <= 3) {
                        Glide.with(context)
                                .load(R.drawable.default_portrait)
                                .into(holder.headThumb5);
                        Glide.with(context)
                                .load(R.drawable.default_portrait)
                                .into(holder.headThumb6);
                    } else {
                        inflateImgView(thumbs[3], holder.headThumb5);
                        if (count <= 4) {
                            Glide.with(context)
                                    .load(R.drawable.default_portrait)
                                    .into(holder.headThumb6);
                        } else {
                            inflateImgView(thumbs[4], holder.headThumb6);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty segment, as from "a,,b", shows the default portrait instead of an empty URL.
     */
    private void inflateImgView(String url, ImageView imgView){
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(HelperUtility.getAvailableUrl(url))
                    .into(imgView);
        } else {
            Glide.with(context)
                    .load(R.drawable.default_portrait)
                    .into(imgView);
        }
    }

    /**
     * Asks for the group's info, resubscribing up to three times after an error, and delays each
     * result by 50 ms. The request runs on the io scheduler, and results arrive on the main thread
     * so Glide can load into the view. A final failure only logs a warning, and the slot keeps
     * what it showed before.
     */
    private void getGroupType(String groupId, final ImageView groupType){
        subscriptions.add(RestManager.getOnlineHandler()
                .loadGroupInfo("BFGroupInfoGet", groupId, SocketChatService.getUid(), 2, SocketChatService.getToken())
                .retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CircleItemRespBody>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(CircleItemRespBody circleItemRespBody) {
                        // Only a response code of "0" is used; any other code is ignored.
                        if ("0".equals(circleItemRespBody.getCode())){
                            ECircle circle = circleItemRespBody.getData();
                            String g_ballType = circle.getG_ballType();
                            // setGroupHeader updates the shared ballKind before it is read here. A
                            // type from 10 to 20 shows this group's icon. Any other type keeps the
                            // icon left by an earlier response, or balls[10] if no response has
                            // set one yet.
                            setGroupHeader(g_ballType);

                            if (ballKind == 0){
                                Glide.with(context)
                                        .load(balls[10])
                                        .into(groupType);
                            } else {
                                Glide.with(context)
                                        .load(ballKind)
                                        .into(groupType);
                            }
                        }
                    }
                }));
    }

    // 页面销毁时停止还在进行的群信息请求
    public void unsubscribe() {
        // Once unsubscribed, a CompositeSubscription stays closed and immediately unsubscribes
        // anything added later. Leader rows bound after this call therefore start requests that
        // are cancelled at once.
        subscriptions.unsubscribe();
    }

    /**
     * Maps the type strings "10" through "20" to balls[0] through balls[10]. Any other number
     * leaves ballKind unchanged, an empty value skips parsing, and Integer.parseInt throws
     * NumberFormatException on non-numeric text.
     */
    private void setGroupHeader(String g_ballType){
        if (!TextUtils.isEmpty(g_ballType)){
            switch (Integer.parseInt(g_ballType)){
                case 10:
                    ballKind = balls[0];
                    break;
                case 11:
                    ballKind = balls[1];
                    break;
                case 12:
                    ballKind = balls[2];
                    break;
                case 13:
                    ballKind = balls[3];
                    break;
                case 14:
                    ballKind = balls[4];
                    break;
                case 15:
                    ballKind = balls[5];
                    break;
                case 16:
                    ballKind = balls[6];
                    break;
                case 17:
                    ballKind = balls[7];
                    break;
                case 18:
                    ballKind = balls[8];
                    break;
                case 19:
                    ballKind = balls[9];
                    break;
                case 20:
                    ballKind = balls[10];
                    break;
            }
        }
    }

    /**
     * Receives the row position captured when the row was last bound. The adapter never sets
     * isApplyPermited itself, so the done label appears only after the implementer updates the
     * record and notifies the adapter.
     */
    public interface OnNotifyItemActionListenr{
        void onApplyAccepted(int position);
    }
}
