/*
 * Robolectric test of the purchase popup on the VIP plan screen. It waits for the plans to load,
 * then checks the prices and the default payee. It changes the payee to a friend returned from the
 * contact picker and checks the intent that opens payment for the three-month plan. It then closes
 * and reopens the popup to check that the payee and plan return to their defaults. me is created
 * and logged in before each test; the friend is created only inside the test.
 */
package com.teltalia.circle.ballgamecircle.ui.vip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.adapter.ContactListAdapter;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipInfoActivityTest {
    BallCircleServer server;
    ServerStore.User me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = server.store().addUser("13800000070", ServerStore.md5("secret"));
        me.token = "token70";
        me.info.put("user_nickname", "小赵");
        TestBackend.login(me);
    }

    @Test
    public void choosingAPlanForAFriendOpensPaymentForThatFriend() throws Exception {
        ServerStore.User friend = server.store().addUser("13800000071", ServerStore.md5("secret"));
        friend.info.put("user_nickname", "小钱");
        // The two users are made friends on the server before the screen opens.
        server.store().befriend(me.id, friend.id);
        VipInfoActivity activity = Robolectric.buildActivity(VipInfoActivity.class).setup().get();
        //套餐从 getVIPPage 回来之前点“开通会员”不弹窗
        final View[] popup = new View[1];
        final View join = activity.findViewById(R.id.btn_vip_join);
        // Clicks before the plans arrive open nothing, so the wait clicks again on each poll and
        // stops at the first popup. popup is an array because the anonymous Callable cannot assign
        // a local variable.
        TestBackend.waitUntil("the plans", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                join.performClick();
                popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null ? null
                        : shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                return popup[0] != null;
            }
        });
        final TextView payee = (TextView) popup[0].findViewById(R.id.tv_pay_number);
        // The payee shown by default is the logged-in user's nickname.
        assertEquals("小赵", payee.getText().toString());
        // The three-month plan shows 28 with an old price of 30元, while the one-month old-price
        // row stays invisible.
        assertEquals("28", ((TextView) popup[0].findViewById(R.id.tv_three_month_price)).getText().toString());
        assertEquals("30元", ((TextView) popup[0].findViewById(R.id.old_price_three_month)).getText().toString());
        assertEquals(View.INVISIBLE, popup[0].findViewById(R.id.ll_old_price_one_month).getVisibility());

        popup[0].findViewById(R.id.tv_select_friend).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsListActivity.class.getName(), pick.getComponent().getClassName());
        // The picker opens in single-selection mode; the test answers as if the friend had been
        // chosen, passing the friend's id in the uid extra.
        assertEquals(ContactListAdapter.MODE_SINGLE_SELECTION, pick.getIntExtra("mode", 0));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uid", friend.id));
        // The payee name changes asynchronously after the result, so the test waits for it.
        TestBackend.waitUntil("the friend's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小钱".equals(payee.getText().toString());
            }
        });
        popup[0].findViewById(R.id.rl_three_month).performClick();
        popup[0].findViewById(R.id.btn_pay_for_vip).performClick();

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWaySelectActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(friend.id, pay.getStringExtra("payId"));
        assertEquals(2, pay.getIntExtra("payType", 0));
        // The price passed to payment equals the three-month price shown in the popup, and the
        // payment type is 2.
        assertEquals("28", pay.getStringExtra("payPrice"));

        //关掉再打开：默认的充值人又是自己，付款也给自己，套餐回到勾选的一个月
        popup[0].findViewById(R.id.iv_dialog_cancel).performClick();
        // Reopening shows me as payee again, and paying without choosing a plan sends me's id with
        // type 1.
        join.performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("小赵", ((TextView) again.findViewById(R.id.tv_pay_number)).getText().toString());
        again.findViewById(R.id.btn_pay_for_vip).performClick();
        Intent payAgain = shadowOf(activity).getNextStartedActivity();
        assertEquals(me.id, payAgain.getStringExtra("payId"));
        assertEquals(1, payAgain.getIntExtra("payType", 0));
    }
}
