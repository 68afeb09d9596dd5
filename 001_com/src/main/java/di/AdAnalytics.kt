/*
 * A single global slot for the component; reading appComponent before it is set throws
 * UninitializedPropertyAccessException.
 */
package di

/** Holds the app's component, built in TelneviaApp.onCreate; the app and its screens read it here. */
object AdAnalytics {
    lateinit var appComponent: AppComponent
}

/** The same holder, under the names AudioService and MainActivity use. */
typealias Injector = AdAnalytics
typealias AppInjector = AdAnalytics
