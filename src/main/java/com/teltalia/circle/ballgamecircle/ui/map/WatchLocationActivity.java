/*
 * Lets the user pick a place on a Baidu map and returns it to the calling activity as a name and
 * coordinate string. On creation it wires the views, the search services and a location client;
 * the first location fix is stored in currentLatLng, reverse-geocoded and then the client is
 * stopped. Each successful reverse geocode refills nearLocations, the list the adapter shows, and
 * preselects its first entry. Selections from the list, from map POI taps or from the search
 * fragment all recenter the map and update currentCheckLocation. The confirm button sends that
 * selection back with RESULT_OK.
 */
package com.teltalia.circle.ballgamecircle.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.LocationPoint;
import com.teltalia.circle.ballgamecircle.ui.adapter.LocationChooseAdapter;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for geocoding, nearby POI search and the address search fragment, so every
 * async result comes back through its callbacks on this one instance.
 */
public class WatchLocationActivity extends AppCompatActivity implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener,AddrSearchFragment.OnFragmentInteractionListener {
    private PoiSearch mPoiSearch = null;
    GeoCoder mSearch = null;
    // 定位相关
    LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;

    MapView mapView;
    BaiduMap mBaiduMap;
    ListView poiListView;
    LocationChooseAdapter locationChooseAdapter;
    AddrSearchFragment searchFragment;
    /**
     * Backing list passed by reference to the adapter, so it is refilled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<LocationPoint> nearLocations = new ArrayList<>();
    /**
     * The entry the confirm button returns; stays null until a reverse geocode yields at least one
     * POI or the user picks a place.
     */
    LocationPoint currentCheckLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_location);
        mapLocalViews();
    }

    private void mapLocalViews(){
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Confirm does nothing while no place is chosen; the returned name is the address and the
        // place name joined with no separator, for example "X Road" and "Park" become "X
        // RoadPark".
        findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCheckLocation != null) {
                    Intent i = new Intent();
                    i.putExtra("name", currentCheckLocation.getAddr() + currentCheckLocation.getName());
                    i.putExtra("latlng", currentCheckLocation.getLatlngStr());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });
        // Returning false leaves the touch event unconsumed, so the view's own touch handling
        // still runs after the search page is opened.
        findViewById(R.id.open_search_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showLocationSearchPage();
                return false;
            }
        });
        mapView = (MapView) findViewById(R.id.map_view);
        poiListView = (ListView) findViewById(R.id.location_options_list_view);
        locationChooseAdapter = new LocationChooseAdapter(WatchLocationActivity.this, nearLocations, new LocationChooseAdapter.OnLocationActionListener() {
            @Override
            public void onCheckLocationChanged(int index) {
                // Clears the old entry's chosen flag before the selection moves, so the previous
                // row no longer shows as chosen after the redraw.
                if (currentCheckLocation != null) {
                    currentCheckLocation.setIsChoosed(false);
                }
                currentCheckLocation = nearLocations.get(index);

                // The coordinate string is read with the first comma-separated field as longitude
                // and the second as latitude, so "116.40,39.91" gives latitude 39.91 and longitude
                // 116.40.
                String[] split = currentCheckLocation.getLatlngStr().split(",");
                Double latD = Double.parseDouble(split[1]);
                Double lngD = Double.parseDouble(split[0]);
                LatLng ll = new LatLng(latD, lngD);
                MapStatus.Builder builder1 = new MapStatus.Builder();
                builder1.target(ll).zoom(18.0f);
                // Moves the location marker to the chosen entry as well as panning the map, so the
                // marker follows list selection and not only the device position.
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
                //定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(100)
                        .direction(100).latitude(latD)
                        .longitude(lngD).build();
                //设置定位数据
                mBaiduMap.setMyLocationData(locData);
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
                locationChooseAdapter.notifyDataSetChanged();
            }
        });
        poiListView.setAdapter(locationChooseAdapter);

        // init address search
        mBaiduMap = mapView.getMap();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // Nearby POI results from this search arrive in onGetPoiResult and are handed to the
        // search fragment, not to the list on this screen.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // init click listener
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 单击地图
             */
            public void onMapClick(LatLng point) {
                // 确定搜索经纬度
                LatLng ll = new LatLng(point.latitude, point.longitude);
                // A plain map tap only recenters and zooms to level 18; unlike a POI tap, it
                // starts no reverse geocode, so the list is not refreshed.
                MapStatus.Builder b1 = new MapStatus.Builder();
                b1.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(b1.build()));
            }
            /**
             * 单击地图中的POI点
             */
            public boolean onMapPoiClick(MapPoi poi) {
                LogHelper.showLog("poi clicked");
                // A POI tap moves the marker to the POI and reverse-geocodes there, which replaces
                // nearLocations with the places around it.
                LatLng poiLocation = poi.getPosition();
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(100)
                        .direction(100).latitude(poiLocation.latitude)
                        .longitude(poiLocation.longitude).build();
                //设置定位数据
                mBaiduMap.setMyLocationData(locData);
                refreshCurrentLocationInfo(poiLocation);
                return false;
            }
        });

        // Enable location
        mBaiduMap.setMyLocationEnabled(true);
        // The location client keeps delivering fixes every 1000 ms in bd09ll coordinates, with GPS
        // off, until the listener stops it after the first fix.
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);// 不打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void showLocationSearchPage ()
    {
        // Replaces the content container with the search fragment and adds it to the back stack,
        // so the back button closes search before leaving the activity.
        searchFragment = AddrSearchFragment.newInstance("", "");
        getSupportFragmentManager().beginTransaction().replace(R.id.content, searchFragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        mapView.onResume();
    }

    /**
     * The client is stopped before mapView is nulled, and the listener ignores callbacks once
     * mapView is null, so a late fix does not touch a destroyed map.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // release address search resource
        mSearch.destroy();
        mPoiSearch.destroy();

        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Forwards results only while the fragment exists and is not detached; once it has been
        // removed, later results are dropped.
        if (searchFragment != null && !searchFragment.isDetached()) {
            searchFragment.onGetPoiResult(poiResult);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        LogHelper.showLog("result form 2");
        // Detail results are only logged and do not change the selection or the list.
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            LogHelper.showLog("no result in detail found");
        } else {
            LogHelper.showLog("in detail: " + poiDetailResult.getName() + ": " + poiDetailResult.getAddress());
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址没有检索到
            LogHelper.showLog("no result found");
            return;
        }
        result.getAddress();
    }

    /**
     * Holds the latest successful reverse geocode result.
     */
    ReverseGeoCodeResult resultCode;

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed or empty geocode returns early and leaves the current list and selection
        // unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //没有检索到
            LogHelper.showLog("no result found");
            return;
        }
        resultCode = result;
        // The list is cleared before refilling, so a success with a null POI list leaves it empty
        // while currentCheckLocation still points at the previous entry.
        nearLocations.clear();
        if (result.getPoiList() != null) {
            for (PoiInfo item : result.getPoiList()) {
                LocationPoint locationPoint = new LocationPoint(item.name, item.address);
                locationPoint.setLatlngStr(item.location.latitude, item.location.longitude);
                nearLocations.add(locationPoint);
            }
            if (nearLocations.size() > 0) {
                // The first POI becomes both flagged and current, so a confirm right after a
                // refresh returns the nearest listed place without a tap.
                nearLocations.get(0).setIsChoosed(true);
                currentCheckLocation = nearLocations.get(0);
                LogHelper.showLog("province===============>" + result.getAddressDetail().province);
                LogHelper.showLog("city===============>" + result.getAddressDetail().city);
                LogHelper.showLog("district===============>" + result.getAddressDetail().district);
                LogHelper.showLog("street===============>" + result.getAddressDetail().street);
                LogHelper.showLog("streetNumber===============>" + result.getAddressDetail().streetNumber);
                locationChooseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set only by the first location fix; it is the centre for keyword searches and does not
     * change on later taps or selections.
     */
    LatLng currentLatLng = null;

    @Override
    public void onSearchKeyChanged(String key) {
        // Searches typed before the first fix arrives are skipped, because there is no centre yet.
        if (currentLatLng == null) {
            LogHelper.showLog("current latlng is null");
            return;
        }
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.location(currentLatLng);
        option.keyword(key);
        // Searches within 1000 metres of the first fix, returning up to 10 results per page.
        option.radius(1000);
        option.pageCapacity(10);
        mPoiSearch.searchNearby(option);
        LogHelper.showLog("search nearby");

    }

    @Override
    public void onAddrConfirmed(LocationPoint location) {
        // Clears the old entry's chosen flag, since the confirmed place may not be in the list at
        // all.
        if (currentCheckLocation != null) {
            currentCheckLocation.setIsChoosed(false);
        }

        // 隐藏软键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            // Hides the soft keyboard the search fragment may have left open; a null decor view
            // skips this step.
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        currentCheckLocation = location;
        String[] split = location.getLatlngStr().split(",");
        Double latD = Double.parseDouble(split[1]);
        Double lngD = Double.parseDouble(split[0]);
        LatLng ll = new LatLng(latD, lngD);
        MapStatus.Builder builder1 = new MapStatus.Builder();
        builder1.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
        LogHelper.showLog("检测到点击确认事件=======》" + currentCheckLocation.getLatlngStr());
        // This reverse geocode later replaces nearLocations and, if it finds POIs, resets
        // currentCheckLocation to the first of them, overriding the place set just above.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

        // Removes the fragment directly, without popping the back stack entry added when it was
        // shown.
        getSupportFragmentManager().beginTransaction().remove(searchFragment).commit();

        //定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(100)
                .direction(100).latitude(latD)
                .longitude(lngD).build();
        //设置定位数据
        mBaiduMap.setMyLocationData(locData);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
    }

    /**
     * Starts an async reverse geocode whose result refills the list in onGetReverseGeoCodeResult,
     * while the map pans to the point right away.
     */
    private void refreshCurrentLocationInfo (LatLng ll)
    {
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        MapStatus.Builder builder1 = new MapStatus.Builder();
        builder1.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));

    }


    private static final int accuracyCircleFillColor = 0xAAFFFF88;
    private static final int accuracyCircleStrokeColor = 0xAA00FF00;

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || WatchLocationActivity.this.mapView == null) {
                return;
            }
            // Marker accuracy comes from the fix radius, while direction stays fixed at 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix sets the search centre and loads the nearby list; stopping the
            // client then ends the periodic updates.
            if (currentLatLng == null) {
                // default location
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                refreshCurrentLocationInfo(currentLatLng);
                mLocClient.stop();
            }
        }
    }

}
