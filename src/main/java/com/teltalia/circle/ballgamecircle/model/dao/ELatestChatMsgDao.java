/*
 * Maps ELatestChatMsg entities to the ELATEST_CHAT_MSG table, with one row per text chat_id. The
 * table has 27 columns, listed in createTable in one fixed order. Each Property ordinal n is
 * cursor position offset + n in both readEntity methods and statement parameter n + 1 in
 * bindValues. Whole-number fields are stored as INTEGER and read with getInt for Integer fields or
 * getLong for Long fields; every other field is TEXT. This DAO keeps no session reference and does
 * not override attachEntity, so loaded entities are not given a session.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * String is the key type, matching the TEXT chat_id primary key that readKey reads and getKey
 * returns.
 */
public class ELatestChatMsgDao extends AbstractDao<ELatestChatMsg, String> {

    public static final String TABLENAME = "ELATEST_CHAT_MSG";

    /**
     * Properties of entity ELatestChatMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key. It is both the row identity and the
         * value getKey returns.
         */
        public final static Property Chat_id = new Property(0, String.class, "chat_id", true, "CHAT_ID");
        /**
         * Type, Info_type, Status and Read_status are Integer. Each is unboxed and widened for
         * bindLong on write and read back with getInt.
         */
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Send_id = new Property(2, String.class, "send_id", false, "SEND_ID");
        public final static Property Received_id = new Property(3, String.class, "received_id", false, "RECEIVED_ID");
        public final static Property Self_id = new Property(4, String.class, "self_id", false, "SELF_ID");
        public final static Property Info_text = new Property(5, String.class, "info_text", false, "INFO_TEXT");
        public final static Property Info_type = new Property(6, Integer.class, "info_type", false, "INFO_TYPE");
        /**
         * Local_send_time and IsTop are Long, so they are written with bindLong and read with
         * getLong without narrowing.
         */
        public final static Property Local_send_time = new Property(7, Long.class, "local_send_time", false, "LOCAL_SEND_TIME");
        public final static Property Send_img = new Property(8, String.class, "send_img", false, "SEND_IMG");
        public final static Property Send_nickname = new Property(9, String.class, "send_nickname", false, "SEND_NICKNAME");
        public final static Property Record_id = new Property(10, String.class, "record_id", false, "RECORD_ID");
        public final static Property User_id = new Property(11, String.class, "user_id", false, "USER_ID");
        public final static Property User_img = new Property(12, String.class, "user_img", false, "USER_IMG");
        public final static Property User_nickname = new Property(13, String.class, "user_nickname", false, "USER_NICKNAME");
        public final static Property Status = new Property(14, Integer.class, "status", false, "STATUS");
        public final static Property Read_status = new Property(15, Integer.class, "read_status", false, "READ_STATUS");
        /**
         * The Java name md5Phone maps to column MD5_PHONE, and clientMsgId maps to CLIENT_MSG_ID.
         * SQL built from these Properties uses the column name given as the last argument.
         */
        public final static Property Md5Phone = new Property(16, String.class, "md5Phone", false, "MD5_PHONE");
        public final static Property ClientMsgId = new Property(17, String.class, "clientMsgId", false, "CLIENT_MSG_ID");
        public final static Property IsTop = new Property(18, Long.class, "isTop", false, "IS_TOP");
        public final static Property Vip_type = new Property(19, String.class, "vip_type", false, "VIP_TYPE");
        public final static Property Vip_time = new Property(20, String.class, "vip_time", false, "VIP_TIME");
        public final static Property Order_id = new Property(21, String.class, "order_id", false, "ORDER_ID");
        public final static Property Gift_id = new Property(22, String.class, "gift_id", false, "GIFT_ID");
        public final static Property Buy_type = new Property(23, String.class, "buy_type", false, "BUY_TYPE");
        public final static Property Msg_name = new Property(24, String.class, "msg_name", false, "MSG_NAME");
        public final static Property Msg_id = new Property(25, String.class, "msg_id", false, "MSG_ID");
        /**
         * 26 is the last ordinal. A new property needs ordinal 27, a column appended at the end of
         * createTable, parameter 28 in bindValues and position offset + 27 in both readEntity
         * methods.
         */
        public final static Property Msg_type = new Property(26, String.class, "msg_type", false, "MSG_TYPE");
    }

    /**
     * No session is stored here, since no method in this class uses one.
     */
    public ELatestChatMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CHAT_ID is TEXT PRIMARY KEY NOT NULL, so an entity with a null chat_id leaves parameter
        // 1 NULL and the insert fails with a constraint error. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ELATEST_CHAT_MSG\" ("
                + "\"CHAT_ID\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"TYPE\" INTEGER,"
                + "\"SEND_ID\" TEXT,"
                + "\"RECEIVED_ID\" TEXT,"
                + "\"SELF_ID\" TEXT,"
                + "\"INFO_TEXT\" TEXT,"
                + "\"INFO_TYPE\" INTEGER,"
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
                + "\"IS_TOP\" INTEGER,"
                + "\"VIP_TYPE\" TEXT,"
                + "\"VIP_TIME\" TEXT,"
                + "\"ORDER_ID\" TEXT,"
                + "\"GIFT_ID\" TEXT,"
                + "\"BUY_TYPE\" TEXT,"
                + "\"MSG_NAME\" TEXT,"
                + "\"MSG_ID\" TEXT,"
                + "\"MSG_TYPE\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ELATEST_CHAT_MSG\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ELatestChatMsg entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // Each field is bound only when it is non-null. A skipped slot is NULL only because
        // clearBindings ran first. Without it, a reused statement would keep whatever the previous
        // entity bound there.
        String chat_id = entity.getChat_id();
        if (chat_id != null) {
            stmt.bindString(1, chat_id);
        }

        Integer type = entity.getType();
        if (type != null) {
            // type is unboxed and widened to long, so Integer 3 is bound as 3L.
            stmt.bindLong(2, type);
        }

        String send_id = entity.getSend_id();
        if (send_id != null) {
            stmt.bindString(3, send_id);
        }

        String received_id = entity.getReceived_id();
        if (received_id != null) {
            stmt.bindString(4, received_id);
        }

        String self_id = entity.getSelf_id();
        if (self_id != null) {
            stmt.bindString(5, self_id);
        }

        String info_text = entity.getInfo_text();
        if (info_text != null) {
            stmt.bindString(6, info_text);
        }

        Integer info_type = entity.getInfo_type();
        if (info_type != null) {
            stmt.bindLong(7, info_type);
        }

        Long local_send_time = entity.getLocal_send_time();
        if (local_send_time != null) {
            // The value is unboxed and passed straight to bindLong; no conversion of the stored
            // time happens here.
            stmt.bindLong(8, local_send_time);
        }

        String send_img = entity.getSend_img();
        if (send_img != null) {
            stmt.bindString(9, send_img);
        }

        String send_nickname = entity.getSend_nickname();
        if (send_nickname != null) {
            stmt.bindString(10, send_nickname);
        }

        String record_id = entity.getRecord_id();
        if (record_id != null) {
            stmt.bindString(11, record_id);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(12, user_id);
        }

        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(13, user_img);
        }

        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(14, user_nickname);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(15, status);
        }

        Integer read_status = entity.getRead_status();
        if (read_status != null) {
            stmt.bindLong(16, read_status);
        }

        String md5Phone = entity.getMd5Phone();
        if (md5Phone != null) {
            stmt.bindString(17, md5Phone);
        }

        String clientMsgId = entity.getClientMsgId();
        if (clientMsgId != null) {
            stmt.bindString(18, clientMsgId);
        }

        Long isTop = entity.getIsTop();
        if (isTop != null) {
            // isTop is a Long, not a Boolean, so any whole number is stored as is rather than
            // folded to 0 or 1.
            stmt.bindLong(19, isTop);
        }

        String vip_type = entity.getVip_type();
        if (vip_type != null) {
            stmt.bindString(20, vip_type);
        }

        String vip_time = entity.getVip_time();
        if (vip_time != null) {
            stmt.bindString(21, vip_time);
        }

        String order_id = entity.getOrder_id();
        if (order_id != null) {
            stmt.bindString(22, order_id);
        }

        String gift_id = entity.getGift_id();
        if (gift_id != null) {
            stmt.bindString(23, gift_id);
        }

        String buy_type = entity.getBuy_type();
        if (buy_type != null) {
            stmt.bindString(24, buy_type);
        }

        String msg_name = entity.getMsg_name();
        if (msg_name != null) {
            stmt.bindString(25, msg_name);
        }

        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(26, msg_id);
        }

        String msg_type = entity.getMsg_type();
        if (msg_type != null) {
            // Parameter 27 is the last one and matches MSG_TYPE, the 27th column in createTable.
            stmt.bindString(27, msg_type);
        }
    }

    /**
     * 读取主键chat_id
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the key column at offset + 0 is read. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public ELatestChatMsg readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so their order must match the ELatestChatMsg constructor as
        // well as the column order. Every column is checked with isNull first, so SQL NULL becomes
        // a Java null before getInt, getLong or getString runs.
        ELatestChatMsg entity = new ELatestChatMsg(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // chat_id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // send_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // received_id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // self_id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // info_text
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // info_type
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // local_send_time
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // send_img
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // send_nickname
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // record_id
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_id
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_img
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // user_nickname
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // status
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // read_status
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // md5Phone
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // clientMsgId
                cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // isTop
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // vip_type
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // vip_time
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // order_id
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // gift_id
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // buy_type
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // msg_name
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // msg_id
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // msg_type
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, ELatestChatMsg entity, int offset) {
        // This fills an existing instance in place, column by column in the same order as the
        // constructor call above, so whoever holds this object sees the reloaded values.
        entity.setChat_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // A NULL column sets the field to null, overwriting any earlier value instead of leaving
        // it untouched.
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSend_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReceived_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSelf_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInfo_text(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInfo_type(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLocal_send_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSend_img(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSend_nickname(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRecord_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_img(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUser_nickname(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setRead_status(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setMd5Phone(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setClientMsgId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // isTop is read back with getLong, mirroring the bindLong in bindValues.
        entity.setIsTop(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setVip_type(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVip_time(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOrder_id(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setGift_id(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setBuy_type(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setMsg_name(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setMsg_id(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setMsg_type(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
    }

    /**
     * 主键为chat_id而非自增rowId，插入后直接返回实体的chat_id
     */
    @Override
    protected String updateKeyAfterInsert(ELatestChatMsg entity, long rowId) {
        // SQLite's rowId is ignored. The key is the chat_id the caller set, so a message inserted
        // with chat_id "c1" has key "c1" whatever rowid SQLite gave the row.
        return entity.getChat_id();
    }

    /**
     * 返回ID
     */
    @Override
    public String getKey(ELatestChatMsg entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getChat_id();
        } else {
            return null;
        }
    }

    /**
     * This returns a fixed true to the base class, marking these entities as ones that may be
     * changed after loading, as the three-argument readEntity does.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
