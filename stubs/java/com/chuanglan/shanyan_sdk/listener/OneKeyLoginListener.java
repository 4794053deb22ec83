// Stand-in for the one-key sign-in SDK's (Shanyan, com.chuanglan.shanyan_sdk) OneKeyLoginListener: hears the
// result of the one-key sign-in (1000: the result is JSON holding the "token"; 1011: cancelled).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {

    void getOneKeyLoginStatus(int code, String result);
}
