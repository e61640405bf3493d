// Stand-in for the Baidu Location SDK's LocationClientOption: the stand-in LocationClient needs none of these settings.
package com.baidu.location;

public class LocationClientOption {
    public static final int NetWorkFirst = 2;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String prodName) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
