/*
 * Hosts the app's main screen: a navigation drawer whose fixed entries swap list fragments or
 * launch other screens, plus a category submenu that a cursor loader fills with the distinct
 * categories in the video table. The chosen category is kept in default shared preferences under
 * Utils.CURRENT_CATEGORY, and the category-aware fragments are rebuilt to pick it up. When Google
 * services are present, a cast layout and button are used, and a cast state listener added in
 * onResume and removed in onPause shows an introductory overlay once devices appear. Each resume
 * also starts FetchVideoService.
 */
package fenririo.adrama.mobile;

import fenririo.adrama.R;
import fenririo.adrama.data.FetchVideoService;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.fragment.AlphabetFragment;
import fenririo.adrama.mobile.fragment.FavoriteFragment;
import fenririo.adrama.mobile.fragment.OfflineFragment;
import fenririo.adrama.mobile.fragment.WatchNowFragment;
import fenririo.adrama.mobile.fragment.YearsFragment;
import fenririo.adrama.mobile.ui.SettingsActivity;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.LocaleHelper;
import fenririo.adrama.util.RemoteConfig;
import fenririo.adrama.util.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Acts as its own drawer listener and as the callback for loader 1, which supplies the category
 * rows.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {

    private CastContext castContext;
    private MenuItem castMenuItem;
    private CastStateListener castStateListener;
    private DrawerLayout drawerLayout;
    private FirebaseAnalytics analytics;
    /**
     * Created in setupNavigation before loader 1 starts, because onLoadFinished writes into it.
     */
    private SubMenu categoryMenu;
    /**
     * Holds the most recent transaction; each navigation event begins a fresh one and commits it.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Non-null only while an overlay is built and not yet dismissed or removed.
     */
    private IntroductoryOverlay castOverlay;
    /**
     * Fixed in onCreate; it guards every use of castContext and castStateListener, which stay null
     * when it is false.
     */
    private boolean castAvailable;

    /**
     * The action bar must be set before the toggle is built so the toggle can drive its home icon,
     * and syncState aligns the icon with the drawer's current open state.
     */
    private void setupNavigation() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionbarToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.setDrawerListener(actionbarToggle);
        actionbarToggle.syncState();
        NavigationView navigation = findViewById(R.id.nav_view);
        navigation.setNavigationItemSelectedListener(this);
        // Marks the first drawer entry checked to match the WatchNowFragment placed below.
        navigation.getMenu().getItem(0).setChecked(true);
        this.categoryMenu = navigation.getMenu().addSubMenu(this.getString(R.string.category));
        // Loader 1 delivers its rows to onLoadFinished, which fills categoryMenu.
        this.getSupportLoaderManager().initLoader(1, null, this);
        this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        this.fragmentTransaction.replace(R.id.content_frame, new WatchNowFragment());
        this.fragmentTransaction.commit();
        MenuItem offlineMenu = navigation.getMenu().findItem(R.id.nav_offline_movies);
        // The offline entry is shown or hidden from remote config at startup only.
        offlineMenu.setVisible(RemoteConfig.isOfflineModeEnabled());
    }

    /**
     * Resets every category entry to the unchecked icon so only the entry checked afterwards is
     * marked.
     */
    private void uncheckCategoryIcons() {
        for(int i = 0; i < this.categoryMenu.size(); ++i) {
            this.categoryMenu.getItem(i).setIcon(R.drawable.ic_uncheck);
        }
    }

    /**
     * Drops any overlay already shown, then builds a new one only when the cast button exists and
     * is visible; before onCreateOptionsMenu runs castMenuItem is null and nothing happens.
     */
    private void showCastOverlay() {
        if(this.castOverlay != null) {
            this.castOverlay.remove();
        }

        if(this.castMenuItem != null && this.castMenuItem.isVisible()) {
            (new Handler()).post(new Runnable() {
                public void run() {
                    // setSingleTime limits the overlay to one appearance; the dismiss listener
                    // clears the field so a later call does not remove a stale overlay.
                    castOverlay = (new IntroductoryOverlay.Builder(MainActivity.this, castMenuItem)).setTitleText("Introducing Cast").setOverlayColor(R.color.primary).setSingleTime().setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
                        public void onOverlayDismissed() {
                            castOverlay = null;
                        }
                    }).build();
                    castOverlay.show();
                }
            });
        }
    }

    /**
     * Wraps the base context through LocaleHelper so resources load in the chosen language.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * A back press first closes an open drawer and only leaves the activity when the drawer is
     * already closed.
     */
    public void onBackPressed() {
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decides the layout and whether any cast object is created at all.
        this.castAvailable = AppUtils.checkGoogleService(this, true);
        this.setContentView(this.castAvailable?R.layout._mobile_activity_main:R.layout._mobile_activity_main_no_cast);
        this.setupNavigation();
        // Subscribes to the FCM messaging topic named "FCM" on every creation.
        FirebaseMessaging.getInstance().subscribeToTopic("FCM");
        this.analytics = FirebaseAnalytics.getInstance(this);
        if(RemoteConfig.isAdsEnable(this)) {
            MobileAds.initialize(this.getApplicationContext(), RemoteConfig.getAdId());
            // Halves the volume of ad playback relative to the app.
            MobileAds.setAppVolume(0.5F);
        }

        if(this.castAvailable) {
            this.castStateListener = new CastStateListener() {
                public void onCastStateChanged(int newState) {
                    // Any state other than no devices, such as connecting or connected, tries the
                    // overlay.
                    if(newState != CastState.NO_DEVICES_AVAILABLE) {
                        MainActivity.this.showCastOverlay();
                    }

                }
            };
            // Listener registration waits until onResume, so events arrive only while the activity
            // is in the foreground.
            this.castContext = CastContext.getSharedInstance(this);
        }

        if(RemoteConfig.isOfflineModeEnabled()) {
            Utils.checkForUpdate(this, false);
        }
    }

    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Putting DISTINCT in the projection makes the query return one row per category, sorted
        // ascending; other loader ids get no loader.
        return loaderId == 1?new CursorLoader(this, VideoContract.VideoEntry.CONTENT_URI, new String[]{"DISTINCT category"}, null, null, "category ASC"):null;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.toolbar_actions, menu);
        MenuItem episodeSortMenuItem = menu.findItem(R.id.action_sort_ep);
        // The episode sort action belongs to a shared toolbar menu and has no use on this screen.
        episodeSortMenuItem.setVisible(false);

        if(this.castAvailable) {
            // castMenuItem is assigned here only, so showCastOverlay can act only after the menu
            // is created.
            this.castMenuItem = CastButtonFactory.setUpMediaRouteButton(this.getApplicationContext(), menu, R.id.media_route_menu_item);
        }
        return true;
    }

    protected void onDestroy() {
        Log.d("MainActivity", "onDestroy is called");
        super.onDestroy();
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty or null cursor leaves the existing submenu untouched.
        if(loader.getId() == 1 && cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("category");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Without a saved choice, the remote default category is treated as current and shows
            // as checked.
            String currentCategory = prefs.getString(Utils.CURRENT_CATEGORY, fenririo.adrama.service.RemoteConfig.getDefaultCategory());
            int id = 0;
            // Clearing first keeps a reload of the loader from duplicating entries.
            this.categoryMenu.clear();

            while(!cursor.isAfterLast()) {
                String category = cursor.getString(columnIndex);
                // Entries get ids 0, 1, 2 in cursor order within the R.id.category group; with
                // rows "A", "B" and a saved "B", item 1 gets the check icon and item 0 the empty
                // one.
                MenuItem item = this.categoryMenu.add(R.id.category, id++, 1, category);
                if(category.equals(currentCategory)) {
                    item.setIcon(R.drawable.ic_check);
                } else {
                    item.setIcon(R.drawable.ic_uncheck);
                }

                cursor.moveToNext();

            }
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public boolean onNavigationItemSelected(MenuItem item) {
        // A new transaction is begun for every selection and committed below even when only an
        // activity is launched, in which case it is empty.
        this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        int id = item.getItemId();
        // Category entries are told apart from fixed entries by their group id, not their item id.
        if(item.getGroupId() == R.id.category) {
            this.uncheckCategoryIcons();
            item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_check));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The title is stored as the category value, which is what onLoadFinished compares
            // against.
            prefs.edit().putString(Utils.CURRENT_CATEGORY, item.getTitle().toString()).apply();
            Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(currentFragment instanceof WatchNowFragment || currentFragment instanceof YearsFragment || currentFragment instanceof AlphabetFragment) {
                // Detaching and reattaching the same fragment in one transaction recreates its
                // view, so it reloads with the newly saved category; other fragments are left as
                // they are.
                this.fragmentTransaction.detach(currentFragment).attach(currentFragment);
            }
        } else {
            switch (id) {
                case R.id.nav_watch_now:
                    this.fragmentTransaction.replace(R.id.content_frame, new WatchNowFragment());
                    break;
                case R.id.nav_years:
                    this.fragmentTransaction.replace(R.id.content_frame, new YearsFragment());
                    break;
                case R.id.nav_alphabet:
                    this.fragmentTransaction.replace(R.id.content_frame, new AlphabetFragment());
                    break;
                case R.id.nav_favorite:
                    this.fragmentTransaction.replace(R.id.content_frame, new FavoriteFragment());
                    break;
                case R.id.nav_offline_movies:
                    // With the comparison as written, this branch runs, opening the API base URL
                    // plus "pro" in a browser instead of showing OfflineFragment.
                    if ("free".equals("free")) {
                        String accountUrl = fenririo.adrama.service.RemoteConfig.getApiUrl() + "pro";
                        Intent accountActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(accountUrl));
                        startActivity(accountActivity);
                    } else {
                        this.fragmentTransaction.replace(R.id.content_frame, new OfflineFragment());
                    }
                    break;
                case R.id.nav_share:
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // Opens the chooser's target as a separate document task rather than inside
                    // this task.
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.link_website));
                    startActivity(Intent.createChooser(sharingIntent, "Share adrama link!"));
                    break;
                case R.id.nav_settings:
                    Intent settingsIntent = new Intent(this, SettingsActivity.class);
                    startActivity(settingsIntent);
                    break;
                case R.id.nav_feedback:
                    Intent sendIntent = new Intent(this, FeedbackActivity.class);
                    startActivity(sendIntent);
                    break;
                case R.id.nav_visit_web:
                    Uri url = Uri.parse(getString(R.string.link_website));
                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(openUrlIntent);
            }
        }

        this.fragmentTransaction.commit();
        DrawerLayout drawerLayout = this.findViewById(R.id.drawer_layout);
        // The drawer closes after every selection, including ones that open another activity.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The home button opens the drawer rather than navigating up.
                this.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                this.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        if(this.castAvailable) {
            // Mirrors the registration in onResume so no cast events are delivered while paused.
            this.castContext.removeCastStateListener(this.castStateListener);
        }

        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Starts FetchVideoService on every resume, not only on first launch.
        this.startService(new Intent(this, FetchVideoService.class));
        if(this.castAvailable) {
            this.castContext.addCastStateListener(this.castStateListener);
        }

    }
}
