/*
 * Holds a named place with its address, a selection flag, and an optional coordinate string that
 * stays null until setLatlngStr runs.
 */
package com.teltalia.circle.ballgamecircle.model;

public class LocationPoint {

    private String name;
    private String addr;

    String LnglatStr;

    private boolean isChoosed = false;

    public LocationPoint(String _name , String _addr){
        name = _name;
        addr = _addr;
    }

    /**
     * Stores longitude before latitude, e.g. lat 31.2 and lng 121.5 give "121.5,31.2"; a null
     * argument appears as the text "null".
     */
    public LocationPoint setLatlngStr(Double lat , Double lng ){
        LnglatStr = lng + "," + lat;
        return this;
    }

    public String getLatlngStr() {
        return LnglatStr;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public void setIsChoosed(boolean _isChoosed){
        isChoosed = _isChoosed;
    }

    public boolean isChoosed() {
        return isChoosed;
    }
}
