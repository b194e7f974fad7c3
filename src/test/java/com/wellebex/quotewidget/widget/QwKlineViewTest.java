package com.wellebex.quotewidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.quotewidget.item.Stock;
import com.wellebex.quotewidget.kline.StockKline;
import com.wellebex.quotewidget.viewmodel.KlineViewModel;
import com.wellebex.quotewidget.widget.QwKlineView.TechnicalIndicatorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QwKlineViewTest {

    private static StockKline.Item bar(int date, float o, float h, float l, float c, long v) {
        return new StockKline.Item(date, 0, o, h, l, c, v, 0);
    }

    /** Indicators against values worked out by hand on five bars. */
    @Test
    public void indicatorMaths() {
        List<StockKline.Item> bars = Arrays.asList(bar(1, 10, 11, 9, 10, 100), bar(2, 10, 12, 10, 12, 200),
                bar(3, 12, 13, 11, 11, 150), bar(4, 11, 14, 11, 14, 300), bar(5, 14, 15, 12, 13, 250));
        double n = Double.NaN;
        Object[][] table = {
                // type, params, line, bar, value
                {TechnicalIndicatorType.MACD, new int[]{2, 3, 2}, 0, 1, 1 / 3.0},     // DIF = EMA2 - EMA3 = 34/3 - 11
                {TechnicalIndicatorType.MACD, new int[]{2, 3, 2}, 1, 1, 2 / 9.0},     // DEA = (2·DIF + 0)/3
                {TechnicalIndicatorType.MACD, new int[]{2, 3, 2}, 2, 2, -2 / 27.0},
                {TechnicalIndicatorType.KDJ, new int[]{3, 3, 3}, 0, 1, 200 / 3.0},    // RSV 100, K = (100 + 2·50)/3
                {TechnicalIndicatorType.KDJ, new int[]{3, 3, 3}, 1, 1, 500 / 9.0},
                {TechnicalIndicatorType.KDJ, new int[]{3, 3, 3}, 2, 1, 800 / 9.0},    // J = 3K - 2D
                {TechnicalIndicatorType.RSI, new int[]{2, 2, 2}, 0, 0, n},
                {TechnicalIndicatorType.RSI, new int[]{2, 2, 2}, 0, 2, 200 / 3.0},    // rises (0+2)/2 over moves (1+2)/2
                {TechnicalIndicatorType.BOLL, new int[]{3, 2}, 0, 1, n},
                {TechnicalIndicatorType.BOLL, new int[]{3, 2}, 1, 2, 13.0},           // 11 + 2·sd(10,12,11)
                {TechnicalIndicatorType.BOLL, new int[]{3, 2}, 2, 2, 9.0},
                {TechnicalIndicatorType.OBV, new int[]{2}, 0, 4, 100.0},              // +200 -150 +300 -250
                {TechnicalIndicatorType.OBV, new int[]{2}, 1, 4, 225.0},
        };
        for (Object[] row : table) {
            double value = QwKlineView.compute((TechnicalIndicatorType) row[0], bars, (int[]) row[1])[(int) row[2]][(int) row[3]];
            assertEquals(Arrays.deepToString(row), (double) row[4], value, 1e-9);
        }
    }

    private final List<String> events = new ArrayList<>();

    private final QwKlineView.IKlineEvent recorder = new QwKlineView.IKlineEvent() {
        @Override
        public void onFocus(int focusIndex, KlineViewModel viewModel, QwKlineView klineView) {
            events.add("focus " + focusIndex);
        }

        @Override
        public void onUnFocus(KlineViewModel viewModel, QwKlineView klineView) {
            events.add("unfocus");
        }

        @Override
        public void onLeftDataChanged(int leftDataSize, KlineViewModel viewModel, QwKlineView klineView) {
            events.add("left " + leftDataSize);
        }

        @Override
        public void onKlineModeChanged(int klineMode) {
            events.add("mode " + klineMode);
        }
    };

    private static ArrayList<StockKline.Item> bars(int from, int count) {
        ArrayList<StockKline.Item> bars = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            float c = (float) (20 + 5 * Math.sin(i / 9.0) + 2 * Math.sin(i / 2.3));
            bars.add(bar(20000000 + i, c - 0.3f, c + 0.6f, c - 0.8f, c, 1000 + (i * 37) % 500));
        }
        return bars;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean sameRows(Bitmap a, Bitmap b, int from, int to) {
        for (int y = from; y < to; y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void touch(View view, int action, long down, long at, float x) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The chart draws the stored indicator parameters; a long press focuses a bar and a tap hides it; a drag to the
     * right pages to older bars, and older bars put in front keep the chart where it was.
     */
    @Test
    public void drawsStoredSettingsFocusesAndPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        context.getSharedPreferences("gmu", Context.MODE_PRIVATE).edit().clear().commit();
        QwKlineView view = new QwKlineView(context);
        view.setKlineEvent(recorder);
        KlineViewModel model = new KlineViewModel(new Stock("600570", "XSHG.ESA.M"));
        model.setStockDatas(bars(100, 200));
        view.setData(model);
        FrameLayout content = new FrameLayout(context);
        content.addView(view, new FrameLayout.LayoutParams(720, 900));
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap before = draw(view);
        File dir = new File("target/kline");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "kline_macd.png"))) {
            before.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the MACD parameters page stores a new short period: only the indicator pane changes
        context.getSharedPreferences("gmu", Context.MODE_PRIVATE).edit().putString("MACD_1", "5").commit();
        Bitmap after = draw(view);
        int volumeTop = 900 * 55 / 100;
        assertTrue(sameRows(before, after, 0, volumeTop));
        assertFalse(sameRows(before, after, 900 * 3 / 4, 900));

        // long press, then a tap
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, 700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(view, MotionEvent.ACTION_UP, t, t + 600, 700);
        touch(view, MotionEvent.ACTION_DOWN, t + 700, t + 700, 300);
        touch(view, MotionEvent.ACTION_UP, t + 700, t + 750, 300);
        assertEquals(Arrays.asList("focus 198", "unfocus"), events);

        // a drag from left to right across the chart shows 60 older bars: 80 are left of the first one
        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, t + 800, t + 800, 10);
        touch(view, MotionEvent.ACTION_MOVE, t + 800, t + 850, 710);
        touch(view, MotionEvent.ACTION_UP, t + 800, t + 900, 710);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(events.toString(), events.get(events.size() - 1).matches("left 8[0-2]"));
        // the page puts 100 older bars in front: the same bar stays the first one shown
        Bitmap shown = draw(view);
        ArrayList<StockKline.Item> merged = bars(0, 100);
        merged.addAll(model.getStockDatas());
        model.setStockDatas(merged);
        view.dataAdded(100);
        assertTrue(sameRows(shown, draw(view), 0, volumeTop));
    }

    /** The landscape switch saves the adjusted-price mode through the page and tells its K-line events once. */
    @Test
    public void landscapeModeSwitch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] saved = {"0"};
        QiiKlineLandscapeWidget widget = new QiiKlineLandscapeWidget(activity, null);
        widget.setInterface(new QiiKlineLandscapeWidget.IKlineLandscapeWidget() {
            @Override
            public void saveKlineMode(String mode) {
                saved[0] = mode;
            }

            @Override
            public int getKlineMode() {
                return Integer.parseInt(saved[0]);
            }
        });
        widget.setKlineEvent(recorder);
        widget.showKlineModeView(true);
        ViewGroup modes = (ViewGroup) widget.getChildAt(1);
        modes.getChildAt(1).performClick();
        modes.getChildAt(1).performClick();
        assertEquals("1", saved[0]);
        modes.getChildAt(0).performClick();
        assertEquals(Arrays.asList("mode 1", "mode 0"), events);
        assertEquals("0", saved[0]);
    }
}
