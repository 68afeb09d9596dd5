/*
 * Checks isInstagramAvailable through AirHost before and after the Instagram package is installed.
 */
package com.adobe.fre.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstagramExtensionTest {

    @Test
    public void answersWhetherInstagramIsInstalled() throws Exception {
        AirHost host = new AirHost().load("com.valnetra.nativeExtensions.instagram.InstagramExtension");
        assertFalse(host.call("isInstagramAvailable").getAsBool());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(host.activity.getPackageManager()).installPackage(instagram);

        assertTrue(host.call("isInstagramAvailable").getAsBool());
    }
}
