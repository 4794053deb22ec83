// Stand-in for the MSA device-id SDK's JLibrary (com.bun.miitmdid, not served here). The real one
// loads the SDK's native part; this machine has no vendor id service, so there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
