/*
 * Maps EAccount objects to rows of the EACCOUNT SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the table. bindValues copies an entity's six fields into
 * statement parameters 1 to 6, and the two readEntity methods read them back from cursor columns
 * offset to offset+5, so all of them and the Properties ordinals must keep the column order of
 * createTable. The two Boolean fields are stored as INTEGER 1 or 0, and a null id on insert is
 * replaced by the rowid SQLite assigns.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EAccountDao extends AbstractDao<EAccount, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "EACCOUNT";

    /**
     * Properties of entity EAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal is the column's position in createTable and in cursor reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Limit_end_time = new Property(3, Long.class, "limit_end_time", false, "LIMIT_END_TIME");
        public final static Property Is_login = new Property(4, Boolean.class, "is_login", false, "IS_LOGIN");
        public final static Property Is_visit_account = new Property(5, Boolean.class, "is_visit_account", false, "IS_VISIT_ACCOUNT");
    }

    public EAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, an existing table
        // makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EACCOUNT\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"UID\" TEXT,"
                + "\"TOKEN\" TEXT,"
                + "\"LIMIT_END_TIME\" INTEGER,"
                + "\"IS_LOGIN\" INTEGER,"
                + "\"IS_VISIT_ACCOUNT\" INTEGER);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EACCOUNT\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EAccount entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // The statement is cleared first so that a reused statement does not keep the previous
        // entity's value for a field that is null now. A null id leaves parameter 1 as NULL, so
        // SQLite gives the INTEGER PRIMARY KEY a new rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        Long limit_end_time = entity.getLimit_end_time();
        if (limit_end_time != null) {
            stmt.bindLong(4, limit_end_time);
        }

        Boolean is_login = entity.getIs_login();
        if (is_login != null) {
            // true is stored as 1 and false as 0; a null Boolean stays NULL rather than becoming
            // false.
            stmt.bindLong(5, is_login ? 1L : 0L);
        }

        Boolean is_visit_account = entity.getIs_visit_account();
        if (is_visit_account != null) {
            stmt.bindLong(6, is_visit_account ? 1L : 0L);
        }
    }

    /**
     * 读取主键id
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public EAccount readEntity(Cursor cursor, int offset) {
        // Cursor index is offset plus ordinal; for the Boolean columns a stored 1 reads as true, 0
        // as false, and NULL stays null.
        EAccount entity = new EAccount(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // limit_end_time
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // is_login
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // is_visit_account
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EAccount entity, int offset) {
        // Sets every field, including null ones, so no value from the entity's earlier state
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLimit_end_time(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIs_login(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIs_visit_account(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(EAccount entity, long rowId) {
        // Example: inserting an entity whose id is null and receiving rowId 7 makes getId() return
        // 7 afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(EAccount entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returns true unconditionally; updateKeyAfterInsert and the in-place readEntity both change
     * entity fields.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
