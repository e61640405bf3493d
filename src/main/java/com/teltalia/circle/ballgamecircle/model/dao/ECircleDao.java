/*
 * Maps ECircle objects to rows of the ECIRCLE SQLite table through greenDAO's AbstractDao: twelve
 * columns, an INTEGER PRIMARY KEY _id followed by eleven TEXT columns. bindValues writes fields
 * into statement parameters 1 to 12, and the two readEntity methods read cursor columns offset to
 * offset+11, in the same order as createTable and the Properties ordinals. A column that is added
 * or moved must therefore be changed in all of these places together. Null fields are stored as
 * SQL NULL and read back as null, and an id left null on insert is filled from the new rowid by
 * updateKeyAfterInsert.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ECircleDao extends AbstractDao<ECircle, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable; keep them in step.
     */
    public static final String TABLENAME = "ECIRCLE";

    /**
     * Properties of entity ECircle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is marked as primary key. Its column is _id, which createTable declares INTEGER
         * PRIMARY KEY, an alias for SQLite's rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property G_id = new Property(1, String.class, "g_id", false, "G_ID");
        public final static Property G_name = new Property(2, String.class, "g_name", false, "G_NAME");
        public final static Property G_backimg = new Property(3, String.class, "g_backimg", false, "G_BACKIMG");
        public final static Property Leader_id = new Property(4, String.class, "leader_id", false, "LEADER_ID");
        /**
         * The column name splits the camel-case field name with an underscore: g_ballType becomes
         * G_BALL_TYPE.
         */
        public final static Property G_ballType = new Property(5, String.class, "g_ballType", false, "G_BALL_TYPE");
        /**
         * CRTDATE is already upper case, so the field and column names are identical.
         */
        public final static Property CRTDATE = new Property(6, String.class, "CRTDATE", false, "CRTDATE");
        public final static Property G_imgs = new Property(7, String.class, "g_imgs", false, "G_IMGS");
        public final static Property G_intro = new Property(8, String.class, "g_intro", false, "G_INTRO");
        public final static Property Is_status = new Property(9, String.class, "is_status", false, "IS_STATUS");
        public final static Property G_status = new Property(10, String.class, "g_status", false, "G_STATUS");
        public final static Property Other_name = new Property(11, String.class, "other_name", false, "OTHER_NAME");
    }

    /**
     * Hands config and session to AbstractDao; this class keeps no fields of its own.
     */
    public ECircleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS, which leaves an existing ECIRCLE
        // table and its rows untouched; false makes execSQL throw if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ECIRCLE\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"G_ID\" TEXT,"
                + "\"G_NAME\" TEXT,"
                + "\"G_BACKIMG\" TEXT,"
                + "\"LEADER_ID\" TEXT,"
                + "\"G_BALL_TYPE\" TEXT,"
                + "\"CRTDATE\" TEXT,"
                + "\"G_IMGS\" TEXT,"
                + "\"G_INTRO\" TEXT,"
                + "\"IS_STATUS\" TEXT,"
                + "\"G_STATUS\" TEXT,"
                + "\"OTHER_NAME\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; when the table
        // exists, all its rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECIRCLE\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ECircle entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // The statement is cleared first so that null fields bind as NULL instead of a previous
        // entity's value. A null id therefore becomes NULL, and SQLite assigns a fresh rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String g_id = entity.getG_id();
        if (g_id != null) {
            stmt.bindString(2, g_id);
        }

        String g_name = entity.getG_name();
        if (g_name != null) {
            stmt.bindString(3, g_name);
        }

        String g_backimg = entity.getG_backimg();
        if (g_backimg != null) {
            stmt.bindString(4, g_backimg);
        }

        String leader_id = entity.getLeader_id();
        if (leader_id != null) {
            stmt.bindString(5, leader_id);
        }

        String g_ballType = entity.getG_ballType();
        if (g_ballType != null) {
            stmt.bindString(6, g_ballType);
        }

        // Parameter 7 is CRTDATE, ordinal 6 plus one, as for every column here.
        String cRTDATE = entity.getCRTDATE();
        if (cRTDATE != null) {
            stmt.bindString(7, cRTDATE);
        }

        String g_imgs = entity.getG_imgs();
        if (g_imgs != null) {
            stmt.bindString(8, g_imgs);
        }

        String g_intro = entity.getG_intro();
        if (g_intro != null) {
            stmt.bindString(9, g_intro);
        }

        String is_status = entity.getIs_status();
        if (is_status != null) {
            stmt.bindString(10, is_status);
        }

        String g_status = entity.getG_status();
        if (g_status != null) {
            stmt.bindString(11, g_status);
        }

        // Parameter 12 is the last one. An entity with every field null inserts a row of NULLs
        // apart from the rowid SQLite assigns.
        String other_name = entity.getOther_name();
        if (other_name != null) {
            stmt.bindString(12, other_name);
        }
    }

    /**
     * 读取主键id
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset+0 is read; a NULL _id yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public ECircle readEntity(Cursor cursor, int offset) {
        // Cursor index is offset plus ordinal; for example, with offset 3 the g_name column is
        // read at index 5.
        ECircle entity = new ECircle(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // g_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // g_name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // g_backimg
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // leader_id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // g_ballType
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // CRTDATE
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // g_imgs
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // g_intro
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // is_status
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // g_status
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // other_name
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, ECircle entity, int offset) {
        // Writes all twelve fields, so a NULL in the row clears whatever the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setG_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setG_backimg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLeader_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setG_ballType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCRTDATE(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setG_imgs(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setG_intro(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_status(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setG_status(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOther_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(ECircle entity, long rowId) {
        // Example: an insert that returns rowId 12 sets the entity's id to 12 and returns 12 as
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(ECircle entity) {
        // Returns whatever id the entity holds, which is null until the entity has been inserted
        // or given an id; a null entity also gives null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Always true; both updateKeyAfterInsert and the in-place readEntity change entity fields.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
