/*
 * Runs the app's audio playback as a bound and started service built around one ExoPlayer, turning
 * incoming intents into a single-song play, a fresh playlist or a restored queue. Intents from
 * onBind or onStartCommand go to handleIntent, which fills the shared songs list and hands it to
 * playUri or preparePlaylist. The songs list must stay index-aligned with the player's windows,
 * because the listener looks tracks up by window index. PlayerEventListener turns state and track
 * changes into LiveData updates, starts or stops a position timer and records plays on an IO
 * coroutine. A media session, its connector and a notification manager all share the player, and
 * the notification decides when the service stays in the foreground.
 */
package com.telnevia.mobile.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.MutableLiveData
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.TrackAction
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.Util
import data.Repository
import di.Injector
import helper.Analytics
import helper.KeyHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import playback.ArtworkLoader
import playback.BaseService
import playback.PausePlayerStateManager
import playback.PlayerEvent
import util.LogHelper
import java.util.Timer
import javax.inject.Inject

class AudioService : BaseService() {
    /**
     * Returned by each onBind call; both getters resolve to this service and its single player, so
     * bound clients in the same process can control playback directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): AudioService = this@AudioService
        fun getPlayer(): SimpleExoPlayer = this@AudioService.exoPlayer
    }

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var pauseStateManager: PausePlayerStateManager

    private lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var mediaSourceFactory: DefaultMediaSourceFactory
    private var shuffle: Boolean = false
    private var playlist: ConcatenatingMediaSource? = null
    private var playerNotificationManager: PlayerNotificationManager? = null
    private var mediaSessionConnector: MediaSessionConnector? = null
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Written with .value, which LiveData allows only on the main thread, so events are set from
     * player callbacks and the notification listener rather than from the IO scope.
     */
    private val playbackEventState = MutableLiveData<PlayerEvent>()
    private val currentSongState = MutableLiveData<Song>()
    private val currentIndexState = MutableLiveData<kotlin.Int>()

    @Inject
    lateinit var repository: Repository

    /**
     * Parent of every coroutine launched in scope; cancelling it in onDestroy stops pending
     * registerPlay work along with the service.
     */
    private val playerJob = Job()
    private val scope = CoroutineScope(Dispatchers.IO + playerJob)
    /**
     * The queue in player window order, where position i holds the song for window i.
     * onTracksChanged and updatePlaylist rely on this. It stays null until an intent supplies
     * songs.
     */
    private var songs: MutableList<Song>? = null
    val position: kotlin.Long get() = exoPlayer.currentPosition
    val currentSongLiveData: androidx.lifecycle.LiveData<Song> get() = currentSongState
    val playbackEventLiveData: androidx.lifecycle.LiveData<PlayerEvent> get() = playbackEventState
    val currentWindowIndex: kotlin.Int get() = exoPlayer.currentWindowIndex
    val songsArray: Array<Song>? get() = songs?.toTypedArray()
    /**
     * Id of the loaded playlist, taken from the intent's "id" extra and -1 when that extra is
     * absent; updatePlaylist edits the queue only when its index argument equals this value.
     */
    var currentId: kotlin.Int = -1
        private set
    /**
     * Window index seen at the previous track change; onTracksChanged compares against it to tell
     * previous, next and autoplay moves apart.
     */
    private var currentWindow = 0
    private var timer: Timer? = null
    var currentSong: Song? = null
        private set
    /**
     * Kept apart from currentSong for the notification and session texts, which show the loading
     * string while these are null.
     */
    private var currentSongTitle: String? = null
    private var currentArtist: String? = null

    @Inject
    lateinit var keyHelper: KeyHelper

    // ── Binding ───────────────────────────────────────────────────────────────

    override fun onBind(intent: Intent?): IBinder {
        // Binding also runs handleIntent, so a bind intent carrying song, songs or restore extras
        // starts playback the same way a start request does.
        super.onBind(intent)
        handleIntent(intent)
        return LocalBinder()
    }

