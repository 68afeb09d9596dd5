/*
 * Provides the single Room database, stored in the file telnevia.db. MIGRATION_8_12 upgrades a
 * version 8 file to version 12 in one step; a file at any other old version with no registered
 * migration path makes Room throw when it opens the database.
 */
package di

import android.app.Application
import androidx.room.Room
import com.telnevia.mobile.data.database.TelneViaDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule {
    @Provides
    @Singleton
    fun provideDatabase(application: Application): TelneViaDatabase =
        Room.databaseBuilder(application, TelneViaDatabase::class.java, DATABASE_NAME)
            .addMigrations(TelneViaDatabase.MIGRATION_8_12)
            .build()

    companion object {
        const val DATABASE_NAME = "telnevia.db"
    }
}
