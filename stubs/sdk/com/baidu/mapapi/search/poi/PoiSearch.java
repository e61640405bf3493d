// Stand-in for the Baidu Map SDK's PoiSearch: a nearby search answers the places a test gave (setPlacesForTest) within the radius whose name or address holds the keyword; none: no result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static List<PoiInfo> places;
    private OnGetPoiSearchResultListener listener;

    public static void setPlacesForTest(List<PoiInfo> list) {
        places = list;
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        PoiResult result = new PoiResult();
        List<PoiInfo> found = new ArrayList<>();
        if (places != null) {
            for (PoiInfo place : places) {
                boolean named = place.name.contains(option.keyword) || place.address.contains(option.keyword);
                if (named && found.size() < option.pageCapacity
                        && DistanceUtil.getDistance(option.location, place.location) <= option.radius) {
                    found.add(place);
                }
            }
        }
        if (!found.isEmpty()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.allPoi = found;
        }
        // Unlike the Baidu SDK, which queries its online service and answers the listener later,
        // this stub calls the listener before searchNearby returns.
        listener.onGetPoiResult(result);
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
