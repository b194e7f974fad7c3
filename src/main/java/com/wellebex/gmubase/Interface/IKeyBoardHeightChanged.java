package com.wellebex.gmubase.Interface;

/**
 * 软键盘高度变化回调。
 */
public interface IKeyBoardHeightChanged {
    /**
     * @param height 软键盘高度(像素)，收起时为 0
     */
    void onChanged(int height);
}
