/*
 * Maps ESpaceMsg entities to the ESPACE_MSG table, whose key is a numeric _id that SQLite can
 * assign on insert. The 21 columns keep one order throughout: Property ordinal n is cursor
 * position offset + n in the readEntity methods and statement parameter n + 1 in bindValues.
 * bindValues writes only non-null fields, and the readEntity methods turn NULL columns into null
 * fields. updateKeyAfterInsert copies the generated rowid back into the entity, so the entity
 * carries its key after insert. The one Boolean field is stored as INTEGER 1 or 0.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Long is the key type, matching the INTEGER _id column that readKey reads and getKey returns.
 */
public class ESpaceMsgDao extends AbstractDao<ESpaceMsg, Long> {

    public static final String TABLENAME = "ESPACE_MSG";

    /**
     * Properties of entity ESpaceMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property uses the column name _id rather than ID. Any SQL written against this
         * table must use that name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property F_id = new Property(1, String.class, "F_id", false, "F_ID");
        public final static Property F_title = new Property(2, String.class, "F_title", false, "F_TITLE");
        public final static Property F_position = new Property(3, String.class, "F_position", false, "F_POSITION");
        public final static Property F_alertWho = new Property(4, String.class, "F_alertWho", false, "F_ALERT_WHO");
        public final static Property F_type = new Property(5, String.class, "F_type", false, "F_TYPE");
        public final static Property F_user = new Property(6, String.class, "F_user", false, "F_USER");
        public final static Property F_nickname = new Property(7, String.class, "F_nickname", false, "F_NICKNAME");
        public final static Property F_img = new Property(8, String.class, "F_img", false, "F_IMG");
        public final static Property F_auth = new Property(9, String.class, "F_auth", false, "F_AUTH");
        public final static Property Auth_type = new Property(10, String.class, "auth_type", false, "AUTH_TYPE");
        public final static Property F_address_location = new Property(11, String.class, "f_address_location", false, "F_ADDRESS_LOCATION");
        public final static Property F_address_text = new Property(12, String.class, "f_address_text", false, "F_ADDRESS_TEXT");
        public final static Property Local_record_time = new Property(13, Long.class, "local_record_time", false, "LOCAL_RECORD_TIME");
        public final static Property Local_link_texts = new Property(14, String.class, "local_link_texts", false, "LOCAL_LINK_TEXTS");
        public final static Property Local_img_details = new Property(15, String.class, "local_img_details", false, "LOCAL_IMG_DETAILS");
        public final static Property Local_append_comments = new Property(16, String.class, "local_append_comments", false, "LOCAL_APPEND_COMMENTS");
        /**
         * This is the only Boolean property. SQLite has no boolean type, so the value is stored as
         * INTEGER 1 or 0 and read back as getShort(...) != 0.
         */
        public final static Property Is_local_header = new Property(17, Boolean.class, "is_local_header", false, "IS_LOCAL_HEADER");
        public final static Property Local_user_info = new Property(18, String.class, "local_user_info", false, "LOCAL_USER_INFO");
        /**
         * This field is Integer, so it is bound with bindLong and read with getInt.
         * Local_record_time at ordinal 13 is Long and uses getLong instead.
         */
        public final static Property Text_toggle_status = new Property(19, Integer.class, "text_toggle_status", false, "TEXT_TOGGLE_STATUS");
        /**
         * 20 is the last ordinal. Adding a property means ordinal 21, a column appended in
         * createTable, parameter 22 in bindValues and position offset + 21 in both readEntity
         * methods.
         */
        public final static Property Self_id = new Property(20, String.class, "self_id", false, "SELF_ID");
    }

    /**
     * No session field is kept and attachEntity is not overridden; no method here resolves
     * relations.
     */
    public ESpaceMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid. Because it has no NOT NULL, an
        // insert with a null id gets a fresh id from SQLite instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"ESPACE_MSG\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"F_ID\" TEXT,"
                + "\"F_TITLE\" TEXT,"
                + "\"F_POSITION\" TEXT,"
                + "\"F_ALERT_WHO\" TEXT,"
                + "\"F_TYPE\" TEXT,"
                + "\"F_USER\" TEXT,"
                + "\"F_NICKNAME\" TEXT,"
                + "\"F_IMG\" TEXT,"
                + "\"F_AUTH\" TEXT,"
                + "\"AUTH_TYPE\" TEXT,"
                + "\"F_ADDRESS_LOCATION\" TEXT,"
                + "\"F_ADDRESS_TEXT\" TEXT,"
                + "\"LOCAL_RECORD_TIME\" INTEGER,"
                + "\"LOCAL_LINK_TEXTS\" TEXT,"
                + "\"LOCAL_IMG_DETAILS\" TEXT,"
                + "\"LOCAL_APPEND_COMMENTS\" TEXT,"
                + "\"IS_LOCAL_HEADER\" INTEGER,"
                + "\"LOCAL_USER_INFO\" TEXT,"
                + "\"TEXT_TOGGLE_STATUS\" INTEGER,"
                + "\"SELF_ID\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ESPACE_MSG\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ESpaceMsg entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // A null id is left unbound, so the statement sends NULL for _id and SQLite picks the next
        // rowid. A non-null id inserts or targets that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String f_id = entity.getF_id();
        if (f_id != null) {
            stmt.bindString(2, f_id);
        }

        String f_title = entity.getF_title();
        if (f_title != null) {
            stmt.bindString(3, f_title);
        }

        String f_position = entity.getF_position();
        if (f_position != null) {
            stmt.bindString(4, f_position);
        }

        String f_alertWho = entity.getF_alertWho();
        if (f_alertWho != null) {
            stmt.bindString(5, f_alertWho);
        }

        String f_type = entity.getF_type();
        if (f_type != null) {
            stmt.bindString(6, f_type);
        }

        String f_user = entity.getF_user();
        if (f_user != null) {
            stmt.bindString(7, f_user);
        }

        String f_nickname = entity.getF_nickname();
        if (f_nickname != null) {
            stmt.bindString(8, f_nickname);
        }

        String f_img = entity.getF_img();
        if (f_img != null) {
            stmt.bindString(9, f_img);
        }

        String f_auth = entity.getF_auth();
        if (f_auth != null) {
            stmt.bindString(10, f_auth);
        }

        String auth_type = entity.getAuth_type();
        if (auth_type != null) {
            stmt.bindString(11, auth_type);
        }

        String f_address_location = entity.getF_address_location();
        if (f_address_location != null) {
            stmt.bindString(12, f_address_location);
        }

        String f_address_text = entity.getF_address_text();
        if (f_address_text != null) {
            stmt.bindString(13, f_address_text);
        }

        // Local_record_time is a Long written with bindLong. Its ordinal 13 gives parameter 14.
        Long local_record_time = entity.getLocal_record_time();
        if (local_record_time != null) {
            stmt.bindLong(14, local_record_time);
        }

        String local_link_texts = entity.getLocal_link_texts();
        if (local_link_texts != null) {
            stmt.bindString(15, local_link_texts);
        }

        String local_img_details = entity.getLocal_img_details();
        if (local_img_details != null) {
            stmt.bindString(16, local_img_details);
        }

        String local_append_comments = entity.getLocal_append_comments();
        if (local_append_comments != null) {
            stmt.bindString(17, local_append_comments);
        }

        Boolean is_local_header = entity.getIs_local_header();
        if (is_local_header != null) {
            // Boolean.TRUE is stored as 1 and Boolean.FALSE as 0. A null Boolean leaves the column
            // NULL, so true, false and null all survive a round trip.
            stmt.bindLong(18, is_local_header ? 1L : 0L);
        }

        String local_user_info = entity.getLocal_user_info();
        if (local_user_info != null) {
            stmt.bindString(19, local_user_info);
        }

        Integer text_toggle_status = entity.getText_toggle_status();
        if (text_toggle_status != null) {
            stmt.bindLong(20, text_toggle_status);
        }

        String self_id = entity.getSelf_id();
        if (self_id != null) {
            // Parameter 21 is the last one and matches SELF_ID at ordinal 20.
            stmt.bindString(21, self_id);
        }
    }

    /**
     * 读取主键id
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only offset + 0 is read, with getLong. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public ESpaceMsg readEntity(Cursor cursor, int offset) {
        // The argument order must follow both the ESpaceMsg constructor and the column order.
        // isNull is checked first on every column, so NULL becomes null before any typed getter
        // runs.
        ESpaceMsg entity = new ESpaceMsg(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // F_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // F_title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // F_position
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // F_alertWho
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // F_type
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // F_user
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // F_nickname
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // F_img
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // F_auth
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // auth_type
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // f_address_location
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // f_address_text
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // local_record_time
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // local_link_texts
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // local_img_details
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // local_append_comments
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // is_local_header
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // local_user_info
                cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // text_toggle_status
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // self_id
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, ESpaceMsg entity, int offset) {
        // Every field of the given instance is overwritten, including setting fields to null where
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setF_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setF_title(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setF_position(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setF_alertWho(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setF_type(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setF_user(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setF_nickname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setF_img(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setF_auth(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAuth_type(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setF_address_location(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setF_address_text(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocal_record_time(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setLocal_link_texts(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLocal_img_details(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLocal_append_comments(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Any non-zero stored value reads as true. For example, 1 gives true, 0 gives false and
        // NULL gives null; a 2 written by other SQL would also give true.
        entity.setIs_local_header(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setLocal_user_info(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setText_toggle_status(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setSelf_id(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(ESpaceMsg entity, long rowId) {
        // rowId is the id SQLite used for the new row, which for an INTEGER PRIMARY KEY column is
        // the _id itself. An entity inserted with a null id and given rowid 42 by SQLite now holds
        // 42.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(ESpaceMsg entity) {
        // This returns null both for a null entity and for an entity whose id is still null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * This returns a fixed true, marking these entities as ones that may be changed after loading,
     * as the three-argument readEntity does.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
