/*
 * Lazily creates one shared instance that opens the greenDAO database file "ball-circle" and keeps
 * a single DaoSession for callers. close deletes the rows of the per-user tables, clears the
 * session's cached entities and forgets the instance, so the next getInstance builds a fresh
 * manager and session. DaoOpenHelper handles schema version changes by migrating tables through
 * MigrationHelper instead of dropping them. createAllTables and dropAllTables act on whatever
 * database is passed in and do not touch the session.
 */
package com.teltalia.circle.ballgamecircle.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.teltalia.circle.ballgamecircle.model.dao.DaoMaster;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccountDao;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleNotifyDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.EEmojiDao;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChatDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSettingDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.EGifControllerDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELAreaDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELCountryDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELProvinceDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsgDao;

public class DaoManager {

    /**
     * Set by the first getInstance and reset to null by close, so a later getInstance builds a new
     * manager and opens the database again.
     */
    static DaoManager sInstance;
    DaoSession session;

    DaoManager(Context context) {
        // getWritableDatabase creates the file on first use, or runs onUpgrade when the stored
        // schema version is lower than DaoMaster's.
        SQLiteDatabase db = new DaoOpenHelper(context, "ball-circle",null)
                .getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        session = daoMaster.newSession();
    }

    /**
     * Only the first call's context is used; later calls ignore the argument and return the cached
     * instance until close resets it.
     */
    public static DaoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DaoManager(context);
        }
        return sInstance;
    }

    public DaoSession getSession() {
        return session;
    }

    /**
     * Empties seven tables (contacts, space messages, circle notifications, chat messages, latest
     * chats, circles, extra chats) and keeps account, settings, emoji and location data; needs the
     * session, so call it on an instance from getInstance.
     */
    public void close() {
        session.getEContactDao().deleteAll();
        session.getESpaceMsgDao().deleteAll();
        session.getECircleNotifyDao().deleteAll();
        session.getEChatMsgDao().deleteAll();
        session.getELatestChatMsgDao().deleteAll();
        session.getECircleDao().deleteAll();
        session.getEExtraChatDao().deleteAll();

        // Clears the session's identity caches, so entities loaded before the deletes are not
        // handed back from memory.
        session.clear();
        sInstance = null;
    }

    // 创建全部数据库表
    public void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Creates 13 tables; with ifNotExists true, a table that already exists is left as it is.
        EAccountDao.createTable(db, ifNotExists);
        ELocalSettingDao.createTable(db, ifNotExists);
        EContactDao.createTable(db, ifNotExists);
        ESpaceMsgDao.createTable(db, ifNotExists);
        ECircleNotifyDao.createTable(db, ifNotExists);
        EChatMsgDao.createTable(db, ifNotExists);
        ELatestChatMsgDao.createTable(db, ifNotExists);
        EEmojiDao.createTable(db, ifNotExists);
        ECircleDao.createTable(db, ifNotExists);
        EExtraChatDao.createTable(db, ifNotExists);
        ELCountryDao.createTable(db, ifNotExists);
        ELProvinceDao.createTable(db, ifNotExists);
        ELAreaDao.createTable(db, ifNotExists);
    }

    // 丢弃全部数据库表
    public void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Drops ten tables; account, local setting and emoji tables are not in this list, so their
        // rows survive.
        EContactDao.dropTable(db, ifExists);
        ESpaceMsgDao.dropTable(db, ifExists);
        ECircleNotifyDao.dropTable(db, ifExists);
        EChatMsgDao.dropTable(db, ifExists);
        ELatestChatMsgDao.dropTable(db, ifExists);
        ECircleDao.dropTable(db, ifExists);
        EExtraChatDao.dropTable(db, ifExists);
        ELCountryDao.dropTable(db, ifExists);
        ELProvinceDao.dropTable(db, ifExists);
        ELAreaDao.dropTable(db, ifExists);
    }

    /**
     * Non-static inner class, so each helper holds a reference to its DaoManager; in this class it
     * is only built by the constructor.
     */
    class DaoOpenHelper extends DaoMaster.OpenHelper {
        public DaoOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Migrates the tables of these 17 DAOs to the new schema, carrying existing rows over
            // instead of losing them when the version number rises.
            MigrationHelper.getInstance().migrate(
                    db,
                    EAccountDao.class,
                    ELocalSettingDao.class,
                    EFilterSettingDao.class,
                    EContactDao.class,
                    ESpaceMsgDao.class,
                    ECircleDao.class,
                    EEmojiDao.class,
                    ELCountryDao.class,
                    ELProvinceDao.class,
                    ELAreaDao.class,
                    ECircleNotifyDao.class,
                    EGifControllerDao.class,
                    EFirstLoginDao.class,
                    EChatMsgDao.class,
                    ELatestChatMsgDao.class,
                    EExtraChatDao.class,
                    EFriendMsgDao.class);
        }
    }
}
