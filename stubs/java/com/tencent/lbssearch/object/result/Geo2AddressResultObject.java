// Stand-in for the Tencent place-search SDK's Geo2AddressResultObject: the address found for a
// point.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

public class Geo2AddressResultObject extends BaseObject {

    public static class ReverseAddressResult {
        public Location location;
        public String address;
    }

    public ReverseAddressResult result;
}
