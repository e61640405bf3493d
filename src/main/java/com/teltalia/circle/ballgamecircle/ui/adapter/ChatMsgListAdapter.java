/*
 * Renders a list of chat messages as RecyclerView rows. Each message's view type picks a layout
 * and holder, and binding fills the shared parts (time header, sender portrait and name) before
 * the holder's own content. Text, photo, emoji, voice, contact card, article and location messages
 * each have a sent and a received holder, and unknown types fall back to a plain notice row. Taps
 * open other screens through Intents, except voice rows, which download the clip with RxJava and
 * play it in one shared MediaPlayer. Playback state lives on the message objects and in adapter
 * fields, and rows are redrawn through notifyItemChanged to show it.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.map.LocationCheckActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.DownloadHandler;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Keeps the caller's list by reference, so whoever adds or removes messages must notify the
 * adapter. The voice fields below are shared by all rows rather than kept per holder.
 */
public class ChatMsgListAdapter extends RecyclerView.Adapter<ChatMsgListAdapter.ChatBaseHolder> {
    Context context;
    List<EChatMsg> data;
    /**
     * At most one player exists at a time; stopPlaying releases it and nulls the field before any
     * new clip starts.
     */
    MediaPlayer mPlayer;
    /**
     * Reused by every photo tap, which clears it and refills it with the single tapped URL before
     * launching the gallery.
     */
    ArrayList<String> imgUrl = new ArrayList<>();
    /**
     * The animation last started by updateMsgAudio; each voice bind stops it first.
     */
    AnimationDrawable frameAnimation = null;
    /**
     * True from a tap until the download either delivers a file or fails; taps in between are
     * ignored.
     */
    boolean isAudioPreparing = false;
    /**
     * The message whose playing flag was last set to true; startPlaying checks it to decide
     * between stopping and switching.
     */
    EChatMsg lastPlayingItem = null;

    public ChatMsgListAdapter(Context context, List<EChatMsg> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the message. Values without a case in onCreateViewHolder
        // get the notice row.
        return data.get(position).getViewType();
    }

