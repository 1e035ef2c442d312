package com.wellaren;

import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app against the stub forum on a free port of this machine, one server per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startForum() throws Exception {
        server = ForumServer.start(0, Paths.get("stubs/forumserver/forum.json"));
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.configManager.config.forumModules.get(0).url = server.url();
    }

    @After
    public void stopForum() {
        server.stop();
    }

    protected ForumAccount account() {
        return app.forumSessionStore.getAccount(1);
    }

    protected void saveCredentials(String userName, String password) {
        app.forumCredentials.setUserName(account(), userName);
        app.forumCredentials.setPassword(account(), password);
    }

    /** Waits until every background task started so far has run its onPostExecute. */
    protected static void settle() throws InterruptedException {
        final boolean[] done = {false};
        new BackgroundTask() {
            protected void onPreExecute() {
            }

            protected Object doInBackground() {
                return null;
            }

            protected void onPostExecute(Object result) {
                done[0] = true;
            }

            protected void onCancelled() {
            }
        }.execute();
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The visible text under the view, one line each. */
    protected static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Clicks the row of the card whose label is the given text. */
    protected static void tapRow(ViewGroup card, String label) {
        for (int i = 0; i < card.getChildCount(); i++) {
            if (text(card.getChildAt(i)).startsWith(label + "\n")) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in\n" + text(card));
    }

    /** The options menu the action bar shows. */
    protected static Menu menu(View view) {
        if (view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = menu(((ViewGroup) view).getChildAt(i));
                if (menu != null) return menu;
            }
        }
        return null;
    }
}
