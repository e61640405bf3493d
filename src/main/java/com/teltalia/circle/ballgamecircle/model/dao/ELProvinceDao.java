/*
 * Maps ELProvince entities to the ELPROVINCE table and also runs the query behind a country's
 * province list. ID, COUNTRY_ID and NAME have ordinals 0 to 2, which are cursor positions offset +
 * 0 to offset + 2 and parameters 1 to 3 in bindValues. On first use,
 * _queryELCountry_ELProvinceList builds one query on COUNTRY_ID and caches it in a field shared by
 * all callers. Each call then runs a per-thread copy with the given id. attachEntity gives loaded
 * and inserted entities this DAO's session, which ELProvince.getELAreaList needs before it can
 * load areas.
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

public class ELProvinceDao extends AbstractDao<ELProvince, String> {

    public static final String TABLENAME = "ELPROVINCE";

    /**
     * Properties of entity ELProvince.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Country_id = new Property(1, String.class, "country_id", false, "COUNTRY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }

    private DaoSession daoSession;

    /**
     * This field is null until the first province-list call. After that it is built once under
     * this DAO's lock and reused by every call.
     */
    private Query<ELProvince> eLCountry_ELProvinceListQuery;

    public ELProvinceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // COUNTRY_ID is a plain TEXT column with no constraint, so a province may reference a
        // country id that has no ELCOUNTRY row, or may have none at all.
        db.execSQL("CREATE TABLE " + constraint + "\"ELPROVINCE\" ("
                + "\"ID\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"COUNTRY_ID\" TEXT,"
                + "\"NAME\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ELPROVINCE\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ELProvince entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String country_id = entity.getCountry_id();
        if (country_id != null) {
            stmt.bindString(2, country_id);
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
    public ELProvince readEntity(Cursor cursor, int offset) {
        ELProvince entity = new ELProvince(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // country_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, ELProvince entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCountry_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * 主键为id而非自增rowId，插入后直接返回实体的id
     */
    @Override
    protected String updateKeyAfterInsert(ELProvince entity, long rowId) {
        // rowId is ignored because the text id the caller set before insert is the key. A province
        // inserted with id "p1" keeps "p1".
        return entity.getId();
    }

    /**
     * 返回ID
     */
    @Override
    public String getKey(ELProvince entity) {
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

    @Override
    protected void attachEntity(ELProvince entity) {
        super.attachEntity(entity);
        // Without this step, ELProvince.getELAreaList throws a DaoException the first time its
        // list is still null.
        entity.__setDaoSession(daoSession);
    }

    /**
     * 查询ELCountry下的全部ELProvince，供 ELCountry.getELProvinceList() 使用
     */
    public List<ELProvince> _queryELCountry_ELProvinceList(String country_id) {
        synchronized (this) {
            if (eLCountry_ELProvinceListQuery == null) {
                QueryBuilder<ELProvince> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause. The real country id is
                // supplied on every call through setParameter.
                queryBuilder.where(Properties.Country_id.eq(null));
                eLCountry_ELProvinceListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance bound to the calling thread. Setting parameter
        // 0 on it therefore does not disturb another thread running the same cached query.
        Query<ELProvince> query = eLCountry_ELProvinceListQuery.forCurrentThread();
        query.setParameter(0, country_id);
        // This returns every province whose COUNTRY_ID equals the argument. If no row matches, the
        // list is empty.
        return query.list();
    }
}
