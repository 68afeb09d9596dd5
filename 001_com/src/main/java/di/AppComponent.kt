/*
 * Dagger component whose inject methods fill the @Inject members of the services and the activity,
 * while its provision methods hand out the singletons directly. The builder binds the Application,
 * which AppModule's database and Repository's constructor need, so application must be called
 * before build.
 */
package di

import android.app.Application
import com.telnevia.mobile.data.database.TelneViaDatabase
import com.telnevia.mobile.downloads.DownloadsService
import com.telnevia.mobile.player.AudioService
import com.telnevia.mobile.view.ui.activity.MainActivity
import dagger.BindsInstance
import dagger.Component
import data.Repository
import helper.Analytics
import repository.DownloadsRepository
import javax.inject.Singleton

/** The app's object graph; Dagger makes it as DaggerAppComponent. The view models take what they need from it. */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun inject(service: AudioService)

    fun inject(service: DownloadsService)

    fun inject(activity: MainActivity)

    fun repository(): Repository

    fun database(): TelneViaDatabase

    fun analytics(): Analytics

    fun downloads(): DownloadsRepository

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }
}
