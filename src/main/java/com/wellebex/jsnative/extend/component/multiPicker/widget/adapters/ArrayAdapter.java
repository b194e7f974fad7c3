/*
 * Holds the wheel's row strings together with the start row and the text size and colour that
 * WheelView reads for measuring and drawing.
 */
package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.content.Context;
import android.graphics.Color;

import com.wellebex.jsnative.R;

/**
 * 滚轮的数据：每行一个字符串，以及文字的大小和颜色
 */
public class ArrayAdapter {

    private final String[] items;
    // 滚轮拿到本适配器时停在的行
    private final int currentIndex;
    private float textSize;
    private int textColor = Color.BLACK;

    public ArrayAdapter(Context context, String[] items, int currentIndex) {
        this.items = items;
        // Not checked here; WheelView.setViewAdapter clamps it into range.
        this.currentIndex = currentIndex;
        // Defaults to the shared wheel dimension, the same one WheelView falls back to when it has
        // no adapter.
        this.textSize = context.getResources().getDimension(R.dimen.wheeltextsize);
    }

    /**
     * @param textSize 像素
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        // An index outside the array throws; WheelView only asks for indexes below getItemsCount.
        return items[index];
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
