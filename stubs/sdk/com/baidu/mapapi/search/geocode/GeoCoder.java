// Stand-in for the Baidu Map SDK's GeoCoder: a reverse geocode answers the places a test gave (setPlacesForTest) within 1 km; none: no result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static List<PoiInfo> places;
    private OnGetGeoCoderResultListener listener;

    public static void setPlacesForTest(List<PoiInfo> list) {
        places = list;
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<PoiInfo> near = new ArrayList<>();
        if (places != null) {
            for (PoiInfo place : places) {
                if (DistanceUtil.getDistance(option.location, place.location) <= 1000) {
                    near.add(place);
                }
            }
        }
        if (!near.isEmpty()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.poiList = near;
        }
        // Called before this method returns in this stub, whereas the Baidu SDK answers a reverse
        // geocode asynchronously from its web service.
        listener.onGetReverseGeoCodeResult(result);
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
