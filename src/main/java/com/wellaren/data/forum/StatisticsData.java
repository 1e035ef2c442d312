/*
 * Boxed so an absent figure stays null; unboxing it, as an int cast does, throws.
 */
package com.wellaren.data.forum;

/**
 * The forum's figures; one the forum does not report stays null.
 */
public final class StatisticsData {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
