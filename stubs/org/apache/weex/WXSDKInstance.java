// Stand-in for the Weex SDK (not served by any registry): one page; its host creates components, sets props, calls methods and gets events.
package org.apache.weex;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXLogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs no JavaScript: the host plays the page's JS. Events and callback answers reach the host as the JS would get
 * them (fastjson values). Methods run on the caller's thread.
 */
public class WXSDKInstance {

    public interface OnEventListener {
        void onEvent(WXComponent component, String type, Map<String, Object> params);
    }

    private final Context mContext;
    private final FrameLayout mContainerView;
    private final FrameLayout mRootView;
    private final Map<String, WXModule> mModules = new HashMap<>();
    private String mBundleUrl;
    private OnEventListener mEventListener;
    private int mLastRef;

    public WXSDKInstance(Context context) {
        mContext = context;
        mContainerView = new FrameLayout(context);
        mRootView = new FrameLayout(context);
        mContainerView.addView(mRootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public Context getContext() {
        return mContext;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void setBundleUrl(String bundleUrl) {
        mBundleUrl = bundleUrl;
    }

    /** The view a host shows; it holds the root view. */
    public View getContainerView() {
        return mContainerView;
    }

    /** Holds the host views of the components created here (stacked, as the engine places them itself). */
    public View getRootView() {
        return mRootView;
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /** Called by WXComponent.fireEvent. */
    @SuppressWarnings("unchecked")
    public void fireEvent(WXComponent component, String type, Map<String, Object> params) {
        if (mEventListener != null) {
            mEventListener.onEvent(component, type, (Map<String, Object>) JSON.toJSON(params));
        }
    }

    /**
     * Creates the component registered under type, builds its host view and adds it to the root view; null when
     * nothing is registered under type.
     */
    public WXComponent createComponent(String type) {
        Class<? extends WXComponent> clazz = WXSDKEngine.getComponentClass(type);
        if (clazz == null) {
            return null;
        }
        BasicComponentData data = new BasicComponentData(String.valueOf(++mLastRef), type);
        WXComponent component;
        try {
            try {
                component = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                        .newInstance(this, null, data);
            } catch (NoSuchMethodException e) {
                component = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, boolean.class, BasicComponentData.class)
                        .newInstance(this, null, false, data);
            }
        } catch (ReflectiveOperationException e) {
            throw failure(e);
        }
        mRootView.addView(component.createView());
        return component;
    }

    /** Calls a @JSMethod of the module registered under module (one module object per instance and name). */
    public Object callModuleMethod(String module, String method, Object... args) {
        WXModule target = mModules.get(module);
        if (target == null) {
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(module);
            if (clazz == null) {
                throw new IllegalArgumentException("no module registered as " + module);
            }
            try {
                target = clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                throw failure(e);
            }
            target.mWXSDKInstance = this;
            mModules.put(module, target);
        }
        return callMethod(target, method, args);
    }

    /** Calls a @JSMethod of a component created here. */
    public Object callComponentMethod(WXComponent component, String method, Object... args) {
        return callMethod(component, method, args);
    }

    private static Object callMethod(Object target, String name, Object[] args) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                Object[] passed = args.clone();
                for (int i = 0; i < passed.length; i++) {
                    if (passed[i] instanceof JSCallback) {
                        passed[i] = new PageCallback((JSCallback) passed[i]);
                    }
                }
                try {
                    return method.invoke(target, passed);
                } catch (ReflectiveOperationException e) {
                    throw failure(e);
                }
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name + " with " + args.length + " arguments in " + target.getClass().getName());
    }

    private static RuntimeException failure(ReflectiveOperationException e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        return cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
    }

    /** A JS function: answers go to the host's callback as JSON values; after a plain invoke it answers no more. */
    private static class PageCallback implements JSCallback {
        private final JSCallback mHostCallback;
        private boolean mDone;

        PageCallback(JSCallback hostCallback) {
            mHostCallback = hostCallback;
        }

        @Override
        public void invoke(Object data) {
            if (mDone) {
                WXLogUtils.e("WXSDKInstance", "callback already answered, dropped: " + data);
                return;
            }
            mDone = true;
            mHostCallback.invoke(JSON.toJSON(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            if (mDone) {
                WXLogUtils.e("WXSDKInstance", "callback already answered, dropped: " + data);
                return;
            }
            mHostCallback.invokeAndKeepAlive(JSON.toJSON(data));
        }
    }
}
