/*
 * Shows another user's avatar, nickname and number, plus a switch and a follow button, and saves
 * the settings for that user. onCreate reads the target uid, binds the views and asks the server
 * for the current status. A reply with code "0" fills the views in initData and seeds isFollowed.
 * Tapping the follow button only flips isFollowed and the button's look; nothing reaches the
 * server until the confirm button runs confirmSetting, which sends the switch and isFollowed as
 * "1"/"0" and closes the screen on success. Both requests run on the io scheduler and deliver
 * results on the main thread, so the view updates are done on the UI thread.
 */
package com.teltalia.circle.ballgamecircle.ui.detail.detaillink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.KnowledgeFollowStatusBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sevenheaven.iosswitch.ShSwitchView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One listener, onClick, handles every clickable view and dispatches on the view id.
 */
public class KnowledgePostFollowActivity extends Activity implements View.OnClickListener {
    private Context context;
    private RoundedImageView riv_head_portrait;             //用户头像
    private TextView tv_nick_name;                          //用户昵称
    private TextView tv_friend_number;                      //用户号码
    private TextView menu_confirm;                          //确认按钮
    private ShSwitchView btn_friend_switch_view;            //免打扰
    private RelativeLayout rl_history_message;              //查看历史新
    private Button btn_follow;                              //关注按钮
    private LinearLayout back_view;                         //返回按钮

