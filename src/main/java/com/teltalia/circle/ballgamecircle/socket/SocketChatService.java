/*
 * Runs as a sticky background service that keeps one TCP connection for chat and notices, and
 * turns each incoming socket payload into local database rows plus local broadcasts. Startup reads
 * the logged-in account into static fields and registers a connectivity receiver. The service
 * connects only for non-visitor accounts, whenever a network comes up, and re-registers its four
 * app-local receivers after each successful connection. Incoming TcpClient callbacks parse JSON,
 * insert the record, refresh a "latest conversation" row keyed by a chat id, and broadcast a
 * refresh. Outgoing sends go through tcpClient.publish and are stored only after the publish
 * emits. Bound clients mark which chat is open, so that chat's messages are stored as read and
 * pushed through the publish subject.
 */
package com.teltalia.circle.ballgamecircle.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.ChatMsgBuilder;
import com.teltalia.circle.ballgamecircle.model.CommentNotifyData;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EAccountDao;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleNotify;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChat;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsgDao;
import com.teltalia.circle.ballgamecircle.rest.model.SocketResponseBody;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentListResponseDetail;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.util.tcp.FlyWeightData;
import com.teltalia.circle.ballgamecircle.util.tcp.TcpClient;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Acts as its own TcpClient callback target: initSockConnection passes this to connect, so every
 * on...Arrived method below runs when the socket delivers the matching payload.
 */
public class SocketChatService extends Service implements TcpClient.TCPCommunicator {
    /**
     * Created lazily by the first initSockConnection. It stays null for visitor accounts, and the
     * publish paths dereference it without a check, so they assume a connection attempt has
     * already happened.
     */
    TcpClient tcpClient;
    /**
     * Emits only messages whose chat id equals enterChatId, so an open chat screen can append live
     * messages; messages for other chats reach the UI only through the database and broadcasts.
     */
    PublishSubject<EChatMsg> msgPublishSubject = PublishSubject.create();
    /**
     * Holds "uid:peerId" for an open single chat or the bare group id for a group chat. This is
     * the same format onMessageArrived and updateLatestMsg build, so a plain string equals is
     * enough to match.
     */
    String enterChatId;
    NetworkConnectionReceiver networkConnectionReceiver;
    /**
     * Static, so it is filled once by the first connectivity broadcast and reused by every later
     * receiver call.
     */
    static ConnectivityManager connectivityManager;
    /**
     * uid, token and the visitor flag are static so other code can read the current account
     * through the static getters without binding. loadAccount overwrites them only when a
     * logged-in account row exists; otherwise earlier values stay.
     */
    static String uid;
    static String token;
    Gson msgGson;
    /**
     * Boxed so it can be null until an account is loaded; isVisitorLogin() treats null as a
     * visitor, which keeps the socket closed before any login.
     */
    static Boolean isVisitorLogin = null;
    public PublishSubject<EChatMsg> getMsgPublishSubject() {
        return msgPublishSubject;
    }

    static Executor executor = Executors.newCachedThreadPool();

