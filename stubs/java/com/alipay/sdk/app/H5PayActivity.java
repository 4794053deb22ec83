// Stand-in for the Alipay SDK's H5PayActivity, the SDK's own web cashier screen. The app only
// compares its name with the activity on top; the PayTask stand-in never opens a cashier, so
// this screen is never shown.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}
