/*
 * Keeps one row of per-screen first-visit markers: a Long id, twelve Integer flags and a Boolean
 * logout, each boxed so it may be null. The class only stores and returns them. Nothing here
 * decides which numbers mean visited or not visited, so every caller must agree on that encoding.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

/**
 * 首次登陆
 *
 */
public class EFirstLogin {

    /**
     * Boxed, so it stays null until a constructor or setId gives it a value.
     */
    private Long id;
    /**
     * 是否登录首页
     */
    private Integer login_first;
    /**
     * 是否进入了首页
     */
    private Integer home_first;
    /**
     * Like the two documented flags above, these Integer fields have no range check; any value,
     * null included, is accepted.
     */
    private Integer personal_first;
    private Integer find_first;
    private Integer invitation_first;
    private Integer battle_first;
    private Integer battle_create_first;
    private Integer group_first;
    private Integer bpc_first;
    private Integer coach_first;
    private Integer message_first;
    private Integer setting_first;
    /**
     * Boolean rather than boolean, so it has three states: true, false, and null when never set.
     */
    private Boolean logout;

    /**
     * Leaves every field null.
     */
    public EFirstLogin() {
    }

    /**
     * Sets only the id; all twelve flags and logout stay null.
     */
    public EFirstLogin(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in declaration order; swapping two Integer arguments still compiles
     * and silently stores the flags in the wrong fields.
     */
    public EFirstLogin(Long id, Integer login_first, Integer home_first, Integer personal_first, Integer find_first, Integer invitation_first, Integer battle_first, Integer battle_create_first, Integer group_first, Integer bpc_first, Integer coach_first, Integer message_first, Integer setting_first, Boolean logout) {
        this.id = id;
        this.login_first = login_first;
        this.home_first = home_first;
        this.personal_first = personal_first;
        this.find_first = find_first;
        this.invitation_first = invitation_first;
        this.battle_first = battle_first;
        this.battle_create_first = battle_create_first;
        this.group_first = group_first;
        this.bpc_first = bpc_first;
        this.coach_first = coach_first;
        this.message_first = message_first;
        this.setting_first = setting_first;
        this.logout = logout;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLogin_first() {
        return login_first;
    }

    public void setLogin_first(Integer login_first) {
        this.login_first = login_first;
    }

    public Integer getHome_first() {
        return home_first;
    }

    public void setHome_first(Integer home_first) {
        this.home_first = home_first;
    }

    public Integer getPersonal_first() {
        return personal_first;
    }

    public void setPersonal_first(Integer personal_first) {
        this.personal_first = personal_first;
    }

    public Integer getFind_first() {
        return find_first;
    }

    public void setFind_first(Integer find_first) {
        this.find_first = find_first;
    }

    public Integer getInvitation_first() {
        return invitation_first;
    }

    public void setInvitation_first(Integer invitation_first) {
        this.invitation_first = invitation_first;
    }

    public Integer getBattle_first() {
        return battle_first;
    }

    public void setBattle_first(Integer battle_first) {
        this.battle_first = battle_first;
    }

    public Integer getBattle_create_first() {
        return battle_create_first;
    }

    public void setBattle_create_first(Integer battle_create_first) {
        this.battle_create_first = battle_create_first;
    }

    public Integer getGroup_first() {
        return group_first;
    }

    public void setGroup_first(Integer group_first) {
        this.group_first = group_first;
    }

    public Integer getBpc_first() {
        return bpc_first;
    }

    public void setBpc_first(Integer bpc_first) {
        this.bpc_first = bpc_first;
    }

    public Integer getCoach_first() {
        return coach_first;
    }

    public void setCoach_first(Integer coach_first) {
        this.coach_first = coach_first;
    }

    public Integer getMessage_first() {
        return message_first;
    }

    public void setMessage_first(Integer message_first) {
        this.message_first = message_first;
    }

    public Integer getSetting_first() {
        return setting_first;
    }

    public void setSetting_first(Integer setting_first) {
        this.setting_first = setting_first;
    }

    /**
     * Returns the boxed value; unboxing it straight into a boolean throws NullPointerException
     * when logout was never set.
     */
    public Boolean getLogout() {
        return logout;
    }

    public void setLogout(Boolean logout) {
        this.logout = logout;
    }

    @Override
    public String toString() {
        // Prints id, logout and ten of the twelve Integer flags; battle_create_first and
        // setting_first do not appear in the string.
        return "EFirstLogin{" +
                "id=" + id +
                ", login_first=" + login_first +
                ", home_first=" + home_first +
                ", personal_first=" + personal_first +
                ", find_first=" + find_first +
                ", invitation_first=" + invitation_first +
                ", battle_first=" + battle_first +
                ", group_first=" + group_first +
                ", bpc_first=" + bpc_first +
                ", coach_first=" + coach_first +
                ", message_first=" + message_first +
                ", logout=" + logout +
                '}';
    }
}
