/*
 * Owns the SQLite schema of seventeen entity tables and hands out sessions that work on them. The
 * static createAllTables and dropAllTables make the same seventeen DAO calls in the same order,
 * and the helper classes tie them into Android's SQLiteOpenHelper create and upgrade callbacks.
 * The constructor registers every DAO class into daoConfigMap, which newSession passes on to
 * DaoSession. A table added later needs a line in all three lists, since DaoSession looks up each
 * DAO class in the map this constructor fills.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 30): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to SQLiteOpenHelper as the target version; raising it makes Android call onUpgrade
     * for databases stored with a lower number, for example 29 becoming 30.
     */
    public static final int SCHEMA_VERSION = 30;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true each table that is already present is skipped; onCreate passes
        // false because the database has just been created and holds no tables.
        EAccountDao.createTable(db, ifNotExists);
        ELocalSettingDao.createTable(db, ifNotExists);
        EFilterSettingDao.createTable(db, ifNotExists);
        EContactDao.createTable(db, ifNotExists);
        ESpaceMsgDao.createTable(db, ifNotExists);
        ECircleDao.createTable(db, ifNotExists);
        EEmojiDao.createTable(db, ifNotExists);
        ELCountryDao.createTable(db, ifNotExists);
        ELProvinceDao.createTable(db, ifNotExists);
        ELAreaDao.createTable(db, ifNotExists);
        ECircleNotifyDao.createTable(db, ifNotExists);
        EGifControllerDao.createTable(db, ifNotExists);
        EFirstLoginDao.createTable(db, ifNotExists);
        EChatMsgDao.createTable(db, ifNotExists);
        ELatestChatMsgDao.createTable(db, ifNotExists);
        EExtraChatDao.createTable(db, ifNotExists);
        EFriendMsgDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Passing ifExists true, as DevOpenHelper.onUpgrade does, lets the drop go through even
        // when some of the tables were never created.
        EAccountDao.dropTable(db, ifExists);
        ELocalSettingDao.dropTable(db, ifExists);
        EFilterSettingDao.dropTable(db, ifExists);
        EContactDao.dropTable(db, ifExists);
        ESpaceMsgDao.dropTable(db, ifExists);
        ECircleDao.dropTable(db, ifExists);
        EEmojiDao.dropTable(db, ifExists);
        ELCountryDao.dropTable(db, ifExists);
        ELProvinceDao.dropTable(db, ifExists);
        ELAreaDao.dropTable(db, ifExists);
        ECircleNotifyDao.dropTable(db, ifExists);
        EGifControllerDao.dropTable(db, ifExists);
        EFirstLoginDao.dropTable(db, ifExists);
        EChatMsgDao.dropTable(db, ifExists);
        ELatestChatMsgDao.dropTable(db, ifExists);
        EExtraChatDao.dropTable(db, ifExists);
        EFriendMsgDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade abstract, so every concrete subclass must decide how stored data reaches
     * SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Android runs this once, when the database file is first created, which is why tables are
         * created without the if-not-exists guard.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Discards all stored rows: every table is dropped and rebuilt empty, so moving from
         * version 29 to 30 leaves an empty database in the new layout.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // The rebuild must follow the drop, otherwise the database would be marked with the
            // new version while holding no tables.
            onCreate(db);
        }
    }

    /**
     * Wraps a database that is already open and records one DaoConfig per DAO class; the order
     * matches createAllTables, but sessions look configs up by class, not by position.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(EAccountDao.class);
        registerDaoClass(ELocalSettingDao.class);
        registerDaoClass(EFilterSettingDao.class);
        registerDaoClass(EContactDao.class);
        registerDaoClass(ESpaceMsgDao.class);
        registerDaoClass(ECircleDao.class);
        registerDaoClass(EEmojiDao.class);
        registerDaoClass(ELCountryDao.class);
        registerDaoClass(ELProvinceDao.class);
        registerDaoClass(ELAreaDao.class);
        registerDaoClass(ECircleNotifyDao.class);
        registerDaoClass(EGifControllerDao.class);
        registerDaoClass(EFirstLoginDao.class);
        registerDaoClass(EChatMsgDao.class);
        registerDaoClass(ELatestChatMsgDao.class);
        registerDaoClass(EExtraChatDao.class);
        registerDaoClass(EFriendMsgDao.class);
    }

    /**
     * Uses the Session identity scope, under which loading the same key twice within one session
     * gives back the same entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the identity scope applied to every DAO config of the new session.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
