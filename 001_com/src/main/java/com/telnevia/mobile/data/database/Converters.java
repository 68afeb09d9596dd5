/*
 * Turns objects into JSON text and parses Item or Playlist back from it. One shared Gson instance
 * does this for the favorites and playlists DAOs, which keep these objects in TEXT columns.
 */
package com.telnevia.mobile.data.database;

import com.google.gson.Gson;
import com.telnevia.mobile.data.model.Item;
import com.telnevia.mobile.data.model.Playlist;

/**
 * Turns the objects kept in TEXT columns (a favourite's Item, a stored Playlist) into JSON and back.
 */
public final class Converters {
  /**
   * Gson instances are thread-safe, so one instance serves every caller.
   */
  private static final Gson GSON = new Gson();

  private Converters() {
  }

  public static String toJson(Object value) {
    return GSON.toJson(value);
  }

  public static Item toItem(String json) {
    return GSON.fromJson(json, Item.class);
  }

  public static Playlist toPlaylist(String json) {
    return GSON.fromJson(json, Playlist.class);
  }
}
