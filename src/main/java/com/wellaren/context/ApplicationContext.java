/*
 * Builds the shared managers once at app start, in a fixed order. The config comes first because
 * the session store looks up module urls in it; the store and the saved credentials follow.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumCredentials;
import com.wellaren.manager.ForumSessionStore;

import java.io.IOException;

/**
 * The app's Application: holds the managers the screens share.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumSessionStore forumSessionStore;
    public ForumCredentials forumCredentials;

    @Override
    public void onCreate() {
        super.onCreate();
        // A missing or unreadable config.json fails app start with an unchecked exception.
        try {
            configManager = new ConfigManager(this);
        } catch (IOException ex) {
            // The app can't run without its settings.
            throw new IllegalStateException(ex);
        }
        forumSessionStore = new ForumSessionStore(configManager);
        forumCredentials = new ForumCredentials(this);
    }
}
