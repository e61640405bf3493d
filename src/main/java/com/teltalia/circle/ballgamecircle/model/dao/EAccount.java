/*
 * Holds one account record: a row id, a uid, a token, a limit_end_time value and two login flags.
 * Each is read and written through plain getters and setters with no checks. DaoSession registers
 * the class together with EAccountDao.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import java.util.Date;

/**
 * 账户
 */
public class EAccount {

    /**
     * A Long rather than a long, so an account not yet stored can leave it null.
     */
    private Long id;

    private String uid;

    private String token;

    private Long limit_end_time;

    private Boolean is_login;

    private Boolean is_visit_account;

    public EAccount() {
    }

    public EAccount(Long id) {
        this.id = id;
    }

    /**
     * Copies every argument as given, nulls included; flags that are not supplied stay null rather
     * than false.
     */
    public EAccount(Long id, String uid, String token, Long limit_end_time, Boolean is_login,
            Boolean is_visit_account) {
        this.id = id;
        this.uid = uid;
        this.token = token;
        this.limit_end_time = limit_end_time;
        this.is_login = is_login;
        this.is_visit_account = is_visit_account;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getLimit_end_time() {
        return this.limit_end_time;
    }

    public void setLimit_end_time(Long limit_end_time) {
        this.limit_end_time = limit_end_time;
    }

    /**
     * May return null, for example for an account built with the no-argument constructor; unboxing
     * it directly in a condition would then throw NullPointerException.
     */
    public Boolean getIs_login() {
        return this.is_login;
    }

    public void setIs_login(Boolean is_login) {
        this.is_login = is_login;
    }

    public Boolean getIs_visit_account() {
        return this.is_visit_account;
    }

    public void setIs_visit_account(Boolean is_visit_account) {
        this.is_visit_account = is_visit_account;
    }

    Date time;
}
