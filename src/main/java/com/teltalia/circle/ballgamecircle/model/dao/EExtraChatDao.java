/*
 * Maps EExtraChat objects to and from the 14-column EEXTRA_CHAT SQLite table through greenDAO's
 * AbstractDao, keyed by the Long _id rowid. bindValues writes each non-null field, skips nulls so
 * they become NULL, and always writes applyPermited as 1 or 0. Both readEntity forms reverse this
 * column by column from a cursor offset. The Properties ordinals, the CREATE TABLE order, the bind
 * indexes (ordinal plus one) and the cursor offsets describe one layout and must change together.
 * After an insert, updateKeyAfterInsert puts the new rowid into the entity.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EExtraChatDao extends AbstractDao<EExtraChat, Long> {

    public static final String TABLENAME = "EEXTRA_CHAT";

    /**
     * Properties of entity EExtraChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is _id, which is SQLite's rowid alias because it is declared INTEGER PRIMARY
         * KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property User_nickname = new Property(3, String.class, "user_nickname", false, "USER_NICKNAME");
        public final static Property User_img = new Property(4, String.class, "user_img", false, "USER_IMG");
        public final static Property Group_id = new Property(5, String.class, "group_id", false, "GROUP_ID");
        public final static Property Group_nickname = new Property(6, String.class, "group_nickname", false, "GROUP_NICKNAME");
        public final static Property Group_name = new Property(7, String.class, "group_name", false, "GROUP_NAME");
        public final static Property Group_img = new Property(8, String.class, "group_img", false, "GROUP_IMG");
        public final static Property Text = new Property(9, String.class, "text", false, "TEXT");
        /**
         * This is the only property with a primitive type, boolean.class, and it maps to the one
         * NOT NULL column in the table below.
         */
        public final static Property ApplyPermited = new Property(10, boolean.class, "applyPermited", false, "APPLY_PERMITED");
        public final static Property Read_status = new Property(11, Integer.class, "read_status", false, "READ_STATUS");
        public final static Property Self_uid = new Property(12, String.class, "self_uid", false, "SELF_UID");
        /**
         * The last ordinal is 13, so the table has 14 columns and bindValues uses parameters 1 to
         * 14.
         */
        public final static Property Local_send_time = new Property(13, Long.class, "local_send_time", false, "LOCAL_SEND_TIME");
    }

    public EExtraChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this on an existing table makes execSQL throw instead of
        // doing nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EEXTRA_CHAT\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"TYPE\" INTEGER,"
                + "\"USER_ID\" TEXT,"
                + "\"USER_NICKNAME\" TEXT,"
                + "\"USER_IMG\" TEXT,"
                + "\"GROUP_ID\" TEXT,"
                + "\"GROUP_NICKNAME\" TEXT,"
                + "\"GROUP_NAME\" TEXT,"
                + "\"GROUP_IMG\" TEXT,"
                + "\"TEXT\" TEXT,"
                + "\"APPLY_PERMITED\" INTEGER NOT NULL,"
                + "\"READ_STATUS\" INTEGER,"
                + "\"SELF_UID\" TEXT,"
                + "\"LOCAL_SEND_TIME\" INTEGER);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EEXTRA_CHAT\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EExtraChat entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // Clearing above matters because the statement may serve several entities: each field
        // skipped as null must reach the table as NULL, not as the previous entity's value. A null
        // id leaves parameter 1 NULL, so SQLite assigns the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // The Integer type is widened to long for binding; with ordinal 1 it uses parameter 2.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(4, user_nickname);
        }

        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(5, user_img);
        }

        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(6, group_id);
        }

        String group_nickname = entity.getGroup_nickname();
        if (group_nickname != null) {
            stmt.bindString(7, group_nickname);
        }

        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(8, group_name);
        }

        String group_img = entity.getGroup_img();
        if (group_img != null) {
            stmt.bindString(9, group_img);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(10, text);
        }

        // Bound unconditionally because the column is NOT NULL and the field cannot be null: true
        // becomes 1 and false becomes 0.
        stmt.bindLong(11, entity.isApplyPermited() ? 1L : 0L);

        Integer read_status = entity.getRead_status();
        if (read_status != null) {
            stmt.bindLong(12, read_status);
        }

        String self_uid = entity.getSelf_uid();
        if (self_uid != null) {
            stmt.bindString(13, self_uid);
        }

        // A null local_send_time leaves the last parameter, 14, NULL.
        Long local_send_time = entity.getLocal_send_time();
        if (local_send_time != null) {
            stmt.bindLong(14, local_send_time);
        }
    }

    /**
     * 读取主键id
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the first entity column, offset + 0, is read, so the key can be taken without
        // building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public EExtraChat readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset + 13 in constructor order.
        // APPLY_PERMITED is read without an isNull check since the column is NOT NULL, and any
        // nonzero value reads as true. With offset 0, a row whose column 10 holds 1 yields
        // applyPermited true.
        EExtraChat entity = new EExtraChat(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_nickname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_img
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // group_id
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // group_nickname
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // group_name
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // group_img
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // text
                cursor.getShort(offset + 10) != 0, // applyPermited
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // read_status
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // self_uid
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // local_send_time
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EExtraChat entity, int offset) {
        // Refills an existing instance with the same offsets as the constructor form. Every setter
        // runs, so NULL columns overwrite old values with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_nickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_img(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroup_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroup_nickname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroup_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroup_img(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setText(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // getShort(...) != 0 turns the stored 1 or 0 back into true or false, mirroring the
        // bindLong in bindValues.
        entity.setApplyPermited(cursor.getShort(offset + 10) != 0);
        entity.setRead_status(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSelf_uid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocal_send_time(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(EExtraChat entity, long rowId) {
        // After this, getKey returns the new value, so any later update or delete by key refers to
        // the row just inserted.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(EExtraChat entity) {
        // Returns the id key, or null when the entity itself is null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