    /**
     * The uid of the user being viewed, taken from the "uid" extra; it is sent in both requests
     * and passed on to the two linked screens.
     */
    private String personUid;
    /**
     * Local follow state: set from the server in initData, flipped by each tap in changeBtnStatus,
     * and read by confirmSetting when saving.
     */
    private boolean isFollowed;
    /**
     * Last status loaded from the server; it stays null until a reply with code "0" and non-null
     * data arrives.
     */
    private KnowledgeFollowStatusBody.DataEntity data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_post_follow);

        // If the extra is absent, personUid is null and that null is sent in the requests.
        personUid = getIntent().getStringExtra("uid");

        initViews();
        // Runs after initViews, because the reply callback writes into the views that initViews
        // looks up.
        loadStatusFromServer();
    }

    //初始化滴控件的方法
    private void initViews() {
        this.context = this;
        riv_head_portrait = (RoundedImageView) findViewById(R.id.riv_head_portrait);
        riv_head_portrait.setOnClickListener(this);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_friend_number = (TextView) findViewById(R.id.tv_friend_number);
        menu_confirm = (TextView) findViewById(R.id.menu_confirm);
        menu_confirm.setOnClickListener(this);
        btn_friend_switch_view = (ShSwitchView) findViewById(R.id.btn_friend_switch_view);
        rl_history_message = (RelativeLayout) findViewById(R.id.rl_history_message);
        rl_history_message.setOnClickListener(this);
        btn_follow = (Button) findViewById(R.id.btn_follow);
        btn_follow.setOnClickListener(this);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        back_view.setOnClickListener(this);
    }

    //从服务器加载当前的状态

    private void loadStatusFromServer() {
        RestManager.getIDetailModuleHandler()
                .loadMyKnowledgeFriendsFollowStatus("GetKnowledgeSetPage", personUid, SocketChatService.getUid(), 2, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<KnowledgeFollowStatusBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(KnowledgeFollowStatusBody knowledgeFollowStatusBody) {
                        // Only code "0" counts as success; any other code leaves the views at
                        // their layout defaults.
                        if ("0".equals(knowledgeFollowStatusBody.getCode())) {
                            data = knowledgeFollowStatusBody.getData();
                            // initData reads many fields of data, so it runs only when the reply
                            // carries a body.
                            if (data != null) {
                                initData();
                            }
                        }
                    }
                });
    }

    //设置显示的值
    private void initData() {
        // The image path from the server is relative, so BASE_URL is put in front to build the
        // full address.
        Glide.with(context).load(RestManager.BASE_URL + data.getUser_img()).into(riv_head_portrait);
        tv_nick_name.setText(data.getNickname());
        tv_friend_number.setText("球友号: " + data.getUser_ballFriendNum());
        // Only the exact string "1" turns the switch on; null or any other value turns it off.
        if ("1".equals(data.getIsDistrubing())) {
            btn_friend_switch_view.setOn(true);
        } else {
            btn_friend_switch_view.setOn(false);
        }
        // Sets isFollowed from the server: "1" gives the red "取消关注" button, anything else the
        // green "关注" button.
        if ("1".equals(data.getIsConnect())) {
            //已关注
            isFollowed = true;
            btn_follow.setText("取消关注");
            btn_follow.setClickable(true);
            btn_follow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red_button));
        } else {
            isFollowed = false;
            btn_follow.setClickable(true);
            btn_follow.setText("关注");
            btn_follow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
        }

    }

    //改变关注按钮状态
    private void changeBtnStatus() {
        // Each tap swaps between the two looks set in initData, so two taps return to the first
        // state; the change stays local until confirm is pressed.
        if (isFollowed) {
            //当前状态已被关注变为没有关注
            isFollowed = false;
            btn_follow.setVisibility(View.VISIBLE);
            btn_follow.setClickable(true);
            btn_follow.setText("关注");
            btn_follow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_green_button));
        } else {
            isFollowed = true;
            btn_follow.setVisibility(View.VISIBLE);
            btn_follow.setText("取消关注");
            btn_follow.setClickable(true);
            btn_follow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red_button));
        }
    }

    //确认按钮的接口
    private void confirmSetting() {
        String isReceive;
        // The switch state when confirm is pressed is what gets saved: on sends "1", off sends
        // "0".
        boolean on = btn_friend_switch_view.isOn();
        if (on) {
            isReceive = "1";
        } else {
            isReceive = "0";
        }
        String isFollow;
        // Example: after the server reports followed and the user taps the button once, isFollowed
        // is false and "0" is sent.
        if (isFollowed) {
            isFollow = "1";
        } else {
            isFollow = "0";
        }
        // The current user's uid comes before personUid here, the reverse of the order used in the
        // load request.
        RestManager.getIDetailModuleHandler()
                .setMyKnowledgeFriendsFollowStatus("AddKnowledgeSet", SocketChatService.getUid(), personUid, isReceive, "", isFollow, 5, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCommonBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                        // Code "0" means the save worked, so the screen closes; code "00" shows
                        // the all_false string for 1000 ms; any other code shows a network-failure
                        // toast and keeps the screen open.
                        if ("0".equals(coachPlatformCommonBody.getCode())) {
                            finish();
                        } else if ("00".equals(coachPlatformCommonBody.getCode())) {
                            // Uses the activity's own reference to reach the outer instance from
                            // inside the anonymous Observer.
                            CustomToast.showToast(KnowledgePostFollowActivity.this, R.string.all_false, 1000);
                        } else {
                            // This toast appears only for a reply with a code other than "0" or
                            // "00".
                            Toast.makeText(context, "状态保存失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.riv_head_portrait:
                //跳转至用户详细信息
                Intent i = new Intent(context, UserDetailInfoActivity.class);
                // The profile screen reads the uid under the key "uid", the same key this screen
                // reads.
                i.putExtra("uid", personUid);
                startActivity(i);
                break;
            case R.id.menu_confirm:
                confirmSetting();
                break;
            case R.id.rl_history_message:
                Intent knowledgeIntent = new Intent(context, UserDetailKnowledgePostActivity.class);
                // This screen gets the uid under the key "pageUid", not "uid".
                knowledgeIntent.putExtra("pageUid", personUid);
                startActivity(knowledgeIntent);
                break;
            case R.id.btn_follow:
                // Changes only the local state; the new follow state is saved through
                // confirmSetting when confirm is pressed.
                changeBtnStatus();
                break;
            default:
                break;
        }
    }
}
