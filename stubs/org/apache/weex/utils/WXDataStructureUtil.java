// Stand-in for the Weex SDK (not served by any registry): a HashMap sized for the entries it will hold.
package org.apache.weex.utils;

import java.util.HashMap;

public class WXDataStructureUtil {
    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<>(expectedSize * 4 / 3 + 1);
    }
}
