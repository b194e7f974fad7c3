package com.wellebex.gmubase.widget;

/**
 * 框架页面：Activity 页面与 Fragment 页面都有页面栈(PageManager)中的 id。
 */
public interface IHybridPage {
    String getPageId();
}
