// Stand-in for the audio-ad server (VAST getAd), which cannot be had here: answers getAd from ad.properties.
package com.velvinor.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small HTTP server in the ad server's place. GET /vast/getAd answers with a VAST document for the ad in
 * ad.properties, built for the request's apiKey (403 without one), with a cookie for a new visitor; its
 * impression and tracking URLs point back at /track here, and its media, images and click-through page are
 * the files beside ad.properties, served by path. Every getAd and tracking hit is recorded and printed.
 * <p>usage: AdServer [port] (any free port unless given); it points the ad SDK in its own JVM at itself.
 */
public class AdServer {
    private static final String FILES = "/com/velvinor/adserver";
    /**
     * The reply to getAd: 1 ad id, 2 advertiser, 3 tracking URL less its event, 4 duration, 5 media type,
     * 6 this server, 7 media, 8 and 9 banner width and height, 10 banner image, 11 click-through.
     */
    private static final String VAST = """
            <?xml version="1.0" encoding="UTF-8"?>
            <VAST version="2.0">
            <Ad id="%1$s"><InLine>
            <AdSystem>stand-in</AdSystem>
            <Advertiser>%2$s</Advertiser>
            <Impression>%3$simpression</Impression>
            <Creatives>
            <Creative><Linear>
            <Duration>%4$s</Duration>
            <TrackingEvents>
            <Tracking event="start">%3$sstart</Tracking>
            <Tracking event="firstQuartile">%3$sfirstQuartile</Tracking>
            <Tracking event="midpoint">%3$smidpoint</Tracking>
            <Tracking event="thirdQuartile">%3$sthirdQuartile</Tracking>
            <Tracking event="complete">%3$scomplete</Tracking>
            </TrackingEvents>
            <MediaFiles><MediaFile delivery="progressive" type="%5$s">%6$s%7$s</MediaFile></MediaFiles>
            </Linear></Creative>
            <Creative><CompanionAds>
            <Companion width="%8$s" height="%9$s">
            <StaticResource creativeType="image/png">%6$s%10$s</StaticResource>
            <CompanionClickThrough>%6$s%11$s</CompanionClickThrough>
            </Companion>
            </CompanionAds></Creative>
            </Creatives>
            </InLine></Ad>
            </VAST>
            """;

    /** Each getAd ("getAd " + query + " cookie=...") and tracking hit ("start ad=42 apiKey=..."), in order. */
    public final List<String> hits = new CopyOnWriteArrayList<>();
    private final Properties ad = new Properties();
    private final AtomicInteger visitors = new AtomicInteger();
    private final HttpServer server;

    public AdServer(int port) throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream(FILES + "/ad.properties")) {
            ad.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/vast/getAd", this::getAd);
        server.createContext("/track", this::track);
        server.createContext("/", this::file);
        server.start();
    }

    /** Starts a server and points the ad SDK in this JVM at it: system properties velvinor.adserver and .images. */
    public static AdServer start(int port) throws IOException {
        AdServer server = new AdServer(port);
        System.setProperty("velvinor.adserver", server.url());
        System.setProperty("velvinor.images", server.url());
        return server;
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void getAd(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        record("getAd " + exchange.getRequestURI().getRawQuery() + " cookie=" + cookie);
        String key = query.getOrDefault("apiKey", "");
        if (key.isEmpty()) {
            reply(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        if (cookie == null || !cookie.contains("mxb=")) {
            exchange.getResponseHeaders().add("Set-Cookie", "mxb=" + visitors.incrementAndGet() + "; Path=/");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String track = base + "/track?ad=" + ad.getProperty("id") + "&amp;apiKey="
                + xml(URLEncoder.encode(key, StandardCharsets.UTF_8)) + "&amp;event=";
        String vast = String.format(VAST, ad.getProperty("id"), xml(ad.getProperty("advertiser")), track,
                ad.getProperty("duration"), ad.getProperty("media.type"), base, ad.getProperty("media"),
                ad.getProperty("companion.width"), ad.getProperty("companion.height"),
                ad.getProperty("companion.image"), ad.getProperty("companion.clickThrough"));
        reply(exchange, 200, "application/xml", vast.getBytes(StandardCharsets.UTF_8));
    }

    private void track(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        record(query.get("event") + " ad=" + query.get("ad") + " apiKey=" + query.get("apiKey"));
        reply(exchange, 200, "text/plain", new byte[0]);
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream in = path.contains("..") || path.endsWith(".properties") ? null
                : AdServer.class.getResourceAsStream(FILES + path);
        if (in == null) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try (in) {
            reply(exchange, 200, URLConnection.guessContentTypeFromName(path), in.readAllBytes());
        }
    }

    private void record(String hit) {
        hits.add(hit);
        System.out.println("adserver " + hit);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ad server at " + server.url());
    }
}
