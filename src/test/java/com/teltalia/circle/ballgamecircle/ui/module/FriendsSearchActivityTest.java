/*
 * Browses the player search list against a test backend seeded with twelve players plus the
 * viewer. It checks paging, and downloading and playing a voice intro. It checks filtering by ball
 * type and by sex. It also checks that the chosen filter is saved locally and restored when the
 * screen opens again, and that a ball filter then narrows the restored sex filter. Each step waits
 * on the activity's playerDetails list of loaded players.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltalia.circle.ballgamecircle.PeopleFixture;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.rest.model.PlayerDetail;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ListFilter;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsSearchActivityTest {

    @Test
    public void browseFilterAndLoadMorePlayers() throws Exception {
        BallCircleServer server = TestBackend.reset();
        ServerStore.User me = PeopleFixture.user(server, "13800000000", "我");
        //12 位球友：每三位中有一位踢足球，其余打篮球；男女相间
        for (int i = 1; i <= 12; i++) {
            // For i from 1 to 12, the phone numbers run from 13800000011 to 13800000022.
            ServerStore.User player = PeopleFixture.user(server, "138000000" + (10 + i), "球友" + i);
            // Multiples of three (3, 6, 9, 12) get "15" and the other eight get "14"; even i are
            // women: 2, 4, 6, 8, 10, 12.
            player.info.put("user_FirstBall", i % 3 == 0 ? "15" : "14");
            player.info.put("user_sex", i % 2 == 0 ? "女" : "男");
        }
        // The player with i = 1.
        ServerStore.User first = server.store().userByPhone("13800000011");
        first.info.put("Find_sound", "/upload/intro.mp3");
        // The three bytes served for the intro; the cached file length is checked against them
        // below.
        server.store().files.put("/upload/intro.mp3", new byte[]{'I', 'D', '3'});
        TestBackend.login(me);

        FriendsSearchActivity activity = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
        // The first page holds exactly PAGE_SIZE players.
        TestBackend.waitUntil("the first page", () -> activity.playerDetails.size() == ListFilter.PAGE_SIZE);
        //划到底加载下一页
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A RecyclerView with no size lays out no rows, so it is measured and laid out before
        // scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        // Scrolling far past the end reaches the last row and triggers the next page.
        list.scrollBy(0, 100000);
        TestBackend.waitUntil("the next page", () -> activity.playerDetails.size() == 12);
        //播放语音介绍：从服务器下载后播放（播放器的替身只认给出的文件）
        File cached = HelperUtility.loadCachedFile(RestManager.BASE_URL + "/upload/intro.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.scrollToPosition(0);
        // Laying out again after scrolling back makes the holder for position 0 available.
        list.layout(0, 0, 480, 300);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.player_record_view).performClick();
        TestBackend.waitUntil("the voice intro playing", () -> activity.isPlaying);
        // The downloaded file holds exactly the three served bytes.
        assertEquals(3, cached.length());

        activity.findViewById(R.id.basketball_view).performClick();
        // 12 players minus the 4 football players leaves 8.
        TestBackend.waitUntil("basketball players", () -> activity.playerDetails.size() == 8);
        activity.findViewById(R.id.add_filter_view).performClick();
        TestBackend.waitUntil("the filter page", () -> activity.findViewById(R.id.filter_as_female_view) != null);
        activity.findViewById(R.id.filter_as_female_view).performClick();
        activity.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.menu_confirm_view).performClick();
        // The women who play basketball are i = 2, 4, 8 and 10: four players.
        TestBackend.waitUntil("female basketball players", () -> activity.playerDetails.size() == 4);
        for (PlayerDetail player : activity.playerDetails) {
            assertTrue(player.isGenderFemale() && "14".equals(player.getUserFirstBall()));
        }
        //筛选选项存在本地，下次打开沿用
        assertEquals("0,2", TestBackend.session().getELocalSettingDao().loadAll().get(0).getSearch_filter_option());
        // A new instance reads back the saved "0,2" option.
        FriendsSearchActivity again = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
        // Six players: every woman, of either ball type.
        TestBackend.waitUntil("female players", () -> again.playerDetails.size() == 6);
        //再点足球：留在女球友里找踢足球的
        again.findViewById(R.id.football_view).performClick();
        // The women who play football are i = 6 and 12.
        TestBackend.waitUntil("female football players", () -> again.playerDetails.size() == 2);
    }
}
