/*
 * Plain record of one saved search filter: a Long id, the owning user's uid, the filter option
 * text and its type, with getters and setters and no other logic.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

public class EFilterSetting {

    /**
     * Boxed Long, so it may be null, as it is after the no-argument constructor.
     */
    private Long id;
    private String uid;
    /**
     * 搜索条件
     */
    private String search_filter_option;
    /**
     * 条件类型
     */
    private String filter_type;

    public EFilterSetting() {
    }

    /**
     * Sets only the id; uid, option and type stay null.
     */
    public EFilterSetting(Long id) {
        this.id = id;
    }

    /**
     * Stores every argument as given, nulls included, with no validation.
     */
    public EFilterSetting(Long id, String uid, String search_filter_option, String filter_type) {
        this.id = id;
        this.uid = uid;
        this.search_filter_option = search_filter_option;
        this.filter_type = filter_type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSearch_filter_option() {
        return search_filter_option;
    }

    public void setSearch_filter_option(String search_filter_option) {
        this.search_filter_option = search_filter_option;
    }

    public String getFilter_type() {
        return filter_type;
    }

    public void setFilter_type(String filter_type) {
        this.filter_type = filter_type;
    }

}
