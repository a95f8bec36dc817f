/*
 * Every call reads the stored JSON back through Gson into a LinkedHashMap, changes that map and
 * writes the whole entry again. Nothing is cached between calls, and the order of artcasts and of
 * their images survives each save.
 */
package com.tv.artcasttv.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saved playlists ("artcasts"): artcast name to image names, in the order they were added. Kept
 * as JSON under "CustomPlaylist" in the "customplaylist" preferences.
 */
public class DataHandler {

    /**
     * Set by the constructor and read by every static method, so a DataHandler must have been
     * created before any of them runs.
     */
    static Context mycontext;

    public DataHandler(Context context) {
        mycontext = context;
    }

    public static LinkedHashMap<String, ArrayList<String>> GetPlayList() {
        SharedPreferences sp = mycontext.getSharedPreferences("customplaylist", Context.MODE_PRIVATE);
        Type type = new TypeToken<LinkedHashMap<String, ArrayList<String>>>(){}.getType();
        // With nothing stored, the default "{}" parses to an empty map.
        return new Gson().fromJson(sp.getString("CustomPlaylist", "{}"), type);
    }

    /**
     * Returns the whole map, image lists included, not only the names.
     */
    public static Map<String, ArrayList<String>> GetPlayListKeys() {
        return GetPlayList();
    }

    // The artcast holding the image, or "" when none does.
    public static String GetPlayListName(String image) {
        for (Map.Entry<String, ArrayList<String>> entry : GetPlayList().entrySet()) {
            if (entry.getValue().contains(image)) {
                return entry.getKey();
            }
        }
        return "";
    }

    public static void ManagePlayList(String image, String name, boolean add) {
        LinkedHashMap<String, ArrayList<String>> pl = GetPlayList();
        ArrayList<String> images = pl.get(name);
        if (add) {
            if (images == null) {
                images = new ArrayList<String>();
                pl.put(name, images);
            }
            // An image already in the list is added again. The remove below drops only its first
            // copy, and an artcast emptied that way stays stored.
            images.add(image);
        } else if (images != null) {
            images.remove(image);
        }
        SavePlayList(pl);
    }

    public static void RemoveArtcast(String name) {
        LinkedHashMap<String, ArrayList<String>> pl = GetPlayList();
        pl.remove(name);
        SavePlayList(pl);
    }

    private static void SavePlayList(LinkedHashMap<String, ArrayList<String>> pl) {
        // commit writes at once, so the next GetPlayList sees the change.
        mycontext.getSharedPreferences("customplaylist", Context.MODE_PRIVATE).edit().putString("CustomPlaylist", new Gson().toJson(pl)).commit();
    }
}
