package com.wellebex.template;

import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManagerGlobal;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.quotationbase.datacenter.ConnectionManager;
import com.wellebex.quotationbase.utils.ApplicationTool;
import com.wellebex.quotewidget.utils.QWQuoteBase;
import com.wellebex.quotewidget.utils.QWTimer;
import com.wellebex.servicegmu.LMAUpdateManager;
import com.wellebex.servicegmu.LiveUpdateManager;
import com.wellebex.servicegmu.OfflineUpdateManager;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.update.LMAPackManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

import standin.AppService;
import standin.QuoteService;
import standin.SignalServer;
import standin.UpdateGateway;

/**
 * The Application of every Robolectric run (named in robolectric.properties): the one place that prepares
 * the app's surroundings before the app's own start.
 * <p>
 * Robolectric gives each test a new Application in the same JVM, while the framework keeps a process-wide
 * HybridCore bound to the first one; a real process starts without it, so it is cleared here first.
 * Then the framework is initialised, so that settings can be written before {@code super.onCreate()} runs
 * the app's start (which initialises again, a no-op for the same Application).
 * <p>
 * Server stand-ins from stubs/ are started here, once per JVM, and the app's settings
 * ({@code AppConfig.setConfig(key, "http://127.0.0.1:<port>/...")}) pointed at them, between the two steps below.
 */
public class TestTemplateApplication extends TemplateApplication implements TestLifecycleApplication {
    /** The "fstock" signal server of the Dog pages. */
    public static SignalServer signalServer;
    private static String sSignalServerUrl;
    private static String sAppServiceUrl;
    /** The update gateway stand-in (deploygw, gmuconfgw and the package files). */
    public static UpdateGateway updateGateway;
    private static String sUpdateGatewayUrl;
    /** The quote server stand-in (行情服务器) of the quote data center's session. */
    private static QuoteService sQuoteServer;

    @Override
    public void onCreate() {
        try {
            Field instance = HybridCore.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The local broadcasts too: a new process has none of the receivers of earlier runs' pages.
        clear(LocalBroadcastManager.class, "mInstance");
        HybridCore.initHybridFramework(this);
        // Stand-ins and their settings go here.
        // The update managers are process-wide singletons too.
        clear(LiveUpdateManager.class, "mInstance");
        clear(OfflineUpdateManager.class, "mInstance");
        clear(H5OfflinePackManager.class, "sInstance");
        clear(LMAUpdateManager.class, "mInstance");
        clear(LMAPackManager.class, "mInstance");
        // So are the quote module's objects (my stocks bound to the first Application, the refresh timer with the pages
        // registered by earlier runs) and its market table.
        clear(ApplicationTool.class, "sInstance");
        clear(QWTimer.class, "sInstance");
        QWQuoteBase.sMarketItem.clear();
        try {
            if (signalServer == null) {
                signalServer = new SignalServer(new File(SignalServer.DATA));
                sSignalServerUrl = signalServer.start();
                sAppServiceUrl = new AppService(new File(AppService.DATA)).start();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppConfig.setConfig("fstock_front_url", sSignalServerUrl);
        AppConfig.setConfig("QII_SERVER_ROOT", sAppServiceUrl);
        // AppConfig reads QII_SERVER_ROOT once, when it is first used in this JVM.
        AppConfig.QII_SERVER_ROOT = sAppServiceUrl;
        try {
            if (updateGateway == null) {
                updateGateway = new UpdateGateway(new File(UpdateGateway.PACKAGES));
                sUpdateGatewayUrl = updateGateway.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.setConfig("deploygw", sUpdateGatewayUrl + "/deploygw");
        AppConfig.setConfig("gmuconfgw", sUpdateGatewayUrl + "/gmuconfgw");
        try {
            if (sQuoteServer == null) {
                sQuoteServer = new QuoteService();
                sQuoteServer.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.setConfig(ConnectionManager.KEY_QUOTE_SERVER, sQuoteServer.getHost() + ":" + sQuoteServer.getPort());
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * After each test its pages' windows are closed: an answer of a background thread that comes after the test
     * would otherwise lay them out while the next test is set up, before it has an Application.
     */
    @Override
    public void afterTest(Method method) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
