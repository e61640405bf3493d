/*
 * Holds an area's id and name plus country, province and city lists of AreaItem, so one instance
 * nests into a tree; there are no setters.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class AreaItem {
    String id,name;
    List<AreaItem> country,province,city;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<AreaItem> getCountry() {
        return country;
    }

    public List<AreaItem> getProvince() {
        return province;
    }

    public List<AreaItem> getCity() {
        return city;
    }
}
