/*
 * Keys each value by account id in a private preferences file, so modules keep separate logins.
 * For example, module 1 uses "userName_1" and "password_1". Reads return null when nothing is
 * saved.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * The user name and password saved for each forum account, in SharedPreferences. A null value
 * clears the saved one.
 */
public final class ForumCredentials {
    private final SharedPreferences preferences;

    public ForumCredentials(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        return preferences.getString("userName_" + account.id, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.id, null);
    }

    public void setUserName(ForumAccount account, String userName) {
        // apply() updates memory at once and writes to disk in the background, so a read straight
        // after sees the new value.
        preferences.edit().putString("userName_" + account.id, userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.id, password).apply();
    }
}
