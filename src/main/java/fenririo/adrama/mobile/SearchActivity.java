/*
 * Searches the video catalog as the user types in the toolbar search view, and shows the matches
 * as one titled list. onCreate sets up a placeholder and an adapter holding a single entry.
 * onQueryTextChange stores the text in queryText and restarts the loader. onCreateLoader builds
 * the content-provider query from queryText and category, and onLoadFinished puts the returned
 * cursor and a title into that single entry. onStart rereads category from shared preferences, so
 * later searches are filtered by the category saved when the activity last became visible.
 */
package fenririo.adrama.mobile;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.adapter.HorizontalListAdapter;
import fenririo.adrama.mobile.util.HorizontalList;
import fenririo.adrama.util.LocaleHelper;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.Utils;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An activity for user to search the catalog
 */
public class SearchActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener {

    // Each query restarts the loader under this id.
    private int nextLoaderId = 1;
    /**
     * Holds the latest non-empty search text. It is null until the first search, and it must be
     * set before restartLoader because onCreateLoader and onLoadFinished both read it.
     */
    private String queryText;

    private HorizontalListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView placeholderView;

    /**
     * This default is replaced in onStart by the stored preference, with this same default used as
     * the fallback.
     */
    private String category = RemoteConfig.getDefaultCategory();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the incoming context through LocaleHelper.onAttach before the superclass attaches
        // it, so everything the activity resolves later goes through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._mobile_activity_search);

        // Initialize toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialize placeholder
        placeholderView = findViewById(R.id.txtPlaceholder);
        placeholderView.setText(getString(R.string.search_description));
        placeholderView.setVisibility(View.VISIBLE);

        // Initialize adapter and its initial state
        adapter = new HorizontalListAdapter(this, new ArrayList<HorizontalList>());
        // The adapter keeps exactly one entry, at index 0, with a null cursor until a load
        // finishes; onLoadFinished depends on this entry existing.
        adapter.addItem(new HorizontalList(getString(R.string.search_results), null));

        // Initialize recycler view and hide it to show placeholder
        recyclerView = findViewById(R.id.rvHorizontalList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Stays hidden until the first text change swaps it with the placeholder.
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Wrapping the text in % lets LIKE match it anywhere in the column, so "love" becomes
        // "%love%" and matches "Endless Love".
        String query = "%" + queryText + "%";
        // The text is bound through selection arguments rather than concatenated, and the category
        // must match exactly.
        String selection = "(name LIKE ? OR description LIKE ?) AND category = ?";
        return new CursorLoader(this, VideoContract.VideoEntry.CONTENT_URI, null,
                selection, new String[] {query, query, category}, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Force search view open
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // With unlimited width and non-iconified mode, the field spans the toolbar as an open text
        // box instead of an icon.
        searchView.setIconifiedByDefault(false);
        searchView.onActionViewExpanded();
        searchView.setFocusable(true);

        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int resId = R.string.search_results;
        // moveToFirst returns false on an empty cursor, so zero rows switches the title to the
        // no-results string.
        if (data == null || !data.moveToFirst()) resId = R.string.no_search_results;
        HorizontalList list = adapter.getItem(0);
        // queryText is passed as a format argument for the chosen string.
        list.setTitle(getString(resId, queryText));
        list.setCursor(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Show search result
        placeholderView.setVisibility(View.GONE);
        // Any change, including clearing the text, shows the list. Empty text or "nil" starts no
        // search, so the last results stay visible.
        recyclerView.setVisibility(View.VISIBLE);

        // Search the catalog
        if (!TextUtils.isEmpty(newText) && !newText.equals("nil")) {
            queryText = newText;
            // restartLoader runs a new search on the current queryText and drops the earlier
            // one, so a slower earlier result cannot replace it and its cursor is closed.
            getLoaderManager().restartLoader(nextLoaderId, null, this);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since typing already ran the search.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get current category
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Only later searches use the new category; results already shown are not reloaded.
        category = pref.getString(Utils.CURRENT_CATEGORY, RemoteConfig.getDefaultCategory());
    }

}
