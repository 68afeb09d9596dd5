// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** A native extension: the runtime creates it by class name, then asks it for contexts. */
public interface FREExtension {
    FREContext createContext(String contextType);

    void initialize();

    void dispose();
}
