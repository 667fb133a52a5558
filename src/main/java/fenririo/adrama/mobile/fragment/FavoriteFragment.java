/*
 * Shows the user's favorite videos as one horizontal-list section, filled from the video content
 * provider with rows whose key is among the favorites, sorted by name. onCreateView builds an
 * adapter with a single empty section at position 0. onResume compares the favorite count with the
 * last one seen and restarts loader 0 only when it differs. onLoadFinished then switches between
 * the list and the placeholder and gives the cursor to that section. The favoriteCount and
 * hasLoaded fields carry this state between onResume and the loader callbacks.
 */
package fenririo.adrama.mobile.fragment;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.adapter.HorizontalListAdapter;
import fenririo.adrama.mobile.util.HorizontalList;
import fenririo.adrama.util.VideoHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private HorizontalListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView placeholderView;
    /**
     * Number of favorites when the loader was last restarted, or 0 after the placeholder was shown
     * for an empty favorites list.
     */
    private int favoriteCount;
    /**
     * True once a cursor has been applied since the last restart; onResume clears it before each
     * restart, so the first delivery after a restart is always applied.
     */
    private boolean hasLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout._mobile_fragment_horizontal_list, container, false);

        // Get support action bar
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // getClass() throws a NullPointerException here when the activity has no support action
        // bar, so the failure shows before the setters run.
        actionBar.getClass();
        actionBar.setTitle(getString(R.string.favorite));
        actionBar.setDisplayShowTitleEnabled(true);

        placeholderView = view.findViewById(R.id.txtPlaceholder);
        placeholderView.setText(getString(R.string.favorite_description));
        // Stays hidden until onResume or onLoadFinished chooses between the list and the
        // placeholder.
        placeholderView.setVisibility(View.GONE);

        // Init adapter
        adapter = new HorizontalListAdapter(getActivity(), new ArrayList<>());
        // This is the only section, and onLoadFinished and onLoaderReset reach it by position 0;
        // it starts without a cursor.
        adapter.addItem(new HorizontalList(getString(R.string.favorite), null));

        // setup recycler view
        recyclerView = view.findViewById(R.id.rvHorizontalList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Escape quotes so keys can be embedded in SQL literals
        List<String> favData = new ArrayList<>();
        for (Object key : VideoHelper.getFavorite(getActivity())) {
            // For example, the key O'Neil becomes O''Neil, which stays inside the quoted literal.
            favData.add(String.valueOf(key).replace("'", "''"));
        }

        // Keys a and b give the selection key IN ('a','b'). onResume restarts the loader only when
        // at least one favorite exists.
        return new CursorLoader(
            requireActivity(),
            VideoContract.VideoEntry.CONTENT_URI,
            null,
            "key IN ('" + TextUtils.join("','", favData) + "')",
            null,
            "name");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A cursor already shown is not applied again. A reload brings a new cursor, and the
        // loader closes the old one, so that one is applied.
        if (hasLoaded && data == adapter.getItem(0).getCursor()) {
            return;
        } else {
            hasLoaded = true;
        }
        // moveToFirst is false for an empty cursor, so an empty result shows the placeholder just
        // as a null one does.
        boolean hasItem = data != null && data.moveToFirst();

        placeholderView.setVisibility(hasItem ? View.INVISIBLE : View.VISIBLE);
        recyclerView.setVisibility(hasItem ? View.VISIBLE : View.INVISIBLE);

        if (hasItem) {
            adapter.updateItemCursor(0, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is releasing its cursor, so the section drops its reference to it.
        adapter.updateItemCursor(0, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when the number of favorites changes. Zero favorites shows the
        // placeholder without running a query and sets favoriteCount to 0, so any later favorites
        // are loaded.
        int newCount = VideoHelper.getFavorite(getActivity()).size();

        if (newCount == 0) {
            favoriteCount = 0;
            placeholderView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else if (favoriteCount != newCount) {
            favoriteCount = newCount;
            hasLoaded = false;
            // restartLoader drops any running load for id 0 and calls onCreateLoader again, which
            // reads the current favorites.
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }
}
