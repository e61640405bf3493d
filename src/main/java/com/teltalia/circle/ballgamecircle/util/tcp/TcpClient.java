/*
 * Keeps one TCP connection to the chat server, writes length-prefixed UTF-8 JSON frames to it and
 * dispatches incoming JSON messages to a TCPCommunicator by type. connect opens the socket and
 * starts a reader thread (hauntingMsg), which opens the streams, sends the registration frame and
 * then loops reading; the server's register reply starts a 30-second ping timer. socket and writer
 * are static, so every instance and the static sendPic share one connection, while in, listener,
 * runFlag and the ping subscription are per instance. Sends fail until the reader thread has
 * created writer. When the read loop ends, the streams and socket are closed and onConnectionLost
 * is called.
 */
package com.teltalia.circle.ballgamecircle.util.tcp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltalia.circle.ballgamecircle.model.IMSG_RESPONSE_TYPE;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class TcpClient {

    /**
     * Static and shared with sendPic; null until connect, or a send or ping reconnect, opens it,
     * and set back to null by closeSilently.
     */
    static Socket socket;

    /**
     * Controls the read loop in hauntingMsg; cleared by disconnect or by a read IOException.
     */
    boolean runFlag = false;

    DataInputStream in;

    /**
     * Static output stream used by every send; created by hauntingMsg or on reconnect, and nulled
     * by closeSilently.
     */
    static DataOutputStream writer;

    TCPCommunicator listener;

    /**
     * Cached pool behind the schedulers of connect, the sends and the ping timer, so blocking
     * socket calls run off the caller's thread.
     */
    static Executor executor = Executors.newCachedThreadPool();

    /**
     * Ping timer started by schedulePing; unsubscribed in closeSilently.
     */
    Subscription heartBeatingSubscription;

    /**
     * Message callbacks run on the reader thread and onReConnect on the ping thread, so a slow
     * callback delays reading of later messages.
     */
    public interface TCPCommunicator {
        void onMessageArrived(final String message);

        void onSendResponse(final FlyWeightData response);

        void onCommentNotifyArrived(final String comment);

        void onFriendshipNotifyArrived(final String friendship);

        void onGroupJoinNotifyArrived(final String group, final String copyText);

        void onInvitationArrived(final String invitation);

        void onLittleSecretaryNotifyArrived(String invitation);

        void onChangeGroupLeaderNotifyArrived(String invitation);

        void onConnectionLost();

        void onForceLogout();

        void onReConnect();
    }

    /**
     * Emits one null item once the socket is open and the reader thread is started; writer is not
     * ready yet at that point, since hauntingMsg creates it on that thread.
     */
    public Observable<Object> connect(final String hostIP, final int port, final TCPCommunicator communicator) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    // A null communicator fails the observable through the catch below instead of
                    // throwing to the caller.
                    if (communicator == null) {
                        throw new RuntimeException("communicator must not be null");
                    }
                    listener = communicator;
                    socket = new Socket(hostIP,port);
                    socket.setKeepAlive(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            hauntingMsg();
                        }
                    }).start();
                    subscriber.onNext(null);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(executor));
    }

    /**
     * Static send for callers without an instance; unlike publish it never reconnects and fails
     * whenever writer is null.
     */
    public static Observable<Object> sendPic(final String msg) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    if (writer == null) {
                        throw new RuntimeException("connection close error");
                    }
                    LogHelper.showLog("send msg is " + msg);
                    byte[] msgByte = msg.getBytes("UTF-8");
                    System.out.print("length:" + msgByte.length);
                    // The frame header is the payload's UTF-8 byte count as 4 big-endian bytes,
                    // e.g. 300 bytes gives 0x00 0x00 0x01 0x2C.
                    byte byte1 = (byte) ((msgByte.length >> 24) & 0xFF);
                    byte byte2 = (byte) ((msgByte.length >> 16) & 0xFF);
                    byte byte3 = (byte) ((msgByte.length >> 8) & 0xFF);
                    byte byte4 = (byte) ((msgByte.length >> 0) & 0xFF);

                    byte[] headerByte = new byte[4];
                    headerByte[0] = byte1;
                    headerByte[1] = byte2;
                    headerByte[2] = byte3;
                    headerByte[3] = byte4;
                    // Header and payload go into one array so a single write sends the whole
                    // frame.
                    final byte[] sendByte = byteMerger(headerByte, msgByte);

                    writer.write(sendByte);
                    writer.flush();
                    subscriber.onNext(null);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(executor));
    }
    /**
     * Frames msg like sendPic. Because writer is checked first, the reconnect branch below runs
     * only when socket is null while writer is still set; it then opens a socket to
     * RestManager.SOCKET_URL and SOCKET_PORT and replaces writer before writing.
     */
    public Observable<Object> publish(final String msg) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    if (writer == null) {
                        throw new RuntimeException("connection close error");
                    }
                    LogHelper.showLog("send msg is " + msg);
                    byte[] msgByte = msg.getBytes("UTF-8");
                    System.out.print("length:" + msgByte.length);
                    byte byte1 = (byte) ((msgByte.length >> 24) & 0xFF);
                    byte byte2 = (byte) ((msgByte.length >> 16) & 0xFF);
                    byte byte3 = (byte) ((msgByte.length >> 8) & 0xFF);
                    byte byte4 = (byte) ((msgByte.length >> 0) & 0xFF);

                    byte[] headerByte = new byte[4];
                    headerByte[0] = byte1;
                    headerByte[1] = byte2;
                    headerByte[2] = byte3;
                    headerByte[3] = byte4;
                    final byte[] sendByte = byteMerger(headerByte, msgByte);

                    if (socket != null) {
                        writer.write(sendByte);
                        writer.flush();
                    } else {
                        socket = new Socket(RestManager.SOCKET_URL, RestManager.SOCKET_PORT);
                        socket.setKeepAlive(true);
                        writer = new DataOutputStream(socket.getOutputStream());
                        writer.write(sendByte);
                        writer.flush();
                    }
                    subscriber.onNext(null);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(executor));
    }

    /**
     * Concatenates bt1 then bt2 into a new array, e.g. 4 header bytes and 10 payload bytes give
     * 14.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Shuts the input side and clears runFlag so the read loop exits; cleanup and onConnectionLost
     * then happen on the reader thread. If socket is null, the exception is only logged.
     */
    public void disconnect() {
        try {
            socket.shutdownInput();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        runFlag = false;
    }


    /**
     * Reader thread body started by connect: it opens both streams, sends the registration, then
     * polls the input until runFlag is false or a read fails.
     */
    void hauntingMsg() {
        try {
            in = new DataInputStream(socket.getInputStream());
            writer = new DataOutputStream(socket.getOutputStream());
        } catch (final Exception e) {
            LogHelper.showWarning(e);
            runFlag = false;
        }
        // Registration is written on its own thread, so the loop below starts reading at once and
        // can receive the server's register reply.
        registerUser();
        runFlag = true;
        while (runFlag) {
            try {
                // available() reports only bytes already buffered; when it is 0 the loop goes
                // round again without blocking.
                final int length = in.available();
                if (length <= 0) {
                    continue;
                }
                // Reads exactly the bytes available now, so one chunk may hold several messages,
                // or only part of one.
                final byte[] buf = new byte[length];
                in.readFully(buf);
                final String response = new String(buf,"UTF-8");
                if (!TextUtils.isEmpty(response)) {
                    LogHelper.showLog("response: " + response);
                    // Any bytes before the first '{' or after the last '}' are dropped before the
                    // chunk is split.
                    final int jsonStart = response.indexOf("{");
                    final int jsonEnd = response.lastIndexOf("}");
                    // chunks without a complete JSON object are skipped
                    final String msgResp = jsonStart != -1 && jsonEnd > jsonStart
                            ? response.substring(jsonStart, jsonEnd + 1) : "";
                    if (!TextUtils.isEmpty(msgResp)) {
                        LogHelper.showLog("receiverd: " + msgResp);
                        final List<String> result = new ArrayList<>();
                        int beginIndex = -1;
                        int endIndex = -1;
                        String parseMsg = msgResp;
                        // Cuts msgResp into pieces that each run from a '{' to the first '}' after
                        // the previous cut, e.g. '{a}{b}' gives '{a}' and '{b}'; the loop stops
                        // when no '{' or no '}' remains.
                        while (true) {
                            beginIndex = parseMsg.indexOf("{");
                            if (beginIndex != - 1) {
                                endIndex = parseMsg.indexOf("}");
                                if (endIndex != - 1) {
                                    result.add(parseMsg.substring(beginIndex, endIndex + 1));
                                    parseMsg = parseMsg.substring(endIndex + 1);
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        for(final String msg : result) {
                            LogHelper.showLog("to be parsed msg : " + msg);
                            FlyWeightData data;
                            // A piece that doesn't parse as FlyWeightData is logged and skipped,
                            // and the remaining pieces of the chunk are still handled.
                            try {
                                data = HelperUtility.getGson().fromJson(msg, FlyWeightData.class);
                            } catch (final Exception e) {
                                LogHelper.showWarning(e);
                                continue;
                            }
                            LogHelper.showLog("receiverd type " + data.getType());
                            // reply
                            if (IMSG_RESPONSE_TYPE.TYPE_MSG_ACK != data.getType() && data.getType() != IMSG_RESPONSE_TYPE.TYPE_REGISTER && IMSG_RESPONSE_TYPE.TYPE_PING != data.getType()) {
                                // Every type other than ack, register and ping, including types
                                // the switch below doesn't handle, is reported through
                                // onSendResponse before its own callback.
                                if (listener != null) {
                                    listener.onSendResponse(data);
                                }
                            }
                            switch (data.getType()) {
                                case IMSG_RESPONSE_TYPE.TYPE_REGISTER: {// login
                                    // The register reply starts the ping timer with the login date
                                    // it carries; each such reply starts a new timer and assigns
                                    // it to heartBeatingSubscription.
                                    schedulePing(data.getLogin_date());
                                }
                                break;
                                case IMSG_RESPONSE_TYPE.TYPE_SINGLE_CHAT:
                                case IMSG_RESPONSE_TYPE.TYPE_GROUP_CHAT: {// message
                                    if (listener != null) {
                                        listener.onMessageArrived(msg);
                                    }
                                    break;
                                }
                                case IMSG_RESPONSE_TYPE.TYPE_FRIENDSHIP_REQUEST_NOTIFY: {// friend relationship
                                    if (listener != null) {
                                        listener.onFriendshipNotifyArrived(msg);
                                    }
                                    break;
                                }
                                case IMSG_RESPONSE_TYPE.TYPE_CIRCLE_COMMENT_NOTIFY: {// comment
                                    if (listener != null) {
                                        listener.onCommentNotifyArrived(msg);
                                    }
                                    break;
                                }
                                case IMSG_RESPONSE_TYPE.TYPE_APPLY_JOIN_GROUP_NOTIFY: {// groupJoin
                                    if (listener != null) {
                                        // Join requests carry no copy text, so the second argument
                                        // is always null here.
                                        listener.onGroupJoinNotifyArrived(msg, null);
                                    }
                                    break;
                                }
                                case IMSG_RESPONSE_TYPE.TYPE_VIP_PURCHASE_NOTIFY:
                                case IMSG_RESPONSE_TYPE.TYPE_TOMORROW_APPOINTMENT: {// little secretary
                                    if (listener != null) {
                                        listener.onLittleSecretaryNotifyArrived(msg);
                                    }
                                    break;
                                }
                                case IMSG_RESPONSE_TYPE.TYPE_GROUP_LEADER_CHANGE: {// change group leader
                                    if (listener != null) {
                                        listener.onChangeGroupLeaderNotifyArrived(msg);
                                    }
                                    break;
                                }
                                // A ping reply only writes log lines; it reaches no listener
                                // callback.
                                case IMSG_RESPONSE_TYPE.TYPE_PING: {//心跳包响应
                                    LogHelper.showLog("检测到心跳包回调");
                                    if (listener != null) {
                                        LogHelper.showLog("心跳包回调执行");
                                    } else {
                                        LogHelper.showLog("心跳包回调未执行");
                                    }
                                }
                                break;
                                case IMSG_RESPONSE_TYPE.TYPE_LOGOUT: {// forceLogout
                                    if (listener != null) {
                                        listener.onForceLogout();
                                    }
                                    break;
                                }
                                case IMSG_RESPONSE_TYPE.TYPE_APPLY_INVITATION_NOTIFY:
                                case IMSG_RESPONSE_TYPE.TYPE_ATTEND_INVITATION_NOTIFY:
                                case IMSG_RESPONSE_TYPE.TYPE_APPLY_LIVESPORTS_NOTIFY:
                                case IMSG_RESPONSE_TYPE.TYPE_ATTEND_LIVESPORTS_NOTIFY:
                                case IMSG_RESPONSE_TYPE.TYPE_BALL_PARK_COMMENT_NOTIFY:
                                case IMSG_RESPONSE_TYPE.TYPE_KNOWLEDGE_NOTE_POST_NOTIFY:
                                case IMSG_RESPONSE_TYPE.TYPE_APPLY_COACH_COURSE_NOTIFY:
                                case IMSG_RESPONSE_TYPE.TYPE_ATTEND_COACH_COURSE_NOTIFY: {
                                    if (listener != null) {
                                        listener.onInvitationArrived(msg);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (final IOException e) {
                // Any read failure ends the loop after the current iteration.
                LogHelper.showWarning(e);
                runFlag = false;
            }
        }
        // Reached once runFlag is false; cleanup runs before onConnectionLost, so the listener is
        // notified after the shared socket and writer have been cleared.
        closeSilently();
        if (listener != null) {
            listener.onConnectionLost();
        }
    }

    void sendResponse(String send_time) {
    }

    /**
     * Sends the JSON of FlyWeightData().initToken() as a framed message on a new thread; it relies
     * on hauntingMsg having set writer first, and an IOException is only logged.
     */
    private void registerUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String msg = new Gson().toJson(new FlyWeightData().initToken());
                    byte[] msgByte = msg.getBytes("UTF-8");
                    System.out.print("length:" + msgByte.length);
                    byte byte1 = (byte) ((msgByte.length >> 24) & 0xFF);
                    byte byte2 = (byte) ((msgByte.length >> 16) & 0xFF);
                    byte byte3 = (byte) ((msgByte.length >> 8) & 0xFF);
                    byte byte4 = (byte) ((msgByte.length >> 0) & 0xFF);

                    byte[] headerByte = new byte[4];
                    headerByte[0] = byte1;
                    headerByte[1] = byte2;
                    headerByte[2] = byte3;
                    headerByte[3] = byte4;
                    final byte[] sendByte = byteMerger(headerByte, msgByte);
                    writer.write(sendByte);
                    writer.flush();
                    LogHelper.showLog("success register");
                } catch (IOException e) {
                    LogHelper.showWarning(e);
                }
            }
        }).start();
    }

    /**
     * Sends the ping frame at once and then every 30 seconds on the executor; the JSON is built
     * once from login_date and reused on each tick.
     */
    void schedulePing(final String login_date) {

        final String pings = new Gson().toJson(new FlyWeightData().setType(IMSG_RESPONSE_TYPE.TYPE_PING, login_date));
        heartBeatingSubscription = Observable.interval(0, 30, TimeUnit.SECONDS).subscribeOn(Schedulers.from(executor)).subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
            }

            @Override
            public void onNext(Long aLong) {
                try {
                    byte[] msgByte = pings.getBytes("UTF-8");
                    System.out.print("length:" + msgByte.length);
                    byte byte1 = (byte) ((msgByte.length >> 24) & 0xFF);
                    byte byte2 = (byte) ((msgByte.length >> 16) & 0xFF);
                    byte byte3 = (byte) ((msgByte.length >> 8) & 0xFF);
                    byte byte4 = (byte) ((msgByte.length >> 0) & 0xFF);

                    byte[] headerByte = new byte[4];
                    headerByte[0] = byte1;
                    headerByte[1] = byte2;
                    headerByte[2] = byte3;
                    headerByte[3] = byte4;
                    final byte[] sendByte = byteMerger(headerByte, msgByte);

                    // If the shared socket is gone, a new one is opened to RestManager.SOCKET_URL
                    // and SOCKET_PORT, and writer is replaced before sending.
                    if (socket != null) {
                        writer.write(sendByte);
                        writer.flush();
                    } else {
                        socket = new Socket(RestManager.SOCKET_URL, RestManager.SOCKET_PORT);
                        socket.setKeepAlive(true);
                        writer = new DataOutputStream(socket.getOutputStream());
                        writer.write(sendByte);
                        writer.flush();
                    }
                } catch (final Exception e) {
                    // On any send failure the listener is asked to reconnect, and one more attempt
                    // is made 50 ms later with the current writer. A failure of that attempt is
                    // ignored, and the timer keeps ticking because the exception never leaves
                    // onNext.
                    LogHelper.showLog("onError方法执行了");
                    if (listener != null) {
                        LogHelper.showLog("心跳包掉线了");
                        listener.onReConnect();
                    } else {
                        LogHelper.showLog("listener空了");
                    }
                    LogHelper.showWarning(e);
                    try {
                        Thread.sleep(50);
                        byte[] msgByte = pings.getBytes("UTF-8");
                        System.out.print("length:" + msgByte.length);
                        byte byte1 = (byte) ((msgByte.length >> 24) & 0xFF);
                        byte byte2 = (byte) ((msgByte.length >> 16) & 0xFF);
                        byte byte3 = (byte) ((msgByte.length >> 8) & 0xFF);
                        byte byte4 = (byte) ((msgByte.length >> 0) & 0xFF);

                        byte[] headerByte = new byte[4];
                        headerByte[0] = byte1;
                        headerByte[1] = byte2;
                        headerByte[2] = byte3;
                        headerByte[3] = byte4;
                        final byte[] sendByte = byteMerger(headerByte, msgByte);
                        writer.write(sendByte);
                        writer.flush();
                    } catch (Exception e1) {

                    }
                }
            }
        });
    }

    /**
     * Stops the ping timer, then closes and nulls in, writer and socket in that order. Each close
     * failure is swallowed so the later closes still run. Because writer and socket are static,
     * this also cuts off sendPic and publish for every instance.
     */
    void closeSilently() {
        if (heartBeatingSubscription != null) {
            heartBeatingSubscription.unsubscribe();
            heartBeatingSubscription = null;
        }
        try {
            if(in != null) {
                in.close();
                in = null;
            }
        } catch (final IOException e) {

        }
        try {
            if (writer != null) {
                writer.close();
                writer = null;
            }
        } catch (final IOException e) {
            // no op
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (final IOException e) {
            // no op
        }
    }
}
