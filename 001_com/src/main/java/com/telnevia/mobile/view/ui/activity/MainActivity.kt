/*
 * Hosts the app's navigation and a bottom player panel, and drives playback through a bound
 * AudioService. Starting or resuming playback binds and starts the service. When the connection
 * arrives, the service and binder are stored, the PlayerFragment is shown or revealed, and
 * observers for the current song and playback events are attached. The fragment is looked up by
 * the tag "PlayerFragment", and the playerContainer frame's visibility is kept in step with it.
 * The binding is dropped in onPause and made again in onResume only while the service is running;
 * mixtape deep links are handled on create and on new intents.
 */
package com.telnevia.mobile.view.ui.activity

import di.AppInjector

import playback.PauseStateManager
import playback.PlayerEvent as PlayerState

import playerui.PlayerFragment

import util.SnackbarStyle
import util.SongHelper

import listeners.DestinationListener
import listeners.PlayerStateObserver
import listeners.SongObserver

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.navigation.findNavController
import androidx.navigation.NavOptions
import androidx.navigation.ui.NavigationUI

import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.TrackAction
import com.telnevia.mobile.player.AudioService
import com.telnevia.mobile.player.Song
import com.telnevia.mobile.view.ui.fragment.CreateAccountFragment
import com.telnevia.mobile.view.ui.fragment.LoginFragment
import com.telnevia.mobile.view.ui.fragment.UserProfileFragment
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject

class MainActivity : AppCompatActivity() {

    /**
     * Set on connect and cleared on disconnect, pause or stop; null means there is no live
     * binding, which togglePlayback takes as its cue to restore from the saved pause state.
     */
    private var audioService: AudioService? = null
    /**
     * Kept after the service is unbound, so reattachBinder can re-run observeService with the last
     * binder.
     */
    private var audioServiceBinder: AudioService.LocalBinder? = null
    /**
     * Filled by AppInjector in onCreate; read only when playback is toggled with no bound service.
     */
    @Inject
    lateinit var pauseStateManager: PauseStateManager

    /**
     * One connection object is shared by every bindService and unbindService call here, which lets
     * onPause and stopPlayback unbind what startPlayback, togglePlayback and onResume bound.
     */
    private val serviceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(p0: ComponentName?) {
            // Only the service reference is cleared; the stored binder stays in place.
            audioService = null
        }

        //Подключаемся
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            //конвертация ibinder в наш AudioService c функцией getService
            val audioServiceBinder = service as AudioService.LocalBinder
            audioService = audioServiceBinder.getService()

            // The binder is saved before the observers are attached. The panel is then synced from
            // the service's own songs, so a reconnect after onResume shows the player again
            // without any caller passing a playlist.
            this@MainActivity.setServiceBinder(audioServiceBinder)

            audioService?.let { syncPlayerContainer(this@MainActivity, it.songsArray) }
            attachService(this@MainActivity, audioServiceBinder)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @SuppressLint("RestrictedApi")
        fun syncPlayerContainer(activity: MainActivity, songs: Array<Song>?) { //sync - синхорнизарировать
            if (!activity.isPlayerShown()) {
                songs?.let {
                    activity.showPlayerFragment(it, true)
                }
            } else {
                val fragment =
                    activity.supportFragmentManager.findFragmentByTag("PlayerFragment")
                if (fragment != null) {
                    val player = activity.findViewById<FrameLayout>(R.id.playerContainer)
                    val isVisible = player.visibility == View.VISIBLE
                    if (!isVisible) activity.findViewById<FrameLayout>(R.id.playerContainer).visibility =
                        View.VISIBLE
                }
            }
        }

