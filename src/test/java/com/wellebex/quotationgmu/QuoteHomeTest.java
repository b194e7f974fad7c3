/*
 * Drives the running app's quote home, the hugangtong page and the my-stock lists through
 * Robolectric, and checks what they show and which pages they open. The helpers find an accordion
 * section by its header title and flatten each item of its content into texts. Before reading a
 * column they wait, through RankPagesTest.await, until the expected number of items is there. Link
 * checks take the next intent the activity started and read its template name, its GmuConfig
 * parcel and its extras. Clicks on the quote bar switch tabs, so each section is looked up after
 * the switch that shows it.
 */
package com.wellebex.quotationgmu;

import static com.wellebex.quotationgmu.RankPagesTest.await;
import static com.wellebex.quotationgmu.RankPagesTest.column;
import static com.wellebex.quotationgmu.RankPagesTest.descending;
import static com.wellebex.quotationgmu.RankPagesTest.drag;
import static com.wellebex.quotationgmu.RankPagesTest.texts;
import static com.wellebex.quotationgmu.RankPagesTest.titled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.pullrefresh.XScrollView;
import com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivityTest;
import com.wellebex.quotationbase.widget.QiiAccordionWidget;
import com.wellebex.quotationbase.widget.scrolltable.QwScrollTableListWidget;
import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.widget.QwSearchView;
import com.wellebex.template.StartApp;
import com.wellebex.webgmu.WebPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The quote home (the main page's first tab), the HK-connect page and the my-stock lists, fed by the quote-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuoteHomeTest {

    /** The section (accordion) of the page with this title. */
    private static QiiAccordionWidget section(View view, String title) {
        // A section matches on the text of the first child of its first child, so the title
        // TextView must keep that place in the accordion header; any other layout fails the casts.
        if (view instanceof QiiAccordionWidget
                && title.equals(((TextView) ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0)).getText().toString())) {
            return (QiiAccordionWidget) view;
        }
        // The search is depth-first in child order, and the first match wins. Visibility is not
        // checked, so a section on a tab that is not shown can still match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            QiiAccordionWidget found = section(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static QiiAccordionWidget section(Activity page, String title) {
        return section(page.getWindow().getDecorView(), title);
    }

    /** The texts of each item of a section (row, index cell, tile or balance), e.g. "万科A 000002.SZ 7.55 +0.67%". */
    private static List<List<String>> items(QiiAccordionWidget section) {
        // The item container is the first child of the accordion's second child, and each of its
        // children is one item. click() casts the same view to an AdapterView.
        ViewGroup content = (ViewGroup) ((ViewGroup) section.getChildAt(1)).getChildAt(0);
        List<List<String>> items = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(content.getChildAt(i), texts);
            items.add(texts);
        }
        return items;
    }

    /** Waits for the section's n items and returns the values of one column (counted from the end if negative). */
    private static List<String> values(final QiiAccordionWidget section, int column, final int n) throws Exception {
        // The items may not have arrived yet, so the count is awaited before any column is read.
        // Reading earlier could find no rows.
        await(() -> items(section).size() == n);
        List<String> values = new ArrayList<>();
        for (List<String> item : items(section)) {
            // A negative column counts from the end. For an item with the texts "万科A",
            // "000002.SZ", "7.55" and "+0.67%", column -1 gives index 4 - 1 = 3, which is
            // "+0.67%".
            values.add(item.get(column < 0 ? item.size() + column : column));
        }
        return values;
    }

    private static void click(QiiAccordionWidget section, int position) {
        AdapterView<?> list = (AdapterView<?>) ((ViewGroup) section.getChildAt(1)).getChildAt(0);
        // The position is passed as both the position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** The page the activity opened last, by its template name. */
    private static Intent opened(Activity from, String template) {
        // Robolectric removes each intent as it is returned. Every call therefore checks the next
        // page opened after the one checked before, and fails on the template name if the order
        // differs.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(template, intent.getStringExtra("hl_key_template_name"));
        return intent;
    }

    private static GmuConfig config(Intent intent) {
        return intent.getParcelableExtra("bundle_key_gmu_config");
    }

    static <T extends View> T visible(View view, Class<T> type) {
        // The walk stops at any view that is not VISIBLE, so nothing under a hidden or gone parent
        // is returned. This picks the shown tab's view out of several of the same type.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = visible(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsItsTabsAndSectionsFromTheQuoteServerAndAPullOrTheTimerUpdatesThem() throws Exception {
        GMUActivity home = (GMUActivity) StartApp.launch();
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.qii_quote_bar);
        List<String> tabs = new ArrayList<>();
        texts(bar, tabs);
        // The tabs in their default order. The bar indices 1 to 4 used below assume this order.
        assertEquals(Arrays.asList("自选", "沪深", "港股", "美股", "基金"), tabs);
        assertEquals(Arrays.asList("上证指数", "深证成指", "创业板指"), values(section(home, "指数"), 0, 3));

        bar.getChildAt(1).performClick();
        assertEquals(Arrays.asList("上证指数", "深证成指", "创业板指"), values(section(home, "沪深指数"), 0, 3));
        final QiiAccordionWidget rise = section(home, "涨幅榜");
        // The last column holds the change. The rise list must read as descending, and the fall
        // list must do so once reversed, which means it is ascending.
        assertTrue(descending(values(rise, -1, 5)));
        List<String> fall = values(section(home, "跌幅榜"), -1, 5);
        Collections.reverse(fall);
        assertTrue(descending(fall));
        assertTrue(descending(values(section(home, "换手率榜"), -1, 5)));
        // containsAll leaves free both the order and which four of the five blocks appear.
        assertTrue(Arrays.asList("银行", "酿酒行业", "软件服务", "保险", "房地产开发").containsAll(values(section(home, "行业板块"), 0, 4)));

        bar.getChildAt(2).performClick();
        assertEquals(Arrays.asList("港股通(沪)", "沪股通"), values(section(home, "沪港通"), 0, 2));
        assertEquals(Arrays.asList("港股通(深)", "深股通"), values(section(home, "深港通"), 0, 2));
        // The second column of the second 沪港通 item, 沪股通, is an amount that ends in "亿".
        assertTrue(values(section(home, "沪港通"), 1, 2).get(1).endsWith("亿"));

        bar.getChildAt(3).performClick();
        assertEquals(Arrays.asList("苹果", "微软", "可口可乐"), values(section(home, "热门美股"), 0, 3));
        // The two are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("京东", "阿里巴巴")), new HashSet<>(values(section(home, "中概股"), 0, 2)));
        assertEquals(Arrays.asList("明星股", "中概股"), values(section(home, "美股板块"), 0, 2));

        bar.getChildAt(4).performClick();
        assertEquals(Arrays.asList("股指期货", "期货排行"), values(section(home, "期货"), 0, 2));
        assertEquals(Arrays.asList("沪深300ETF"), values(section(home, "ETF涨幅榜"), 0, 1));

        // a pull from the top reloads the tab (the clock stands still: not the timer) and the answer ends the pull;
        // so does the timer
        bar.getChildAt(1).performClick();
        XScrollView page = visible(home.getWindow().getDecorView(), XScrollView.class);
        // The rows are emptied first so that the wait that follows only passes once fresh data has
        // been delivered. Because the clock is not advanced, that data can only come from the
        // pull.
        rise.setRealtimeViewModels(new ArrayList<>(), null);
        drag(page, 600);
        values(rise, -1, 5);
        // No "正在刷新" label is left once the answer arrives, which shows the pull's refreshing state
        // has ended.
        assertNull(titled(page, "正在刷新"));
        rise.setRealtimeViewModels(new ArrayList<>(), null);
        // Advancing the main looper by five seconds lets the refresh timer fire, and the emptied
        // section must fill again from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        values(rise, -1, 5);
    }

    @Test
    public void eachLinkOfTheHomeOpensItsPage() throws Exception {
        GMUActivity home = (GMUActivity) StartApp.launch();
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.qii_quote_bar);
        bar.getChildAt(1).performClick();
        QiiAccordionWidget rise = section(home, "涨幅榜");
        List<String> first = values(rise, 0, 5);
        List<String> codes = values(rise, 1, 5);
        // The first riser opens stock_detail. The name and the display code rebuilt from stockCode
        // and stocktype must both match the row that was clicked.
        click(rise, 0);
        JSONObject params = config(opened(home, "stock_detail")).getInputParams();
        assertEquals(first.get(0), params.getString("stockName"));
        assertEquals(codes.get(0), QWQuoteBase.getDisplayCode(new Stock(params.getString("stockCode"), params.getString("stocktype"))));

        QiiAccordionWidget blocks = section(home, "行业板块");
        List<String> blockNames = values(blocks, 0, 4);
        click(blocks, 0);
        params = config(opened(home, "block_stocks")).getInputParams();
        assertEquals(blockNames.get(0), params.getString("stockName"));
        // A block row passes the block market type rather than a stock type.
        assertEquals("XBHS.HY", params.getString("stocktype"));

        // "more" with markets: a one-tab ranking of them
        titled(rise, "更多").performClick();
        GmuConfig more = config(opened(home, "stock_rank"));
        // "更多" on the riser list opens stock_rank with a single view. Its markets are the four
        // A-share market types, in this order.
        assertEquals(1, more.getConfig().getJSONArray("views").length());
        assertEquals("[\"XSHG.esa\",\"XSHE.esa\",\"XSHE.es.smse\",\"XSHE.es.gem\"]", more.getInputParams().getJSONArray("markets").toString());
        titled(blocks, "更多").performClick();
        assertEquals("[\"XBHS.HY\"]", config(opened(home, "block_rank")).getInputParams().getJSONArray("markets_block").toString());
        titled(section(home, "沪深指数"), "沪深排行").performClick();
        assertEquals(1, config(opened(home, "stock_rank")).getConfig().getJSONArray("views").length());

        bar.getChildAt(2).performClick();
        titled(section(home, "港股指数"), "沪港通专题").performClick();
        assertEquals("沪港通专题", config(opened(home, "hugangtong")).getInputParams().getString("title"));
        titled(section(home, "港股涨幅榜"), "更多").performClick();
        // The HK ranking's single view carries HSI as its related index.
        assertEquals("HSI", config(opened(home, "stock_rank")).getConfig().getJSONArray("views").getJSONObject(0)
                .getJSONObject("relatedIndex").getString("stockCode"));

        // the tiles: a block's members, the fund and futures rankings, a tile's own action
        bar.getChildAt(3).performClick();
        values(section(home, "美股板块"), 0, 2);
        click(section(home, "美股板块"), 0);
        // A US block tile opens stock_rank with the block's code in the input params.
        assertEquals("MX0001", config(opened(home, "stock_rank")).getInputParams().getJSONObject("block").getString("stockCode"));
        bar.getChildAt(4).performClick();
        values(section(home, "基金"), 0, 1);
        click(section(home, "基金"), 0);
        Intent fund = opened(home, "futurerank");
        // The fund tile opens futurerank on the ETF market type and marks it with the string
        // "true", not a boolean.
        assertArrayEquals(new String[]{"XSHG.ETF"}, fund.getStringArrayExtra("qii_sorting_market_type"));
        assertEquals("true", fund.getStringExtra("isFromFund"));
        values(section(home, "期货"), 0, 2);
        click(section(home, "期货"), 0);
        Intent futures = opened(home, "futurerank");
        assertArrayEquals(new String[]{"CCFX"}, futures.getStringArrayExtra("qii_sorting_market_type"));
        // relatedIndex travels as a JSON string extra and is parsed here to read its stockCode.
        assertEquals("000300", new JSONObject(futures.getStringExtra("relatedIndex")).getString("stockCode"));
        click(section(home, "期货"), 1);
        // The second futures tile opens the same page without an order type extra.
        assertNull(opened(home, "futurerank").getStringExtra("qii_sorting_order_type"));
    }

    @Test
    public void hugangtongShowsTheBalancesAndRankListsTheTimerRefreshesThemAndMoreOpensTheRanking() throws Exception {
        Activity home = StartApp.launch();
        // openGmu only asks for the start. StartApp.startNext then starts the page the home
        // opened.
        GmuManager.getInstance().openGmu(home, "gmu://hugangtong", new JSONObject().put("title", "沪港通专题"), null);
        Activity page = StartApp.startNext(home);
        assertEquals(Arrays.asList("港股通(沪)", "沪股通"), values(section(page, "沪港通额度"), 0, 2));
        QiiAccordionWidget north = section(page, "沪股通涨幅榜");
        assertTrue(descending(values(north, -1, 6)));
        assertEquals(4, values(section(page, "港股通涨幅榜"), 0, 4).size());
        // The rows are emptied so that the timer tick is the only way they can fill again.
        north.setRealtimeViewModels(new ArrayList<>(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        values(north, -1, 6);
        titled(north, "更多").performClick();
        JSONObject params = config(opened(page, "stock_rank")).getInputParams();
        assertEquals("[\"XSHG.esa\"]", params.getJSONArray("markets").toString());
        // specialMarker is passed as the string "2".
        assertEquals("2", params.getString("specialMarker"));

        // The same page opened with the 深港通 title shows the Shenzhen sections, so the title alone
        // picks the data.
        GmuManager.getInstance().openGmu(home, "gmu://hugangtong", new JSONObject().put("title", "深港通专题"), null);
        page = StartApp.startNext(home);
        assertEquals(Arrays.asList("港股通(深)", "深股通"), values(section(page, "深港通额度"), 0, 2));
        assertEquals(7, values(section(page, "深股通涨幅榜"), 0, 7).size());
    }

    @Test
    public void theMyStockListsShowStocksAddedWithMystockAddOrFromSearch() throws Exception {
        WebPage web = WebPage.open("http://pack.example/index.html");
        // The stock is added through the page's mystock.add call before the app starts, so the
        // home must read the stored list on launch.
        web.exec("mystock.add", "{\"stockCode\":\"600570\",\"codeType\":\"XSHG.ESA.M\"}");

        // the next start: the home's 自选 tab lists it
        GMUActivity home = (GMUActivity) StartApp.launch();
        QwScrollTableListWidget table = (QwScrollTableListWidget) home.findViewById(R.id.combining_table_view);
        // The last column of the table's single row holds the name.
        assertEquals(Arrays.asList("恒生电子"), column(table, -1, 1));
        // the embedded list leaves the main page's header to its tab
        assertEquals("行情", home.getHeader().getTitle().toString());

        // ranked by a header tap; added from the header's search popup: listed when the popup closes, newest first,
        // the header's sort mark cleared
        titled(table.getmScrollTableListHeadWidget(), "最新价").performClick();
        // The tap sorts the table, and the test waits until the header shows the descending mark.
        await(() -> "最新价↓".equals(((TextView) titled(table.getmScrollTableListHeadWidget(), "最新价")).getText().toString()));
        home.getHeader().getRightBtn1().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Types "600" into the popup's search view and waits for the results.
        ListView found = QiiQuoteStockSearchActivityTest.type((QwSearchView) popup.getContentView(), "600", 4);
        // The first result's add button adds 浦发银行, which is expected at the top once the popup
        // closes.
        found.getAdapter().getView(0, null, found).findViewById(com.wellebex.keyboardgmu.R.id.hlkb_add_mystock_btn).performClick();
        popup.dismiss();
        assertEquals(Arrays.asList("浦发银行", "恒生电子"), column(table, -1, 2));
        assertEquals("最新价", ((TextView) titled(table.getmScrollTableListHeadWidget(), "最新价")).getText().toString());

        // the main page's 自选 tab
        home.getTabBarGroup().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QwScrollTableListWidget tab = visible(home.getWindow().getDecorView(), QwScrollTableListWidget.class);
        // The tab's table is a different widget from the embedded one, yet it shows the same two
        // stocks in the same order.
        assertTrue(tab != table);
        assertEquals(Arrays.asList("浦发银行", "恒生电子"), column(tab, -1, 2));
        assertEquals("自选", home.getHeader().getTitle().toString());
        // Going back to the first tab restores the 行情 title.
        home.getTabBarGroup().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("行情", home.getHeader().getTitle().toString());
    }
}
