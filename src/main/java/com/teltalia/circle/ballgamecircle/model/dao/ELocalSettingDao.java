/*
 * Maps ELocalSetting objects to the SQLite table ELOCAL_SETTING for greenDAO's AbstractDao, keyed
 * by the Long stored in _id. createTable and dropTable manage the schema, bindValues writes the
 * nine fields into statement parameters 1 to 9, and readKey and both readEntity methods read
 * cursor columns offset+0 to offset+8. The Properties ordinals, createTable's column order, the
 * bind positions and the cursor offsets must change together. updateKeyAfterInsert and getKey let
 * the base class track each entity by its row id.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ELocalSettingDao extends AbstractDao<ELocalSetting, Long> {

    /**
     * Must match the quoted table name hard-coded in createTable and dropTable; changing only one
     * points the DAO at a different table.
     */
    public static final String TABLENAME = "ELOCAL_SETTING";

    /**
     * Properties of entity ELocalSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the cursor offset in readEntity and one less than the bind position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Search_filter_option = new Property(2, String.class, "search_filter_option", false, "SEARCH_FILTER_OPTION");
        public final static Property Bp_comment_create_page = new Property(3, String.class, "bp_comment_create_page", false, "BP_COMMENT_CREATE_PAGE");

        public final static Property Not_remind_version = new Property(4, String.class, "not_remind_version", false, "NOT_REMIND_VERSION");
        public final static Property Local_version = new Property(5, String.class, "local_version", false, "LOCAL_VERSION");
        public final static Property Chatid = new Property(6, String.class, "chatid", false, "CHATID");
        public final static Property Chat_bg = new Property(7, String.class, "chat_bg", false, "CHAT_BG");
        public final static Property Space_read_count = new Property(8, Integer.class, "space_read_count", false, "SPACE_READ_COUNT");

    }


    public ELocalSettingDao(DaoConfig config) {
        super(config);
    }

    public ELocalSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and on both indexes, so with ifNotExists true the
        // whole method can run against an existing schema without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id declared INTEGER PRIMARY KEY becomes the SQLite rowid, so a row inserted with no id
        // bound gets a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"ELOCAL_SETTING\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"SEARCH_FILTER_OPTION\" TEXT," + // 2: search_filter_option
                "\"BP_COMMENT_CREATE_PAGE\" TEXT," + // 3: bp_comment_create_page

                "\"NOT_REMIND_VERSION\" TEXT," + // 4: not_remind_version
                "\"LOCAL_VERSION\" TEXT," + // 5: local_version
                "\"CHATID\" TEXT," + // 6: chatid
                "\"CHAT_BG\" TEXT," + // 7: chat_bg
                "\"SPACE_READ_COUNT\" INTEGER);"); // 8: space_read_count


        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ELOCAL_SETTING_UID ON ELOCAL_SETTING"
                + " (\"UID\");");
        // Queries filtering on UID or CHATID can use these two indexes; dropping the table removes
        // them with it.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ELOCAL_SETTING_CHATID ON ELOCAL_SETTING"
                + " (\"CHATID\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, running this against a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ELOCAL_SETTING\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ELocalSetting entity) {
        // Null fields below are left unbound rather than bound to null, so clearing first is what
        // makes them NULL; without it, a reused statement would write the previous entity's uid
        // "a" for a null uid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter index is ordinal + 1 because SQLite binding is 1-based; leaving id unbound
            // lets SQLite pick the key.
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String search_filter_option = entity.getSearch_filter_option();
        if (search_filter_option != null) {
            stmt.bindString(3, search_filter_option);
        }

        String bp_comment_create_page = entity.getBp_comment_create_page();
        if (bp_comment_create_page != null) {
            stmt.bindString(4, bp_comment_create_page);
        }

        String not_remind_version = entity.getNot_remind_version();
        if (not_remind_version != null) {
            stmt.bindString(5, not_remind_version);
        }

        String local_version = entity.getLocal_version();
        if (local_version != null) {
            stmt.bindString(6, local_version);
        }

        String chatid = entity.getChatid();
        if (chatid != null) {
            stmt.bindString(7, chatid);
        }

        String chat_bg = entity.getChat_bg();
        if (chat_bg != null) {
            stmt.bindString(8, chat_bg);
        }

        Integer space_read_count = entity.getSpace_read_count();
        if (space_read_count != null) {
            // The Integer is widened to long for binding; readEntity narrows it back with getInt.
            stmt.bindLong(9, space_read_count);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds _id; a NULL there yields a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ELocalSetting readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal so the entity can sit anywhere in a wider cursor
        // row; with offset 3, uid comes from column 4 and space_read_count from column 11.
        ELocalSetting entity = new ELocalSetting(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // search_filter_option
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bp_comment_create_page

                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // not_remind_version
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // local_version
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // chatid
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // chat_bg
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // space_read_count
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ELocalSetting entity, int offset) {
        // Refreshes an existing object in place, overwriting every field, so a NULL column clears
        // a value the object held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSearch_filter_option(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBp_comment_create_page(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));

        entity.setNot_remind_version(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocal_version(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChatid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setChat_bg(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSpace_read_count(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(ELocalSetting entity, long rowId) {
        // rowId is the key SQLite assigned, which for an INTEGER PRIMARY KEY table equals _id, so
        // the entity now carries its new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ELocalSetting entity) {
        // A null entity yields null rather than throwing; otherwise the id is returned as it is,
        // null included.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Always true here, so the base class treats ELocalSetting objects as modifiable.
        return true;
    }

}
