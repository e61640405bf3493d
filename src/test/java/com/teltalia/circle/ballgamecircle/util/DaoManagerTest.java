/*
 * Checks the greenDAO session handed out by the DaoManager singleton, using the queries the app's
 * chat, home and area screens run. Each test writes rows through an entity DAO and then calls
 * session.clear(), so the reads that follow come from the database rather than the session's
 * cached entities. tearDown closes the database and drops the singleton, so every test starts from
 * a newly built DaoManager.
 */
package com.teltalia.circle.ballgamecircle.util;

import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChat;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChatDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELArea;
import com.teltalia.circle.ballgamecircle.model.dao.ELCountry;
import com.teltalia.circle.ballgamecircle.model.dao.ELProvince;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsgDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    DaoSession session;

    @Before
    public void setUp() {
        // The session is fetched once per test from the Robolectric application context and is
        // shared by every DAO the test uses.
        session = DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession();
    }

    @After
    public void tearDown() {
        // The database is closed through the session still held here. sInstance is then set to
        // null so the static state that holds the closed database does not carry over into the
        // next test.
        session.getDatabase().close();
        DaoManager.sInstance = null;
    }

    /**
     * Builds a type-1 message owned by self_uid "me". Only sender, receiver and read status vary
     * between rows.
     */
    private EChatMsg chatMsg(String from, String to, int readStatus) {
        EChatMsg msg = new EChatMsg();
        msg.setType(1);
        msg.setSend_id(from);
        msg.setReceived_id(to);
        msg.setRead_status(readStatus);
        msg.setSelf_uid("me");
        return msg;
    }

    // 聊天记录（ChatPageActivity）与首页未读数（HomePageActivity）的查询
    @Test
    public void chatHistoryAndUnreadCount() {
        EChatMsgDao dao = session.getEChatMsgDao();
        dao.insert(chatMsg("me", "peer", 0));
        dao.insert(chatMsg("peer", "me", 1));
        dao.insert(chatMsg("other", "me", 1));
        // Clearing the identity scope forces the queries below to rebuild entities from stored
        // rows, which proves the values were really written.
        session.clear();

        QueryBuilder<EChatMsg> history = dao.queryBuilder();
        // A conversation is every row sent me→peer or peer→me. The row from "other" matches
        // neither branch and is left out.
        history.whereOr(history.and(EChatMsgDao.Properties.Send_id.eq("me"), EChatMsgDao.Properties.Received_id.eq("peer")),
                history.and(EChatMsgDao.Properties.Received_id.eq("me"), EChatMsgDao.Properties.Send_id.eq("peer")));
        // Ordering by the auto-assigned Id gives insertion order. The me→peer row comes first with
        // received_id "peer", then the peer→me row with send_id "peer".
        List<EChatMsg> msgs = history.orderAsc(EChatMsgDao.Properties.Id).build().list();
        assertEquals(2, msgs.size());
        assertEquals("peer", msgs.get(0).getReceived_id());
        assertEquals("peer", msgs.get(1).getSend_id());

        // Both incoming rows have read_status 1 and self_uid "me", so the count is 2. The outgoing
        // row has status 0 and is not counted.
        assertEquals(2, dao.queryBuilder().where(EChatMsgDao.Properties.Read_status.eq(1),
                EChatMsgDao.Properties.Self_uid.eq("me")).build().list().size());
    }

    // 最近会话按 chat_id 更新（SocketChatService），列表按置顶、时间排序（ChatNotifyListFragment）
    @Test
    public void latestChatUpsertAndOrder() {
        ELatestChatMsgDao dao = session.getELatestChatMsgDao();
        // chat_id is the key, so a second insertOrReplace with "me:a" overwrites that row instead
        // of adding another.
        ELatestChatMsg a = new ELatestChatMsg("me:a");
        a.setSelf_id("me");
        a.setIsTop(0L);
        a.setLocal_send_time(100L);
        dao.insertOrReplace(a);
        ELatestChatMsg b = new ELatestChatMsg("me:b");
        b.setSelf_id("me");
        b.setIsTop(0L);
        b.setLocal_send_time(200L);
        dao.insertOrReplace(b);
        ELatestChatMsg c = new ELatestChatMsg("other:c");
        c.setSelf_id("other");
        // This row belongs to another self_id and is filtered out of the "me" list.
        dao.insertOrReplace(c);

        ELatestChatMsg target = dao.load("me:a");
        target.setInfo_text("hello");
        target.setIsTop(1L);
        // Saving under the same key updates the existing row: "me:a" now has isTop 1 and text
        // "hello", and there are still two rows for "me".
        dao.insertOrReplace(target);
        session.clear();

        // The sort puts pinned rows first and then sorts by newest time. So "me:a" (top 1, time
        // 100) comes before "me:b" (top 0, time 200) even though b is newer.
        List<ELatestChatMsg> list = dao.queryBuilder().where(ELatestChatMsgDao.Properties.Self_id.eq("me"))
                .orderDesc(ELatestChatMsgDao.Properties.IsTop).orderDesc(ELatestChatMsgDao.Properties.Local_send_time).build().list();
        assertEquals(2, list.size());
        assertEquals("me:a", list.get(0).getChat_id());
        assertEquals("hello", list.get(0).getInfo_text());
        assertEquals("me:b", list.get(1).getChat_id());
    }

    // 首页缓存地区（HomePageActivity），地区选择按国家、省份逐级读取（AreaChooseFragment）
    @Test
    public void areaTreeRelations() {
        session.getELCountryDao().insert(new ELCountry("country0", "中国"));
        // Children point to their parent by id: provinces carry the country id and areas carry the
        // province id. The relation lists below are resolved through these ids.
        session.getELProvinceDao().insert(new ELProvince("country0province0", "country0", "广东"));
        session.getELProvinceDao().insert(new ELProvince("country0province1", "country0", "北京"));
        session.getELAreaDao().insert(new ELArea("440100", "country0province0", "广州"));
        session.getELAreaDao().insert(new ELArea("110100", "country0province1", "北京"));
        session.clear();

        ELCountry country = session.getELCountryDao().loadAll().get(0);
        List<ELProvince> provinces = country.getELProvinceList();
        assertEquals(2, provinces.size());
        // The first province returned is country0province0 (广东), and only one area, 广州, points to
        // it.
        List<ELArea> areas = provinces.get(0).getELAreaList();
        assertEquals(1, areas.size());
        assertEquals("广州", areas.get(0).getName());
    }

    // 群通知从socket消息解析后入库（SocketChatService），同意申请后更新（GroupNotifyListActivity）
    @Test
    public void groupNotifyFromSocketJson() {
        EExtraChatDao dao = session.getEExtraChatDao();
        // The socket fields (type, user and group ids and nicknames) come from Gson. The
        // local-only fields, such as read status, time and owner, are set afterwards before the
        // first insert.
        EExtraChat extraChat = HelperUtility.getGson().fromJson(
                "{\"type\":13,\"user_id\":\"u2\",\"user_nickname\":\"小明\",\"group_id\":\"g1\",\"group_nickname\":\"球队\"}", EExtraChat.class);
        extraChat.setRead_status(1);
        extraChat.setLocal_send_time(100L);
        extraChat.setSelf_uid("me");
        dao.insert(extraChat);
        extraChat.setApplyPermited(true);
        // update writes to the row created by insert, so the approval flag persists and the table
        // still holds one row.
        dao.update(extraChat);
        session.clear();

        List<EExtraChat> list = dao.queryBuilder().orderDesc(EExtraChatDao.Properties.Local_send_time).build().list();
        assertEquals(1, list.size());
        assertEquals(Integer.valueOf(13), list.get(0).getType());
        assertEquals("g1", list.get(0).getGroup_id());
        assertTrue(list.get(0).isApplyPermited());
        assertEquals(1, dao.queryBuilder().where(EExtraChatDao.Properties.Read_status.eq(1),
                EExtraChatDao.Properties.Self_uid.eq("me")).build().list().size());
    }
}
