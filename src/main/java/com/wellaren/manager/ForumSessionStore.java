/*
 * Keeps one ForumAccount per module id and runs every forum call through request, which sends the
 * account's cookie and stores any new one. A caller sets credentials first. signIn then posts
 * them, and later calls travel on the session cookie it gets back; signOut drops that cookie.
 * loadConfig, signIn and getStatistics pass IOException on to the caller, while signOut logs it
 * and reports false.
 */
package com.wellaren.manager;

import com.google.gson.Gson;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.data.forum.StatisticsData;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum accounts of the app's forum modules and their sessions. Speaks the forum's JSON over
 * HTTP protocol at each module's url; the session is kept by cookie.
 */
public final class ForumSessionStore {

    /**
     * The outcome of a request: success on a 200, with its data, or the server's message.
     */
    public static final class ResultWrapper<T> {
        /**
         * True only for status 200; any other code, even another 2xx, counts as failure.
         */
        public boolean success;
        /**
         * Null whenever success is false.
         */
        public T data;
        /**
         * Set only on failure, from the error body's "message" key, and null when that body is
         * absent.
         */
        public String message;
    }

    private final ConfigManager configManager;
    /**
     * Filled lazily by getAccount and guarded by its lock.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    private final Gson gson = new Gson();

    /** The credentials signIn uses. */
    public String userName;
    public String password;

    public ForumSessionStore(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * The module's account, made from the app config on first use and the same object after.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            // An id not in the config leaves account null, and null is returned. With duplicate
            // ids, the last match is the one stored and returned.
            for (ConfigManager.ForumModule module : configManager.config.forumModules) {
                if (module.id == moduleId) {
                    account = new ForumAccount(module.id, module.url);
                    accounts.put(moduleId, account);
                }
            }
        }
        return account;
    }

    public boolean hasCredentials() {
        // Empty strings count as credentials; only null means missing.
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException {
        ForumAccount account = getAccount(moduleId);
        // A failed request yields null data, so a failure also clears any config loaded earlier
        // and turns every flag off.
        account.config = request(account, "/config", null, ForumConfig.class).data;
    }

    /**
     * Signs in with the stored credentials and keeps the user and session. Without credentials it
     * returns false and sends nothing.
     */
    public boolean signIn(long moduleId) throws IOException {
        if (!hasCredentials()) return false;
        ForumAccount account = getAccount(moduleId);
        // Form encoding keeps separators in the values from splitting the form. For example, "a
        // b&c" becomes "a+b%26c".
        String form = "username=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        ResultWrapper<ForumUser> result = request(account, "/login", form, ForumUser.class);
        // On failure, account.user keeps whatever it held.
        if (result.success) account.user = result.data;
        return result.success;
    }

    /**
     * Ends the server session and forgets the cookie. False when the server did not end it.
     */
    public boolean signOut(long moduleId) {
        ForumAccount account = getAccount(moduleId);
        try {
            // An empty form still makes this a POST, sent with no body.
            return request(account, "/logout", "", Object.class).success;
        } catch (IOException ex) {
            ErrorLogger.log(ex);
            return false;
        } finally {
            // Runs on success, failure and exception alike, so the next call goes without the old
            // session.
            account.cookie = null;
        }
    }

    public ResultWrapper<StatisticsData> getStatistics(long moduleId) throws IOException {
        return request(getAccount(moduleId), "/statistics", null, StatisticsData.class);
    }

    /**
     * GETs the path, or POSTs the form when there is one. The account's cookie goes along, and a
     * cookie the server sets is kept.
     */
    private <T> ResultWrapper<T> request(ForumAccount account, String path, String form, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(account.url + path).openConnection();
        try {
            if (account.cookie != null) connection.setRequestProperty("Cookie", account.cookie);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }

            ResultWrapper<T> result = new ResultWrapper<T>();
            result.success = connection.getResponseCode() == 200;
            String cookie = connection.getHeaderField("Set-Cookie");
            // Keeps only the name=value part, so "sid=abc; Path=/" becomes "sid=abc". A response
            // without Set-Cookie leaves the stored cookie as it was.
            if (cookie != null) account.cookie = cookie.split(";")[0];

            // The error stream can be null when the server sent no body; then data and message
            // both stay null.
            InputStream in = result.success ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, "UTF-8")) {
                    if (result.success) {
                        result.data = gson.fromJson(reader, type);
                    } else {
                        // The error body is read as a ResultWrapper only to pick out its message
                        // field.
                        ResultWrapper<?> error = gson.fromJson(reader, ResultWrapper.class);
                        if (error != null) result.message = error.message;
                    }
                }
            }
            return result;
        } finally {
            // Releases the connection whether the call returned or threw.
            connection.disconnect();
        }
    }
}
