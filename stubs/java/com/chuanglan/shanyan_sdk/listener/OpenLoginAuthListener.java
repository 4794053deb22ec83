// Stand-in for the one-key sign-in SDK's (Shanyan, com.chuanglan.shanyan_sdk) OpenLoginAuthListener: hears the
// result of the opening of the authorisation page (1000: shown).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {

    void getOpenLoginAuthStatus(int code, String result);
}
