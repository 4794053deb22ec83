// Stand-in for the one-key sign-in SDK's (Shanyan, com.chuanglan.shanyan_sdk) InitListener: hears the
// result of the initialisation.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {

    void getInitStatus(int code, String result);
}
