// Stand-in for the one-key sign-in SDK's (Shanyan, com.chuanglan.shanyan_sdk) GetPhoneInfoListener: hears the
// result of the number pre-fetch.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}
