/*
 * Shows a user profile screen as one list that mixes three row kinds: a profile header, impression
 * (comment) cards and a loading row. Each item in the data list picks its own row kind through
 * getViewType. getItemViewType passes that value on, onCreateViewHolder inflates the matching
 * layout into one of three holder subclasses, and onBindViewHolder fills the holder from the same
 * item. Most row clicks go, by position or flag, to the onHeaderActionListener supplied by the
 * host. A few clicks start chat, circle or VIP screens directly. The values from setUserPhone and
 * setPersonSet_ownInfoIsPublic are read during header binding or header clicks, so set them before
 * the header row binds.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.rest.model.HeaderDetail;
import com.teltalia.circle.ballgamecircle.rest.model.ImpressionDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import com.teltalia.circle.ballgamecircle.ui.circle.PersonalPageActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;

/**
 * Adapter for listing ImpressionDetail instances
 */
public class ImpressionListAdapter extends RecyclerView.Adapter<ImpressionListAdapter.ImpressionHolder> {

    /**
     * Kept as the concrete activity because header binding calls setTitle and getPreferences on
     * it. The constructor casts whatever Context it receives to this type.
     */
    UserDetailInfoActivity context;
    /**
     * Backing list kept by reference. getItemCount, getItemViewType and onBindViewHolder all read
     * it directly, so the host must notify the adapter after it changes the list.
     */
    List<ImpressionDetail> data;

    /**
     * Device contacts scanned on every header bind to find a local name for the profile owner. The
     * loop iterates it directly, so it must be non-null, though it may be empty.
     */
    List<PhoneContactDetail> phoneContactDetail;

    /**
     * Five background drawables for impression cards, chosen by position modulo the array length.
     */
    int[] bgColors;
    /**
     * Receives the click events of both header and impression rows. Forwards that test for null do
     * nothing while it is null.
     */
    onHeaderActionListener actionListener;
    /**
     * Copied into the userPhone extra when chat opens from the header. The click reads the field
     * at click time, so it stays null until setUserPhone is called.
     */
    String userPhone;
    /**
     * Compared with the literal "0" while binding the header. Only that exact value, on a profile
     * that is not the current user's own, switches the five option icons to their disabled look.
     */
    String personSet_ownInfoIsPublic;

