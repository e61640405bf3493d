// Stand-in for the Baidu Location SDK's LocationClient: the fix is the system property "ballcircle.location" ("lat,lng[,addr]"); without it no fix is reported.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private BDLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        // This stub reports at once on the caller's thread, while the Baidu SDK delivers fixes
        // later through its location service.
        report();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    // 0: 已发出请求; 1: 定位服务没有启动
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        String fix = System.getProperty("ballcircle.location");
        if (fix == null) {
            return;
        }
        String[] parts = fix.split(",");
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(parts[0].trim());
        location.longitude = Double.parseDouble(parts[1].trim());
        listener.onReceiveLocation(location);
    }
}
