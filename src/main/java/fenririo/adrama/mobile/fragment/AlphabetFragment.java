/*
 * Shows the catalogue grouped by the first letter of each series name, one horizontal row per
 * letter plus a catch-all row, filtered by the category saved in preferences. onCreateView adds
 * every row to the adapter and restarts one loader per letter, using the letter's index as the
 * loader id. onCreateLoader turns that id back into a letter and builds the query, and
 * onLoadFinished hands the cursor to the row at the same index. The category field is shared by
 * these steps, so it has to be read before the loaders restart.
 */
package fenririo.adrama.mobile.fragment;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.adapter.HorizontalListAdapter;
import fenririo.adrama.mobile.util.HorizontalList;
import fenririo.adrama.service.RemoteConfig;

import android.database.Cursor;
import android.os.Bundle;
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

/**
 * One row per initial letter, A to Z, then "#" for names that start with anything else. Each
 * row's loader id is its position in LETTERS, and so also its adapter position.
 */
public class AlphabetFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private HorizontalListAdapter adapter;
    private String category;

    /**
     * Gives category a value before onCreateView replaces it with the saved preference.
     */
    public AlphabetFragment() {
        category = RemoteConfig.getDefaultCategory();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Ids 0 to 25 map to A to Z, and id 26 maps to "#".
        String letter = String.valueOf(LETTERS.charAt(id));

        String categoryCondition = "";
        String[] categoryArgs = null;
        // When the category is the "all" string, no category filter is added and categoryArgs
        // stays null.
        if (!category.equals(getString(R.string.category_all))) {
            categoryCondition = String.format("%s = ?", "category");
            categoryArgs = new String[]{category};
        }

        // The letter comes first in the arguments, the category second, as in the selection.
        String selection;
        String[] selectionArgs;
        if (letter.equals("#")) {
            // Names whose first character is not a letter, such as a digit, fall here. This
            // selection has no letter placeholder, so its only argument is the category, or there
            // are none.
            selection = "upper(substr(name, 1, 1)) NOT BETWEEN 'A' AND 'Z'";
            selectionArgs = categoryArgs;
        } else {
            selection = "upper(substr(name, 1, 1)) = ?";
            // With category "Romance" and letter "B", the arguments are {"B", "Romance"}, matching
            // "upper(...) = ? AND category = ?".
            selectionArgs = categoryArgs == null
                    ? new String[]{letter}
                    : new String[]{letter, category};
        }
        if (!categoryCondition.isEmpty()) {
            selection += " AND " + categoryCondition;
        }

        // A null projection returns every column, and within each row the newest release comes
        // first.
        return new CursorLoader(requireActivity(),
                VideoContract.VideoEntry.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                "release DESC");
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
        Objects.requireNonNull(actionBar).setTitle(getString(R.string.alphabet));
        actionBar.setDisplayShowTitleEnabled(true);

        // Set adapter
        adapter = new HorizontalListAdapter(getActivity(), new ArrayList<>());
        RecyclerView recyclerView = view.findViewById(R.id.rvHorizontalList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        // Read before the loaders start; reattaching the fragment re-reads it after a category
        // change.
        category = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("currentCategory", RemoteConfig.getDefaultCategory());

        // Row i and loader i are created together, so each loader's id indexes its own row, 27
        // rows in all.
        for (int i = 0; i < LETTERS.length(); i++) {
            adapter.addItem(new HorizontalList(String.valueOf(LETTERS.charAt(i)), null));
            // restartLoader drops any earlier loader with this id, so a reattached fragment
            // queries again with the newly read category.
            LoaderManager.getInstance(this).restartLoader(i, null, this);
        }
        return view;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The loader id equals the row's adapter position, as set up in onCreateView.
        int position = loader.getId();
        // A letter with no matching videos keeps its row slot but is hidden.
        if (data != null && data.moveToFirst()) {
            adapter.updateItemCursor(position, data);
            adapter.showItem(position);
        } else {
            adapter.updateItemCursor(position, null);
            adapter.hideItem(position);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Clears the row's cursor when its loader resets, so the row stops using a cursor the
        // loader is releasing.
        adapter.updateItemCursor(loader.getId(), null);
    }
}
