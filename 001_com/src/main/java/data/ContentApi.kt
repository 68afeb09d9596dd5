package data

import android.content.Context
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.PlayCount
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST
import retrofit2.http.Path

/** The content server's HTTP API (the whole of it is described in the README). */
interface ContentApi {
    @POST("api/tracks/{id}/play")
    suspend fun registerPlay(@Path("id") trackId: Int): PlayCount

    companion object {
        const val PREFS = "TelneviaPrefs"
        const val KEY_SERVER_URL = "server_url"

        /** The server's address: the server_url setting if one is saved, else the server_url string. */
        fun baseUrl(context: Context): String =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null)
                ?: context.getString(R.string.server_url)

        fun create(context: Context): ContentApi = Retrofit.Builder()
            .baseUrl(baseUrl(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ContentApi::class.java)
    }
}
