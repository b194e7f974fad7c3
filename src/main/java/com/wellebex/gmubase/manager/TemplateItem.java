/*
 * Holds a page class name and the Bundle of string parameters that TemplateParser filled from the
 * template's param elements.
 */
package com.wellebex.gmubase.manager;

import android.os.Bundle;

/**
 * template.xml 中的一个模板：页面类名及打开页面时附带的参数。
 */
public class TemplateItem {
    private final String mClassname;
    private final Bundle mBundle;

    public TemplateItem(String classname, Bundle bundle) {
        mClassname = classname;
        mBundle = bundle;
    }

    public String getClassname() {
        return mClassname;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
