/*
 * Filled from the forum's sign-in response and kept on the account.
 */
package com.wellaren.data.forum;

/**
 * The signed-in member.
 */
public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
