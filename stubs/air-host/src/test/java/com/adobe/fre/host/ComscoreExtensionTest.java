/*
 * Drives the Comscore extension through AirHost. Calls before init only send errors; after init
 * each call reaches the SDK, which is read back from the comScore log tag.
 */
package com.adobe.fre.host;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ComscoreExtensionTest {

    private static String sdkCalls() {
        return ShadowLog.getLogsForTag("comScore").stream().map(log -> log.msg).collect(Collectors.joining(", "));
    }

    @Test
    public void callsReachComscoreOnlyAfterInit() throws Exception {
        AirHost host = new AirHost().load("com.evmeren.ane.comscore.ComscoreExtension");

        host.call("setCustomerC2", FREObject.newObject("123"));
        host.call("setActive");
        assertEquals("[ERROR SetCustomerC2Function: Comscore not initalized, ERROR SetActiveFunction: Comscore not initalized]",
                host.events.toString());
        assertEquals("", sdkCalls());

        host.events.clear();
        host.call("init");
        host.call("setCustomerC2", FREObject.newObject("123"));
        host.call("setPublisherSecret", FREObject.newObject("secret"));
        host.call("setActive");
        host.call("setInactive");
        host.call("enableAutoUpdate", FREObject.newObject(60), FREObject.newObject(true));
        host.call("enteredForeground");
        host.call("exitedForeground");

        assertEquals("[INITIALIZED v0.2]", host.events.toString());
        assertEquals("setAppContext com.telnevia.mobile, setCustomerC2 123, setPublisherSecret secret, onUxActive, "
                + "onUxInactive, enableAutoUpdate 60 true, onEnterForeground, onExitForeground", sdkCalls());
    }

    @Test
    public void wrongArgumentTypeSendsAnError() throws Exception {
        AirHost host = new AirHost().load("com.evmeren.ane.comscore.ComscoreExtension");
        host.call("init");

        host.call("enableAutoUpdate", FREObject.newObject("soon"), FREObject.newObject(true));

        assertEquals("[INITIALIZED v0.2, ERROR EnableAutoUpdateFunction: Type Mismatch Exception]",
                host.events.toString());
    }
}
