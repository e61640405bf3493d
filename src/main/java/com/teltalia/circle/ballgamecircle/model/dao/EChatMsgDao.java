/*
 * Maps EChatMsg objects to rows of the ECHAT_MSG SQLite table through greenDAO's AbstractDao, with
 * one Property per column at ordinals 0 to 43. createTable and dropTable manage the table.
 * bindValues writes an entity into statement parameters 1 to 44, and the two readEntity methods
 * read the same columns back from a cursor starting at a given offset, so all three must keep the
 * column order of createTable. The _id column is an INTEGER PRIMARY KEY; when a message is
 * inserted without an id, updateKeyAfterInsert copies the rowid SQLite assigns back into it. Every
 * other column is nullable, and a null field is stored as SQL NULL and read back as null.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EChatMsgDao extends AbstractDao<EChatMsg, Long> {

    /**
     * Matches the quoted ECHAT_MSG name in createTable and dropTable; changing it alone would
     * point queries at a table that createTable never made.
     */
    public static final String TABLENAME = "ECHAT_MSG";

    /**
     * Properties of entity EChatMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 43. Each one is the column's position in createTable, its cursor index
         * relative to offset in readEntity, and one less than its parameter index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Integer-typed fields such as type use INTEGER columns and travel through bindLong on the
         * way in and getInt on the way out.
         */
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        /**
         * send_id and received_id are plain String columns; this DAO keeps them as text and does
         * not link them to any other table.
         */
        public final static Property Send_id = new Property(2, String.class, "send_id", false, "SEND_ID");
        public final static Property Received_id = new Property(3, String.class, "received_id", false, "RECEIVED_ID");
        public final static Property Info_text = new Property(4, String.class, "info_text", false, "INFO_TEXT");
        public final static Property Info_type = new Property(5, Integer.class, "info_type", false, "INFO_TYPE");
        /**
         * Column names are the field names upper-cased with an underscore before each inner
         * capital, so card_ballNum becomes CARD_BALL_NUM.
         */
        public final static Property Card_ballNum = new Property(6, String.class, "card_ballNum", false, "CARD_BALL_NUM");
        public final static Property Card_id = new Property(7, String.class, "card_id", false, "CARD_ID");
        public final static Property Card_img = new Property(8, String.class, "card_img", false, "CARD_IMG");
        public final static Property Card_name = new Property(9, String.class, "card_name", false, "CARD_NAME");
        public final static Property Img_url = new Property(10, String.class, "img_url", false, "IMG_URL");
        /**
         * img_width and img_height are declared as String, so their columns are TEXT and they come
         * back as strings, not numbers.
         */
        public final static Property Img_width = new Property(11, String.class, "img_width", false, "IMG_WIDTH");
        public final static Property Img_height = new Property(12, String.class, "img_height", false, "IMG_HEIGHT");
        public final static Property Addr_thumb = new Property(13, String.class, "addr_thumb", false, "ADDR_THUMB");
        public final static Property Addr_lnglat = new Property(14, String.class, "addr_lnglat", false, "ADDR_LNGLAT");
        public final static Property Addr_name = new Property(15, String.class, "addr_name", false, "ADDR_NAME");
        public final static Property Page_url = new Property(16, String.class, "page_url", false, "PAGE_URL");
        public final static Property Page_thumb = new Property(17, String.class, "page_thumb", false, "PAGE_THUMB");
        public final static Property Page_title = new Property(18, String.class, "page_title", false, "PAGE_TITLE");
        public final static Property Info_title = new Property(19, String.class, "info_title", false, "INFO_TITLE");
        /**
         * voice_size and voice_duration are String as well; any number they hold is stored and
         * returned as text.
         */
        public final static Property Voice_url = new Property(20, String.class, "voice_url", false, "VOICE_URL");
        public final static Property Voice_size = new Property(21, String.class, "voice_size", false, "VOICE_SIZE");
        public final static Property Voice_duration = new Property(22, String.class, "voice_duration", false, "VOICE_DURATION");
        /**
         * local_send_time is the only Long field besides id and uses an INTEGER column.
         */
        public final static Property Local_send_time = new Property(23, Long.class, "local_send_time", false, "LOCAL_SEND_TIME");
        public final static Property Send_img = new Property(24, String.class, "send_img", false, "SEND_IMG");
        public final static Property Send_nickname = new Property(25, String.class, "send_nickname", false, "SEND_NICKNAME");
        public final static Property Record_id = new Property(26, String.class, "record_id", false, "RECORD_ID");
        public final static Property User_id = new Property(27, String.class, "user_id", false, "USER_ID");
        public final static Property User_img = new Property(28, String.class, "user_img", false, "USER_IMG");
        public final static Property User_nickname = new Property(29, String.class, "user_nickname", false, "USER_NICKNAME");
        /**
         * status and read_status are Integer like type and info_type; those four plus id and
         * local_send_time are the only INTEGER columns, and the other 38 are TEXT.
         */
        public final static Property Status = new Property(30, Integer.class, "status", false, "STATUS");
        public final static Property Read_status = new Property(31, Integer.class, "read_status", false, "READ_STATUS");
        /**
         * Here md5Phone maps to MD5_PHONE, and clientMsgId below maps to CLIENT_MSG_ID.
         */
        public final static Property Md5Phone = new Property(32, String.class, "md5Phone", false, "MD5_PHONE");
        public final static Property ClientMsgId = new Property(33, String.class, "clientMsgId", false, "CLIENT_MSG_ID");
        public final static Property Token = new Property(34, String.class, "token", false, "TOKEN");
        public final static Property Vip_type = new Property(35, String.class, "vip_type", false, "VIP_TYPE");
        public final static Property Vip_time = new Property(36, String.class, "vip_time", false, "VIP_TIME");
        public final static Property Order_id = new Property(37, String.class, "order_id", false, "ORDER_ID");
        public final static Property Gift_id = new Property(38, String.class, "gift_id", false, "GIFT_ID");
        public final static Property Buy_type = new Property(39, String.class, "buy_type", false, "BUY_TYPE");
        public final static Property Msg_name = new Property(40, String.class, "msg_name", false, "MSG_NAME");
        public final static Property Msg_id = new Property(41, String.class, "msg_id", false, "MSG_ID");
        public final static Property Msg_type = new Property(42, String.class, "msg_type", false, "MSG_TYPE");
        /**
         * Self_uid has the last ordinal, 43, which makes 44 columns in all; a new property would
         * take ordinal 44, parameter 45 and cursor index offset+44.
         */
        public final static Property Self_uid = new Property(43, String.class, "self_uid", false, "SELF_UID");
    }

    /**
     * Passes config and session to AbstractDao unchanged; this class holds no fields of its own,
     * only the mapping code below.
     */
    public EChatMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true produces CREATE TABLE IF NOT EXISTS, which keeps an existing table and
        // its stored messages; false makes execSQL throw when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column list must stay in the same order as the Properties ordinals, because
        // bindValues and readEntity address columns by numeric position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"ECHAT_MSG\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"TYPE\" INTEGER,"
                + "\"SEND_ID\" TEXT,"
                + "\"RECEIVED_ID\" TEXT,"
                + "\"INFO_TEXT\" TEXT,"
                + "\"INFO_TYPE\" INTEGER,"
                + "\"CARD_BALL_NUM\" TEXT,"
                + "\"CARD_ID\" TEXT,"
                + "\"CARD_IMG\" TEXT,"
                + "\"CARD_NAME\" TEXT,"
                + "\"IMG_URL\" TEXT,"
                + "\"IMG_WIDTH\" TEXT,"
                + "\"IMG_HEIGHT\" TEXT,"
                + "\"ADDR_THUMB\" TEXT,"
                + "\"ADDR_LNGLAT\" TEXT,"
                + "\"ADDR_NAME\" TEXT,"
                + "\"PAGE_URL\" TEXT,"
                + "\"PAGE_THUMB\" TEXT,"
                + "\"PAGE_TITLE\" TEXT,"
                + "\"INFO_TITLE\" TEXT,"
                + "\"VOICE_URL\" TEXT,"
                + "\"VOICE_SIZE\" TEXT,"
                + "\"VOICE_DURATION\" TEXT,"
                + "\"LOCAL_SEND_TIME\" INTEGER,"
                + "\"SEND_IMG\" TEXT,"
                + "\"SEND_NICKNAME\" TEXT,"
                + "\"RECORD_ID\" TEXT,"
                + "\"USER_ID\" TEXT,"
                + "\"USER_IMG\" TEXT,"
                + "\"USER_NICKNAME\" TEXT,"
                + "\"STATUS\" INTEGER,"
                + "\"READ_STATUS\" INTEGER,"
                + "\"MD5_PHONE\" TEXT,"
                + "\"CLIENT_MSG_ID\" TEXT,"
                + "\"TOKEN\" TEXT,"
                + "\"VIP_TYPE\" TEXT,"
                + "\"VIP_TIME\" TEXT,"
                + "\"ORDER_ID\" TEXT,"
                + "\"GIFT_ID\" TEXT,"
                + "\"BUY_TYPE\" TEXT,"
                + "\"MSG_NAME\" TEXT,"
                + "\"MSG_ID\" TEXT,"
                + "\"MSG_TYPE\" TEXT,"
                + "\"SELF_UID\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw; when the table does exist,
        // every stored message is deleted.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECHAT_MSG\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EChatMsg entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // The statement is cleared first because it may be reused for several entities; without
        // that, a field that is null now would keep the last entity's bound value. A null id stays
        // NULL, so SQLite assigns a new rowid for it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Integer values widen to long for bindLong; reading them back with getInt gives the same
        // number.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        // Each String field is bound with bindString at its ordinal plus one, for example send_id
        // at ordinal 2 goes to parameter 3. The null check also matters because bindString rejects
        // a null value.
        String send_id = entity.getSend_id();
        if (send_id != null) {
            stmt.bindString(3, send_id);
        }

        String received_id = entity.getReceived_id();
        if (received_id != null) {
            stmt.bindString(4, received_id);
        }

        String info_text = entity.getInfo_text();
        if (info_text != null) {
            stmt.bindString(5, info_text);
        }

        // info_type is bound as a number, unlike the text fields around it.
        Integer info_type = entity.getInfo_type();
        if (info_type != null) {
            stmt.bindLong(6, info_type);
        }

        String card_ballNum = entity.getCard_ballNum();
        if (card_ballNum != null) {
            stmt.bindString(7, card_ballNum);
        }

        String card_id = entity.getCard_id();
        if (card_id != null) {
            stmt.bindString(8, card_id);
        }

        String card_img = entity.getCard_img();
        if (card_img != null) {
            stmt.bindString(9, card_img);
        }

        String card_name = entity.getCard_name();
        if (card_name != null) {
            stmt.bindString(10, card_name);
        }

        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(11, img_url);
        }

        // img_width is a String field, so it is bound as text even when it contains only digits.
        String img_width = entity.getImg_width();
        if (img_width != null) {
            stmt.bindString(12, img_width);
        }

        String img_height = entity.getImg_height();
        if (img_height != null) {
            stmt.bindString(13, img_height);
        }

        String addr_thumb = entity.getAddr_thumb();
        if (addr_thumb != null) {
            stmt.bindString(14, addr_thumb);
        }

        // addr_lnglat is a single String and occupies one TEXT column at parameter 15.
        String addr_lnglat = entity.getAddr_lnglat();
        if (addr_lnglat != null) {
            stmt.bindString(15, addr_lnglat);
        }

        String addr_name = entity.getAddr_name();
        if (addr_name != null) {
            stmt.bindString(16, addr_name);
        }

        String page_url = entity.getPage_url();
        if (page_url != null) {
            stmt.bindString(17, page_url);
        }

        String page_thumb = entity.getPage_thumb();
        if (page_thumb != null) {
            stmt.bindString(18, page_thumb);
        }

        String page_title = entity.getPage_title();
        if (page_title != null) {
            stmt.bindString(19, page_title);
        }

        String info_title = entity.getInfo_title();
        if (info_title != null) {
            stmt.bindString(20, info_title);
        }

        String voice_url = entity.getVoice_url();
        if (voice_url != null) {
            stmt.bindString(21, voice_url);
        }

        String voice_size = entity.getVoice_size();
        if (voice_size != null) {
            stmt.bindString(22, voice_size);
        }

        String voice_duration = entity.getVoice_duration();
        if (voice_duration != null) {
            stmt.bindString(23, voice_duration);
        }

        // local_send_time is a Long and is bound with bindLong at parameter 24, ordinal 23.
        Long local_send_time = entity.getLocal_send_time();
        if (local_send_time != null) {
            stmt.bindLong(24, local_send_time);
        }

        String send_img = entity.getSend_img();
        if (send_img != null) {
            stmt.bindString(25, send_img);
        }

        String send_nickname = entity.getSend_nickname();
        if (send_nickname != null) {
            stmt.bindString(26, send_nickname);
        }

        String record_id = entity.getRecord_id();
        if (record_id != null) {
            stmt.bindString(27, record_id);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(28, user_id);
        }

        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(29, user_img);
        }

        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(30, user_nickname);
        }

        // status and read_status go to parameters 31 and 32 as numbers.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(31, status);
        }

        Integer read_status = entity.getRead_status();
        if (read_status != null) {
            stmt.bindLong(32, read_status);
        }

        String md5Phone = entity.getMd5Phone();
        if (md5Phone != null) {
            stmt.bindString(33, md5Phone);
        }

        String clientMsgId = entity.getClientMsgId();
        if (clientMsgId != null) {
            stmt.bindString(34, clientMsgId);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(35, token);
        }

        String vip_type = entity.getVip_type();
        if (vip_type != null) {
            stmt.bindString(36, vip_type);
        }

        String vip_time = entity.getVip_time();
        if (vip_time != null) {
            stmt.bindString(37, vip_time);
        }

        String order_id = entity.getOrder_id();
        if (order_id != null) {
            stmt.bindString(38, order_id);
        }

        String gift_id = entity.getGift_id();
        if (gift_id != null) {
            stmt.bindString(39, gift_id);
        }

        String buy_type = entity.getBuy_type();
        if (buy_type != null) {
            stmt.bindString(40, buy_type);
        }

        String msg_name = entity.getMsg_name();
        if (msg_name != null) {
            stmt.bindString(41, msg_name);
        }

        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(42, msg_id);
        }

        String msg_type = entity.getMsg_type();
        if (msg_type != null) {
            stmt.bindString(43, msg_type);
        }

        // self_uid is the last parameter, 44; parameter indices run 1 to 44, one for each column
        // in createTable.
        String self_uid = entity.getSelf_uid();
        if (self_uid != null) {
            stmt.bindString(44, self_uid);
        }
    }

    /**
     * 读取主键id
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id at offset+0; a NULL there yields null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public EChatMsg readEntity(Cursor cursor, int offset) {
        // Every column follows the same pattern, isNull first and then the typed getter, so SQL
        // NULL becomes a Java null. For example, with offset 0 and a NULL IMG_URL, index 10 gives
        // a null img_url; the argument order must match the EChatMsg constructor.
        EChatMsg entity = new EChatMsg(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // send_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // received_id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // info_text
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // info_type
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // card_ballNum
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // card_id
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // card_img
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // card_name
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // img_url
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // img_width
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // img_height
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // addr_thumb
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // addr_lnglat
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // addr_name
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // page_url
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // page_thumb
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // page_title
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // info_title
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // voice_url
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // voice_size
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // voice_duration
                cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // local_send_time
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // send_img
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // send_nickname
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // record_id
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // user_id
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // user_img
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // user_nickname
                cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // status
                cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // read_status
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // md5Phone
                cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // clientMsgId
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // token
                cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // vip_type
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // vip_time
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // order_id
                cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // gift_id
                cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // buy_type
                cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // msg_name
                cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // msg_id
                cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // msg_type
                cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43) // self_uid
        );
        // Returns a new object on each call; the overload below is the one that fills an existing
        // instance.
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EChatMsg entity, int offset) {
        // Overwrites every field, including those whose column is NULL, so no value from the
        // entity's earlier state survives. The positions must match the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // type, info_type, status and read_status use getInt; id and local_send_time use getLong;
        // every other field uses getString.
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSend_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReceived_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInfo_text(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInfo_type(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCard_ballNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCard_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCard_img(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCard_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImg_url(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImg_width(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImg_height(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAddr_thumb(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAddr_lnglat(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAddr_name(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPage_url(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPage_thumb(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPage_title(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setInfo_title(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVoice_url(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setVoice_size(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setVoice_duration(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // local_send_time is read with getLong at offset+23, matching bind parameter 24.
        entity.setLocal_send_time(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setSend_img(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSend_nickname(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setRecord_id(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setUser_id(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setUser_img(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setUser_nickname(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        // status at offset+30 and read_status at offset+31 come back as Integer, or as null when
        // the column is NULL.
        entity.setStatus(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setRead_status(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setMd5Phone(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setClientMsgId(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setToken(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setVip_type(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setVip_time(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setOrder_id(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setGift_id(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setBuy_type(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setMsg_name(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setMsg_id(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setMsg_type(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        // self_uid at offset+43 is the last column, so the cursor must hold at least offset+44
        // columns.
        entity.setSelf_uid(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(EChatMsg entity, long rowId) {
        // Example: inserting a message with a null id where SQLite returns rowId 42 sets getId()
        // to 42 and reports 42 as the key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(EChatMsg entity) {
        // A null entity gives a null key. Otherwise the id is returned as it is, which is null for
        // a message that has neither been inserted nor given an id.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Always true; updateKeyAfterInsert and the in-place readEntity both change entity fields.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
