package com.teltalia.circle.ballgamecircle.model.dao;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * 地区缓存第一级：国家，下属省份由 getELProvinceList() 懒加载
 */
public class ELCountry {
    private String id;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<ELProvince> eLProvinceList;

    public ELCountry(String id, String name) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ELProvince> getELProvinceList() {
        if (eLProvinceList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ELProvinceDao targetDao = daoSession.getELProvinceDao();
            List<ELProvince> eLProvinceListNew = targetDao._queryELCountry_ELProvinceList(id);
            synchronized (this) {
                if (eLProvinceList == null) {
                    eLProvinceList = eLProvinceListNew;
                }
            }
        }
        return eLProvinceList;
    }
}
