package com.bribetra.sdk.manager;

import android.content.Context;

import com.bribetra.sdk.exception.setup.MissingPermissionException;
import com.bribetra.sdk.exception.setup.NoNetworkException;
import com.bribetra.sdk.exception.setup.NotInitializedException;
import com.bribetra.sdk.manager.core.config.store.ConfigFileStore;
import com.bribetra.sdk.manager.core.config.store.ConfigStore;
import com.bribetra.sdk.model.config.Config;
import com.bribetra.sdk.util.SdkSettings;
import com.bribetra.sdk.util.device.NetworkUtils;
import com.bribetra.sdk.util.device.PermissionUtils;

/**
 * Gère l'instance de la {@link Config} contenant la configuration du SDK, en lecture ET en écriture.
 */
public final class ConfigManager {

    /**
     * Static cache shared by every caller; it is filled lazily from the store by getConfig or
     * replaced by updateConfig.
     */
    private static Config cachedConfig = null;
    private static ConfigManager instance = null;
    public ConfigStore store = null;

    // Constructeur

    private ConfigManager() {
        // The configuration is persisted under the store name "cfg".
        this.store = new ConfigFileStore("cfg");
    }

    /**
     * Retourne une instance de {@link ConfigManager}.
     */
    public static synchronized ConfigManager getInstance() {
        if (ConfigManager.instance == null) {
            ConfigManager.instance = new ConfigManager();
        }

        return ConfigManager.instance;
    }

    /**
     * Vérifie que le contexte possède les permissions requises par le SDK
     */
    public static void checkRequirements(Context context) throws NotInitializedException, MissingPermissionException {
        // INTERNET is checked first, so a missing permission is reported before missing settings.
        if (!PermissionUtils.hasPermission(context, "android.permission.INTERNET")) {
            throw new MissingPermissionException();
        } else if (SdkSettings.get() == null) {
            throw new NotInitializedException();
        }
    }

    /**
     * Vérifie que le contexte possède les permissions requises par le SDK pour lancer une requête réseau
     */
    public static void checkNetworkRequirements(Context context)
            throws NotInitializedException, MissingPermissionException, NoNetworkException {
        checkRequirements(context);

        boolean networkAvailable = true;
        // Without ACCESS_NETWORK_STATE, connectivity cannot be queried, and the network is assumed
        // available.
        if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            if (NetworkUtils.getActiveNetwork(context) == null) {
                networkAvailable = false;
            }
        }

        if (!networkAvailable) {
            throw new NoNetworkException();
        }
    }

    private synchronized void invalidate() {

    }

    /**
     * Retourne la configuration courante du SDK
     *
     * @param acceptExpired indique si on accepte getConfig si la configuration est périmée
     */
    public final synchronized Config getConfig(final boolean acceptExpired, final boolean acceptPending) {
        Config result = null;

        // Loads only while nothing is cached; a null load is retried on the next call.
        if (cachedConfig == null) {
            cachedConfig = store.load();
        }

        if (cachedConfig != null) {
            // Both flags filter independently: a pending config that is not expired still returns
            // null when acceptPending is false.
            if (!cachedConfig.expired || acceptExpired) {
                if (!cachedConfig.pending || acceptPending) {
                    result = cachedConfig;
                }
            }
        }

        return result;
    }

    /**
     * Retourne l'ID de la configuration courante
     *
     * @param acceptExpired indique si on accepte getConfig si la configuration est périmée
     */
    public final Long getConfigId(final boolean acceptExpired) {
        // Pending configurations never yield an id here.
        Config config = this.getConfig(acceptExpired, false);

        return (config == null) ? null : config.id;
    }

    /**
     * Met à jour la configuration si elle est plus récente
     */
    public final synchronized void updateConfig(final Config newConfig) {
        // Only a strictly higher id replaces the cache; an equal or older id is ignored. The store
        // is not written here.
        if (ConfigManager.cachedConfig == null || ConfigManager.cachedConfig.id < newConfig.id) {
            ConfigManager.cachedConfig = newConfig;

            this.invalidate();
        }
    }

    /**
     * Efface la configuration précédente
     */
    public final synchronized void clearConfig() {
        // Going through getConfig first loads any stored config; when neither the cache nor the
        // store has one, the store is left untouched.
        Config config = this.getConfig(true, true);
        if (config != null) {
            cachedConfig = null;

            this.store.clear();
        }
    }

}
