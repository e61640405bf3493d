/*
 * Maps EFriendMsg to the EFRIEND_MSG SQLite table for greenDAO's AbstractDao, keyed by the String
 * user_id. The base class calls bindValues to fill insert and update statements, readKey and
 * readEntity to turn cursor rows back into objects, and getKey and updateKeyAfterInsert to learn
 * an entity's identity. Column positions are shared by Properties, createTable, bindValues and
 * both readEntity methods, so all of them must change together.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EFriendMsgDao extends AbstractDao<EFriendMsg, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "EFRIEND_MSG";

    /**
     * Properties of entity EFriendMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the cursor column offsets used in readEntity; User_id is the only
         * property flagged as primary key.
         */
        public final static Property User_id = new Property(0, String.class, "user_id", true, "USER_ID");
        public final static Property Type = new Property(1, Integer .class, "type", false, "TYPE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property User_img = new Property(3, String.class, "user_img", false, "USER_IMG");
        public final static Property User_nickname = new Property(4, String.class, "user_nickname", false, "USER_NICKNAME");
        public final static Property Self_uid = new Property(5, String.class, "self_uid", false, "SELF_UID");
        public final static Property Read_status = new Property(6, Integer.class, "read_status", false, "READ_STATUS");
        public final static Property Add_friend = new Property(7, Integer.class, "add_friend", false, "ADD_FRIEND");
    }

    public EFriendMsgDao(DaoConfig config) {
        super(config);
    }

    public EFriendMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and index are left alone instead of making the
        // statement fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID is TEXT PRIMARY KEY NOT NULL, so an entity with a null user_id cannot be
        // inserted, and two messages from the same sender share one key.
        db.execSQL("CREATE TABLE " + constraint + "\"EFRIEND_MSG\" ("
                + "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"TYPE\" INTEGER,"
                + "\"TEXT\" TEXT,"
                + "\"USER_IMG\" TEXT,"
                + "\"USER_NICKNAME\" TEXT,"
                + "\"SELF_UID\" TEXT,"
                + "\"READ_STATUS\" INTEGER,"
                + "\"ADD_FRIEND\" INTEGER);");
        // 为USER_ID建立索引
        db.execSQL("CREATE INDEX " + constraint + "IDX_EFRIEND_MSG_USER_ID ON EFRIEND_MSG (\"USER_ID\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EFRIEND_MSG\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EFriendMsg entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // 绑定user_id，参数序号从1开始
        String user_id = entity.getUser_id();
        // Statement parameters are 1-based while cursor offsets are 0-based, so column k binds at
        // k+1; a skipped null stays NULL because the bindings were cleared first.
        if (user_id != null) {
            stmt.bindString(1, user_id);
        }

        Integer type = entity.getType();
        if (type != null) {
            // bindLong widens the Integer to a long; readEntity reads it back with getInt.
            stmt.bindLong(2, type);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(4, user_img);
        }

        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(5, user_nickname);
        }

        String self_uid = entity.getSelf_uid();
        if (self_uid != null) {
            stmt.bindString(6, self_uid);
        }

        Integer read_status = entity.getRead_status();
        if (read_status != null) {
            stmt.bindLong(7, read_status);
        }

        Integer add_friend = entity.getAdd_friend();
        if (add_friend != null) {
            stmt.bindLong(8,add_friend);
        }
    }

    /**
     * 读取主键user_id
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, and column 0 holds USER_ID.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public EFriendMsg readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, because getInt on a NULL column does not
        // return null; without the check an unset type or status would come back as a number.
        EFriendMsg entity = new EFriendMsg(
                // user_id,type,text,user_img,user_nickname,self_uid,read_status,add_friend
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // user_id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_img
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_nickname
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // self_uid
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // read_status
                !cursor.isNull(offset + 7) ? cursor.getInt(offset + 7) : null // add_friend
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EFriendMsg entity, int offset) {
        // Overwrites every field of the given instance, user_id included, so a reused object takes
        // on the row's key.
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_img(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_nickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSelf_uid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRead_status(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Same null check as the other columns, with the condition negated.
        entity.setAdd_friend(!cursor.isNull(offset + 7) ? cursor.getInt(offset + 7) : null);
    }

    /**
     * 主键为user_id而非自增rowId，插入后直接返回实体的user_id
     */
    @Override
    protected String updateKeyAfterInsert(EFriendMsg entity, long rowId) {
        // The SQLite rowId is ignored; the key is the user_id the entity already holds, e.g.
        // inserting user_id "u1" returns "u1".
        return entity.getUser_id();
    }

    /**
     * 返回ID
     */
    @Override
    public String getKey(EFriendMsg entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUser_id();
        } else {
            return  null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be updated in place.
        return true;
    }
}
