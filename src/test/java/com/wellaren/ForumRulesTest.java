/*
 * Unit tests of the rules beneath the screens: ForumAccount's flag and guest checks, ColorUtils'
 * contrast pick, and BackgroundTask's ordering and threads. They also cover ForumSessionStore's
 * handling of a refused sign-in and of a forum closed to guests.
 */
package com.wellaren;

import android.graphics.Color;
import android.os.Looper;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForumRulesTest extends ForumTest {

    @Test
    public void accountFlagsNeedAConfigAndGuestsNeedGuestAccess() {
        // The empty url is never requested, since these checks read only fields.
        ForumAccount account = new ForumAccount(1, "");
        assertFalse(account.isGuestSearchEnabled() || account.isMessageEnabled() || account.isConversationEnabled());
        // With no config, every flag is off and a guest counts as restricted.
        assertTrue(account.isGuestRestricted());

        account.config = new ForumConfig();
        account.config.guestSearchEnabled = account.config.messageEnabled = account.config.conversationEnabled = "1";
        account.config.guestAccessEnabled = "0";
        assertTrue(account.isGuestSearchEnabled() && account.isMessageEnabled() && account.isConversationEnabled());
        // Flags turned on do not admit a guest while guestAccessEnabled is "0".
        assertTrue(account.isGuestRestricted());
        account.user = new ForumUser();
        // A user lifts the restriction whatever the config says.
        assertFalse(account.isGuestRestricted());
        account.user = null;
        account.config.guestAccessEnabled = "1";
        assertFalse(account.isGuestRestricted());
    }

    @Test
    public void contrastColourIsWhiteOnDarkAndBlackOnLight() {
        // #3f51b5 weighs about 87, under 128, so white; #ffeb3b weighs about 221, so black.
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3f51b5")));
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.BLACK));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#ffeb3b")));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.WHITE));
    }

    /** Logs where each step runs; the first task's background work takes longer. */
    private static final class Recorder extends BackgroundTask {
        final List<String> log;
        final String name;

        Recorder(List<String> log, String name) {
            this.log = log;
            this.name = name;
        }

        protected void onPreExecute() {
            log.add(name + " pre");
        }

        protected Object doInBackground() {
            try {
                // Only the first task sleeps, so if the tasks ran on separate threads, the
                // second's background line would come first.
                Thread.sleep(name.equals("first") ? 50 : 0);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            // Records which thread ran the step, so a step run on the main thread shows up in the
            // log.
            log.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " background"));
            return name;
        }

        protected void onPostExecute(Object result) {
            log.add(result + (Looper.myLooper() == Looper.getMainLooper() ? " post" : " post off main"));
        }

        protected void onCancelled() {
        }
    }

    @Test
    public void backgroundTasksRunOneAfterAnotherThenFinish() throws Exception {
        // Synchronized because the background thread and the main thread both append to it.
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        Recorder first = new Recorder(log, "first");
        assertEquals(BackgroundTask.Status.PENDING, first.status);
        first.execute();
        // onPreExecute ran inside execute, on the calling thread, before any background work.
        assertEquals("[first pre]", log.toString());
        new Recorder(log, "second").execute();
        settle();
        assertEquals(BackgroundTask.Status.FINISHED, first.status);
        // The first task's onPostExecute may run before or after the second's background work.
        assertEquals("[first pre, second pre, first background]", log.subList(0, 3).toString());
        // "second post" is last because it follows its own background step. "first post" was
        // posted to the main looper earlier.
        assertTrue(log.containsAll(Arrays.asList("first post", "second background")));
        assertEquals("second post", log.get(5));
    }

    @Test
    public void storeRefusesAWrongPasswordAndAGuestOfAClosedForum() throws Exception {
        ForumSessionStore store = app.forumSessionStore;
        // No credentials are set yet, so signIn returns false without sending anything.
        assertFalse(store.signIn(1));
        store.setCredentials("alice", "wrong");
        assertFalse(store.signIn(1));
        // A refused sign-in leaves the account without a user.
        assertNull(account().user);

        // With guest access off on the server, the statistics call fails and carries the server's
        // message.
        server.config.put("guestAccessEnabled", "0");
        ForumSessionStore.ResultWrapper<?> result = store.getStatistics(1);
        assertFalse(result.success);
        assertEquals("Guests may not view the statistics", result.message);
    }
}