    /**
     * Checks three extras in turn: song, songs and restore. If one intent carries several, each
     * branch rebuilds the queue and the last one present wins. An empty songs array is skipped
     * entirely, and every element must be a Song or the cast throws ClassCastException.
     */
    private fun handleIntent(intent: Intent?) {
        // Play a single song immediately
        intent?.getParcelableExtra<Song>("song")?.let { song ->
            currentSong = song
            currentSongTitle = song.songName
            currentArtist = song.songArtist
            // The song becomes the whole queue, so the track change reads it rather than an
            // earlier playlist.
            songs = mutableListOf(song)
            val uri = song.songLocalUri ?: song.songRemoteUri
            playUri(uri, 0)
        }

        // Load a new playlist
        val incomingSongs = intent?.getParcelableArrayExtra("songs")?.map { it as Song }
        incomingSongs?.takeIf { it.isNotEmpty() }?.let {
            songs = it.toMutableList()
            // intent!! cannot throw here, because incomingSongs is only non-null when intent was
            // non-null.
            shuffle = intent!!.getBooleanExtra("shuffle", false)
            currentId = intent.getIntExtra("id", -1)
            preparePlaylist(null, null)
        }

        // Restore a paused playlist at its saved track and position,
        // using the songs stored in the state.
        intent?.getParcelableExtra<PausePlayerState>("restore")?.let { state ->
            songs = state.playlist.toMutableList()
            // intent is non-null here, since the restore extra was just read from it.
            currentId = intent!!.getIntExtra("id", -1)
            preparePlaylist(null, state)
        }
    }

    /**
     * Replaces the player's content with one progressive source for uri. A position other than -1
     * first seeks to that position in the current window and prepares without resetting position
     * or state. A position of -1 prepares with resetPosition true. From handleIntent the position
     * is 0, so the call becomes seekTo(currentWindowIndex, 0) followed by prepare(source, false,
     * false).
     */
    private fun playUri(uri: Uri, position: Long, speed: Float? = null) {
        val userAgent = Util.getUserAgent(applicationContext, "com.telnevia.mobile")
        val mediaSource = ProgressiveMediaSource
            .Factory(DefaultDataSourceFactory(applicationContext, userAgent))
            .createMediaSource(MediaItem.fromUri(uri))
        val restorePosition = position != -1L
        if (restorePosition) exoPlayer.seekTo(exoPlayer.currentWindowIndex, position)
        exoPlayer.prepare(mediaSource, !restorePosition, false)
        exoPlayer.playWhenReady = true
    }

    /**
     * Stores the queue with the current window index and playback position, the values a restore
     * state carries back. It does nothing while songs is null, and it reads exoPlayer, so it must
     * run before the player is released.
     */
    private fun saveQueueState() {
        songs?.let {
            pauseStateManager.save(
                songs = it,
                trackIndex = exoPlayer.currentWindowIndex,
                trackCurrentTime = exoPlayer.currentPosition
            )
        }
    }

