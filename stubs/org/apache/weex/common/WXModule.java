// Stand-in for the Weex SDK (not served by any registry): base of a module; WXSDKInstance.callModuleMethod creates and calls it.
package org.apache.weex.common;

import org.apache.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
