// Stand-in for the Weex SDK (not served by any registry): the JS function a module method answers through.
package org.apache.weex.bridge;

public interface JSCallback {
    /** Answers once; the JS side then forgets the callback. */
    void invoke(Object data);

    /** Answers and keeps the callback for later answers (listeners). */
    void invokeAndKeepAlive(Object data);
}
