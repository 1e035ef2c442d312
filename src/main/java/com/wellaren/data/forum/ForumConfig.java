/*
 * Values are kept as the strings the forum sends; ForumAccount treats only "1" as on.
 */
package com.wellaren.data.forum;

/**
 * The forum's feature flags, each "1" (on) or "0" (off).
 */
public final class ForumConfig {
    public String membersListEnabled;
    public String registrationEnabled;
    public String guestSearchEnabled;
    public String messageEnabled;
    public String conversationEnabled;
    public String guestAccessEnabled;
}
