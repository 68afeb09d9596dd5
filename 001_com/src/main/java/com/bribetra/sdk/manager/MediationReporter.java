package com.bribetra.sdk.manager;

import com.bribetra.sdk.event.FillEvent;
import com.bribetra.sdk.event.LoadEvent;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.model.request.EventKind;
import com.bribetra.sdk.model.request.LoadResult;
import com.bribetra.sdk.model.request.RequestInfo;
import com.bribetra.sdk.model.request.RequestSettings;

/**
 * MediationReporter mémorise le contexte d'une requête publicitaire et envoie les évènements de chargement et de remplissage.
 */
public final class MediationReporter {

    // Attributs

    public RequestSettings settings = null;
    /**
     * Settings are not set by the constructor; they must be assigned before reporting, or events
     * carry null settings.
     */
    public RequestInfo requestInfo = null;

    // Constructeur

    public MediationReporter(final RequestInfo ri) {
        super();

        this.requestInfo = ri;
    }

    // Methode

    /**
     * Generate event of {@link EventKind#LOAD} type from a load result
     *
     * @param result    {@link LoadResult} of the request
     * @param mediation {@link MediationAdapter} used
     */
    public final void reportResult(final LoadResult result, final MediationAdapter mediation) {
        // Forwards only to the LOAD report; no FILL event is produced here.
        this.reportLoadEvent(result.disarm, result.saveFallbackId, mediation);
    }

    /**
     * Generate event of {@link EventKind#FILL} type
     *
     * @param disarm    boolean indicating if event should be disarmed
     * @param mediation {@link MediationAdapter} used
     */
    public final void reportFillEvent(final MediationAdapter mediation, final boolean disarm) {
        // An adapter that handles FILL itself gets no event from here.
        if (!mediation.handlesEvent(EventKind.FILL)) {
            String adNetworkIdentifier = mediation.getNetwork().getIdentifier();

            FillEvent e = new FillEvent();

            e.requestInfo = this.requestInfo;
            e.settings = this.settings;
            e.disarm = disarm;
            e.networkId = adNetworkIdentifier;
            e.details = null;

            e.send();
        }
    }

    /**
     * Generate event of {@link EventKind#LOAD} type
     *
     * @param disarm         boolean indicating if event should be disarmed
     * @param saveFallbackId boolean indicating if fallback id requested should be stored
     * @param mediation      {@link MediationAdapter} used
     */
    public final void reportLoadEvent(
            final boolean disarm,
            final boolean saveFallbackId,
            final MediationAdapter mediation
    ) {
        // An adapter that handles LOAD itself gets no event from here; events sent from here are
        // always active and carry no details.
        if (!mediation.handlesEvent(EventKind.LOAD)) {
            String adNetworkIdentifier = mediation.getNetwork().getIdentifier();

            LoadEvent e = new LoadEvent();

            e.requestInfo = this.requestInfo;
            e.settings = this.settings;
            e.disarm = disarm;
            e.saveFallbackId = saveFallbackId;
            e.networkId = adNetworkIdentifier;
            e.details = null;
            e.active = true;

            e.send();
        }
    }

}
