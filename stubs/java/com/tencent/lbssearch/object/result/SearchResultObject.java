// Stand-in for the Tencent place-search SDK's SearchResultObject: one page of places found, and
// how many were found in all.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.List;

public class SearchResultObject extends BaseObject {

    public static class SearchResultData {
        public String title;
        public String address;
        public String category;
        public Location location;
    }

    public int count;
    public List<SearchResultData> data = new ArrayList<>();
}
