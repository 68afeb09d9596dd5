/*
 * Each function supplies its own map key through getName.
 */
package com.bribetra.sdk.extensions;

import com.adobe.fre.FREFunction;

/**
 * An AIR function that names the key it is registered under.
 */
public interface ExtensionFunction extends FREFunction {

    String getName();

}
