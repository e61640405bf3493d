/*
 * Holds one area row: a string key, a parent province key and a display name. ELAreaDao fills it
 * through the three-argument constructor and setters and reads it through the getters.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

/**
 * 地区缓存第三级：城市/区
 */
public class ELArea {
    private String id;
    private String province_id;
    private String name;

    public ELArea(String id, String province_id, String name) {
        this.id = id;
        this.province_id = province_id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
