// Stand-in for the Tencent place-search SDK's HttpResponseListener: hears a query's answer on the
// main thread, onSuccess with the result object, onFailure with the service's status and reason.
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {

    void onSuccess(int statusCode, Header[] headers, BaseObject object);

    void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
