/*
 * Shows one place on a map. The "site" extra fills the title text. The "lat" and "lng" extras,
 * given as decimal strings, become the marker the map draws and the point the camera moves to at
 * zoom 18. The map view follows the activity through onPause, onResume and onDestroy, which
 * forward to it.
 */
package com.teltalia.circle.ballgamecircle.ui.map;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.teltalia.circle.ballgamecircle.R;

/**
 * 在地图上查看一个位置（extras: lat, lng, site）
 */
public class LocationCheckActivity extends AppCompatActivity {
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_check);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.site_view)).setText(getIntent().getStringExtra("site"));

        // The extras arrive as strings. A missing or non-numeric value throws here, and the screen
        // fails to open.
        double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
        double lng = Double.parseDouble(getIntent().getStringExtra("lng"));
        mapView = (MapView) findViewById(R.id.map_view);
        BaiduMap baiduMap = mapView.getMap();
        // The my-location layer is fed the given coordinates, so the marker shows the viewed place
        // and not the device's own position.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationData(new MyLocationData.Builder().latitude(lat).longitude(lng).build());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(new LatLng(lat, lng)).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map view is released before super.onDestroy, while the activity is still intact.
        mapView.onDestroy();
        super.onDestroy();
    }
}
