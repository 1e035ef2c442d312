/*
 * Shows a forum account screen built from two cards of tappable rows: an account card (sign in,
 * sign up, messages, conversations, profile, sign out) and a forum card (people, statistics).
 * onActivityCreated reads the module id, fetches the ForumAccount from the session store, hides
 * both cards and starts CardLoadTask. That task loads the forum config and signs in on a
 * background thread, then on the main thread builds AccountCardList and ForumCardList from the
 * account's state and shows them. Which rows appear depends on account.config and sign-in state,
 * so the lists are built only after loading. The options menu adds a refresh item that reruns the
 * load, and a search view that opens ForumSearchActivity with the typed query.
 */
package com.wellaren.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amouch.smart.koora.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search view listener. The inner card lists, row click handlers and menu code all
 * read appContext, moduleId and account from this instance, so those fields must be set before any
 * of them run.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Set in onCreate. Holds the theme config, the forum session store and the stored credentials
     * used throughout this class.
     */
    protected ApplicationContext appContext;
    /**
     * Identifies the forum shown here. It is passed to every session store call and to every
     * started activity as ARG_MODULE_ID.
     */
    protected long moduleId;
    /**
     * Assigned only when onCreateOptionsMenu decides to show search.
     */
    private SearchView searchView;
    /**
     * Fetched once in onActivityCreated. The same object is changed by the sign-out dialog (user
     * set to null) and read again each time the card lists are rebuilt.
     */
    private ForumAccount account;

    /**
     * Both cards start hidden and become visible only when the first CardLoadTask finishes.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Kept so the search action view can be collapsed after a query is submitted.
     */
    protected MenuItem searchItem = null;

    /**
     * The theme string must equal "DARK" exactly to get the dark layout; any other value gives the
     * light one. The layout is inflated with a null parent, so no layout params come from the
     * container.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            v = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            v = inflater.inflate(R.layout.forum_account_light, null);
        }
        return v;
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The module id comes from the fragment arguments. Bundle.getLong returns 0 when the key
        // is absent.
        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumSessionStore.getAccount(moduleId);

        // The cards are looked up through the activity's view hierarchy rather than through
        // getView().
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The running task is kept in a field so the refresh item can tell whether a load is still
        // in progress.
        cardLoadTask = new CardLoadTask();
        cardLoadTask.execute();
    }

    private CardLoadTask cardLoadTask;

    /**
     * Ends the forum session off the main thread and drops the user name and password cached in
     * the session store. Its post-execute step only checks isAdded, so nothing on screen changes
     * when it completes.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean signedOut;

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            // signOut runs before the cached fields are nulled. Afterwards the store no longer
            // holds credentials for a later sign-in.
            signedOut = appContext.forumSessionStore.signOut(moduleId);
            ForumSessionStore store = appContext.forumSessionStore;
            store.userName = null;
            store.password = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                if (!isAdded()) return;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Runs loadAccount in the background, then rebuilds both card lists and fades out the progress
     * bar. A new instance is created for every load: the first load, each refresh, and each
     * matching activity result.
     */
    private final class CardLoadTask extends BackgroundTask {

        /**
         * Makes sure the config is loaded, then signs in if no user is set. Any exception is
         * logged and gives false, but onPostExecute builds the cards either way, using whatever
         * state the account reached.
         */
        private Boolean loadAccount() {
            try {
                // The config is fetched only once. Later loads reuse account.config.
                if (account.config == null)
                    appContext.forumSessionStore.loadConfig(moduleId);

                if (account.user == null) {
                    // Credentials are copied from the persistent store into the session store only
                    // when the session store has none.
                    if (!appContext.forumSessionStore.hasCredentials()) {
                        String un = appContext.forumCredentials.getUserName(account);
                        String pw = appContext.forumCredentials.getPassword(account);
                        appContext.forumSessionStore.setCredentials(un, pw);
                    }

                    // Sign-in is skipped once account.user is set, so a refresh while signed in
                    // only rebuilds the cards.
                    appContext.forumSessionStore.signIn(moduleId);
                }

                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null at this point. The resulting exception is logged and the
                // load goes on without a visible progress bar.
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached while the background work ran. In that case
            // nothing is built.
            if (isAdded()) {
                AccountCardList accountCardList = new AccountCardList(AccountFragment.this.appContext);
                accountCardList.w();

                // On the first load the card view receives the list through setCard. On later
                // loads the new list is handed to the card view that is already set.
                if (accountCard.getCard() == null)
                    accountCard.setCard(accountCardList);
                else
                    accountCard.a(accountCardList);

                accountCard.setVisibility(View.VISIBLE);
                
                ForumCardList forumCardList = new ForumCardList(AccountFragment.this.appContext);
                forumCardList.w();

                if (forumCard.getCard() == null)
                	forumCard.setCard(forumCardList);
                else
                    forumCard.a(forumCardList);

                forumCard.setVisibility(View.VISIBLE);
                
                // The progress bar fades out, and HideProgressListener sets it to GONE when the
                // fade ends. Without that step the bar would reappear once the animation is over.
                try {
                    View view =  getView();
                    if (view != null) {
                    	ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
                    	Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    	anim.setAnimationListener(new HideProgressListener(progressBar));
                    	progressBar.startAnimation(anim);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

    }

    /**
     * Card for forum-wide rows: People (conditional) and Statistics (always).
     */
    public final class ForumCardList extends a_2 {
        private List<c_2> items;

        public ForumCardList(Context context) {
            super(context);
        }

        /**
         * The header gets only a title. avatarUrl is never set here, so ForumHeaderCard hides its
         * icon.
         */
        protected final i a() {
            ForumHeaderCard ch = new ForumHeaderCard(v);
            ch.A = getString(R.string.forum);
            return ch;
        }

        protected final void b() {
            a(false);
        }

        /**
         * Builds a new list on every call, so each rebuild reflects the current account state.
         */
        protected final List<c_2> c() {
            items = new ArrayList<c_2>();

            boolean isPeopleEnabled = false;
            // People needs a loaded config and no guest restriction, plus either
            // membersListEnabled equal to "1" or a signed-in user. For example, with
            // membersListEnabled "0" a signed-out user gets no People row, while a signed-in user
            // does.
            if (account.config != null && !account.isGuestRestricted()) {
                if (account.config.membersListEnabled != null && account.config.membersListEnabled.equals("1")) {
                    isPeopleEnabled = true;
                } else if (account.isSignedIn()) {
                    isPeopleEnabled = true;
                }
            }

            // People
            if (isPeopleEnabled) {
                ForumMenuItem cch = new ForumMenuItem(this);
                cch.label = getString(R.string.people);
                cch.action = "PEOPLE";
                cch.iconRes = R.drawable.ic_group_grey600_48dp;

                items.add(cch);
            }

            // Statistics
            ForumMenuItem cch = new ForumMenuItem(this);
            cch.label = getString(R.string.statistics);
            cch.action = "STATISTICS";
            cch.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(cch);

            return items;
        }

        /**
         * Data for one forum row. value is never assigned in this code, so the value column shows
         * empty text.
         */
        public final class ForumMenuItem extends a_3 {

            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumMenuItem(b_2 card) {
                super(card);
                
                // Create a OnClickListener
                d_2 l = new d_2() {

                    @Override
                    public final void a(c_2 sender) {
                        ForumMenuItem item = (ForumMenuItem) sender;
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                };

                // Set OnClickListener
                a(l);
            }
        }

        /**
         * Binds one row's label, value and icon to its inflated view. The layout is the one chosen
         * by d().
         */
        @Override
        public final View a(c_2 object, View view) {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);

            ForumMenuItem item = (ForumMenuItem) object;

            labelView.setText(item.label);
            valueView.setText(item.value);
            iconImageView.setImageResource(item.iconRes);
            // Tints the icon a light blue at alpha 200 of 255, whatever drawable the row uses.
            iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Follows the same "DARK" rule as onCreateView, so the rows match the screen theme.
         */
        @Override
        public final int d() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Header view with an optional avatar and a themed title.
         */
        public final class ForumHeaderCard extends i {

            public String avatarUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // Returns early on a null view so the lookups below cannot fail.
                if (view == null) return;

                SimpleDraweeView cardHeaderIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (cardHeaderIco != null) {
                    // A null or empty URL hides the icon entirely rather than leaving a blank
                    // slot.
                    if (TextUtils.isEmpty(avatarUrl)) {
                    	cardHeaderIco.setVisibility(View.GONE);
                    } else {
                        try {
                            // Builds a new image controller for the parsed URL and passes in the
                            // view's current controller. A failure is logged, and the title below
                            // is still set.
                            cardHeaderIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
                                    .a(cardHeaderIco.getController()).c());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView cardHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (cardHeaderTitle != null) {
                	// A holds the title assigned when the header was created in a().
                	cardHeaderTitle.setText(this.A);
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }

            }
        }
    }

    /**
     * Card for the user's own rows. Its content depends on whether account is signed in.
     */
    public final class AccountCardList extends a_2 {
        private List<c_2> items;

        public AccountCardList(Context context) {
            super(context);
        }

        /**
         * The user name and avatar are used only when signed in with a non-empty user name.
         * Otherwise the generic account title is shown and avatarUrl stays null.
         */
        protected final i a() {
            AccountHeaderCard ch = new AccountHeaderCard(v);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                ch.A = account.user.userName;
                ch.avatarUrl = account.user.avatarUrl;
            } else {
                ch.A = getString(R.string.account);
            }

            return ch;
        }

        protected final void b() {
            a(false);
        }

        /**
         * Rows are added in a fixed order: sign in, sign up, messages, conversations, profile,
         * sign out. Signed out with registrationEnabled "1" gives Sign in and Sign up. Signed in
         * with both messaging options enabled gives Messages, Conversations, Profile and Sign out.
         */
        protected final List<c_2> c() {
            items = new ArrayList<c_2>();

            // Sign in
            if (!account.isSignedIn()) {
                AccountMenuItem cch = new AccountMenuItem(this);
                cch.label = getString(R.string.sign_in);
                cch.action = "SIGNIN";
                cch.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(cch);
            }

            // Sign up
            boolean isSignUpEnabled = false;
            // Sign up needs all of these: signed out, config loaded, and registrationEnabled
            // exactly "1". A null config or null flag hides the row.
            if (!account.isSignedIn() && account.config != null && account.config.registrationEnabled != null && account.config.registrationEnabled.equals("1")) {
                isSignUpEnabled = true;
            }

            if (isSignUpEnabled) {
                AccountMenuItem cch = new AccountMenuItem(this);
                cch.label = getString(R.string.sign_up);
                cch.action = "SIGNUP";
                cch.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(cch);
            }

            // Messages
            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountMenuItem cch = new AccountMenuItem(this);
                cch.label = getString(R.string.messages);
                cch.action = "MESSAGE";
                cch.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(cch);
            }

            // Conversations
            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountMenuItem cch = new AccountMenuItem(this);
                cch.label = getString(R.string.conversations);
                cch.action = "CONVERSATION";
                cch.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(cch);
            }

            // Profile
            if (account.isSignedIn()) {
                AccountMenuItem cch = new AccountMenuItem(this);
                cch.label = getString(R.string.profile);
                cch.action = "PROFILE";
                cch.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(cch);
            }

            // Sign out
            if (account.isSignedIn()) {
                AccountMenuItem cch = new AccountMenuItem(this);
                cch.label = getString(R.string.sign_out);
                cch.action = "SIGNOUT";
                cch.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(cch);
            }

            return items;
        }

        /**
         * Data for one account row. As with ForumMenuItem, value is never assigned in this code.
         */
        public final class AccountMenuItem extends a_3 {

            public String label;
            public String value;
            public int iconRes;
            public String action;

            public AccountMenuItem(b_2 card) {
                super(card);

                // Create a OnClickListener
                d_2 l = new d_2() {

                    @Override
                    public final void a(c_2 sender) {
                        AccountMenuItem item = (AccountMenuItem) sender;
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Sign-in is checked again at click time because the sign-out dialog
                            // can null account.user after the list was built.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                            	intent.putExtra("ARG_MODULE_ID", moduleId);
                            	intent.putExtra("ARG_USER_NAME", account.user.userName);
                            	intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            // Sign-in and sign-up go through the hosting activity's
                            // startActivityForResult with request codes 3 and 7, so their results
                            // are delivered to that activity.
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {

                        	// Asks for confirmation first. The negative button has no listener and
                        	// just dismisses the dialog.
                        	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setIcon(android.R.drawable.ic_dialog_alert);
                            alert.setMessage(getString(R.string.sign_out_prompt));
                            alert.setPositiveButton(
                                    getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                        	// The user and stored credentials are cleared on the
                                        	// main thread before the background sign-out starts.
                                        	// Then the host is notified, which assumes it is a
                                        	// MainActivity.
                                        	account.user = null;
                                            appContext.forumCredentials.setUserName(account, null);
                                            appContext.forumCredentials.setPassword(account, null);
                                            new SignOutTask().execute();
                                            ((MainActivity) getActivity()).onSignedOut();
                                        }
                                    });
                            alert.setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                };

                // Set OnClickListener
                a(l);
            }
        }

        /**
         * Same binding as the forum rows: label, value, icon and tint.
         */
        @Override
        public final View a(c_2 object, View view) {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);

            AccountMenuItem item = (AccountMenuItem) object;

            labelView.setText(item.label);
            valueView.setText(item.value);
            iconImageView.setImageResource(item.iconRes);
            iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Chooses the row layout by theme, using the same "DARK" check.
         */
        @Override
        public final int d() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Unlike the forum header, this header always shows an icon. It falls back to a
         * theme-specific default avatar when there is no URL.
         */
        public final class AccountHeaderCard extends i {

            public String avatarUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view == null) return;

                SimpleDraweeView cardHeaderIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (cardHeaderIco != null) {

                    try {

                        // A null or empty avatarUrl (always the case when signed out) loads the
                        // bundled default avatar that matches the theme.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            // No avatar: show the theme's default avatar
                            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                cardHeaderIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark)
                                        .a()).a(false).a(cardHeaderIco.getController()).c());
                            } else {
                                cardHeaderIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light)
                                        .a()).a(false).a(cardHeaderIco.getController()).c());
                            }
                        } else {
                            cardHeaderIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
                                    .a(cardHeaderIco.getController()).c());
                        }

                    } catch (Exception ex) {
                        // Image setup failures are logged, and the title is still applied below.
                        ErrorLogger.log(ex);
                    }
                }

                TextView cardHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (cardHeaderTitle != null) {
                	cardHeaderTitle.setText(this.A);
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }

            }
        }
    }

    /**
     * Search is shown only when guest search is enabled or the user is signed in, and only when
     * the host is MainActivity. Icon colours are chosen only in that case. Any failure, such as an
     * unparseable action bar colour string from Color.parseColor, is logged.
     */
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {

            MenuItem refresh = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            if ((account.isGuestSearchEnabled() || account.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();

                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));

                    // The searchable configuration comes from the hosting activity's component.
                    // When no SearchManager is available, the search view keeps its defaults.
                    SearchManager manager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (null != manager) {
                        SearchableInfo info = manager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // When the contrast colour for the action bar background is white, white refresh
                // and search icons are used; otherwise black ones.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    refresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // When hidden, searchView stays unassigned and neither listener is registered.
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    /**
     * A refresh starts a new load only when none exists or the previous one has finished. Taps
     * during a load are ignored.
     */
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            if (cardLoadTask == null || cardLoadTask.status == BackgroundTask.Status.FINISHED) {
                cardLoadTask = new CardLoadTask();
                cardLoadTask.execute();
            }
            break;
        }

        // The call falls through to the superclass for every item, including refresh.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 111 triggers a reload. Every other result is ignored here.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {
            cardLoadTask = new CardLoadTask();
            cardLoadTask.execute();
        }
    }

    /**
     * Hides the progress bar once its fade-out animation ends.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Returning false keeps the search view's default close behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Returning false lets the search view handle text changes itself. No live filtering happens
     * here.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Opens ForumSearchActivity with the module id and the query, then collapses the search
     * action. Returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        searchItem.collapseActionView();

        return true;
    }
}
