/*
 * Stand-in for the Weex SDK's callback into JS, which the uni-app host hands to a module method.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
