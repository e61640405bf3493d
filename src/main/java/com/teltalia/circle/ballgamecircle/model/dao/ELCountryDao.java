/*
 * Maps ELCountry entities to the ELCOUNTRY SQLite table through greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity into a prepared statement, and readKey
 * and the readEntity methods turn cursor columns back into objects. Column positions are shared: a
 * Property's ordinal n is cursor position offset + n and statement parameter n + 1, so ID is
 * ordinal 0 and parameter 1, and NAME is ordinal 1 and parameter 2. The key is the entity's own
 * text id, and attachEntity gives each attached entity the session this DAO was built with.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ELCountryDao extends AbstractDao<ELCountry, String> {

    public static final String TABLENAME = "ELCOUNTRY";

    /**
     * Properties of entity ELCountry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals must match the column order in createTable and the indices in bindValues
         * and both readEntity methods. Changing one without the others mixes up columns.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    private DaoSession daoSession;

    public ELCountryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is NOT NULL, so inserting an entity whose id is null leaves parameter 1 NULL after
        // clearBindings, and SQLite rejects the row with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"ELCOUNTRY\" ("
                + "\"ID\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"NAME\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ELCOUNTRY\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ELCountry entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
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
    public ELCountry readEntity(Cursor cursor, int offset) {
        // The offset lets the same mapping read columns that start further right in a wider row.
        // For example, offset 3 reads id from column 3 and name from column 4.
        ELCountry entity = new ELCountry(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, ELCountry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * 主键为id而非自增rowId，插入后直接返回实体的id
     */
    @Override
    protected String updateKeyAfterInsert(ELCountry entity, long rowId) {
        // rowId is ignored because the key is the text id set before insert. An entity inserted
        // with id "x" keeps the key "x", whatever rowid SQLite assigned.
        return entity.getId();
    }

    /**
     * 返回ID
     */
    @Override
    public String getKey(ELCountry entity) {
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
    protected void attachEntity(ELCountry entity) {
        super.attachEntity(entity);
        // This runs after the base class attaches the entity, so the entity can reach other DAOs
        // through this session.
        entity.__setDaoSession(daoSession);
    }
}