    @Override
    public ChatBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatBaseHolder holder;
        // positive types are sent messages, negative types are received ones
        switch (viewType) {
            case 2:
                holder = new TextSendHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_text_layout, parent, false));
                break;
            case 3:
                holder = new PhotoSendHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_img_layout, parent, false));
                break;
            case 4:
                holder = new VoiceSendHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_voice_layout, parent, false));
                break;
            case 5:
                holder = new LocationSenderHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_location_layout, parent, false));
                break;
            case 6:
                holder = new KnowledgeSenderHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_knowledge_layout, parent, false));
                break;
            case 7:
                holder = new PostcardSendHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_postcard_layout, parent, false));
                break;
            case 8:
                holder = new EmojiSendHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_emoji_layout, parent, false));
                break;
            case -2:
                holder = new TextReceivedHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_text_received_layout, parent, false));
                break;
            case -3:
                holder = new PhotoReceivedHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_img_received_layout, parent, false));
                break;
            case -4:
                holder = new VoiceReceivedHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_voice_received_layout, parent, false));
                break;
            case -5:
                holder = new LocationReceiverHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_location_received_layout, parent, false));
                break;
            case -6:
                holder = new KnowledgeReceiverHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_knowledge_received_layout, parent, false));
                break;
            case -7:
                holder = new PostcardReceivedHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_postcard_received_layout, parent, false));
                break;
            case -8:
                holder = new EmojiReceivedHolder(LayoutInflater.from(context).inflate(R.layout.chat_msg_item_emoji_received_layout, parent, false));
                break;
            default:
                // Every other value, including 0, 1 and -1, lands here. If this layout has no
                // portrait or name view, those holder fields are null, which is why updateUserInfo
                // checks them.
                holder = new ChatBaseHolder(LayoutInflater.from(context).inflate(R.layout.system_update_notice_item_layout, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ChatBaseHolder holder, int position) {
        // Final so the click listeners created below capture the message of this bind.
        final EChatMsg item = data.get(position);


        // The first row always shows the time header. Its text is set only when the message has a
        // local send time, and a formatting error is logged rather than thrown.
        if (position == 0) {
            holder.startDateView.setVisibility(View.VISIBLE);
            try {
                if (item.getLocal_send_time() != null) {
                    holder.startDateView.setText(HelperUtility.formatMessageTimeInHuman(context, new Date(item.getLocal_send_time())));
                }
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }
        } else {
            // Later rows hide the header first, because a recycled view may have shown it, and
            // reveal it only when the time gap is large enough.
            holder.startDateView.setVisibility(View.GONE);
            Long postedDate = item.getLocal_send_time();
            Long preDate = data.get(position - 1).getLocal_send_time();

            if (postedDate != null) {
                // A previous message without a send time can't be compared, so the header is
                // shown.
                if (preDate == null) {
                    holder.startDateView.setVisibility(View.VISIBLE);
                    holder.startDateView
                            .setText(HelperUtility.formatMessageTimeInHuman(context, new Date(postedDate)));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(postedDate);

                    // The threshold is 5 * 60 * 1000 = 300000 ms and strict. For example, previous
                    // at 10:00:00 and current at 10:05:01 differ by 301000 ms and show the header,
                    // while exactly 10:05:00 does not.
                    if (postedDate - preDate > 5 * 60 * 1000) {
                        holder.startDateView.setVisibility(View.VISIBLE);
                        holder.startDateView
                                .setText(HelperUtility.formatMessageTimeInHuman(context, new Date(postedDate)));
                    }
                }
            }
        }

        // Runs for every holder type, the notice row included.
        updateUserInfo(item, holder.userPortraitView, holder.userNameView);

        // The branches test the holder's class, not the view type, so each branch matches whatever
        // onCreateViewHolder built. A holder with no branch, such as the base notice holder, gets
        // only the header and user info.
        if (holder instanceof TextSendHolder) {
            updateMsgText(item.getInfo_text(), ((TextSendHolder) holder).plainTextView);
        }else if (holder instanceof TextReceivedHolder) {
            updateMsgText(item.getInfo_text(), ((TextReceivedHolder) holder).plainTextView);
        } else if (holder instanceof PhotoSendHolder) {
            // For photo and emoji messages the info text field holds the image URL.
            // adjustPhotoViewSize then either applies the stored size or records the layout's
            // size.
            updateMsgPhoto(item.getInfo_text(), ((PhotoSendHolder) holder).photoMsgView);
            adjustPhotoViewSize(item, ((PhotoSendHolder) holder).photoMsgView);
            ((PhotoSendHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // imgUrl is shared by all rows, so each tap resets it to hold just this
                    // message's image.
                    imgUrl.clear();
                    imgUrl.add(item.getInfo_text());
                    Intent imageIntent = new Intent(context, ImageGalleryActivity.class);
                    imageIntent.putStringArrayListExtra("urls", imgUrl);
                    context.startActivity(imageIntent);
                }
            });
        } else if (holder instanceof EmojiSendHolder) {
            // Emoji rows load through updateEmojiPhoto and get no tap handler.
            updateEmojiPhoto(item.getInfo_text(), ((EmojiSendHolder) holder).photoMsgView);
            adjustPhotoViewSize(item, ((EmojiSendHolder) holder).photoMsgView);
        } else if (holder instanceof PhotoReceivedHolder) {
            updateMsgPhoto(item.getInfo_text(), ((PhotoReceivedHolder) holder).photoMsgView);
            adjustPhotoViewSize(item, ((PhotoReceivedHolder) holder).photoMsgView);
            ((PhotoReceivedHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgUrl.clear();
                    imgUrl.add(item.getInfo_text());
                    Intent imageIntent = new Intent(context, ImageGalleryActivity.class);
                    imageIntent.putStringArrayListExtra("urls", imgUrl);
                    context.startActivity(imageIntent);
                }
            });
        } else if (holder instanceof EmojiReceivedHolder) {
            updateEmojiPhoto(item.getInfo_text(), ((EmojiReceivedHolder) holder).photoMsgView);
            adjustPhotoViewSize(item, ((EmojiReceivedHolder) holder).photoMsgView);
        } else if (holder instanceof PostcardSendHolder) {
            // Contact cards reuse the photo and text helpers. An empty card image shows the
            // default portrait, and the name and number go through emoji parsing.
            updateMsgPhoto(item.getCard_img(), ((PostcardSendHolder) holder).cardUserPortraitView);
            updateMsgText(item.getCard_name(), ((PostcardSendHolder) holder).cardNickView);
            updateMsgText(item.getCard_ballNum(), ((PostcardSendHolder) holder).cardAccountView);
            ((PostcardSendHolder) holder).cardContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile of the card's user id, not the sender's.
                    openUserMainPage(item.getCard_id());
                }
            });
        } else if (holder instanceof PostcardReceivedHolder) {
            updateMsgPhoto(item.getCard_img(), ((PostcardReceivedHolder) holder).cardUserPortraitView);
            updateMsgText(item.getCard_name(), ((PostcardReceivedHolder) holder).cardNickView);
            updateMsgText(item.getCard_ballNum(), ((PostcardReceivedHolder) holder).cardAccountView);
            ((PostcardReceivedHolder) holder).cardContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserMainPage(item.getCard_id());
                }
            });
        } else if (holder instanceof VoiceSendHolder) {
            // Sent rows pass false so the send-side frames are used. The duration gets two
            // apostrophes appended, so 7 becomes 7''.
            updateMsgAudio(item, ((VoiceSendHolder) holder).voiceView, ((VoiceSendHolder) holder).voiceContainerView, false);
            ((VoiceSendHolder) holder).voiceDurationView.setText(item.getVoice_duration() + "''");
        } else if (holder instanceof VoiceReceivedHolder) {
            // true selects the received-side frames.
            updateMsgAudio(item, ((VoiceReceivedHolder) holder).voiceView, ((VoiceReceivedHolder) holder).voiceContainerView, true);
            ((VoiceReceivedHolder) holder).voiceDurationView.setText(item.getVoice_duration() + "''");
        } else if (holder instanceof KnowledgeSenderHolder) {
            ((KnowledgeSenderHolder) holder).tv_title.setText("知识贴");
            ((KnowledgeSenderHolder) holder).card_user_nick_view.setText(item.getInfo_title());
            // An image path starting with upload is not loaded; the bundled link icon is shown
            // instead. Any other value, empty included, goes through updateMsgPhoto, which shows
            // the default portrait for empty.
            if (!TextUtils.isEmpty(item.getImg_url()) && item.getImg_url().startsWith("upload")){
                Glide.with(context).load(R.drawable.web_link_icon).into(((KnowledgeSenderHolder) holder).cardUserPortraitView);
            }else {
                updateMsgPhoto(item.getImg_url(), ((KnowledgeSenderHolder) holder).cardUserPortraitView);
            }
            ((KnowledgeSenderHolder) holder).postcard_container_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = item.getPage_url();
                    Intent i = new Intent(context, WebViewActivity.class);
                     // A page URL without http anywhere in it gets RestManager.BASE_URL prefixed,
                     // so a value like news/12.html becomes BASE_URL followed by that path.
                     // Absolute http and https links pass unchanged.
                     if (!url.contains("http")){
                         url=  RestManager.BASE_URL+item.getPage_url();
                     }
                    i.putExtra("url",url);
                    // The current user id from SocketChatService goes along with the article title
                    // and icon path.
                    i.putExtra("uid", SocketChatService.getUid());
                    i.putExtra("title", item.getInfo_title());
                    i.putExtra("icon",item.getImg_url());
                    context.startActivity(i);
                }
            });
        } else if (holder instanceof KnowledgeReceiverHolder) {
            ((KnowledgeReceiverHolder) holder).tv_title.setText("知识贴");
            ((KnowledgeReceiverHolder) holder).card_user_nick_view.setText(item.getInfo_title());
            // Same icon rule as the sent article row.
            if (!TextUtils.isEmpty(item.getImg_url()) && item.getImg_url().startsWith("upload")){
                Glide.with(context).load(R.drawable.web_link_icon).into(((KnowledgeReceiverHolder) holder).cardUserPortraitView);
            }else {
                updateMsgPhoto(item.getImg_url(), ((KnowledgeReceiverHolder) holder).cardUserPortraitView);
            }
            ((KnowledgeReceiverHolder) holder).postcard_container_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = item.getPage_url();
                    Intent i = new Intent(context, WebViewActivity.class);
                    // Same prefix rule as the sent article row.
                    if (!url.contains("http")){
                        url=  RestManager.BASE_URL+item.getPage_url();
                    }
                    i.putExtra("url",url);
                    i.putExtra("uid", SocketChatService.getUid());
                    i.putExtra("title", item.getInfo_title());
                    i.putExtra("icon",item.getImg_url());
                    context.startActivity(i);
                }
            });
        } else if (holder instanceof LocationSenderHolder) {
            ((LocationSenderHolder) holder).tv_title.setText("位置");
            // The info text holds longitude, latitude and site name separated by commas, in the
            // order the click extras read them: 116.4,39.9,Park gives lng 116.4, lat 39.9 and site
            // Park. The array is final so the listener reuses it instead of splitting again.
            final String [] locationInfo = item.getInfo_text().split(",");
            // Only exactly three parts set the site label; otherwise the label text is left as it
            // was.
            if (locationInfo.length == 3){
                ((LocationSenderHolder) holder).card_user_nick_view.setText(locationInfo[2]);
            }
            ((LocationSenderHolder) holder).postcard_container_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With fewer than three parts the tap does nothing, so no index past the array
                    // is read.
                    if (locationInfo.length < 3)
                        return;
                    Intent i = new Intent(context, LocationCheckActivity.class);
                    i.putExtra("lng",locationInfo[0]);
                    i.putExtra("lat", locationInfo[1]);
                    i.putExtra("site", locationInfo[2]);
                   context.startActivity(i);
                }
            });
        } else if (holder instanceof LocationReceiverHolder) {
            ((LocationReceiverHolder) holder).tv_title.setText("位置");
            // Same comma format and length checks as the sent location row.
            final String [] locationInfo = item.getInfo_text().split(",");
            if (locationInfo.length == 3){
                ((LocationReceiverHolder) holder).card_user_nick_view.setText(locationInfo[2]);
            }
            ((LocationReceiverHolder) holder).postcard_container_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locationInfo.length < 3)
                        return;
                    Intent i = new Intent(context, LocationCheckActivity.class);
                    i.putExtra("lng",locationInfo[0]);
                    i.putExtra("lat", locationInfo[1]);
                    i.putExtra("site", locationInfo[2]);
                    context.startActivity(i);
                }
            });
        }


    }

    /**
     * Sets the voice icon from the message's playing flag and wires the tap that starts or stops
     * playback. isReceived only chooses between the received and sent drawables.
     */
    private void updateMsgAudio(final EChatMsg item, final View voiceView, View containerView, boolean isReceived) {

        try {
            // Stops whichever animation was started last, which may belong to another row. A
            // playing row starts its own again when it is next bound.
            if (frameAnimation!=null){
                frameAnimation.stop();
            }

            if (item.isAudioPlaying()) {
                voiceView.setBackgroundResource(isReceived?R.drawable.voice_received_playing_frames:R.drawable.voice_send_playing_frames);

                // The cast needs the playing drawable to be an animation list. A
                // ClassCastException from any other drawable is caught and logged below.
                frameAnimation =
                        (AnimationDrawable) voiceView.getBackground();
                frameAnimation.start();
            } else {
                // When not playing, the static first frame is shown.
                voiceView.setBackgroundResource(isReceived?R.drawable.voice_received_playing_frame_1:R.drawable.voice_send_playing_frame_1);
            }
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }

        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // voiceView is passed on only so that refreshPlayingItem can post to its message
                // queue.
                toggleVoicePlaying(item, voiceView);
            }
        });
    }


    /*********
     * media
     **********/

    /**
     * 播放录音
     */
    private void toggleVoicePlaying(final EChatMsg item, final View voiceView) {
        // Only one download can be in flight. The flag is set before subscribing and cleared in
        // both onError and onNext, so a failed download doesn't block later taps.
        if (!isAudioPreparing) {
            isAudioPreparing = true;

            // The voice URL is resolved by HelperUtility.getAvailableUrl and fetched as a File by
            // DownloadHandler. The result arrives on the main thread, where the player is created
            // and the adapter notified.
            DownloadHandler.downloadFile(HelperUtility.getAvailableUrl(item.getVoiceUrl()))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    LogHelper.showWarning(e);
                    isAudioPreparing = false;
                }

                @Override
                public void onNext(File file) {
                    // Cleared before playing, so a failure inside startPlaying, caught and printed
                    // below, still lets the next tap try again.
                    isAudioPreparing = false;
                    try {
                        startPlaying(item, file.getAbsolutePath(), voiceView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Called on the main thread with a downloaded file. It releases any current player, then
     * either stops the previous item or switches to this one.
     */
    private  void startPlaying(final EChatMsg item, String path, final View voiceView) throws Exception {
        // Because the player is released first, a tap on any voice row halts the clip that was
        // playing, whether or not it is the same message.
        stopPlaying();

        // tapping the item that is already playing only stops it
        if (lastPlayingItem!=null&&lastPlayingItem.isAudioPlaying()){
            // The flag is cleared and the row redrawn before the identity check, which compares
            // references, not message content.
            lastPlayingItem.setIsAudioPlaying(false);
            refreshPlayingItem(voiceView, lastPlayingItem);

            if (lastPlayingItem==item)
                return;
        }
        // A new item becomes the playing one. So does the same item after it finished on its own:
        // its flag is already false, so the check above was skipped.
        lastPlayingItem = item;

        lastPlayingItem.setIsAudioPlaying(true);
        refreshPlayingItem(voiceView, lastPlayingItem);

        // prepare() blocks until the local file is ready. An exception from it or from
        // setDataSource reaches the catch in onNext.
        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(path);

        mPlayer.prepare();
        mPlayer.start();

        // Attached after start(). On completion it releases the player and resets lastPlayingItem,
        // which is still the item this player started for, because any switch releases the player
        // first.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();

                if (lastPlayingItem!=null){
                    lastPlayingItem.setIsAudioPlaying(false);
                    refreshPlayingItem(voiceView, lastPlayingItem);
                }

            }
        });
    }

    /**
     * Does nothing when no player exists. The field is nulled after release, so a second call is a
     * no-op.
     */
    void  stopPlaying(){
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Posting to the view's queue defers notifyItemChanged to a later main-loop turn, outside any
     * RecyclerView layout or bind pass. The row is found by data.indexOf when the runnable runs,
     * so it reflects the list at that moment.
     */
    void refreshPlayingItem(View view, final EChatMsg item){
        view.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(data.indexOf(item));
            }
        });
    }

    /**
     * Compares a photo view's fixed layout size with the width and height strings stored on the
     * message, and copies one onto the other. Empty strings count as 0.
     */
    private void adjustPhotoViewSize(EChatMsg item, ImageView photoMsgView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoMsgView.getLayoutParams();

        int recordWidth = 0, recordHeight = 0;

        if (!TextUtils.isEmpty(item.getImg_width())) {
            recordWidth = Integer.valueOf(item.getImg_width());
        }

        if (!TextUtils.isEmpty(item.getImg_height())) {
            recordHeight = Integer.valueOf(item.getImg_height());
        }

        // Only a positive fixed size in both dimensions is compared. MATCH_PARENT and WRAP_CONTENT
        // are negative constants, so they fall to the last branch.
        if (layoutParams.width > 0 && layoutParams.height > 0) {
            // If the layout size beats the record in both dimensions, the record is overwritten.
            // For example, a 200x200 layout against an empty record (0x0) stores 200 and 200 on
            // the message.
            if (layoutParams.width > recordWidth && layoutParams.height > recordHeight) {
                item.setImg_width("" + layoutParams.width);
                item.setImg_height("" + layoutParams.height);
                photoMsgView.setAdjustViewBounds(true);
            } else {
                // Otherwise the record wins: a 200x200 layout against a record of 300x150 sets the
                // params to 300x150. The params object belongs to the view, so a recycled view
                // starts its next bind with these values.
                layoutParams.width = recordWidth;
                layoutParams.height = recordHeight;
                photoMsgView.setAdjustViewBounds(false);
            }
        } else {
            photoMsgView.setAdjustViewBounds(true);
        }
    }

    /**
     * Used by contact cards, where the uid is the card's id.
     */
    private void openUserMainPage(String uid) {
        Intent i = new Intent(context, UserDetailInfoActivity.class);
        i.putExtra("uid", uid);
        context.startActivity(i);
    }

    private void updateMsgText(String info_text, TextView plainTextView) {
        // The text goes through HelperUtility.parseStrEmojis with this context before it is shown.
        plainTextView.setText(HelperUtility.parseStrEmojis(context, info_text));
    }

    private void updateMsgPhoto(String url, ImageView photoMsgView) {
        // Null or empty URLs show the default portrait drawable; any other URL is resolved by
        // getAvailableUrl first.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(HelperUtility.getAvailableUrl(url)).into(photoMsgView);
        } else {
            Glide.with(context).load(R.drawable.default_portrait).into(photoMsgView);
        }
    }

    private void updateEmojiPhoto(String url, ImageView photoMsgView) {
        if (!TextUtils.isEmpty(url)) {
            // URLs containing girl are loaded with Glide's own type detection, and all others are
            // forced through asGif. Both keep the original source data in Glide's disk cache.
            if (url.contains("girl"))
                Glide.with(context).load(HelperUtility.getAvailableUrl(url)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoMsgView);
            else
                Glide.with(context).load(HelperUtility.getAvailableUrl(url)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoMsgView);

        } else {
            Glide.with(context).load(R.drawable.default_portrait).into(photoMsgView);
        }

    }

    /**
     * Either view may be null when the row's layout lacks it, and each is updated independently.
     */
    private void updateUserInfo(EChatMsg item, ImageView userPortraitView, TextView userNameView) {
        if (userPortraitView != null) {
            if (!TextUtils.isEmpty(item.getSend_img())) {
                Glide.with(context).load(HelperUtility.getAvailableUrl(item.getSend_img())).into(userPortraitView);
            } else {
                Glide.with(context).load(R.drawable.default_portrait).into(userPortraitView);
            }
        }

        if (userNameView != null) {
            LogHelper.showLog("item.getType()===============>" + item.getType());
            // Type 1 hides the name but keeps its space (INVISIBLE, not GONE), so the row's layout
            // doesn't shift. Any other type shows the sender's nickname.
            if (item.getType() == 1) {
                userNameView.setVisibility(View.INVISIBLE);
            } else {
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(item.getSend_nickname());
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per message; the time header is part of each message's row, not a separate item.
        return data.size();
    }


    /**
     * Sent and received text holders look up the same view id; only the inflated layout differs.
     */
    class TextSendHolder extends ChatBaseHolder {
        TextView plainTextView;

        public TextSendHolder(View itemView) {
            super(itemView);
            plainTextView = (TextView) itemView.findViewById(R.id.plain_text_view);
        }
    }


    class TextReceivedHolder extends ChatBaseHolder {
        TextView plainTextView;

        public TextReceivedHolder(View itemView) {
            super(itemView);
            plainTextView = (TextView) itemView.findViewById(R.id.plain_text_view);
        }
    }

    /**
     * voiceContainerView takes the tap, voiceView carries the animated background and
     * voiceDurationView shows the length.
     */
    class VoiceSendHolder extends ChatBaseHolder {
        View voiceView;
        View voiceContainerView;

        TextView voiceDurationView;

        public VoiceSendHolder(View itemView) {
            super(itemView);
            voiceView = itemView.findViewById(R.id.voice_view);
            voiceContainerView = itemView.findViewById(R.id.voice_cntainer_view);
            voiceDurationView = (TextView) itemView.findViewById(R.id.voice_duration_view);

        }
    }

    class VoiceReceivedHolder extends ChatBaseHolder {
        View voiceView;
        View voiceContainerView;
        TextView voiceDurationView;

        public VoiceReceivedHolder(View itemView) {
            super(itemView);
            voiceView = itemView.findViewById(R.id.voice_view);
            voiceContainerView = itemView.findViewById(R.id.voice_cntainer_view);
            voiceDurationView = (TextView) itemView.findViewById(R.id.voice_duration_view);

        }
    }

    /**
     * cardContainerView is the tap target that opens the card user's profile.
     */
    class PostcardSendHolder extends ChatBaseHolder {
        ImageView cardUserPortraitView;
        TextView cardNickView;
        TextView cardAccountView;
        View cardContainerView;

        public PostcardSendHolder(View itemView) {
            super(itemView);
            cardUserPortraitView = (ImageView) itemView.findViewById(R.id.card_user_portrait_view);
            cardNickView = (TextView) itemView.findViewById(R.id.card_user_nick_view);
            cardAccountView = (TextView) itemView.findViewById(R.id.card_user_account_view);
            cardContainerView = itemView.findViewById(R.id.postcard_container_view);

        }
    }

    class PostcardReceivedHolder extends ChatBaseHolder {
        ImageView cardUserPortraitView;
        TextView cardNickView;
        TextView cardAccountView;
        View cardContainerView;

        public PostcardReceivedHolder(View itemView) {
            super(itemView);
            cardUserPortraitView = (ImageView) itemView.findViewById(R.id.card_user_portrait_view);
            cardNickView = (TextView) itemView.findViewById(R.id.card_user_nick_view);
            cardAccountView = (TextView) itemView.findViewById(R.id.card_user_account_view);
            cardContainerView = itemView.findViewById(R.id.postcard_container_view);

        }
    }

    /**
     * The location and article holders all look up the same ids. tv_title gets the fixed card
     * heading, and card_user_nick_view gets the site name or article title.
     */
    class LocationSenderHolder extends ChatBaseHolder {
        ImageView cardUserPortraitView;
        TextView card_user_nick_view, tv_title;
        View postcard_container_view ;

        public LocationSenderHolder(View itemView) {
            super(itemView);
            cardUserPortraitView = (ImageView) itemView.findViewById(R.id.card_user_portrait_view);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            card_user_nick_view = (TextView) itemView.findViewById(R.id.card_user_nick_view);
            postcard_container_view = itemView.findViewById(R.id.postcard_container_view);
        }
    }

    class KnowledgeSenderHolder extends ChatBaseHolder {
        ImageView cardUserPortraitView;
        TextView card_user_nick_view, tv_title;
        View postcard_container_view ;

        public KnowledgeSenderHolder(View itemView) {
            super(itemView);
            cardUserPortraitView = (ImageView) itemView.findViewById(R.id.card_user_portrait_view);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            card_user_nick_view = (TextView) itemView.findViewById(R.id.card_user_nick_view);
            postcard_container_view = itemView.findViewById(R.id.postcard_container_view);
        }
    }
    class LocationReceiverHolder extends ChatBaseHolder {
        ImageView cardUserPortraitView;
        TextView card_user_nick_view, tv_title;
        View postcard_container_view ;

        public LocationReceiverHolder(View itemView) {
            super(itemView);
            cardUserPortraitView = (ImageView) itemView.findViewById(R.id.card_user_portrait_view);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            card_user_nick_view = (TextView) itemView.findViewById(R.id.card_user_nick_view);
            postcard_container_view = itemView.findViewById(R.id.postcard_container_view);
        }
    }
    class KnowledgeReceiverHolder extends ChatBaseHolder {
        ImageView cardUserPortraitView;
        TextView card_user_nick_view, tv_title;
        View postcard_container_view ;

        public KnowledgeReceiverHolder(View itemView) {
            super(itemView);
            cardUserPortraitView = (ImageView) itemView.findViewById(R.id.card_user_portrait_view);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            card_user_nick_view = (TextView) itemView.findViewById(R.id.card_user_nick_view);
            postcard_container_view = itemView.findViewById(R.id.postcard_container_view);
        }
    }

    /**
     * The cast to GifImageView means that emoji layouts need that widget as photo_msg_view.
     */
    class EmojiReceivedHolder extends ChatBaseHolder {
        GifImageView photoMsgView;

        public EmojiReceivedHolder(View itemView) {
            super(itemView);
            photoMsgView = (GifImageView) itemView.findViewById(R.id.photo_msg_view);
        }
    }

    /**
     * Plain photo holders need only an ImageView.
     */
    class PhotoReceivedHolder extends ChatBaseHolder {
        ImageView photoMsgView;

        public PhotoReceivedHolder(View itemView) {
            super(itemView);
            photoMsgView = (ImageView) itemView.findViewById(R.id.photo_msg_view);
        }
    }


    class EmojiSendHolder extends ChatBaseHolder {
        GifImageView photoMsgView;

        public EmojiSendHolder(View itemView) {
            super(itemView);
            photoMsgView = (GifImageView) itemView.findViewById(R.id.photo_msg_view);
        }
    }


    class PhotoSendHolder extends ChatBaseHolder {
        ImageView photoMsgView;

        public PhotoSendHolder(View itemView) {
            super(itemView);
            photoMsgView = (ImageView) itemView.findViewById(R.id.photo_msg_view);
        }
    }

    /**
     * Base Layout
     */
    class ChatBaseHolder extends RecyclerView.ViewHolder {
        ImageView userPortraitView;
        TextView userNameView;
        TextView startDateView;

        /**
         * findViewById returns null for any id a layout lacks, and bind code checks for that only
         * for portrait and name. startDateView is used unchecked, so every layout, the notice
         * layout included, needs start_date_view.
         */
        public ChatBaseHolder(View itemView) {
            super(itemView);
            userPortraitView = (ImageView) itemView.findViewById(R.id.user_portrait_view);
            userNameView = (TextView) itemView.findViewById(R.id.user_name_view);
            startDateView = (TextView) itemView.findViewById(R.id.start_date_view);
        }
    }
}