    /**
     * Nulling the field lets startPositionTimer create a new Timer later, since a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    // ── Timer ─────────────────────────────────────────────────────────────────

    private fun startPositionTimer() {
        // The null check keeps at most one timer running. PositionTask first runs 5000 ms after
        // the start and then every 5000 ms until cancelTimer.
        if (timer == null) {
            timer = Timer()
            timer!!.scheduleAtFixedRate(PositionTask(this), 5000, 5000)
        }
    }

    // ── Service Lifecycle ─────────────────────────────────────────────────────

    override fun onCreate() {
        super.onCreate()

        // The @Inject fields are filled here, before any listener that calls analytics, keyHelper
        // or repository is attached to the player.
        Injector.appComponent.inject(this@AudioService)

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .build()

        val dataSourceFactory = DefaultDataSourceFactory(
            applicationContext,
            Util.getUserAgent(applicationContext, applicationContext.getString(R.string.user_agent))
        )
        mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)

        exoPlayer = SimpleExoPlayer.Builder(applicationContext)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        // Passing true lets the player request and handle audio focus itself.
        exoPlayer.setAudioAttributes(audioAttributes, true)
        exoPlayer.addListener(PlayerEventListener())

        exoPlayer.addAnalyticsListener(object : AnalyticsListener {
            override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime, repeatMode: kotlin.Int) {
                // Repeat modes above zero are ONE and ALL, so both log replay; switching repeat
                // off logs nothing.
                if (repeatMode > 0) analytics.logEvent("replay", false)
            }

            override fun onShuffleModeChanged(eventTime: AnalyticsListener.EventTime, shuffleModeEnabled: kotlin.Boolean) {
                if (shuffleModeEnabled) analytics.logEvent("shuffle", false)
            }

            @Deprecated("ExoPlayer 2.19 still calls it")
            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: kotlin.Boolean, playbackState: kotlin.Int) {
                // Play and pause are logged only once the player is ready, so buffering
                // transitions produce no analytics event.
                if (playbackState == Player.STATE_READY) {
                    if (playWhenReady) {
                        analytics.logEvent("play", false)
                    } else {
                        analytics.logEvent("pause", false)
                    }
                }
            }
        })

        // Notification channels exist only from Android O, so older releases get an empty channel
        // id and no channel is created.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelTitle = getString(R.string.playback_channel_name)
            val chan = NotificationChannel(
                PLAYBACK_CHANNEL_ID,
                channelTitle,
                NotificationManager.IMPORTANCE_LOW
            )
            chan.lightColor = Color.BLUE
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(chan)
            PLAYBACK_CHANNEL_ID
        } else {
            ""
        }

        playerNotificationManager = PlayerNotificationManager.Builder(
            applicationContext,
            PLAYBACK_NOTIFICATION_ID,
            channelId
        ).run {
            setMediaDescriptionAdapter(object : PlayerNotificationManager.MediaDescriptionAdapter {
                override fun getCurrentContentText(player: Player): CharSequence? {
                    // Both texts show the loading string until a track change fills currentArtist
                    // and currentSongTitle.
                    return currentArtist ?: getString(R.string.loading_dots)
                }

                override fun getCurrentContentTitle(player: Player): CharSequence {
                    return currentSongTitle ?: getString(R.string.loading_dots)
                }

                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for
                    // MainActivity. An explicit mutability flag such as FLAG_IMMUTABLE is required
                    // when targeting Android 12 and later.
                    return PendingIntent.getActivity(
                        applicationContext,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
                    // The artwork is loaded on a background thread and handed to the callback
                    Thread(ArtworkLoader(this@AudioService, callback)).start()
                    return null
                }
            })

            setNotificationListener(object : PlayerNotificationManager.NotificationListener {
                override fun onNotificationPosted(notificationId: kotlin.Int, notification: Notification, ongoing: kotlin.Boolean) {
                    // An ongoing notification, as during playback, keeps the service in the
                    // foreground. Otherwise the service leaves the foreground and removes the
                    // notification, becoming an ordinary started service again.
                    if (ongoing) {
                        startForeground(notificationId, notification)
                    } else {
                        stopForeground(true)
                    }
                }

                override fun onNotificationCancelled(notificationId: kotlin.Int, dismissedByUser: kotlin.Boolean) {
                    // Dismissal ends the session. Observers receive Dismissed, the queue is saved
                    // for a later restore, and the service stops itself; onDestroy then saves once
                    // more.
                    playbackEventState.value = PlayerEvent.Dismissed(currentSong)
                    saveQueueState()
                    stopSelf()
                }
            })

            build()
        }

        // After these calls only the previous, play/pause and next controls remain, and next also
        // appears in the compact view.
        playerNotificationManager?.setUseStopAction(false)
        playerNotificationManager?.setUseChronometer(false)
        playerNotificationManager?.setUseFastForwardAction(false)
        playerNotificationManager?.setUsePreviousActionInCompactView(false)
        playerNotificationManager?.setUseRewindAction(false)
        playerNotificationManager?.setSmallIcon(R.drawable.ic_notif_icon_white)
        playerNotificationManager?.setUseNextAction(true)
        playerNotificationManager?.setUsePlayPauseActions(true)
        playerNotificationManager?.setUseNextActionInCompactView(true)
        playerNotificationManager?.setUsePreviousAction(true)
        playerNotificationManager?.setPlayer(exoPlayer)

        mediaSession = MediaSessionCompat(applicationContext, "sed_audio")
        mediaSession?.isActive = true
        mediaSession?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

        // Giving the notification the session token ties its controls to the same session that
        // handles media buttons and transport controls.
        playerNotificationManager?.setMediaSessionToken(mediaSession!!.sessionToken)

        mediaSessionConnector = MediaSessionConnector(mediaSession!!)
        // The navigator builds the description that session clients see for each window of the
        // player's timeline.
        mediaSessionConnector?.setQueueNavigator(object : TimelineQueueNavigator(mediaSession!!) {
            override fun getMediaDescription(player: Player, windowIndex: kotlin.Int): MediaDescriptionCompat {
                // The placeholder drawable becomes a bitmap. A BitmapDrawable is reused, or scaled
                // when its bitmap differs from the intrinsic size; any other drawable is drawn
                // onto a new ARGB_8888 bitmap of that size. The !! throws if the resource cannot
                // be loaded.
                val icon = AppCompatResources.getDrawable(applicationContext, R.drawable.placeholder)!!
                val intrinsicWidth = icon.intrinsicWidth
                val intrinsicHeight = icon.intrinsicHeight
                val iconBitmap = if (icon is BitmapDrawable) {
                    if (intrinsicWidth != icon.bitmap.width || intrinsicHeight != icon.bitmap.height) {
                        Bitmap.createScaledBitmap(
                            icon.bitmap,
                            intrinsicWidth,
                            intrinsicHeight,
                            true
                        )
                    } else {
                        icon.bitmap
                    }
                } else {
                    val bounds = icon.bounds
                    val left = bounds.left
                    val top = bounds.top
                    val right = bounds.right
                    val bottom = bounds.bottom
                    var rgbx = Bitmap.createBitmap(
                        intrinsicWidth,
                        intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    // Bounds are set to the bitmap size only while drawing and then restored, so
                    // the drawable keeps its earlier bounds for other users.
                    icon.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    icon.draw(Canvas(rgbx))
                    icon.setBounds(left, top, right, bottom)
                    rgbx
                }

                val extras = Bundle()
                // The same bitmap goes under both the album art key and the display icon key, so a
                // controller reading either key finds artwork.
                extras.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, iconBitmap)
                extras.putParcelable("android.media.metadata.DISPLAY_ICON", iconBitmap)

                // The title is the current song's title, or the loading text before any track
                // change has set it.
                val title = currentSongTitle ?: getString(R.string.loading_dots)

                val builder = MediaDescriptionCompat.Builder()
                builder.setIconBitmap(iconBitmap)
                builder.setTitle(title)
                builder.setExtras(extras)
                return builder.build()
            }
        })

        mediaSessionConnector?.setPlayer(exoPlayer)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the service is put in the foreground at once with a placeholder
            // notification under PLAYBACK_NOTIFICATION_ID, so the player notification later
            // replaces it instead of adding a second one.
            val notification = Notification.Builder(this, channelId)
                .setContentTitle("Telnevia")
                .setContentText("...")
                .setSmallIcon(R.drawable.ic_notif_icon_white)
                .build()
            startForeground(PLAYBACK_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Order matters here. The queue is saved while exoPlayer still holds its position, the session
     * and notification are detached before the player is released, and cancelling playerJob stops
     * any pending registerPlay coroutines.
     */
    override fun onDestroy() {
        saveQueueState()
        cancelTimer()
        mediaSession?.release()
        mediaSessionConnector?.setPlayer(null)
        playerNotificationManager?.setPlayer(null)
        exoPlayer.release()
        playerJob.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: kotlin.Int, startId: kotlin.Int): kotlin.Int {
        // Start requests use the same handleIntent as binding; the return value is left to
        // BaseService.
        handleIntent(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    // ── Playlist Management ───────────────────────────────────────────────────

    fun setPlayWhenReady(ready: Boolean) {
        exoPlayer.playWhenReady = ready
    }

    fun pause() {
        // The queue is saved before pausing, so the stored position is the point where playback
        // stops.
        saveQueueState()
        exoPlayer.playWhenReady = false
    }

    fun setSpeed(rate: kotlin.Float) {
        // Pitch stays at 1, so only tempo changes; for example, a rate of 2f plays at double
        // speed.
        exoPlayer.setPlaybackParameters(PlaybackParameters(rate, 1f))
    }

    /**
     * Edits the queue only when index equals currentId; any other index is ignored. ADD appends a
     * new progressive source and the song to the ends of both lists. Any other action removes the
     * first queued song with the same songId from both lists, so songs stays aligned with the
     * playlist windows. Nothing changes while playlist is null, or on removal when no songId
     * matches.
     */
    fun updatePlaylist(song: Song, index: Int, action: TrackAction) {
        if (index == currentId) {
            if (action == TrackAction.ADD) {
                playlist?.let {
                    val uri = song.songLocalUri ?: song.songRemoteUri
                    val userAgent = Util.getUserAgent(applicationContext, "com.telnevia.mobile")
                    val mediaSource = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(applicationContext, userAgent)).createMediaSource(MediaItem.fromUri(uri))
                    it.addMediaSource(mediaSource)
                    songs?.add(song)
                }
            } else {
                playlist?.let {
                    songs?.let { listSongs ->
                        val indexOf = listSongs.indexOfFirst { queued -> queued.songId == song.songId }
                        if (indexOf != -1) {
                            it.removeMediaSource(indexOf)
                            listSongs.removeAt(indexOf)
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the player's whole content from songs. It clears the current items, wraps each song
     * in a progressive source in list order, prepares, then picks the start track and plays. With
     * a state, it seeks to state.trackIndex at state.trackCurrentTime, and that index must be
     * valid in songs. Without a state, it starts at the first song. Everything after the clear is
     * skipped while songs is null.
     */
    fun preparePlaylist(speed: kotlin.Float?, state: PausePlayerState?) {
        exoPlayer.removeMediaItems(0, kotlin.Int.MAX_VALUE)
        songs?.let { listSongs ->
            playlist = ConcatenatingMediaSource()
            // Reset to 0 so the first track change of the new queue is not compared with a window
            // of the old queue.
            currentWindow = 0
            for (song in listSongs) {
                // A local uri takes precedence over the remote one.
                val uri = song.songLocalUri ?: song.songRemoteUri
                val userAgent = Util.getUserAgent(applicationContext, "com.telnevia.mobile")
                val mediaSource = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(applicationContext, userAgent)).createMediaSource(MediaItem.fromUri(uri))
                exoPlayer.seekTo(0)
                speed?.let { setSpeed(it) }
                playlist!!.addMediaSource(mediaSource)
            }

            // The flag is consumed here, so only the playlist built from a shuffle intent switches
            // shuffle mode on.
            if (shuffle) {
                exoPlayer.shuffleModeEnabled = true
                shuffle = false
            }

            exoPlayer.setMediaSource(playlist!!)
            exoPlayer.prepare()

            currentSong = if (state != null) {
                exoPlayer.seekTo(state.trackIndex, state.trackCurrentTime)
                listSongs[state.trackIndex]
            } else {
                // songs is not empty here: handleIntent skips an empty "songs" array, on which
                // first() would throw NoSuchElementException.
                listSongs.first()
            }
            exoPlayer.playWhenReady = true
        }
    }

    /**
     * Maps player callbacks onto PlayerEvent updates for the current song, and keeps currentSong,
     * the cached texts and the position timer in step with the player.
     */
    inner class PlayerEventListener : Player.Listener {
        @Deprecated("ExoPlayer 2.19 still calls it")
        override fun onPlayerStateChanged(playWhenReady: kotlin.Boolean, playbackState: kotlin.Int) {
            // Each state sends an event only when currentSong is set; STATE_IDLE falls into the
            // else branch and is reported as Loading.
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    currentSong?.let { playbackEventState.value = PlayerEvent.Loading(it) }
                }

                Player.STATE_READY -> {
                    if (!exoPlayer.playWhenReady) { // Paused state
                        currentSong?.let { playbackEventState.value = PlayerEvent.Paused(it) }
                    } else {
                        currentSong?.let { playbackEventState.value = PlayerEvent.Playing(it) }
                    }
                }

                Player.STATE_ENDED -> {
                    currentSong?.let { playbackEventState.value = PlayerEvent.Ended(it) }
                }

                else -> {
                    currentSong?.let { playbackEventState.value = PlayerEvent.Loading(it) }
                }
            }

            // The timer runs only while audio is actually playing. READY with playWhenReady starts
            // it, and buffering, pausing, ending or idle cancels it.
            if (playbackState == Player.STATE_READY && exoPlayer.playWhenReady) {
                startPositionTimer()
            } else {
                cancelTimer()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // The error is forwarded together with the current song, and only when one is set.
            currentSong?.let { playbackEventState.value = PlayerEvent.Error(it, error) }
        }

        override fun onTracksChanged(tracks: Tracks) {
            // A new source first clears the tracks: its song and play are taken once they come.
            if (tracks.isEmpty) return
            // index must be a valid position in songs, which holds as long as songs stays aligned
            // with the player's windows.
            val index = exoPlayer.currentWindowIndex
            songs?.let {
                currentSong = it[index]
                currentSongTitle = currentSong?.songName
                currentArtist = currentSong?.songArtist
                currentSongState.value = currentSong
                currentIndexState.value = exoPlayer.currentWindowIndex

                // registerPlay runs on the IO dispatcher; a failure is logged and otherwise
                // dropped, so it never reaches the player's thread.
                scope.launch {
                    try {
                        repository.registerPlay(it[index].songId)
                    } catch (e: Exception) {
                        LogHelper.log(e, "e", "Telnevia", e)
                    }
                }
            }

            // Example: moving from window 3 to window 2 logs previous. Moving from 2 to 3 logs
            // next if keyHelper recorded a next press, which is then cleared, and otherwise logs
            // autoplay_next_song. Staying on window 2 logs nothing.
            if (currentWindow > exoPlayer.currentWindowIndex) {
                analytics.logEvent("previous", false)
            }

            if (currentWindow < exoPlayer.currentWindowIndex) {
                if (keyHelper.nextPressed) {
                    analytics.logEvent("next", false)
                    keyHelper.nextPressed = false
                } else {
                    analytics.logEvent("autoplay_next_song", false)
                }
            }

            // Stored last, so the next track change compares against this window.
            currentWindow = exoPlayer.currentWindowIndex
        }
    }

    companion object {
        /**
         * Both the placeholder foreground notification and the player notification use this id;
         * the channel id is the one registered in onCreate on Android O and later.
         */
        const val PLAYBACK_NOTIFICATION_ID: Int = 1
        const val PLAYBACK_CHANNEL_ID: String = "playback_channel"
    }
}
