package com.wellebex.mystockgmu;

/**
 * 信号历史列表的一行：type 为 DogHistoryFragment.ITEM(信号，text 为 "股票名称&lt;&gt;形态&lt;&gt;买卖方向")
 * 或 DogHistoryFragment.SECTION(日期标题，text 为 "今天" 或 yyyy-MM-dd)。
 */
public class Bean {
    private final int type;
    private final String text;

    public Bean(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
