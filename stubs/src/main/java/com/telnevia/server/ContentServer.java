// Stand-in for the app's content server (it cannot be had): a small HTTP server fed by content-server/data.json.
package com.telnevia.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The content server's HTTP API. Bodies are JSON in the field names of the app's models; a session
 * is sent as "Authorization: Bearer &lt;token&gt;"; errors are {"error": "..."} with 400, 401, 404
 * or 409. Addresses in the data ("/files/...", "/mixtape/...") are answered as absolute URLs on
 * the host the request was sent to.
 * <pre>
 * GET  /api/sections                    [{id, name, mixtapes: [mixtape]}]
 * GET  /api/sections/{id}/mixtapes      [mixtape]
 * GET  /api/mixtapes/{id}               mixtape, with its tracks
 * GET  /api/search?q=text               [mixtape] whose title or artists hold the text
 * GET  /api/mixtapes/{id}/comments      [comment], newest first
 * POST /api/mixtapes/{id}/comments      {text, reply_to (0: none)}, signed in: the new comment
 * POST /api/register                    {email, password, username?}: {token, user}
 * POST /api/login                       {email, password}: {token, user}
 * POST /api/login/facebook              {access_token, user_id}: {token, user} (the user is made
 *                                       on first use; the token is not checked with Facebook)
 * GET  /api/session                     signed in: {user}
 * POST /api/tracks/{id}/play            {track_id, plays}; also counts a listen of its mixtape
 * GET  /files/...                       cover images and audio files
 * </pre>
 * What is posted is kept in memory for as long as the server runs.
 */
public final class ContentServer {
  private static final Pattern SECTION_MIXTAPES = Pattern.compile("/api/sections/([^/]+)/mixtapes");
  private static final Pattern MIXTAPE = Pattern.compile("/api/mixtapes/(\\d+)");
  private static final Pattern COMMENTS = Pattern.compile("/api/mixtapes/(\\d+)/comments");
  private static final Pattern PLAY = Pattern.compile("/api/tracks/(\\d+)/play");
  private static final String[] URL_FIELDS = {"cover_front", "cover_front_large", "cover_front_medium",
      "media_url", "web_url", "purchase_link", "user_assets"};

  private final Gson gson = new Gson();
  private final JsonObject data;
  private final Map<String, Integer> sessions = new HashMap<>();
  private final HttpServer http;

  private ContentServer(int port) throws IOException {
    try (InputStream in = resource("data.json")) {
      data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
    http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    http.createContext("/", this::handle);
  }

  /** Starts a server on the port (0: any free one). */
  public static ContentServer start(int port) throws IOException {
    ContentServer server = new ContentServer(port);
    server.http.start();
    return server;
  }

  public int port() {
    return http.getAddress().getPort();
  }

  /** The base address the app's server_url setting takes. */
  public String url() {
    return "http://localhost:" + port() + "/";
  }

  public void stop() {
    http.stop(0);
  }

  public static void main(String[] args) throws IOException {
    ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Content server at " + server.url());
  }

  private static InputStream resource(String path) {
    return ContentServer.class.getResourceAsStream("/content-server/" + path);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      if (path.startsWith("/files/") && !path.contains("..")) {
        serveFile(exchange, path.substring(1));
        return;
      }
      JsonElement answer;
      synchronized (this) {
        answer = route(exchange, exchange.getRequestMethod(), path);
      }
      String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
      send(exchange, 200, gson.toJson(absolute(answer.deepCopy(), base)));
    } catch (ApiError e) {
      JsonObject error = new JsonObject();
      error.addProperty("error", e.getMessage());
      send(exchange, e.status, gson.toJson(error));
    } catch (RuntimeException e) {
      send(exchange, 400, "{\"error\":\"Bad request\"}");
    } finally {
      exchange.close();
    }
  }

