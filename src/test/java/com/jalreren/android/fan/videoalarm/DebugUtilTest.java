/*
 * Checks DebugUtil's two diagnostics. getContextInfo returns a map of context getter results keyed
 * by method name, with the starting intent's details nested under getIntentInfo. enumerateDir logs
 * one line per entry of a directory tree.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DebugUtilTest {

    @Test
    public void logsContextIntentAndDirectoryTree() throws Exception {
        Activity activity = Robolectric.buildActivity(io.dcloud.PandoraEntry.class, new Intent("test.ACTION")).setup().get();
        // A device's shared storage, where its OBB folder lies.
        ShadowEnvironment.addExternalDir("sdcard");
        Map<String, Object> info = DebugUtil.getContextInfo(activity);
        assertEquals("uni.UNI8A57EF0", info.get("getPackageName"));
        assertEquals(activity.getFilesDir().getAbsolutePath(), info.get("getFilesDir"));
        // The intent given to the activity builder is the one reported, nested as its own map.
        assertEquals("test.ACTION", ((Map<?, ?>) info.get("getIntentInfo")).get("getAction"));

        File dir = new File(activity.getFilesDir(), "tree");
        new File(dir, "sub").mkdirs();
        new File(dir, "sub/file.txt").createNewFile();
        // Clears earlier logs so the count below covers only this walk.
        ShadowLog.clear();
        DebugUtil.enumerateDir(dir);
        // The tree tree/sub/file.txt yields three lines, for the root, sub and the file, with the
        // file's absolute path as the third.
        assertEquals(3, ShadowLog.getLogsForTag(DebugUtil.class.getName()).size());
        assertEquals(new File(dir, "sub/file.txt").getAbsolutePath(),
                ShadowLog.getLogsForTag(DebugUtil.class.getName()).get(2).msg);
    }
}
