/*
 * Parses config.json from the app's assets into a Config once, in the constructor; the object is
 * then read and changed in place. Gson matches field names to JSON keys exactly, so renaming a
 * field changes which key it reads. A missing key leaves its field null.
 */
package com.wellaren.manager;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The app's settings, read from assets/config.json when the app starts.
 */
public final class ConfigManager {

    public static final class Config {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, "#rrggbb". */
        public String ActionBarBgColor;
        public List<ForumModule> forumModules;
    }

    public static final class ForumModule {
        public long id;
        public String url;
    }

    public Config config;

    public ConfigManager(Context context) throws IOException {
        // Try-with-resources closes the reader, and with it the asset stream, even when parsing
        // throws.
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
            config = new Gson().fromJson(reader, Config.class);
        }
    }
}
