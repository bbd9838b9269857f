/*
 * Checks that SdkDownload.init reports 0, copies readme.txt into files/fileread and sets
 * INNER_MODE_SECOND_CHANNEL to 1, and that extendFunc opens a dialog naming the file only for
 * testOrbitV3.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkDownloadTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initCopiesTheReaderFilesAndTestOrbitShowsThem() {
        SdkMgr.heard.clear();
        SdkDownload download = new SdkDownload(activity);
        List<Integer> inits = new ArrayList<>();
        download.init(inits::add);
        assertEquals("[0]", inits.toString());
        assertTrue(new File(activity.getFilesDir(), "fileread/readme.txt").isFile());
        assertEquals(1, download.getPropInt("INNER_MODE_SECOND_CHANNEL", 0));

        download.extendFunc("{\"methodId\":\"other\"}");
        // Another method id and input that is not JSON both leave no dialog.
        download.extendFunc("not json");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        download.extendFunc("{\"methodId\":\"testOrbitV3\"}");
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("readme.txt"));
        // The dialog is local; nothing is sent to SdkMgr.heard.
        assertTrue(SdkMgr.heard.isEmpty());
    }
}
