// Stand-in for the Weex SDK (not served by any registry): the names the app start registers components and modules under.
package org.apache.weex;

import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) {
        sComponents.put(type, clazz);
        return true;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    /** null when nothing is registered under the name. */
    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    /** null when nothing is registered under the name. */
    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    public static Set<String> getComponentTypes() {
        return Collections.unmodifiableSet(sComponents.keySet());
    }
}
