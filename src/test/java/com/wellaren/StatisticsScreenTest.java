package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.amouch.smart.koora.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsScreenTest extends ForumTest {

    private ForumStatisticsActivity startStatistics() throws InterruptedException {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void showsTheReportedFiguresInOrder() throws Exception {
        ForumStatisticsActivity activity = startStatistics();
        ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        // The stub forum doesn't report guests online, so that row is left out.
        assertEquals("Statistics\nThreads\n3\nPosts\n6\nMembers\n4\nActive members\n3\nMembers online\n0\n", text(card));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        tapRow(card, "Posts");
        assertEquals("6", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedGuestSeesTheEmptyViewAndMessageUntilRefresh() throws Exception {
        server.config.put("guestAccessEnabled", "0");
        ForumStatisticsActivity activity = startStatistics();
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Guests may not view the statistics", ShadowToast.getTextOfLatestToast());

        server.config.put("guestAccessEnabled", "1");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    private static int icon(Activity activity, int item) {
        Menu menu = menu(activity.getWindow().getDecorView());
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void actionBarIconsContrastWithTheBarColour() throws Exception {
        app.configManager.config.ActionBarBgColor = "#fafafa";
        assertEquals(R.drawable.ic_refresh_black_24dp, icon(startStatistics(), R.id.menu_refresh));

        app.configManager.config.ActionBarBgColor = "#3f51b5";
        saveCredentials("alice", "alice-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(main, R.id.menu_refresh));
        assertEquals(R.drawable.ic_search_white_24dp, icon(main, R.id.menu_search));
    }
}
