/*
 * Maps EFilterSetting objects to rows of a four-column SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, and bindValues copies fields into an
 * insert or update statement. The readEntity overloads and readKey turn cursor rows back into
 * objects, and updateKeyAfterInsert writes the database-assigned row id back into the entity. The
 * Properties ordinals, the column order in createTable, the bind indexes and the cursor offsets
 * all describe the same layout and must change together.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EFilterSettingDao extends AbstractDao<EFilterSetting, Long> {

    /**
     * Queries use this table name, but createTable and dropTable spell it out again in their SQL,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "EFILTER_SETTING";

    /**
     * Properties of entity EFilterSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the _id column and the only one flagged as primary key; for each property
         * the bind index is the ordinal plus one and the cursor column is offset plus the ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Search_filter_option = new Property(2, String.class, "search_filter_option", false, "SEARCH_FILTER_OPTION");
        public final static Property Filter_type = new Property(3, String.class, "filter_type", false, "FILTER_TYPE");
    }

    public EFilterSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so a row
        // inserted with a null id gets the next rowid as its id.
        db.execSQL("CREATE TABLE " + constraint + "\"EFILTER_SETTING\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"UID\" TEXT,"
                + "\"SEARCH_FILTER_OPTION\" TEXT,"
                + "\"FILTER_TYPE\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EFILTER_SETTING\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EFilterSetting entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // Null fields are skipped rather than bound, so only the clearBindings call above leaves
        // them NULL; on a reused statement a skipped index would otherwise keep the previous
        // entity's value.
        Long id = entity.getId();
        if (id != null) {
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

        String filter_type = entity.getFilter_type();
        if (filter_type != null) {
            stmt.bindString(4, filter_type);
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
    public EFilterSetting readEntity(Cursor cursor, int offset) {
        EFilterSetting entity = new EFilterSetting(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // search_filter_option
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // filter_type
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EFilterSetting entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSearch_filter_option(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilter_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(EFilterSetting entity, long rowId) {
        // Because _id aliases the rowid, the rowId SQLite reports is the new primary key, and
        // storing it lets a later update or delete find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(EFilterSetting entity) {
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
