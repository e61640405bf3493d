/*
 * Maps EEmoji objects to and from the EEMOJI SQLite table through greenDAO's AbstractDao. Unlike
 * the other DAOs here, the key is the String name, not a rowid. Properties, CREATE TABLE, the
 * bindValues indexes and the cursor offsets share one three-column layout and must change
 * together.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EEmojiDao extends AbstractDao<EEmoji, String> {

    public static final String TABLENAME = "EEMOJI";

    /**
     * Properties of entity EEmoji.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Name is both the primary key and the first column. It is declared NOT NULL, so an entity
         * with no name cannot be inserted.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Resid = new Property(1, Integer.class, "resid", false, "RESID");
        public final static Property Emoji_group = new Property(2, Integer.class, "emoji_group", false, "EMOJI_GROUP");
    }

    public EEmojiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EEMOJI\" ("
                + "\"NAME\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"RESID\" INTEGER,"
                + "\"EMOJI_GROUP\" INTEGER);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EEMOJI\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EEmoji entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // A null name leaves parameter 1 as NULL after the clear above, and the NOT NULL key then
        // makes SQLite reject the insert.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }

        Integer resid = entity.getResid();
        if (resid != null) {
            // resid and emoji_group are Integers, widened to long for binding and read back with
            // getInt.
            stmt.bindLong(2, resid);
        }

        Integer emoji_group = entity.getEmoji_group();
        if (emoji_group != null) {
            stmt.bindLong(3, emoji_group);
        }
    }

    /**
     * 读取主键name
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public EEmoji readEntity(Cursor cursor, int offset) {
        // With offset 0 and a NULL RESID, the entity gets its name from column 0, a null resid,
        // and emoji_group from column 2.
        EEmoji entity = new EEmoji(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // resid
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // emoji_group
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EEmoji entity, int offset) {
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setResid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setEmoji_group(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    /**
     * 主键为name而非自增rowId，插入后直接返回实体的name
     */
    @Override
    protected String updateKeyAfterInsert(EEmoji entity, long rowId) {
        // The entity is left untouched and the rowid argument plays no part in the key.
        return entity.getName();
    }

    /**
     * 返回ID
     */
    @Override
    public String getKey(EEmoji entity) {
        // Returns the name key, or null when the entity itself is null.
        if (entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
