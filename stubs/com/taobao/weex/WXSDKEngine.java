/*
 * Stand-in for the Weex SDK's engine, which the uni-app host provides at run time and no registry
 * serves: only the module base class that this plug-in extends.
 */
package com.taobao.weex;

public class WXSDKEngine {

    /** A module that the host creates, hands its instance in mWXSDKInstance and destroys. */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
