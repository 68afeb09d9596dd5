/*
 * Returns a new builder; its build throws unless application was set first.
 */
package di

/** Where TelneviaApp gets the component's builder. */
object AppComponentFactory {
    fun builder(): AppComponent.Builder = DaggerAppComponent.builder()
}
