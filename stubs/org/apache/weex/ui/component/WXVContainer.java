// Stand-in for the Weex SDK (not served by any registry): a component holding others (the tree only names the type).
package org.apache.weex.ui.component;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

public abstract class WXVContainer extends WXComponent {
    public WXVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
}
