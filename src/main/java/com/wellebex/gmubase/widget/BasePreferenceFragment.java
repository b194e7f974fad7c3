/*
 * Base for settings pages built on PreferenceFragmentCompat, with an onVisible hook and an
 * abstract outputParams result.
 */
package com.wellebex.gmubase.widget;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import java.util.Map;

/**
 * 设置页的基类。页面每次开始显示(onStart)时调用 onVisible。
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    /**
     * 设置项由子类在 onCreate 中以 setPreferenceScreen 建立。
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when the page returns from the background, so onVisible can run many
        // times per instance.
        onVisible();
    }

    public void onVisible() {
    }

    /**
     * @return 页面关闭时交给打开者的结果
     */
    public abstract Map<String, String> outputParams();
}
