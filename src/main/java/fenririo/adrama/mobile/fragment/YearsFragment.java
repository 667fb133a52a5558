/*
 * Shows videos grouped by production year as a vertical list of horizontal rows, filtered by the
 * category stored in shared preferences. One loader, with id -1, fetches the distinct years newest
 * first. For each year it adds a row and starts a second loader whose id is the year itself, which
 * fetches that year's videos. Year loaders can deliver in any order, so loadedYears tracks which
 * years have had their cursor applied and, through its sorted key order, maps each year to its
 * adapter row. onCreateView resets all of this state and restarts the year-list loader, so a
 * reattached fragment reloads everything.
 */
package fenririo.adrama.mobile.fragment;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.adapter.HorizontalListAdapter;
import fenririo.adrama.mobile.util.HorizontalList;
import fenririo.adrama.service.RemoteConfig;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

public class YearsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Id of the loader for the distinct year list. It is kept negative so it cannot clash with the
     * per-year loaders, whose ids are the years.
     */
    private final int loaderId = -1;

    private HorizontalListAdapter adapter;
    private String category;
    /**
     * Set once the year list has been turned into rows, so a repeat delivery from the same loader
     * adds no duplicate rows. It is reset in onCreateView.
     */
    private boolean yearsLoaded = false;
    /**
     * Keys are the loaded years; values tell whether that year's cursor has been applied. Keys
     * stay sorted ascending while rows run descending, so a year's row is size minus its key index
     * minus one.
     */
    private final SparseBooleanArray loadedYears = new SparseBooleanArray();

    public YearsFragment() {
        // Only a starting value; onCreateView replaces it with the stored category before any
        // loader is created.
        category = RemoteConfig.getDefaultCategory();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        String selection = "";
        String[] categoryArgs = null;
        // The "all" category applies no filter, so selection stays empty and categoryArgs stays
        // null.
        if (!category.equals(getString(R.string.category_all))) {
            selection = String.format("%s = ?", "category");
            categoryArgs = new String[]{category};
        }

        Loader<Cursor> cursorLoader;
        if (id == loaderId) {
            cursorLoader = new CursorLoader(requireActivity(),
                    VideoContract.VideoEntry.CONTENT_URI,
                    new String[]{"DISTINCT production_year"},
                    selection,
                    categoryArgs,
                    "production_year DESC");
        }
        else {
            // Per-year query: the year is bound as the first argument and the category, when
            // filtered, as the second. For example, 2020 in a filtered category gives
            // "production_year= ? AND category = ?" with {"2020", category}.
            cursorLoader = new CursorLoader(requireActivity(),
                    VideoContract.VideoEntry.CONTENT_URI,
                    null,
                    "production_year= ? " + (!selection.equals("") ? "AND " : "") + selection,
                    categoryArgs == null
                            ? new String[]{String.valueOf(id)}
                            : new String[]{String.valueOf(id), category},
                    "release DESC");
        }
        return cursorLoader;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout._mobile_fragment_horizontal_list, container, false);

        // Set toolbar
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(getString(R.string.years));
        actionBar.setDisplayShowTitleEnabled(true);

        // Set adapter
        adapter = new HorizontalListAdapter(getActivity(), new ArrayList<>());
        RecyclerView recyclerView = view.findViewById(R.id.rvHorizontalList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        // Get last category
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Read here so that the category picked in the drawer takes effect each time the view is
        // recreated.
        category = pref.getString("currentCategory", RemoteConfig.getDefaultCategory());

        // Initial data
        adapter.clearItems();
        loadedYears.clear();
        yearsLoaded = false;
        // restartLoader rather than initLoader, so a reattached fragment queries again instead of
        // receiving the old cursor.
        LoaderManager.getInstance(this).restartLoader(loaderId, null, this);
        return view;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == loaderId) {
            if (yearsLoaded) return;
            yearsLoaded = true;
            // Add years
            if (data != null && data.moveToFirst()) {
                int year;
                int yearIndex = data.getColumnIndex("production_year");
                loadedYears.clear();
                while (!data.isAfterLast()) {
                    year = data.getInt(yearIndex);
                    loadedYears.append(year, false);
                    adapter.addItem(new HorizontalList(String.valueOf(year), null));
                    // Each year starts its own loader keyed by the year; those results arrive
                    // later in the else branch below.
                    LoaderManager.getInstance(this).restartLoader(year, null, this);
                    data.moveToNext();
                }
                // The loader owns this cursor and closes it itself.
            }
        }
        else {
            int id = loader.getId();
            int index = loadedYears.indexOfKey(id);
            // Avoid invalid loader's id
            if (index < 0) {
                // An id that is not among the current years, such as a loader left over from an
                // earlier view, is dropped and its loader destroyed.
                data.close();
                LoaderManager.getInstance(this).destroyLoader(loader.getId());
                return;
            }
            // A cursor already shown in the year's row is not applied again; a reload brings a new
            // one, and the loader closes the old one.
            if (loadedYears.get(id) && adapter.getItem(loadedYears.size() - index - 1).getCursor() == data) return;
            loadedYears.put(id, true);
            // Example with years 2021, 2020 and 2019: rows are 0, 1 and 2 in that order, and keys
            // sort as 2019, 2020, 2021. So 2020 has key index 1 and maps to row 3 - 1 - 1 = 1.
            index = loadedYears.size() - index - 1;

            // A year with no matching videos is hidden rather than removed, so row indexes stay
            // aligned with loadedYears.
            if (data != null && data.moveToFirst() && data.getCount() > 0) {
                adapter.updateItemCursor(index, data);
                adapter.showItem(index);
            } else {
                adapter.updateItemCursor(index, null);
                adapter.hideItem(index);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        int id = loader.getId();
        int index = loadedYears.indexOfKey(id);
        // Clears the row's cursor so the adapter stops holding a cursor the loader is resetting.
        adapter.updateItemCursor(loadedYears.size() - index - 1, null);
    }
}
