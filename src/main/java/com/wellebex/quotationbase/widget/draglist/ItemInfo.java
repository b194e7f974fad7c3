/*
 * The single public field obj holds the payload with no type, so readers must cast it.
 */
package com.wellebex.quotationbase.widget.draglist;

/**
 * 拖拽列表中被拖动的一行的数据
 */
public class ItemInfo {
    public Object obj;
}
