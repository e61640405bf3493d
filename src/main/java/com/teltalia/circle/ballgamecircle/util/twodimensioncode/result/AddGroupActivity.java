/*
 * Shows a group identified by a scanned QR payload and lets the current user join it. onCreate
 * reads the QRInfoBody extra, initViews binds the nine thumbnail views and reads the current
 * user's nickname and phone from the local contact table, and loadFromServer fetches the group
 * with retries. A "0" response stores the group in userData, and initData draws the thumbnail
 * grid, the member count and name, then decides from the member list whether the join button is
 * enabled. Clicking it asks the server to add the current user; on success two local broadcasts go
 * out and the screen closes. onDestroy cancels the group load if it is still running.
 */
package com.teltalia.circle.ballgamecircle.util.twodimensioncode.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.QRInfoBody;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.rest.model.CircleItemRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddGroupActivity extends Activity {

    Context context;
    QRInfoBody qrInfoBody;
    /**
     * Despite the name this holds the group returned by the server; it is set only by a "0" load
     * response.
     */
    ECircle userData;
    TextView nickname_view;
    Button btn_add_friend;
    TextView group_member_number;

    /**
     * The nine cells of the group head grid, filled in order by inflateThumbHeadView.
     */
    ImageView
            headThumb1,
            headThumb2,
            headThumb3,
            headThumb4,
            headThumb5,
            headThumb6,
            headThumb7,
            headThumb8,
            headThumb9;

    String userPhone;
    /**
     * Decides the button state and is checked again by the click listener; it starts false, so an
     * empty member list leaves the user counted as outside the group.
     */
    Boolean isInGroup = false;
    /**
     * The current user's nickname from the local contact row, sent as "uname" in the join
     * broadcast.
     */
    String nickname;
    /**
     * Kept so onDestroy can cancel a group load that is still pending.
     */
    Subscription groupInfoSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_by_2qr);
        // Precondition: the extras carry a QRInfoBody under "qrInfoBody", or the cast throws
        // ClassCastException.
        Object obj = getIntent().getExtras().get("qrInfoBody");
        qrInfoBody = (QRInfoBody) obj;
        // initViews runs first because it sets context and the views that initData writes into.
        initViews();
        loadFromServer();
    }

    @Override
    protected void onDestroy() {
        if (groupInfoSubscription != null) {
            groupInfoSubscription.unsubscribe();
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
        headThumb1 = (ImageView) findViewById(R.id.head_thumb1_view);
        headThumb2 = (ImageView) findViewById(R.id.head_thumb2_view);
        headThumb3 = (ImageView) findViewById(R.id.head_thumb3_view);
        headThumb4 = (ImageView) findViewById(R.id.head_thumb4_view);
        headThumb5 = (ImageView) findViewById(R.id.head_thumb5_view);
        headThumb6 = (ImageView) findViewById(R.id.head_thumb6_view);
        headThumb7 = (ImageView) findViewById(R.id.head_thumb7_view);
        headThumb8 = (ImageView) findViewById(R.id.head_thumb8_view);
        headThumb9 = (ImageView) findViewById(R.id.head_thumb9_view);

        nickname_view = (TextView) findViewById(R.id.nickname_view);
        group_member_number = (TextView) findViewById(R.id.group_member_number);
        btn_add_friend = (Button) findViewById(R.id.btn_add_friend);

        EContactDao contactDao = DaoManager.getInstance(context).getSession().getEContactDao();
        // Requires a local contact row for the current uid; with none, get(0) throws
        // IndexOutOfBoundsException.
        EContact eContact = contactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list().get(0);
        userPhone = eContact.getPhone();
        nickname = eContact.getNickname();
    }

    private void loadFromServer() {
        // The QR info is used as the group id. retry(3) resubscribes up to three times after an
        // error, so at most four requests are made before onError; delay holds each emitted item
        // back by 50 ms before it reaches the main thread.
        groupInfoSubscription = RestManager.getOnlineHandler().loadGroupInfo("BFGroupInfoGet", qrInfoBody.getInfo(), SocketChatService.getUid(), 2, SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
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
                        // Codes other than "0" are ignored and the screen stays unfilled.
                        if ("0".equals(circleItemRespBody.getCode())) {
                            userData = circleItemRespBody.getData();
                            initData();
                        }
                    }
                });
    }

    private void initData() {
        LogHelper.showLog(userData.getG_imgs() + "<=====================================userData.getG_imgs()");
        // g_imgs is a comma-separated list of image paths and must be non-null for split.
        inflateThumbHeadView(userData.getG_imgs().split(","));
        List<UserDetail> groupMemberList = userData.getGroupMemberList();
        // The count is the size of the member list, which must be non-null.
        group_member_number.setText("共(" + groupMemberList.size() + ")人");
        // Stops at the first member whose user_id equals the current uid; the else branch resets
        // the flag each step, so the result is true only when some member matches. Example:
        // members u2, u1, u3 with current uid u1 give false after u2, then true at u1 and the loop
        // breaks.
        for (UserDetail item : groupMemberList) {
            if (SocketChatService.getUid().equals(item.getUser_id())) {
                isInGroup = true;
                break;
            } else {
                isInGroup = false;
            }
        }
        nickname_view.setText(userData.getG_name());

        // A member gets a grey, non-clickable add_group_false button; anyone else gets the green
        // add_group button.
        if (!isInGroup) {
            btn_add_friend.setClickable(true);
            btn_add_friend.setVisibility(View.VISIBLE);
            btn_add_friend.setText(R.string.add_group);
            btn_add_friend.setBackgroundResource(R.drawable.shape_green_button);
        } else {
            btn_add_friend.setClickable(false);
            btn_add_friend.setVisibility(View.VISIBLE);
            btn_add_friend.setText(R.string.add_group_false);
            btn_add_friend.setBackgroundResource(R.drawable.shape_grey_false_button);
        }

        btn_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener makes the button clickable again, so the disabled state is checked here
                if (isInGroup) {
                    return;
                }
                // Asks to add the current uid to the group id, with the constant 2, delivering on
                // the main thread.
                RestManager.getOnlineHandler().permitGroupJoin("GroupMembers_add", userData.getG_id(), SocketChatService.getUid(), 2, SocketChatService.getToken())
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
                                // On "0" it toasts, broadcasts accept_groupapply with gid and
                                // uname, then refresh_groups, then finishes. "17" and "16" each
                                // show their own string resource, and other codes do nothing.
                                if ("0".equals(stringStringMap.get("code"))) {
                                    Toast.makeText(context, "您已经成功加入该群", Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent("com.friendscircle.utility.accept_groupapply");
                                    i.putExtra("gid", userData.getG_id());
                                    i.putExtra("uname", nickname);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.friendscircle.utility.refresh_groups"));
                                    finish();
                                } else if ("17".equals(stringStringMap.get("code"))) {
                                    Toast.makeText(AddGroupActivity.this, R.string.add_number_false, Toast.LENGTH_SHORT).show();
                                } else if ("16".equals(stringStringMap.get("code"))) {
                                    Toast.makeText(AddGroupActivity.this, R.string.add_number_false_500, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    // Fills the nine head thumbnails from the given urls; slots without a url get the default group logo pieces
    private void inflateThumbHeadView(String[] thumbs) {
        // Slot k takes entry k, and every slot past the last entry gets default piece k, so piece
        // numbers always match slot numbers. Example: "a,b" gives length 2, slots 1 and 2 load a
        // and b, slots 3 to 9 load pieces p3 to p9. Entries past the ninth are ignored; split
        // drops trailing empty entries, so "a,b," is also length 2, and "," yields length 0, which
        // loads nothing into any slot.
        int length = thumbs.length;
        // With no entries at all, none of the nine views is touched.
        if (length > 0) {
            inflateImgView(thumbs[0], headThumb1);
            if (length > 1) {
                inflateImgView(thumbs[1], headThumb2);
                if (length > 2) {
                    inflateImgView(thumbs[2], headThumb3);
                    if (length > 3) {
                        inflateImgView(thumbs[3], headThumb4);
                        if (length > 4) {
                            inflateImgView(thumbs[4], headThumb5);
                            if (length > 5) {
                                inflateImgView(thumbs[5], headThumb6);
                                if (length > 6) {
                                    inflateImgView(thumbs[6], headThumb7);
                                    if (length > 7) {
                                        inflateImgView(thumbs[7], headThumb8);
                                        if (length > 8) {
                                            inflateImgView(thumbs[8], headThumb9);
                                        } else {
                                            // Exactly eight entries: only the ninth slot falls
                                            // back to its default piece.
                                            Glide.with(context).load(R.drawable.default_group_logo_p9).into(headThumb9);
                                        }
                                    } else {
                                        Glide.with(context).load(R.drawable.default_group_logo_p8).into(headThumb8);
                                        Glide.with(context).load(R.drawable.default_group_logo_p9).into(headThumb9);
                                    }
                                } else {
                                    Glide.with(context).load(R.drawable.default_group_logo_p7).into(headThumb7);
                                    Glide.with(context).load(R.drawable.default_group_logo_p8).into(headThumb8);
                                    Glide.with(context).load(R.drawable.default_group_logo_p9).into(headThumb9);
                                }
                            } else {
                                Glide.with(context).load(R.drawable.default_group_logo_p6).into(headThumb6);
                                Glide.with(context).load(R.drawable.default_group_logo_p7).into(headThumb7);
                                Glide.with(context).load(R.drawable.default_group_logo_p8).into(headThumb8);
                                Glide.with(context).load(R.drawable.default_group_logo_p9).into(headThumb9);
                            }
                        } else {
                            Glide.with(context).load(R.drawable.default_group_logo_p5).into(headThumb5);
                            Glide.with(context).load(R.drawable.default_group_logo_p6).into(headThumb6);
                            Glide.with(context).load(R.drawable.default_group_logo_p7).into(headThumb7);
                            Glide.with(context).load(R.drawable.default_group_logo_p8).into(headThumb8);
                            Glide.with(context).load(R.drawable.default_group_logo_p9).into(headThumb9);
                        }
                    } else {
                        Glide.with(context).load(R.drawable.default_group_logo_p4).into(headThumb4);
                        Glide.with(context).load(R.drawable.default_group_logo_p5).into(headThumb5);
                        Glide.with(context).load(R.drawable.default_group_logo_p6).into(headThumb6);
                        Glide.with(context).load(R.drawable.default_group_logo_p7).into(headThumb7);
                        Glide.with(context).load(R.drawable.default_group_logo_p8).into(headThumb8);
                        Glide.with(context).load(R.drawable.default_group_logo_p9).into(headThumb9);
                    }
                } else {
                    Glide.with(context).load(R.drawable.default_group_logo_p3).into(headThumb3);
                    Glide.with(context).load(R.drawable.default_group_logo_p4).into(headThumb4);
                    Glide.with(context).load(R.drawable.default_group_logo_p5).into(headThumb5);
                    Glide.with(context).load(R.drawable.default_group_logo_p6).into(headThumb6);
                    Glide.with(context).load(R.drawable.default_group_logo_p7).into(headThumb7);
                    Glide.with(context).load(R.drawable.default_group_logo_p8).into(headThumb8);
                    Glide.with(context).load(R.drawable.default_group_logo_p9).into(headThumb9);
                }
            } else {
                // Exactly one entry: slots 2 to 9 all fall back to their default pieces.
                Glide.with(context).load(R.drawable.default_group_logo_p2).into(headThumb2);
                Glide.with(context).load(R.drawable.default_group_logo_p3).into(headThumb3);
                Glide.with(context).load(R.drawable.default_group_logo_p4).into(headThumb4);
                Glide.with(context).load(R.drawable.default_group_logo_p5).into(headThumb5);
                Glide.with(context).load(R.drawable.default_group_logo_p6).into(headThumb6);
                Glide.with(context).load(R.drawable.default_group_logo_p7).into(headThumb7);
                Glide.with(context).load(R.drawable.default_group_logo_p8).into(headThumb8);
                Glide.with(context).load(R.drawable.default_group_logo_p9).into(headThumb9);
            }
        }
    }

    /**
     * Loads one thumbnail; an empty entry, such as the middle one in "a,,b", gets default_portrait
     * rather than a group-logo piece, and a non-empty one is passed through
     * HelperUtility.getAvailableUrl before Glide loads it.
     */
    private void inflateImgView(String string, ImageView imgView) {
        if (!TextUtils.isEmpty(string)) {
            Glide.with(context).load(HelperUtility.getAvailableUrl(string)).into(imgView);
        } else {
            Glide.with(context).load(R.drawable.default_portrait).into(imgView);
        }
    }
}
