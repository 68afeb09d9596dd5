/*
 * Plays one audio source at a time through an Android MediaPlayer inside a bound service, and
 * mirrors the current track in an ongoing foreground notification built from two RemoteViews. The
 * extension context binds through MediaBinder, attaches itself with init(), sets title, album, URL
 * and cover, then calls play(); MediaPlayer callbacks and audio-focus changes then move a set of
 * Boolean flags that play(), pause(), resume() and seekTo() read to choose a branch. Every state
 * change goes back to the context as a string event, and every event helper does nothing until
 * init() has stored the context. Cover art comes either from runtime bitmap pixels decoded on an
 * AsyncTask or from a file or network URL, and lands in both notification views before the
 * notification is posted again.
 */
package com.evmeren.ane.mediaplayer.utilities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

/**
 * Service that owns the player, and also listens for its own prepare, buffering, completion, info,
 * error and seek callbacks and for audio-focus changes, so all of these arrive in this one
 * instance and share its flag fields.
 */
public class MediaService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
    /**
     * Sent to the extension with the INITIALIZED event as "v" plus this string, e.g. "v1.6.17".
     */
    private String _version = "1.6.17";
    /**
     * Set true by onBind() and false by onUnbind().
     */
    private Boolean  _isBound      = false;
    /**
     * Null until initPlayer() runs; stop() and onDestroy() release it and set it back to null, and
     * play() creates a fresh one when it finds null and a context is attached.
     */
    private MediaPlayer _player;
    /**
     * Handed to every binding client by onBind().
     */
    private IBinder     _binder    = new MediaBinder();
    /**
     * Set by play() from whether the URL starts with "http"; elsewhere it only appears in the
     * seekTo() debug line.
     */
    private Boolean   _isLocal       = false;
    private Boolean   _isPlaying     = false;
    private Boolean   _isPaused      = false;
    private Boolean   _isInterrupted = false;
    private Boolean   _isBuffering   = false;
    /**
     * Blocks overlapping seeks; set by seekTo() and cleared by onSeekComplete(), by onPrepared(),
     * or when the seek call itself throws.
     */
    private Boolean   _isSeeking     = false;
    /**
     * Records the direction of the pending seek, so that onSeekComplete() sends the matching
     * SEEK_FORWARD_STOPPED or SEEK_BACKWARD_STOPPED event.
     */
    private Boolean   _isForwards    = false;
    /**
     * True from the start of play() until onPrepared() or onError() runs; while it is true,
     * pause(), resume() and seekTo() leave the MediaPlayer alone.
     */
    private Boolean   _isPreparing   = false;
    /**
     * Read by onPrepared() to decide whether to start playback or to stay paused once preparation
     * ends.
     */
    private Boolean   _shouldPlay    = true;
    /**
     * Set when playback was running at the moment focus was lost, or when preparation or buffering
     * ended during an interruption; an AUDIOFOCUS_GAIN then calls resume().
     */
    private Boolean   _doResume      = false;
    /**
     * Set only when the volume was lowered for ducking, so that AUDIOFOCUS_GAIN restores full
     * volume only in that case.
     */
    private Boolean   _raiseVolume   = false;
    /**
     * Compact and expanded notification layouts, created together by setupNotificationViews();
     * until then both are null, which is why most setters check them first.
     */
    private RemoteViews _view;
    private RemoteViews _largeView;
    private Notification      _notification;
    /**
     * Content intent that reopens the activity; created once by createNotification() and reused on
     * every rebuild.
     */
    private PendingIntent     _pendingIntent = null;
    private MediaPlayerExtensionContext _context;

    public static final int COMMAND_PAUSE = 1;
    public static final int COMMAND_PLAY  = 2;
    public static final int COMMAND_SHOW  = 3;

    /**
     * The same id goes to startForeground() and to every notify(), so each repost replaces the
     * single playback notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 142;
    /**
     * From Android 8 the notification must name a channel; createNotification() creates the
     * channel under this id.
     */
    private static final String CHANNEL_ID = "MediaPlayerANE";

    /**
     * Registered in onCreate() and unregistered in onDestroy(); the two calls must stay paired.
     */
    private HeadphonesReceiver _headphonesReceiver = new HeadphonesReceiver();

    /**
     * Metadata starts as "---" rather than null, so the equals() comparisons in the setters can
     * run before any value has been set.
     */
    private String _title   = "---";
    private String _artist  = "---";
    private String _album   = "---";
    private String _url     = null;
    private String _coverURL = null;
    /**
     * Last cover URL handed to a download; downloadNotificationImage() compares against it to skip
     * a repeat request.
     */
    private String _previousURL = "";

    /**
     * Shared cover bitmap; the decode and download tasks write it on a background thread and read
     * it in onPostExecute() on the main thread.
     */
    private Bitmap _cover = null;

    private double _duration;

    /**
     * Set true by playpause() and cleared by the pause() and resume() branches, so the extension
     * can tell whether a toggle is still being handled.
     */
    public Boolean isBusy               = false;
    /**
     * Read only by createNotification(); when it is false, no notification or views are built, and
     * the view-updating code paths find null views.
     */
    public Boolean isNotificationEnabled = true;
    /**
     * While true, next(), previous() and both playpause() variants do nothing, which also blocks
     * the matching notification buttons that reach these methods.
     */
    public Boolean lockControls = false;

    public Boolean getIsPlaying() { return _isPlaying; }
    public Boolean getIsInterrupted() { return _isInterrupted; }
    public Boolean getIsPaused() { return _isPaused; }
    public Boolean getIsBuffering() { return _isBuffering; }

    /**
     * Ignores null and empty input, trims the text, and updates only when the result differs from
     * the current title. For example, " Song " after "Song" trims to "Song" and changes nothing.
     * On a change it writes both views and reposts the notification, since RemoteViews edits show
     * only after notify().
     */
    public void setTitle(String val)
    {
        debug("setTitle: " + val);

        if(val != null && !val.equals(""))
        {
            String temp = val.trim();

            if(!_title.equals(temp))
            {
                debug("Title Currently: " + _title + " -- new: " + temp);

                _title = temp;

                if (_view != null)
                {
                    _view.setTextViewText(_context.getResourceId("id.txtTitle"), _title);
                }

                if(_largeView != null) _largeView.setTextViewText(_context.getResourceId("id.txtTitleLarge"), _title);

                debug("setTitle: UpdateNotification");

                updateNotification();

            }
            else
            {
                debug("Title the same");
            }
        }
    }

    public String getTitle() {return _title;};

    /**
     * Compares the trimmed value with the current artist and, on a change, writes only the
     * expanded view, because just the large layout has an artist field here, then reposts the
     * notification.
     */
    public void setArtist(String val)
    {
        if(val != null && !val.equals(""))
        {
            String temp = val.trim();

            if (!_artist.equals(temp))
            {
                _artist = val;

                if(_largeView != null) _largeView.setTextViewText(_context.getResourceId("id.txtArtistLarge"), _artist);

                updateNotification();
            }
        }
    }

    public String getArtist() {return _artist;}




    public void setURL(String val)
    {
        if(val != null && !val.equals(""))
        {
            debug("setURL: " + val);

            try
            {
                if(val.startsWith("http"))
                {
                    debug("setURL: Starts with http");

                    URL url = new URL(val);
                    URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                    _url = uri.toString();
                }
                else
                {
                    _url = val;
                }

                debug("Set URL: " + _url);

            }
            catch(MalformedURLException e)
            {
                debug("Error: Malformed URL - " + val);
            }
            catch(URISyntaxException e)
            {
                debug("Error: URISyntaxException - " + val);
            }

        }
    }

    public String getURL() {return _url;}

    /**
     * Same trim-and-compare rule as setTitle(); on a change it writes the album into both views
     * and reposts the notification.
     */
    public void setAlbum(String val)
    {
        if(val != null && !val.equals(""))
        {
            String temp = val.trim();

            if(!_album.equals(temp))
            {
                _album = val;

                if(_view != null) _view.setTextViewText(_context.getResourceId("id.txtAlbum"), _album);
                if(_largeView != null) _largeView.setTextViewText(_context.getResourceId("id.txtAlbumLarge"), _album);

                updateNotification();
            }
        }
    }



    /**
     * Normalises the URL the same way setURL() does, but for any scheme, and only stores it; no
     * image is loaded here. On a parse failure the previous _coverURL stays.
     */
    public void setCoverURL(String val)
    {
        if(val != null && !val.equals(""))
        {
            try
            {
                debug("setCoverURL: " + val);

                URL url = new URL(val);
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                _coverURL = uri.toString();

            }
            catch(MalformedURLException e)
            {
                debug("Error: Malforumed URL - " + val);
            }
            catch(URISyntaxException e)
            {
                debug("Error: URISyntaxException - " + val);
            }
        }
    }

    public void setCoverURLWithDownload(String val)
    {
        if(val != null && !val.equals(""))
        {
            try
            {
                setCoverURL(val);

                // Only the scheme prefix is swapped for a slash to form a filesystem path; a path
                // that does not exist is skipped silently.
                if(val.startsWith("file://"))
                {
                    String s = val.replace("file://", "/");

                    debug("Load Image File: " + s);

                    try
                    {
                        File img = new File(s);

                        if(img.exists())
                        {
                            debug("Image file exists");

                            try
                            {
                                // BitmapFactory returns null for a file it cannot decode; that
                                // null is still set into the views below.
                                _cover = BitmapFactory.decodeFile(img.getAbsolutePath());
                            }
                            catch(Exception ex)
                            {
                                debug("Error: " + ex.getMessage());
                                return;
                            }

                            debug("Decoded");

                            // Needs both views to exist already, that is, createNotification()
                            // must have run; otherwise the NullPointerException is caught by the
                            // outer RuntimeException handler and nothing is posted.
                            _view.setImageViewBitmap(_context.getResourceId("id.imgCover"), _cover);
                            _largeView.setImageViewBitmap(_context.getResourceId("id.imgCover"), _cover);

                            debug("Set Image");

                            updateNotification();
                        }
                    }
                    catch(RuntimeException ex)
                    {
                        debug("Error: " + ex.getMessage());
                    }
                    catch(Exception ex)
                    {
                        debug("Error: " + ex.getMessage());
                    }
                }
                else
                {
                    try
                    {
                        downloadNotificationImage();
                    }
                    catch(RuntimeException ex)
                    {
                        debug("Error: " + ex.getMessage());
                    }
                    catch(Exception ex)
                    {
                        debug("Error: " + ex.getMessage());
                    }

                }
            }
            catch(RuntimeException ex)
            {
                debug("Error: " + ex.getMessage());
            }
            catch(Exception ex)
            {
                debug("Error: " + ex.getMessage());
            }
        }
    }

    public String getCoverURL() {return _coverURL;}

    /**
     * Treats null as false, so an unset flag makes the next onPrepared() stay paused.
     */
    public void setShouldPlay(Boolean val)
    {
        if(val == null) _shouldPlay = false;
        else _shouldPlay = val;
    }

    /**
     * Copies the runtime's bitmap pixels on the calling thread and hands them to a
     * DecodeImageTask, which builds the Bitmap in the background and updates the notification when
     * it finishes. Every failure is reported to the extension as IMAGE_ERROR.
     */
    public void setCover(FREBitmapData bitmapData)
    {
        if(bitmapData != null)
        {
            debug("setCover");

            try
            {
                ActivityManager actManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);

                // This reading is only logged; the actual go/no-go decision comes from memCheck()
                // just below.
                long availableMemory = memInfo.availMem;

                debug("Available Memory: " + availableMemory);

                debug("Calling Decode Image Task");

                // When memory is low, memCheck() has already removed the notification and sent
                // LOW_MEMORY, and no decode is started.
                if (memCheck())
                {
                    DecodeImageTask task = new DecodeImageTask();

                    // The size and pixels are read between acquire and release on the calling
                    // thread; the pixels are copied, since the runtime's buffer is not valid after
                    // release. FREWrongThreadException is thrown if this runs on any other thread.
                    bitmapData.acquire();

                    int width = bitmapData.getWidth();
                    int height = bitmapData.getHeight();
                    // The copy holds every remaining byte of the pixel buffer; at 32 bits per
                    // pixel, a 100 x 100 image gives 40000 bytes.
                    byte[] pixels = new byte[bitmapData.getBits().remaining()];
                    bitmapData.getBits().get(pixels);
                    ByteBuffer buffer = ByteBuffer.wrap(pixels);

                    bitmapData.release();

                    // The size must be set before execute(), because doInBackground() reads these
                    // fields on the worker thread.
                    task.height = height;
                    task.width = width;

                    debug("Call DecodeImageTask");

                    // The wrapped copy is what the task consumes, so the runtime object is no
                    // longer touched after release().
                    task.execute(buffer);
                }
            }
            catch (OutOfMemoryError ex)
            {
                debug("OutOfMemoryError: " + ex.getMessage());

                dispatchEvent("IMAGE_ERROR");
            }
            catch (IllegalStateException e)
            {
                dispatchEvent("IMAGE_ERROR");
            }
            catch (RuntimeException | FREInvalidObjectException | FREWrongThreadException e)
            {
                dispatchEvent("IMAGE_ERROR");
            }
        }
    }

    /**
     * Stores the value; nothing else in this class reads it.
     */
    public void setDuration(double val)
    {
        debug("setDuration");

        _duration = val;
    }

    /**
     * Turns raw 32-bit pixels into a Bitmap by placing a 54-byte BMP header in front of them,
     * decoding the result with BitmapFactory, and flipping it. Returns null, and leaves the caller
     * with no cover, when the system reports fewer free bytes than the header plus the pixels
     * need.
     */
    private Bitmap buildBitmap(ByteBuffer buffer, int w, int h)
    {
        ActivityManager actManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long availableMemory = memInfo.availMem;

        debug("Available Memory: " + availableMemory);

        // Total BMP size is the header plus the pixels. For example, 100 x 100 pixels give 40000 +
        // 54 = 40054 bytes, which the size field below stores little-endian as 118, 156, 0, 0.
        int length = 54 + buffer.remaining();

        if(availableMemory < length)
        {
            debug("ERROR: Not enough memory to build bitmap");

            return null;
        }
        else
        {
            //Prepend a BMP header to the raw pixels, then flip the image vertically using
            //a Matrix.

            byte[] ret = new byte[length];

            byte[] header = new byte[]
            {
                    //BM
                    (byte)66,(byte)77,

                    //size - length
                    (byte)(length & 0xFF), (byte)((length >> 8) & 0xFF), (byte)((length >>16) & 0xFF), (byte)((length >>24) & 0xFF),

                    //Reserved (0,0,0,0)
                    (byte)0, (byte)0, (byte)0, (byte)0,

                    //Offset - 54 (0,0,0,0)
                    (byte)54, (byte)0, (byte)0, (byte)0,

                    //DIB Header -- 40
                    (byte)40, (byte)0, (byte)0, (byte)0,

                    //Width -- pixel width...
                    (byte)(w & 0xFF), (byte)((w >> 8) & 0xFF), (byte)((w >>16) & 0xFF), (byte)((w >>24) & 0xFF),

                    //Height -- pixel height...
                    (byte)(h & 0xFF), (byte)((h >> 8) & 0xFF), (byte)((h >>16) & 0xFF), (byte)((h >>24) & 0xFF),

                    //Number of planes (always 1)
                    (byte)1, (byte)0,

                    //bit Depth (ARGB)
                    (byte)32, (byte) 0,

                    //compression (0 == no compression)
                    (byte)0, (byte)0, (byte)0, (byte)0,

                    //Image size
                    (byte)0, (byte)16, (byte)0 ,(byte)0,

                    //horiz resolution
                    (byte)0, (byte)19, (byte)11, (byte)0,

                    //vert resolution
                    (byte)0, (byte)19, (byte)11, (byte)0,

                    //palettte colors (zero means 2^?)
                    (byte)0,(byte) 0, (byte)0, (byte)0,

                    //important colors
                    (byte)0,(byte) 0, (byte)0, (byte)0,

                    //not copied, only the first 54 bytes are used
                    (byte)0,
            };

            System.arraycopy(header, 0, ret, 0, 54);

            //add the buffer
            buffer.get(ret, 54, buffer.remaining());

            // A BMP with a positive height is read bottom-up, while the source pixels run
            // top-down, so the decoded image is upside down until this scale of -1 on the y axis
            // turns it back.
            Matrix matrix = new Matrix();
            matrix.preScale(1.0f, -1.0f); // flip the bitmap

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 100;
            options.outHeight = 100;

            Bitmap temp = BitmapFactory.decodeByteArray(ret, 0, ret.length, options);

            // Applies the flip while copying the w by h region; the final argument turns on
            // filtering for the transform.
            return Bitmap.createBitmap(temp , 0 , 0 , w , h, matrix, true);
        }

    }

    // Initialize the MediaPlayer
    public void initPlayer()
    {
        debug("initPlayer()");

        // Create MediaPlayer
        debug("Getting player");
        _player = new MediaPlayer();

        // Set stream type
        debug("Setting type");
        _player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Set listeners to control different MediaPlayer events
        debug("Setting listeners");
        _player.setOnPreparedListener(this);
        _player.setOnBufferingUpdateListener(this);
        _player.setOnCompletionListener(this);
        _player.setOnInfoListener(this);
        _player.setOnErrorListener(this);
        _player.setOnSeekCompleteListener(this);

        // Get AudioManager and request focus
        debug("Getting audio manager");
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        debug("Requesting focus");
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        debug("Done init");
    }

    /**
     * Stores the extension context. Before this call every event and error helper does nothing,
     * and getResourceId() lookups are not possible, so this must come before anything that builds
     * or updates the notification.
     */
    public void init(MediaPlayerExtensionContext cnt)
    {
        debug("Init");
        Log.d("MediaPlayerANE", "Init");

        _context = cnt;

        dispatchEvent("INITIALIZED", "v" + _version);

        Log.d("MediaPlayerANE", "Done Init");
    }

    public void show()
    {
        // Reuses the intent that launched the activity; together, the three flags bring the
        // running instance to the front instead of starting a new one.
        Intent intent = _context.getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        Context appContext = _context.getActivity().getApplicationContext();
        appContext.startActivity(intent);
        // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade after a tap.
        // From Android 12 an app may not send it (SecurityException); the shade collapses itself.
        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            _context.getActivity().sendBroadcast(closeIntent);
        }
        // Tells the extension that the notification was tapped, after the activity has been
        // brought forward.
        dispatchEvent("NOTIFICATION_TAPPED");
    }

    /**
     * Starts playback of _url from scratch: it stops or replaces the current player, resets it to
     * the Idle state, sets the data source and begins asynchronous preparation. Playback itself
     * starts later, in onPrepared(). Errors from the data source are reported, and preparation is
     * still attempted afterwards.
     */
    public void play()
    {
        debug("Play");

        // Set first, so that a pause(), resume() or seekTo() arriving before onPrepared() takes
        // the preparing branch.
        _isPreparing = true;

        NotificationService.Enabled = true;

        // Creates the player lazily, but only once a context is attached.
        if (_player == null && _context != null)
        {
            initPlayer();
        }

        if(_isPlaying)
        {
            _player.stop();
        }

        // _isBuffering is set at the end of every play() call and cleared by onPrepared(), by
        // onInfo() when buffering ends, or by onError(). So a second play() before the first is
        // ready releases the old player and builds a new one, instead of resetting one that is
        // mid-prepare.
        if(_isBuffering)
        {
            _player.release();
            _isBuffering = false;
            initPlayer();
        }


        dispatchEvent("BUFFERING");
        dispatchEvent("STATUS_CHANGED", "BUFFERING");

        try
        {
            // reset() returns the player to Idle, the only state in which setDataSource() is
            // allowed; a failure here is only logged.
            _player.reset();
        }
        catch(IllegalStateException e)
        {
            debug("MediaService.play() - " + e.getMessage());
        }

        try
        {

            debug("Play URL: " + _url);
            // Classifies the source as remote or local; the resulting flag is used only for
            // logging.
            if(_url.startsWith("http"))
            {
                _isLocal = false;
            }
            else
            {
                _isLocal = true;
            }

            _player.setDataSource(_url);
        }
        catch (IllegalArgumentException e)
        {
            dispatchError("Play: Illegal Argument Exception - " + e.getMessage());
        }
        catch (SecurityException e)
        {
            dispatchError("Play: Security Exception - " + e.getMessage());
        }
        catch (IllegalStateException e)
        {
            dispatchError("Play: Illegal State Exception - " + e.getMessage());
        }
        catch (IOException e)
        {
            dispatchError("Play: IO Exception - " + e.getMessage());
        }


        try
        {
            debug("MediaService.play() - preparing");
            // Returns at once; the outcome arrives through onPrepared() or onError().
            _player.prepareAsync();
            debug("MediaService.play() - Prepared");
            _isPaused  = false;
            _isPlaying = false;

            updateNotification();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            // No data source was set (its error was sent above): nothing is preparing or playing.
            _isPreparing = false;
            _isPlaying   = false;
        }

        // Marks the player as buffering even when preparation could not start; onPrepared(),
        // onInfo() or onError() clears it, and play() uses it to decide whether to rebuild the
        // player.
        _isBuffering = true;

    }

    /**
     * Handles three cases. During preparation it only switches the icons and flags, because the
     * MediaPlayer may not be paused in that state, and clearing _shouldPlay makes onPrepared()
     * stay paused. When nothing is playing it only clears isBusy. Otherwise it marks the state as
     * paused, updates the notification, and then pauses the player.
     */
    public void pause()
    {
        debug("Pause");

        if(_isPreparing)
        {

            if (_view != null)
            {
                _view.setViewVisibility(_context.getResourceId("id.imgPause"), View.GONE);
                _view.setViewVisibility(_context.getResourceId("id.imgPlay"), View.VISIBLE);
            }

            if(_largeView != null)
            {
                _largeView.setViewVisibility(_context.getResourceId("id.imgPause"), View.GONE);
                _largeView.setViewVisibility(_context.getResourceId("id.imgPlay"), View.VISIBLE);
            }

            updateNotification();

            dispatchEvent("PAUSED");
            dispatchEvent("STATUS_CHANGED", "PAUSED");

            isBusy = false;

            _shouldPlay = false;
            _isPaused   = true;
        }
        else if(!_isPlaying)
        {
            isBusy = false;
        }
        else
        {
            try
            {
                // The flags are set before _player.pause(), so if that call throws, the service
                // still reports itself as paused.
                _isPlaying = false;
                _isPaused  = true;

                if(_view != null)
                {
                    _view.setViewVisibility(_context.getResourceId("id.imgPause"), View.GONE);
                    _view.setViewVisibility(_context.getResourceId("id.imgPlay"), View.VISIBLE);
                }
                if(_largeView != null)
                {
                    _largeView.setViewVisibility(_context.getResourceId("id.imgPause"), View.GONE);
                    _largeView.setViewVisibility(_context.getResourceId("id.imgPlay"), View.VISIBLE);
                }


                updateNotification();

                _player.pause();

                dispatchEvent("PAUSED");
                dispatchEvent("STATUS_CHANGED", "PAUSED");

                isBusy = false;
            }
            catch(IllegalStateException e)
            {
                // After an invalid-state failure the player is reset to Idle; only a new play()
                // can start it again.
                dispatchError("Invalid Player State");

                try
                {
                    _player.reset();
                    isBusy = false;
                }
                catch(Exception ex)
                {
                    debug("MediaService.pause() - ERROR - " + ex.getMessage());
                }
            }
            catch(Exception e)
            {
                dispatchError(e.getMessage());

                try
                {
                    _player.reset();
                    isBusy = false;
                }
                catch(Exception ex)
                {
                    debug("MediaService.pause() - ERROR - " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Mirrors pause(). With no player it reports an error. During preparation it only sets the
     * flags that onPrepared() reads. When the player is not paused it just clears isBusy.
     * Otherwise it updates the icons, requests focus again and starts the player. Each branch
     * clears isBusy, except when the recovery reset also fails.
     */
    public void resume()
    {
        debug("Resume");

        if(_player == null)
        {
            dispatchError("Player is not active");
            isBusy = false;
        }
        else if(_isPreparing)
        {
            debug("player is preparing");
            // Undo a pause made during preparation, so that onPrepared starts playback.
            _shouldPlay = true;
            _isPaused   = false;
            isBusy = false;
        }
        else if(!_isPaused)
        {
            isBusy = false;
        }
        else
        {
            if(_view != null)
            {
                _view.setViewVisibility(_context.getResourceId("id.imgPlay"), View.GONE);
                _view.setViewVisibility(_context.getResourceId("id.imgPause"), View.VISIBLE);
            }
            if(_largeView != null)
            {
                _largeView.setViewVisibility(_context.getResourceId("id.imgPlay"), View.GONE);
                _largeView.setViewVisibility(_context.getResourceId("id.imgPause"), View.VISIBLE);
            }

            NotificationService.Enabled = true;

            updateNotification();

            try
            {
                // Focus is requested again because the pause may have come from a focus loss;
                // without focus, other apps would keep playing over this one.
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                _isPaused      = false;
                _isPlaying     = true;
                _isInterrupted = false;

                _shouldPlay = true;

                _player.start();

                dispatchEvent("PLAYING");
                dispatchEvent("STATUS_CHANGED", "PLAYING");

                isBusy = false;
            }
            catch(IllegalStateException e)
            {
                dispatchError("Invalid Player State");

                try
                {
                    _player.reset();

                    isBusy = false;
                }
                catch(Exception ex)
                {
                    debug("MediaService.resume() - " + ex.getMessage());
                }
            }
            catch(Exception e)
            {
                dispatchError(e.getMessage());

                try
                {
                    _player.reset();

                    isBusy = false;
                }
                catch(Exception ex)
                {
                    debug("MediaService.resume() - " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Takes a position in whole seconds and seeks to val * 1000 ms. For example, val = 30 with the
     * player at 12000 ms compares 30 > 12.0, sends SEEK_FORWARD and seeks to 30000. A call made
     * while a seek is still pending is dropped without any event.
     */
    public void seekTo(int val)
    {
        debug("SeekTo: " + val + " ::: " + _isLocal);

        if(_isPreparing)
        {
            dispatchError("MediaPlayer is preparing, can't seek now");
        }
        else if(_player == null)
        {
            // After stop() the player is released; like resume(), answer with an error.
            dispatchError("Player is not active");
        }
        else if(!_isSeeking)
        {
            _isSeeking = true;

            try
            {
                if(val > (_player.getCurrentPosition()*(1.0)/1000.0))
                {
                    dispatchEvent("SEEK_FORWARD");
                    _isForwards = true;
                }
                else
                {
                    dispatchEvent("SEEK_BACKWARD");
                    _isForwards = false;
                }

                dispatchEvent("SEEK");

                _player.seekTo(val * 1000);
            }
            catch(IllegalStateException e)
            {
                dispatchError("seekTo: Illegal State Exception: " + e.getMessage());
                _isSeeking = false;
            }
        }
    }

    /**
     * Returns the position in seconds as a double, e.g. 12345 ms gives 12.345. It returns 0.0 when
     * there is no player or the player is in a state that refuses the query.
     */
    public double getPosition()
    {
        double ret = 0.0;

        try
        {
            if (_player != null)
            {
                ret = ((_player.getCurrentPosition() * (1.0)) / 1000.0);
            }
        }
        catch(IllegalStateException e)
        {

        }

        return ret;
    }

    /**
     * Only sends an event; choosing and playing the next track is left to the extension that
     * receives NEXT_TRACK.
     */
    public void next()
    {
        if(!lockControls)
        {
            debug("next");
            dispatchEvent("NEXT_TRACK");
        }
    }

    /**
     * Like next(), it only sends PREV_TRACK for the extension to act on.
     */
    public void previous()
    {
        if(!lockControls)
        {
            debug("previous");
            dispatchEvent("PREV_TRACK");
        }
    }

    /**
     * Toggles on _isPaused alone: a player that is not paused, including one still preparing, gets
     * pause(), and a paused one gets resume(). isBusy stays true until the chosen branch clears
     * it.
     */
    public void playpause()
    {
        if(!lockControls)
        {
            debug("playpause");

            isBusy = true;

            if (!_isPaused) pause();
            else resume();
        }
    }

    public void playpause(boolean val)
    {
        if(!lockControls)
        {
            // A toggle that lands during preparation sets _shouldPlay itself (pause() clears it,
            // resume() sets it), so onPrepared follows the last press.
            _shouldPlay = val;
            playpause();
        }
    }

    /**
     * Stops the player and releases it completely, so the next play() has to build a new one
     * through initPlayer(). STOPPED events are sent only when a player existed, but the playing
     * and paused flags are cleared in every case. Audio focus is given up, so another app can take
     * the stream.
     */
    public void stop()
    {
		debug("Stop");
		
        try
		{
            if (_player != null)
            {
                try
                {
                    _player.stop();
                }
                catch(IllegalStateException e)
                {
                    // Idle after an error, or still preparing: there is nothing to stop.
                    debug("Stop: " + e.getMessage());
                }

                dispatchEvent("STOPPED");
                dispatchEvent("STATUS_CHANGED", "STOPPED");

                _player.release();
                _player = null;

                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                audioManager.abandonAudioFocus(this);
            }
			else
			{
                debug("Player is null");
            }
        }
		catch(Exception ex)
        {
            debug("Crash: " + ex.getMessage());
        }

        _isPlaying = false;
        _isPaused  = false;
    }

    /**
     * Removes only the notification and the foreground state; the player and its flags stay as
     * they are.
     */
    public void finish()
    {
        debug("finish()");

        clearNotification();
    }
	
	/**
	 * Wires one button of both views to a PendingIntent that delivers the given action string to
	 * NotificationService. Every call uses request code 0, but the intents differ by action, so
	 * each action gets its own PendingIntent; the play and pause icons share the "playpause" one.
	 * FLAG_IMMUTABLE meets the mutability flag that Android 12 requires.
	 */
	private void setNotificationAction(String action, String id)
    {
		Intent notificationIntent = new Intent(_context.getActivity().getApplicationContext(), NotificationService.class);
        notificationIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(_context.getActivity(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        _view.setOnClickPendingIntent(_context.getResourceId(id), pendingIntent);
        _largeView.setOnClickPendingIntent(_context.getResourceId(id), pendingIntent);
	}

    /**
     * Builds both views from the layout resources and connects every button; if either view is
     * missing, both are rebuilt, so the pair always comes from the same pass.
     */
    private void setupNotificationViews()
    {
        if(_view == null || _largeView == null)
        {
            _view = new RemoteViews(this.getPackageName(), _context.getResourceId("layout.notification"));
            _largeView = new RemoteViews(this.getPackageName(), _context.getResourceId("layout.notification_large"));

            setNotificationAction("playpause", "id.imgPause");
            setNotificationAction("playpause", "id.imgPlay");
            setNotificationAction("next", "id.imgNext");
            setNotificationAction("previous", "id.imgPrev");
            setNotificationAction("close", "id.imgClose");
            setNotificationAction("show", "id.notification");
        }
    }

    /**
     * Builds the notification at most once while _notification is null, then makes the service
     * foreground with it. It returns without a notification when the feature is disabled, when
     * memory is low, or when the views cannot be built. Later changes go out through
     * updateNotification() rather than through this method.
     */
    public void createNotification()
    {

        // A notification is built only once while _notification is null. clearNotification()
        // sets it to null (after close, finish or low memory) so it is rebuilt by the next play.
        if(isNotificationEnabled && _notification == null)
        {
            if(memCheck())
            {
                debug("Version: " + Build.VERSION.SDK_INT);

                debug("createNotification");
                debug("Getting View: " + this);
                debug("Context: " + _context);
                debug("Package: " + this.getPackageName());

                try
                {
                    setupNotificationViews();
                }
                catch(Exception ex)
                {
                    debug("Error creating Notification: " + ex.getMessage());
                    return;
                }

                if (_pendingIntent == null)
                {
                    // The content intent reopens the activity with its own launch intent when the
                    // body of the notification is tapped.
                    _pendingIntent = PendingIntent.getActivity(_context.getActivity(), 0, _context.getActivity().getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }

                // Notify user and set as a foreground service
				try
				{
					
					debug("Creating _notification");
					// From Android 8 a notification is posted only on a channel of the app's.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Creating a channel that already exists does not create a second one, so
						// running this on every rebuild is harmless. IMPORTANCE_LOW posts without
						// sound.
						manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
					}
					// setContent() gives the collapsed custom layout, and setOngoing() keeps the
					// user from swiping the notification away while playback runs.
					_notification = new NotificationCompat.Builder(this, CHANNEL_ID)
						.setSmallIcon(_context.getResourceId("drawable.logo"))
						.setContent(_view)
						.setContentIntent(_pendingIntent)
						.setDeleteIntent(null)
						.setOngoing(true)
						.build();

					debug("Created _notification");

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						debug("Set Big Content View");
						// The expanded layout is attached directly to the built notification as
						// its big view.
						_notification.bigContentView = _largeView;
					}

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						//Show the full notification on the lock screen
						_notification.visibility = Notification.VISIBILITY_PUBLIC;
					}
					
					if(_notification != null)
					{
						debug("_notification NOT NULL");
					}
					else
					{
						debug("_notification IS NULL");
					}
					
					// Binds the service to this notification under the shared id; failures in this
					// block are only logged, and _notification keeps whatever value it has at that
					// point.
					startForeground(NOTIFICATION_ID, _notification);
					
					if(_notification != null)
					{
						debug("_notification NOT NULL");
					}
					else
					{
						debug("_notification IS NULL");
					}
				}
				catch(NoClassDefFoundError err)
				{
					debug("NO CLASSDEFFOUNDERROR: " + err.getMessage());
				}
				catch(Exception err)
				{
					debug("Error Creating Notification: " + err.getMessage());
				}
				
				try
                {
					
                    debug("Created _notification");
                }
                catch(Exception ex)
                {
                    debug("Error Creating Notification: " + ex.getMessage());
                }

                debug("Done create Notification");
				
            }
        }
    }
	

    /**
     * RemoteViews edits become visible only when the notification is posted again. This reposts it
     * under the same id, or, when memory is low, removes it so that a later createNotification()
     * builds it anew.
     */
    public void updateNotification()
    {
        debug("updateNotification");

        if(!memCheck())
        {
            clearNotification();
            _notification = null;
        }
        else
        {
            try
            {
                if (_notification != null)
                {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(NOTIFICATION_ID, _notification);
                }
                else
                {
                    debug("_notification is NULL");
                }
            }
            catch (Exception ex)
            {
                debug("updateNotification ERROR: " + ex.getMessage());
            }

            debug("updateNotification - Complete");
        }
    }

    /**
     * stopForeground(true) drops the foreground state and its notification; cancelAll() then
     * removes every notification of this app, not only the playback one. Nothing happens when no
     * notification exists.
     */
    public void clearNotification()
    {
        if(_notification != null)
        {
            debug("Notification Exists: Kill it");
            stopForeground(true);

            NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            _notification = null;

            debug("Notifications all cancelled");
        }
    }

    /**
     * Starts a background download only when the cover URL differs from the last one requested.
     * _previousURL is updated before the memory check, so a URL that was skipped for low memory is
     * not tried again until a different URL has come in between.
     */
    private void downloadNotificationImage()
    {
        if(!_coverURL.equals(_previousURL))
        {
            _previousURL = _coverURL;

            if(memCheck())
            {
                DownloadImageTask task = new DownloadImageTask();

                task.execute(_coverURL);
            }
        }
    }

    /**
     * Builds the cover Bitmap from copied runtime pixels off the main thread, then puts it into
     * the views and reposts the notification on the main thread. The width and height must be set
     * before execute().
     */
    private class DecodeImageTask extends AsyncTask<ByteBuffer, Void, Boolean>
    {
        public int height;
        public int width;

        @Override
        protected Boolean doInBackground(ByteBuffer... params)
        {
            try
            {
                debug("DecodeImageTask: doInBackground");

                // process data stored in params[0]
                ByteBuffer buffer = params[0];

                //check memory
                _cover = buildBitmap(buffer, width, height);

                if (_view != null && _cover != null)
                {
                    try
                    {
                        Matrix matrix = new Matrix();
                        matrix.postScale(-11.0f, -1.0f);
                    }
                    catch (OutOfMemoryError ex)
                    {
                        debug("OutOfMemoryError: " + ex.getMessage());
                        dispatchEvent("IMAGE_ERROR");
                    }
                    catch (RuntimeException ex)
                    {
                        debug("EXCEPTION: " + ex.getMessage());
                        dispatchEvent("IMAGE_ERROR");
                    }
                    catch (Exception ex)
                    {
                        debug("EXCEPTION: " + ex.getMessage());
                        dispatchEvent("IMAGE_ERROR");
                    }
                }
            }
            catch (OutOfMemoryError ex)
            {
                debug("OutOfMemoryError: " + ex.getMessage());
                dispatchEvent("IMAGE_ERROR");
            }
            catch (IllegalStateException e)
            {
                debug("IllegalStateException: " + e.getMessage());
                dispatchEvent("IMAGE_ERROR");
            }
            catch (RuntimeException ex)
            {
                debug("RuntimeException: " + ex.getMessage());
                dispatchEvent("IMAGE_ERROR");
            }

            // Returns true even after a failure; onPostExecute() does not look at the result and
            // checks _cover instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                // Runs on the main thread. Both notification views are made together, and not at
                // all while the notification is disabled.
                if(_cover != null && _view != null)
                {
                    debug("Setting Cover");

                    _view.setImageViewBitmap(_context.getResourceId("id.imgCover"), _cover);

                    _largeView.setImageViewBitmap(_context.getResourceId("id.imgCover"), _cover);

                    debug("Set Cover");
                }
            }
            catch(OutOfMemoryError ex)
            {
                debug("OutOfMemoryError: " + ex.getMessage());
            }

            // Reposts even when no cover was set, so earlier view changes still reach the screen.
            updateNotification();

        }
    }

    /**
     * Fetches the cover image from a URL on a worker thread, decodes it, and stores it in _cover;
     * onPostExecute() then puts it into both views. Each failure before decoding returns early and
     * leaves the previous cover in place.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            debug("DownloadImageTask: doInBackground");

            Bitmap bm = null;

            try
            {
                URL url = null;

                try
                {
                    url = new URL(params[0]);
                }
                catch(MalformedURLException e)
                {
                    debug("Error: Malforumed URL");
                    return null;
                }

                URLConnection conn;

                try
                {
                    conn = url.openConnection();
                }
                catch(IOException e)
                {
                    debug("Error: Opening Connection");
                    return null;
                }

                try
                {
                    conn.connect();
                }
                catch(IOException e)
                {
                    debug("Error: Connecting");
                    return null;
                }

                InputStream is = null;
                try
                {
                    is = conn.getInputStream();
                }
                catch(IOException e)
                {
                    debug("Error: Getting Input Stream");
                    return null;
                }

                BufferedInputStream bis = new BufferedInputStream(is);
                try
                {
                    // decodeStream() returns null for data it cannot decode; that null later
                    // replaces the previous cover.
                    bm = BitmapFactory.decodeStream(bis);
                }
                catch(OutOfMemoryError e)
                {
                    // Caught here so that the streams below are still closed.
                    debug("DownloadImageTask: Out of Memory");
                }

                try
                {
                    bis.close();
                }
                catch(IOException e)
                {
                    debug("Error: Closing Buffered Input Stream");
                    return null;
                }

                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                    debug("Error: Closing Input Stream");
                    return null;
                }
            }
            catch(OutOfMemoryError e)
            {
                debug("DownloadImageTask: Out of Memory");
            }
            catch(Exception e)
            {
                debug("Error: " + e.getMessage());
                return null;
            }

            if(_cover != null)
            {
                _cover = null;
            }

            // The previous cover is replaced even by null. In that case onPostExecute() leaves the
            // views unchanged, so they keep showing the old image.
            _cover = bm;

            return true;
        }

        /**
         * Runs on the main thread. It uses the views without a null check, so when they do not
         * exist, the exception is logged and no repost happens.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if(_cover != null)
                {
                    debug("Setting Cover");

                    _view.setImageViewBitmap(_context.getResourceId("id.imgCover"), _cover);

                    _largeView.setImageViewBitmap(_context.getResourceId("id.imgCover"), _cover);

                    debug("Set Cover");
                }

                updateNotification();

            }
            catch(OutOfMemoryError ex)
            {
                debug("OutOfMemoryError: " + ex.getMessage());
            }
            catch(Exception ex)
            {
                debug("Error: " + ex.getMessage());
            }
        }
    }

    /** Called when MediaPlayer is ready */
    @Override
    public void onPrepared(MediaPlayer player)
    {
        debug("onPrepared");

        if(_isPreparing)
        {
            // Preparation finished during a focus interruption, so a later AUDIOFOCUS_GAIN is
            // marked to call resume().
            if(_isInterrupted)
            {
                _doResume      = true;
            }

            _isPreparing   = false;
            _isPlaying     = true;
            _isInterrupted = false;
            _isPaused      = false;
            _isSeeking     = false;
            _isBuffering   = false;

            // _shouldPlay is false when pause() ran during preparation or setShouldPlay(false) was
            // called, and no resume() followed. The player then stays prepared but not started,
            // and resume() starts it later because _isPaused is true.
            if(!_shouldPlay)
            {
                _isPlaying = false;
                _isPaused  = true;

                dispatchEvent("PAUSED");
                dispatchEvent("STATUS_CHANGED", "PAUSED");
            }
            else
            {
                _player.start();

                dispatchEvent("PLAYING");
                dispatchEvent("STATUS_CHANGED", "PLAYING");

                try
                {
                    // Icons change only when the notification exists. The memory check stands in
                    // for updateNotification(); on low memory, memCheck() has already removed the
                    // notification.
                    if (_notification != null)
                    {
                        if (_view != null)
                        {
                            _view.setViewVisibility(_context.getResourceId("id.imgPlay"), View.GONE);
                            _view.setViewVisibility(_context.getResourceId("id.imgPause"), View.VISIBLE);
                        }

                        if (_largeView != null)
                        {
                            _largeView.setViewVisibility(_context.getResourceId("id.imgPlay"), View.GONE);
                            _largeView.setViewVisibility(_context.getResourceId("id.imgPause"), View.VISIBLE);
                        }

                        if(memCheck())
                        {
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(NOTIFICATION_ID, _notification);
                        }
                    }
                }
                catch (Exception ex)
                {
                    debug("ERROR: Updating Notification from onPrepared: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Reports the end of the pending seek in the direction recorded by seekTo(), then clears
     * _isSeeking so that the next seekTo() is accepted.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        debug("onSeekComplete");

        if(_isForwards)
        {
            dispatchEvent("SEEK_FORWARD_STOPPED");
        }
        else
        {
            dispatchEvent("SEEK_BACKWARD_STOPPED");
        }

        dispatchEvent("SEEK_STOPPED");

        _isSeeking = false;
    }

    /**
     * Reports the error codes together with the URL, resets the player to Idle, and returns true
     * so that MediaPlayer treats the error as handled and does not go on to call onCompletion().
     * Starting over requires play().
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        debug("onError");

        dispatchError("Error: " + what + " == " + extra + "URL: " + _url);

        try
        {
            player.reset();
        }
        catch(Exception ex)
        {
            debug(ex.getMessage());
        }

        // The player is Idle now: nothing is preparing, playing or buffering.
        _isPreparing = false;
        _isPlaying   = false;
        _isBuffering = false;

        return true;
    }

    /**
     * Tracks network stalls. At buffering start it reports BUFFERING. At buffering end it either
     * pauses the player, when a focus interruption is active, and marks it for resume on focus
     * gain, or reports PLAYING. Returning false tells MediaPlayer the info was not consumed.
     */
    @Override
    public boolean onInfo(MediaPlayer player, int state, int extra)
    {
        debug("onInfo");

        if(state == MediaPlayer.MEDIA_INFO_BUFFERING_START)
        {
            _isBuffering = true;

            dispatchEvent("STATUS_CHANGED", "BUFFERING");
            dispatchEvent("BUFFERING");
        }

        if(state == MediaPlayer.MEDIA_INFO_BUFFERING_END)
        {
            debug("Buffering ended");

            if(_isInterrupted)
            {
                debug("Setting doResume flag since we're done buffering");

                _doResume = true;
                _player.pause();
            }
            else
            {
                dispatchEvent("PLAYING");
                dispatchEvent("STATUS_CHANGED", "PLAYING");

                _isPlaying     = true;
                _isInterrupted = false;
                _isPaused      = false;
            }

            _isBuffering = false;
        }

        return false;
    }

    /**
     * Clears only _isPlaying and reports FINISHED; moving on to another track is up to the
     * extension.
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        debug("onCompletion");

        _isPlaying = false;

        dispatchEvent("FINISHED");
        dispatchEvent("STATUS_CHANGED", "FINISHED");
    }

    /**
     * Buffer percentage updates are received but ignored.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent)
    {

    }

    /**
     * Reacts to focus changes only while a player exists. On ducking it halves the volume. On
     * transient or permanent loss it records in _doResume whether playback was running, then
     * pauses. On gain it resumes when marked and restores the volume when it was ducked.
     */
    @Override
    public void onAudioFocusChange(int type)
    {
        debug("MediaService.onAudioFocusChange() - " + type);

        if(_player != null)
        {
            switch (type)
            {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lower the volume
                    debug("MediaService.onAudioFocusChange = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    try
                    {
                        if (_player.isPlaying())
                        {
                            // The volume is ducked, and restored on AUDIOFOCUS_GAIN, only if
                            // playback is running when ducking starts.
                            _raiseVolume = true;

                            // Halves both channels; the AUDIOFOCUS_GAIN branch sets them back to
                            // 1.0.
                            _player.setVolume(0.5f, 0.5f);
                        }
                        else
                        {
                            _raiseVolume = false;
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        dispatchError("Invalid Player State");

                        try
                        {
                            _player.reset();
                        }
                        catch (Exception ex)
                        {
                            debug("MediaService.resume() - " + ex.getMessage());
                        }
                    }
                    catch (Exception e)
                    {
                        dispatchError(e.getMessage());

                        try
                        {
                            _player.reset();
                        }
                        catch (Exception ex)
                        {
                            debug("MediaService.resume() - " + ex.getMessage());
                        }
                    }
                    break;
                // pause() sits in finally, so playback is paused even if isPlaying() throws and
                // the player is reset in the catch blocks.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pause
                    debug("MediaService.onAudioFocusChange = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :: " + _player.isPlaying());
                    try
                    {
                        _isInterrupted = true;

                        if (_player.isPlaying())
                        {
                            _doResume = true;
                        }
                        else
                        {
                            _doResume = false;
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        dispatchError("Invalid Player State");


                        try
                        {
                            _player.reset();
                        }
                        catch (Exception ex)
                        {
                            debug("MediaService.onAudioFocusChange() - " + ex.getMessage());
                        }
                    }
                    catch (Exception e)
                    {
                        dispatchError(e.getMessage());

                        try
                        {
                            _player.reset();
                        }
                        catch (Exception ex)
                        {
                            debug("MediaService.onAudioFocusChange() - " + ex.getMessage());
                        }
                    }
                    finally
                    {
                        // Pause playback
                        try
                        {
                            pause();
                        }
                        catch(Exception ex)
                        {
                            debug("MediaService.onAudioFocusChange() - " + ex.getMessage());
                        }
                    }

                    break;
                // Permanent loss is handled like a transient one: the player is paused, not
                // released, so a later AUDIOFOCUS_GAIN can still resume it.
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Stop playback??
                    debug("MediaService.onAudioFocusChange = AudioManager.AUDIOFOCUS_LOSS :: " + _player.isPlaying());
                    try
                    {
                        _isInterrupted = true;

                        if (_player.isPlaying())
                        {
                            _doResume = true;
                        }
                        else
                        {
                            _doResume = false;
                        }

                        // Pause playback
                        pause();
                    }
                    catch (Exception ex)
                    {
                        debug("ERROR: " + ex.getMessage());
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resume playback
                    debug("MediaService.onAudioFocusChange = AudioManager.AUDIOFOCUS_GAIN");

                    try
                    {
                        // resume() starts playback only when _isPaused is true; the pause() call
                        // made on focus loss is what sets it.
                        if (_doResume == true)
                        {
                            resume();
                            _doResume = false;
                            _isInterrupted = false;
                        }

                        if (_raiseVolume == true)
                        {
                            _player.setVolume(1.0f, 1.0f);
                            _raiseVolume = false;
                        }
                    }
                    catch (Exception ex)
                    {
                        debug("ERROR: " + ex.getMessage());
                    }

                    break;
            }
        }
    }

    /**
     * Used by the MediaService class to pass back an instance of itself.  (So we
     * can interact with it from the ANE.)
     */
    public class MediaBinder extends Binder
    {
        /**
         * Returns the running service itself, so that the bound client calls its public methods
         * directly.
         */
        public MediaService getService()
        {
            return MediaService.this;
        }
    }

    /** Called when service is started */
    @Override
    public void onCreate()
    {
        debug("onCreate");

        // AUDIO_BECOMING_NOISY reaches no manifest receiver from Android 8 on: it is registered here.
        registerReceiver(_headphonesReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }



    /** Called when service is ended */
    @Override
    public void onDestroy()
    {
        debug("onDestroy");

        // Pairs with the registration in onCreate(); unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(_headphonesReceiver);

        if(_player != null)
        {
            debug("Killing Player");

            try
            {
                _player.stop();
            }
            catch(IllegalStateException e)
            {
                // Idle after an error, or still preparing: there is nothing to stop.
                debug("onDestroy - " + e.getMessage());
            }
            _player.release();
            _player = null;

            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
        }

        if(MediaPlayerExtensionContext.NotificationService != null)
            MediaPlayerExtensionContext.NotificationService.stopSelf();
    }

    /** Called when the service is first bound to a client */
    @Override
    public IBinder onBind(Intent intent)
    {
        debug("onBind");

        _isBound = true;

        return _binder;
    }

    /** Called when the service is unbound from a client */
    @Override
    public boolean onUnbind(Intent intent)
    {
        debug("onUnbind");

        _isBound = false;



        try
        {
            this.stopSelf();
        }
        catch(Exception ex) {}

        Log.d("MediaPlayerANE", "Throwing Exit");
        dispatchEvent("EXIT");

        return super.onUnbind(intent);
    }

    /**
     * Returns false when the system reports less than 25 MB of free memory. availMem / 1048576 is
     * a long division, so the MB value is truncated: 26,214,399 bytes gives 24 and fails, while
     * 26,214,400 gives 25 and passes. Each failing call also removes the notification and sends
     * LOW_MEMORY again. Before Jelly Bean no check runs and the result is true.
     */
    private Boolean memCheck()
    {
        Boolean ret = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            double availableMemory = mi.availMem / 1048576L;
            debug("Available Memory: " + availableMemory);
            if (availableMemory < 25)
            {
                clearNotification();
                _notification = null;
                dispatchEvent("LOW_MEMORY");
                dispatchEvent("STATUS_CHANGED", "LOW_MEMORY");

                ret = false;
            }
        }

        return ret;
    }

    /**
     * Every event and error helper forwards only after init() has set the context, so events
     * raised earlier are dropped.
     */
    private void dispatchEvent(String evt)
    {
        if(_context!= null)
        {
            _context.dispatchEvent(evt);
        }
    }

    private void dispatchEvent(String evt, String msg)
    {
        if(_context!= null)
        {
            _context.dispatchEvent(evt, msg);
        }
    }

    private void dispatchError(String err)
    {
        if(_context!= null)
        {
            _context.dispatchError(err);
        }
    }

    /**
     * Logs only when the extension's static debug flag is on.
     */
    private void debug(String msg)
    {
        if(MediaPlayerExtensionContext.DebugEnabled)
            Log.d(MediaPlayerExtensionContext.TAG, "MediaService: " + msg);
    }
}
