/*
 * Builds the home screen as a vertical list of horizontal sections, each filled by its own
 * CursorLoader over the video content provider. The loader id chooses the query: 0 is watching, 1
 * is updated, 2 is newest, 3 is random suggestions, 4 is the distinct category list, and 10 and up
 * are single categories. When the category is "all", onCreateView first runs loader 4, and its
 * result rebuilds the sections as watching plus one section per category. For any other category
 * the sections are watching, updated, newest and suggestion. The cursors SparseArray has one entry
 * per section keyed by loader id, and because ids are added in rising order, an entry's index
 * equals its adapter position. onResume restarts the watching loader when the first watching key
 * changes.
 */
package fenririo.adrama.mobile.fragment;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.adapter.HorizontalListAdapter;
import fenririo.adrama.mobile.util.HorizontalList;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.VideoHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class WatchNowFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    // Holder of adapter
    private HorizontalListAdapter adapter;

    // Mapping to link between id and position
    private final SparseArray<Cursor> cursors = new SparseArray<>();

    // Current category
    private String category;

    // Watching
    private String lastWatchingKey;
    /**
     * Set on the first delivery from loader 4 so that a repeated delivery does not rebuild the
     * sections again; onCreateView clears it before restarting loader 4.
     */
    private boolean categoriesLoaded;

    public WatchNowFragment() {
        // This is only a fallback; onCreateView replaces it with the stored currentCategory
        // preference.
        category = RemoteConfig.getDefaultCategory();
        // The empty string matches what onResume derives from an empty watching list, so with
        // nothing watched the first onResume does not restart loader 0 again.
        lastWatchingKey = "";
        categoriesLoaded = false;
    }

    /**
     * The adapter item and the cursors entry are added before the loader starts, because
     * onLoadFinished finds the section through the id's index in cursors and closes results for
     * ids that are not there.
     */
    private void addSection(int key, String title, Bundle args) {
        HorizontalList section = new HorizontalList(title, null);
        adapter.addItem(section);
        cursors.append(key, null);
        LoaderManager.getInstance(this).restartLoader(key, args, this);
    }

    private void rebuildSections(List<String> categories) {
        // Clearing cursors means a later result from a loader whose id is not added again is
        // closed and destroyed in onLoadFinished.
        adapter.clearItems();
        cursors.clear();

        // Default
        int start = 0;

        // Watching
        addSection(start++, getString(R.string.watching), null);

        // Custom category
        if ((categories != null) && !categories.isEmpty()) {
            // With watching at id 0, the categories [A, B] get ids 10 and 11 and adapter positions
            // 1 and 2.
            for (String each : categories) {
                Bundle args = new Bundle();
                args.putString("category", each);
                // Category sections take ids from 10 upward
                addSection(9 + start++, each, args);
            }
        } else {
            // Updated
            addSection(start++, getString(R.string.updated), null);

            // Newest
            addSection(start++, getString(R.string.newest), null);

            // Suggestion
            addSection(start, getString(R.string.suggestion), null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Check if all categories
        boolean allCat = category.equals(getString(R.string.category_all));
        // An empty string means no category filter, which the "all" category uses.
        String catColumn = "";

        // If not all category, set the cat column
        if (!allCat) {
            // For example, the category Kid's becomes category = 'Kid''s'.
            catColumn = String.format("%s = '%s'", "category", category.replace("'", "''"));
        }

        // The watching section keeps the order of the watching list rather than an order taken
        // from a column.
        if (id == 0) {
            // Get list of watching keys
            List<String> items = VideoHelper.getListKeyWatching(VideoHelper.getWatching(getActivity()));

            // Escape quotes so keys can be embedded in SQL literals
            List<String> escapedItems = new ArrayList<>();
            for (String item : items) {
                escapedItems.add(String.valueOf(item).replace("'", "''"));
            }

            // Setup data
            String watchData = TextUtils.join("','", escapedItems);
            StringBuilder orderBy = new StringBuilder();

            // With the keys [x, y, z] this builds CASE WHEN key = 'x' THEN 1 WHEN key = 'y' THEN 2
            // ELSE key END ASC; the last key gets no WHEN. With zero or one key the sort order
            // stays empty.
            if (items.size() > 1) {
                orderBy.append("CASE ");

                for (int i = 0; i < items.size() - 1; i++) {
                    orderBy.append(" WHEN key = '")
                        .append(escapedItems.get(i))
                        .append("' THEN ")
                        .append(i + 1);
                }
                orderBy.append(" ELSE key END ASC");
            }

            // For example, the selection becomes key IN ('x','y') AND category = 'A', or just the
            // IN clause when no filter applies.
            return new CursorLoader(
                requireActivity(),
                VideoContract.VideoEntry.CONTENT_URI,
                null,
                "key IN ('" + watchData + "') " + (catColumn.equals("") ? "" : "AND ") + catColumn,
                null,
                orderBy.toString());
        }

        // Last updated
        else if (id == 1) {
            // The row cap is added as a LIMIT after the sort order. With an empty catColumn the
            // query covers every category.
            return new CursorLoader(
                requireActivity(),
                VideoContract.VideoEntry.CONTENT_URI,
                null,
                catColumn,
                null,
                "updated DESC LIMIT " + RemoteConfig.getItemsInRow());
        }

        // Newest
        else if (id == 2) {
            return new CursorLoader(
                requireActivity(),
                VideoContract.VideoEntry.CONTENT_URI,
                null,
                catColumn,
                null,
                "release DESC LIMIT " + RemoteConfig.getItemsInRow());
        }

        // Suggestion
        else if (id == 3) {
            return new CursorLoader(
                requireActivity(),
                VideoContract.VideoEntry.CONTENT_URI,
                null,
                catColumn,
                null,
                "RANDOM() LIMIT " + RemoteConfig.getItemsInRow());
        }

        // Category
        else if (id == 4) {
            // The DISTINCT projection returns one row per category name, sorted by name.
            return new CursorLoader(
                requireActivity(),
                VideoContract.VideoEntry.CONTENT_URI,
                new String[]{"DISTINCT category"},
                null,
                null,
                "category ASC");
        }

        // Specific category
        else {
            // Ids from 10 up carry their category in args; String.valueOf turns a missing value
            // into the text "null".
            String cat = String.format("%s = '%s'", "category",
                String.valueOf(args.getString("category")).replace("'", "''"));
            return new CursorLoader(
                requireActivity(),
                VideoContract.VideoEntry.CONTENT_URI,
                null,
                cat,
                null,
                "updated DESC LIMIT " + RemoteConfig.getItemsInRow());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout._mobile_fragment_horizontal_list, container, false);

        // Get support action bar
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // getClass() throws a NullPointerException here when there is no support action bar.
        actionBar.getClass();
        actionBar.setTitle(getString(R.string.watch_now));
        actionBar.setDisplayShowTitleEnabled(true);

        // Init adapter
        adapter = new HorizontalListAdapter(getActivity(), new ArrayList<>());

        // Bind recycler view
        RecyclerView recyclerView = view.findViewById(R.id.rvHorizontalList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        // Get current category
        category = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("currentCategory", RemoteConfig.getDefaultCategory());

        // Check if is all category
        if (category.equals(getString(R.string.category_all))) {
            // Load the categories from database
            categoriesLoaded = false;
            // No sections exist yet at this point; they are built in onLoadFinished from loader
            // 4's result.
            LoaderManager.getInstance(this).restartLoader(4, null, this);
        } else {
            // Re-build the sections
            rebuildSections(null);
        }

        // return the view
        return view;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Load finish id
        int id = loader.getId();

        // Check if key = 4
        if (id == 4) {
            // Check if already loaded
            if (categoriesLoaded) {
                return;
            } else {
                // If the category cursor is empty, no sections are built at all.
                categoriesLoaded = true;
            }

            // Load categories from database
            if ((data != null) && data.moveToFirst()) {
                // If orderedCategoryList returns an empty list, rebuildSections falls back to the
                // four default sections.
                rebuildSections(AppUtils.orderedCategoryList(data));
                // This cursor is only read to build the category list. The loader owns it, keeps
                // it for a later delivery and closes it itself.
            }
        } else {
            // Close the cursor if the cursor has been reset
            if (cursors.indexOfKey(id) < 0) {
                // This result belongs to a section that was removed by a rebuild, so its loader is
                // destroyed and it does not deliver again.
                data.close();
                LoaderManager.getInstance(this).destroyLoader(id);
                return;
            }

            // If same data, abort
            if (cursors.get(id) == data) {
                // A repeated delivery of the cursor already stored is ignored.
                return;
            }

            // Put cursor in cursor mapping
            cursors.put(id, data);

            // Because the ids in cursors are sorted and were added in the same order as the
            // adapter items, this index is the adapter position.
            int pos = cursors.indexOfKey(id);
            if ((data != null) && data.moveToFirst()) {
                adapter.updateItemCursor(pos, data);
                adapter.showItem(pos);
            } else {
                adapter.updateItemCursor(pos, null);
                // Sections with no rows are hidden rather than removed, so the positions stay in
                // line with the cursors indices.
                adapter.hideItem(pos);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        int pos = cursors.indexOfKey(id);
        // The section lets go of the cursor that the loader is releasing.
        adapter.updateItemCursor(pos, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get last watching key
        List<String> items = VideoHelper.getListKeyWatching(VideoHelper.getWatching(getActivity()));
        // An empty watching list is represented by the empty string, which matches the
        // constructor's initial value.
        String tmpWatchingKey = (items.isEmpty() ? "" : items.get(0));

        // Update the watching key
        if (!lastWatchingKey.equals(tmpWatchingKey)) {
            // The code below sets entry 0 to null so that the next id 0 delivery differs from the
            // stored cursor and passes the same-data check.
            lastWatchingKey = tmpWatchingKey;

            // Reset
            cursors.put(0, null);

            // Request update
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }
}
