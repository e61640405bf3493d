// Stand-in for the Baidu Location SDK's BDLocation: one fix reported by LocationClient.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // 位置由设置直接给出，视为精确
    public float getRadius() {
        return 0f;
    }
}
