/*
 * Every write ends in putString or putBoolean. Objects and lists are stored as JSON strings under
 * their key, sharing one namespace with plain strings, and getString's "" default is what the
 * object readers see for a missing key.
 */
package com.ixleto.thunderacc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Key-value store on the app's default SharedPreferences. Objects and lists of objects are kept as
 * Gson JSON; a missing string reads as "".
 */
public class TinyDB {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putObject(String key, Object object) {
        putString(key, gson.toJson(object));
    }

    public Object getObject(String key, Class<?> classOfObject) {
        // A missing key reads as "", which Gson parses to null, so callers get null instead of an
        // exception.
        return gson.fromJson(getString(key), classOfObject);
    }

    /**
     * Each element is written by its runtime type. Reading it back needs the class because the
     * stored JSON carries no type names.
     */
    public void putListObject(String key, ArrayList<Object> objects) {
        putString(key, gson.toJson(objects));
    }

    public ArrayList<Object> getListObject(String key, Class<?> classOfObject) {
        ArrayList<Object> objects = new ArrayList<>();
        String json = getString(key);
        // A missing key gives an empty list. A stored value must be a JSON array, or
        // getAsJsonArray throws.
        if (!json.isEmpty()) {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement element : array) {
                objects.add(gson.fromJson(element, classOfObject));
            }
        }
        return objects;
    }
}
