// Stand-in for the Weex SDK (not served by any registry): a native view a page places by tag name (see WXSDKInstance.createComponent).
package org.apache.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.utils.WXUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent {
    private final WXSDKInstance mInstance;
    private final String mRef;
    private final Set<String> mEvents = new HashSet<>();
    private View mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mRef = basicComponentData.mRef;
    }

    protected abstract View initComponentHostView(@NonNull Context context);

    /** Builds the host view on the first call and returns it. */
    public View createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    public View getHostView() {
        return mHost;
    }

    /** false: the prop is not taken here. */
    protected boolean setProperty(String key, Object param) {
        return false;
    }

    /** Sets one prop as the page does: through setProperty, else through the setter annotated with its name. */
    public void updateProperty(String key, Object value) {
        if (setProperty(key, value)) {
            return;
        }
        for (Class<?> c = getClass(); c != WXComponent.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(key) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    try {
                        method.invoke(this, method.getParameterTypes()[0] == String.class ? WXUtils.getString(value, null) : value);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mRef;
    }

    /** The events the page listens to on this component; the host fills it. */
    public Set<String> getEvents() {
        return mEvents;
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(this, type, params);
    }
}
