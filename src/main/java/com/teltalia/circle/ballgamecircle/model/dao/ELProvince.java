package com.teltalia.circle.ballgamecircle.model.dao;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * 地区缓存第二级：省份，下属城市由 getELAreaList() 懒加载
 */
public class ELProvince {
    private String id;
    private String country_id;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<ELArea> eLAreaList;

    public ELProvince(String id, String country_id, String name) {
        this.id = id;
        this.country_id = country_id;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ELArea> getELAreaList() {
        if (eLAreaList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ELAreaDao targetDao = daoSession.getELAreaDao();
            List<ELArea> eLAreaListNew = targetDao._queryELProvince_ELAreaList(id);
            synchronized (this) {
                if (eLAreaList == null) {
                    eLAreaList = eLAreaListNew;
                }
            }
        }
        return eLAreaList;
    }
}