  private JsonElement route(HttpExchange exchange, String method, String path) throws IOException {
    Matcher m;
    boolean get = method.equals("GET");
    if (get && path.equals("/api/sections")) return sections();
    if (get && (m = SECTION_MIXTAPES.matcher(path)).matches()) {
      for (JsonElement section : sections()) {
        if (section.getAsJsonObject().get("id").getAsString().equals(m.group(1))) {
          return section.getAsJsonObject().get("mixtapes");
        }
      }
      throw new ApiError(404, "No such section");
    }
    if (get && (m = MIXTAPE.matcher(path)).matches()) return mixtape(Integer.parseInt(m.group(1)));
    if (get && path.equals("/api/search")) return search(query(exchange, "q"));
    if ((m = COMMENTS.matcher(path)).matches()) {
      int mixtapeId = mixtape(Integer.parseInt(m.group(1))).get("id").getAsInt();
      return get ? comments(mixtapeId) : comment(mixtapeId, user(exchange), body(exchange));
    }
    if (method.equals("POST") && path.equals("/api/register")) return register(body(exchange));
    if (method.equals("POST") && path.equals("/api/login")) return login(body(exchange));
    if (method.equals("POST") && path.equals("/api/login/facebook")) return facebook(body(exchange));
    if (get && path.equals("/api/session")) {
      JsonObject session = new JsonObject();
      session.add("user", publicUser(user(exchange)));
      return session;
    }
    if (method.equals("POST") && (m = PLAY.matcher(path)).matches()) return play(Integer.parseInt(m.group(1)));
    throw new ApiError(404, "Not found");
  }

  private JsonArray sections() {
    JsonArray sections = new JsonArray();
    for (JsonElement stored : data.getAsJsonArray("sections")) {
      JsonObject section = stored.getAsJsonObject().deepCopy();
      JsonArray mixtapes = new JsonArray();
      for (JsonElement id : section.getAsJsonArray("mixtapes")) mixtapes.add(mixtape(id.getAsInt()));
      section.add("mixtapes", mixtapes);
      sections.add(section);
    }
    return sections;
  }

  private JsonObject mixtape(int id) {
    for (JsonElement mixtape : data.getAsJsonArray("mixtapes")) {
      if (mixtape.getAsJsonObject().get("id").getAsInt() == id) return mixtape.getAsJsonObject();
    }
    throw new ApiError(404, "No such mixtape");
  }

  private JsonArray search(String text) {
    JsonArray found = new JsonArray();
    String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    if (needle.isEmpty()) return found;
    for (JsonElement mixtape : data.getAsJsonArray("mixtapes")) {
      JsonObject item = mixtape.getAsJsonObject();
      String haystack = (item.get("title").getAsString() + " " + item.get("artists").getAsString()).toLowerCase(Locale.ROOT);
      if (haystack.contains(needle)) found.add(item);
    }
    return found;
  }

  private JsonArray comments(int mixtapeId) {
    JsonArray found = new JsonArray();
    JsonArray all = data.getAsJsonArray("comments");
    for (int i = all.size() - 1; i >= 0; i--) {
      if (all.get(i).getAsJsonObject().get("mixtape_id").getAsInt() == mixtapeId) found.add(all.get(i));
    }
    return found;
  }

  private JsonObject comment(int mixtapeId, JsonObject user, JsonObject body) {
    String text = string(body, "text");
    if (text.trim().isEmpty()) throw new ApiError(400, "A comment needs a text");
    long replyTo = body.has("reply_to") ? body.get("reply_to").getAsLong() : 0;
    JsonArray all = data.getAsJsonArray("comments");
    long id = 0;
    boolean replyFound = replyTo == 0;
    for (JsonElement c : all) {
      id = Math.max(id, c.getAsJsonObject().get("id").getAsLong());
      replyFound |= c.getAsJsonObject().get("id").getAsLong() == replyTo;
    }
    if (!replyFound) throw new ApiError(400, "No such comment to reply to");
    JsonObject comment = new JsonObject();
    comment.addProperty("id", id + 1);
    comment.addProperty("mixtape_id", mixtapeId);
    comment.addProperty("author", user.get("username").getAsString());
    comment.addProperty("text", text);
    comment.addProperty("reply_to", replyTo);
    comment.addProperty("created_at", System.currentTimeMillis() / 1000);
    all.add(comment);
    return comment;
  }

  private JsonObject register(JsonObject body) {
    String email = string(body, "email").trim();
    String password = string(body, "password");
    if (!email.contains("@") || password.isEmpty()) throw new ApiError(400, "An e-mail and a password are needed");
    if (userByEmail(email) != null) throw new ApiError(409, "This e-mail already has an account");
    String username = body.has("username") ? string(body, "username") : email.substring(0, email.indexOf('@'));
    return session(addUser(email, password, username));
  }

