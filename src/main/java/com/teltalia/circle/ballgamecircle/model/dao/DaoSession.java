/*
 * Builds, for one unit of work, a set of seventeen DAOs over one shared SQLite database. The
 * constructor takes the config map filled by DaoMaster and gives each DAO its own cloned config
 * with the chosen identity scope. It then creates each DAO around that config and this session,
 * and registers it under its entity class so the base session can route generic entity calls to
 * it. clear empties every identity scope, and the getters hand out the same DAO instances for the
 * whole life of the session.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, kept after construction so that clear can reach each identity scope;
     * being final, each stays paired with the DAO built from it.
     */
    private final DaoConfig eAccountDaoConfig;
    private final DaoConfig eLocalSettingDaoConfig;
    private final DaoConfig eFilterSettingDaoConfig;
    private final DaoConfig eContactDaoConfig;
    private final DaoConfig eSpaceMsgDaoConfig;
    private final DaoConfig eCircleDaoConfig;
    private final DaoConfig eEmojiDaoConfig;
    private final DaoConfig eLCountryDaoConfig;
    private final DaoConfig eLProvinceDaoConfig;
    private final DaoConfig eLAreaDaoConfig;
    private final DaoConfig eCircleNotifyDaoConfig;
    private final DaoConfig eGifControllerDaoConfig;
    private final DaoConfig eFirstLoginDaoConfig;
    private final DaoConfig eChatMsgDaoConfig;
    private final DaoConfig eLatestChatMsgDaoConfig;
    private final DaoConfig eExtraChatDaoConfig;
    private final DaoConfig eFriendMsgDaoConfig;

    /**
     * Created once in the constructor and returned by the getters, so every caller of one session
     * shares the same DAO objects and the same entity caches.
     */
    private final EAccountDao eAccountDao;
    private final ELocalSettingDao eLocalSettingDao;
    private final EFilterSettingDao eFilterSettingDao;
    private final EContactDao eContactDao;
    private final ESpaceMsgDao eSpaceMsgDao;
    private final ECircleDao eCircleDao;
    private final EEmojiDao eEmojiDao;
    private final ELCountryDao eLCountryDao;
    private final ELProvinceDao eLProvinceDao;
    private final ELAreaDao eLAreaDao;
    private final ECircleNotifyDao eCircleNotifyDao;
    private final EGifControllerDao eGifControllerDao;
    private final EFirstLoginDao eFirstLoginDao;
    private final EChatMsgDao eChatMsgDao;
    private final ELatestChatMsgDao eLatestChatMsgDao;
    private final EExtraChatDao eExtraChatDao;
    private final EFriendMsgDao eFriendMsgDao;

    /**
     * Precondition: daoConfigMap must hold an entry for every one of the seventeen DAO classes, as
     * DaoMaster's constructor registers them; a missing entry makes get return null and the clone
     * call throw NullPointerException before any DAO exists.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, 
            DaoConfig> daoConfigMap) {
        // Stores the database in the base session first, since every DAO created further down is
        // built around this session.
        super(db);

        // Works on a clone so that the identity scope set up on the next line belongs to this
        // session's config rather than to the map entry that every session of the same DaoMaster
        // starts from; two sessions therefore keep separate entity caches.
        eAccountDaoConfig = daoConfigMap.get(EAccountDao.class).clone();
        // Done before the DAOs are built at the end of the constructor, so each DAO receives a
        // config whose scope is already set up.
        eAccountDaoConfig.initIdentityScope(type);

        eLocalSettingDaoConfig = daoConfigMap.get(ELocalSettingDao.class).clone();
        eLocalSettingDaoConfig.initIdentityScope(type);

        eFilterSettingDaoConfig = daoConfigMap.get(EFilterSettingDao.class).clone();
        eFilterSettingDaoConfig.initIdentityScope(type);

        eContactDaoConfig = daoConfigMap.get(EContactDao.class).clone();
        eContactDaoConfig.initIdentityScope(type);

        eSpaceMsgDaoConfig = daoConfigMap.get(ESpaceMsgDao.class).clone();
        eSpaceMsgDaoConfig.initIdentityScope(type);

        eCircleDaoConfig = daoConfigMap.get(ECircleDao.class).clone();
        eCircleDaoConfig.initIdentityScope(type);

        eEmojiDaoConfig = daoConfigMap.get(EEmojiDao.class).clone();
        eEmojiDaoConfig.initIdentityScope(type);

        eLCountryDaoConfig = daoConfigMap.get(ELCountryDao.class).clone();
        eLCountryDaoConfig.initIdentityScope(type);

        eLProvinceDaoConfig = daoConfigMap.get(ELProvinceDao.class).clone();
        eLProvinceDaoConfig.initIdentityScope(type);

        eLAreaDaoConfig = daoConfigMap.get(ELAreaDao.class).clone();
        eLAreaDaoConfig.initIdentityScope(type);

        eCircleNotifyDaoConfig = daoConfigMap.get(ECircleNotifyDao.class).clone();
        eCircleNotifyDaoConfig.initIdentityScope(type);

        eGifControllerDaoConfig = daoConfigMap.get(EGifControllerDao.class).clone();
        eGifControllerDaoConfig.initIdentityScope(type);

        eFirstLoginDaoConfig = daoConfigMap.get(EFirstLoginDao.class).clone();
        eFirstLoginDaoConfig.initIdentityScope(type);

        eChatMsgDaoConfig = daoConfigMap.get(EChatMsgDao.class).clone();
        eChatMsgDaoConfig.initIdentityScope(type);

        eLatestChatMsgDaoConfig = daoConfigMap.get(ELatestChatMsgDao.class).clone();
        eLatestChatMsgDaoConfig.initIdentityScope(type);

        eExtraChatDaoConfig = daoConfigMap.get(EExtraChatDao.class).clone();
        eExtraChatDaoConfig.initIdentityScope(type);

        eFriendMsgDaoConfig = daoConfigMap.get(EFriendMsgDao.class).clone();
        eFriendMsgDaoConfig.initIdentityScope(type);

        // Each DAO gets both its prepared config and this session; all seventeen configs are
        // complete by this point, so no DAO is built on a config without its scope.
        eAccountDao = new EAccountDao(eAccountDaoConfig, this);
        eLocalSettingDao = new ELocalSettingDao(eLocalSettingDaoConfig, this);
        eFilterSettingDao = new EFilterSettingDao(eFilterSettingDaoConfig, this);
        eContactDao = new EContactDao(eContactDaoConfig, this);
        eSpaceMsgDao = new ESpaceMsgDao(eSpaceMsgDaoConfig, this);
        eCircleDao = new ECircleDao(eCircleDaoConfig, this);
        eEmojiDao = new EEmojiDao(eEmojiDaoConfig, this);
        eLCountryDao = new ELCountryDao(eLCountryDaoConfig, this);
        eLProvinceDao = new ELProvinceDao(eLProvinceDaoConfig, this);
        eLAreaDao = new ELAreaDao(eLAreaDaoConfig, this);
        eCircleNotifyDao = new ECircleNotifyDao(eCircleNotifyDaoConfig, this);
        eGifControllerDao = new EGifControllerDao(eGifControllerDaoConfig, this);
        eFirstLoginDao = new EFirstLoginDao(eFirstLoginDaoConfig, this);
        eChatMsgDao = new EChatMsgDao(eChatMsgDaoConfig, this);
        eLatestChatMsgDao = new ELatestChatMsgDao(eLatestChatMsgDaoConfig, this);
        eExtraChatDao = new EExtraChatDao(eExtraChatDaoConfig, this);
        eFriendMsgDao = new EFriendMsgDao(eFriendMsgDaoConfig, this);

        // Maps each entity class to its DAO in the base session, so generic session calls that
        // take an entity find the right DAO by the entity's class; an entity left out here would
        // not be found that way even though its getter still works.
        registerDao(EAccount.class, eAccountDao);
        registerDao(ELocalSetting.class, eLocalSettingDao);
        registerDao(EFilterSetting.class, eFilterSettingDao);
        registerDao(EContact.class, eContactDao);
        registerDao(ESpaceMsg.class, eSpaceMsgDao);
        registerDao(ECircle.class, eCircleDao);
        registerDao(EEmoji.class, eEmojiDao);
        registerDao(ELCountry.class, eLCountryDao);
        registerDao(ELProvince.class, eLProvinceDao);
        registerDao(ELArea.class, eLAreaDao);
        registerDao(ECircleNotify.class, eCircleNotifyDao);
        registerDao(EGifController.class, eGifControllerDao);
        registerDao(EFirstLogin.class, eFirstLoginDao);
        registerDao(EChatMsg.class, eChatMsgDao);
        registerDao(ELatestChatMsg.class, eLatestChatMsgDao);
        registerDao(EExtraChat.class, eExtraChatDao);
        registerDao(EFriendMsg.class, eFriendMsgDao);
    }
    
    /**
     * Empties the cached entities of all seventeen identity scopes without touching the database,
     * so later loads read rows afresh instead of returning objects held from earlier in the
     * session.
     */
    public void clear() {
        eAccountDaoConfig.getIdentityScope().clear();
        eLocalSettingDaoConfig.getIdentityScope().clear();
        eFilterSettingDaoConfig.getIdentityScope().clear();
        eContactDaoConfig.getIdentityScope().clear();
        eSpaceMsgDaoConfig.getIdentityScope().clear();
        eCircleDaoConfig.getIdentityScope().clear();
        eEmojiDaoConfig.getIdentityScope().clear();
        eLCountryDaoConfig.getIdentityScope().clear();
        eLProvinceDaoConfig.getIdentityScope().clear();
        eLAreaDaoConfig.getIdentityScope().clear();
        eCircleNotifyDaoConfig.getIdentityScope().clear();
        eGifControllerDaoConfig.getIdentityScope().clear();
        eFirstLoginDaoConfig.getIdentityScope().clear();
        eChatMsgDaoConfig.getIdentityScope().clear();
        eLatestChatMsgDaoConfig.getIdentityScope().clear();
        eExtraChatDaoConfig.getIdentityScope().clear();
        eFriendMsgDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO made in the constructor, never a new one, so repeated calls
     * within one session give the same object.
     */
    public EAccountDao getEAccountDao() {
        return eAccountDao;
    }

    public ELocalSettingDao getELocalSettingDao() {
        return eLocalSettingDao;
    }

    public EFilterSettingDao getEFilterSettingDao() {
        return eFilterSettingDao;
    }

    public EContactDao getEContactDao() {
        return eContactDao;
    }

    public ESpaceMsgDao getESpaceMsgDao() {
        return eSpaceMsgDao;
    }

    public ECircleDao getECircleDao() {
        return eCircleDao;
    }

    public EEmojiDao getEEmojiDao() {
        return eEmojiDao;
    }

    public ELCountryDao getELCountryDao() {
        return eLCountryDao;
    }

    public ELProvinceDao getELProvinceDao() {
        return eLProvinceDao;
    }

    public ELAreaDao getELAreaDao() {
        return eLAreaDao;
    }

    public ECircleNotifyDao getECircleNotifyDao() {
        return eCircleNotifyDao;
    }

    public EGifControllerDao getEGifControllerDao() {
        return eGifControllerDao;
    }

    public EFirstLoginDao getEFirstLoginDao() {
        return eFirstLoginDao;
    }

    public EChatMsgDao getEChatMsgDao() {
        return eChatMsgDao;
    }

    public ELatestChatMsgDao getELatestChatMsgDao() {
        return eLatestChatMsgDao;
    }

    public EExtraChatDao getEExtraChatDao() {
        return eExtraChatDao;
    }

    public EFriendMsgDao getEFriendMsgDao() {
        return eFriendMsgDao;
    }

}
