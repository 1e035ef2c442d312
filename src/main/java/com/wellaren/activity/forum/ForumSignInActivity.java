/*
 * Saves the entered user name and password for the module's account and also sets them on the
 * session store, then finishes with RESULT_OK. The caller's result handler reloads the account
 * screen for request code 3, and that screen's sign-in then sends these credentials.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.amouch.smart.koora.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

/**
 * Asks for the user name and password of the forum module given as ARG_MODULE_ID, saves them and
 * hands them to the session store; the account screen's next load signs in with them.
 */
public class ForumSignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationContext appContext = (ApplicationContext) getApplicationContext();
                // A missing extra gives module id 0. The id must name a configured module, because
                // getAccount returns null for any other.
                ForumAccount account = appContext.forumSessionStore.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
                // Empty fields give empty strings, not null, so the store still counts them as
                // credentials.
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                appContext.forumCredentials.setUserName(account, userName);
                appContext.forumCredentials.setPassword(account, password);
                appContext.forumSessionStore.setCredentials(userName, password);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
