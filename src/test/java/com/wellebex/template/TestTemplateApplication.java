package com.wellebex.template;

import com.wellebex.gmubase.manager.HybridCore;

import java.lang.reflect.Field;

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
public class TestTemplateApplication extends TemplateApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = HybridCore.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        HybridCore.initHybridFramework(this);
        // Stand-ins and their settings go here.
        super.onCreate();
    }
}
