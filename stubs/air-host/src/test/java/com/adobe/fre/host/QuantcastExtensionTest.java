package com.adobe.fre.host;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/**
 * Checks the extension's events and the lines it logs under its tag; an empty log call adds
 * neither.
 */
@RunWith(RobolectricTestRunner.class)
public class QuantcastExtensionTest {

    @Test
    public void sessionStartsLogsAndStopsWithTheKey() throws Exception {
        AirHost host = new AirHost().load("com.evmeren.quantcast.QuantcastExtension");

        host.call("init", FREObject.newObject("key-1"));
        host.call("start");
        host.call("log", FREObject.newObject("played"));
        host.call("log", FREObject.newObject(""));
        host.call("stop");

        assertEquals("[INITIALIZED 0.2, STARTED OK, LOGGED OK, STOPPED OK]", host.events.toString());
        assertEquals("activityStart key-1 (1 active), logEvent played (key-1), activityStop (0 active)",
                ShadowLog.getLogsForTag("Quantcast").stream().map(log -> log.msg).collect(Collectors.joining(", ")));
    }

    @Test
    public void missingKeyIsAnError() throws Exception {
        AirHost host = new AirHost().load("com.evmeren.quantcast.QuantcastExtension");

        host.call("init", FREObject.newObject(""));
        host.call("start");

        assertEquals("[ERROR Missing Key, ERROR Error Starting]", host.events.toString());
    }
}