    public static String getUid() {
        return uid;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Returns true when no account has been read yet. For example, with no logged-in row,
     * initSockConnection sees a visitor and never opens a socket.
     */
    public static boolean isVisitorLogin() {
        if (isVisitorLogin == null) {
            return true;
        }
        return isVisitorLogin;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reads the account as early as possible so the static getters hold values before
        // onStartCommand runs.
        loadAccount();
    }

    //登录后重新启动服务时重新读取账号
    private void loadAccount() {
        EAccountDao accountDao = DaoManager.getInstance(this).getSession().getEAccountDao();
        // Takes at most one row flagged as logged in; the query results are the only source for
        // uid, token and the visitor flag.
        List<EAccount> accounts = accountDao.queryBuilder().where(EAccountDao.Properties.Is_login.eq(true)).limit(1).build().list();
        if (accounts != null && accounts.size() > 0) {
            EAccount account = accounts.get(0);
            uid = account.getUid();
            token = account.getToken();
            isVisitorLogin = account.getIs_visit_account();
            LogHelper.showLog("service initial with " + uid);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-read on every start, so starting the service again after a login picks up the new uid
        // and token before any reconnect.
        loadAccount();
        // On the first start only the connectivity receiver is registered, and the connection
        // waits for a network broadcast. Later starts reconnect directly, which drops and reopens
        // any existing socket.
        if (networkConnectionReceiver == null) {
            networkConnectionReceiver = new NetworkConnectionReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkConnectionReceiver, filter);
        } else {
            initSockConnection();
        }
        // START_STICKY lets the system recreate the service after it is killed; onCreate then
        // reloads the account from the database.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder wraps this instance on each bind; clients reach the service through
        // ChatBinder.getService().
        return new ChatBinder(this);
    }

    public void exitChat() {
        enterChatId = null;
    }

    public void enterChat(String targetId, boolean isGroupChat) {
        if (!isGroupChat) {
            // Example: uid "100" entering a chat with "200" stores "100:200", the same id
            // onMessageArrived derives from a type-1 message whose send_id is "200".
            enterChatId = getUid() + ":" + targetId;
        } else {
            enterChatId = targetId;//群时为群ID
        }
    }

    public Gson getMsgGson() {
        if (msgGson == null) {
            // Serializes only fields marked with Gson's Expose annotation; chat messages and
            // socket acks use this instance, while notices use HelperUtility's Gson.
            msgGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return msgGson;
    }

    /**
     * The returned Observable does nothing until subscribed, but the token is stamped on msg
     * immediately, so the JSON carries the current session token.
     */
    public Observable<Object> onPublishMsg(final EChatMsg msg) {
        msg.setToken(getToken());
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                // retry(3) resubscribes to the publish up to three more times on error. delay
                // shifts the success emission by 50 ms on RxJava's computation scheduler; it does
                // not space out the retries.
                tcpClient.publish(getMsgGson().toJson(msg))
                        .retry(3)
                        .delay(50, TimeUnit.MILLISECONDS)
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only errors and onNext reach the caller; completion of the inner
                                // publish is not forwarded, so the outer subscriber never sees
                                // onCompleted.
                                subscriber.onError(e);
                            }

                            @Override
                            public void onNext(Object o) {
                                // The preview row and the stored message are written only after
                                // the publish emits, so a send that fails every retry leaves no
                                // local record.
                                updateLatestMsg(msg, false);
                                DaoManager.getInstance(SocketChatService.this).getSession().getEChatMsgDao().insert(msg);
                                subscriber.onNext(o);
                            }
                        });
            }
        });
    }

    /**
     * One instance is reused for every acknowledgement in onSendResponse, overwriting its fields
     * each time.
     */
    SocketResponseBody socketResponseBody = null;
    /**
     * Forwards a parcelled comment notice from the app to the server over the socket; registered
     * on "status_publish" after each connection.
     */
    BroadcastReceiver commentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommentNotifyData data = intent.getParcelableExtra("data");
            sendCircleNotify(data);
        }
    };

    /**
     * A null notice is ignored. Success and failure are only logged, so a lost notice is not
     * retried beyond what TcpClient itself does.
     */
    void sendCircleNotify(CommentNotifyData notifyData) {
        if (notifyData != null) {
            tcpClient.publish(HelperUtility.getGson().toJson(notifyData)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    LogHelper.showWarning(e);
                }

                @Override
                public void onNext(Object o) {
                    LogHelper.showLog("notify send success");
                }
            });
        }
    }


    /**
     * Announces a newly accepted group member to the group by sending a join notice built from the
     * broadcast's group id and user name.
     */
    BroadcastReceiver groupApplyAcceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //此处建立群招呼
            String targetGroup = intent.getStringExtra("gid");
            String name = intent.getStringExtra("uname");
            onGroupApplyAccepted(targetGroup, name);
        }
    };

    /**
     * Sends the first chat notice to a newly accepted friend. The phone extra is passed to
     * ChatMsgBuilder along with the target uid.
     */
    BroadcastReceiver friendshipAcceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.showLog("收到了添加好友的信息！！！！");
            //此处更新好友的信息
            String targetUid = intent.getStringExtra("uid");
            String userPhone = intent.getStringExtra("userPhone");
            onFriendshipAccepted(targetUid, userPhone);
        }
    };

    /**
     * The creator of a new group announces their own join with their nickname from the stored self
     * info, reusing the accept path.
     */
    BroadcastReceiver groupCreateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String group_name = intent.getStringExtra("group_name");
            onGroupApplyAccepted(intent.getStringExtra("gid"), HelperUtility.loadSelfInfo(context).getNickname());
        }
    };


    private void onFriendshipAccepted(String targetUid, String userPhone) {
        // Builds a single-chat message (false selects single) from a fixed notice string and info
        // type 2, addressed to the new friend.
        final EChatMsg msg = new ChatMsgBuilder(SocketChatService.this, false, userPhone)
                .inflateContent(getString(R.string.begin_chat_notice), 2)
                .sendTo(targetUid)
                .build();
        // Unlike the other sends, this publish has no retry or delay, so one failure only logs a
        // warning and nothing is stored.
        tcpClient.publish(getMsgGson().toJson(msg))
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
                        updateLatestMsg(msg, false);
                        DaoManager.getInstance(SocketChatService.this).getSession().getEChatMsgDao().insert(msg);
                    }
                });
    }

    //招呼内容
    @Override
    public void onInvitationArrived(String msg) {
        // Handles several system feeds that share the chat message shape. Each one is stored as a
        // message and shown as one preview row per feed.
        EChatMsg chatMsg = getMsgGson().fromJson(msg, EChatMsg.class);
        chatMsg.setLocal_send_time(DateUtils.getCurrentTime());
        // New system notices are stored with read_status 1, the value the friend-notice handler
        // marks as unread.
        chatMsg.setRead_status(1);
        chatMsg.setSelf_uid(getUid());
        DaoManager.getInstance(this).getSession().getEChatMsgDao().insert(chatMsg);
        String chatId = null;
        // Type groups map onto fixed per-user conversation ids. For example, uid "100" with type
        // 16 or 17 updates the row "100liveSports"; types 14 and 15 share "100invitation".
        if (chatMsg.getType() == 14 || chatMsg.getType() == 15) {
            chatId = getUid() + "invitation";
        } else if (chatMsg.getType() == 16 || chatMsg.getType() == 17) {
            chatId = getUid() + "liveSports";
        } else if (chatMsg.getType() == 19) {
            chatId = getUid() + "ballParkComment";
        } else if (chatMsg.getType() == 21 || chatMsg.getType() == 22) {
            chatId = getUid() + "coachPlatform";
        } else if (chatMsg.getType() == 20) {
            chatId = getUid() + "knowledgeNote";
        }

        ELatestChatMsgDao latestChatMsgDao = DaoManager.getInstance(this).getSession().getELatestChatMsgDao();
        ELatestChatMsg target = latestChatMsgDao.load(chatId);
        // An existing row for the feed is updated in place, so each feed keeps exactly one preview
        // row per chat id.
        if (target == null) {
            target = new ELatestChatMsg();
        }

        target.setSelf_id(getUid());
        target.setLocal_send_time(chatMsg.getLocal_send_time());
        target.setUser_nickname(chatMsg.getUser_nickname());
        target.setUser_img(chatMsg.getUser_img());
        target.setUser_id(chatMsg.getUser_id());
        target.setType(chatMsg.getType());
        target.setStatus(chatMsg.getStatus());
        target.setChat_id(chatId);
        // Every new notice resets the pinned flag to 0 on this row.
        target.setIsTop(0l);
        latestChatMsgDao.insertOrReplace(target);
        // Tells the conversation list to reload its preview rows.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_last_msg"));
    }

    @Override
    public void onLittleSecretaryNotifyArrived(String msg) {
        EChatMsg chatMsg = getMsgGson().fromJson(msg, EChatMsg.class);
        chatMsg.setLocal_send_time(DateUtils.getCurrentTime());
        chatMsg.setRead_status(1);
        chatMsg.setSelf_uid(getUid());
        // Every notice of this kind is stored, but only types 30 and 32 update the "uid + vip"
        // preview row; other types stay only in the message table.
        DaoManager.getInstance(this).getSession().getEChatMsgDao().insert(chatMsg);
        if (chatMsg.getType() == 30 || chatMsg.getType() == 32) {

            String chatId = getUid() + "vip";
            ELatestChatMsgDao latestChatMsgDao = DaoManager.getInstance(this).getSession().getELatestChatMsgDao();
            ELatestChatMsg target = latestChatMsgDao.load(chatId);
            if (target == null) {
                target = new ELatestChatMsg();
            }

            target.setSelf_id(getUid());
            target.setLocal_send_time(chatMsg.getLocal_send_time());
            target.setType(chatMsg.getType());
            // Type 30 copies the order and gift fields and type 32 copies the msg fields. Fields
            // of the other kind keep whatever an earlier notice left on the shared row.
            if (chatMsg.getType() == 30) {
                target.setVip_type(chatMsg.getVip_type());
                target.setOrder_id(chatMsg.getOrder_id());
                target.setGift_id(chatMsg.getGift_id());
                target.setBuy_type(chatMsg.getBuy_type());
            } else if (chatMsg.getType() == 32) {
                target.setMsg_id(chatMsg.getMsg_id());
                target.setMsg_name(chatMsg.getMsg_name());
                target.setMsg_type(chatMsg.getMsg_type());

            }
            target.setChat_id(chatId);
            target.setIsTop(0l);
            latestChatMsgDao.insertOrReplace(target);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_last_msg"));

        }
    }

    @Override
    public void onMessageArrived(String msg) {
        // Any parse or database exception is logged and the message is dropped, so one bad payload
        // cannot stop the socket callback.
        try {
            LogHelper.showLog("msg received success");
            EChatMsg chatMsg = getMsgGson().fromJson(msg, EChatMsg.class);
            // Type 1 means a single chat here. Single chats key on "uid:send_id", so a message
            // from "200" to "100" lands in "100:200"; any other type keys on received_id, the
            // group id.
            boolean isSingleChat = (1 - chatMsg.getType() == 0);
            String chatid;
            if (isSingleChat) {
                chatid = getUid() + ":" + chatMsg.getSend_id();
            } else {
                chatid = chatMsg.getReceived_id();
            }
            // Messages for the chat currently open are stored read (0); all others are stored with
            // 1, so unread counts exclude what the user is looking at.
            if (TextUtils.isEmpty(enterChatId) || !enterChatId.equals(chatid)) {
                chatMsg.setRead_status(1);
            } else {
                chatMsg.setRead_status(0);
            }
            chatMsg.setSelf_uid(getUid());
            chatMsg.inflateLocalTime();
            if (!isSingleChat) {//如果是群消息且接收不到，则校验群存在性并进行刷新
                // A group message for a group not in the local circle table triggers a group list
                // refresh, but the message itself is still stored.
                if (!checkCircleExistence(chatMsg.getReceived_id())) {//群不存在
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_groups"));
                }
            }
            // Insert comes before the publish subject emits, so a chat screen reacting to the
            // emission already finds the row in the database.
            DaoManager.getInstance(this).getSession().getEChatMsgDao().insert(chatMsg);
            if (enterChatId != null && enterChatId.equals(chatid)) {
                msgPublishSubject.onNext(chatMsg);
            }
            // fromReceived is true, so the preview is keyed by the sender and takes the sender's
            // portrait and nickname.
            updateLatestMsg(chatMsg, true);
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    private boolean checkCircleExistence(String received_id) {
        try {
            // An empty result makes get(0) throw; that exception is caught and the method returns
            // false, the same as a missing row.
            ECircle one = DaoManager.getInstance(this).getSession().getECircleDao().queryBuilder().where(ECircleDao.Properties.G_id.eq(received_id)).limit(1).list().get(0);
            if (one != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private void onGroupApplyAccepted(String targetGroup, String name) {
        // Builds a group message (true) with the member-join string filled with the member's name
        // and info type 2, sent to the group id.
        final EChatMsg msg = new ChatMsgBuilder(SocketChatService.this, true, null)
                .inflateContent(String.format(getString(R.string.member_join_notice), name), 2)
                .sendTo(targetGroup)
                .build();
        tcpClient.publish(getMsgGson().toJson(msg))
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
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
                        // As with other sends, the local preview and the stored copy are written
                        // only after a successful publish emission.
                        updateLatestMsg(msg, false);
                        DaoManager.getInstance(SocketChatService.this).getSession().getEChatMsgDao().insert(msg);
                    }
                });
    }


    @Override
    public void onGroupJoinNotifyArrived(String msg, String group_name) {
        // Only notices with an empty group_name are handled; a non-empty group_name skips the
        // payload entirely.
        if (TextUtils.isEmpty(group_name)) {
            try {
                LogHelper.showLog("group join notify received");
                // Join notices are stored in the extra-chat table, not the chat message table. The
                // preview text combines the joining user's nickname with the group nickname.
                EExtraChat extraChat = HelperUtility.getGson().fromJson(msg, EExtraChat.class);
                extraChat.setRead_status(1);
                extraChat.setLocal_send_time(DateUtils.getCurrentTime());
                extraChat.setSelf_uid(getUid());
                DaoManager.getInstance(this).getSession().getEExtraChatDao().insert(extraChat);
                updateNotifyLatestMsg(extraChat.getType(), String.format(getString(R.string.group_join_info_notice), extraChat.getUser_nickname(), extraChat.getGroup_nickname()));
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }
        }
    }

    @Override
    public void onChangeGroupLeaderNotifyArrived(String msg) {
        try {
            LogHelper.showLog("group leader change notify received");
            // Leader changes are stored like join notices; the preview text is a fixed string and
            // carries no names.
            EExtraChat extraChat = HelperUtility.getGson().fromJson(msg, EExtraChat.class);
            extraChat.setRead_status(1);
            extraChat.setLocal_send_time(DateUtils.getCurrentTime());
            extraChat.setSelf_uid(getUid());
            DaoManager.getInstance(this).getSession().getEExtraChatDao().insert(extraChat);
            updateNotifyLatestMsg(extraChat.getType(), getString(R.string.group_leader_change_notice));
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    /**
     * Keeps one preview row per notice type. For example, type 7 reads and writes the row
     * "type:7", creating it with that id and type when absent.
     */
    private void updateNotifyLatestMsg(Integer type, String info) {

        String chatid = "type:" + type;
        //更新或创建最新会话
        ELatestChatMsgDao latestChatMsgDao = DaoManager.getInstance(this).getSession().getELatestChatMsgDao();
        ELatestChatMsg target = latestChatMsgDao.load(chatid);
        if (target == null) {
            target = new ELatestChatMsg();
            target.setChat_id(chatid);
            target.setType(type);
        }

        target.setSelf_id(getUid());
        target.setInfo_text(info);
        // Uses the current wall-clock time rather than a time from the payload, so the row sorts
        // as the newest conversation.
        target.setLocal_send_time(new Date().getTime());
        target.setIsTop(0l);
        latestChatMsgDao.insertOrReplace(target);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_last_msg"));
    }

    /**
     * Builds the chat id the same way onMessageArrived and enterChat do. fromReceived picks the
     * peer for single chats: the sender on receive, the recipient on send.
     */
    private void updateLatestMsg(EChatMsg chatMsg, boolean fromReceived) {
        boolean isSingleChat = (1 - chatMsg.getType() == 0);
        String chatid;
        if (isSingleChat) {
            // Example: uid "100" sending to "200" gives "100:200"; receiving from "200" also gives
            // "100:200", so both directions share one row.
            chatid = getUid() + ":" + (fromReceived ? chatMsg.getSend_id() : chatMsg.getReceived_id());
        } else {
            chatid = chatMsg.getReceived_id();
        }
        //更新或创建最新会话
        ELatestChatMsgDao latestChatMsgDao = DaoManager.getInstance(this).getSession().getELatestChatMsgDao();
        ELatestChatMsg target = latestChatMsgDao.load(chatid);
        // An existing row keeps its id, pinned flag and other stored data, and only the preview
        // fields change. A new row is filled from the message by inflateData and starts unpinned.
        if (target != null) {
            // Group previews are prefixed with the sender, e.g. "Ann: hello"; single chats show
            // the text alone.
            target.setInfo_text(isSingleChat ? chatMsg.getInfo_text() : chatMsg.getSend_nickname() + ": " + chatMsg.getInfo_text());
            target.setInfo_type(chatMsg.getInfo_type());
            target.setSelf_id(getUid());
            if (fromReceived) {
                // The phone hash is taken only from received messages, since an outgoing message's
                // hash would describe the user themself.
                target.setMd5Phone(chatMsg.getMd5Phone());
            }
            target.setClientMsgId(chatMsg.getClientMsgId());

            target.setLocal_send_time(chatMsg.getLocal_send_time());
        } else {
            target = new ELatestChatMsg();
            target.setIsTop(0l);
            target.setChat_id(chatid);
            target.inflateData(chatMsg);
            if (fromReceived) {
                target.setMd5Phone(chatMsg.getMd5Phone());
            }
            target.setSelf_id(getUid());
            target.setInfo_text(isSingleChat ? chatMsg.getInfo_text() : chatMsg.getSend_nickname() + ": " + chatMsg.getInfo_text());
        }
        //对目标头像进行赋值
        if (isSingleChat) {
            if (fromReceived) {
                target.setSend_img(chatMsg.getSend_img());
                target.setSend_nickname(chatMsg.getSend_nickname());
            } else {
                // For outgoing single messages the peer's portrait and nickname come from the
                // contact table, but only when the row lacks either one, so existing values are
                // not overwritten.
                if (TextUtils.isEmpty(target.getSend_nickname()) || TextUtils.isEmpty(target.getSend_img())) {
                    List<EContact> contacts = DaoManager.getInstance(this).getSession()
                            .getEContactDao().queryBuilder().where(EContactDao.Properties.Uid.eq(chatMsg.getReceived_id()))
                            .limit(1).build().list();
                    if (contacts != null && contacts.size() > 0) {
                        target.setSend_img(contacts.get(0).getPortrait());
                        target.setSend_nickname(contacts.get(0).getNickname());
                    }
                }
            }
        } else {
            // Group rows always show the group's image and name from the message, not the
            // sender's.
            target.setSend_img(chatMsg.getChat_img());
            target.setSend_nickname(chatMsg.getChat_name());
        }


        //更新最新的消息Notice
        if (4 - chatMsg.getInfo_type() == 0) {
            target.setInfo_text(getString(R.string.msg_voice_notice));
            // When the voice duration is missing it is copied from sound_length on the message
            // object; the message is not saved again here.
            if (chatMsg.getVoice_duration() == null) {
                chatMsg.setVoice_duration(chatMsg.getSound_length());
            }
        } else if (3 - chatMsg.getInfo_type() == 0) {
            target.setInfo_text(getString(R.string.msg_img_notice));
        } else if (8 - chatMsg.getInfo_type() == 0) {
            target.setInfo_text(getString(R.string.msg_emoji_notice));
        } else if (6 - chatMsg.getInfo_type() == 0) {
            target.setInfo_text(getString(R.string.msg_knowledge_notice));
        } else if (5 - chatMsg.getInfo_type() == 0) {
            target.setInfo_text(getString(R.string.msg_location_notice));
        }
        // insertOrReplace covers both the new and existing cases, keyed by chat_id.
        latestChatMsgDao.insertOrReplace(target);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_last_msg"));
    }

    @Override
    public void onCommentNotifyArrived(String msg) {
        try {
            LogHelper.showLog("comment notification received");
            // Each comment notice raises a counter in the first local settings row, or creates
            // that row with count 1 when the table is empty.
            ECircleNotify circleNotify = HelperUtility.getGson().fromJson(msg, ECircleNotify.class);

            ELocalSettingDao eLocalSettingDao = DaoManager.getInstance(this).getSession().getELocalSettingDao();
            List<ELocalSetting> eLocalSettings = eLocalSettingDao.loadAll();
            Integer space_read_count;
            if (eLocalSettings != null && eLocalSettings.size() > 0) {
                ELocalSetting eLocalSetting = eLocalSettings.get(0);
                space_read_count = eLocalSetting.getSpace_read_count();
                // Example: a stored count of 4 becomes 5 and is written back. The count is
                // unboxed, so the stored value must be non-null.
                space_read_count++;
                eLocalSetting.setSpace_read_count(space_read_count);
                eLocalSettingDao.insertOrReplace(eLocalSetting);

            } else {
                ELocalSetting eLocalSetting = new ELocalSetting();
                eLocalSetting.setSpace_read_count(1);
                eLocalSettingDao.insertOrReplace(eLocalSetting);

            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.friendscircle.utility.space_read_done"));

            // The notice is stored even when the related post is not cached locally.
            DaoManager.getInstance(this).getSession().getECircleNotifyDao().insert(circleNotify);

            final String fid = circleNotify.getF_id();
            final ESpaceMsgDao spaceMsgDao = DaoManager.getInstance(this).getSession().getESpaceMsgDao();
            // Only a post already cached by f_id is refreshed; with no cached post, no comments
            // are fetched and no status_comment broadcast is sent.
            List<ESpaceMsg> spaceMsgs = spaceMsgDao.queryBuilder().where(ESpaceMsgDao.Properties.F_id.eq(fid)).limit(1).build().list();
            if (spaceMsgs != null && spaceMsgs.size() > 0) {
                final ESpaceMsg spaceMsg = spaceMsgs.get(0);
                // Fetches the post's full comment list on the io scheduler and handles it on the
                // main thread, replacing the cached comments when the response code is "0".
                RestManager.getSpaceFetcher().loadTargetComments("getCommentByF_ID", fid, getUid(), getToken())
                        .retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommentListResponseDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(CommentListResponseDetail commentListResponseDetail) {
                        if ("0".equals(commentListResponseDetail.getCode())) {
                            spaceMsg.updateComments(commentListResponseDetail.getData());
                            spaceMsgDao.update(spaceMsg);
                            Intent i = new Intent("com.friendscircle.utility.status_comment");
                            i.putExtra("mid", spaceMsg.getF_id());
                            // This broadcast carries the post id in "mid", so a listener can tell
                            // which post changed.
                            LocalBroadcastManager.getInstance(SocketChatService.this).sendBroadcast(i);
                        }
                    }
                });
                // Sent right away, before the fetch completes and without an id, so listeners
                // redraw once now and again when the refreshed comments arrive.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.friendscircle.utility.status_comment"));
            }
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    @Override
    public void onFriendshipNotifyArrived(String msg) {
        // Friend notices use insertOrReplace, so a repeated notice with the same key overwrites
        // the earlier row instead of adding one.
        EFriendMsg eFriendMsg = HelperUtility.getGson().fromJson(msg, EFriendMsg.class);
        eFriendMsg.setSelf_uid(getUid());
        eFriendMsg.setRead_status(1);//未读
        // Each stored request starts with add_friend 0 and read_status 1, the unread value named
        // in the comment above.
        eFriendMsg.setAdd_friend(0);
        LogHelper.showLog(eFriendMsg.toString());
        DaoManager.getInstance(this).getSession().getEFriendMsgDao().insertOrReplace(eFriendMsg);
        LogHelper.showLog("BRODCAST_CONTACTS_REFRESH_ACTION :" + msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.friendscircle.utility.refresh_contacts"));
    }

    @Override
    public void onConnectionLost() {
        if (tcpClient != null) {
            tcpClient.disconnect();
        }
    }

    @Override
    public void onForceLogout() {
        if (tcpClient != null) {
            tcpClient.disconnect();

        }
        Intent i = new Intent(HelperUtility.ACTION_LOGOUT_ACTION);
        i.putExtra("off_line", true);
        i.putExtra("showToast", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    public void onSendResponse(FlyWeightData data) {
        if (socketResponseBody == null) {
            socketResponseBody = new SocketResponseBody();
        }
        socketResponseBody.setType("3");
        socketResponseBody.setFlag(data.getSend_time());
        String send_id = data.getSend_id();
        // An empty sender becomes an empty user id rather than null, so the field is still set on
        // the reused body.
        if (TextUtils.isEmpty(send_id)) {
            socketResponseBody.setUser_id("");
        } else {
            socketResponseBody.setUser_id(send_id);//通知谁
        }
        // The ack carries the client message id when present; otherwise it carries the payload
        // type as text, e.g. type 1 becomes "1".
        if (TextUtils.isEmpty(data.getClientMsgId())) {
            socketResponseBody.setReceived_type("" + data.getType());

        } else {
            socketResponseBody.setReceived_type(data.getClientMsgId());
        }
        tcpClient.publish(getMsgGson().toJson(socketResponseBody))
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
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
                        LogHelper.showLog("通知服务器信息接收成功");
                    }
                });
    }

    @Override
    public void onReConnect() {
        initSockConnection();
    }

    @Override
    public void onDestroy() {
        // Unregisters the local receivers that a successful connection registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(friendshipAcceptReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupApplyAcceptReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupCreateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commentActionReceiver);
        // Tells the app the user is offline, with no showToast extra.
        Intent i = new Intent(HelperUtility.ACTION_LOGOUT_ACTION);
        i.putExtra("off_line", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        // Pairs with the registerReceiver in onStartCommand, which ran before this service could
        // be destroyed.
        unregisterReceiver(networkConnectionReceiver);

        if (tcpClient != null) {
            tcpClient.disconnect();

        }

        super.onDestroy();
    }

    /**
     * Reconnects whenever either mobile or Wi-Fi reports connected. Each such broadcast drops and
     * reopens the socket, and an outage only logs.
     */
    class NetworkConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityManager == null)
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // a device may lack one of the two network types
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                LogHelper.showLog("network unavailable");
            } else {
                initSockConnection();
            }
        }
    }

    private void initSockConnection() {

        // Visitor accounts, and the state before any account is loaded, never open a socket.
        if (!isVisitorLogin()) {
            if (tcpClient == null) {
                tcpClient = new TcpClient();
            } else {
                // Reusing the client means dropping its current connection first, so only one
                // connection is kept.
                tcpClient.disconnect();
            }
            // retry(3) resubscribes to connect up to three more times on error. The 100 ms delay
            // applies to the success emission, and handling moves to the main thread.
            tcpClient.connect(RestManager.SOCKET_URL, RestManager.SOCKET_PORT, this)
                    .retry(3)
                    .delay(100, TimeUnit.MILLISECONDS)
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
                            LogHelper.showLog("connect success");
                            // Unregistering before registering keeps each receiver registered
                            // once, even after repeated reconnects.
                            LocalBroadcastManager.getInstance(SocketChatService.this).unregisterReceiver(commentActionReceiver);
                            LocalBroadcastManager.getInstance(SocketChatService.this).unregisterReceiver(friendshipAcceptReceiver);
                            LocalBroadcastManager.getInstance(SocketChatService.this).unregisterReceiver(groupApplyAcceptReceiver);
                            LocalBroadcastManager.getInstance(SocketChatService.this).unregisterReceiver(groupCreateReceiver);
                            LocalBroadcastManager.getInstance(SocketChatService.this).registerReceiver(commentActionReceiver, new IntentFilter("com.friendscircle.utility.status_publish"));
                            LocalBroadcastManager.getInstance(SocketChatService.this).registerReceiver(friendshipAcceptReceiver, new IntentFilter("com.friendscircle.utility.accept_friendship"));
                            LocalBroadcastManager.getInstance(SocketChatService.this).registerReceiver(groupApplyAcceptReceiver, new IntentFilter("com.friendscircle.utility.accept_groupapply"));
                            LocalBroadcastManager.getInstance(SocketChatService.this).registerReceiver(groupCreateReceiver, new IntentFilter("com.friendscircle.utility.create_group"));
                        }
                    });
        }

    }

    /**
     * Returned from onBind; gives bound components direct access to this service instance for
     * enterChat, exitChat, onPublishMsg and the publish subject.
     */
    public class ChatBinder extends Binder {
        SocketChatService service;

        public ChatBinder(SocketChatService chatService) {
            service = chatService;
        }

        public SocketChatService getService() {
            return service;
        }
    }
}
