/*
 * Exercises HybridCore's config API against the store the started app set up. The first test
 * writes values at app scope, at the per-bundle Component scope and at the shared Component_global
 * scope. It then opens a second HybridConfig on the same context to show the values were
 * persisted, and deletes one scoped key to show the others survive. The second test covers the
 * in-process maps: memory config, app data and named data sets. The third checks that encrypted
 * values are stored altered and come back only with the same scope string and keys.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HybridCore's config store, as the started app has it. */
@RunWith(RobolectricTestRunner.class)
public class HybridCoreConfigTest {

    @Test
    public void configIsKeptPerScopeAndBundleUrlAndOutlivesTheProcess() throws Exception {
        HybridCore core = HybridCore.getInstance();
        // The two-argument write is app scope, which is read back below as App_lightgmu with a
        // null url.
        core.writeConfig("k", "app");
        // The same key under two bundle urls gives two separate values.
        core.writeConfig("k", "a", Scope_type.Component, "http://a/x.js");
        core.writeConfig("k", "b", Scope_type.Component, "http://b/x.js");
        core.writeObject("o", new JSONObject("{\"n\":1}"), Scope_type.Component_global, "http://a/x.js");
        core.writeObject("i", 7, Scope_type.Component, "http://a/x.js");
        AppConfig.setConfig("server", "http://127.0.0.1:1/");

        // A new store over the same files, as after a restart.
        HybridConfig restarted = new HybridConfig(core.getContext());
        assertEquals("app", restarted.getStringConfig("k", Scope_type.App_lightgmu, null));
        assertEquals("a", restarted.getStringConfig("k", Scope_type.Component, "http://a/x.js"));
        assertEquals("b", restarted.getStringConfig("k", Scope_type.Component, "http://b/x.js"));
        // Component_global is its own scope: a key written only at app and Component scope is
        // absent there.
        assertNull(restarted.getStringConfig("k", Scope_type.Component_global, null));
        // The global component scope is shared by every bundle; objects come back with their type.
        assertEquals(1, ((JSONObject) core.readObject("o", Scope_type.Component_global, "http://b/y.js")).getInt("n"));
        assertEquals(7, core.readObject("i", Scope_type.Component, "http://a/x.js"));
        assertEquals("http://127.0.0.1:1/", AppConfig.getConfig("server"));
        assertNull(AppConfig.getConfig("unset"));

        // Deleting removes only the a-bundle value; the b-bundle and app-scope values remain.
        core.deleteConfig("k", Scope_type.Component, "http://a/x.js");
        assertNull(core.readConfig("k", Scope_type.Component, "http://a/x.js"));
        assertEquals("b", core.readConfig("k", Scope_type.Component, "http://b/x.js"));
        assertEquals("app", core.readConfig("k"));
    }

    @Test
    public void memoryConfigAndDataSetsLiveInTheProcess() {
        HybridCore core = HybridCore.getInstance();
        core.writeMemoryConfig("url", "scheme://x");
        core.writeAppDataForKey("user", "u1");
        core.writeDataSet("quotes", "600570", 12.5);
        core.writeDataSet("quotes", "000001", 9.1);
        assertEquals("scheme://x", core.readMemoryConfig("url"));
        assertEquals("u1", core.readAppDataForKey("user"));
        assertEquals(12.5, core.readDataSet("quotes", "600570"));

        core.deleteMemoryConfig("url");
        core.removeDataSet("quotes");
        assertNull(core.readMemoryConfig("url"));
        assertNull(core.readDataSet("quotes", "000001"));
        // Memory config is not written to the persistent store.
        core.writeMemoryConfig("m", "v");
        // containKey looks at the persistent store, which never received the memory entry.
        assertFalse(core.getConfig().containKey("m"));
    }

    @Test
    public void encryptedValuesAreStoredEncryptedAndReadBackWithTheirScope() throws Exception {
        HybridCore core = HybridCore.getInstance();
        core.setEncryptKey1("key-one");
        core.setEncryptKey2("key-two");
        // The returned string is what is stored, so the plain app-scope readConfig gives it back
        // verbatim.
        String stored = core.saveEncryptValue("token", "s3cret", "user");
        assertNotEquals("s3cret", stored);
        assertEquals(stored, core.readConfig("token"));
        assertEquals("s3cret", core.getEncryptValue("token", "user"));
        // A missing key reads as an empty string, not null.
        assertEquals("", core.getEncryptValue("missing", "user"));
        // Another scope, or other keys, do not give the value back.
        assertNotEquals("s3cret", decryptOrNull(core, "other"));
        // Changing only the first key is enough to stop the value coming back.
        core.setEncryptKey1("changed");
        assertNotEquals("s3cret", decryptOrNull(core, "user"));
    }

    /**
     * Decrypting with a wrong scope or key may throw; turning that into null lets assertNotEquals
     * accept either a wrong value or a failure.
     */
    private static String decryptOrNull(HybridCore core, String scope) {
        try {
            return core.getEncryptValue("token", scope);
        } catch (Exception e) {
            return null;
        }
    }
}
