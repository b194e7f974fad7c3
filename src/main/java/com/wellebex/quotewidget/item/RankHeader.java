/*
 * Describes either one column header of a quote list or one tab of a category bar, depending on
 * the constructor used. The two-argument constructor sets only the title and tag, leaving key 0,
 * not fixed, not sortable, sort NO and ascending -1. The full constructor sets every layout and
 * sort field but leaves the tag null. Content and selected font colors start at Integer.MIN_VALUE
 * until their setters change them.
 */
package com.wellebex.quotewidget.item;

import com.wellebex.quotewidget.utils.QWQuoteBase;

/**
 * 行情列表的表头（一列），或分类标签栏的一项（标题和标签）
 */
public class RankHeader {
    // 字段键，与 RankViewData.getRankFieldValue 的键相同
    public int key;
    private String title;
    private String tag;
    private String subTitle;
    // 固定列（不随横向滚动）
    private boolean fixed;
    private boolean sortable;
    private QWQuoteBase.SORT sort = QWQuoteBase.SORT.NO;
    // -1 不排序，0 升序，1 降序
    private int ascending = -1;
    private int headFontColor;
    private int contentFontColor = Integer.MIN_VALUE;
    private int selectedFontColor = Integer.MIN_VALUE;

    public RankHeader(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public RankHeader(int key, String title, String subTitle, boolean fixed, boolean sortable,
                      QWQuoteBase.SORT sort, int ascending, int headFontColor) {
        this.key = key;
        this.title = title;
        this.subTitle = subTitle;
        this.fixed = fixed;
        this.sortable = sortable;
        this.sort = sort;
        this.ascending = ascending;
        this.headFontColor = headFontColor;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isSortable() {
        return sortable;
    }

    public QWQuoteBase.SORT getSort() {
        return sort;
    }

    public int getAscending() {
        return ascending;
    }

    /**
     * Only the sort direction and the three colors can change after construction; the title, tag,
     * flags and sort field stay as built.
     */
    public void setAscending(int ascending) {
        this.ascending = ascending;
    }

    public int getHeadFontColor() {
        return headFontColor;
    }

    public void setHeadFontColor(int headFontColor) {
        this.headFontColor = headFontColor;
    }

    public int getContentFontColor() {
        return contentFontColor;
    }

    public void setContentFontColor(int contentFontColor) {
        this.contentFontColor = contentFontColor;
    }

    public int getSelectedFontColor() {
        return selectedFontColor;
    }

    public void setSelectedFontColor(int selectedFontColor) {
        this.selectedFontColor = selectedFontColor;
    }
}
