/*
 * Runs a one-to-one or group chat screen. On launch it reads the target id and group flag from the
 * intent, looks up the title, and loads the stored messages for that target from the local
 * database into a RecyclerView. It then binds SocketChatService, which delivers incoming messages
 * through a publish subject and sends outgoing ones. Outgoing text, image, voice, emoji, location,
 * postcard and knowledge messages are built with ChatMsgBuilder and passed through
 * onPublishChatMsg; messages of type 1 first need a friendship status check on the server. The
 * keyboard, the emoji pager and the extra-actions panel share the isAppendInputViewShow flag and
 * the measured softInputHeight. Voice recording is driven by timers: a countdown starts at 50
 * seconds and the recording stops itself at 60.
 */
package com.teltalia.circle.ballgamecircle.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.ChatMsgBuilder;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.EGifController;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.rest.model.ChatStatusBody;
import com.teltalia.circle.ballgamecircle.rest.model.EmojiInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.SelfRelativeInfo;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.rest.model.UserInfoRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.VipInfoBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.ChatMsgListAdapter;
import com.teltalia.circle.ballgamecircle.ui.adapter.EmojiInputAdapter;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.groups.GroupSettingsFragment;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LocalAudioManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.indicator.CirclePageIndicator;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 单聊，群聊视图
 */