        /**
         * A thin pass-through that lets the companion reach the private observeService.
         */
        private fun attachService(
            activity: MainActivity,
            audioServiceBinder: AudioService.LocalBinder
        ) {
            activity.observeService(audioServiceBinder)
        }
    }

    //регистрируем разные события
    private fun observeService(audioServiceBinder: AudioService.LocalBinder) {
        // Gives the existing PlayerFragment's PlayerView the service's player and shows its
        // controls; the !! requires that the fragment already has a view.
        val fragmentManager = supportFragmentManager
        fragmentManager.findFragmentByTag("PlayerFragment")?.let { fragment ->
            (fragment as? PlayerFragment)?.let {
                val player = audioServiceBinder.getPlayer()
                fragment.view?.findViewById<PlayerView>(R.id.player_view)!!.player = player
                fragment.view?.findViewById<PlayerView>(R.id.player_view)!!.showController()
            }
        }
        // Observers are bound to this activity's lifecycle, so they stop delivering once it is
        // destroyed. The ones an earlier connection added are removed first, so each event is
        // handled once.
        audioService?.also { service ->
            service.currentSongLiveData.removeObservers(this)
            service.currentSongLiveData.observe(this, SongObserver(this, service))
        }
        audioService?.also { service ->
            service.playbackEventLiveData.removeObservers(this)
            service.playbackEventLiveData.observe(this, PlayerStateObserver(this))
        }
    }

    /**
     * stopPlayback posts Stopped with the current song here, or Idle when there is none.
     */
    private val playbackState = MutableLiveData<PlayerState>()

    /**
     * The intent's data URI takes precedence, and the "mixtape" string extra is parsed only as a
     * fallback. If SongHelper yields no mixtape id, nothing happens. Otherwise the detail screen
     * opens with that id as an Int and the source "Deep Link", using the default navigation
     * animations.
     */
    private fun handleDeepLink(intent: Intent) {
        // For example, an intent with no data but a "mixtape" extra holding a URI string navigates
        // using that extra.
        val mixtapeStringUri = if (intent.extras != null && intent.extras?.containsKey("mixtape") == true) {
            val deeplinkExtra = intent.extras?.getString("mixtape")
            Uri.parse(deeplinkExtra)
        } else {
            null
        }
        val deeplinkUri = intent.data ?: mixtapeStringUri
        deeplinkUri?.let {
            SongHelper.getMixtapeId(it)?.let { mixtapeId ->
                val globalActionBuilder = NavOptions.Builder().apply {
                    setEnterAnim(R.anim.nav_default_enter_anim)
                    setExitAnim(R.anim.nav_default_exit_anim)
                    setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                    setPopExitAnim(R.anim.nav_default_pop_exit_anim)
                }
                val globalAction = globalActionBuilder.build()
                val mixtapeBundle = bundleOf(
                    "mixtapeId" to mixtapeId.toInt(),
                    "source" to "Deep Link"
                )
                val navController = findNavController(R.id.nav_host_fragment)

                navController.navigate(R.id.detailFragment, mixtapeBundle, globalAction)
            }
        }
    }

    //разимещение плеера внизу
    private fun showPlayerFragment(songs: Array<Song>, isRestoring: Boolean) {
        if(findViewById<FrameLayout>(R.id.playerContainer).visibility == View.GONE
            || findViewById<FrameLayout>(R.id.playerContainer).visibility == View.INVISIBLE) {
            findViewById<FrameLayout>(R.id.playerContainer).visibility = View.VISIBLE
            val playerTransaction = supportFragmentManager.beginTransaction()
            val playerFragment =
                PlayerFragment().apply {
                    arguments = Bundle().apply {
                        putParcelableArray("playlist", songs)
                        putBoolean("isRestoring", isRestoring)
                    }
                }
            playerTransaction.replace(
                R.id.playerContainer,
                playerFragment,
                "PlayerFragment"
            )
            playerTransaction.commitAllowingStateLoss()
        } else {
            // The cast requires that the fragment under this tag is a PlayerFragment.
            supportFragmentManager.findFragmentByTag("PlayerFragment")?.let { fragment ->
                (fragment as PlayerFragment).updatePlaylist(songs)
            }
        }
    }

    /**
     * Does nothing while no service is bound; otherwise the arguments are forwarded unchanged to
     * AudioService.updatePlaylist.
     */
    fun playSong(song: Song, songId: Int, action: TrackAction) {
        audioService?.updatePlaylist(song, songId, action)
    }

    /**
     * Re-runs observeService with the stored binder, which rewires the PlayerView. The LiveData
     * observers are re-added only while audioService is still set.
     */
    fun reattachBinder() {
        audioServiceBinder?.let { observeService(it) }
    }

    /**
     * The position is in milliseconds and is floored to whole seconds, so 83450 ms gives 83; the
     * result is null while unbound.
     */
    fun getPlaybackSeconds(): Int? = audioService?.position?.div(1000)?.toInt()

    fun isPlayerShown() = supportFragmentManager.findFragmentByTag("PlayerFragment") != null

    /** The app shows no ad banner (its ad SDK is not part of this build), so nothing makes room for one. */
    fun isBannerShown() = false

    /**
     * Acts only while bound and when currentId is not -1. It posts the final state, pauses,
     * unbinds, stops the service, hides the container and removes the player fragment, so a later
     * togglePlayback finds no service and falls back to the saved pause state.
     */
    @SuppressLint("RestrictedApi")
    fun stopPlayback() {
        if(audioService != null) {
            if (audioService?.currentId != -1) {
                audioService?.currentSong?.let { song ->
                    playbackState.postValue(PlayerState.Stopped(song))
                } ?: playbackState.postValue(PlayerState.Idle())
                audioService?.pause()
                audioService?.let {
                    unbindService(serviceConnection)
                    audioService = null
                }
                // Stopping is needed in addition to unbinding because a service started with
                // startService or startForegroundService keeps running after its last unbind.
                stopService(Intent(this, AudioService::class.java))
                audioService = null
                val fragment = supportFragmentManager.findFragmentByTag("PlayerFragment")
                findViewById<FrameLayout>(R.id.playerContainer).visibility = View.GONE
                if (fragment != null) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.remove(fragment)
                    transaction.commit()
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    fun startPlayback(playlist: Array<Song>, shuffle: Boolean, startId: Int) {
        Intent(this, AudioService::class.java).also { intent ->
            intent.putExtra("songs", playlist)
            intent.putExtra("id", startId)
            intent.putExtra("shuffle", shuffle)
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent)
            else startService(intent)
        }
        showPlayerFragment(playlist, false)
    }

    /**
     * With a bound service, playback pauses only when the last event is Playing; any other event,
     * or none at all, resumes it. Without a service, the saved PausePlayerState is passed as the
     * "restore" extra to bring the service back, and nothing happens if no state was saved.
     */
    fun togglePlayback() {
        if (audioService != null) {
            if (audioService?.playbackEventLiveData?.value is PlayerState.Playing) {
                audioService?.setPlayWhenReady(false)
            } else {
                audioService?.setPlayWhenReady(true)
            }
        } else {
            val pausePlayerState = pauseStateManager.getPausePlayerState()
            if (pausePlayerState != null) {
                val intent = Intent(this, AudioService::class.java).apply {
                    putExtra("restore", pausePlayerState)
                }
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent)
                else startService(intent)
            }
        }
    }

    fun showSnackbar(message: String) {
        val view = findViewById<View>(R.id.snackBarPlaceholder)
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        // Styles the snackbar and returns the id used to decide on anchoring
        if (SnackbarStyle.applyBackground(snackbar, R.color.primaryColor, snackbar.view, view) == R.id.snackBarPlaceholder) {
            snackbar.anchorView = view
        }
        snackbar.show()
    }

    @SuppressLint("RestrictedApi")
    fun setBottomNavigationVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<View>(R.id.view_nav).visibility = View.GONE
            findViewById<BottomNavigationView>(R.id.bottom_nav_view).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_nav).visibility = View.GONE
            findViewById<BottomNavigationView>(R.id.bottom_nav_view).visibility = View.INVISIBLE
        }
    }

    @SuppressLint("RestrictedApi")
    fun setPlayerContainerVisible(isVisible: Boolean) {
        if (isVisible) {
            supportFragmentManager.findFragmentByTag("PlayerFragment")
                ?.let {
                    findViewById<FrameLayout>(R.id.playerContainer).visibility =
                        View.VISIBLE
                }
        } else {
            findViewById<FrameLayout>(R.id.playerContainer).visibility =
                View.INVISIBLE
        }
    }

    fun setServiceBinder(serviceBinder: AudioService.LocalBinder?) {
        this.audioServiceBinder = serviceBinder
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before anything reads pauseStateManager.
        AppInjector.appComponent.inject(this)

        setContentView(R.layout.activity_main)

        val navController = findNavController(R.id.nav_host_fragment)

        findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.let {
            NavigationUI.setupWithNavController(
                it,
                navController
            )
        }
        // Reads whatever value Remote Config currently holds; no fetch happens here, so an
        // activated or default value decides which of the two menus replaces the cleared one.
        val showMap = FirebaseRemoteConfig.getInstance().getBoolean("show_map")
        (findViewById<BottomNavigationView>(R.id.bottom_nav_view).menu as MenuBuilder).clear()
        if (showMap) {
            findViewById<BottomNavigationView>(R.id.bottom_nav_view).inflateMenu(R.menu.bottom_nav_menu)
        } else {
            findViewById<BottomNavigationView>(R.id.bottom_nav_view).inflateMenu(R.menu.bottom_nav_menu_include_leaderboard)
        }

        var mBottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        val bottomNavHeight = mBottomNav.layoutParams.height
        navController.addOnDestinationChangedListener(DestinationListener(this))

        //check for a mixtape deep link and open its details
        if (null != this.intent) {
            handleDeepLink(intent)
        }

        //Hide player container until a song is playing
        findViewById<FrameLayout>(R.id.playerContainer).visibility = View.GONE
    }

    /**
     * Results are forwarded only to login and account-creation fragments inside the current
     * navigation host; other fragments never receive them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.primaryNavigationFragment?.let { navFragment ->
            for (fragment in navFragment.childFragmentManager.fragments) {
                if (fragment is LoginFragment || fragment is CreateAccountFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * Only a UserProfileFragment inside the navigation host receives permission results.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        supportFragmentManager.primaryNavigationFragment?.let { navFragment ->
            for (fragment in navFragment.childFragmentManager.fragments) {
                if (fragment is UserProfileFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }

    /**
     * Unbinds whenever the activity leaves the foreground. A started service keeps running, and
     * onResume binds to it again.
     */
    override fun onPause() {
        super.onPause()
        audioService?.let {
            unbindService(serviceConnection)
            audioService = null
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleDeepLink(it)
        }
    }

    /**
     * Rebinds only when ActivityManager lists AudioService among the running services, so resuming
     * never creates the service just to bind. On newer Android versions getRunningServices reports
     * only the caller's own services, and those are all this check needs.
     */
    override fun onResume() {
        super.onResume()
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var serviceRunning = false

        for (serviceRunningIteration in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AudioService::class.java.name == serviceRunningIteration.service.className) {
                serviceRunning = true
            }
        }

        if(serviceRunning){
            bindService(
                Intent(this, AudioService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * Back first collapses an expanded player. Normal back handling runs only when the player is
     * already collapsed or not shown.
     */
    override fun onBackPressed() {
        if (isPlayerShown()) {
            val playerFragment =
                supportFragmentManager.findFragmentByTag("PlayerFragment") ?: return
            if (!(playerFragment as PlayerFragment).isCollapsed()) playerFragment.collapse()
            else super.onBackPressed()
        } else super.onBackPressed()
    }
}
