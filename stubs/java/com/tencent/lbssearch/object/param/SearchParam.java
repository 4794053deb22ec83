// Stand-in for the Tencent place-search SDK's SearchParam: a keyword search within a boundary,
// either a region (a city or district, by name) or a circle around a point, one page at a time.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class SearchParam {

    /** Where to search: Region or Nearby. */
    public interface Boundary {
    }

    public static class Region implements Boundary {
        public String poi;

        public Region poi(String name) {
            poi = name;
            return this;
        }
    }

    public static class Nearby implements Boundary {
        public Location point;
        public int r = 1000;

        public Nearby point(Location point) {
            this.point = point;
            return this;
        }

        /** Radius in metres. */
        public Nearby r(int metres) {
            r = metres;
            return this;
        }
    }

    public String keyword;
    public Boundary boundary;
    public int pageIndex = 1;
    public int pageSize = 10;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam boundary(Boundary boundary) {
        this.boundary = boundary;
        return this;
    }

    /** Pages count from 1. */
    public SearchParam page_index(int index) {
        pageIndex = index;
        return this;
    }

    /** Results per page, 1 to 20 (the service's limit). */
    public SearchParam page_size(int size) {
        pageSize = size;
        return this;
    }
}
