package ai.brireno.medialabauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.MissingResourceException;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrireNoAuth {

    private static final String TAG = "BrireNoAuth";
    /**
     * Eager singleton, so every caller shares one auth state and one listener list.
     */
    private static final BrireNoAuth instance = new BrireNoAuth();

    private WeakReference<Context> contextRef;
    private boolean initialized;
    private boolean sessionStarted;
    private CopyOnWriteArrayList<BrireNoAuthListener> listeners = new CopyOnWriteArrayList<BrireNoAuthListener>();

    private AuthClient client;
    private BrireNoUser currentUser;
    private Exception lastError;
    private String uid;
    private String sessionToken;

    private String appsFlyerId;
    private String advertisingId;

    private AuthClient.Callback authCallback = new AuthClient.Callback() {

        @Override
        public void onUIDReady(String uid) {
            Logger.debug(TAG, "onUIDReady");
            BrireNoAuth.this.uid = uid;
        }

        @Override
        public void onSessionTokenReady(String token) {
            Logger.debug(TAG, "onSessionTokenReady");
            BrireNoAuth.this.sessionToken = token;

        }

        @Override
        public void onAuthCompleted(boolean isNewUser) {
            // Holds the singleton's lock so that lastError and currentUser change together with
            // respect to the synchronized public methods.
            synchronized (BrireNoAuth.this) {
                Logger.debug(TAG, "onAuthCompleted - isNewUser: " + isNewUser);

                BrireNoAuth.this.lastError = null;
                // Uses whatever uid and sessionToken onUIDReady and onSessionTokenReady stored
                // last. A null there ends up in the user object.
                BrireNoAuth.this.currentUser = new BrireNoUser(uid, sessionToken, isNewUser);

                Log.i(TAG, "Found user: uid: " + uid);

                notifyUserReady();
                // If user has AppsFlyer or Advertising Id waiting to be updated
                if (appsFlyerId != null) {
                    setAppsFlyerId(appsFlyerId);
                }
                if (advertisingId != null) {
                    setAdvertisingId(advertisingId);
                }
            }
        }

        @Override
        public void onAuthFailed(final AuthException error) {
            synchronized (BrireNoAuth.this) {
                Logger.debug(TAG, "onAuthFailed");
                BrireNoAuth.this.lastError = error;
                // A later startSession may try again.
                BrireNoAuth.this.sessionStarted = false;

                // Listeners hear about the error on the main thread, while lastError is already
                // set for startSessionSync to throw.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (BrireNoAuthListener listener : listeners) {
                            listener.onError(error);
                        }
                    }
                });
                Logger.info(TAG, "Failed");
            }
        }

        @SafeVarargs
        @Override
        public final void onEvent(String event, Pair<String, String>... params) {
            // Unlike onUserReady and onError, events reach listeners on the calling thread.
            for (BrireNoAuthListener listener : BrireNoAuth.this.listeners) {
                listener.onEvent(event, params);
            }
        }
    };

    private BrireNoAuth() {
    }

    /**
     *
     * @return instance of BrireNoAuth singleton
     */
    public static BrireNoAuth getInstance() {
        return instance;
    }

    /**
     * Adds a BrireNoAuthListener
     * it can be called without calling startSession
     *
     * if a user is already available, it is passed to the listener right away
     * @param listener Object that implements BrireNoAuthListener
     */
    public synchronized void addAuthListener(BrireNoAuthListener listener) {
        Logger.debug(TAG, "addAuthListener");
        listeners.add(listener);
        // The listener gets the existing user right away, on the caller's thread and while the
        // lock is held.
        if (currentUser != null) {
            Logger.debug(TAG, "addAuthListener - mUser already exists");
            // No need to call startSession if there's already a user
            listener.onUserReady(currentUser);
        }
    }

    /**
     * Get the current user object synchronously
     * It returns the previously authenticated user and null if authentication failed/not started
     * @return current user object
     */
    public synchronized BrireNoUser getCurrentUser() {
        ensureInitialized();
        Logger.debug(TAG, "getCurrentUser");
        // It may load the cached user and also sets uid from it.
        if (currentUser == null) {
            // try restoring a previous user
            currentUser = client.loadCachedUser();
        }
        if (currentUser != null) {
            uid = currentUser.getUid();
        }
        return currentUser;
    }

    /**
     * Get the current user id synchronously
     * It returns the uid of the current session, or the stored id if there is none
     * @return current user id
     */
    public String getUid() {
        ensureInitialized();
        Logger.debug(TAG, "getUid");

        // Before any user is known, this falls back to the id kept by AuthStore.
        if (uid == null) {
            return AuthStore.getStoredId();
        }

        return uid;
    }

    /**
     * Initialize The BrireNo Auth Module
     * @param context Android context
     */
    public synchronized void initialize(final Context context) {
        Log.v(TAG, "Initializing v1.2.0");

        if (initialized) {
            Log.i(TAG, "Already initialized");
            return;
        }
        // This flag is set before the checks below, so any later call returns early even if a
        // check throws.
        initialized = true;
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        // The application context is held weakly. If it is collected, main-thread posts from a
        // background thread are dropped.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        // Only checks that both string resources exist. An id of 0 means a resource is missing,
        // and initialization throws.
        int brireno_c1_resource = getContext().getResources().getIdentifier("brireno_c1", "string",
                context.getPackageName());
        if (brireno_c1_resource == 0) {
            throw new MissingResourceException("Resource brireno_c1 not found.", "String", "brireno_c1");
        }

        int brireno_c2_resource = getContext().getResources().getIdentifier("brireno_c2", "string",
                context.getPackageName());
        if (brireno_c2_resource == 0) {
            throw new MissingResourceException("Resource brireno_c2 not found.", "String", "brireno_c2");
        }

        AuthStore.restore(context);
        AuthStore.prepare(context);
        createClient(context);
    }

    /**
     * Forces fetching a fresh session token
     *
     * it returns the current user
     *
     * This function is blocking and needs to be called from another thread
     */
    public synchronized BrireNoUser refreshToken() {
        ensureInitialized();
        ensureNotMainThread();
        Logger.debug(TAG, "refreshToken");

        String token = client.fetchSessionToken();
        // The user is rebuilt with isNewUser false and the current uid field, which stays null if
        // no user was ever set.
        currentUser = new BrireNoUser(uid, token, false);
        return currentUser;
    }

    /**
     * Forces fetching a fresh session token aynchronously
     * See refreshToken for details
     */
    public synchronized void refreshTokenAsync() {
        Logger.debug(TAG, "refreshTokenAsync");
        ensureInitialized();

        client.refreshAsync();
    }

    /**
     * Removes a BrireNoAuthListener
     * @param listener Object that implements BrireNoAuthListener
     */
    public synchronized void removeAuthListener(BrireNoAuthListener listener) {
        Logger.debug(TAG, "removeAuthListener");

        listeners.remove(listener);
    }

    public void setAdvertisingId(String advertisingId) {
        // Null is ignored and does not clear an id already waiting. With no user, only the latest
        // id is kept for onAuthCompleted.
        if (advertisingId == null) {
            Log.e(TAG, "Advertising id can't be null");
            return;
        }

        ensureInitialized();
        if (getCurrentUser() == null) {
            Log.e(TAG, "User not ready for update");
            this.advertisingId = advertisingId;
        } else {
            this.advertisingId = null;
            client.updateAdvertisingId(advertisingId);
        }
    }

    public void setAppsFlyerId(String appsFlyerId) {
        if (appsFlyerId == null) {
            Log.e(TAG, "AppsFyler id can't be null");
            return;
        }

        ensureInitialized();
        if (getCurrentUser() == null) {
            Log.e(TAG, "User not ready for update");
            this.appsFlyerId = appsFlyerId;
        } else {
            this.appsFlyerId = null;
            client.updateAppsFlyerId(appsFlyerId);
        }
    }

    /**
     * Starts a user session or returns an existing one
     * It returns the user once it's available
     *
     * It should be called once and it will start the authentication process
     *
     * This function is blocking and needs to be called from another thread
     * @return current user object
     * @throws Exception the error of a failed authentication
     */
    public synchronized BrireNoUser startSessionSync() throws Exception {
        Logger.debug(TAG, "startSessionSync");
        // If a session was started but no user exists yet, authentication runs again on this
        // thread.
        if (sessionStarted) {
            Log.d(TAG, "Session already started");
            if (currentUser != null) {
                return currentUser;
            }
        }
        ensureInitialized();
        ensureNotMainThread();
        sessionStarted = true;
        // authenticate on the calling thread, blocking until auth is complete
        startAuth();
        // lastError comes from onAuthFailed. onAuthCompleted resets it to null, so a stale error
        // is cleared by a later success.
        if (lastError != null) {
            throw lastError;
        }
        Logger.debug(TAG, "startSessionSync - done");

        return currentUser;
    }

    /**
     * Adds the listener and starts a user session
     * the user is delivered through listeners
     * @param listener Object that implements BrireNoAuthListener
     */
    public synchronized void startSession(BrireNoAuthListener listener) {
        Logger.debug(TAG, "startSession");
        addAuthListener(listener);
        startSession();
    }

    /**
     * Starts a session using a new thread and return the user using listeners
     */
    public synchronized void startSession() {
        ensureInitialized();
        Logger.debug(TAG, "startSession");
        // Repeat calls start no second authentication unless the last one failed. They only notify
        // listeners again if a user exists.
        if (sessionStarted) {
            Log.e(TAG, "Session already started");
            if (currentUser != null) {
                notifyUserReady();
            }
            // if a session is already in progress then return, users will be notified as things evolve
            return;
        }

        // Make sure that startSession is called once per application
        sessionStarted = true;
        if (listeners.size() == 0) {
            Log.e(TAG, "There's no BrireNoAuthListener, use addAuthListener");
        }

        // use a cached user if there is one, otherwise authenticate on a new thread
        BrireNoUser restoredUser = client.loadCachedUser();
        if (restoredUser != null) {
            Logger.debug(TAG, "Returning existing user");
            currentUser = restoredUser;
            uid = restoredUser.getUid();
            notifyUserReady();
        } else {
            // startSession returns immediately, and results reach listeners through authCallback.
            Thread authThread = new Thread() {
                @Override
                public void run() {
                    startAuth();
                }
            };
            authThread.start();
        }
    }

    private void createClient(Context context) {
        String appPackage = context.getPackageName();
        // The literal text "null" is sent when the package info can't be read.
        String appVersion = "null";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (pInfo != null) {
                    appVersion = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(TAG, e.toString());
            }
        }
        client = new AuthClient(appPackage, appVersion, authCallback, context);
    }

    /**
     * Reads currentUser when the runnable executes, not when this method is called.
     */
    private void notifyUserReady() {
        Logger.debug(TAG, "notifyUserReady");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (BrireNoAuthListener listener : listeners) {
                    listener.onUserReady(currentUser);
                }
            }
        });
    }

    private void ensureNotMainThread() {
        if (ThreadUtils.isMainThread()) {
            throw new IllegalThreadStateException("This can't be called from the main thread");
        }
    }

    private void ensureInitialized() {

        if (!initialized) {
            throw new IllegalStateException("Call initialize() first");
        }
    }

    private Context getContext() {
        return contextRef.get();
    }

    /**
     * Do the actual authentication process
     */
    private void startAuth() {
        Logger.debug(TAG, "startAuth");
        long startTimeAuth = System.nanoTime();
        Logger.debug("Startup Time Tracking", "Start tracking network startup time");
        client.authenticate();
        String storedId = AuthStore.getStoredId();
        // The duration event is sent only if authentication left a stored id.
        if (!TextUtils.isEmpty(storedId)) {
            long endTimeAuth = System.nanoTime();
            // Converts nanoseconds to milliseconds, e.g. 1,500,000,000 ns becomes 1500.
            long durationAuth = (endTimeAuth - startTimeAuth) / 1000 / 1000;

            Logger.debug("Startup Time Tracking", "Tracking network startup time: " + String.valueOf(durationAuth));
            // Listeners get this event on the thread that ran startAuth, which is not the main
            // thread when it is called from startSession.
            for (BrireNoAuthListener listener : this.listeners) {

                listener.onEvent("Auth startup duration", EventParams.of(new Pair<>("duration", String.valueOf(durationAuth))));
            }
        }
    }

    private void runOnMainThread(Runnable runnable) {
        Context context = getContext();
        // start auth notifications on the main thread
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            runnable.run();
        } else if (context != null) {
            new Handler(context.getMainLooper()).post(runnable);
        }
    }
}
