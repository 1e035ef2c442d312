/*
 * Shared mutable state for one module: the session store fills config, user and cookie, and the
 * flag methods read config. Each flag is on only for the exact string "1"; a null config, a null
 * flag or any other value means off.
 */
package com.wellaren.data.forum;

/**
 * One forum module: its address, the forum's config once loaded, and the signed-in user and
 * session cookie, if any.
 */
public final class ForumAccount {
    public final long id;
    public final String url;
    public ForumConfig config;
    public ForumUser user;
    public String cookie;

    public ForumAccount(long id, String url) {
        this.id = id;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    /**
     * A guest on a forum that admits no guests.
     */
    public boolean isGuestRestricted() {
        // Example: with no config this gives true; with guestAccessEnabled "1" and no user it
        // gives false.
        return !isSignedIn() && (config == null || !"1".equals(config.guestAccessEnabled));
    }
}
