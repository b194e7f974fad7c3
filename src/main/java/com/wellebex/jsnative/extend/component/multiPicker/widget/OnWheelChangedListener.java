/*
 * Callback a wheel sends with its old and new selected rows when the selection changes.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget;

/**
 * 滚轮选中行变化的监听
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
