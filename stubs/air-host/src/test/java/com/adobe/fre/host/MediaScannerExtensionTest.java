package com.adobe.fre.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerExtensionTest {

    @Test
    public void refreshScansMp3FilesOnlyAndReportsWhenDone() throws Exception {
        // refresh accepts only paths that end in lower-case .mp3; a non-string argument gives null
        // and an error event.
        AirHost host = new AirHost().load("com.evmeren.ane.mediascanner.MediaScannerExtension");

        assertTrue(host.call("isSupported").getAsBool());
        assertEquals(false, host.call("refresh", FREObject.newObject("a.txt")).getAsBool());
        assertEquals(false, host.call("refresh", FREObject.newObject("/sdcard/Music/A.MP3")).getAsBool());
        assertTrue(host.events.isEmpty());

        assertTrue(host.call("refresh", FREObject.newObject("/sdcard/Music/a.mp3")).getAsBool());
        assertEquals("[REFRESHED OK]", host.events.toString());
    }

    @Test
    public void refreshWithoutAPathSendsAnError() throws Exception {
        AirHost host = new AirHost().load("com.evmeren.ane.mediascanner.MediaScannerExtension");

        assertNull(host.call("refresh", FREObject.newObject(3)));
        assertEquals("[ERROR Error encountered checking if supported]", host.events.toString());
    }
}
