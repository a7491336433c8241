/*
 * Tests the Bugly wrapper. Init should hand the app id, debug flag, channel "tw" and an app
 * version to CrashReport. The version joins a branch and a resource version, taken from the JSON
 * file ExtRes/.version under external files or from the bundled version.ab asset, whichever valid
 * value is larger. Calls made before Init only log.
 */
package com.fendaria.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendaria.game.hl.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BuglyTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh activity.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Writes json to ExtRes/.version, or deletes the file for null, then runs Init with debug on
     * and returns the app version CrashReport received. For example, {"branch":"hl","version":135}
     * gives "hl.1.0.135".
     */
    private String initWithExtVersion(String json) throws Exception {
        File f = new File(activity.getExternalFilesDir(""), "ExtRes/.version");
        f.getParentFile().mkdirs();
        if (json == null)
            f.delete();
        else
            Files.write(f.toPath(), json.getBytes(StandardCharsets.US_ASCII));
        Bugly.Init(activity, "app-id", true);
        return CrashReport.strategy.appVersion;
    }

    @Test
    public void initHandsVersionAndChannelToTheClient() throws Exception {
        // With the context cleared the wrapper counts as not initialised, so SetAppVersion only
        // logs under tag Unity and leaves the version null.
        Bugly._Context = null;
        CrashReport.appVersion = null;
        Bugly.SetAppVersion("9.9");
        assertNull(CrashReport.appVersion);
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("Bugly hasn't init!")));

        // 135 in the external file beats the asset's 120, so it wins.
        assertEquals("hl.1.0.135", initWithExtVersion("{\"branch\":\"hl\",\n\"version\":135}"));
        assertEquals("app-id", CrashReport.appId);
        assertTrue(CrashReport.debug);
        assertEquals("tw", CrashReport.strategy.appChannel);
        assertEquals(1, Bugly.GetVersionCode());

        Bugly.SetAppVersion("9.9");
        assertEquals("9.9", CrashReport.appVersion);
        Bugly.SetUserName("hero");
        assertEquals("hero", CrashReport.userId);
        Bugly.OpenOrCloseCrashReport(false);
        assertFalse(CrashReport.started);
        Bugly.OpenOrCloseCrashReport(true);
        assertTrue(CrashReport.started);
    }

    @Test
    public void resourceVersionKeepsTheLargerValidValue() throws Exception {
        // The asset version.ab (src/test/assets) holds 120.
        assertEquals("hl.1.0.120", initWithExtVersion(null));
        // A negative version, a missing version field and unparseable text are each ignored,
        // leaving the asset's 120.
        assertEquals("hl.1.0.120", initWithExtVersion("{\"branch\":\"hl\",\"version\":-3}"));
        assertEquals("hl.1.0.120", initWithExtVersion("{\"branch\":\"hl\"}"));
        assertEquals("hl.1.0.120", initWithExtVersion("not json"));
    }
}
