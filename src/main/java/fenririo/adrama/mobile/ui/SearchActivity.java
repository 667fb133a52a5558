/*
 * Searches the local video table by name as the user types and shows matches in one titled row of
 * a vertical list. onCreate sets up the toolbar, a placeholder text and an adapter holding a
 * single HorizontalList. Each non-empty query change stores the text and restarts one
 * CursorLoader, whose result replaces that row's cursor and title. The category filter comes from
 * the currentCategory preference, read at every onStart, and is left out when it equals the
 * all-categories label.
 */
package fenririo.adrama.mobile.ui;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.adapter.HorizontalListAdapter;
import fenririo.adrama.mobile.util.HorizontalList;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.LocaleHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private HorizontalListAdapter resultsAdapter;
    private RecyclerView resultsList;
    private TextView placeholderText;

    private String query;
    /**
     * The same id on every restart makes restartLoader replace the previous search rather than run
     * several at once.
     */
    private int loaderId = 1;

    private String category;

    public SearchActivity() {
        // Default category until onStart reads the saved preference.
        category = RemoteConfig.getDefaultCategory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._mobile_activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        placeholderText = findViewById(R.id.txtPlaceholder);
        placeholderText.setText(getString(R.string.search_description));
        placeholderText.setVisibility(View.VISIBLE);

        resultsAdapter = new HorizontalListAdapter(this, new ArrayList<>());
        // Row 0 is the only row; onLoadFinished updates it by that index.
        resultsAdapter.addItem(new HorizontalList(getString(R.string.search_results), null));

        resultsList = findViewById(R.id.rvHorizontalList);
        resultsList.setHasFixedSize(true);
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.setAdapter(resultsAdapter);
        // The list stays hidden behind the placeholder until the first query change.
        resultsList.setVisibility(View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The only loader start shown assigns query first, so it is non-null here.
        boolean allCategories = category.equals(getString(R.string.category_all));
        // The category clause adds a second placeholder, so selectionArgs grows to match. Example:
        // query "Love", category "K" gives lower(name) LIKE ? AND category = ? with args %love%
        // and K.
        String categoryFilter = allCategories ? "" : String.format(" AND %s = ?", "category");
        String[] selectionArgs = allCategories
                ? new String[] {"%" + query.toLowerCase() + "%"}
                : new String[] {"%" + query.toLowerCase() + "%", category};
        // A null projection returns all columns and a null sort order leaves the provider's order.
        return new CursorLoader(this,
                VideoContract.VideoEntry.CONTENT_URI,
                null,
                "lower(name) LIKE ?" + categoryFilter,
                selectionArgs,
                null
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // set width of the view to use all available space
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Expanding at once lets typing start without tapping the search icon.
        searchView.onActionViewExpanded();
        searchView.setFocusable(true);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int resourceId;
        // moveToFirst is false for an empty cursor, which selects the no-results title; the cursor
        // is passed on either way.
        if (cursor != null && cursor.moveToFirst()) {
            resourceId = R.string.search_results;
        } else {
            resourceId = R.string.no_search_results;
        }
        HorizontalList list = resultsAdapter.getItem(0);
        // query fills the format argument of either title string.
        list.setTitle(getString(resourceId, query));
        list.setCursor(cursor);
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any change, even clearing the text, swaps the placeholder for the list; empty text and
        // the literal nil keep the previous query and results.
        placeholderText.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(newText) && !newText.equals("nil")) {
            this.query = newText;
            LoaderManager.getInstance(this)
                    .restartLoader(loaderId, null, this);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // intentional empty
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read here so a category changed on another screen applies to searches made after this
        // one becomes visible again.
        this.category = preferences.getString("currentCategory", RemoteConfig.getDefaultCategory());
    }
}
