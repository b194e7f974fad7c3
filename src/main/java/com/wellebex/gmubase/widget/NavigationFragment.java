/*
 * A Fragment page base that exposes the title bar's back button, or null when getHeader gives no
 * header.
 */
package com.wellebex.gmubase.widget;

import android.widget.Button;

/**
 * 带导航返回按钮的 Fragment 页面。
 */
public abstract class NavigationFragment extends PageBaseFragment {

    /**
     * @return 标题栏的返回按钮，没有标题栏时为 null
     */
    public Button getBackBtn() {
        Header header = getHeader();
        return header == null ? null : header.getBackBtn();
    }
}
