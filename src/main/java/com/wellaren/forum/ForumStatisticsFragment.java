/*
 * Shows a forum account's statistics as a themed card list, loading them off the main thread. Once
 * the activity is created it reads the module id from its arguments, looks up the account, hides
 * the card and the empty view, and starts LoadStatisticsTask. The refresh menu item and an
 * activity result with request code 111 start that task again. The task signs in when the account
 * has no cookie and fetches the statistics. Back on the main thread it turns each non-null count
 * into a formatted row and shows either the card or the empty view, with a progress bar shown
 * before the fetch and faded out after it.
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.amouch.smart.koora.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticItem;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.StatisticsData;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
   /**
    * Set in onCreate from the activity's application, which must be an ApplicationContext or the
    * cast throws; every theme and store lookup goes through it.
    */
   protected ApplicationContext appContext;
   protected long moduleId;
   /**
    * The most recent load; the refresh item checks its status so it does not start a second load
    * while one runs.
    */
   private LoadStatisticsTask task;
   private CardViewNative statisticsCard;
   private TextView emptyView;
   /**
    * Looked up on each onActivityCreated; its cookie decides whether the task signs in before
    * fetching.
    */
   private ForumAccount forumModule;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);
      this.appContext = (ApplicationContext)this.getActivity().getApplicationContext();
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Any PrimaryBgColor other than exactly "DARK" gives the light layout. The view is inflated
      // with no parent, so the layout root's parameters are not resolved against the container.
      return this.appContext.configManager.config.PrimaryBgColor.equals("DARK")?inflater.inflate(R.layout.forum_statistics_dark, null):inflater.inflate(R.layout.forum_statistics_light, null);
   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Bundle.getLong returns 0 when the key is missing, so an absent argument looks up module 0.
      // Views are found through the activity rather than this fragment's view, and the task is
      // started only after every field is set because onPostExecute uses them.
      this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
      this.forumModule = this.appContext.forumSessionStore.getAccount(this.moduleId);
      this.statisticsCard = (CardViewNative)this.getActivity().findViewById(R.id.card_statistics_stats);
      // The card and the empty view both start hidden until the first load decides which one to
      // show.
      this.statisticsCard.setVisibility(View.GONE);
      this.emptyView = (TextView)this.getActivity().findViewById(R.id.empty);
      this.emptyView.setVisibility(View.GONE);
      this.task = new LoadStatisticsTask();
      this.task.execute();
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.forum_statistics_option_menu, menu);

      try {
         MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
         // Color.parseColor throws on a malformed config color; the catch below logs it and keeps
         // the icon from the menu resource. When the contrast color of the bar is white the white
         // icon is used, otherwise the black one.
         if(ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
            refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
         } else {
            refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
         }
      } catch (Exception e) {
         ErrorLogger.log(e);
      }

   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case R.id.menu_refresh:
         // A refresh is ignored while a load is still running, so two tasks do not race to update
         // the card. After the check the case falls into default and returns the superclass
         // result.
         if(this.task == null || this.task.status == BackgroundTask.Status.FINISHED) {
            this.task = new LoadStatisticsTask();
            this.task.execute();
         }
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Any result for request code 111 reloads, whatever resultCode is, and replaces the task
      // reference even if a load is still running.
      if(requestCode == 111) {
         this.task = new LoadStatisticsTask();
         this.task.execute();
      }

   }

   /**
    * Card prototype that renders the rows set by onPostExecute, one list item per StatisticItem,
    * under a themed header titled from the statistics string.
    */
   public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
      /**
       * Must be set before c() runs, since c() iterates it and would throw on null.
       */
      List<StatisticItem> rows;
      private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> listObjects;

      public StatisticsCard(Context context) {
         super(context);
      }

      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         StatisticsHeader header = new StatisticsHeader(this.v);
         header.A = ForumStatisticsFragment.this.getString(R.string.statistics);
         return header;
      }

      @Override
      protected final void b() {
         this.a(false);
      }

      @Override
      protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
         // A new list is built on each call from the current rows, and every row gets the same
         // grey list icon.
         this.listObjects = new ArrayList<c_2>();
         for(StatisticItem item : this.rows) {
            StatisticsRow row = new StatisticsRow(this);
            row.label = item.label;
            row.value = item.value;
            row.iconRes = R.drawable.ic_view_list_grey600_18dp;
            this.listObjects.add(row);
         }

         return this.listObjects;
      }

      @Override
      public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View view) {
         TextView labelView = (TextView)view.findViewById(R.id.row_label);
         TextView valueView = (TextView)view.findViewById(R.id.row_value);
         ImageView iconView = (ImageView)view.findViewById(R.id.icon);
         StatisticsRow row = (StatisticsRow)object;
         labelView.setText(row.label);
         // Long values are shortened to keep the row on one line
         if(row.value.length() > 20) {
            // A 25-character value is shown as its first 19 characters plus "...", 22 characters
            // in all; a 20-character value is shown whole.
            valueView.setText(row.value.substring(0, 19) + "...");
         } else {
            valueView.setText(row.value);
         }

         iconView.setImageResource(row.iconRes);
         // The icon drawable is tinted with a fixed, partly transparent blue, alpha 200 of 255.
         iconView.setColorFilter(Color.argb(200, 60, 178, 239));
         return view;
      }

      @Override
      public final int d() {
         // Uses the same DARK test as onCreateView, so list items match the fragment layout's
         // theme.
         return ForumStatisticsFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")?R.layout.forum_statistics_cardwithlist_item_dark:R.layout.forum_statistics_cardwithlist_item_light;
      }

      public final class StatisticsHeader extends it.gmariotti.cardslib.library.a.i {
         /**
          * When null or empty the header hides its icon view instead of loading an image.
          */
         public String iconUrl;

         public StatisticsHeader(Context context) {
            super(context, R.layout.forum_statistics_cardwithlist_header_info);
         }

         @Override
         public final void a(View view) {
            // The view and each child are null-checked, so a header layout lacking the icon or the
            // title still shows what it has.
            if(view != null) {
               SimpleDraweeView iconView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
               if(iconView != null) {
                  if(TextUtils.isEmpty(this.iconUrl)) {
                     iconView.setVisibility(View.GONE);
                  } else {
                     try {
                        // Builds an image controller for the parsed URL, passing the view's
                        // current controller along; any exception is logged and the icon is left
                        // as it was.
                        iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
                              .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.iconUrl)).a()).a(false)
                              .a(iconView.getController()).c());
                     } catch (Exception e) {
                        ErrorLogger.log(e);
                     }
                  }
               }

               TextView titleView = (TextView)view.findViewById(R.id.card_header_title);
               if(titleView != null) {
                  titleView.setText(this.A);
                  if(ForumStatisticsFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                     // The title color comes from the application's resources and follows the DARK
                     // flag, not the activity theme.
                     titleView.setTextColor(ForumStatisticsFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                  } else {
                     titleView.setTextColor(ForumStatisticsFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                  }
               }
            }
         }
      }

      public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
         public String label;
         public String value;
         public int iconRes;

         public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
            super(card);
            // Tapping a row shows its full value
            this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
               @Override
               public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object) {
                  StatisticsRow row = (StatisticsRow)object;
                  // The long duration gives more time to read a long value.
                  Toast.makeText(ForumStatisticsFragment.this.appContext, row.value, Toast.LENGTH_LONG).show();
               }
            });
         }
      }
   }

   /**
    * Hides the progress bar once its fade-out ends; a view animation only changes how the bar is
    * drawn, so without this the bar would reappear after the fade.
    */
   final class HideProgressListener implements Animation.AnimationListener {
      private ProgressBar progressBar;

      public HideProgressListener(ProgressBar progressBar) {
         this.progressBar = progressBar;
      }

      @Override
      public final void onAnimationStart(Animation animation) {
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }

      @Override
      public final void onAnimationEnd(Animation animation) {
         this.progressBar.setVisibility(View.GONE);
      }
   }

   private final class LoadStatisticsTask extends BackgroundTask {
      @Override
      protected final void onPreExecute() {
         try {
            // getView is null before the view exists or after it is destroyed; the resulting
            // exception is only logged and the load still runs.
            ForumStatisticsFragment.this.getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
         } catch (Exception e) {
            ErrorLogger.log(e);
         }

      }

      @Override
      protected final Object doInBackground() {
         // Runs off the main thread and yields null when the sign-in or the fetch throws.
         return this.fetchStatistics();
      }

      @Override
      protected final void onPostExecute(Object resultObject) {
         ForumSessionStore.ResultWrapper<StatisticsData> result = (ForumSessionStore.ResultWrapper<StatisticsData>)resultObject;
         // If the fragment was detached meanwhile, getString and the views cannot be used, so the
         // result is dropped, including the progress fade.
         if(ForumStatisticsFragment.this.isAdded()) {
            if(result != null && result.success && result.data != null) {
               // A default DecimalFormat groups digits by the default locale, so 1234567 becomes
               // "1,234,567" in an English locale.
               DecimalFormat format = new DecimalFormat();
               List<StatisticItem> items = new ArrayList<StatisticItem>();
               StatisticItem item;
               // Rows are added in a fixed order (threads, posts, members, active members, online,
               // guests), and a null count is skipped rather than shown as zero.
               if(result.data.totalThreads != null) {
                  item = new StatisticItem();
                  item.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
                  item.value = format.format(result.data.totalThreads);
                  items.add(item);
               }

               if(result.data.totalPosts != null) {
                  item = new StatisticItem();
                  item.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
                  item.value = format.format(result.data.totalPosts);
                  items.add(item);
               }

               if(result.data.totalMembers != null) {
                  item = new StatisticItem();
                  item.label = ForumStatisticsFragment.this.getString(R.string.total_members);
                  item.value = format.format(result.data.totalMembers);
                  items.add(item);
               }

               if(result.data.activeMembers != null) {
                  item = new StatisticItem();
                  item.label = ForumStatisticsFragment.this.getString(R.string.active_members);
                  item.value = format.format(result.data.activeMembers);
                  items.add(item);
               }

               if(result.data.totalOnline != null) {
                  item = new StatisticItem();
                  item.label = ForumStatisticsFragment.this.getString(R.string.total_online);
                  item.value = format.format(result.data.totalOnline);
                  items.add(item);
               }

               if(result.data.guestOnline != null) {
                  item = new StatisticItem();
                  item.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
                  item.value = format.format(result.data.guestOnline);
                  items.add(item);
               }

               // When every count is null the result counts as empty: the empty view shows and no
               // message is toasted.
               if(items.size() > 0) {
                  StatisticsCard card = ForumStatisticsFragment.this.new StatisticsCard(ForumStatisticsFragment.this.appContext);
                  card.rows = items;
                  card.w();
                  // The first successful load installs the card on the view; later loads hand the
                  // new card to the existing view through a different call.
                  if(ForumStatisticsFragment.this.statisticsCard.getCard() == null) {
                     ForumStatisticsFragment.this.statisticsCard.setCard(card);
                  } else {
                     ForumStatisticsFragment.this.statisticsCard.a(card);
                  }

                  ForumStatisticsFragment.this.statisticsCard.setVisibility(View.VISIBLE);
                  ForumStatisticsFragment.this.emptyView.setVisibility(View.GONE);
               } else {
                  ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                  ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
               }
            } else {
               // A failed or null result also shows the empty view. A toast appears only when the
               // store returned a non-empty message, so an exception in fetchStatistics is shown
               // only as the empty view, with a log entry.
               ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
               ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
               if(result != null && result.message != null && result.message.length() > 0) {
                  Toast.makeText(ForumStatisticsFragment.this.getActivity(), result.message, Toast.LENGTH_LONG).show();
               }
            }

            try {
               // The fade-out runs after both the success and the failure branches.
               if(ForumStatisticsFragment.this.getView() != null) {
                  ProgressBar progressBar = (ProgressBar)ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
                  Animation animation = AnimationUtils.loadAnimation(ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
                  animation.setAnimationListener(ForumStatisticsFragment.this.new HideProgressListener(progressBar));
                  progressBar.startAnimation(animation);
               }
            } catch (Exception e) {
               ErrorLogger.log(e);
            }

         }
      }

      @Override
      protected final void onCancelled() {
      }

      /**
       * Exceptions from the sign-in or the fetch are caught and logged, giving a null result that
       * onPostExecute treats as failure. This includes a null account from getAccount. If signIn
       * throws, getStatistics is not called.
       */
      private ForumSessionStore.ResultWrapper<StatisticsData> fetchStatistics() {
         ForumSessionStore.ResultWrapper<StatisticsData> result = null;

         try {
            // Sign in first when the account has no session yet
            if(ForumStatisticsFragment.this.forumModule.cookie == null) {
               ForumStatisticsFragment.this.appContext.forumSessionStore.signIn(ForumStatisticsFragment.this.moduleId);
            }

            result = ForumStatisticsFragment.this.appContext.forumSessionStore.getStatistics(ForumStatisticsFragment.this.moduleId);
         } catch (Exception e) {
            ErrorLogger.log(e);
         }

         return result;
      }
   }
}
