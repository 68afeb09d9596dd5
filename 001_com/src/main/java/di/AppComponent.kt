package di

import android.app.Application
import com.telnevia.mobile.downloads.DownloadsService
import com.telnevia.mobile.player.AudioService
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

/** The app's object graph; Dagger makes it as DaggerAppComponent. */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun inject(service: AudioService)

    fun inject(service: DownloadsService)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }
}