  private JsonObject login(JsonObject body) {
    JsonObject user = userByEmail(string(body, "email").trim());
    String password = string(body, "password");
    if (user == null || password.isEmpty() || !user.get("password").getAsString().equals(password)) {
      throw new ApiError(401, "Wrong e-mail or password");
    }
    return session(user);
  }

  private JsonObject facebook(JsonObject body) {
    String facebookId = string(body, "user_id");
    if (string(body, "access_token").isEmpty() || facebookId.isEmpty()) {
      throw new ApiError(400, "A Facebook token and user id are needed");
    }
    for (JsonElement u : data.getAsJsonArray("users")) {
      if (facebookId.equals(string(u.getAsJsonObject(), "facebook_id"))) return session(u.getAsJsonObject());
    }
    JsonObject user = addUser(facebookId + "@facebook.example", "", "facebook-" + facebookId);
    user.addProperty("facebook_id", facebookId);
    return session(user);
  }

  private JsonObject addUser(String email, String password, String username) {
    JsonArray users = data.getAsJsonArray("users");
    int id = 0;
    for (JsonElement u : users) id = Math.max(id, u.getAsJsonObject().get("id").getAsInt());
    JsonObject user = new JsonObject();
    user.addProperty("id", id + 1);
    user.addProperty("username", username);
    user.addProperty("email", email);
    user.addProperty("password", password);
    user.addProperty("registration_date", System.currentTimeMillis() / 1000);
    user.addProperty("user_assets", "/files/covers/user.png");
    users.add(user);
    return user;
  }

  private JsonObject session(JsonObject user) {
    String token = UUID.randomUUID().toString();
    sessions.put(token, user.get("id").getAsInt());
    JsonObject session = new JsonObject();
    session.addProperty("token", token);
    session.add("user", publicUser(user));
    return session;
  }

  private JsonObject user(HttpExchange exchange) {
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    Integer id = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
    if (id != null) {
      for (JsonElement u : data.getAsJsonArray("users")) {
        if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
      }
    }
    throw new ApiError(401, "Not signed in");
  }

  private JsonObject userByEmail(String email) {
    for (JsonElement u : data.getAsJsonArray("users")) {
      if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return u.getAsJsonObject();
    }
    return null;
  }

  private static JsonObject publicUser(JsonObject user) {
    JsonObject copy = user.deepCopy();
    copy.remove("password");
    return copy;
  }

  private JsonObject play(int trackId) {
    for (JsonElement m : data.getAsJsonArray("mixtapes")) {
      JsonObject mixtape = m.getAsJsonObject();
      for (JsonElement t : mixtape.getAsJsonArray("tracks")) {
        JsonObject track = t.getAsJsonObject();
        if (track.get("id").getAsInt() != trackId) continue;
        long plays = (track.has("plays") ? track.get("plays").getAsLong() : 0) + 1;
        track.addProperty("plays", plays);
        mixtape.addProperty("listens", mixtape.get("listens").getAsLong() + 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("track_id", trackId);
        answer.addProperty("plays", plays);
        return answer;
      }
    }
    throw new ApiError(404, "No such track");
  }

  /** Turns the stored "/..." addresses into absolute ones on base. */
  private static JsonElement absolute(JsonElement element, String base) {
    if (element.isJsonArray()) {
      for (JsonElement e : element.getAsJsonArray()) absolute(e, base);
    } else if (element.isJsonObject()) {
      JsonObject object = element.getAsJsonObject();
      for (String key : object.keySet()) absolute(object.get(key), base);
      for (String field : URL_FIELDS) {
        JsonElement value = object.get(field);
        if (value != null && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
          object.addProperty(field, base + value.getAsString());
        }
      }
    }
    return element;
  }

  private JsonObject body(HttpExchange exchange) throws IOException {
    JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
    return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
  }

  private static String string(JsonObject body, String field) {
    return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
  }

  private static String query(HttpExchange exchange, String name) {
    String query = exchange.getRequestURI().getQuery();
    if (query == null) return null;
    for (String pair : query.split("&")) {
      if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
    }
    return null;
  }

  private static void serveFile(HttpExchange exchange, String path) throws IOException {
    try (InputStream in = resource(path)) {
      if (in == null) {
        send(exchange, 404, "{\"error\":\"No such file\"}");
        return;
      }
      byte[] bytes = in.readAllBytes();
      exchange.getResponseHeaders().set("Content-Type",
          path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    }
  }

  private static void send(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static final class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
      super(message);
      this.status = status;
    }
  }
}
