/*
 * The AIR runtime creates this class and asks it for a context. Every call returns a new
 * BribeTraExtensionContext whatever contextType is, and initialize and dispose do nothing.
 */
package com.bribetra.sdk.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point that the AIR runtime loads by name.
 */
public final class BribeTraExtension implements FREExtension {

    @Override
    public final FREContext createContext(String contextType) {
        return new BribeTraExtensionContext();
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void dispose() {
    }

}
