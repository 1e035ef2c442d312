package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the account screen; this screen is not part of the app yet.
 */
public class ForumConversationActivity extends AppCompatActivity {
}
