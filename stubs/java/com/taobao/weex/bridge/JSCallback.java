// Stand-in for the uni-app/weex host's com.taobao.weex.bridge.JSCallback: the callback through
// which a module method answers script.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