public class ChatPageActivity extends AppCompatActivity
        implements EmojiInputChooseFragment.OnFragmentInteractionListener, GroupSettingsFragment.OnFragmentInteractionListener {

    /**
     * Subdirectory of external storage for camera photos; the camera action appends it to
     * getExternalStorageDirectory() both to create the folder and to build the photo path.
     */
    private static final String PHOTOPATH = "/photo/";

    View loadingView, extraInputContainerView, recordingView, openFileInputView;
    View emojiInputContainerView;
    View rl_girl_emoji, rl_classic_emoji, rl_gif_emoji, rl_git_baozi, rl_lolita_emoji, rl_kuma_emoji, rl_evil_emoji;
    TextView audiRecordView, recordingNoticeView;
    EditText textEditView;
    ViewPager emojiInputViewPager;
    View audioSwitchView, textSendView;
    ImageView emojiSwitchView;
    ImageView chatBgView;
    ImageView recordingVolumeView;
    LinearLayoutManager linearLayoutManager;

    RecyclerView recyclerView;
    ChatMsgListAdapter msgListAdapter;
    SocketChatService chatService;
    View inputContainerView, inputAppendView, menuChatSettingView;
    EmojiInputAdapter emojiInputAdapter;
    /**
     * The first four fields are the recording timers: a 60-second automatic stop, a 50-second wait
     * before the countdown, the 10-second countdown and a 300 ms volume poll. endSubscription
     * cancels those four. msgSubscription listens to the service's message stream and is dropped
     * on rebind or destroy.
     */
    Subscription recordTimeSubscription, countingDownSubScription, waiterSubScription,
            voiceVolumChangeSubScription, msgSubscription;
    LocalAudioManager audioManager;
    /**
     * Height of the soft keyboard in pixels, set by mesaureSoftInputHeight; the toggle methods
     * copy it into inputAppendView so a panel takes the keyboard's place. While it is still 0 the
     * panel keeps its layout height.
     */
    int softInputHeight;
    /**
     * Output file for voice recording, handed to LocalAudioManager.getInstance in turnOnRecording;
     * stays null if HelperUtility.loadTempFile throws in onCreate.
     */
    File tempFile;
    String tempphontname;

    /**
     * Uid of the contact, or group id; it keys the history query, the background setting and the
     * receiver of outgoing messages, and onNewIntent can replace it.
     */
    String targetId;
    boolean isGroupChat = false;
    /**
     * Read from the intent only for group chats; when non-empty, onPublishChatMsg stamps it as the
     * sender nickname on messages that skip the status check.
     */
    String group_nickName;

    /**
     * Reloads the history only when the broadcast's target_id equals the current target, so
     * clearing a different chat leaves this list alone; targetId must be non-null before this
     * fires.
     */
    BroadcastReceiver msgClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("target_id");
            if (targetId.equals(id)) {
                loadHistoryChatMsg();
            }
        }
    };
    /**
     * Shared between moveToPosition and RecyclerViewListener: when the wanted item is below the
     * visible range, moveToPosition stores its index here and sets move, and the next scroll
     * callback aligns that item to the top.
     */
    private int mIndex = 0;
    private boolean move = false;

    /**
     * On connect, stores the service, tells it which chat is open, and subscribes to its message
     * stream on the main thread. Each received message is appended and announced at index size -
     * 1; with five messages already shown, the new one is inserted at 4. The list is not scrolled
     * here.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chatService = ((SocketChatService.ChatBinder) service).getService();
            chatService.enterChat(targetId, isGroupChat);
            // 监听消息收发事件
            msgSubscription = chatService.getMsgPublishSubject()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<EChatMsg>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(EChatMsg eChatMsg) {
                            // 接收到新消息，添加到聊天列表
                            chatMsgs.add(eChatMsg);
                            msgListAdapter.notifyItemInserted(chatMsgs.size() - 1);
                        }
                    });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service goes away unexpectedly; after chatService is
            // cleared, the send methods' null checks skip sending until a new binding connects.
            chatService.exitChat();
            chatService = null;
        }
    };

    /**
     * 聊天列表数据
     */
    List<EChatMsg> chatMsgs = new ArrayList<>();

    /**
     * Thread pool behind the recording timers, passed to Schedulers.from for their subscribeOn.
     */
    Executor executor = Executors.newCachedThreadPool();
    /**
     * Set at the start of turnOnRecording and cleared in turnOffRecording; turnOffRecording
     * returns at once while it is false, and ACTION_MOVE only changes the cancel hints while it is
     * true.
     */
    boolean isRecordingOn = false;
    /**
     * Seven volume images; the volume poll passes the array length to getVoiceLevel and uses the
     * result as the index, and a bad index is caught by that poll's try block.
     */
    final int[] voiceVolumeRes = new int[]{
            R.drawable.v1,
            R.drawable.v2,
            R.drawable.v3,
            R.drawable.v4,
            R.drawable.v5,
            R.drawable.v6,
            R.drawable.v7
    };
    /**
     * Storage state captured once when the activity object is built; the camera action runs only
     * if it equals MEDIA_MOUNTED. The local variable named start in onCreate is a different
     * variable, the launching intent.
     */
    final String start = Environment.getExternalStorageState();
    /**
     * Absolute path of the photo the camera was told to write. It is saved in onSaveInstanceState
     * and restored in onCreate, so the path is still known if the activity is recreated while the
     * camera app is open.
     */
    String buffer = null;
    /**
     * Single-path list reused for each camera result before it goes to rotateWithCompressImage.
     */
    List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_page);
        // Restore the pending camera path before anything else, so a camera result delivered after
        // recreation can find its file.
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
        }

        Intent start = getIntent();
        // Sender phone given to ChatMsgBuilder by most send methods; trySendKnowledge and the
        // three-argument trySendImgsMsg fetch their own from the server instead.
        userPhone = start.getStringExtra("userPhone");
        targetId = start.getStringExtra("uid");
        boolean bGroup = start.getBooleanExtra("is_group", false);
        isGroupChat = bGroup;
        if (bGroup) {
            group_nickName = start.getStringExtra("group_nickName");
        }

        // Started early so isVip is usually set before the user picks a special emoji;
        // onEmojiChoose treats a still-null value as an unknown status.
        checkVIP();
        LocalBroadcastManager.getInstance(this).registerReceiver(lastMsgUpdateReceiver,
                new IntentFilter("com.friendscircle.utility.refresh_last_msg"));
        String title = null;
        // get(0) throws when no contact or group row matches, and the catch then treats the target
        // as missing.
        try {
            if (!bGroup) {
                EContact targetDetail = DaoManager.getInstance(this).getSession().getEContactDao()
                        .queryBuilder()
                        .where(EContactDao.Properties.Uid.eq(targetId))
                        .limit(1)
                        .build()
                        .list()
                        .get(0);
                title = targetDetail.getNickname();
            } else {
                ECircle targetCircle = DaoManager.getInstance(this).getSession().getECircleDao()
                        .queryBuilder()
                        .where(ECircleDao.Properties.G_id.eq(targetId))
                        .limit(1)
                        .build()
                        .list()
                        .get(0);
                title = targetCircle.getG_name();
            }
        } catch (Exception e) {
            // For a missing target, asks the contacts or groups list to refresh and closes the
            // screen; returning here means no views are mapped and no service is bound.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(bGroup ? "com.friendscircle.utility.refresh_groups" : "com.friendscircle.utility.refresh_contacts"));
            LogHelper.showWarning(e);
            finish();
            return;
        }

        // Must come before initData, because updateMsgViews, loadHistoryChatMsg and moveToPosition
        // use the views, adapter and layout manager created here.
        mapLocalViews();
        ((TextView) findViewById(R.id.title_view)).setText(title);

        // A custom background applies only to one-to-one chats, keyed "selfUid:targetId" (for
        // example "u1:u2"). If no row exists, get(0) throws, the warning is logged and the default
        // background stays.
        if (!bGroup) {
            try {
                ELocalSetting localSetting = DaoManager.getInstance(this).getSession().getELocalSettingDao().queryBuilder()
                        .where(ELocalSettingDao.Properties.Chatid.eq(SocketChatService.getUid() + ":" + targetId))
                        .limit(1)
                        .build()
                        .list()
                        .get(0);
                updateBgView(localSetting.getChat_bg());
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }
        }
        initData();

        // 注册监听删除聊天信息
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(msgClearReceiver, new IntentFilter("com.friendscircle.utility.clear_chat_msg"));
        try {
            // The recording output file is prepared once per activity, and every later recording
            // reuses it.
            tempFile = HelperUtility.loadTempFile();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    /**
     * Leaves chatBgView unchanged when the path is empty or the file no longer exists; otherwise
     * Glide loads the file into it.
     */
    private void updateBgView(String bgPath) {
        LogHelper.showLog("bg path is " + bgPath);
        if (!TextUtils.isEmpty(bgPath)) {
            File bgFile = new File(bgPath);
            if (bgFile.exists()) {
                Glide.with(this).load(bgFile).into(chatBgView);
            }
        }
    }

    /**
     * Asks the server for the current user's own VIP info. When the response code is "0", the
     * first entry's isVIP string goes into isVip. Errors are dropped silently, which leaves isVip
     * null. The last observeOn puts onNext on the main thread.
     */
    private void checkVIP() {
        RestManager.getOnlineHandler().getUserVipInfo("getVIPPage",
                SocketChatService.getUid(),
                SocketChatService.getUid(),
                2,
                SocketChatService.getToken()).observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VipInfoBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(VipInfoBody vipInfoBody) {
                if ("0".equals(vipInfoBody.getCode())) {
                    VipInfoBody.DataEntity dataEntity = vipInfoBody.getData().get(0);
                    isVip = dataEntity.getIsVIP();
                }
            }
        });
    }

    /**
     * Handles optional extras before the chat starts: a postcard uid opens a forward prompt, an
     * imgs list is sent as image messages, and a knowledge flag sends a knowledge post. It then
     * sets up the menu, binds the service and loads history. The sends wait for a network round
     * trip first, so the binding has time to complete; if chatService is still null when they
     * finish, nothing is sent.
     */
    private void initData() {
        String posrcardUid = getIntent().getStringExtra("postcard_uid");
        if (!TextUtils.isEmpty(posrcardUid)) {
            // 如果传递了名片，则提示是否要转发给当前聊天对象
            showForwardPostcardDialog(posrcardUid);
        }
        ArrayList<String> imgs = getIntent().getStringArrayListExtra("imgs");
        if (imgs != null && imgs.size() != 0) {
            trySendImgsMsg(imgs, isGroupChat, targetId);
        }
        boolean knowledge = (getIntent().getBooleanExtra("knowledge", false));
        if (knowledge) {
            String url = getIntent().getStringExtra("url");
            String imgUrl = getIntent().getStringExtra("imgUrl");
            String title = getIntent().getStringExtra("title");
            trySendKnowledge(url, imgUrl, title);
        } else {
            LogHelper.showLog("没拿到knowledge");
        }


        // 加载聊天列表
        updateMsgViews();
        bindChatService();
        loadHistoryChatMsg();
    }

    /**
     * Fetches the user's info to get the md5 phone used as sender. retry(3) resubscribes up to
     * three times after an error, and delay postpones the result by 50 ms. The message uses the
     * knowledge notice text with type code 6, carries the url, image and title as tips info, and
     * overrides the image info with the url.
     */
    private void trySendKnowledge(final String url, final String imgUrl, final String title) {
        LogHelper.showLog("发送知识贴了");
        RestManager.getOnlineHandler().getUserInfo(
                "GetUserInfo_FriendsList",
                SocketChatService.getUid(),
                SocketChatService.getToken()
        )
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(UserInfoRespBody userInfoRespBody) {
                        if ("0".equals(userInfoRespBody.getCode())) {
                            SelfRelativeInfo relativeInfo = userInfoRespBody.getData();
                            UserDetail userDetail = relativeInfo.getUserDetailInfo();
                            String userPhone = userDetail.getMd5Phone();
                            if (null == chatService) {
                                LogHelper.showLog("chatService空了");
                            } else {
                                onPublishChatMsg(new ChatMsgBuilder(ChatPageActivity.this,
                                        isGroupChat, userPhone)
                                        .inflateContent(getString(R.string.msg_knowledge_notice),
                                                6)
                                        .addTipsInfo(url, imgUrl, title)
                                        .overrideImgInfo(url)
                                        .sendTo(targetId).build());
                                LogHelper.showLog("发送知识贴完成了");
                            }
                        }
                    }
                });
    }

    /**
     * Same user-info round trip as trySendKnowledge; then each url becomes its own image message
     * with type code 3, addressed to the uid argument. An empty list sends nothing.
     */
    private void trySendImgsMsg(final List<String> urls, final boolean isGroupChat, final String uid) {
        RestManager.getOnlineHandler().getUserInfo(
                "GetUserInfo_FriendsList",
                SocketChatService.getUid(),
                SocketChatService.getToken()
        )
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(UserInfoRespBody userInfoRespBody) {
                        if ("0".equals(userInfoRespBody.getCode())) {
                            SelfRelativeInfo relativeInfo = userInfoRespBody.getData();
                            UserDetail userDetail = relativeInfo.getUserDetailInfo();
                            String userPhone = userDetail.getMd5Phone();
                            if (null != chatService) {
                                for (String url : urls) {
                                    onPublishChatMsg(new ChatMsgBuilder(ChatPageActivity.this,
                                            isGroupChat, userPhone)
                                            .inflateContent(getString(R.string.msg_img_notice), 3)
                                            .addImgInfo(url, "", "").overrideImgInfo(url).sendTo(uid).build());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Looks up the contact to forward; with no match, get(0) throws and the dialog is not shown.
     * The positive button sends the card through trySendPostcardMsg, the negative one just closes
     * the dialog, and so does a touch outside it.
     */
    private void showForwardPostcardDialog(String posrcardUid) {
        try {
            final EContact contact = DaoManager.getInstance(this).getSession().getEContactDao()
                    .queryBuilder()
                    .where(EContactDao.Properties.Uid.eq(posrcardUid))
                    .limit(1)
                    .list().get(0);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(String.format(getString(R.string.send_postcard_tochat_notice),
                            contact.getNickname()))
                    .setPositiveButton(R.string.send_notice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            trySendPostcardMsg(contact);
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    /**
     * Rebuilds chatMsgs from the database. For a one-to-one chat it matches both directions:
     * sender self and receiver target, or receiver self and sender target. For a group it matches
     * everything received by the group id. Rows come in ascending Id order, so the oldest message
     * is first and the newest is at size - 1, which is where the list then scrolls.
     */
    private void loadHistoryChatMsg() {
        chatMsgs.clear();
        EChatMsgDao chatMsgDao = DaoManager.getInstance(this).getSession().getEChatMsgDao();
        QueryBuilder<EChatMsg> queryBuilder = chatMsgDao.queryBuilder();
        if (!isGroupChat) {
            queryBuilder.whereOr(queryBuilder.and(EChatMsgDao.Properties.Send_id.eq(SocketChatService.getUid()), EChatMsgDao.Properties.Received_id.eq(targetId)),
                    queryBuilder.and(EChatMsgDao.Properties.Received_id.eq(SocketChatService.getUid()), EChatMsgDao
                            .Properties.Send_id.eq(targetId)));
        } else {
            queryBuilder.where(EChatMsgDao.Properties.Received_id.eq(targetId));
        }
        List<EChatMsg> msgs = queryBuilder
                .orderAsc(EChatMsgDao.Properties.Id).build().list();
        if (msgs.size() != 0) {
            for (EChatMsg item : msgs) {
                LogHelper.showLog(item.toString());
            }
        }
        if (null != msgs && msgs.size() > 0) {
            chatMsgs.addAll(msgs);
        }
        msgListAdapter.notifyDataSetChanged();

        // When this runs from onCreate the list has not been laid out yet, so both visible
        // positions are -1. For n = 10, both comparisons fail and moveToPosition takes its last
        // branch, scrolling and setting move.
        moveToPosition(chatMsgs.size() - 1);
    }

    /**
     * Finishes a jump started by moveToPosition. Take mIndex 20 with first visible item 15: m = 5,
     * so child 5's top offset is scrolled away and item 20 sits at the top. If m falls outside the
     * attached children, the jump ends without alignment.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move) {
                move = false;
                int m = mIndex - linearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= m && m < recyclerView.getChildCount()) {

                    int top = recyclerView.getChildAt(m).getTop();
                    recyclerView.scrollBy(0, top);
                }

            }
        }
    }

    /**
     * Three cases, using first visible 3 and last visible 9 as an example. For n = 2,
     * scrollToPosition is enough because the item ends at the top edge. For n = 6, child 6 - 3 = 3
     * is visible and the list scrolls by its top. For n = 12, scrollToPosition only brings the
     * item in at the bottom edge, so move is set and the scroll listener pulls it to the top.
     */
    private void moveToPosition(int n) {
        mIndex = n;

        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            recyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = recyclerView.getChildAt(n - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            // 目标项尚未显示，滚动结束后由 RecyclerViewListener 再做对齐
            recyclerView.scrollToPosition(n);
            move = true;
        }

    }

    /**
     * Acts only when the new intent names a different, non-empty uid. setIntent must come before
     * initData, which reads its extras from getIntent(). The old stream is dropped and the service
     * unbound, so the rebind in initData calls enterChat for the new target.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String id = intent.getStringExtra("uid");
        if (!TextUtils.isEmpty(id) && !targetId.equals(id)) {
            targetId = id;
            isGroupChat = intent.getBooleanExtra("is_group", false);
            setIntent(intent);
            if (msgSubscription != null) {
                msgSubscription.unsubscribe();
            }
            unbindService(serviceConnection);
            initData();
        }
    }

    /**
     * The chat settings menu is shown only for one-to-one chats; for a group it is hidden and gets
     * no listener.
     */
    void updateMsgViews() {
        if (!isGroupChat) {
            menuChatSettingView.setVisibility(View.VISIBLE);
            menuChatSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChatSettingPage();
                }
            });
        } else {
            menuChatSettingView.setVisibility(View.GONE);
        }

    }

    /**
     * Opens GroupSettingsFragment over R.id.content for this contact; adding it to the back stack
     * makes Back return to the chat.
     */
    private void openChatSettingPage() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, GroupSettingsFragment.newInstance(targetId, false, ""))
                .addToBackStack(null).commit();
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. onServiceConnected runs later, so chatService
     * stays null until the binding completes.
     */
    private void bindChatService() {
        Intent i = new Intent(this, SocketChatService.class);
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the service again which chat is visible after the screen returns; on the first
        // resume the binding may not be done yet, and onServiceConnected calls enterChat instead.
        if (chatService != null) {
            chatService.enterChat(targetId, isGroupChat);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Looks up the views and wires their listeners, and creates the emoji and message adapters;
     * the rest of the activity expects it to run once before initData.
     */
    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        chatBgView = (ImageView) findViewById(R.id.chat_bg_view);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        menuChatSettingView = findViewById(R.id.menu_setting_view);
        recordingView = findViewById(R.id.recording_container_view);
        recordingVolumeView = (ImageView) findViewById(R.id.recording_voice_volume_view);
        recordingNoticeView = (TextView) findViewById(R.id.recording_text_notice_view);
        audioSwitchView = findViewById(R.id.audio_switch_view);
        audiRecordView = (TextView) findViewById(R.id.audio_record_view);
        audioSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAudioRecordView();
            }
        });
        // Press and hold to record: down starts, up or cancel stops. Sliding up by more than
        // MAX_DISTANCE (30 dp in pixels) marks the recording as aborted, and sliding back below it
        // restores the normal state.
        audiRecordView.setOnTouchListener(new View.OnTouchListener() {
            final int MAX_DISTANCE = (int) HelperUtility.dp2px(ChatPageActivity.this,
                    30);
            int startPositionY = 0;
            boolean abortRecording = false;
            long recordStartTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers where the finger went down so ACTION_MOVE can measure the
                        // upward slide from this point.
                        startPositionY = (int) event.getY();
                        turnOnRecording(event.getX(), event.getY());
                        recordStartTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startPositionY = 0;
                        // Passes the time held in milliseconds; turnOffRecording treats anything
                        // under 1000 as too short.
                        turnOffRecording(abortRecording,
                                System.currentTimeMillis() - recordStartTime);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isRecordingOn) {
                            // startPositionY is reset to 0 on release; if it is still 0 here, the
                            // first move position becomes the baseline.
                            if (startPositionY <= 0)
                                startPositionY = (int) event.getY();
                            // Positive when the finger moves up. Starting at y 400 and now at 300,
                            // distance is 100, which triggers abort once 100 exceeds MAX_DISTANCE.
                            int distance = (int) (startPositionY - event.getY());
                            if (distance > MAX_DISTANCE) {
                                // Text and background change only when the state flips, not on
                                // every move event.
                                if (!abortRecording) {
                                    audiRecordView.setText(R.string.cancel_recording_notice);
                                    recordingNoticeView.setText(R.string.abort_hint_notice);
                                    recordingNoticeView.setBackgroundResource(R.drawable.red_round_drawable);
                                }
                                abortRecording = true;
                            } else {
                                if (abortRecording) {
                                    audiRecordView.setText(R.string.stop_recording_notice);
                                    recordingNoticeView.setText(R.string.cancel_hint_notice);
                                    recordingNoticeView.setBackgroundResource(0);
                                }
                                abortRecording = false;
                            }
                        }
                        break;
                }
                // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this view for
                // the whole gesture.
                return true;
            }
        });
        inputContainerView = findViewById(R.id.input_container_view);
        inputAppendView = findViewById(R.id.input_append_view);
        emojiInputContainerView = findViewById(R.id.emoji_input_container_view);
        extraInputContainerView = findViewById(R.id.extra_input_container_view);

        // Each emoji category button loads its set into the shared adapter, refreshes it and
        // returns the pager to its first page, so the pager never stays on a page index the new
        // set may lack.
        rl_girl_emoji = (View) findViewById(R.id.rl_girl_emoji);
        rl_girl_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiInputAdapter.loadGirlsEmojis();
                emojiInputAdapter.notifyDataSetChanged();
                emojiInputViewPager.setCurrentItem(0);
            }
        });
        rl_classic_emoji = (View) findViewById(R.id.rl_classic_emoji);
        rl_classic_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiInputAdapter.loadClassicEmojis();
                emojiInputAdapter.notifyDataSetChanged();
                emojiInputViewPager.setCurrentItem(0);
            }
        });
        rl_gif_emoji = findViewById(R.id.rl_git_emoji);
        rl_gif_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiInputAdapter.loadGifEmojis();
                emojiInputAdapter.notifyDataSetChanged();
                emojiInputViewPager.setCurrentItem(0);
            }
        });
        rl_git_baozi = findViewById(R.id.rl_git_baozi);
        rl_git_baozi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiInputAdapter.loadBaoziGifEmojis();
                emojiInputAdapter.notifyDataSetChanged();
                emojiInputViewPager.setCurrentItem(0);
            }
        });
        rl_lolita_emoji = findViewById(R.id.rl_lolita_emoji);
        rl_lolita_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiInputAdapter.loadLoLiTaGifEmojis();
                emojiInputAdapter.notifyDataSetChanged();
                emojiInputViewPager.setCurrentItem(0);
            }
        });
        rl_kuma_emoji = findViewById(R.id.rl_kuma_emoji);
        rl_kuma_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiInputAdapter.loadKuMaGifEmojis();
                emojiInputAdapter.notifyDataSetChanged();
                emojiInputViewPager.setCurrentItem(0);
            }
        });
        rl_evil_emoji = findViewById(R.id.rl_evil_emoji);
        rl_evil_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiInputAdapter.loadEvilGifEmojis();
                emojiInputAdapter.notifyDataSetChanged();
                emojiInputViewPager.setCurrentItem(0);
            }
        });


        emojiInputViewPager = (ViewPager) findViewById(R.id.emoji_input_view_pager);
        emojiInputAdapter = new EmojiInputAdapter(this, getSupportFragmentManager());
        emojiInputViewPager.setAdapter(emojiInputAdapter);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator_view);
        pageIndicator.setViewPager(emojiInputViewPager);
        textEditView = (EditText) findViewById(R.id.text_edit_view);
        textSendView = findViewById(R.id.text_send_view);
        openFileInputView = findViewById(R.id.open_file_input_view);
        emojiSwitchView = (ImageView) findViewById(R.id.emoji_switch_view);
        openFileInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFileInputView();
            }
        });
        // The four extra actions share extraActionsListener, which dispatches on the view id.
        findViewById(R.id.send_photo_taken_view).setOnClickListener(extraActionsListener);
        findViewById(R.id.send_image_choose_view).setOnClickListener(extraActionsListener);
        findViewById(R.id.send_location_view).setOnClickListener(extraActionsListener);
        findViewById(R.id.send_postcard_view).setOnClickListener(extraActionsListener);
        emojiSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiInputView();
            }
        });
        // Touching the text box closes an open emoji or extra panel so the keyboard can take its
        // place, then measures the keyboard height again. Returning false lets the EditText still
        // take focus and place the cursor.
        textEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAppendInputViewShow) {
                    updateEmojiInputView(false);
                    updateFileInputView(false);
                }
                mesaureSoftInputHeight();
                return false;
            }
        });
        textEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With text present the send button replaces the extra-actions button; when the
                // box is empty the extra-actions button comes back.
                if (s.length() > 0) {
                    if (textSendView.getVisibility() != View.VISIBLE) {
                        textSendView.setVisibility(View.VISIBLE);
                        openFileInputView.setVisibility(View.GONE);
                    }
                } else {
                    textSendView.setVisibility(View.GONE);
                    openFileInputView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built over chatMsgs; every later change to the message list is followed
        // by a notify call on this adapter.
        msgListAdapter = new ChatMsgListAdapter(this, chatMsgs);
        recyclerView.setAdapter(msgListAdapter);
        // Needed for the second step of moveToPosition when the target item starts off screen.
        recyclerView.addOnScrollListener(new RecyclerViewListener());

        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.showLog("检测到点击事件了。。。。。");
                toggleEmojiInputView();
            }
        });

        textSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only trimmed, non-empty text is sent; whitespace-only input stays in the box.
                // The box is cleared before sending, whether or not the service is bound.
                String textMsg = textEditView.getText().toString().trim();
                if (!textMsg.isEmpty()) {
                    textEditView.setText("");
                    tryPublishTextMsg(textMsg);
                }
            }
        });
    }

    void hideRecordingView() {
        recordingView.setVisibility(View.GONE);
    }

    /**
     * Resets the hint text and background, because an aborted previous recording may have left the
     * red cancel style on it.
     */
    void showRecordingView() {
        recordingView.setVisibility(View.VISIBLE);
        recordingNoticeView.setText(R.string.cancel_hint_notice);
        recordingNoticeView.setBackgroundResource(0);
    }

    private void turnOffRecording(boolean abortRecording, final long duration) {
        // Guards against a second stop, for example an ACTION_UP after ACTION_CANCEL or after the
        // 60-second automatic stop.
        if (!isRecordingOn) {
            return;
        }
        audiRecordView.setText(R.string.start_recording_notice);
        isRecordingOn = false;
        // The timers are cancelled before the audio manager is released, so the volume poll stops
        // asking a released recorder for levels.
        endSubscription();
        hideRecordingView();
        audioManager.release();
        // Aborted recordings and those under one second (for example 800 ms) are discarded with a
        // Snackbar notice; anything else is uploaded.
        if (abortRecording) {
            Snackbar.make(audiRecordView, R.string.record_canceled_notice, Snackbar.LENGTH_SHORT).show();
        } else if (duration < 1000) {
            Snackbar.make(audiRecordView, R.string.record_too_short_notice, Snackbar.LENGTH_SHORT).show();
        } else {
            // The recorded file is fetched on a new thread, and onNext starts the upload from that
            // thread.
            audioManager.getCurrentFile().subscribeOn(Schedulers.newThread()).subscribe(new Observer<File>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    LogHelper.showWarning(e);
                }

                @Override
                public void onNext(File file) {
                    tryUploadTarget(file, duration);
                }
            });

        }
    }

    private void turnOnRecording(final float x, final float y) {
        audiRecordView.setText(R.string.stop_recording_notice);
        // Stops parent views such as the scroll container from taking over the gesture while the
        // button is held.
        audiRecordView.getParent().requestDisallowInterceptTouchEvent(true);
        isRecordingOn = true;
        audioManager = LocalAudioManager.getInstance(tempFile);
        try {
            // If preparation throws, the method returns before the recording view or timers start.
            // isRecordingOn is already true by then, so the next ACTION_UP still goes through
            // turnOffRecording.
            audioManager.prepareAudio();
        } catch (Exception e) {
            LogHelper.showWarning(e);
            return;
        }
        showRecordingView();
        beginSubscriptions();
        if (recordTimeSubscription != null && !recordTimeSubscription.isUnsubscribed()) {
            recordTimeSubscription.unsubscribe();
        }
        // After 60 seconds, a synthetic ACTION_UP at the original touch point goes through the
        // button's own listener. The automatic stop therefore takes the same path as lifting the
        // finger, including the abort check.
        recordTimeSubscription = Observable.timer(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        long currentTime = System.currentTimeMillis();

                        audiRecordView.dispatchTouchEvent(MotionEvent.obtain(currentTime, currentTime + 50,
                                MotionEvent.ACTION_UP, x, y, 0));
                    }
                });

    }

    private void endSubscription() {
        if (recordTimeSubscription != null && !recordTimeSubscription.isUnsubscribed()) {
            recordTimeSubscription.unsubscribe();
        }
        if (countingDownSubScription != null
                && !countingDownSubScription.isUnsubscribed()) {
            countingDownSubScription.unsubscribe();
        }
        if (waiterSubScription != null
                && !waiterSubScription.isUnsubscribed()) {
            waiterSubScription.unsubscribe();
        }
        if (voiceVolumChangeSubScription != null
                && !voiceVolumChangeSubScription.isUnsubscribed()) {
            voiceVolumChangeSubScription.unsubscribe();
        }
    }

    /**
     * Starts the 50-second wait that triggers the countdown, and the volume poll that starts from
     * the quietest image. Any earlier instance of either timer is cancelled first, so repeated
     * recordings never stack timers.
     */
    private void beginSubscriptions() {
        // 录音50秒后开始10秒倒计时
        if (waiterSubScription != null && !waiterSubScription.isUnsubscribed()) {
            waiterSubScription.unsubscribe();
        }
        waiterSubScription = Observable.timer(50,
                TimeUnit.SECONDS).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                LogHelper.showLog("timer from waiterSubScription " + aLong);
                beginCountingDown();
            }
        });
        // 语音音量变化
        if (voiceVolumChangeSubScription != null
                && !voiceVolumChangeSubScription.isUnsubscribed()) {
            voiceVolumChangeSubScription.unsubscribe();
        }
        Glide.with(this).load(voiceVolumeRes[0]).into(recordingVolumeView);
        voiceVolumChangeSubScription = Observable.interval(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        LogHelper.showLog("interval from voiceVolumChangeSubScription " +
                                aLong);
                        try {
                            Glide.with(ChatPageActivity.this).load(voiceVolumeRes[audioManager.
                                    getVoiceLevel(voiceVolumeRes.length)]).into(recordingVolumeView);
                        } catch (Exception e) {
                            LogHelper.showWarning(e);
                        }
                    }
                });
    }

    /**
     * Shows 10 at once, then the interval ticks once a second with values 0 to 9 because of
     * limit(10), showing 10 - value: 10 after one second, down to 1 after ten. Started at 50
     * seconds, it reaches 1 when the 60-second stop fires. The clamp keeps the text from going
     * below zero.
     */
    private void beginCountingDown() {
        LogHelper.showLog("count down 10 value begin");
        if (countingDownSubScription != null
                && !countingDownSubScription.isUnsubscribed()) {
            countingDownSubScription.unsubscribe();
        }
        recordingNoticeView.setText(String.format(
                getString(R.string.record_time_left_notice), 10));
        countingDownSubScription = Observable.interval(1, TimeUnit.SECONDS)
                .limit(10).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        LogHelper.showLog("interval from countingDownSubScription value " +
                                aLong);
                        int left = (int) (10 - aLong);
                        if (left < 0)
                            left = 0;
                        recordingNoticeView.setText(String.format(
                                getString(R.string.record_time_left_notice), left));
                    }
                });
    }

    /**
     * Uploads the recording, retrying up to three times, and on code "0" sends the first returned
     * result URL as a voice message. The cast binds before the division, so 2500 ms becomes 2
     * seconds. The third argument is the file's last-modified time as a string.
     */
    private void tryUploadTarget(final File target, final long duration) {
        RestManager.getOnlineHandler().uploadFile(
                new TypedFile("*.mp3",
                        target))
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileUploadRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(FileUploadRespBody fileUploadRespBody) {
                        if ("0".equals(fileUploadRespBody.getCode())) {
                            trySendVoiceMsg(fileUploadRespBody.getData().get(0).getResult(), "" +
                                    (int) duration / 1000, "" + target.lastModified());
                        }
                    }
                });
    }

    /**
     * Switches between voice mode and text mode. Leaving voice mode restores the send button only
     * if text is waiting. Entering it hides the keyboard, the text box and the send button.
     */
    private void toggleAudioRecordView() {
        // 隐藏
        if (audiRecordView.getVisibility() == View.VISIBLE) {
            audiRecordView.setVisibility(View.GONE);
            textEditView.setVisibility(View.VISIBLE);
            if (textEditView.getText().toString().length() > 0) {
                textSendView.setVisibility(View.VISIBLE);
                openFileInputView.setVisibility(View.GONE);
            }
        } else {
            HelperUtility.hideSoftIM(this, textEditView);
            audiRecordView.setVisibility(View.VISIBLE);
            textEditView.setVisibility(View.GONE);
            textSendView.setVisibility(View.GONE);
            openFileInputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If a panel is already up, a visible extra panel is closed and the keyboard brought back,
     * while a visible emoji panel is simply swapped for the extra panel. Otherwise voice mode is
     * left first, the panel is sized to the last keyboard height, the keyboard is hidden and the
     * panel is shown after the 100 ms delay in updateFileInputView.
     */
    private void toggleFileInputView() {
        if (isAppendInputViewShow) {
            if (extraInputContainerView.getVisibility() == View.VISIBLE) {
                // 文件输入视图在显示，隐藏它并显示软键盘
                updateFileInputView(false);
                textEditView.requestFocus();
                HelperUtility.showSoftIM(this, textEditView);
                mesaureSoftInputHeight();
            } else {
                extraInputContainerView.setVisibility(View.VISIBLE);
                emojiInputContainerView.setVisibility(View.GONE);
            }
        } else {
            if (audiRecordView.getVisibility() == View.VISIBLE) {
                // 恢复文字输入
                toggleAudioRecordView();
            }
            if (softInputHeight > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout
                        .LayoutParams) inputAppendView.getLayoutParams();
                layoutParams.height = softInputHeight;
                inputAppendView.setLayoutParams(layoutParams);
            }
            // 隐藏文字输入键盘
            HelperUtility.hideSoftIM(this, textEditView);
            // 显示文件输入视图
            updateFileInputView(true);
        }
    }

    /**
     * Measures 200 ms later so the keyboard has time to change the layout. On a 1920 px screen,
     * with the input bar at y 1000 and 120 px tall, the result is 1920 - 1000 - 120 = 800. When
     * the keyboard is closed, the result is whatever space lies below the bar.
     */
    private void mesaureSoftInputHeight() {
        inputContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                inputContainerView.getLocationOnScreen(loc);
                softInputHeight = getResources().getDisplayMetrics().heightPixels - loc[1] -
                        inputContainerView.getMeasuredHeight();
                LogHelper.showLog("measured soft input height is " +
                        softInputHeight);
            }
        }, 200);

    }

    /**
     * Back first closes an open emoji or extra panel and returns focus to the text box; only when
     * neither is visible does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        // 如果输入框架扩展视图在显示，先隐藏
        if (emojiInputContainerView.getVisibility() == View.VISIBLE) {
            updateEmojiInputView(false);
            textEditView.requestFocus();
            mesaureSoftInputHeight();
        } else if (extraInputContainerView.getVisibility() == View.VISIBLE) {
            updateFileInputView(false);
            textEditView.requestFocus();
            mesaureSoftInputHeight();
        } else
            super.onBackPressed();
    }

    /**
     * Mirror of toggleFileInputView for the emoji panel, except that it does not leave voice mode.
     */
    private void toggleEmojiInputView() {
        if (isAppendInputViewShow) {
            if (emojiInputContainerView.getVisibility() == View.VISIBLE) {
                // 表情输入视图在显示，隐藏它并显示软键盘
                updateEmojiInputView(false);
                textEditView.requestFocus();
                HelperUtility.showSoftIM(this, textEditView);
                mesaureSoftInputHeight();
            } else {
                emojiInputContainerView.setVisibility(View.VISIBLE);
                extraInputContainerView.setVisibility(View.GONE);
            }
        } else {
            if (softInputHeight > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout
                        .LayoutParams) inputAppendView.getLayoutParams();
                layoutParams.height = softInputHeight;
                inputAppendView.setLayoutParams(layoutParams);
            }
            HelperUtility.hideSoftIM(this, textEditView);
            updateEmojiInputView(true);
        }
    }

    /**
     * Written only inside the delayed runnables of updateFileInputView and updateEmojiInputView,
     * so it trails the visible state by about 100 ms after a toggle.
     */
    boolean isAppendInputViewShow = false;

    /**
     * Applies the change 100 ms later, after the keyboard hide or show begins; the emoji container
     * is hidden every time, so at most one panel is visible.
     */
    private void updateFileInputView(final boolean show) {
        inputContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAppendInputViewShow = show;
                inputAppendView.setVisibility(show ? View.VISIBLE : View.GONE);
                extraInputContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
                emojiInputContainerView.setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * Same as updateFileInputView with the roles of the two panels swapped.
     */
    private void updateEmojiInputView(final boolean show) {
        inputContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAppendInputViewShow = show;
                inputAppendView.setVisibility(show ? View.VISIBLE : View.GONE);
                emojiInputContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
                extraInputContainerView.setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * Request codes that onActivityResult uses to tell apart the results of the four extra
     * actions.
     */
    final int REQUEST_FOR_IMAGE_CHOOSE = 111;
    final int REQUEST_FOR_CONTACT_CHOOSE = 112;
    final int REQUEST_FOR_LOCATION_CHOOSE = 113;
    final int REQUEST_FOR_CAMERA_CHOOSE = 114;

    View.OnClickListener extraActionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_image_choose_view:
                    Intent i = new Intent(ChatPageActivity.this, LocalImageChooseActivity.class);
                    // Tells the picker to return the chosen paths; onActivityResult reads them
                    // from the paths extra.
                    i.putExtra("result_needed", true);
                    startActivityForResult(i, REQUEST_FOR_IMAGE_CHOOSE);
                    break;
                case R.id.send_location_view:
                    Intent location = new Intent(ChatPageActivity.this, WatchLocationActivity.class);
                    startActivityForResult(location, REQUEST_FOR_LOCATION_CHOOSE);
                    break;
                case R.id.send_postcard_view:
                    Intent contact = new Intent(ChatPageActivity.this, ContactsListActivity.class);
                    // mode 1 starts the contacts list as a picker; onActivityResult reads the
                    // chosen uid.
                    contact.putExtra("mode", 1);
                    startActivityForResult(contact, REQUEST_FOR_CONTACT_CHOOSE);
                    break;
                case R.id.send_photo_taken_view:
                    if (start.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File dirFile = new File(Environment.getExternalStorageDirectory() + PHOTOPATH);

                        if (!dirFile.exists()) {
                            dirFile.mkdirs();// 没有目录时新建目录
                        }

                        // 文件名
                        buffer = null;
                        // The photo is named with the current time in milliseconds plus ".jpg",
                        // and buffer keeps its absolute path for onActivityResult.
                        tempphontname = System.currentTimeMillis() + ".jpg";// 照片命名
                        buffer = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname; // 该照片的绝对路径
                        // EXTRA_OUTPUT makes the camera app write the full image to that file,
                        // which the REQUEST_FOR_CAMERA_CHOOSE branch later reads from buffer.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(buffer)));
                        // 启动照相Intent
                        startActivityForResult(intent, REQUEST_FOR_CAMERA_CHOOSE);
                    }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across recreation; onCreate reads it back.
        outState.putString("buffer", buffer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all four request codes.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_FOR_IMAGE_CHOOSE:
                    final List<String> paths = data.getStringArrayListExtra("paths");
                    // 拿到本地路径，上传
                    HelperUtility.rotateWithCompressImage(paths).subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            List<String> paths = new ArrayList<>();
                            for (File file : files) {
                                paths.add(file.getAbsolutePath());
                            }
                            showProgressView();
                            HelperUtility.uploadLocalPhotos(paths).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<List<String>>() {
                                        @Override
                                        public void onCompleted() {
                                            hideProgressView();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LogHelper.showWarning(e);
                                            hideProgressView();
                                        }

                                        @Override
                                        public void onNext(List<String> strings) {
                                            trySendImgsMsg(strings);
                                        }
                                    });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            LogHelper.showWarning(e);
                        }
                    });
                    break;
                case REQUEST_FOR_CONTACT_CHOOSE:
                    // Looks up the chosen contact locally; with no match, get(0) throws, the
                    // warning is logged and no card is sent.
                    String uid = data.getStringExtra("uid");
                    try {
                        EContact contact = DaoManager.getInstance(this).getSession().getEContactDao()
                                .queryBuilder()
                                .where(EContactDao.Properties.Uid.eq(uid))
                                .limit(1)
                                .list().get(0);
                        trySendPostcardMsg(contact);
                    } catch (Exception e) {
                        LogHelper.showWarning(e);
                    }
                    break;
                case REQUEST_FOR_LOCATION_CHOOSE:
                    // Both extras must be non-empty. The message text is the coordinates, a comma,
                    // then the name: latlng "30.1,120.2" and name "Park" give "30.1,120.2,Park".
                    String address = data.getExtras().getString("name");
                    String latlng = data.getExtras().getString("latlng");
                    if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(latlng)) {
                        tryPublishLocationMsg(latlng + "," + address);
                    }
                    break;
                case REQUEST_FOR_CAMERA_CHOOSE:

                    // Reuses the single-item list with the path saved when the camera was opened,
                    // then runs the same compress, upload and send chain as image choosing.
                    this.paths.clear();
                    this.paths.add(buffer);
                    HelperUtility.rotateWithCompressImage(this.paths).subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            List<String> paths = new ArrayList<>();
                            for (File file : files) {
                                paths.add(file.getAbsolutePath());
                            }
                            HelperUtility.uploadLocalPhotos(paths).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<List<String>>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LogHelper.showWarning(e);
                                        }

                                        @Override
                                        public void onNext(List<String> strings) {
                                            trySendImgsMsg(strings);
                                        }
                                    });

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            LogHelper.showWarning(e);
                        }
                    });

                    break;
            }
        }
    }

    /**
     * Sends one type-3 image message per uploaded URL, using the intent's userPhone as sender.
     * Nothing is sent while the service is unbound.
     */
    private void trySendImgsMsg(List<String> urls) {
        if (null != chatService) {
            for (String url : urls) {
                onPublishChatMsg(new ChatMsgBuilder(ChatPageActivity.this, isGroupChat, userPhone)
                        .inflateContent(getString(R.string.msg_img_notice), 3)
                        .addImgInfo(url, "", "").overrideImgInfo(url).sendTo(targetId).build());
            }
            hideProgressView();
        }
    }


    /**
     * Sends each GIF URL as an image-style message with the emoji notice text and type code 8.
     */
    private void trySendEmojisMsg(List<String> urls, String emoji) {
        if (null != chatService) {
            showProgressView();
            for (String url : urls) {
                onPublishChatMsg(new ChatMsgBuilder(ChatPageActivity.this, isGroupChat, userPhone)
                        .inflateContent(getString(R.string.msg_emoji_notice), 8)
                        .addImgInfo(url, "", "").overrideImgInfo(url).sendTo(targetId).build());
            }
            hideProgressView();
        }
    }

    /**
     * Voice messages use type code 4; duration is sent in whole seconds, as computed in
     * tryUploadTarget.
     */
    private void trySendVoiceMsg(String url, String duration, String size) {
        if (null != chatService) {
            onPublishChatMsg(new ChatMsgBuilder(ChatPageActivity.this, isGroupChat, userPhone)
                    .inflateContent(getString(R.string.msg_voice_notice), 4)
                    .addVoiceInfo(url, duration, size).overrideVoiceInfo(url, duration)
                    .sendTo(targetId).build());
        }
    }

    /**
     * The postcard carries the contact's uid, portrait, ball account and nickname, with type code
     * 7.
     */
    private void trySendPostcardMsg(EContact contact) {
        if (null != chatService) {
            onPublishChatMsg(new ChatMsgBuilder(ChatPageActivity.this, isGroupChat, userPhone)
                    .inflateContent(getString(R.string.msg_postcard_notice), 7)
                    .addCardInfo(contact.getUid(), contact.getPortrait(), contact.getBall_account(), contact.getNickname())
                    .sendTo(targetId)
                    .build());
        }
    }

    /**
     * Location messages use type code 5, with the combined "coordinates,name" string as location
     * info.
     */
    private void tryPublishLocationMsg(String location) {
        if (null != chatService) {
            onPublishChatMsg(new ChatMsgBuilder(ChatPageActivity.this, isGroupChat, userPhone)
                    .inflateContent(getString(R.string.msg_location_notice), 5)
                    .overrideLocationInfo(location)
                    .sendTo(targetId)
                    .build());
        }
    }

    /**
     * Plain text goes out as its own content with type code 2.
     */
    private void tryPublishTextMsg(String textMsg) {
        if (null != chatService) {
            onPublishChatMsg(new ChatMsgBuilder(ChatPageActivity.this, isGroupChat, userPhone)
                    .inflateContent(textMsg, 2)
                    .sendTo(targetId)
                    .build());
        }
    }

    /**
     * Three paths. A message addressed to the current user is shown and stored in the database
     * directly, without the service. A message of type 1 goes to checkStatus. Any other message
     * gets the group nickname if one is set, plus the self uid, and is published. In the last case
     * the list is updated only in onNext, so a failed publish leaves no bubble.
     */
    private void onPublishChatMsg(final EChatMsg chatMsg) {
        if (!SocketChatService.getUid().equals(chatMsg.getReceived_id())) {
            if (chatMsg.getType() == 1) {
                // 先检测好友状态再发送
                checkStatus(chatMsg);
            } else {
                LogHelper.showLog("group_nickName===============>" + group_nickName);
                if (!TextUtils.isEmpty(group_nickName)) {
                    chatMsg.setSend_nickname(group_nickName);
                }
                chatMsg.setSelf_uid(SocketChatService.getUid());
                chatService.onPublishMsg(chatMsg)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogHelper.showWarning(e);
                            }

                            @Override
                            public void onNext(Object o) {
                                chatMsgs.add(chatMsg);
                                msgListAdapter.notifyItemInserted(chatMsgs.size() - 1);
                                moveToPosition(chatMsgs.size() - 1);
                            }
                        });
            }
        } else {
            chatMsg.setSelf_uid(SocketChatService.getUid());
            chatMsgs.add(chatMsg);
            msgListAdapter.notifyItemInserted(chatMsgs.size() - 1);
            moveToPosition(chatMsgs.size() - 1);
            DaoManager.getInstance(this).getSession().getEChatMsgDao().insert(chatMsg);
        }
    }


    /**
     * Sender phone read from the launch intent in onCreate.
     */
    String userPhone;


    /**
     * Asks the server for the relation status between the current user and the receiver. Only
     * status "3" publishes the message and shows it. Statuses "0" and "7" show their own fixed
     * refusal messages. Any other status, a non-"0" response code or a request error shows the
     * generic request-error toast.
     */
    private void checkStatus(final EChatMsg chatMsg) {
        RestManager.getOnlineHandler().getChatStatus(
                "getStatus",
                SocketChatService.getUid(),
                chatMsg.getReceived_id(),
                "1",
                3,
                SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatStatusBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        Toast.makeText(ChatPageActivity.this, R.string.request_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ChatStatusBody chatStatusBody) {
                        if ("0".equals(chatStatusBody.getCode())) {
                            String status = chatStatusBody.getData().getStatus();
                            if ("3".equals(status)) {
                                chatService.onPublishMsg(chatMsg)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<Object>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                LogHelper.showWarning(e);
                                            }

                                            @Override
                                            public void onNext(Object o) {
                                                chatMsgs.add(chatMsg);
                                                msgListAdapter.notifyItemInserted(chatMsgs.size() - 1);
                                                moveToPosition(chatMsgs.size() - 1);
                                            }
                                        });
                            } else if ("0".equals(status)) {
                                Toast.makeText(ChatPageActivity.this, "您已经被对方删除好友，请重新打招呼申请好友。", Toast.LENGTH_SHORT).show();
                            } else if ("7".equals(status)) {
                                Toast.makeText(ChatPageActivity.this, "您已经被对方拉黑，无法发送聊天信息。", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ChatPageActivity.this, R.string.request_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ChatPageActivity.this, R.string.request_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Leaves the chat on the service and stops listening before unbinding. unbindService
        // throws IllegalArgumentException when the connection is not bound, for example if
        // onCreate finished early, so the call is wrapped in a try.
        if (chatService != null) {
            chatService.exitChat();
        }
        if (msgSubscription != null) {
            msgSubscription.unsubscribe();
        }
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
                serviceConnection = null;
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }
        }
        // Both local receivers registered in onCreate are removed here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgClearReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lastMsgUpdateReceiver);
        super.onDestroy();

    }

    @Override
    public void onEmojiChoose(final String emoji, final int group) {
        // emojiUrl is cleared on each pick, so a send carries exactly one URL.
        emojiUrl.clear();
        // Group 1 emojis are free and are inserted into the text box as parsed emoji text. Other
        // groups need isVip: null or empty shows a status-failure toast, "0" offers the VIP
        // dialog, and any other value continues to the GIF lookup.
        if (group != 1) {
            if (TextUtils.isEmpty(isVip)) {
                Toast.makeText(this, getString(R.string.vip_status_fail), Toast.LENGTH_SHORT).show();
                return;
            } else if ("0".equals(isVip)) {
                showAddVipDialog();
                return;
            }
        }
        if (group == 1) {
            textEditView.append(HelperUtility.parseStrEmojis(this, emoji));
        } else {
            LogHelper.showLog("emoji=======>" + emoji + "group=========>" + group);
            // Fetches the GIF catalogue and looks for the first item whose cleaned name appears in
            // the chosen emoji. Groups 2 and 3 strip their own extra words before matching, while
            // groups 4 to 7 only drop "--": a name "ab--cd" matches any emoji string containing
            // "abcd". The first match is sent and the loop ends; with no match nothing is sent,
            // and request errors are ignored.
            RestManager.getIEmojiHandler().loadEmoji("getGIF", SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<EmojiInfoBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(EmojiInfoBody emojiInfoBody) {
                            if ("0".equals(emojiInfoBody.getCode())) {
                                List<EGifController> data = emojiInfoBody.getData();
                                for (EGifController item : data) {
                                    if (group == 2 && emoji.contains(item.getChinese_name().replace("girl", "女孩").replace("--", "").replace(".png", ""))) {
                                        emojiUrl.add(item.getEnglish_url());
                                        trySendEmojisMsg(emojiUrl, emoji);
                                        return;
                                    } else if (group == 3 && emoji.contains(item.getChinese_name().replace("动图", "").replace("动", "").replace("--", "").replace(".png", ""))) {
                                        emojiUrl.add(item.getEnglish_url());
                                        trySendEmojisMsg(emojiUrl, emoji);
                                        return;
                                    } else if (group == 4 && emoji.contains(item.getChinese_name().replace("--", ""))) {
                                        emojiUrl.add(item.getEnglish_url());
                                        trySendEmojisMsg(emojiUrl, emoji);
                                        return;
                                    } else if (group == 5 && emoji.contains(item.getChinese_name().replace("--", ""))) {
                                        emojiUrl.add(item.getEnglish_url());
                                        trySendEmojisMsg(emojiUrl, emoji);
                                        return;
                                    } else if (group == 6 && emoji.contains(item.getChinese_name().replace("--", ""))) {
                                        emojiUrl.add(item.getEnglish_url());
                                        trySendEmojisMsg(emojiUrl, emoji);
                                        return;
                                    } else if (group == 7 && emoji.contains(item.getChinese_name().replace("--", ""))) {
                                        emojiUrl.add(item.getEnglish_url());
                                        trySendEmojisMsg(emojiUrl, emoji);
                                        return;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Offers to open VipInfoActivity; the negative button just closes the dialog.
     */
    private void showAddVipDialog() {
        String msg = "只有VIP用户才能使用特殊表情,是否开通VIP？";
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(ChatPageActivity.this, VipInfoActivity.class);
                        startActivity(i);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }


    /**
     * Sends only the key-down event; that is enough for the EditText to delete one character
     * before the cursor.
     */
    @Override
    public void onDeleteChecked() {
        // 如果是删除键，向输入框发送删除事件
        textEditView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

    }

    /**
     * Applies the new background at once, then saves it under the key "selfUid:targetId". An
     * existing row is updated; otherwise a new row is inserted with a read count of 0. Group chats
     * ignore the change.
     */
    @Override
    public void onChatBgChanged(String path) {
        if (!isGroupChat) {
            updateBgView(path);
            try {
                ELocalSettingDao localSettingDao = DaoManager.getInstance(this).getSession().getELocalSettingDao();
                List<ELocalSetting> localSettings = localSettingDao.queryBuilder()
                        .where(ELocalSettingDao.Properties.Chatid.eq(SocketChatService.getUid() + ":" + targetId))
                        .limit(1)
                        .build()
                        .list();
                if (null != localSettings && localSettings.size() > 0) {
                    ELocalSetting localSetting = localSettings.get(0);
                    localSetting.setChat_bg(path);
                    localSettingDao.update(localSetting);
                } else {
                    ELocalSetting localSetting = new ELocalSetting();
                    localSetting.setChatid(SocketChatService.getUid() + ":" + targetId);
                    localSetting.setChat_bg(path);
                    localSetting.setSpace_read_count(0);
                    localSettingDao.insert(localSetting);
                }
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }

        }
    }

    /**
     * Scrolls to the newest message whenever the last-message refresh broadcast arrives.
     */
    BroadcastReceiver lastMsgUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            moveToPosition(chatMsgs.size() - 1);
        }
    };
    /**
     * VIP flag string from checkVIP; "0" leads to the VIP offer, and it stays null until checkVIP
     * succeeds.
     */
    private String isVip;
    /**
     * Holds the URL of the matched GIF for trySendEmojisMsg; cleared at the start of each
     * onEmojiChoose.
     */
    List<String> emojiUrl = new ArrayList<>();

    void showProgressView() {
    }

    void hideProgressView() {
    }
}
