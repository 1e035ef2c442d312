/*
 * Robolectric tests of the account screen against the forum server that the ForumTest base
 * provides. They start MainActivity, read the account and forum cards as text, and check which
 * rows, screens and menu items each sign-in state produces. This includes a full sign-in through
 * ForumSignInActivity and a sign-out through its dialog. Every started screen must carry module id
 * 1, the first configured module here.
 */
package com.wellaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amouch.smart.koora.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreenTest extends ForumTest {

    private MainActivity startMain() throws InterruptedException {
        // setup() takes the activity through create, start and resume to a visible window. The
        // cards and menu are read only after settle() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static String card(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static ViewGroup accountCard(Activity activity) {
        return activity.findViewById(R.id.card_account);
    }

    private Intent assertStarted(Class<?> screen) {
        // Robolectric records plain startActivity calls on the application's shadow and for-result
        // calls on the activity's shadow. Each read takes the next recorded intent, so checks must
        // follow the order of the taps.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    private static void assertStartedForResult(Activity activity, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void guestSeesSignInAndSignUpWithoutSearch() throws Exception {
        MainActivity activity = startMain();
        // A guest gets only the Sign in and Sign up rows, and the forum card lacks the People row
        // a member sees.
        assertEquals("Account\nSign in\n\nSign up\n\n", card(activity, R.id.card_account));
        assertEquals("Forum\nStatistics\n\n", card(activity, R.id.card_forum));
        assertFalse(menu(activity.getWindow().getDecorView()).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void savedCredentialsSignInOnDarkLayout() throws Exception {
        // Set before the activity is built, so the layout choice sees it.
        app.configManager.config.PrimaryBgColor = "DARK";
        saveCredentials("alice", "alice-pass");
        MainActivity activity = startMain();
        assertEquals("alice\nMessages\n\nConversations\n\nProfile\n\nSign out\n\n", card(activity, R.id.card_account));
        assertEquals("Forum\nPeople\n\nStatistics\n\n", card(activity, R.id.card_forum));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child carries the dark theme's background colour.
        assertEquals(activity.getColor(R.color.theme_dark_background), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void rowTapsOpenTheirScreens() throws Exception {
        MainActivity guest = startMain();
        tapRow(accountCard(guest), "Sign in");
        // Codes 3 and 7 are the ones MainActivity's onActivityResult reloads the cards for.
        assertStartedForResult(guest, ForumSignInActivity.class, 3);
        tapRow(accountCard(guest), "Sign up");
        assertStartedForResult(guest, ForumSignUpActivity.class, 7);

        // Saved before a second activity starts, so that activity's first load shows the member
        // rows.
        saveCredentials("alice", "alice-pass");
        MainActivity member = startMain();
        tapRow(accountCard(member), "Messages");
        assertStarted(ForumMessageActivity.class);
        tapRow(accountCard(member), "Conversations");
        assertStarted(ForumConversationActivity.class);
        tapRow(accountCard(member), "Profile");
        Intent profile = assertStarted(ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile intent carries the signed-in member's name and id.
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
        tapRow(member.findViewById(R.id.card_forum), "People");
        assertStarted(ForumPeopleActivity.class);
        tapRow(member.findViewById(R.id.card_forum), "Statistics");
        assertStarted(ForumStatisticsActivity.class);
    }

    @Test
    public void signInThroughItsScreenThenSignOut() throws Exception {
        MainActivity main = startMain();
        tapRow(accountCard(main), "Sign in");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from the intent MainActivity started, so the sign-in screen gets the same module
        // id.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText("alice-pass");
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Robolectric does not deliver the result by itself, so it is fed back to main with the
        // original intent's request code, 3.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(card(main, R.id.card_account).startsWith("alice\n"));
        assertTrue(menu(main.getWindow().getDecorView()).findItem(R.id.menu_search).isVisible());
        // With the session, the statistics report one user online; after sign-out the same call
        // reports none.
        assertEquals(1, (int) app.forumSessionStore.getStatistics(1).data.totalOnline);

        tapRow(accountCard(main), "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog is what signs out. The asserts below check the guest card, the
        // cleared credentials and the lost session.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Account\nSign in\n\nSign up\n\n", card(main, R.id.card_account));
        assertNull(app.forumCredentials.getUserName(account()));
        assertNull(app.forumCredentials.getPassword(account()));
        assertEquals(0, (int) app.forumSessionStore.getStatistics(1).data.totalOnline);
        assertFalse(menu(main.getWindow().getDecorView()).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void searchBoxOpensTheSearchScreen() throws Exception {
        saveCredentials("alice", "alice-pass");
        MainActivity activity = startMain();
        Menu menu = menu(activity.getWindow().getDecorView());
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        menu.findItem(R.id.menu_search).expandActionView();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("welcome", true);
        // setQuery with true submits the query, and the submit is what starts the search screen.
        assertEquals("welcome", assertStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void refreshReloadsTheCards() throws Exception {
        MainActivity activity = startMain();
        // Saved after the first load, so only the refresh below can pick them up.
        saveCredentials("bob", "bob-pass");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertTrue(card(activity, R.id.card_account).startsWith("bob\n"));
    }
}
