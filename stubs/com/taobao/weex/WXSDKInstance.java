/*
 * Stand-in for the Weex SDK's page instance, which the uni-app host provides at run time: it
 * carries the Android context that the page runs in.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
