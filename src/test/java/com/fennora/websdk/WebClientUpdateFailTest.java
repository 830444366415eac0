/*
 * Serves an update descriptor whose md5 does not match the zip it names. The update must then
 * fail: the zip is fetched once, nothing is unpacked and the client stays not ready.
 */
package com.fennora.websdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fennora.websdk.utils.StorageUtils;

import org.junit.Test;

import java.io.File;
import java.util.Collections;

public class WebClientUpdateFailTest extends IgeTestCase {
    @Test
    public void aZipNotMatchingItsMd5LeavesTheClientNotReady() {
        startBehindKeyCheck();
        server.reply("/igedist3", "{\"version_code\":1,\"version_name\":\"1.0.0\","
                + "\"url\":\"http://cdn.adnetwork.example/h5/ige.zip\",\"md5\":\"00000000000000000000000000000000\"}");
        updateClient();
        assertEquals(Collections.singletonList("fail"), heard);
        // The zip is fetched exactly once, so a mismatch must not lead to a second download.
        assertEquals(1, server.received("/h5/ige.zip").size());
        assertFalse(new File(StorageUtils.getFilesPath(activity, "h5"), "index.html").exists());
        assertFalse(WebSdkManager.isReady());
    }
}
