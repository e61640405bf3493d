/*
 * Checks location handling with two test doubles. A system property supplies the current latitude
 * and longitude, and GeoCoder and PoiSearch answer with the places a test hands them. One test
 * picks a place from the nearby list and the search fragment, then reads the activity result.
 * Another opens a location message from the chat page into the map screen. The third lets the home
 * page report the position to the server, then checks the distance shown on another user's
 * invitation. tearDown clears both doubles so later tests run without them.
 */
package com.teltalia.circle.ballgamecircle.ui.map;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.teltalia.circle.ballgamecircle.EventFixtures;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.HomePageActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import com.teltalia.circle.ballgamecircle.ui.module.CityInvitationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    BallCircleServer server;
    DaoSession session;
    /**
     * The logged-in user; its token and nickname are set before login.
     */
    ServerStore.User me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        session = TestBackend.session();
        me = server.store().addUser("13800000301", ServerStore.md5("secret"));
        me.token = "token-301";
        me.info.put("user_nickname", "我");
        TestBackend.login(me);
        //定位替身：ballcircle.location；广场在西 800 米，体育馆在东 800 米（两者相距 1.6 公里）
        System.setProperty("ballcircle.location", "31.2304,121.4737");
    }

    @After
    public void tearDown() {
        // Removing the property and both place lists keeps this position and these places out of
        // any later test.
        System.clearProperty("ballcircle.location");
        GeoCoder.setPlacesForTest(null);
        PoiSearch.setPlacesForTest(null);
    }

    @Test
    public void pickNearbyThenSearchedPlace() throws Exception {
        //地名替身：GeoCoder / PoiSearch 回答测试给的地点
        List<PoiInfo> places = Arrays.asList(place("人民广场", "黄浦区", 121.4653), place("体育馆", "南京东路", 121.4821));
        // Both lookups get the same two places: the nearby list is filled from them, and the text
        // search filters them.
        GeoCoder.setPlacesForTest(places);
        PoiSearch.setPlacesForTest(places);
        WatchLocationActivity activity = Robolectric.buildActivity(WatchLocationActivity.class).setup().get();
        ListView nearby = (ListView) activity.findViewById(R.id.location_options_list_view);
        // Both places count as nearby and keep the given order, so row 0 is the square.
        assertEquals(2, nearby.getAdapter().getCount());
        assertEquals("人民广场", ((TextView) nearby.getAdapter().getView(0, null, nearby).findViewById(R.id.name_view)).getText().toString());

        // The search opener is driven by a raw touch-down event rather than performClick.
        activity.findViewById(R.id.open_search_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Running the looper commits the fragment transaction, so the search fragment is found
        // under R.id.content.
        shadowOf(getMainLooper()).idle();
        AddrSearchFragment search = (AddrSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        ((EditText) search.getView().findViewById(R.id.search_edit_view)).setText("体育");
        ListView results = (ListView) search.getView().findViewById(R.id.result_list_view);
        // Only "体育馆" of the two names contains "体育", so one result remains.
        assertEquals(1, results.getAdapter().getCount());
        results.getAdapter().getView(0, null, results).performClick();
        // Choosing the result removes the search fragment once the looper runs, which isAdded()
        // then confirms.
        shadowOf(getMainLooper()).idle();
        assertFalse(search.isAdded());

        activity.findViewById(R.id.menu_confirm_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned name is the address followed by the place name: "南京东路" plus "体育馆".
        assertEquals("南京东路体育馆", result.getStringExtra("name"));
        // Coordinates come back longitude first: 121.4821, then the latitude 31.2304 that every
        // test place shares.
        assertEquals("121.4821,31.2304", result.getStringExtra("latlng"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatLocationMessageOpensTheMap() throws Exception {
        ServerStore.User friend = server.store().addUser("13800000302", ServerStore.md5("secret"));
        server.store().befriend(me.id, friend.id);
        EContact contact = new EContact();
        contact.setUid(friend.id);
        contact.setNickname("球友");
        session.getEContactDao().insert(contact);
        EChatMsg msg = new EChatMsg();
        msg.setType(1);
        msg.setSend_id(friend.id);
        msg.setReceived_id(me.id);
        msg.setInfo_type(5);
        // info_text is longitude, latitude and place name, comma separated; the map screen shows
        // the name, and its second field arrives as the "lat" extra.
        msg.setInfo_text("121.4653,31.2304,人民广场");
        msg.setSelf_uid(me.id);
        session.getEChatMsgDao().insert(msg);

        //聊天页绑定聊天服务
        SocketChatService service = Robolectric.buildService(SocketChatService.class).create().get();
        // Makes the chat page's bindService for SocketChatService connect to the binder of this
        // created service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketChatService.class), service.onBind(null));
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent().putExtra("uid", friend.id)).setup().get();
        // Lets the stored message load and the list lay out, so child 0 exists.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycle_view);
        // Child 0 is the single stored message; tapping its card starts the map check screen.
        list.getChildAt(0).findViewById(R.id.postcard_container_view).performClick();
        Intent check = shadowOf(chat).getNextStartedActivity();
        assertEquals(LocationCheckActivity.class.getName(), check.getComponent().getClassName());
        LocationCheckActivity map = Robolectric.buildActivity(LocationCheckActivity.class, check).setup().get();
        assertEquals("人民广场", ((TextView) map.findViewById(R.id.site_view)).getText().toString());
        assertEquals("31.2304", check.getStringExtra("lat"));
    }

    @Test
    public void homeReportsThePositionOthersMeasureFrom() throws Exception {
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        ServerStore.User other = server.store().addUser("13800000303", ServerStore.md5("secret"));
        // Longitude first: 0.0084 degrees east of the position the home page will report.
        other.location = "121.4821,31.2304";
        Robolectric.buildActivity(HomePageActivity.class).setup();
        TestBackend.waitUntil("the position stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The property "31.2304,121.4737" is expected back on the server in
                // longitude,latitude order.
                return "121.4737,31.2304".equals(me.location);
            }
        });
        //别人的邀约在列表里显示的距离由服务器按存下的位置计算
        EventFixtures.invitation(server.store(), other, "篮球", "14", 60 * EventFixtures.MINUTE).locationXY = other.location;
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(CityInvitationActivity.class).setup().get().findViewById(R.id.recycler_view);
        EventFixtures.shows(list, 1);
        // The gap is 0.0084° of longitude at latitude 31.23°. That is about 0.0084 × 111.3 km ×
        // cos 31.23°, roughly 0.80 km, shown as "0.8km".
        assertEquals("0.8km", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_distance)).getText().toString());
    }

    /**
     * Puts every place at latitude 31.2304, so test places differ only east to west.
     */
    private static PoiInfo place(String name, String address, double lng) {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.address = address;
        info.location = new LatLng(31.2304, lng);
        return info;
    }
}
