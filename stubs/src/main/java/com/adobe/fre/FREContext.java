// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * An extension context. The host that loads the extension hands it an Activity and receives its status
 * events through {@link #setHost}.
 */
public abstract class FREContext {
    private Activity activity;
    private BiConsumer<String, String> statusEvents;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** Host side: the Activity the context runs in and where its status events go. */
    public void setHost(Activity activity, BiConsumer<String, String> statusEvents) {
        this.activity = activity;
        this.statusEvents = statusEvents;
    }

    public Activity getActivity() {
        if (activity == null) {
            throw new IllegalStateException("The context has no activity");
        }
        return activity;
    }

    /** Looks up "type.name" (e.g. "layout.notification") in the application's resources. */
    public int getResourceId(String resourceName) {
        int dot = resourceName.indexOf('.');
        Activity a = getActivity();
        return a.getResources().getIdentifier(resourceName.substring(dot + 1), resourceName.substring(0, dot),
                a.getPackageName());
    }

    /**
     * Delivers the event at once on the calling thread, or drops it without a host, unlike AIR,
     * which queues it for ActionScript.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEvents != null) {
            statusEvents.accept(code, level);
        }
    }
}
