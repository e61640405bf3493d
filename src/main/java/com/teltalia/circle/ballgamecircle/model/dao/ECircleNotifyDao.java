/*
 * Maps ECircleNotify objects to and from the ECIRCLE_NOTIFY SQLite table through greenDAO's
 * AbstractDao, keyed by a Long id. The Properties ordinals, the CREATE TABLE column order, the
 * bindValues parameter indexes and the readEntity cursor offsets all describe one four-column
 * layout, so a column that is added or moved must be changed in all of them. On insert, SQLite
 * assigns a rowid when id is null, and updateKeyAfterInsert copies that rowid back onto the
 * entity.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ECircleNotifyDao extends AbstractDao<ECircleNotify, Long> {

    public static final String TABLENAME = "ECIRCLE_NOTIFY";

    /**
     * Properties of entity ECircleNotify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the zero-based column position: readEntity adds it to the offset, and
         * bindValues uses it plus one as the parameter index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property F_id = new Property(1, String.class, "F_id", false, "F_ID");
        public final static Property Comment_id = new Property(2, String.class, "comment_id", false, "COMMENT_ID");
        public final static Property User_img = new Property(3, String.class, "user_img", false, "USER_IMG");
    }

    public ECircleNotifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this when the table already exists makes execSQL throw
        // instead of doing nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ECIRCLE_NOTIFY\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"F_ID\" TEXT,"
                + "\"COMMENT_ID\" TEXT,"
                + "\"USER_IMG\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECIRCLE_NOTIFY\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ECircleNotify entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // Clearing first matters because the statement may be reused. Any field skipped below as
        // null then reaches the table as NULL and does not keep the previous entity's value. A
        // null id leaves parameter 1 NULL, so SQLite picks the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String f_id = entity.getF_id();
        if (f_id != null) {
            // Parameter indexes are one-based, so F_id, with ordinal 1, goes to index 2.
            stmt.bindString(2, f_id);
        }

        String comment_id = entity.getComment_id();
        if (comment_id != null) {
            stmt.bindString(3, comment_id);
        }

        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(4, user_img);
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
    public ECircleNotify readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway into a wider cursor. With offset 4,
        // the id comes from column 4 and user_img from column 7.
        ECircleNotify entity = new ECircleNotify(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // F_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comment_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // user_img
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, ECircleNotify entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setF_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComment_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_img(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(ECircleNotify entity, long rowId) {
        // After this, getKey returns the new value, so later update or delete calls by key address
        // the row just inserted.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(ECircleNotify entity) {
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
