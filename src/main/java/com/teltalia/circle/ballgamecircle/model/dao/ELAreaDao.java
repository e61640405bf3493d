/*
 * Maps ELArea objects to a three-column SQLite table keyed by a text id, and adds a cached
 * parameterised query that lists the areas with a given province_id. Unlike the rowid-keyed DAOs,
 * the key comes from the entity itself, so updateKeyAfterInsert ignores the rowid and the id must
 * be set before insert. Column positions in Properties, createTable, bindValues and the readEntity
 * overloads must stay aligned.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

public class ELAreaDao extends AbstractDao<ELArea, String> {

    public static final String TABLENAME = "ELAREA";

    /**
     * Properties of entity ELArea.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Province_id = new Property(1, String.class, "province_id", false, "PROVINCE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }

    /**
     * _queryELProvince_ELAreaList builds this once on first use and then reuses it; creation runs
     * inside synchronized(this) with the null check, so concurrent first callers cannot build it
     * twice.
     */
    private Query<ELArea> eLProvince_ELAreaListQuery;

    public ELAreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so it is not a rowid alias, and an insert whose id is
        // null, left unbound by bindValues, fails the NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"ELAREA\" ("
                + "\"ID\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"PROVINCE_ID\" TEXT,"
                + "\"NAME\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ELAREA\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ELArea entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // The id is bound like any other text column, because the entity supplies the key
            // instead of SQLite assigning it.
            stmt.bindString(1, id);
        }

        String province_id = entity.getProvince_id();
        if (province_id != null) {
            stmt.bindString(2, province_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    /**
     * 读取主键id
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public ELArea readEntity(Cursor cursor, int offset) {
        ELArea entity = new ELArea(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // province_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, ELArea entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProvince_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * 主键为id而非自增rowId，插入后直接返回实体的id
     */
    @Override
    protected String updateKeyAfterInsert(ELArea entity, long rowId) {
        // The rowId passed in is SQLite's internal row number, not the text key, so the entity's
        // own id is returned unchanged.
        return entity.getId();
    }

    /**
     * 返回ID
     */
    @Override
    public String getKey(ELArea entity) {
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

    /**
     * 查询ELProvince下的全部ELArea，供 ELProvince.getELAreaList() 使用
     */
    public List<ELArea> _queryELProvince_ELAreaList(String province_id) {
        synchronized (this) {
            if (eLProvince_ELAreaListQuery == null) {
                QueryBuilder<ELArea> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the actual province id
                // is filled in on each call below.
                queryBuilder.where(Properties.Province_id.eq(null));
                eLProvince_ELAreaListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting parameter 0
        // here does not change the value another thread is using; the list is empty when no row
        // matches.
        Query<ELArea> query = eLProvince_ELAreaListQuery.forCurrentThread();
        query.setParameter(0, province_id);
        return query.list();
    }
}
