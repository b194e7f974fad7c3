/*
 * Mutable holder for one list cell's field key, display text and color; these start as 0, null and
 * 0 until set.
 */
package com.wellebex.quotewidget.item;

/**
 * 行情列表中一个单元格的显示值、颜色和字段键
 */
public class RankResult {
    private int key;
    private String value;
    private int color;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
