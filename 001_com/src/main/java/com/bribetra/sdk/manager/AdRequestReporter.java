/*
 * Builds and sends the FillRate and LoadingStatus events of one ad request, using the request info
 * and settings held by the MediationReporter passed in. Before each report, EventTracker decides
 * whether that event type may be sent for the ad type under the current config, with expired and
 * pending configs accepted. The event is marked reported afterwards whether or not it was sent.
 * LoadingStatus also carries one status per network name, taken from the waterfall when there is
 * one.
 */
package com.bribetra.sdk.manager;

import com.bribetra.sdk.event.FillRateEvent;
import com.bribetra.sdk.event.LoadingStatusEvent;
import com.bribetra.sdk.manager.core.waterfall.Waterfall;
import com.bribetra.sdk.model.EventType;
import com.bribetra.sdk.model.config.AdType;
import com.bribetra.sdk.model.request.LoadResult;
import com.bribetra.sdk.model.request.NetworkItem;
import com.bribetra.sdk.util.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * AdRequestReporter envoie les évènements FillRate et LoadingStatus d'une requête de pub.
 */
public final class AdRequestReporter {

    private ConfigManager configManager = null;
    private MediationReporter requestContext = null;
    private EventTracker tracker = null;

    public AdRequestReporter(ConfigManager configManager, MediationReporter requestContext) {
        this.configManager = configManager;
        this.requestContext = requestContext;
        this.tracker = EventTracker.getInstance();
    }

    /**
     * Générer l'evenement FillRate
     */
    public final void reportFill(AdType adType, LoadResult loadResult) {
        // getConfig(true, true) accepts an expired or pending config but returns null when none is
        // stored; shouldReport decides with whatever it gets.
        if (this.tracker.shouldReport(this.configManager.getConfig(true, true), EventType.FillRate, adType)) {
            FillRateEvent e = new FillRateEvent();
            e.requestInfo = this.requestContext.requestInfo;
            e.settings = this.requestContext.settings;
            e.disarm = loadResult.disarm;
            e.adType = adType;
            e.send();
        }

        this.tracker.markReported(EventType.FillRate, adType);
    }

    public final void reportLoadingStatus(AdType adType, LoadResult loadResult) {
        if (this.tracker.shouldReport(this.configManager.getConfig(true, true), EventType.LoadingStatus, adType)) {
            LoadingStatusEvent e = new LoadingStatusEvent();
            e.requestInfo = this.requestContext.requestInfo;
            e.settings = this.requestContext.settings;
            e.adType = adType;
            e.loadResult = loadResult;
            e.disarm = loadResult.disarm;
            if (loadResult.waterfall != null) {
                Waterfall waterfall = loadResult.waterfall;
                Map<String, Waterfall.NetworkStatus> itemStatusList = new HashMap<String, Waterfall.NetworkStatus>();
                // Iterates the waterfall definition's networks rather than loadResult.networks and
                // reads each one's current status. Several items can share a name, and the map
                // keeps one status per name.
                for (NetworkItem item : waterfall.definition.networks) {
                    Waterfall.NetworkStatus itemStatus = waterfall.getStatus(item);
                    Waterfall.NetworkStatus previousStatus = itemStatusList.get(item.name);
                    // Garde, pour chaque adnetwork, le statut de plus haut rang
                    if (previousStatus != null
                            && !(itemStatus.getState().rank > previousStatus.getState().rank)) {
                        // On a tie the earlier item is kept. For example, ranks 2 then 2 keep the
                        // first status, while ranks 1 then 3 replace it with the second.
                        continue;
                    }
                    itemStatusList.put(item.name, itemStatus);
                }
                e.networkStatuses = itemStatusList;
            } else {
                // Une diffusion hiérarchique n'a pas été générée
                Map<String, Waterfall.NetworkStatus> itemStatusList = new HashMap<String, Waterfall.NetworkStatus>();
                for (NetworkItem item : loadResult.networks) {
                    Waterfall.NetworkStatus itemStatus = new Waterfall.NetworkStatus(item);
                    // With no waterfall, every network in the load result is reported as WAITING;
                    // when names repeat, the last item wins.
                    itemStatus.setState(Waterfall.State.WAITING);

                    itemStatusList.put(item.name, itemStatus);
                }
                e.networkStatuses = itemStatusList;
            }

            e.send();
        }

        this.tracker.markReported(EventType.LoadingStatus, adType);
    }

}
