/*
 * Retrofit interface for the content server: each suspend function is one HTTP call whose JSON
 * reply Gson turns into the return type, and a non-2xx reply makes the call throw HttpException.
 * The companion object builds the client from the saved server address, or from the built-in one
 * when none is saved.
 */
package data

import android.content.Context
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.data.model.PlayCount
import models.BrowseSection
import models.Comment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The content server's HTTP API (the whole of it is described in the README). */
interface ContentApi {
    @POST("api/tracks/{id}/play")
    suspend fun registerPlay(@Path("id") trackId: Int): PlayCount

    @GET("api/sections")
    suspend fun sections(): List<BrowseSection>

    @GET("api/sections/{id}/mixtapes")
    suspend fun sectionMixtapes(@Path("id") sectionId: String): List<Item>

    @GET("api/mixtapes/{id}")
    suspend fun mixtape(@Path("id") mixtapeId: Int): Item

    @GET("api/search")
    suspend fun search(@Query("q") text: String): List<Item>

    @GET("api/mixtapes/{id}/comments")
    suspend fun comments(@Path("id") mixtapeId: Int): List<Comment>

    @POST("api/mixtapes/{id}/comments")
    suspend fun postComment(@Header("Authorization") session: String, @Path("id") mixtapeId: Int, @Body comment: Map<String, @JvmSuppressWildcards Any>): Comment

    @POST("api/login")
    suspend fun login(@Body credentials: Map<String, String>): SessionAnswer

    @POST("api/register")
    suspend fun register(@Body account: Map<String, String>): SessionAnswer

    @POST("api/login/facebook")
    suspend fun facebookLogin(@Body credentials: Map<String, String>): SessionAnswer

    companion object {
        /**
         * This preference file also holds Repository's session token and saved user.
         */
        const val PREFS = "TelneviaPrefs"
        const val KEY_SERVER_URL = "server_url"

        /** The server's address: the server_url setting if one is saved, else the server_url string. */
        fun baseUrl(context: Context): String =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null)
                ?: context.getString(R.string.server_url)

        /**
         * Builds a fresh client on each call; Retrofit requires the base URL to end with a slash,
         * so a saved server_url without one makes build throw.
         */
        fun create(context: Context): ContentApi = Retrofit.Builder()
            .baseUrl(baseUrl(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ContentApi::class.java)
    }
}

/** A signed-in session: its token and the user. */
data class SessionAnswer(val token: String, val user: com.telnevia.mobile.data.model.User)
