/*
 * Shows the profile of a user identified by a scanned QR payload and lets the current user send a
 * friend request to them. The payload arrives as a QRInfoBody intent extra; initViews binds the
 * views and reads the current user's phone from the local contact table, then loadFromServer asks
 * the server for the target user's settings. A "0" response stores the first data entry in
 * userData and initData fills the portrait, nickname and add button from it. Clicking the button
 * sends the request; on success two local broadcasts go out and the screen closes.
 */
package com.teltalia.circle.ballgamecircle.util.twodimensioncode.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.QRInfoBody;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.rest.model.function.UserSettingBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddFriendActivity extends Activity {

    /**
     * Set in initViews and used later by Glide, intents, toasts and broadcasts inside the server
     * callbacks.
     */
    Context context;
    QRInfoBody qrInfoBody;
    /**
     * Filled only by a "0" load response, so initData and both click listeners run only after one.
     */
    UserSettingBody.DataEntity userData;

    RoundedImageView user_portrait_view;
    TextView nickname_view;
    Button btn_add_friend;

    /**
     * The current user's own phone, not the target's; it is sent in the accept_friendship
     * broadcast.
     */
    String userPhone;
    /**
     * Kept so onDestroy can cancel a load that is still pending.
     */
    Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_by_2qr);
        // Precondition: the launching intent carries extras with a QRInfoBody under "qrInfoBody";
        // any other type fails the cast with ClassCastException.
        Object obj = getIntent().getExtras().get("qrInfoBody");
        qrInfoBody = (QRInfoBody) obj;
        // initViews has to come first because it sets context and the views that the load callback
        // writes into.
        initViews();
        loadFromServer();
    }

    @Override
    protected void onDestroy() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initViews() {
        context = this;
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        user_portrait_view = (RoundedImageView) findViewById(R.id.user_portrait_view);
        nickname_view = (TextView) findViewById(R.id.nickname_view);
        btn_add_friend = (Button) findViewById(R.id.btn_add_friend);

        EContactDao contactDao = DaoManager.getInstance(context).getSession().getEContactDao();
        // Requires a local contact row whose uid equals the current socket uid; with none, get(0)
        // throws IndexOutOfBoundsException and onCreate fails.
        EContact eContact = contactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list().get(0);
        userPhone = eContact.getPhone();
    }

    private void loadFromServer() {
        // The QR info is passed as the user to look up, with the current uid and token; the
        // request runs on the io scheduler and delivers on the main thread so the callback may
        // touch views.
        loadSubscription = RestManager.getOnlineHandler().getUserSetting("GetData", qrInfoBody.getInfo(), SocketChatService.getUid(), SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserSettingBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Errors are dropped without a log, so initData never runs and the views stay
                    // as the layout left them.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UserSettingBody userSettingBody) {
                        // Codes other than "0" are ignored, and only the first data entry is used;
                        // an empty data list would throw on get(0).
                        if ("0".equals(userSettingBody.getCode())) {
                            userData = userSettingBody.getData().get(0);
                            initData();
                        }
                    }
                });
    }

    private void initData() {
        // The portrait url is BASE_URL with the relative user_img path appended.
        Glide.with(context).load(RestManager.BASE_URL + userData.getUser_img()).into(user_portrait_view);
        user_portrait_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, UserDetailInfoActivity.class);
                i.putExtra("uid", userData.getUser_id());
                startActivity(i);
            }
        });
        nickname_view.setText(userData.getUser_nickname());

        // Status "3" gives a grey, non-clickable button with the add_friend_false text; any other
        // value, null included, gives the green add button.
        if (!"3".equals(userData.getStatus())) {
            btn_add_friend.setClickable(true);
            btn_add_friend.setVisibility(View.VISIBLE);
            btn_add_friend.setText(R.string.add_friend);
            btn_add_friend.setBackgroundResource(R.drawable.shape_green_button);
        } else {
            btn_add_friend.setClickable(false);
            btn_add_friend.setVisibility(View.VISIBLE);
            btn_add_friend.setText(R.string.add_friend_false);
            btn_add_friend.setBackgroundResource(R.drawable.shape_grey_false_button);
        }

        btn_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener makes the button clickable again, so the disabled state is checked here
                if ("3".equals(userData.getStatus())) {
                    return;
                }
                // The request names the current uid, then the target user id, with the constant 2,
                // and delivers on the main thread.
                RestManager.getOnlineHandler().acceptFriendshipRequest("AddFriendByUserId", SocketChatService.getUid(), userData.getUser_id(), 2, SocketChatService.getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Map<String, String>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogHelper.showWarning(e);
                            }

                            @Override
                            public void onNext(Map<String, String> stringStringMap) {
                                // On "0" it toasts, broadcasts accept_friendship with uid and
                                // userPhone, then refresh_contacts, then finishes; only receivers
                                // registered with LocalBroadcastManager see these. "00" shows
                                // all_false for 1000 ms, and other codes do nothing.
                                if ("0".equals(stringStringMap.get("code"))) {
                                    Toast.makeText(context, "恭喜您添加好友成功", Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent("com.friendscircle.utility.accept_friendship");
                                    i.putExtra("uid", userData.getUser_id());
                                    i.putExtra("userPhone", userPhone);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                                    Intent intent2 = new Intent("com.friendscircle.utility.refresh_contacts");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                                    finish();
                                } else if ("00".equals(stringStringMap.get("code"))) {
                                    CustomToast.showToast(AddFriendActivity.this, R.string.all_false, 1000);
                                }
                            }
                        });
            }
        });
    }
}
