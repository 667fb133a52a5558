/*
 * Main screen: a navigation drawer that swaps list fragments into content_frame, opens other
 * screens, and fills a category submenu from a cursor loader (id 1) over distinct categories.
 * Choosing a category stores it as currentCategory in shared preferences and reattaches the shown
 * list fragment so it reloads with that filter. The toolbar shows a notification badge driven by
 * hasUnreadNotification, which is refreshed on resume and when the start-up check finds new items.
 * Cast setup, the media route button and the introductory overlay run only when playerExtEnabled
 * is false, and each cast call is also gated by castAvailable and a catch.
 */
package fenririo.adrama.mobile.ui;

import fenririo.adrama.R;
import fenririo.adrama.data.FetchVideoService;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.fragment.AlphabetFragment;
import fenririo.adrama.mobile.fragment.FavoriteFragment;
import fenririo.adrama.mobile.fragment.OfflineFragment;
import fenririo.adrama.mobile.fragment.WatchNowFragment;
import fenririo.adrama.mobile.fragment.YearsFragment;
import fenririo.adrama.service.ApiService;
import fenririo.adrama.service.NotificationService;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.ui.FAQActivity;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.LocaleHelper;
import fenririo.adrama.util.UpdateHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private DrawerLayout drawerLayout;
    private SubMenu categoryMenu;
    private CastStateListener castStateListener;
    private CastContext castContext;
    private IntroductoryOverlay castOverlay;
    private MenuItem castMenuItem;
    private FragmentTransaction transaction;
    /**
     * Time of the last back press that showed the exit hint; it stays zero until the first such
     * press.
     */
    private long lastBackPressTime;
    /**
     * Whether Google services are usable. It decides the layout and gates every cast call.
     */
    private boolean castAvailable;
    /**
     * Read once in onCreate. When true, cast is skipped and the offline entry is shown in the
     * drawer.
     */
    private boolean playerExtEnabled;
    private boolean hasUnreadNotification;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Back exits only when pressed again within 4 seconds of the hint. A press at time t
            // shows the toast; a press at t + 3000 ms exits; a press at t + 5000 ms shows the
            // toast again and restarts the window.
            if (lastBackPressTime + 4000L > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, getString(R.string.press_back_close_app), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are read before the layout and drawer are built, because setupDrawer uses
        // playerExtEnabled and the layout choice uses castAvailable.
        playerExtEnabled = RemoteConfig.isPlayerExtEnable(this, false);
        castAvailable = AppUtils.checkGoogleService(this, true);
        setContentView(castAvailable
                ? R.layout._mobile_activity_main
                : R.layout._mobile_activity_main_no_cast);
        setupDrawer();
        FirebaseMessaging.getInstance().subscribeToTopic("FCM");
        if (!playerExtEnabled) {
            setupCast();
        }
        // After the update check, notifications newer than the latest stored time are requested;
        // any that are found reach showNewNotifications.
        UpdateHelper.checkUpdate(this, false);
        // Check notification
        ApiService.getNotifications(this,
                NotificationService.getLatestTime(this),
                this::showNewNotifications);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Only loader id 1 is started here, for the distinct category names shown in the drawer
        // submenu.
        return new CursorLoader(this,
                VideoContract.VideoEntry.CONTENT_URI,
                new String[]{"DISTINCT category"},
                null,
                null,
                "category ASC");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_main, menu);
        if (!playerExtEnabled) {
            setupCastButton(menu);
        }
        // Runs on each menu rebuild, so calling invalidateOptionsMenu is how the badge gets
        // refreshed.
        setupNotificationBadge(menu);
        return true;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // An empty or missing cursor leaves the submenu unchanged.
        if (loader.getId() == 1 && data != null && data.moveToFirst()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            int firstCategoryId = 1;
            int index = firstCategoryId;
            String selected = pref.getString("currentCategory", RemoteConfig.getDefaultCategory());
            List<String> categories = AppUtils.orderedCategoryList(data);
            categoryMenu.clear();
            // The "all" item gets id 0 and categories get ids 1 upward, so categories A and B
            // become items 1 and 2. Whichever item's title equals the stored category gets the
            // check icon.
            addCategoryItem(getString(R.string.category_all), index - firstCategoryId, selected);
            for (String category : categories) {
                addCategoryItem(category, index, selected);
                index++;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // selectCategory reattaches the list in transactions of its own, committed at once.
        transaction = getSupportFragmentManager().beginTransaction();

        int id = item.getItemId();

        // Category items belong to the R.id.category group set in addCategoryItem, so they are
        // matched by group rather than by id.
        if (item.getGroupId() == R.id.category) {
            selectCategory(item);
        } else if (id == R.id.nav_watch_now) {
            transaction.replace(R.id.content_frame, new WatchNowFragment());
        } else if (id == R.id.nav_years) {
            transaction.replace(R.id.content_frame, new YearsFragment());
        } else if (id == R.id.nav_alphabet) {
            transaction.replace(R.id.content_frame, new AlphabetFragment());
        } else if (id == R.id.nav_favorite) {
            transaction.replace(R.id.content_frame, new FavoriteFragment());
        } else if (id == R.id.nav_offline) {
            transaction.replace(R.id.content_frame, new OfflineFragment());
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if(id == R.id.nav_feedback) {
            Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
            startActivity(feedbackIntent);
        }
        else if (id == R.id.nav_faq) {
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.displayMessageDialog(this, getString(R.string.message_not_internet), R.string.dismiss_error);
            } else {
                Intent faqIntent = new Intent(this, FAQActivity.class);
                startActivity(faqIntent);
            }
        } else if (id == R.id.nav_share) {
            shareApp();
        }
        // The transaction is committed even when nothing was added to it, as happens for settings,
        // feedback, FAQ and share.
        transaction.commit();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home opens the drawer and consumes the event. The notification and search entries start
        // their screens and then fall through to super.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        else if(id == R.id.action_notification) {
            Intent notificationIntent = new Intent(this, NotificationActivity.class);
            startActivity(notificationIntent);
        }
        else if (id == R.id.action_search) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            startActivity(searchIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!playerExtEnabled) {
            removeCastListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!playerExtEnabled) {
            addCastListener();
        }
        // On each resume the data refresh is requested and the unread flag is recomputed, then the
        // menu is rebuilt so the badge matches the flag.
        FetchVideoService.updateData(this);
        hasUnreadNotification = NotificationService.hasUnreadNotification(this);
        invalidateOptionsMenu();
    }

    private void addCastListener() {
        try {
            // castContext and castStateListener are set in setupCast. This method and
            // removeCastListener run only under the same playerExtEnabled check as setupCast.
            if (castAvailable) {
                castContext.addCastStateListener(castStateListener);
            }
        } catch (Exception e) {
            // Cast support is optional; ignore failures
        }
    }

    private void addCategoryItem(String title, int id, String selected) {
        // Adds the item to the R.id.category group, so onNavigationItemSelected routes it to
        // selectCategory.
        MenuItem item = this.categoryMenu.add(R.id.category, id, 1, title);
        item.setIcon(item.getTitle().equals(selected) ? R.drawable.ic_check : R.drawable.ic_uncheck);
    }

    private void onOverlayDismissed() {
        castOverlay = null;
    }

    private void openNotifications(View view) {
        Intent notificationIntent = new Intent(this, NotificationActivity.class);
        startActivity(notificationIntent);
    }

    /**
     * Callback for the notification request made in onCreate. A non-empty list marks notifications
     * as unread, shows a snackbar with the count and a link to the notification screen, and
     * rebuilds the menu for the badge.
     */
    private void showNewNotifications(List notifications) {
        if (notifications == null || notifications.isEmpty())
            return;
        hasUnreadNotification = true;
        Snackbar.make(findViewById(android.R.id.content),
                getString(R.string.new_notification_message, notifications.size()),
                Snackbar.LENGTH_LONG)
                .setAction(R.string.see_more, this::openNotifications).show();
        invalidateOptionsMenu();
    }

    private void onCastStateChanged(final int newState) {
        // Any state other than no devices available offers the introductory overlay.
        if (newState != CastState.NO_DEVICES_AVAILABLE) {
            refreshCastOverlay();
        }
    }

    /**
     * Clicks on a custom action view do not reach onOptionsItemSelected, so the badge view
     * forwards them there.
     */
    private void onNotificationClick(MenuItem item, View view) {
        onOptionsItemSelected(item);
    }

    private void removeCastListener() {
        try {
            if (castAvailable) {
                castContext.removeCastStateListener(castStateListener);
            }
        } catch (Exception e) {
            // Cast support is optional; ignore failures
        }
    }

    private void refreshCastOverlay() {
        // Any earlier overlay is removed before a new one is posted.
        if (null != castOverlay) {
            castOverlay.remove();
        }
        // castMenuItem holds the media route item from setupCastButton. The overlay is only
        // posted while that item is visible; posting defers it until the current callback returns.
        if ((null != castMenuItem) && castMenuItem.isVisible()) {
            new Handler().post(this::showCastOverlay);
        }
    }

    private void selectCategory(MenuItem item) {
        // All items are reset first, so only the chosen category keeps the check icon.
        for (int i = 0; i < categoryMenu.size(); i++) {
            categoryMenu.getItem(i).setIcon(R.drawable.ic_uncheck);
        }
        item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_check));

        // Saved by title. YearsFragment reads currentCategory from the same default preferences in
        // onCreateView.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putString("currentCategory", item.getTitle().toString()).apply();

        // Reattach the current list so it reloads with the new category
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof WatchNowFragment || fragment instanceof YearsFragment
                || fragment instanceof AlphabetFragment) {
            // Detaching and reattaching with commitNow runs both steps at once and in order,
            // recreating the fragment's view so it reloads with the new category. Other fragments
            // are left as they are.
            getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        }
    }

    private void setupCast() {
        try {
            if (castAvailable) {
                castStateListener = this::onCastStateChanged;
                castContext = CastContext.getSharedInstance(this);
            }
        } catch (Exception e) {
            // Cast support is optional; ignore failures
        }
    }

    private void setupCastButton(Menu menu) {
        try {
            if (castAvailable) {
                // Keeps the returned item so refreshCastOverlay can check its visibility and
                // showCastOverlay can anchor the overlay to it.
                castMenuItem = CastButtonFactory.setUpMediaRouteButton(
                        getApplicationContext(),
                        menu,
                        R.id.media_route_menu_item);
            }
        } catch (Exception e) {
            // Cast support is optional; ignore failures
        }
    }

    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first drawer entry starts checked, matching the WatchNowFragment placed below.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.getMenu().findItem(R.id.nav_offline)
                .setVisible(playerExtEnabled);
        categoryMenu = navigationView.getMenu().addSubMenu(getString(R.string.category));
        // Starts the category loader, whose results fill categoryMenu in onLoadFinished; this is
        // why categoryMenu must be created first.
        LoaderManager.getInstance(this).initLoader(1, null, this);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new WatchNowFragment());
        transaction.commit();
    }

    private void setupNotificationBadge(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_notification);
        // The badge sits inside the item's custom action view, so clicks on that view are wired up
        // by hand.
        View actionView = item.getActionView();
        actionView.setOnClickListener(view ->
                this.onNotificationClick(item, view));
        View badge = actionView.findViewById(R.id.notification_badge);
        badge.setVisibility(hasUnreadNotification ? View.VISIBLE : View.GONE);
    }

    private void showCastOverlay() {
        // setSingleTime limits the overlay to a single showing, and dismissing it clears
        // castOverlay through onOverlayDismissed.
        castOverlay = new IntroductoryOverlay.Builder(this, castMenuItem)
                .setTitleText("Introducing Cast")
                .setOverlayColor(R.color.primary)
                .setSingleTime()
                .setOnOverlayDismissedListener(this::onOverlayDismissed)
                .build();
        castOverlay.show();
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, RemoteConfig.getWebsiteLink());

        Intent chooser = Intent.createChooser(intent, "Share adrama link!");

        // Starts the chooser only if some app can resolve it; otherwise a toast is shown instead.
        if (chooser.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        } else {
            Toast.makeText(this, getString(R.string.no_browser_message), Toast.LENGTH_SHORT).show();
        }
    }
}