    //个人信息隐私设置
    View.OnClickListener optionsNotAllowedListener = new View.OnClickListener() {
        // Shared by all five option icons while the disabled look is on. It shows a short toast
        // and never reaches actionListener.
        @Override
        public void onClick(View v) {
            Toast.makeText(context, "该用户设置了个人信息隐私", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The chat click listener reads userPhone when it fires, so a new value applies to the next
     * click without rebinding the header.
     */
    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    /**
     * Read only inside onBindViewHolder, so a change takes effect after the header row is bound
     * again, for example through notifyItemChanged on its position.
     */
    public void setPersonSet_ownInfoIsPublic(String personSet_ownInfoIsPublic) {
        this.personSet_ownInfoIsPublic = personSet_ownInfoIsPublic;
    }

    /**
     * Precondition: context must be a UserDetailInfoActivity, otherwise the cast throws
     * ClassCastException here. Both lists are stored as given, without copying.
     */
    public ImpressionListAdapter(Context context, List<ImpressionDetail> data, List<PhoneContactDetail> phoneContactDetail, onHeaderActionListener actionListener) {
        this.context = (UserDetailInfoActivity) context;
        this.data = data;
        this.phoneContactDetail = phoneContactDetail;
        this.actionListener = actionListener;
        // Cards cycle through these five backgrounds. For example, position 7 gives 7 % 5 = 2,
        // which is option_bg3.
        bgColors = new int[]{R.drawable.option_bg1, R.drawable.option_bg2, R.drawable.option_bg3, R.drawable.option_bg4, R.drawable.option_bg5};
    }

    @Override
    public int getItemViewType(int position) {
        // The item decides its own row kind. onCreateViewHolder maps 1 to the header, 2 to the
        // loading row and every other value to an impression card.
        return data.get(position).getViewType();
    }

    @Override
    public ImpressionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the view is not added to parent, but it still gets the parent's
        // layout params. HeaderHolder and LoadingHolder inspect those params to request full span.
        return viewType == 1 ? new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.detail_header_layout, parent, false)) :
                viewType == 2 ? new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.loading_item_layout, parent, false)) :
                        new DetailHolder(LayoutInflater.from(context).inflate(R.layout.impression_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ImpressionHolder holder, final int position) {
        // One lookup serves all three row kinds. The header branch later downcasts this same
        // object.
        ImpressionDetail detail = data.get(position);
        if (holder instanceof DetailHolder) {
            DetailHolder detailHolder = (DetailHolder) holder; //印象
            // A null or empty image path loads the bundled default portrait rather than a URL that
            // is just BASE_URL. Both branches set an image, so a recycled holder never keeps the
            // previous card's portrait.
            if (!TextUtils.isEmpty(detail.getUserImg())) {
                Glide.with(context).load(RestManager.BASE_URL + detail.getUserImg()).into(detailHolder.portraitView);
            } else {
                Glide.with(context).load(R.drawable.default_portrait).into(detailHolder.portraitView);
            }
            // Like the other card listeners, this captures the position given to this bind. The
            // host then indexes its data with that value.
            detailHolder.portraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onCommentPortraitViewClick(position);
                }
            });
            // The comment text goes through HelperUtility.parseStrEmojis before display, so the
            // view may show converted emoji content rather than the raw string.
            detailHolder.impressionTextView.setText(HelperUtility.parseStrEmojis(context, detail.getCommentText()));
            // Example: position 12 gives 12 % 5 = 2, so the card gets option_bg3. The background
            // is reassigned on every bind.
            detailHolder.itemView.setBackgroundDrawable(context.getResources().getDrawable(bgColors[position % 5]));
            detailHolder.loveCountView.setText(detail.getCommentPraiseCount());
            // Only the author of an impression, matched by uid against the current user from
            // SocketChatService, gets the delete button. The item's uid must be non-null for
            // equals to run. The else branch hides the button again, because a recycled holder may
            // have shown it.
            if (detail.getUid().equals(SocketChatService.getUid())) {
                detailHolder.deleteView.setVisibility(View.VISIBLE);
                detailHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reports the bind-time position. Removing the item and
                        // refreshing the list is the host's job.
                        if (actionListener != null)
                            actionListener.onImpressionDeleted(position);
                    }
                });
            } else {
                detailHolder.deleteView.setVisibility(View.GONE);
            }
            detailHolder.agreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agree is offered on every card, including the user's own. The count shown
                    // above changes only when the item is rebound with new data.
                    if (actionListener != null)
                        actionListener.onImpressionAggred(position);
                }
            });
        } else if (holder instanceof LoadingHolder) { //是否显示加载圈圈
            ((LoadingHolder) holder).progressView.setVisibility(detail.isLoadingDone() ? View.INVISIBLE : View.VISIBLE);
        } else if (holder instanceof HeaderHolder) { //详情
            // Header binding has no early return. Every part of the header is reassigned, or left
            // as is, on each bind.
            final HeaderHolder headerHolder = (HeaderHolder) holder;//列表头布局
            // Precondition: an item whose view type is 1 must be a HeaderDetail, otherwise this
            // cast throws ClassCastException.
            final HeaderDetail headerDetail = (HeaderDetail) detail;//实体类
            //私聊
            if (headerDetail.isFriendshipBuild()) {
                // A friendship with the current user's own profile gets a different notice than a
                // friendship with someone else.
                if (SocketChatService.getUid().equals(headerDetail.getUid())) {
                    headerHolder.tryStartChatView.setText(R.string.start_chat_notice2);
                } else {
                    headerHolder.tryStartChatView.setText(R.string.start_chat_notice);
                }
            } else if (headerDetail.isSendedQuestshipBuild()) {
                // The else-if order sets priority: friendship first, then a sent request, then the
                // black flag, then the default greeting text.
                headerHolder.tryStartChatView.setText(R.string.say_hello_notice2);
            } else if (headerDetail.isBlackshipBuild()) { //拉黑
                // Only the black state disables and greys the button.
                headerHolder.tryStartChatView.setText(R.string.black_notice);
                headerHolder.tryStartChatView.setClickable(false);
                headerHolder.tryStartChatView.setEnabled(false);
                headerHolder.tryStartChatView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_grey_false_button));
            }
            else {
                // The default greeting text covers the case where none of the three relationship
                // flags is set.
                headerHolder.tryStartChatView.setText(R.string.say_hello_notice);
            }
            //系统消息 userID =1000000000000000089，不可聊天
            if (!TextUtils.isEmpty(headerDetail.getUser_id()) &&
                    headerDetail.getUser_id().equals("1000000000000000089")) {
                // This runs after the relationship chain. For this one hard-coded user id it
                // overrides whatever text was chosen above and disables the button the same way as
                // the black state.
                headerHolder.tryStartChatView.setText(R.string.no_chat_gm);
                headerHolder.tryStartChatView.setClickable(false);
                headerHolder.tryStartChatView.setEnabled(false);
                headerHolder.tryStartChatView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_grey_false_button));
            }
            //聊天
            headerHolder.tryStartChatView.setOnClickListener(new View.OnClickListener() {  //开始聊天
                @Override
                public void onClick(View v) {
                    // The choice is made at click time from the bound headerDetail. Friends go
                    // straight to ChatPageActivity with the uid, userPhone and is_group=false
                    // extras. Other cases need actionListener to be non-null.
                    if (headerDetail.isFriendshipBuild()) {  //已建立好友关系
                        Intent i = new Intent(context, ChatPageActivity.class);
                        i.putExtra("uid", headerDetail.getUid());
                        i.putExtra("userPhone", userPhone);
                        i.putExtra("is_group", false);  //是否是群
                        context.startActivity(i);
                    } else if (actionListener != null) {
                        //vip用户
                        if ("1".equals(headerDetail.getMy_isVIP())) {
                            actionListener.onSayHelloCheck();
                        } else if ("1".equals(headerDetail.getIsHot())) {
                            // The dialog is only a prompt. Nothing goes to actionListener on this
                            // path.
                            showAddVipDialog();
                        } else {
                            actionListener.onSayHelloCheck();
                        }

                    }
                }
            });

            //个人信息设置
            if ("0".equals(personSet_ownInfoIsPublic) && !(SocketChatService.getUid().equals(headerDetail.getUid()))) {
                // Both branches assign an icon and a listener to all five views, so a recycled
                // header never keeps the previous profile's option state. A null flag counts as
                // "not 0" and gets the enabled drawables together with optionsCheckListener.
                headerHolder.invitationCheckView.setImageResource(R.drawable.dis_invitation_icon);
                headerHolder.invitationCheckView.setOnClickListener(optionsNotAllowedListener);
                headerHolder.challengeCheckView.setImageResource(R.drawable.dis_challenge_icon);
                headerHolder.challengeCheckView.setOnClickListener(optionsNotAllowedListener);
                headerHolder.locationCheckView.setImageResource(R.drawable.dis_location_icon);
                headerHolder.locationCheckView.setOnClickListener(optionsNotAllowedListener);
                headerHolder.masterCheckView.setImageResource(R.drawable.dis_master_icon);
                headerHolder.masterCheckView.setOnClickListener(optionsNotAllowedListener);
                headerHolder.tipsCheckView.setImageResource(R.drawable.dis_tips_icon);
                headerHolder.tipsCheckView.setOnClickListener(optionsNotAllowedListener);
            } else {
                // optionsCheckListener tells the five views apart by view id, so all five can
                // share one listener instance.
                headerHolder.invitationCheckView.setImageResource(R.drawable.check_invitation_icon);
                headerHolder.invitationCheckView.setOnClickListener(optionsCheckListener);
                headerHolder.challengeCheckView.setImageResource(R.drawable.check_challenge_icon);
                headerHolder.challengeCheckView.setOnClickListener(optionsCheckListener);
                headerHolder.locationCheckView.setImageResource(R.drawable.check_location_icon);
                headerHolder.locationCheckView.setOnClickListener(optionsCheckListener);
                headerHolder.masterCheckView.setImageResource(R.drawable.check_master_icon);
                headerHolder.masterCheckView.setOnClickListener(optionsCheckListener);
                headerHolder.tipsCheckView.setImageResource(R.drawable.check_tips_icon);
                headerHolder.tipsCheckView.setOnClickListener(optionsCheckListener);
            }
            //IsVIP
            if ("1".equals(headerDetail.getIsVIP())) {
                // The badge shows only for the literal "1". A null or any other value hides it.
                headerHolder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's layout space. The hot tag further down uses GONE,
                // which gives the space up.
                headerHolder.iv_vip.setVisibility(View.INVISIBLE);
            }
            //用户资料
            headerHolder.number_view.setText(headerDetail.getUser_ballFriendNum());  //球友个数
            // The location text is set on every bind, so a recycled header cannot keep the
            // previous value.
            headerHolder.location_view.setText(headerDetail.getUser_location());   //位置
            // With a null or empty path no request is made, and the view keeps whatever image it
            // already shows.
            if (!TextUtils.isEmpty(headerDetail.getUserBackImg())) {       //背景图片
                Glide.with(context).load(RestManager.BASE_URL + headerDetail.getUserBackImg()).into(headerHolder.backImgView);
            }
            // The red count text is passed to setText as returned.
            headerHolder.tv_redNum.setText(headerDetail.getRedHeart());  //红心数
            // When non-empty, the black count must be a decimal integer string, otherwise
            // Integer.parseInt throws NumberFormatException. The warning fires only at exactly 40:
            // a value of 39 or 41 shows nothing.
            if (!TextUtils.isEmpty(headerDetail.getBlackHeart())) {
                int i = Integer.parseInt(headerDetail.getBlackHeart());
                if (i == 40) {
                    // getPreferences returns this activity's own private preferences. first40
                    // defaults to true and is set to false right after the toast, so once shown
                    // the warning stays off for every later bind and every profile.
                    SharedPreferences sp = context.getPreferences(Context.MODE_PRIVATE);
                    boolean first40 = sp.getBoolean("first40", true);
                    if (first40) {
                        CustomToast.showToast(context, "您的黑心数已经达到40个,50个将会被永久封号,请不要再爽约了哦~", 3000);
                        // apply writes the flag asynchronously. The in-memory preferences see
                        // false at once, so an immediate rebind does not toast again.
                        sp.edit().putBoolean("first40", false).apply();
                    }
                }

            }
            // The black count is displayed whether or not the warning check ran, including when it
            // is empty.
            headerHolder.tv_blackNum.setText(headerDetail.getBlackHeart()); //获取黑心数
            // Binding the header also sets the host activity's title, a side effect outside the
            // list.
            context.setTitle(headerDetail.getUser_nickname()); //用户的nickName
            // Each contact's number is hashed with HelperUtility.codeWithMD5 and compared with the
            // profile's md5Phone. Every match overwrites the label, so the last match in list
            // order wins. With no match the label is not touched.
            for (PhoneContactDetail item : phoneContactDetail) {
                if (HelperUtility.codeWithMD5(item.getPhoneNum()).equals(headerDetail.getMd5Phone())) {
                    String name = item.getName();
                    // Names longer than five characters are cut to their first four. A
                    // six-character name shows four characters, and a five-character name shows in
                    // full.
                    if (!TextUtils.isEmpty(name) && (name.length() > 5)) {
                        name = name.substring(0, 4);
                    }
                    headerHolder.tv_user_contact_name.setText("(" + name + ")");
                }
            }
            /*
            私密相册
             */
            initialThumbViewsVisibility(headerHolder);
            //是相册本人
            if (headerDetail.getSecretGallery() != null) {
                // initialThumbViewsVisibility has just hidden every secret thumbnail, so each case
                // only reveals the views it fills. The profile owner sees the real images. Anyone
                // else sees one img_secret placeholder per stored image.
                if (SocketChatService.getUid().equals(headerDetail.getUid())) {
                    // Length 0 reaches default, and the >= 4 test fails there, so all four views
                    // stay hidden. Lengths above four show only the first four. Example: length 6
                    // goes to default and fills indices 0 to 3.
                    switch (headerDetail.getSecretGallery().length) {
                        case 1:
                            headerHolder.secretThumbView1.setVisibility(View.VISIBLE);
                            inflateImageView(headerDetail.getSecretGallery()[0], headerHolder.secretThumbView1);
                            break;
                        case 2:
                            headerHolder.secretThumbView1.setVisibility(View.VISIBLE);
                            headerHolder.secretThumbView2.setVisibility(View.VISIBLE);
                            inflateImageView(headerDetail.getSecretGallery()[0], headerHolder.secretThumbView1);
                            inflateImageView(headerDetail.getSecretGallery()[1], headerHolder.secretThumbView2);
                            break;
                        case 3:
                            headerHolder.secretThumbView1.setVisibility(View.VISIBLE);
                            headerHolder.secretThumbView2.setVisibility(View.VISIBLE);
                            headerHolder.secretThumbView3.setVisibility(View.VISIBLE);
                            inflateImageView(headerDetail.getSecretGallery()[0], headerHolder.secretThumbView1);
                            inflateImageView(headerDetail.getSecretGallery()[1], headerHolder.secretThumbView2);
                            inflateImageView(headerDetail.getSecretGallery()[2], headerHolder.secretThumbView3);
                            break;
                        default:
                            if (headerDetail.getSecretGallery().length >= 4) {
                                headerHolder.secretThumbView1.setVisibility(View.VISIBLE);
                                headerHolder.secretThumbView2.setVisibility(View.VISIBLE);
                                headerHolder.secretThumbView3.setVisibility(View.VISIBLE);
                                headerHolder.secretThumbView4.setVisibility(View.VISIBLE);
                                inflateImageView(headerDetail.getSecretGallery()[0], headerHolder.secretThumbView1);
                                inflateImageView(headerDetail.getSecretGallery()[1], headerHolder.secretThumbView2);
                                inflateImageView(headerDetail.getSecretGallery()[2], headerHolder.secretThumbView3);
                                inflateImageView(headerDetail.getSecretGallery()[3], headerHolder.secretThumbView4);
                            }
                            break;
                    }
                } else {
                    // Here only the count comes from the array. Each visible slot gets the same
                    // bundled placeholder through the int overload of inflateImageView.
                    switch (headerDetail.getSecretGallery().length) {
                        case 1:
                            headerHolder.secretThumbView1.setVisibility(View.VISIBLE);
                            inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView1);
                            break;
                        case 2:
                            headerHolder.secretThumbView1.setVisibility(View.VISIBLE);
                            headerHolder.secretThumbView2.setVisibility(View.VISIBLE);
                            inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView1);
                            inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView2);
                            break;
                        case 3:
                            headerHolder.secretThumbView1.setVisibility(View.VISIBLE);
                            headerHolder.secretThumbView2.setVisibility(View.VISIBLE);
                            headerHolder.secretThumbView3.setVisibility(View.VISIBLE);
                            inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView1);
                            inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView2);
                            inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView3);
                            break;
                        default:
                            if (headerDetail.getSecretGallery().length >= 4) {
                                headerHolder.secretThumbView1.setVisibility(View.VISIBLE);
                                headerHolder.secretThumbView2.setVisibility(View.VISIBLE);
                                headerHolder.secretThumbView3.setVisibility(View.VISIBLE);
                                headerHolder.secretThumbView4.setVisibility(View.VISIBLE);
                                inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView1);
                                inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView2);
                                inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView3);
                                inflateImageView(R.drawable.img_secret, headerHolder.secretThumbView4);
                            }
                            break;
                    }
                }
            }
            /*
            公众相册
             */
            if (headerDetail.getGallery() != null) {
                // Same mapping as the secret gallery, with the real images: 1 to 3 entries fill
                // that many slots, 4 or more fill four, and 0 fills none.
                switch (headerDetail.getGallery().length) {
                    case 1:
                        headerHolder.galleryThumbView1.setVisibility(View.VISIBLE);
                        inflateImageView(headerDetail.getGallery()[0], headerHolder.galleryThumbView1);
                        break;
                    case 2:
                        headerHolder.galleryThumbView1.setVisibility(View.VISIBLE);
                        headerHolder.galleryThumbView2.setVisibility(View.VISIBLE);
                        inflateImageView(headerDetail.getGallery()[0], headerHolder.galleryThumbView1);
                        inflateImageView(headerDetail.getGallery()[1], headerHolder.galleryThumbView2);
                        break;
                    case 3:
                        headerHolder.galleryThumbView1.setVisibility(View.VISIBLE);
                        headerHolder.galleryThumbView2.setVisibility(View.VISIBLE);
                        headerHolder.galleryThumbView3.setVisibility(View.VISIBLE);
                        inflateImageView(headerDetail.getGallery()[0], headerHolder.galleryThumbView1);
                        inflateImageView(headerDetail.getGallery()[1], headerHolder.galleryThumbView2);
                        inflateImageView(headerDetail.getGallery()[2], headerHolder.galleryThumbView3);
                        break;
                    default:
                        if (headerDetail.getGallery().length >= 4) {
                            headerHolder.galleryThumbView1.setVisibility(View.VISIBLE);
                            headerHolder.galleryThumbView2.setVisibility(View.VISIBLE);
                            headerHolder.galleryThumbView3.setVisibility(View.VISIBLE);
                            headerHolder.galleryThumbView4.setVisibility(View.VISIBLE);
                            inflateImageView(headerDetail.getGallery()[0], headerHolder.galleryThumbView1);
                            inflateImageView(headerDetail.getGallery()[1], headerHolder.galleryThumbView2);
                            inflateImageView(headerDetail.getGallery()[2], headerHolder.galleryThumbView3);
                            inflateImageView(headerDetail.getGallery()[3], headerHolder.galleryThumbView4);
                        }
                        break;
                }
            }

            /*
            我的圈子
             */
            if (headerDetail.getCircleRecentImgs() != null) {
                // Same count-to-slot mapping for the recent circle images, filled from index 0
                // into circleThumbView1 onward.
                switch (headerDetail.getCircleRecentImgs().length) {
                    case 1:
                        headerHolder.circleThumbView1.setVisibility(View.VISIBLE);
                        inflateImageView(headerDetail.getCircleRecentImgs()[0], headerHolder.circleThumbView1);
                        break;
                    case 2:
                        headerHolder.circleThumbView1.setVisibility(View.VISIBLE);
                        headerHolder.circleThumbView2.setVisibility(View.VISIBLE);
                        inflateImageView(headerDetail.getCircleRecentImgs()[0], headerHolder.circleThumbView1);
                        inflateImageView(headerDetail.getCircleRecentImgs()[1], headerHolder.circleThumbView2);
                        break;
                    case 3:
                        headerHolder.circleThumbView1.setVisibility(View.VISIBLE);
                        headerHolder.circleThumbView2.setVisibility(View.VISIBLE);
                        headerHolder.circleThumbView3.setVisibility(View.VISIBLE);
                        inflateImageView(headerDetail.getCircleRecentImgs()[0], headerHolder.circleThumbView1);
                        inflateImageView(headerDetail.getCircleRecentImgs()[1], headerHolder.circleThumbView2);
                        inflateImageView(headerDetail.getCircleRecentImgs()[2], headerHolder.circleThumbView3);
                        break;
                    default:
                        if (headerDetail.getCircleRecentImgs().length >= 4) {
                            headerHolder.circleThumbView1.setVisibility(View.VISIBLE);
                            headerHolder.circleThumbView2.setVisibility(View.VISIBLE);
                            headerHolder.circleThumbView3.setVisibility(View.VISIBLE);
                            headerHolder.circleThumbView4.setVisibility(View.VISIBLE);
                            inflateImageView(headerDetail.getCircleRecentImgs()[0], headerHolder.circleThumbView1);
                            inflateImageView(headerDetail.getCircleRecentImgs()[1], headerHolder.circleThumbView2);
                            inflateImageView(headerDetail.getCircleRecentImgs()[2], headerHolder.circleThumbView3);
                            inflateImageView(headerDetail.getCircleRecentImgs()[3], headerHolder.circleThumbView4);
                        }
                        break;
                }
            }
            // This opens PersonalPageActivity directly with the profile uid. It does not depend on
            // actionListener.
            headerHolder.checkCircleView.setOnClickListener(new View.OnClickListener() {  //点击查看我的圈子
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PersonalPageActivity.class);
                    i.putExtra("uid", headerDetail.getUid());
                    context.startActivity(i);
                }
            });
            // Only notifies the host. No account data is passed, so the host has to use its own
            // copy of the profile.
            headerHolder.checkTecentView.setOnClickListener(new View.OnClickListener() {  //点击查看腾讯账号
                @Override
                public void onClick(View v) {
                    if (actionListener != null)
                        actionListener.onTecentAccountCheck(); //查看QQ
                }
            });
            // Both gallery entries share one callback: true means the public gallery, false the
            // secret one, as the next listener shows.
            headerHolder.checkPublicGalleryView.setOnClickListener(new View.OnClickListener() { //查看公共相册
                @Override
                public void onClick(View v) {
                    if (actionListener != null)
                        actionListener.onGalleryChecked(true);
                }
            });
            headerHolder.checkSecretGalleryView.setOnClickListener(new View.OnClickListener() {  //查看私密相册
                @Override
                public void onClick(View v) {
                    if (actionListener != null)
                        actionListener.onGalleryChecked(false);
                }
            });
            // The play view shows only when a voice record exists, and is set to GONE otherwise.
            // The host receives the sound path and the clicked view.
            if (headerDetail.hasVoiceRecord()) { //语音打招呼
                headerHolder.soundRecordPlayView.setVisibility(View.VISIBLE);
                headerHolder.soundRecordPlayView.setOnClickListener(new View.OnClickListener() {  //点击语音，开始播放
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null)
                            actionListener.onSoundRecordPlayed(headerDetail.getSound(), headerHolder.soundRecordPlayView);
                    }
                });
            } else {
                headerHolder.soundRecordPlayView.setVisibility(View.GONE);
            }
            /*
            是否点赞数
             */
            Glide.with(context).load(headerDetail.isUserPraised() ?
                    R.drawable.thumb_up_icon :
                    R.drawable.thumb_up_empty_icon).into(headerHolder.userPraiseView);
            // The callback gets the praise state captured at this bind, not a toggled value. The
            // icon above changes only when the header is rebound with updated data.
            headerHolder.userPraiseView.setOnClickListener(new View.OnClickListener() {  //点赞
                @Override
                public void onClick(View v) {
                    if (actionListener != null)
                        actionListener.onUserPraised(headerDetail.isUserPraised());
                }
            });

            //判断性别男女
            if (headerDetail.isGenderMale()) {
                // If neither gender flag is set, the drawable is cleared, so a recycled header
                // does not keep the previous profile's icon.
                Glide.with(context).load(R.drawable.gender_male_icon).into(headerHolder.iv_sex);
            } else if (headerDetail.isGenderFemale()) {
                Glide.with(context).load(R.drawable.gender_female_icon).into(headerHolder.iv_sex);
            } else {
                headerHolder.iv_sex.setImageDrawable(null);
            }
            //Hot标签
            if ("1".equals(headerDetail.getIsHot())) {
                // The hot tag, like the VIP badge, appears only for the literal "1". It uses GONE,
                // so it takes no space when hidden.
                headerHolder.iv_isHot.setVisibility(View.VISIBLE);
            } else {
                headerHolder.iv_isHot.setVisibility(View.GONE);
            }
            // The raw score string is displayed before any tier logic. An empty score leaves the
            // three cup views as they were.
            headerHolder.praiseCountView.setText(headerDetail.getCupScoreString());//奖杯积分
            // When non-empty, the score must be a decimal integer string, otherwise parseInt
            // throws. Tiers step through three icon levels (level3, then level2, then level1),
            // each shown as one, two or three cups filled from cup_3 leftward.
            if (!TextUtils.isEmpty(headerDetail.getCupScoreString())) {
                int praiseCount = Integer.parseInt(headerDetail.getCupScoreString());
                // Each bound includes its lower value and excludes its upper value: 5, 50, 150,
                // 500, 1200, 2500, 4500, 7000, 10000. Example: 1300 falls in [1200, 2500), so
                // cup_2 and cup_3 show personal_level2_icon and cup_1 is hidden. A score of 4 or a
                // negative score shows no cups.
                if (praiseCount < 5) {
                    headerHolder.cup_1.setVisibility(View.INVISIBLE);
                    headerHolder.cup_2.setVisibility(View.INVISIBLE);
                    headerHolder.cup_3.setVisibility(View.INVISIBLE);
                } else if (praiseCount >= 5 && praiseCount < 50) {
                    headerHolder.cup_1.setVisibility(View.INVISIBLE);
                    headerHolder.cup_2.setVisibility(View.INVISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level3_icon);
                } else if (praiseCount >= 50 && praiseCount < 150) {
                    headerHolder.cup_1.setVisibility(View.INVISIBLE);
                    headerHolder.cup_2.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_2.setImageResource(R.drawable.personal_level3_icon);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level3_icon);
                } else if (praiseCount >= 150 && praiseCount < 500) {
                    headerHolder.cup_1.setVisibility(View.VISIBLE);
                    headerHolder.cup_2.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_1.setImageResource(R.drawable.personal_level3_icon);
                    headerHolder.cup_2.setImageResource(R.drawable.personal_level3_icon);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level3_icon);
                } else if (praiseCount >= 500 && praiseCount < 1200) {
                    headerHolder.cup_1.setVisibility(View.INVISIBLE);
                    headerHolder.cup_2.setVisibility(View.INVISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level2_icon);
                } else if (praiseCount >= 1200 && praiseCount < 2500) {
                    headerHolder.cup_1.setVisibility(View.INVISIBLE);
                    headerHolder.cup_2.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_2.setImageResource(R.drawable.personal_level2_icon);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level2_icon);
                } else if (praiseCount >= 2500 && praiseCount < 4500) {
                    headerHolder.cup_1.setVisibility(View.VISIBLE);
                    headerHolder.cup_2.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_1.setImageResource(R.drawable.personal_level2_icon);
                    headerHolder.cup_2.setImageResource(R.drawable.personal_level2_icon);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level2_icon);
                } else if (praiseCount >= 4500 && praiseCount < 7000) {
                    headerHolder.cup_1.setVisibility(View.INVISIBLE);
                    headerHolder.cup_2.setVisibility(View.INVISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level1_icon);
                } else if (praiseCount >= 7000 && praiseCount < 10000) {
                    headerHolder.cup_1.setVisibility(View.INVISIBLE);
                    headerHolder.cup_2.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_2.setImageResource(R.drawable.personal_level1_icon);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level1_icon);
                } else if (praiseCount >= 10000) {
                    headerHolder.cup_1.setVisibility(View.VISIBLE);
                    headerHolder.cup_2.setVisibility(View.VISIBLE);
                    headerHolder.cup_3.setVisibility(View.VISIBLE);
                    headerHolder.cup_1.setImageResource(R.drawable.personal_level1_icon);
                    headerHolder.cup_2.setImageResource(R.drawable.personal_level1_icon);
                    headerHolder.cup_3.setImageResource(R.drawable.personal_level1_icon);
                } else {
                    headerHolder.cup_1.setVisibility(View.INVISIBLE);
                    headerHolder.cup_2.setVisibility(View.INVISIBLE);
                    headerHolder.cup_3.setVisibility(View.INVISIBLE);
                }
            }
            //球种信息点亮显示
            HelperUtility.inflateBallTypeView(context, headerDetail.getUserFirstBall(), headerHolder.firstBallView, true);

            // Joined balls are rebuilt on each bind. removeViews(2, childCount - 2) keeps the
            // first two children and drops every view added by earlier binds, so the layout must
            // provide at least two fixed children. Index 0 reuses jointBallView1, and each later
            // mark gets a new ImageView.
            if (headerDetail.getUserSecondBalls() != null && headerDetail.getUserSecondBalls().length > 0) {
                headerHolder.jointBallContainerView.removeViews(2, headerHolder.jointBallContainerView.getChildCount() - 2);
                // Example: three marks fill jointBallView1, then add two new ImageViews after the
                // fixed children.
                for (int i = 0; i < headerDetail.getUserSecondBalls().length; i++) {
                    String mark = headerDetail.getUserSecondBalls()[i];
                    if (i <= 0) {
                        headerHolder.jointBallView1.setVisibility(View.VISIBLE);
                        HelperUtility.inflateBallTypeView(context, mark, headerHolder.jointBallView1, true);
                    } else {
                        ImageView jointBallView = new ImageView(context);
                        headerHolder.jointBallContainerView.addView(jointBallView);
                        // The params are set after addView, so the new view ends up with the same
                        // layout params object as jointBallView1.
                        jointBallView.setLayoutParams(headerHolder.jointBallView1.getLayoutParams());
                        HelperUtility.inflateBallTypeView(context, mark, jointBallView, true);
                    }
                }
            } else {
                // With no marks, the first slot is hidden.
                headerHolder.jointBallView1.setVisibility(View.GONE);
            }
            // Same rebuild as the joined balls, applied to interests, with the same need for at
            // least two fixed children in the container.
            if (headerDetail.getUserInterest() != null && headerDetail.getUserInterest().length > 0) {
                headerHolder.interestBallContainerView.removeViews(2, headerHolder.interestBallContainerView.getChildCount() - 2);
                for (int i = 0; i < headerDetail.getUserInterest().length; i++) {
                    String mark = headerDetail.getUserInterest()[i];
                    if (i <= 0) {
                        headerHolder.interestBallView1.setVisibility(View.VISIBLE);
                        HelperUtility.inflateBallTypeView(context, mark, headerHolder.interestBallView1, true);
                    } else {
                        ImageView interestBallView = new ImageView(context);
                        headerHolder.interestBallContainerView.addView(interestBallView);
                        interestBallView.setLayoutParams(headerHolder.interestBallView1.getLayoutParams());
                        HelperUtility.inflateBallTypeView(context, mark, interestBallView, true);
                    }
                }
            } else {
                // With no interests, the first interest slot is hidden.
                headerHolder.interestBallView1.setVisibility(View.GONE);
            }
        }
    }

    //个人信息
    View.OnClickListener optionsCheckListener = new View.OnClickListener() {
        // This field is assigned during construction, so it is set before any bind attaches it. A
        // view id outside the five cases does nothing, and a null actionListener turns each case
        // into a no-op.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_check_view:
                    if (actionListener != null)
                        actionListener.onLocationChecked();   //附近球友
                    break;
                case R.id.invitation_check_view:
                    if (actionListener != null)
                        actionListener.onInvitationChecked();  //邀约
                    break;
                case R.id.challenge_check_view:
                    if (actionListener != null)
                        actionListener.onChallengeChecked(); //约战
                    break;
                case R.id.master_check_view:
                    if (actionListener != null)
                        actionListener.onMasterChecked();  //问大神
                    break;
                case R.id.tips_check_view:
                    if (actionListener != null)
                        actionListener.onTipsChecked();  //球帖
                    break;
            }
        }
    };


    //很hot用户，非vip时，不可打招呼
    private void showAddVipDialog() {
        // The positive button opens VipInfoActivity. The negative button has a null listener, so
        // it only dismisses. Nothing is reported to the host in either case.
        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("对方是Hot用户,只有开通VIP才能继续打招呼,是否开通VIP？")
                .setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到VIP信息页
                        Intent i = new Intent(context, VipInfoActivity.class);
                        context.startActivity(i);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Hides the eight secret and public gallery thumbnails. GONE removes them from layout until a
     * switch shows as many as the bound arrays need.
     */
    private void initialThumbViewsVisibility(HeaderHolder headerHolder) {
        headerHolder.secretThumbView1.setVisibility(View.GONE);
        headerHolder.secretThumbView2.setVisibility(View.GONE);
        headerHolder.secretThumbView3.setVisibility(View.GONE);
        headerHolder.secretThumbView4.setVisibility(View.GONE);

        headerHolder.galleryThumbView1.setVisibility(View.GONE);
        headerHolder.galleryThumbView2.setVisibility(View.GONE);
        headerHolder.galleryThumbView3.setVisibility(View.GONE);
        headerHolder.galleryThumbView4.setVisibility(View.GONE);
    }

    /**
     * The path goes through HelperUtility.getAvailableUrl before loading. DiskCacheStrategy.ALL
     * keeps both the fetched data and the decoded result in Glide's disk cache.
     */
    private void inflateImageView(String url, ImageView imageView) {
        Glide.with(context).load(HelperUtility.getAvailableUrl(url)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Overload for bundled drawable resources, used for the secret placeholder. It uses the same
     * Glide cache strategy as the URL overload.
     */
    private void inflateImageView(int img, ImageView imageView) {
        Glide.with(context).load(img).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override
    public int getItemCount() {
        // Counts header, cards and loading row together, because they all live in the one data
        // list.
        return data.size();
    }

    //回调
    public interface onHeaderActionListener {
        /**
         * Receives the praise state at bind time, so true means the user had already praised when
         * the header was bound.
         */
        void onUserPraised(boolean isPraised);

        /**
         * Has no parameters. The host must use its own copy of the profile to act.
         */
        void onTecentAccountCheck();

        void onChallengeChecked();

        void onInvitationChecked();

        void onTipsChecked();

        void onLocationChecked();

        void onMasterChecked();

        void onSayHelloCheck(); //打招呼

        /**
         * true comes from the public gallery entry and false from the secret one.
         */
        void onGalleryChecked(boolean isPublic);

        /**
         * path is headerDetail.getSound(). playView is the clicked view, which the host can update
         * while playing.
         */
        void onSoundRecordPlayed(String path, View playView);

        /**
         * Like the next two callbacks, this gets the card position captured when the card was
         * bound.
         */
        void onCommentPortraitViewClick(int position);

        /**
         * Fired for any card, whoever wrote it.
         */
        void onImpressionAggred(int position);

        /**
         * Fired only from cards whose uid matches the current user, because only those show the
         * delete view.
         */
        void onImpressionDeleted(int position);
    }

    /**
     * Common base type, so a single adapter type parameter covers all three row holders.
     * onBindViewHolder tells them apart with instanceof.
     */
    class ImpressionHolder extends RecyclerView.ViewHolder {

        public ImpressionHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds every header view, looked up once per inflation. onBindViewHolder reassigns most of
     * them on each bind.
     */
    class HeaderHolder extends ImpressionHolder {
        ImageView invitationCheckView, challengeCheckView, locationCheckView, masterCheckView, tipsCheckView;
        TextView tryStartChatView;
        /*
        加黑加红
         */
        TextView tv_redNum, tv_blackNum;
        TextView tv_user_contact_name;
        TextView location_view;
        TextView number_view;
        View soundRecordPlayView;
        ImageView userPraiseView;
        ImageView jointBallView1;
        LinearLayout jointBallContainerView;
        ImageView interestBallView1;
        LinearLayout interestBallContainerView;
        ImageView secretThumbView1, secretThumbView2, secretThumbView3, secretThumbView4;
        ImageView galleryThumbView1, galleryThumbView2, galleryThumbView3, galleryThumbView4;
        View checkCircleView;
        View checkTecentView;
        View checkPublicGalleryView, checkSecretGalleryView;
        ImageView circleThumbView1, circleThumbView2, circleThumbView3, circleThumbView4;
        ImageView iv_vip;
        ImageView iv_sex;
        ImageView iv_isHot;

        ImageView backImgView, firstBallView, cup_1, cup_2, cup_3;
        TextView praiseCountView;

        public HeaderHolder(View itemView) {
            super(itemView);
            invitationCheckView = (ImageView) itemView.findViewById(R.id.invitation_check_view);
            challengeCheckView = (ImageView) itemView.findViewById(R.id.challenge_check_view);
            locationCheckView = (ImageView) itemView.findViewById(R.id.location_check_view);
            masterCheckView = (ImageView) itemView.findViewById(R.id.master_check_view);
            tipsCheckView = (ImageView) itemView.findViewById(R.id.tips_check_view);
            cup_1 = (ImageView) itemView.findViewById(R.id.cup_1);
            cup_2 = (ImageView) itemView.findViewById(R.id.cup_2);
            cup_3 = (ImageView) itemView.findViewById(R.id.cup_3);
            tryStartChatView = (TextView) itemView.findViewById(R.id.try_start_chat_view);
            tv_redNum = (TextView) itemView.findViewById(R.id.tv_redNum);
            tv_blackNum = (TextView) itemView.findViewById(R.id.tv_blackNum);
            tv_user_contact_name = (TextView) itemView.findViewById(R.id.tv_user_contact_name);
            location_view = (TextView) itemView.findViewById(R.id.location_view);
            number_view = (TextView) itemView.findViewById(R.id.number_view);
            soundRecordPlayView = itemView.findViewById(R.id.sound_record_play_view);
            userPraiseView = (ImageView) itemView.findViewById(R.id.user_praise_view);
            jointBallView1 = (ImageView) itemView.findViewById(R.id.joined_ball_view1);
            jointBallContainerView = (LinearLayout) itemView.findViewById(R.id.joined_balls_container_view);
            interestBallView1 = (ImageView) itemView.findViewById(R.id.interest_ball1_view);
            interestBallContainerView = (LinearLayout) itemView.findViewById(R.id.interest_ball_container_view);
            secretThumbView1 = (ImageView) itemView.findViewById(R.id.secret_thumb1_view);
            secretThumbView2 = (ImageView) itemView.findViewById(R.id.secret_thumb2_view);
            secretThumbView3 = (ImageView) itemView.findViewById(R.id.secret_thumb3_view);
            secretThumbView4 = (ImageView) itemView.findViewById(R.id.secret_thumb4_view);

            galleryThumbView1 = (ImageView) itemView.findViewById(R.id.gallery_thumb1_view);
            galleryThumbView2 = (ImageView) itemView.findViewById(R.id.gallery_thumb2_view);
            galleryThumbView3 = (ImageView) itemView.findViewById(R.id.gallery_thumb3_view);
            galleryThumbView4 = (ImageView) itemView.findViewById(R.id.gallery_thumb4_view);

            checkCircleView = itemView.findViewById(R.id.check_circle_view);
            checkTecentView = itemView.findViewById(R.id.check_tecent_account_view);
            checkPublicGalleryView = itemView.findViewById(R.id.check_public_gallery_view);
            checkSecretGalleryView = itemView.findViewById(R.id.check_secret_gallery_view);

            circleThumbView1 = (ImageView) itemView.findViewById(R.id.circle_thumb1_view);
            circleThumbView2 = (ImageView) itemView.findViewById(R.id.circle_thumb2_view);
            circleThumbView3 = (ImageView) itemView.findViewById(R.id.circle_thumb3_view);
            circleThumbView4 = (ImageView) itemView.findViewById(R.id.circle_thumb4_view);
            iv_vip = (ImageView) itemView.findViewById(R.id.iv_vip);
            iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
            iv_isHot = (ImageView) itemView.findViewById(R.id.iv_isHot);
            backImgView = (ImageView) itemView.findViewById(R.id.user_back_img);
            firstBallView = (ImageView) itemView.findViewById(R.id.user_first_ball_view);
            praiseCountView = (TextView) itemView.findViewById(R.id.praise_count_view);

            // In a StaggeredGridLayoutManager the header spans every column. Under any other
            // layout manager the params are left unchanged.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                itemView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Views of one impression card. Visibility of deleteView is decided on every bind.
     */
    class DetailHolder extends ImpressionHolder {
        ImageView portraitView;
        TextView loveCountView;
        TextView impressionTextView;
        View deleteView;
        View agreeView;

        public DetailHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait_view);
            loveCountView = (TextView) itemView.findViewById(R.id.agree_count_view);
            impressionTextView = (TextView) itemView.findViewById(R.id.impression_text_view);
            deleteView = itemView.findViewById(R.id.delete_view);
            agreeView = itemView.findViewById(R.id.agree_impression_view);
        }
    }

    /**
     * Single-view holder. Binding toggles progressView between VISIBLE and INVISIBLE from the
     * item's loading-done flag.
     */
    class LoadingHolder extends ImpressionHolder {

        View progressView;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progress_view);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Like the header, the loading row spans all columns in a staggered grid, so it sits
            // on its own line.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                itemView.setLayoutParams(layoutParams);
            }
        }
    }
}
