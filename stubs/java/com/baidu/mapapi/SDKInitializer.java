// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): records the initialising context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }
}
