// Stand-in for the one-key sign-in SDK's ShanYanCustomInterface: the click handler of a view the
// app adds to the authorisation page.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {

    void onClick(Context context, View view);
}
