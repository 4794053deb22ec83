// Stand-in for the Tencent place-search SDK's TencentSearch (com.tencent.lbssearch, a web service
// not available here). It searches the places the app ships (see PlaceBook) instead of Tencent's:
// by keyword within a city or district, or within a radius of a point (nearest first); and it
// turns a point into the address of the nearest known place. Answers come on the main thread,
// as the real SDK's do; a failure carries the service's status (310: bad parameters, 404:
// nothing known there) or, when the places cannot be read, 500.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TencentSearch {

    /** How far from a point its address may be taken from, in metres. */
    public static final double MAX_ADDRESS_DISTANCE = 50000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The param is read at once, so the caller may change it for its next search. */
    public void search(SearchParam param, HttpResponseListener listener) {
        final String keyword = param.keyword == null ? "" : param.keyword.trim().toLowerCase(Locale.ROOT);
        final SearchParam.Boundary boundary = param.boundary;
        final int size = param.pageSize < 1 ? 10 : Math.min(param.pageSize, 20);
        final int index = Math.max(param.pageIndex, 1);
        if (keyword.isEmpty() || !(boundary instanceof SearchParam.Region
                && !TextUtils.isEmpty(((SearchParam.Region) boundary).poi)
                || boundary instanceof SearchParam.Nearby && ((SearchParam.Nearby) boundary).point != null)) {
            fail(listener, 310, "keyword and boundary are required");
            return;
        }
        final List<PlaceBook.Place> found = new ArrayList<>();
        try {
            for (PlaceBook.Place p : PlaceBook.places(context)) {
                if ((p.title.toLowerCase(Locale.ROOT).contains(keyword)
                        || p.category.toLowerCase(Locale.ROOT).contains(keyword)) && within(p, boundary)) {
                    found.add(p);
                }
            }
        } catch (IOException e) {
            fail(listener, 500, e.toString());
            return;
        }
        if (boundary instanceof SearchParam.Nearby) {
            final Location point = ((SearchParam.Nearby) boundary).point;
            found.sort(Comparator.comparingDouble(p -> PlaceBook.distance(point.lat, point.lng, p.lat, p.lng)));
        }
        final SearchResultObject result = new SearchResultObject();
        result.message = "query ok";
        result.count = found.size();
        for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
            PlaceBook.Place p = found.get(i);
            SearchResultObject.SearchResultData d = new SearchResultObject.SearchResultData();
            d.title = p.title;
            d.address = p.address;
            d.category = p.category;
            d.location = new Location((float) p.lat, (float) p.lng);
            result.data.add(d);
        }
        succeed(listener, result);
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        Location point = param.getLocation();
        if (point == null) {
            fail(listener, 310, "location is required");
            return;
        }
        PlaceBook.Place nearest;
        try {
            nearest = PlaceBook.nearest(context, point.lat, point.lng, MAX_ADDRESS_DISTANCE);
        } catch (IOException e) {
            fail(listener, 500, e.toString());
            return;
        }
        if (nearest == null) {
            fail(listener, 404, "no known place near this location");
            return;
        }
        Geo2AddressResultObject result = new Geo2AddressResultObject();
        result.message = "query ok";
        result.result = new Geo2AddressResultObject.ReverseAddressResult();
        result.result.location = point;
        result.result.address = nearest.address;
        succeed(listener, result);
    }

    private static boolean within(PlaceBook.Place p, SearchParam.Boundary boundary) {
        if (boundary instanceof SearchParam.Nearby) {
            SearchParam.Nearby n = (SearchParam.Nearby) boundary;
            return PlaceBook.distance(n.point.lat, n.point.lng, p.lat, p.lng) <= n.r;
        }
        String region = area(((SearchParam.Region) boundary).poi);
        return region.equals(area(p.city)) || region.equals(area(p.district)) || region.equals(area(p.province));
    }

    /** "北京市" and "北京" name the same area. */
    private static String area(String name) {
        name = name.trim();
        return name.length() > 2 && (name.endsWith("市") || name.endsWith("省")) ? name.substring(0, name.length() - 1) : name;
    }

    private void succeed(final HttpResponseListener listener, final BaseObject result) {
        main.post(() -> listener.onSuccess(200, null, result));
    }

    private void fail(final HttpResponseListener listener, final int status, final String reason) {
        main.post(() -> listener.onFailure(status, null, reason, null));
    }
}
