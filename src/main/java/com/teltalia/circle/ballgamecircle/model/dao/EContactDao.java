/*
 * Maps EContact objects to and from the 18-column ECONTACT SQLite table through greenDAO's
 * AbstractDao, keyed by the Long _id column. Every field is nullable: bindValues binds only
 * non-null values, and both readEntity forms check isNull before each read so NULL columns come
 * back as null. Column position n in Properties, in CREATE TABLE and in the cursor reads is
 * parameter n+1 in bindValues, so all four places must change together when a column is added or
 * moved. updateKeyAfterInsert completes an insert by copying the new rowid into the entity.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EContactDao extends AbstractDao<EContact, Long> {

    public static final String TABLENAME = "ECONTACT";

    /**
     * Properties of entity EContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is declared INTEGER PRIMARY KEY, so it is SQLite's rowid. The other 17 properties
         * are plain columns with no uniqueness constraint, so two rows may share a uid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Ball_account = new Property(3, String.class, "ball_account", false, "BALL_ACCOUNT");
        public final static Property Gender = new Property(4, String.class, "gender", false, "GENDER");
        public final static Property Portrait = new Property(5, String.class, "portrait", false, "PORTRAIT");
        public final static Property Phone = new Property(6, String.class, "phone", false, "PHONE");
        public final static Property First_ball = new Property(7, String.class, "first_ball", false, "FIRST_BALL");
        public final static Property Second_ball = new Property(8, String.class, "second_ball", false, "SECOND_BALL");
        public final static Property Want_ball = new Property(9, String.class, "want_ball", false, "WANT_BALL");
        public final static Property Signature = new Property(10, String.class, "signature", false, "SIGNATURE");
        public final static Property Account_qq = new Property(11, String.class, "account_qq", false, "ACCOUNT_QQ");
        public final static Property Account_wechat = new Property(12, String.class, "account_wechat", false, "ACCOUNT_WECHAT");
        public final static Property Location = new Property(13, String.class, "location", false, "LOCATION");
        /**
         * Every column name is quoted in the CREATE statement, so this column can be named TEXT
         * even though TEXT is also the type name.
         */
        public final static Property Text = new Property(14, String.class, "text", false, "TEXT");
        /**
         * This is the only non-String field besides id: it is stored as INTEGER, bound with
         * bindLong and read back with getInt.
         */
        public final static Property Ship_status = new Property(15, Integer.class, "ship_status", false, "SHIP_STATUS");
        /**
         * IsVIP and IsCoach are stored as TEXT, not as integers, so whatever string the entity
         * holds is written and read back unchanged.
         */
        public final static Property IsVIP = new Property(16, String.class, "isVIP", false, "IS_VIP");
        public final static Property IsCoach = new Property(17, String.class, "isCoach", false, "IS_COACH");
    }

    public EContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this on an existing table makes execSQL throw instead of
        // doing nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ECONTACT\" ("
                + "\"_id\" INTEGER PRIMARY KEY ,"
                + "\"UID\" TEXT,"
                + "\"NICKNAME\" TEXT,"
                + "\"BALL_ACCOUNT\" TEXT,"
                + "\"GENDER\" TEXT,"
                + "\"PORTRAIT\" TEXT,"
                + "\"PHONE\" TEXT,"
                + "\"FIRST_BALL\" TEXT,"
                + "\"SECOND_BALL\" TEXT,"
                + "\"WANT_BALL\" TEXT,"
                + "\"SIGNATURE\" TEXT,"
                + "\"ACCOUNT_QQ\" TEXT,"
                + "\"ACCOUNT_WECHAT\" TEXT,"
                + "\"LOCATION\" TEXT,"
                + "\"TEXT\" TEXT,"
                + "\"SHIP_STATUS\" INTEGER,"
                + "\"IS_VIP\" TEXT,"
                + "\"IS_COACH\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECONTACT\"";
        db.execSQL(sql);
    }

    /**
     * 绑定各列参数，值为null的列不绑定
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EContact entity) {
        // 把所有statement的参数全部清空
        stmt.clearBindings();

        // The statement is cleared first because it may be reused for several entities. A field
        // skipped here as null then reaches the table as NULL, and a null id lets SQLite assign
        // the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            // This shows the off-by-one: Uid has ordinal 1 and so parameter index 2.
            stmt.bindString(2, uid);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String ball_account = entity.getBall_account();
        if (ball_account != null) {
            stmt.bindString(4, ball_account);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(5, gender);
        }

        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(6, portrait);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(7, phone);
        }

        String first_ball = entity.getFirst_ball();
        if (first_ball != null) {
            stmt.bindString(8, first_ball);
        }

        String second_ball = entity.getSecond_ball();
        if (second_ball != null) {
            stmt.bindString(9, second_ball);
        }

        String want_ball = entity.getWant_ball();
        if (want_ball != null) {
            stmt.bindString(10, want_ball);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(11, signature);
        }

        String account_qq = entity.getAccount_qq();
        if (account_qq != null) {
            stmt.bindString(12, account_qq);
        }

        String account_wechat = entity.getAccount_wechat();
        if (account_wechat != null) {
            stmt.bindString(13, account_wechat);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(14, location);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(15, text);
        }

        Integer ship_status = entity.getShip_status();
        if (ship_status != null) {
            // The Integer unboxes and widens to long here. Reading it back through getInt returns
            // the same number, because the value started as an int.
            stmt.bindLong(16, ship_status);
        }

        String isVIP = entity.getIsVIP();
        if (isVIP != null) {
            stmt.bindString(17, isVIP);
        }

        String isCoach = entity.getIsCoach();
        if (isCoach != null) {
            // Index 18 is the last of the 18 placeholders and matches the 18 columns; a new column
            // would need index 19 and ordinal 18.
            stmt.bindString(18, isCoach);
        }
    }

    /**
     * 读取主键id
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the first entity column, offset + 0, is read, so the key can be taken without
        // building the whole EContact.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 获取实例
     */
    @Override
    public EContact readEntity(Cursor cursor, int offset) {
        // Builds a new EContact from columns offset to offset + 17, passed to the constructor in
        // column order. Since 16 of the arguments are Strings, swapping two of them still compiles
        // but mixes up fields. With offset 0 and a NULL SHIP_STATUS, the sixteenth argument is
        // null rather than 0.
        EContact entity = new EContact(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ball_account
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gender
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // portrait
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // phone
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // first_ball
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // second_ball
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // want_ball
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // signature
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // account_qq
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // account_wechat
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // location
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // text
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // ship_status
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // isVIP
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // isCoach
        );
        return entity;
    }

    /**
     * 将游标中的数据填入已有实例
     */
    @Override
    public void readEntity(Cursor cursor, EContact entity, int offset) {
        // Refills an existing instance in place with the same offsets as the constructor form, so
        // the two readEntity methods must list columns identically. Every setter is called, so a
        // NULL column overwrites the old value with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBall_account(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPortrait(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFirst_ball(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSecond_ball(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWant_ball(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSignature(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAccount_qq(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAccount_wechat(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocation(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setText(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setShip_status(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setIsVIP(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsCoach(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    /**
     * 主键为自增rowId，插入后写回实体的id
     */
    @Override
    protected Long updateKeyAfterInsert(EContact entity, long rowId) {
        // After this, getKey returns the new value, so later update or delete calls by key address
        // the row just inserted.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 返回ID
     */
    @Override
    public Long getKey(EContact entity) {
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
