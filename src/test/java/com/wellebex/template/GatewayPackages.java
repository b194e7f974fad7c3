package com.wellebex.template;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellebex.gmubase.utils.GmuUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Publishes package versions on the update gateway stand-in for a test, and waits for the app's background work. */
public final class GatewayPackages {
    private GatewayPackages() {
    }

    /**
     * Adds a version folder {@code <kind>/<id>/<version>/} to the gateway's folder.
     *
     * @param files file names and contents in turn (package.json holds the gateway's fields)
     */
    public static File publish(String kind, String id, String version, String... files) throws IOException {
        File dir = new File(TestTemplateApplication.updateGateway.getFolder(), kind + "/" + id + "/" + version);
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(dir, files[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), files[i + 1].getBytes("UTF-8"));
        }
        return dir;
    }

    public static void unpublish(File version) {
        GmuUtils.deleteFile(version);
    }

    /** Runs the main looper until done (background threads post to it), at most 10 s. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        boolean finished = done.getAsBoolean();
        for (int i = 0; i < 400 && !finished; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            finished = done.getAsBoolean();
        }
        assertTrue(what, finished);
    }
}
