/*
 * Fires the tracking pixel URLs of an ANA bid in the background and records each outcome as an
 * event. enqueueFireTracking packs the URLs, the bid as JSON and the ad unit id into an intent for
 * JobIntentService. onHandleWork unpacks them, and fireTrackingPixels issues one asynchronous GET
 * per URL on a shared OkHttpClient. Each unparsable URL, network failure or HTTP status becomes
 * one event through trackEvent, with the ad unit id as cohort. The client is built on first use
 * with a 10-second connect timeout and, when a user agent is stored in default shared preferences,
 * an interceptor that sets that header.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.eventtracker.EventTracker;

public class PixelService extends JobIntentService {
    private static final String ACTION_PIXEL = "ai.brireno.medialabads.action.PIXEL";
    private static final String EXTRA_URLS = "ai.brireno.medialabads.extra.URLS";
    private static final String EXTRA_BID = "ai.brireno.medialabads.extra.BID";
    private static final String EXTRA_AD_UNIT_ID = "ai.brireno.medialabads.extra.AD_UNIT_ID";
    /**
     * Static, so every work item reuses one client once getHttpClient has built it.
     */
    private static OkHttpClient httpClient = null;

    /**
     * Enqueues the given pixel URLs to be fired in the background.
     */
    static void enqueueFireTracking(@NonNull Context context, @NonNull String[] pixelUrls,
                                    final String adUnitId, @NonNull final AnaBid anaBid) {
        final Intent intent = new Intent(context, PixelService.class);
        intent.setAction(ACTION_PIXEL);
        intent.putExtra(EXTRA_URLS, pixelUrls);
        // The bid travels as its JSON string and is rebuilt with AnaBid.fromJson in onHandleWork.
        intent.putExtra(EXTRA_BID, anaBid.toJson());
        intent.putExtra(EXTRA_AD_UNIT_ID, adUnitId);

        for (final String url : pixelUrls) {
            AdLogger.verbose("PixelConnectionService", "PixelConnection - trying: " + url);
        }

        // JobIntentService requires the same job id on every enqueue for this service class.
        enqueueWork(context, PixelService.class,
                1300, intent);
    }

    /**
     * This will be executed on a background thread.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION_PIXEL.equals(intent.getAction())) {
            final String[] urls = intent.getStringArrayExtra(EXTRA_URLS);
            final AnaBid anaBid = AnaBid.fromJson(intent.getStringExtra(EXTRA_BID));
            final String adUnitId = intent.getStringExtra(EXTRA_AD_UNIT_ID);
            fireTrackingPixels(urls, adUnitId, anaBid);
        }
    }

    /**
     * Handle action in the provided background thread with the provided parameters.
     */
    private void fireTrackingPixels(final String[] urls, final String adUnitId, final AnaBid anaBid) {
        // Calls are queued with enqueue, so this returns before any pixel completes, and the
        // callbacks run on OkHttp threads.
        final OkHttpClient client = getHttpClient();
        for (final String url : urls) {
            // Empty URLs are skipped without an event.
            if (TextUtils.isEmpty(url)) {
                AdLogger.warn("PixelConnectionService", "fireTrackingPixels - empty url");
                continue;
            }

            final Request request;
            try {
                // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP
                // URL. That case is tracked with no response code, and the loop moves on.
                request = new Request.Builder().url(url).build();
            } catch (final Exception e) {
                AdLogger.warn("PixelConnectionService", "Invalid pixel - " + e.toString());
                trackEvent("ANA Invalid Pixel", adUnitId, anaBid, null);
                continue;
            }

            if (null != request) {
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull final Call call, @NonNull final IOException ex) {
                        // A network error has no HTTP status, so -1 is recorded as the code.
                        trackEvent("ANA Pixel Failure", adUnitId, anaBid, String.valueOf(-1));
                        AdLogger.warn("PixelConnectionService", "PixelConnection - ex: " + ex.getMessage());
                    }

                    @Override
                    public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
                        try {
                            final int code = response.code();
                            // Only 2xx counts as success. For example, 204 sends "ANA Pixel
                            // Success" with extra "204", and 404 sends "ANA Pixel Failure" with
                            // extra "404".
                            if (code >= 200 && code < 300) {
                                trackEvent("ANA Pixel Success", adUnitId, anaBid, String.valueOf(code));
                                AdLogger.debug("PixelConnectionService", "PixelConnection Success - url: " + call.request().url().toString() + " code: " + code);
                            } else {
                                trackEvent("ANA Pixel Failure", adUnitId, anaBid, String.valueOf(code));
                            }

                            AdLogger.debug("PixelConnectionService", "PixelConnection - url: " + call.request().url().toString() + " code: " + code);
                        } finally {
                            // Closing the body in finally releases the connection even if tracking
                            // throws.
                            final ResponseBody body = response.body();
                            if (body != null) {
                                body.close();
                            }
                        }
                    }
                });
            }
        }
    }

    private OkHttpClient getHttpClient() {
        // The preference is read only when the client is first built. A user agent stored later
        // does not reach the existing client.
        if (null == httpClient) {
            // User-Agent
            final String userAgent =
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("ai.brireno.medialabads.user_agent", null);
            AdLogger.debug("PixelConnectionService", "Creating new OkHttpClient with UA: " + userAgent);
            // Only the connect timeout is set (10000 ms); the other timeouts keep OkHttp's
            // defaults.
            final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS);
            if (null != userAgent) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(@NonNull final Chain chain) throws IOException {
                        // Replaces any User-Agent header on every request.
                        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
                    }
                });
            }
            httpClient = builder.build();
        }

        return httpClient;
    }

    /**
     * Parameters are object_type "ANA", then, when non-null, cohort, the bid's id, placement and
     * domain, extra (the response code) and extra_json. Every call in this class passes no extra
     * fields, so extra_json is never sent from here.
     */
    @SafeVarargs
    private final void trackEvent(final String eventName, final String cohort, final AnaBid anaBid,
                                  final String pixelResponseCode, final Pair<String, String>... extraFields) {
        // Initialised with the application context before every event so the tracker is ready on
        // the worker thread.
        EventTracker.getInstance().init(getApplicationContext());

        JSONObject json = null;
        if (null != extraFields && extraFields.length > 0) {
            json = new JSONObject();
            try {
                for (final Pair<String, String> jv : extraFields) {
                    if (null != jv) {
                        json.put(jv.first, jv.second);
                    }
                }
            } catch (final JSONException e) {
                AdLogger.warn("PixelConnectionService", e.toString());
            }
        }

        final List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("object_type", "ANA"));
        if (null != cohort) {
            params.add(new Pair<>("cohort", cohort));
        }

        if (null != anaBid) {
            params.add(new Pair<>("object_id", anaBid.getId()));
            params.add(new Pair<>("placement_id", anaBid.getPlacementId()));
            params.add(new Pair<>("domain", anaBid.getDomain()));
        }

        if (null != pixelResponseCode) {
            params.add(new Pair<>("extra", pixelResponseCode));
        }
        if (null != json) {
            params.add(new Pair<>("extra_json", json.toString()));
        }

        EventTracker.getInstance().trackEventWeaverOnly(eventName, params.toArray(new Pair[params.size()]));
    }
}
