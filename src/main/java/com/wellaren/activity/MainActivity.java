/*
 * Hosts the account fragment for the first configured forum module and keeps the options menu in
 * step with the fragment's loads. Each reload forwards a result to the fragment and then starts a
 * MenuRefreshTask. That task waits behind the fragment's work on the shared background thread and
 * rebuilds the menu once it reaches the main thread.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.AccountFragment;
import com.wellaren.task.BackgroundTask;

/**
 * The launcher: the account screen of the first forum module in the app config.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in both branches of onCreate, because reloadCards relies on it.
     */
    private AccountFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a recreation the fragment manager restores the fragment,
        // so adding another would stack a second one on the content view.
        if (savedInstanceState == null) {
            ApplicationContext appContext = (ApplicationContext) getApplicationContext();
            Bundle arguments = new Bundle();
            // The config must list at least one module, since get(0) throws on an empty list.
            arguments.putLong("ARG_MODULE_ID", appContext.configManager.config.forumModules.get(0).id);
            fragment = new AccountFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (AccountFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's first card load is queued by now.
        new MenuRefreshTask().execute();
    }

    /**
     * Called by the account card's sign-out dialog.
     */
    public void onSignedOut() {
        reloadCards();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign in, 7: sign up, both started by the fragment on this activity.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            // Other request codes and cancelled results leave the cards as they are.
            reloadCards();
        }
    }

    private void reloadCards() {
        // Request code 111 goes to the fragment directly. The menu refresh is started afterwards
        // so that it queues behind any background work this call starts.
        fragment.onActivityResult(111, RESULT_OK, null);
        new MenuRefreshTask().execute();
    }

    /**
     * Rebuilds the options menu, whose search box depends on the sign-in state, once the card
     * load queued before it on the background thread has finished.
     */
    private final class MenuRefreshTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            // No work is done here. Reaching this step means every task started earlier has
            // finished its background work, because all tasks share one thread in start order.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            supportInvalidateOptionsMenu();
        }

        @Override
        protected void onCancelled() {
        }
    }
}
