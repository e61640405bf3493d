/*
 * Persists EGifController objects as rows of a seven-column SQLite table: an integer key and six
 * nullable text fields. Through AbstractDao, bindValues fills a statement from an entity, and
 * updateKeyAfterInsert stores the rowid assigned by SQLite back in the entity. readKey and the two
 * readEntity overloads turn cursor rows into new or existing entities. Every method addresses
 * columns by position, so the Properties ordinals, the createTable column list, the bind indexes
 * and the cursor offsets must be kept in the same order.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EGifControllerDao extends AbstractDao<EGifController, Long> {

    /**
     * This name is repeated literally in the SQL of createTable and dropTable, so renaming the
     * table means editing those strings as well.
     */
    public static final String TABLENAME = "EGIF_CONTROLLER";

    /**
     * Properties of entity EGifController.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property English_url = new Property(3, String.class, "english_url", false, "ENGLISH_URL");
        public final static Property Gif_type = new Property(4, String.class, "gif_type", false, "GIF_TYPE");
        public final static Property Chinese_name = new Property(5, String.class, "chinese_name", false, "CHINESE_NAME");
        /**
         * This is the last property, ordinal 6: it binds at index 7 and is read from cursor column
         * offset plus 6.
         */
        public final static Property W_id = new Property(6, String.class, "w_id", false, "W_ID");
    }

    public EGifControllerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The _id INTEGER PRIMARY KEY column is an alias of SQLite's rowid; every other column is
        // TEXT with no NOT NULL constraint, so any of them may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EGIF_CONTROLLER\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"DATE\" TEXT,"
                + "\"TYPE\" TEXT,"
                + "\"ENGLISH_URL\" TEXT,"
                + "\"GIF_TYPE\" TEXT,"
                + "\"CHINESE_NAME\" TEXT,"
                + "\"W_ID\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EGIF_CONTROLLER\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EGifController entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // Null fields are not bound; they end up NULL only because clearBindings above reset every
        // parameter, which matters when the same statement is reused for several entities.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        String english_url = entity.getEnglish_url();
        if (english_url != null) {
            stmt.bindString(4, english_url);
        }

        String gif_type = entity.getGif_type();
        if (gif_type != null) {
            stmt.bindString(5, gif_type);
        }

        String chinese_name = entity.getChinese_name();
        if (chinese_name != null) {
            stmt.bindString(6, chinese_name);
        }

        String w_id = entity.getW_id();
        if (w_id != null) {
            stmt.bindString(7, w_id);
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
    public EGifController readEntity(Cursor cursor, int offset) {
        // Builds a new entity from seven consecutive columns beginning at offset; for offset 3, id
        // is read from column 3 and w_id from column 9, and a NULL column yields a null field.
        EGifController entity = new EGifController(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // english_url
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gif_type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // chinese_name
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // w_id
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EGifController entity, int offset) {
        // Refills an existing instance in place, overwriting all seven fields and setting null for
        // each NULL column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnglish_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGif_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChinese_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setW_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(EGifController entity, long rowId) {
        // Since _id aliases the rowid, the rowId from the insert is the key of the new row and is
        // copied into the entity.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(EGifController entity) {
        // Returns null both for a null entity and for one whose id has not been assigned yet.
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
