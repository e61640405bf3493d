/*
 * Stores one record of fourteen columns per row: an integer key, twelve nullable integer flags and
 * a nullable logout boolean, all in SQLite INTEGER columns. AbstractDao drives the flow:
 * bindValues copies the entity into a statement before insert or update, and updateKeyAfterInsert
 * copies the assigned rowid back. readKey and both readEntity overloads rebuild or refresh an
 * entity from a cursor row. The Properties ordinals, the createTable column order, the 1-based
 * bind indexes and the offset-relative cursor indexes must stay aligned, since each method
 * addresses columns by position rather than name.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EFirstLoginDao extends AbstractDao<EFirstLogin, Long> {

    /**
     * createTable and dropTable hard-code the same table name in their SQL instead of reading this
     * constant.
     */
    public static final String TABLENAME = "EFIRST_LOGIN";

    /**
     * Properties of entity EFirstLogin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The flag properties are Integer, not int, so each can be null and is then stored as SQL
         * NULL; their ordinals run from 1 to 12 in declaration order.
         */
        public final static Property Login_first = new Property(1, Integer.class, "login_first", false, "LOGIN_FIRST");
        public final static Property Home_first = new Property(2, Integer.class, "home_first", false, "HOME_FIRST");
        public final static Property Personal_first = new Property(3, Integer.class, "personal_first", false, "PERSONAL_FIRST");
        public final static Property Find_first = new Property(4, Integer.class, "find_first", false, "FIND_FIRST");
        public final static Property Invitation_first = new Property(5, Integer.class, "invitation_first", false, "INVITATION_FIRST");
        public final static Property Battle_first = new Property(6, Integer.class, "battle_first", false, "BATTLE_FIRST");
        public final static Property Battle_create_first = new Property(7, Integer.class, "battle_create_first", false, "BATTLE_CREATE_FIRST");
        public final static Property Group_first = new Property(8, Integer.class, "group_first", false, "GROUP_FIRST");
        public final static Property Bpc_first = new Property(9, Integer.class, "bpc_first", false, "BPC_FIRST");
        public final static Property Coach_first = new Property(10, Integer.class, "coach_first", false, "COACH_FIRST");
        public final static Property Message_first = new Property(11, Integer.class, "message_first", false, "MESSAGE_FIRST");
        public final static Property Setting_first = new Property(12, Integer.class, "setting_first", false, "SETTING_FIRST");
        /**
         * Ordinal 13 is the last column; Boolean has no SQLite type of its own, so it is kept in
         * an INTEGER column as 1 or 0.
         */
        public final static Property Logout = new Property(13, Boolean.class, "logout", false, "LOGOUT");
    }

    public EFirstLoginDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table is a no-op instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EFIRST_LOGIN\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"LOGIN_FIRST\" INTEGER,"
                + "\"HOME_FIRST\" INTEGER,"
                + "\"PERSONAL_FIRST\" INTEGER,"
                + "\"FIND_FIRST\" INTEGER,"
                + "\"INVITATION_FIRST\" INTEGER,"
                + "\"BATTLE_FIRST\" INTEGER,"
                + "\"BATTLE_CREATE_FIRST\" INTEGER,"
                + "\"GROUP_FIRST\" INTEGER,"
                + "\"BPC_FIRST\" INTEGER,"
                + "\"COACH_FIRST\" INTEGER,"
                + "\"MESSAGE_FIRST\" INTEGER,"
                + "\"SETTING_FIRST\" INTEGER,"
                + "\"LOGOUT\" INTEGER);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EFIRST_LOGIN\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EFirstLogin entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // clearBindings above reset every parameter to NULL, so skipping a null field writes NULL;
        // without the reset a reused statement would carry the prior entity's value into that
        // column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer login_first = entity.getLogin_first();
        if (login_first != null) {
            // The Integer is widened to long for bindLong; the bind index is the property ordinal
            // plus one, so ordinal 1 binds at index 2.
            stmt.bindLong(2, login_first);
        }

        Integer home_first = entity.getHome_first();
        if (home_first != null) {
            stmt.bindLong(3, home_first);
        }

        Integer personal_first = entity.getPersonal_first();
        if (personal_first != null) {
            stmt.bindLong(4, personal_first);
        }

        Integer find_first = entity.getFind_first();
        if (find_first != null) {
            stmt.bindLong(5, find_first);
        }

        Integer invitation_first = entity.getInvitation_first();
        if (invitation_first != null) {
            stmt.bindLong(6, invitation_first);
        }

        Integer battle_first = entity.getBattle_first();
        if (battle_first != null) {
            stmt.bindLong(7, battle_first);
        }

        Integer battle_create_first = entity.getBattle_create_first();
        if (battle_create_first != null) {
            stmt.bindLong(8, battle_create_first);
        }

        Integer group_first = entity.getGroup_first();
        if (group_first != null) {
            stmt.bindLong(9, group_first);
        }

        Integer bpc_first = entity.getBpc_first();
        if (bpc_first != null) {
            stmt.bindLong(10, bpc_first);
        }

        Integer coach_first = entity.getCoach_first();
        if (coach_first != null) {
            stmt.bindLong(11, coach_first);
        }

        Integer message_first = entity.getMessage_first();
        if (message_first != null) {
            stmt.bindLong(12, message_first);
        }

        Integer setting_first = entity.getSetting_first();
        if (setting_first != null) {
            stmt.bindLong(13, setting_first);
        }

        Boolean logout = entity.getLogout();
        if (logout != null) {
            // true is written as 1 and false as 0, and readEntity turns these back into a Boolean.
            stmt.bindLong(14, logout ? 1L : 0L);
        }
    }

    /**
     * 读取主键id
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, the first column of this entity's block in the
        // cursor, and returns null if it is SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public EFirstLogin readEntity(Cursor cursor, int offset) {
        // Reads fourteen consecutive columns starting at offset, so with offset 0 the id comes
        // from column 0 and logout from column 13; each NULL column becomes a null field rather
        // than 0 or false.
        EFirstLogin entity = new EFirstLogin(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // login_first
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // home_first
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // personal_first
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // find_first
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // invitation_first
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // battle_first
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // battle_create_first
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // group_first
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // bpc_first
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // coach_first
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // message_first
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // setting_first
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // logout
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EFirstLogin entity, int offset) {
        // Overwrites every field of the given instance, setting it to null where the column is
        // NULL, so no value from the instance's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLogin_first(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHome_first(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPersonal_first(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFind_first(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setInvitation_first(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setBattle_first(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBattle_create_first(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setGroup_first(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBpc_first(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setCoach_first(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setMessage_first(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSetting_first(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // Any nonzero stored value reads as true, so 1 gives true, 0 gives false and NULL gives
        // null, keeping the three states bindValues can write.
        entity.setLogout(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(EFirstLogin entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY and so aliases the rowid; the rowId returned by the
        // insert is therefore the new id, and writing it back lets later updates and deletes
        // address the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(EFirstLogin entity) {
        // A null entity yields a null key instead of a NullPointerException.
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
