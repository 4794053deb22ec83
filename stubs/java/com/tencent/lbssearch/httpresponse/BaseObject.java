// Stand-in for the Tencent place-search SDK's BaseObject: the common part of every answer
// (status 0 and message "query ok" when the query worked).
package com.tencent.lbssearch.httpresponse;

public class BaseObject {

    public int status;
    public String message;
}
