/*
 * Lets the user choose a chat to forward either one image URL or a knowledge post (its url, imgUrl
 * and title), read from the launching Intent in onCreate. The list shows recent private (type 1)
 * and group (type 2) conversations from the local DAO, newest first. Tapping a row asks for
 * confirmation and then opens ChatPageActivity. Two header rows open contact and group pickers for
 * a result, and onActivityResult forwards the returned uid with the same payload extras. Composite
 * group avatars fill their first cell from an async group-info request, tracked in a
 * CompositeSubscription that onDestroy unsubscribes.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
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
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsgDao;
import com.teltalia.circle.ballgamecircle.rest.model.CircleItemRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.CircleTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Handles its own two header-row clicks through onClick, while the back button and the list rows
 * use their own anonymous listeners.
 */
public class ChatSelectActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Backing list that the adapter reads directly through notifies.get and notifies.size;
     * initData clears and refills it in place, so the adapter needs no copy.
     */
    List<ELatestChatMsg> notifies = new ArrayList<>();
    ChatSelNotifyListAdapter notifyListAdapter;
    /**
     * Holds every group-info request started while rows are bound, so they can all be cancelled
     * together in onDestroy.
     */
    CompositeSubscription groupInfoSubscriptions = new CompositeSubscription();
    Context context;
    RecyclerView recyclerView;
    /**
     * Holds exactly one element, the incoming url, in image mode; in knowledge mode it stays empty
     * and is never sent, because the "imgs" extra is only attached when knowledge is false.
     */
    ArrayList<String> urls = new ArrayList<>();
    String url;
    String imgUrl;
    String title;
    /**
     * Selects the payload for every outgoing Intent: true sends url, imgUrl and title; false sends
     * the "imgs" list.
     */
    boolean knowledge;
    RelativeLayout rl_friend;
    RelativeLayout rl_group;
    /**
     * The two request codes let onActivityResult tell which picker returned; both pickers hand
     * back a "uid" extra.
     */
    final int REQUEST_CHOOSE_CONTACTS=112;
    final int REQUEST_CHOOSE_GROUP=113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_select);
        // Defaults to false, so a caller that sets no flag gets image-forwarding mode.
        knowledge = getIntent().getBooleanExtra("knowledge",false);
        if(knowledge){
            // url is read in both branches; only knowledge mode also reads imgUrl and title, which
            // otherwise stay null.
            url = getIntent().getStringExtra("url");
            imgUrl = getIntent().getStringExtra("imgUrl");
            title = getIntent().getStringExtra("title");
        }else{
            url = getIntent().getStringExtra("url");
        }
        // Order matters: initViews assigns context and recyclerView, and initData uses both, so
        // swapping these calls would dereference null fields.
        initViews();
        initData();
    }

    private void initViews() {

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs after onCreate has read url, so the list gets the real value rather than null.
        if(!knowledge){
            urls.clear();
            urls.add(url);
        }

        // The adapter and the dialogs read this field instead of the activity, so it must be set
        // before any adapter work begins.
        context = this;
        recyclerView = (RecyclerView)findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        rl_friend = (RelativeLayout) findViewById(R.id.rl_friend);
        rl_group = (RelativeLayout) findViewById(R.id.rl_group);
        rl_friend.setOnClickListener(this);
        rl_group.setOnClickListener(this);
    }

    private void initData() {
        // Type 1 rows become private chats and type 2 rows become group chats in the click
        // handler; other types are excluded by the query. Local_send_time descending puts the
        // newest conversation first.
        ELatestChatMsgDao latestChatMsgDao = DaoManager.getInstance(context).getSession().getELatestChatMsgDao();
        notifies.clear();
        notifies.addAll(latestChatMsgDao.queryBuilder().
                        whereOr(ELatestChatMsgDao.Properties.Type.eq(1),
                                ELatestChatMsgDao.Properties.Type.eq(2))
                        .orderDesc(ELatestChatMsgDao.Properties.Local_send_time).build().list()
        );
        // A fresh adapter is attached on every call anyway, so the notify only affects an adapter
        // already in place.
        if(notifyListAdapter != null)
            notifyListAdapter.notifyDataSetChanged();
        notifyListAdapter =new ChatSelNotifyListAdapter();
        recyclerView.setAdapter(notifyListAdapter);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing cancels group-info requests still in flight, so their callbacks will not
        // load images into rows of a destroyed screen.
        groupInfoSubscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Both pickers get mode 1, from "sendPic" and the knowledge flag, and differ only in the
        // target activity and request code.
        switch (v.getId()){
            case R.id.rl_friend:
                i = new Intent(context, ContactsListActivity.class);
                i.putExtra("mode",1);
                i.putExtra("from","sendPic");
                i.putExtra("knowledge",knowledge);
                startActivityForResult(i,REQUEST_CHOOSE_CONTACTS);
                break;
            case R.id.rl_group:
                Intent intent = new Intent(context,GroupsListActivity.class);
                intent.putExtra("mode",1);
                intent.putExtra("from","sendPic");
                intent.putExtra("knowledge",knowledge);
                startActivityForResult(intent,REQUEST_CHOOSE_GROUP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored; only RESULT_OK reaches the switch, which then
        // reads "uid" from data.
        if (resultCode == Activity.RESULT_OK) {
            Intent i=null;
            switch (requestCode) {
                case REQUEST_CHOOSE_CONTACTS:
                    LogHelper.showLog("从选择联系人带回的uid"+data.getStringExtra("uid"));
                    i = new Intent(ChatSelectActivity.this, ChatPageActivity.class);
                    i.putExtra("uid", data.getStringExtra("uid"));
                    // The contacts picker always leads to a private chat, so is_group is fixed to
                    // false here, and to true in the group branch below.
                    i.putExtra("is_group", false);
                    if(knowledge){
                        i.putExtra("knowledge",true);
                        i.putExtra("url",url);
                        i.putExtra("imgUrl",imgUrl);
                        i.putExtra("title",title);
                    }else{
                        i.putStringArrayListExtra("imgs",urls);
                    }
                    startActivity(i);
                    break;
                case REQUEST_CHOOSE_GROUP:
                    i = new Intent(ChatSelectActivity.this, ChatPageActivity.class);
                    i.putExtra("uid", data.getStringExtra("uid"));
                    i.putExtra("is_group", true);
                    if (knowledge) {
                        i.putExtra("knowledge", true);
                        i.putExtra("url", url);
                        i.putExtra("imgUrl", imgUrl);
                        i.putExtra("title", title);
                    }else{
                        i.putStringArrayListExtra("imgs",urls);
                    }
                    startActivity(i);
                    break;
            }
        }

    }

    /**
     * Has one view type: onCreateViewHolder always builds a SingleChatHolder, so the instanceof
     * check in onBindViewHolder always passes.
     */
    private class ChatSelNotifyListAdapter extends RecyclerView.Adapter<ChatSelNotifyListAdapter.NotifyHolder> {
        /**
         * Eleven ball drawables; setGroupHeader maps server ball types 10 to 20 onto indexes 0 to
         * 10, and index 10 also serves as the icon when no type has matched yet.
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
         * A drawable resource id, 0 until setGroupHeader matches a type. There is one field for
         * the whole adapter, so each response reads the value left by the latest setGroupHeader
         * call.
         */
        int ballKind = 0;

        @Override
        public NotifyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SingleChatHolder( LayoutInflater.from(context).inflate(R.layout.chat_select_notify_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(NotifyHolder holder, int position) {
            // The item is final so the click listener and dialog callbacks created below can
            // capture it.
            final ELatestChatMsg item = notifies.get(position);
            if (holder instanceof SingleChatHolder) {
                ((SingleChatHolder) holder).nickNameView.setText(item.getSend_nickname());
                ((SingleChatHolder) holder).circlePortraitView.setVisibility(View.GONE);
                ((SingleChatHolder) holder).portraitView.setVisibility(View.VISIBLE);
                // Three avatar cases: empty Send_img loads the default portrait; a comma-separated
                // value shows the composite grid; any other value loads as a single image.
                if (!TextUtils.isEmpty(item.getSend_img())) {
                    if (item.getSend_img().contains(",")) {
                        ((SingleChatHolder) holder).circlePortraitView.setVisibility(View.VISIBLE);
                        ((SingleChatHolder) holder).portraitView.setVisibility(View.GONE);
                        // For example, "a.png,b.png" splits into two thumbs and fills cells 2 and
                        // 3 of the grid; cells 4 to 6 get the default portrait.
                        String[] thumbs = item.getSend_img().split(",");
                        inflateThumbHeadView((SingleChatHolder) holder,thumbs,item.getTargetIdStr());
                    } else {
                        Glide.with(context).load(HelperUtility.getAvailableUrl(item.getSend_img())).into(((SingleChatHolder) holder).portraitView);
                    }

                } else {
                    Glide.with(context).load(R.drawable.default_portrait).into(((SingleChatHolder) holder).portraitView);
                }
                ((SingleChatHolder) holder).lastMsgView.setText(HelperUtility.parseStrEmojis(context, item.getInfo_text()));
                // Rows with no recorded send time show an empty date instead of formatting a null
                // timestamp.
                if (item.getLocal_send_time() != null)
                    ((SingleChatHolder) holder).lastDateView.setText(HelperUtility.formatSpaceTimeInHuman(context, new Date(item.getLocal_send_time())));
                else
                    ((SingleChatHolder) holder).lastDateView.setText("");
                ((SingleChatHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("发送至");
                        if (knowledge){
                            builder.setMessage("确定要将此知识贴发送给" + item.getSend_nickname() + "吗？");
                        }
                        else{
                            builder.setMessage("确定要将此图片发送给" + item.getSend_nickname() + "吗？");
                        }
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogHelper.showLog("从近期聊天拿到的uid"+item.getTargetIdStr());
                                // Only type 1 is treated as a private chat; every other type,
                                // which by the query can only be 2, opens as a group.
                                Integer type = item.getType();
                                Intent i = new Intent(ChatSelectActivity.this,ChatPageActivity.class);
                                i.putExtra("uid",item.getTargetIdStr());
                                if (type == 1){
                                    i.putExtra("is_group",false);
                                } else {
                                    i.putExtra("is_group",true);
                                }
                                // Same payload rule as onActivityResult, so a send started from a
                                // recent chat and one started from a picker reach ChatPageActivity
                                // alike.
                                if (knowledge){
                                    i.putExtra("knowledge",true);
                                    i.putExtra("url",url);
                                    i.putExtra("imgUrl",imgUrl);
                                    i.putExtra("title",title);
                                }else{
                                    i.putStringArrayListExtra("imgs",urls);
                                }
                                startActivity(i);
                            }
                        });
                        // The empty handler only gives the button a label; the AlertDialog
                        // dismisses itself when either button is pressed.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return notifies.size();
        }

        /**
         * Base holder type for the adapter's generic parameter; it only wraps the item view.
         */
        class NotifyHolder extends RecyclerView.ViewHolder {
            public NotifyHolder(View itemView) {
                super(itemView);
            }
        }

        class SingleChatHolder extends NotifyHolder {
            ImageView portraitView;
            TextView nickNameView;
            TextView lastMsgView;
            TextView lastDateView;

            View circlePortraitView;
            ImageView headThumb1;
            ImageView headThumb2;
            ImageView headThumb3;
            ImageView headThumb4;
            ImageView headThumb5;
            ImageView headThumb6;
            ImageView headThumb7;
            ImageView headThumb8;
            ImageView headThumb9;
            CircleTextView ctv_msg_count;

            /**
             * Looks up every child view once per holder so binding does not repeat findViewById;
             * the message-count badge gets a red background here.
             */
            public SingleChatHolder(View itemView) {
                super(itemView);

                portraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
                nickNameView = (TextView) itemView.findViewById(R.id.name_view);
                lastMsgView = (TextView) itemView.findViewById(R.id.last_chat_msg_view);
                lastDateView = (TextView) itemView.findViewById(R.id.last_chat_date_view);
                circlePortraitView = itemView.findViewById(R.id.circle_portrait_view);
                headThumb1 = (ImageView) itemView.findViewById(R.id.head_thumb1_view);
                headThumb2 = (ImageView) itemView.findViewById(R.id.head_thumb2_view);
                headThumb3 = (ImageView) itemView.findViewById(R.id.head_thumb3_view);
                headThumb4 = (ImageView) itemView.findViewById(R.id.head_thumb4_view);
                headThumb5 = (ImageView) itemView.findViewById(R.id.head_thumb5_view);
                headThumb6 = (ImageView) itemView.findViewById(R.id.head_thumb6_view);
                headThumb7 = (ImageView) itemView.findViewById(R.id.head_thumb7_view);
                headThumb8 = (ImageView) itemView.findViewById(R.id.head_thumb8_view);
                headThumb9 = (ImageView) itemView.findViewById(R.id.head_thumb9_view);
                ctv_msg_count = (CircleTextView) itemView.findViewById(R.id.ctv_msg_count);
                ctv_msg_count.setBackgroundColor(Color.RED);
            }
        }

        /**
         * Cell 1 always shows the group's ball icon via getGroupType; cells 2 to 6 take thumbs 0
         * to 4 in order, and cells past the last thumb get the default portrait. Thumbs beyond the
         * fifth are ignored, and cells 7 to 9 are never set here. The count check matters because
         * splitting "," yields an empty array, leaving the grid untouched.
         */
        private void inflateThumbHeadView(SingleChatHolder holder, String[] thumbs, String g_id) {
            int count = thumbs.length;
            if (count > 0) {
                getGroupType(g_id,holder.headThumb1);
                inflateImgView(thumbs[0], holder.headThumb2);
                if (count <= 1) {
                    Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb3);
                    Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb4);
                    Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb5);
                    Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb6);
                } else {
                    inflateImgView(thumbs[1], holder.headThumb3);
                    if (count <= 2) {
                        Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb4);
                        Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb5);
                        Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb6);
                    } else {
                        inflateImgView(thumbs[2], holder.headThumb4);
                        if (count <= 3) {
                            Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb5);
                            Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb6);
                        } else {
                            inflateImgView(thumbs[3], holder.headThumb5);
                            if (count <= 4) {
                                Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb6);
                            } else {
                                inflateImgView(thumbs[4], holder.headThumb6);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sends the request on the io scheduler and delivers results on the main thread, where
         * Glide can load into the view. retry(3) resubscribes up to three more times after an
         * error, and delay postpones the emitted response by 50 ms. Errors are logged only, so
         * cell 1 keeps whatever it last showed.
         */
        private void getGroupType(String groupId, final ImageView groupType) {
            groupInfoSubscriptions.add(RestManager.getOnlineHandler().loadGroupInfo("BFGroupInfoGet",groupId,SocketChatService.getUid(),2,SocketChatService.getToken()).retry(3).delay(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CircleItemRespBody>() {
                        @Override
                        public void onCompleted() {

                        }
                        @Override
                        public void onError(Throwable e) {
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(CircleItemRespBody circleItemRespBody) {
                            // Only a "0" response code is handled; any other code leaves the icon
                            // unchanged.
                            if("0".equals(circleItemRespBody.getCode())) {
                                ECircle circle =  circleItemRespBody.getData();
                                String g_ballType = circle.getG_ballType();
                                setGroupHeader(g_ballType);
                                // With no matched ball type yet, balls[10] is shown as the
                                // fallback icon.
                                if (ballKind == 0) {
                                    Glide.with(context).load(balls[10]).into(groupType);
                                }else{
                                    // ballKind holds a resource id, so Glide loads it as a
                                    // drawable resource rather than a URL.
                                    Glide.with(context).load(ballKind).into(groupType);
                                }
                            }
                        }
                    }));
        }

        /**
         * Maps the numeric ball type onto the balls array by offset: "13" parses to 13 and sets
         * balls[3]. An empty string, or a number outside 10 to 20, leaves ballKind at its previous
         * value.
         */
        private void setGroupHeader(String g_ballType) {
            if(!TextUtils.isEmpty(g_ballType)){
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
         * An empty url loads the default portrait; anything else is passed through
         * HelperUtility.getAvailableUrl before Glide loads it.
         */
        private void inflateImgView(String url, ImageView imgView) {
            if (!TextUtils.isEmpty(url))
                Glide.with(context).load(HelperUtility.getAvailableUrl(url)).into(imgView);
            else
                Glide.with(context).load(R.drawable.default_portrait).into(imgView);
        }

    }


}
