/*
 * Robolectric tests of the payment-method screen. The screen takes a payee id, a plan type and a
 * price, places an order, and hands payment to WeChat, Alipay or UnionPay. Each test pays once
 * with the SDK's default answer, then flips that SDK's answerPaidForTest switch and pays again,
 * and tearDown turns all three switches off. Results are read from the server store (VIP state,
 * expiry, orders) and from the type 30 notice the payee receives over a chat connection. One test
 * checks that a 0.01 order for plan type 1, and a WeChat broadcast without an order, both end in
 * the failure toast.
 */
package com.teltalia.circle.ballgamecircle.ui.vip;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.teltalia.circle.ballgamecircle.ChatPeer;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 三家支付的替身默认回答“已取消”，只有测试自己调用 answerPaidForTest 才回答已付款
 */
@RunWith(RobolectricTestRunner.class)
public class PayWaySelectActivityTest {
    BallCircleServer server;
    ServerStore.User me;
    /**
     * Assigned by open() and used by each test and by returnUnionPayResult.
     */
    PayWaySelectActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = server.store().addUser("13800000080", ServerStore.md5("secret"));
        me.token = "token80";
        // This nickname appears in the gift text that the friend receives in the Alipay test.
        me.info.put("user_nickname", "小孙");
        TestBackend.login(me);
    }

    @After
    public void tearDown() {
        // Resets all three switches, not only the one a test flipped, so no later test inherits a
        // paid answer.
        WXAPIFactory.answerPaidForTest(false);
        PayTask.answerPaidForTest(false);
        PayActivity.answerPaidForTest(false);
    }

    private void open(String payId, int payType, String payPrice) throws Exception {
        activity = Robolectric.buildActivity(PayWaySelectActivity.class, new Intent()
                .putExtra("payId", payId).putExtra("payType", payType).putExtra("payPrice", payPrice)).setup().get();
        //微信的 appid（/weixin get）回来后才能下单
        final Field api = PayWaySelectActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        TestBackend.waitUntil("WeChat registered", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api.get(activity) != null;
            }
        });
    }

    @Test
    public void weChatPayCancelledByDefaultAndPaidOnlyWhenTheTestSaysSo() throws Exception {
        open(me.id, 1, "10");
        //微信替身：付款后打开应用的 wxapi.WXPayEntryActivity 送回结果
        activity.findViewById(R.id.btn_pay_for_vip).performClick();
        // The WeChat result reaches the app through WXPayEntryActivity, so the test builds it from
        // the intent the pay screen started.
        Robolectric.buildActivity(WXPayEntryActivity.class, TestBackend.nextStarted(activity)).setup();
        TestBackend.waitForToast("您已经取消了支付");
        assertFalse(me.isVip());

        WXAPIFactory.answerPaidForTest(true);
        activity.findViewById(R.id.btn_pay_for_vip).performClick();
        Robolectric.buildActivity(WXPayEntryActivity.class, TestBackend.nextStarted(activity)).setup();
        TestBackend.waitForToast("恭喜您充值成功");
        // After a successful payment the screen finishes itself.
        assertTrue(activity.isFinishing());
        assertTrue(me.isVip());
        // Each click creates an order, including the cancelled one, so two clicks give 2 orders.
        assertEquals(2, server.store().orders.size());
        //小秘书：首次购买
        assertEquals("1", vipNotice(me).get("buy_type").getAsString());
    }

    @Test
    public void aliPayForAFriend() throws Exception {
        ServerStore.User friend = server.store().addUser("13800000081", ServerStore.md5("secret"));
        friend.token = "token81";
        // The payee is the friend, and the logged-in me pays, using type 2 and price 28.
        open(friend.id, 2, "28");
        // Alipay must be selected before the pay button; WeChat is what the other tests use
        // without selecting anything.
        activity.findViewById(R.id.fl_ali_pay).performClick();
        activity.findViewById(R.id.btn_pay_for_vip).performClick();
        TestBackend.waitForToast("您已经取消了支付");
        assertFalse(friend.isVip());

        PayTask.answerPaidForTest(true);
        activity.findViewById(R.id.btn_pay_for_vip).performClick();
        TestBackend.waitForToast("恭喜您充值成功");
        assertTrue(friend.isVip());
        // Paying for someone else leaves the payer without VIP.
        assertFalse(me.isVip());
        //好友的小秘书：赠送，显示 gift_id 的文字
        JsonObject gift = vipNotice(friend);
        // The gift text includes the payer's nickname from setUp.
        assertEquals(Arrays.asList("3", "2", "好友小孙赠送了您三个月VIP"), Arrays.asList(gift.get("buy_type").getAsString(),
                gift.get("vip_type").getAsString(), gift.get("gift_id").getAsString()));
    }

    @Test
    public void unionPayExtendsTheVip() throws Exception {
        // With an existing far-future expiry, the assertion below shows this payment adds exactly
        // one year to that expiry instead of starting from now.
        me.vipOverDate = "2099-01-15 08:00:00";
        open(me.id, 4, "90");
        activity.findViewById(R.id.fl_union_pay).performClick();
        activity.findViewById(R.id.btn_pay_for_vip).performClick();
        // UnionPay answers through an activity result, so the helper must run after every click.
        returnUnionPayResult();
        TestBackend.waitForToast("您已经取消了支付");

        PayActivity.answerPaidForTest(true);
        activity.findViewById(R.id.btn_pay_for_vip).performClick();
        returnUnionPayResult();
        TestBackend.waitForToast("恭喜您充值成功");
        assertEquals("2100-01-15 08:00:00", me.vipOverDate);
        // This purchase reports buy_type 2, while the WeChat test, where me had no expiry, reports
        // 1.
        assertEquals("2", vipNotice(me).get("buy_type").getAsString());
    }

    @Test
    public void noVipForAnOrderAtAnotherPriceOrAPayResultWithoutAnOrder() throws Exception {
        // The server refuses an order at this price for plan type 1, so no order is stored and the
        // failure toast appears.
        open(me.id, 1, "0.01");
        activity.findViewById(R.id.fl_ali_pay).performClick();
        activity.findViewById(R.id.btn_pay_for_vip).performClick();
        TestBackend.waitForToast(activity.getString(R.string.all_false));
        assertTrue(server.store().orders.isEmpty());

        //微信回来说已付款，但服务器没开出过订单
        ShadowToast.reset();
        // Without the reset, the earlier failure toast would satisfy the next wait at once. The
        // broadcast then arrives with no order on the server, so the screen must still report
        // failure and grant no VIP.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.friendscircle.vip.wxpay"));
        TestBackend.waitForToast(activity.getString(R.string.all_false));
        assertFalse(me.isVip());
    }

    //付款人的聊天连接收到的 VIP 开通通知（type 30）
    private JsonObject vipNotice(ServerStore.User payee) throws Exception {
        // Connects as the payee with their token, waits for the next type 30 message, and closes
        // the connection before returning it.
        ChatPeer app = new ChatPeer(server, payee.id, payee.token);
        JsonObject notice = app.next(30);
        app.close();
        return notice;
    }

    //银联替身：控件页面直接带着 pay_result 返回
    private void returnUnionPayResult() throws Exception {
        // Polls until the pay screen has called startActivityForResult, builds the plugin activity
        // from that intent, and passes its result code and intent back to the pay screen through
        // receiveResult.
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        TestBackend.waitUntil("the UnionPay plugin", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                request[0] = shadow.getNextStartedActivityForResult();
                return request[0] != null;
            }
        });
        Activity plugin = Robolectric.buildActivity(PayActivity.class, request[0].intent).setup().get();
        shadow.receiveResult(request[0].intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
    }
}
