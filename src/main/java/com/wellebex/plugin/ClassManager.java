/*
 * Reflection helpers that look up a class by name, create an instance with its no-argument
 * constructor and call a public method on it. Each returns null on failure instead of throwing, so
 * a caller chains getClass, newInstance and invoke and checks for null at each step.
 */
package com.wellebex.plugin;

import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 按类名反射 JS API 类并调用其方法。
 * <p>
 * invoke 的约定(两个 JS 桥都按它判断)：方法不存在或调用失败时返回 null，即"不支持或未集成的API"；
 * 调用成功时返回方法返回值的字符串形式，void 方法或返回 null 时为 ""。
 */
public class ClassManager {
    private static final String TAG = "ClassManager";

    /**
     * @return 类名对应的类，没有该类时为 null
     */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "no class " + className);
            return null;
        }
    }

    /**
     * @return 用无参构造方法建的实例，不能创建时为 null
     */
    public static Object newInstance(Class<?> clazz) {
        try {
            // Any failure, including an exception thrown by the constructor itself, is logged and
            // gives null.
            return clazz.newInstance();
        } catch (Exception e) {
            LogUtils.e(TAG, "can't create " + clazz.getName(), e);
            return null;
        }
    }

    /**
     * 调用 object 的公有方法 method(参数类型 types)。
     *
     * @return 返回值的字符串形式(void 或 null 时为 "")；没有该方法或调用失败时为 null
     */
    public static String invoke(Object object, String method, Object[] args, Class[] types) {
        if (object == null) {
            return null;
        }
        try {
            // getMethod finds public methods, inherited ones included, whose parameter types equal
            // types exactly; a method declared with a supertype of an argument's class does not
            // match.
            Method m = object.getClass().getMethod(method, types);
            Object ret = m.invoke(object, args);
            // A method returning Boolean.TRUE gives "true"; the empty string keeps a void or null
            // result apart from failure, which is null.
            return ret == null ? "" : ret.toString();
        } catch (NoSuchMethodException e) {
            LogUtils.w(TAG, object.getClass().getName() + " has no method " + method);
        } catch (InvocationTargetException e) {
            // Logs the exception thrown inside the called method rather than the reflection
            // wrapper around it.
            LogUtils.e(TAG, object.getClass().getName() + "." + method + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, object.getClass().getName() + "." + method + " not accessible", e);
        }
        return null;
    }
}
