package com.wellebex.quotationbase.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.quotewidget.item.Stock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's own stocks are kept on the device: a new RuntimeConfig sees them. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeConfigTest {

    @Test
    public void keepsTheUsersStocksAcrossANewInstance() {
        RuntimeConfig config = new RuntimeConfig(RuntimeEnvironment.getApplication());
        assertTrue(config.addMyStock(new Stock("600000", "XSHG.ESA.M")));
        assertTrue(config.addMyStock(new Stock("00700", "XHKG-M.ES")));
        assertTrue(config.addMyStock(new Stock("AAPL", "XNAS.ES")));
        assertFalse(config.addMyStock(new Stock("00700", "xhkg-m.es")));
        config.deleteMyStock(new Stock("600000", "XSHG.ESA.M"));

        RuntimeConfig again = new RuntimeConfig(RuntimeEnvironment.getApplication());
        assertArrayEquals(new String[]{"AAPL.XNAS.ES", "00700.XHKG-M.ES"}, again.getMyStock());
        assertTrue(again.existMyStock(new Stock("AAPL", "XNAS.ES")));
        assertFalse(again.existMyStock(new Stock("600000", "XSHG.ESA.M")));
        assertTrue(again.existMyStockThirdPart(new Stock("600000", "XSHG.ESA.M"), new String[]{"600000.XSHG.ESA.M"}));
    }
}
