/*
 * Shows a list of circles the user can pick as the destination for a knowledge post or an image,
 * with a loading row for items whose view type is 1. Each item row shows the circle's name and
 * intro plus six thumbnail slots: slot one gets a ball-type icon fetched per group over the
 * network, and slots two to six get member thumbnails from the comma-separated image list. Tapping
 * a row opens a confirmation dialog; confirming sets the group id as the "uid" result extra on the
 * host activity and finishes it. The icon request and the bind step agree through a view tag
 * holding the group id, so late replies for a recycled row are dropped.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.rest.model.CircleItemRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupsListAdapter extends RecyclerView.Adapter<GroupsListAdapter.CircleHolder>{
    /**
     * The host activity supplies Glide's context and the dialog's context, and is also the
     * activity whose result is set and which is finished on confirm.
     */
    Activity context;
    List<ECircle> data;
    /**
     * True selects the knowledge-post wording in the confirmation message; false selects the image
     * wording.
     */
    boolean knowledge;
    public GroupsListAdapter(Activity context, List<ECircle> data , boolean knowledge) {
        this.context = context;
        this.data = data;
        this.knowledge = knowledge;
    }
    /**
     * The row type comes from the model itself: 1 means a loading placeholder, any other value
     * means a circle row.
     */
    @Override
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    @Override
    public CircleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder types share the CircleHolder base, so this one method can return either
        // layout.
        return 1 == viewType ?
                new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.loading_item_layout, parent, false))
                : new ItemHolder(LayoutInflater.from(context).inflate(R.layout.circle_item_select_layout, parent, false));
    }
    /**
     * Eleven icons, indexed 0 to 10, for ball codes 10 to 20; index 10 also serves as the fallback
     * icon when a circle has no images or an unknown type.
     */
    private final int[] balls = { R.drawable.ball_1, R.drawable.ball_2,
            R.drawable.ball_3, R.drawable.ball_4, R.drawable.ball_5,
            R.drawable.ball_6, R.drawable.ball_7, R.drawable.ball_8,
            R.drawable.ball_9 ,R.drawable.ball_10, R.drawable.ball_11    };
    /**
     * Scratch value written by setGroupHeader and read straight after it in the same onNext call
     * on the main thread; 0 means no code matched, otherwise it holds a drawable id.
     */
    int ballKind = 0;
    @Override
    public void onBindViewHolder(CircleHolder holder, int position) {
        final ECircle item = data.get(position);
        // Loading rows need no binding, so only item rows are filled in.
        if (holder instanceof  ItemHolder ) {
            ItemHolder itemHolder = (ItemHolder) holder;
            if(!TextUtils.isEmpty(item.getG_imgs())) {
                String [] thumbs = item.getG_imgs().split(",");
                // Hands slot one to the async ball-type lookup and fills slots two to six from the
                // thumbnail list.
                inflateThumbHeadView(itemHolder , thumbs , item.getG_id());//支持6个头像
            } else {
                // Clearing the tag makes any still-pending lookup for the circle this recycled row
                // showed before fail its tag check in onNext, so it cannot overwrite the fallback
                // icon loaded next.
                itemHolder.headThumb1.setTag(R.id.head_thumb1_view, null);
                Glide.with(context).load(balls[10]).into(itemHolder.headThumb1);
                Glide.with(context).load(R.drawable.default_portrait).into(itemHolder.headThumb2);
                Glide.with(context).load(R.drawable.default_portrait).into(itemHolder.headThumb3);
                Glide.with(context).load(R.drawable.default_portrait).into(itemHolder.headThumb4);
                Glide.with(context).load(R.drawable.default_portrait).into(itemHolder.headThumb5);
                Glide.with(context).load(R.drawable.default_portrait).into(itemHolder.headThumb6);
            }
            itemHolder.circleNameView.setText(item.getG_name());
            itemHolder.circleDscbView.setText(item.getG_intro());
            // The listener captures this position's item, so the dialog and the returned id always
            // match the row that was tapped.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("发送至");
                    if(knowledge){
                        builder.setMessage("确定要将此知识贴发送给" + item.getG_name() + "吗？");
                    } else {
                        builder.setMessage("确定要将此图片发送给" + item.getG_name() + "吗？");
                    }
                    // The result intent carries the group id under "uid"; the calling screen reads
                    // it after finish().
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.putExtra("uid", item.getG_id());
                            context.setResult(context.RESULT_OK, i);
                            context.finish();
                        }
                    });
                    // The negative button does nothing itself; the dialog dismisses on its own
                    // after a button is pressed.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();
                }
            });
        }
    }
    /**
     * Tags the slot with the group id before the request starts, so the reply can check the view
     * still belongs to this group. The request is retried up to three times on error, delayed 50
     * ms, run on the io scheduler and delivered on the main thread.
     */
    private void getGroupType(final String groupId ,final ImageView groupType) {
        groupType.setTag(R.id.head_thumb1_view, groupId);
        RestManager.getOnlineHandler().loadGroupInfo("BFGroupInfoGet" , groupId , SocketChatService.getUid() , 2 ,SocketChatService.getToken())
                .retry(3)
                .delay(50 , TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CircleItemRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the slot keeps whatever image it already had.
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(CircleItemRespBody circleItemRespBody) {
                        // Drops the reply if the activity is closing or the view has since been
                        // rebound to another group or cleared in the no-image branch.
                        if (context.isFinishing() || !groupId.equals(groupType.getTag(R.id.head_thumb1_view))) {
                            return;
                        }
                        // Only a "0" response code updates the icon; other codes leave the slot
                        // unchanged.
                        if("0".equals(circleItemRespBody.getCode())){
                            ECircle circle = circleItemRespBody.getData();
                            String g_ballType = circle.getG_ballType();
                            setGroupHeader(g_ballType);
                            // A type outside 10 to 20, or an empty one, leaves ballKind at 0 and
                            // gets the fallback icon.
                            if (ballKind == 0) {// 如果是未知类型加一个默认图片
                                Glide.with(context).load(balls[10]).into(groupType);
                            }else {
                                Glide.with(context).load(ballKind).into(groupType);
                            }
                        }
                    }
                });
    }
    /**
     * Maps a ball code string to an icon: code n in 10 to 20 gives balls[n - 10], so "13" gives
     * balls[3] and "20" gives balls[10]. The reset on the next line keeps the previous circle's
     * icon from leaking into this one. A string that is not an integer makes parseInt throw.
     */
    private void setGroupHeader(String g_ballType) {
        ballKind = 0;
        if (!TextUtils.isEmpty(g_ballType)) {
            int ballType = Integer.parseInt(g_ballType);
            switch (ballType) {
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
     * Slot one always goes to the ball-type lookup; thumbs[0] to thumbs[4] fill slots two to six
     * in order, and any slot with no thumbnail gets the default portrait. With three thumbnails,
     * for example, slots two to four get thumbs[0..2] and slots five and six get the default;
     * entries beyond the fifth are ignored.
     */
    private void inflateThumbHeadView(ItemHolder holder, String[] thumbs , String g_id) {
        int count = thumbs.length;
        // count is 0 only when the image string holds nothing but commas, since split drops
        // trailing empty strings; then no slot is updated.
        if (count > 0) {
            getGroupType(g_id , holder.headThumb1);//一号位显示球类型
            inflateImgView(thumbs[0], holder.headThumb2);//2
            if (count <= 1) {
                Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb3);
                Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb4);
                Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb5);
                Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb6);
            } else {
                inflateImgView(thumbs[1], holder.headThumb3);//3
                if (count <= 2) {
                    Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb4);
                    Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb5);
                    Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb6);
                } else {
                    inflateImgView(thumbs[2], holder.headThumb4);//4
                    if (count <= 3) {
                        Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb5);
                        Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb6);
                    } else {
                        inflateImgView(thumbs[3], holder.headThumb5);//5
                        if (count <= 4) {
                            Glide.with(context).load(R.drawable.default_portrait).into(holder.headThumb6);
                        } else {
                            inflateImgView(thumbs[4], holder.headThumb6);//6
                        }

                    }
                }
            }
        }
    }

    /**
     * 显示头像，url为空时显示默认头像（7,8,9 号位未使用）
     */
    private void inflateImgView(String url, ImageView imgView) {
        // Empty entries, for example from ",," in the list, fall back to the default portrait
        // instead of passing an empty address to Glide.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(HelperUtility.getAvailableUrl(url))
                    .into(imgView);
        } else {
            Glide.with(context).load(R.drawable.default_portrait).into(imgView);
        }
    }

    @Override
    public int getItemCount() {
        // Counts loading rows too, since they sit in the same list as circle rows.
        return data.size();
    }
    /**
     * Common base type so the adapter's generic parameter covers both the loading row and the
     * circle row.
     */
    class CircleHolder extends RecyclerView.ViewHolder {
        public CircleHolder(View itemView) {
            super(itemView);
        }
    }
    class ItemHolder extends CircleHolder {
        ImageView headThumb1;
        ImageView headThumb2;
        ImageView headThumb3;
        ImageView headThumb4;
        ImageView headThumb5;
        ImageView headThumb6;
        ImageView headThumb7;
        ImageView headThumb8;
        ImageView headThumb9;
        TextView circleNameView;
        TextView circleDscbView;

        public ItemHolder(View itemView) {
            super(itemView);
            // The id of this first slot also doubles as the key for the group-id tag that
            // getGroupType sets and checks.
            headThumb1 = (ImageView) itemView.findViewById(R.id.head_thumb1_view);
            headThumb2 = (ImageView) itemView.findViewById(R.id.head_thumb2_view);
            headThumb3 = (ImageView) itemView.findViewById(R.id.head_thumb3_view);
            headThumb4 = (ImageView) itemView.findViewById(R.id.head_thumb4_view);
            headThumb5 = (ImageView) itemView.findViewById(R.id.head_thumb5_view);
            headThumb6 = (ImageView) itemView.findViewById(R.id.head_thumb6_view);
            headThumb7 = (ImageView) itemView.findViewById(R.id.head_thumb7_view);
            headThumb8 = (ImageView) itemView.findViewById(R.id.head_thumb8_view);
            headThumb9 = (ImageView) itemView.findViewById(R.id.head_thumb9_view);
            circleNameView = (TextView) itemView.findViewById(R.id.circle_name_view);
            circleDscbView = (TextView) itemView.findViewById(R.id.circle_description_view);
        }
    }
    /**
     * Placeholder row with no views to bind; only the loading layout is inflated for it.
     */
    class LoadingHolder extends CircleHolder{

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
