/*
 * Builds a leanback browse screen whose rows of video cards, years, letters and shortcut icons are
 * filled from the video content provider through cursor loaders. The loader id picks both the
 * query and the row. Id 1 is the watching row pinned at the top, 2 to 4 are the fixed updated,
 * newest and suggestion rows, 5 is the year list, 6 fetches the category names, and 10 upward
 * gives one row per category. onResume compares the saved category with currentCategory and then
 * rebuilds the rows, fetches categories first, or only re-runs the fixed queries. onLoadFinished
 * routes each cursor to the adapter that cardAdapters holds for its id, and clicks open details,
 * grid, settings or category screens by item type.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.model.IconText;
import fenririo.adrama.model.Video;
import fenririo.adrama.model.VideoCursorMapper;
import fenririo.adrama.presenter.AlphabetPresenter;
import fenririo.adrama.presenter.CardPresenter;
import fenririo.adrama.presenter.DrawableTextPresenter;
import fenririo.adrama.presenter.IconHeaderItemPresenter;
import fenririo.adrama.presenter.YearPresenter;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.VideoHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainFragment extends BrowseSupportFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnItemViewClickedListener {

    /**
     * Top-level list of rows shown by the browse fragment; created in onAttach and emptied at the
     * start of every buildRows.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Attached to the activity window in setupBackground, given its bitmap in each onStart and
     * released in each onStop.
     */
    private BackgroundManager backgroundManager;
    /**
     * Assigned in onStart, so no loader can be restarted before that point; onResume, which
     * restarts loaders, always runs after it.
     */
    private LoaderManager loaderManager;
    /**
     * Null until the first onResume; it is then set before any loader is restarted, because
     * onCreateLoader dereferences it for every id.
     */
    private String currentCategory;
    /**
     * True only while index 0 of rowsAdapter is the watching row; buildRows resets it because
     * clear() removes that row.
     */
    private boolean watchingRowShown;
    /**
     * Replaced each time a year row is added, so it always belongs to the latest year row; holds
     * production years as strings.
     */
    private ArrayObjectAdapter yearAdapter;
    /**
     * Card adapters keyed by loader id, so onLoadFinished and onLoaderReset can find the adapter
     * of the row whose loader produced a cursor.
     */
    private SparseArray<CursorObjectAdapter> cardAdapters;

    /**
     * Appends a row of 27 tiles, A to Z plus "#". Each text is one character, which is what
     * onItemClicked tests to open the alphabet grid.
     */
    private void addAlphabetRow() {
        ArrayObjectAdapter alphaAdapter = new ArrayObjectAdapter(new AlphabetPresenter());
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_a, "A"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_b, "B"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_c, "C"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_d, "D"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_e, "E"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_f, "F"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_g, "G"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_h, "H"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_i, "I"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_j, "J"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_k, "K"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_l, "L"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_m, "M"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_n, "N"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_o, "O"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_p, "P"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_q, "Q"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_r, "R"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_s, "S"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_t, "T"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_u, "U"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_v, "V"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_w, "W"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_x, "X"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_y, "Y"));
        alphaAdapter.add(new IconText(R.drawable.ic_alpha_z, "Z"));
        alphaAdapter.add(new IconText(R.drawable.ic_pound, "#"));

        HeaderItem alphaHeader = new HeaderItem(getString(R.string.alphabet));
        ListRow alphaRow = new ListRow(alphaHeader, alphaAdapter);
        rowsAdapter.add(alphaRow);
    }

    /**
     * Id 5 always gets a fresh year adapter. Any other id reuses the card adapter kept for that
     * id, or creates and registers one, so a rebuilt row stays bound to the same adapter that
     * later receives its cursor.
     */
    private void addVideoRow(String title, int loaderId, Bundle args) {
        Row row;
        HeaderItem videoHeader = new HeaderItem(title);

        if (loaderId == 5) {
            yearAdapter = new ArrayObjectAdapter(new YearPresenter());
            row = new ListRow(videoHeader, yearAdapter);
        } else {
            CursorObjectAdapter cardAdapter = cardAdapters.get(loaderId);

            if (cardAdapter == null) {
                cardAdapter = new CursorObjectAdapter(new CardPresenter());
                cardAdapter.setMapper(new VideoCursorMapper());
                cardAdapters.put(loaderId, cardAdapter);
            }
            row = new ListRow(videoHeader, cardAdapter);
        }

        // The watching row goes to index 0 so it stays above every other row; all others are
        // appended in call order.
        if (loaderId == 1) {
            rowsAdapter.add(0, row);
        } else {
            rowsAdapter.add(row);
        }

        // Loader 1 is not restarted here because the watching row is only added from loader 1's
        // own result, which updateWatchingRow then hands straight to the adapter.
        if (loaderId != 1) {
            loaderManager.restartLoader(loaderId, args, this);
        }
    }

    /**
     * Appends one row with the given items in list order, each drawn by a DrawableTextPresenter.
     */
    private void addIconRow(String title, List<IconText> mores) {
        HeaderItem gridHeader = new HeaderItem(title);
        DrawableTextPresenter gridPresenter = new DrawableTextPresenter();
        ArrayObjectAdapter gridAdapter = new ArrayObjectAdapter(gridPresenter);

        for (IconText more : mores) {
            gridAdapter.add(more);
        }

        ListRow row = new ListRow(gridHeader, gridAdapter);
        rowsAdapter.add(row);
    }

    /**
     * Returns the stored "currentCategory" preference, or the RemoteConfig default when none has
     * been saved.
     */
    private String loadSavedCategory() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        return preferences.getString("currentCategory", RemoteConfig.getDefaultCategory());
    }

    private void openSearch(View v) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Must run before onStart, which sets the bitmap on the manager attached here.
     */
    private void setupBackground() {
        backgroundManager = BackgroundManager.getInstance(requireActivity());
        backgroundManager.attach(requireActivity().getWindow());

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Rebuilds every row from scratch in a fixed order: category rows (or the fixed rows), then
     * years, the alphabet and the "more" icons. The watching row is left out and inserted later at
     * index 0 by updateWatchingRow. For categories ["Drama", "Comedy"] the loop makes loader 10
     * with category "Drama" and loader 11 with "Comedy". startEntranceTransition completes the
     * prepareEntranceTransition call made in onViewCreated.
     */
    private void buildRows(List<String> categories) {
        rowsAdapter.clear();
        watchingRowShown = false;
        int index = 0;

        // With no category list, the three fixed rows are used; onCreateLoader filters each of
        // them by currentCategory.
        if (categories == null || categories.isEmpty()) {
            addVideoRow(getString(R.string.updated), 2, null);
            addVideoRow(getString(R.string.newest), 3, null);
            addVideoRow(getString(R.string.suggestion), 4, null);
        } else {
            // category rows use loader ids starting at 10
            for (String category : categories) {
                Bundle args = new Bundle();
                args.putString("category", category);
                addVideoRow(category, 10 + index++, args);
            }
        }

        addVideoRow(getString(R.string.years), 5, null);
        addAlphabetRow();

        // onItemClicked matches these labels against the same string resources, ignoring case, so
        // each item must keep using its resource for its click to resolve.
        List<IconText> moreItems = Arrays.asList(
                new IconText(R.drawable.ic_grid, getString(R.string.all_movies)),
                new IconText(R.drawable.ic_star, getString(R.string.favorite)),
                new IconText(R.drawable.ic_check, getString(R.string.category)),
                new IconText(R.drawable.ic_settings, getString(R.string.settings))
        );
        addIconRow(getString(R.string.more), moreItems);
        startEntranceTransition();
    }

    /**
     * Search opens SearchActivity; every item click in any row goes to onItemClicked.
     */
    private void setupEventListeners() {
        setOnSearchClickedListener(v -> openSearch(v));
        setOnItemViewClickedListener(this);
    }

    /**
     * The header selector returns a new IconHeaderItemPresenter for every header item, whatever
     * its type.
     */
    private void setupUi() {
        setTitle(getString(R.string.app_name));

        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        setBrandColor(ContextCompat.getColor(requireContext(), R.color.primary));
        setSearchAffordanceColor(ContextCompat.getColor(requireContext(), R.color.primary_light));

        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return new IconHeaderItemPresenter();
            }
        });
    }

    /**
     * Covers four cases. With data and no row yet, the row is added at index 0 and given the
     * cursor. With data and a row, only the cursor is swapped. With no data and a row, index 0 is
     * removed. With neither, nothing happens. Removing index 0 relies on watchingRowShown being
     * true only while the watching row sits there.
     */
    private void updateWatchingRow(Cursor data) {
        boolean haveData = data != null && data.getCount() > 0;

        if (haveData || watchingRowShown) {
            if (!haveData) {
                rowsAdapter.remove(rowsAdapter.get(0));
                watchingRowShown = false;
                return;
            }

            if (!watchingRowShown) {
                addVideoRow(getString(R.string.watching), 1, null);
                watchingRowShown = true;
            }
            cardAdapters.get(1).changeCursor(data);
        }
    }

    /**
     * Expects the cursor already moved to its first row, as onLoadFinished does, and copies one
     * production_year string per row. For an empty cursor isAfterLast is true at once, so the
     * adapter ends up empty.
     */
    private void updateYearRow(Cursor data) {
        yearAdapter.clear();
        int col = data.getColumnIndex("production_year");

        while (!data.isAfterLast()) {
            String year = data.getString(col);
            yearAdapter.add(year);
            data.moveToNext();
        }

        yearAdapter.notifyArrayItemRangeChanged(0, yearAdapter.size());
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // For example, "Tom's" becomes "Tom''s"; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Adapters are created here, before the view exists, so setAdapter is in place before any row
     * is added; each attach starts with an empty cardAdapters.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        cardAdapters = new SparseArray<>();
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(rowsAdapter);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection stays empty when currentCategory is the "all" label, so the query is not
        // filtered.
        String selection = "";
        String category = "";

        if (!currentCategory.equals(getString(R.string.category_all))) {
            // For currentCategory "Drama" this gives selection "category = 'Drama'".
            category = String.format("%s = '%s'", "category", escapeSql(currentCategory));
            selection = category;
        }

        // With keys [a, b, c] the selection is "key IN ('a','b','c')", plus " AND category =
        // '...'" when filtered. The sort is "CASE WHEN key = 'a' THEN 1 WHEN key = 'b' THEN 2 ELSE
        // key END ASC"; the loop stops one key short, so the last key falls to ELSE. With one key
        // the sort order is an empty string.
        if (id == 1) { //watching row
            List<String> keys = VideoHelper.getListKeyWatching(VideoHelper.getWatching(getActivity()));
            List<String> escapedKeys = new ArrayList<>();
            for (String key : keys) {
                escapedKeys.add(escapeSql(key));
            }
            String join = TextUtils.join("','", escapedKeys);
            StringBuilder order = new StringBuilder();

            if (keys.size() > 1) {
                order.append("CASE ");

                for (int i = 0; i < keys.size() - 1; i++) {
                    order.append(" WHEN key = '").append(escapeSql(keys.get(i))).append("' ").append("THEN ").append(i + 1);
                }

                order.append(" ELSE key END ASC");
            }
            selection = "key IN ('" + join + "') " + (!category.equals("") ? "AND " : "") + category;
            return new CursorLoader(requireContext(), VideoContract.VideoEntry.CONTENT_URI, null, selection,
                    null, order.toString());

        } else if (id == 2) { //updated row
            // The LIMIT is appended to the sort order, which caps each row at
            // RemoteConfig.getItemsInRow() videos.
            return new CursorLoader(requireContext(), VideoContract.VideoEntry.CONTENT_URI, null, selection,
                    null,
                    "updated DESC LIMIT " + RemoteConfig.getItemsInRow());
        } else if (id == 3) { //newest row
            return new CursorLoader(requireContext(), VideoContract.VideoEntry.CONTENT_URI, null, selection, null,
                    "release DESC LIMIT " + RemoteConfig.getItemsInRow());
        } else if (id == 4) { //suggestion row
            return new CursorLoader(requireContext(), VideoContract.VideoEntry.CONTENT_URI, null, selection, null,
                    "RANDOM() LIMIT " + RemoteConfig.getItemsInRow());
        } else if (id == 5) { //year row
            // A DISTINCT projection returns one row per production year, newest first, within the
            // current category filter.
            return new CursorLoader(requireContext(), VideoContract.VideoEntry.CONTENT_URI, new String[]
                    {"DISTINCT production_year"}
                    , selection, null, "production_year DESC");
        } else if (id == 6) { //category init row
            // Ignores the category filter, since it lists every category to build the rows from.
            return new CursorLoader(requireContext(), VideoContract.VideoEntry.CONTENT_URI, new String[]
                    {"DISTINCT category"}
                    , null, null, "category ASC");
        } else {
            // Category rows filter only by the category in their loader args, never by
            // currentCategory.
            category = String.format("%s = '%s'", "category",
                    escapeSql(args.getString("category")));
            return new CursorLoader(requireContext(), VideoContract.VideoEntry.CONTENT_URI, null,
                    category, null,
                    "updated DESC LIMIT " + RemoteConfig.getItemsInRow());
        }
    }

    @Override
    public void onDestroy() {
        backgroundManager = null;
        super.onDestroy();
    }

    /**
     * Video cards open details with the card image as the "hero" shared element. Year strings open
     * the year grid. IconText tiles are told apart by their text. When there is no shared element,
     * a plain scene-transition bundle is used.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Intent intent = null;
        Bundle options = null;

        if (item instanceof Video) {
            Video video = (Video) item;
            intent = new Intent(getActivity(), VideoDetailsActivity.class);
            intent.putExtra("video", video);

            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                    ((ImageCardView) itemViewHolder.view).getMainImageView(), "hero");
            options = activityOptions.toBundle();
        } else if(item instanceof String) {
            intent = new Intent(getActivity(), VerticalGridActivity.class);
            intent.putExtra("GRID_LOADER", VerticalGridFragment.YEAR_LOADER);
            intent.putExtra("GRID_TITLE", (String) item);
        }
        else if (item instanceof IconText) {
            String title = ((IconText) item).getText();

            // A one-character title is checked first and matches every alphabet tile, including
            // "#".
            if (title.length() == 1) {
                intent = new Intent(getActivity(), VerticalGridActivity.class);
                intent.putExtra("GRID_LOADER", VerticalGridFragment.ALPHABET_LOADER);
                intent.putExtra("GRID_TITLE", title);
            } else if (title.equalsIgnoreCase(getString(R.string.all_movies))) {
                intent = new Intent(getActivity(), VerticalGridActivity.class);
                intent.putExtra("GRID_LOADER", VerticalGridFragment.ALL_VIDEOS_LOADER);
                intent.putExtra("GRID_TITLE", title);
            } else if (title.equalsIgnoreCase(getString(R.string.favorite))) {
                intent = new Intent(getActivity(), VerticalGridActivity.class);
                intent.putExtra("GRID_LOADER", VerticalGridFragment.FAVORITE_LOADER);
                intent.putExtra("GRID_TITLE", title);
            } else if (title.equalsIgnoreCase(getString(R.string.settings))) {
                intent = new Intent(getActivity(), SettingsActivity.class);
            } else if (title.equalsIgnoreCase(getString(R.string.category))) {
                intent = new Intent(getActivity(), CategoryActivity.class);
            }
        }

        startActivity(intent, options != null ? options :
                ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity()).toBundle());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final int id = loader.getId();

        if (id == 1) { //watching row
            updateWatchingRow(data);
        } else if (id == 6) { //init category row
            // Category names are copied into a list, so the cursor is closed here. No categories
            // give the fixed rows. The watching loader is requested only once the rows exist, so
            // its row lands at the top.
            if (data != null && !data.isClosed()) {
                data.moveToFirst();
                buildRows(AppUtils.orderedCategoryList(data));
                data.close();
                loaderManager.restartLoader(1, null, this);
            }
        } else { //other row
            // Card cursors are handed to their adapter and stay open. The year cursor is closed
            // because its values were copied into yearAdapter. The moveToFirst here is what
            // updateYearRow relies on. An empty cursor is passed on too, so the row empties.
            if (data != null && !data.isClosed()) {
                data.moveToFirst();
                if (id == 5) {
                    updateYearRow(data);
                    data.close();
                } else {
                    // The adapter for this id was registered by addVideoRow when the row was
                    // built, before its loader was started.
                    cardAdapters.get(id).changeCursor(data);
                }
            }
        }
    }

    /**
     * Card rows drop their cursor so the adapter stops using it; the year row has no cursor and is
     * simply emptied.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final int id = loader.getId();

        if (id != 5 && cardAdapters.indexOfKey(id) >= 0) {
            cardAdapters.get(id).changeCursor(null);
        } else {
            yearAdapter.clear();
        }
    }

    /**
     * On the first resume with a saved "all", loader 6 is restarted and the method returns early,
     * so loader 1 is started from onLoadFinished once the rows exist. A first resume with "Drama"
     * builds the fixed rows. A change from "Drama" to "Comedy" keeps the rows and re-runs loaders
     * 2 to 5 with the new filter. Any change to or from "all" rebuilds the rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        String category = loadSavedCategory();

        // This test ignores case, while the comparisons against the "all" label below are exact.
        if (!category.equalsIgnoreCase(currentCategory)) {
            String allCat = getString(R.string.category_all);
            boolean initCategory = currentCategory == null || (allCat.equals(category) ||
                    allCat.equals(currentCategory));

            currentCategory = category;

            if (initCategory) {
                if (category.equals(allCat)) {
                    loaderManager.restartLoader(6, null, this);
                    return;
                }
                buildRows(null);
            } else {
                loaderManager.restartLoader(2, null, this);
                loaderManager.restartLoader(3, null, this);
                loaderManager.restartLoader(4, null, this);
                loaderManager.restartLoader(5, null, this);
            }
        }

        // The watching row is queried again on every resume, so it picks up changes made while
        // another screen was open.
        loaderManager.restartLoader(1, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // grid_bg must be a bitmap drawable for the cast below. The bitmap is set again on each
        // start because onStop releases the manager.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.grid_bg, null);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        backgroundManager.setBitmap(bitmap);
        // Obtained here so it is ready before onResume restarts any loader.
        loaderManager = LoaderManager.getInstance(this);
    }

    @Override
    public void onStop() {
        backgroundManager.release();
        super.onStop();
    }

    /**
     * The background is attached before onStart uses it. prepareEntranceTransition holds the
     * entrance animation until buildRows calls startEntranceTransition.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupBackground();
        setupUi();
        setupEventListeners();
        prepareEntranceTransition();
    }
}
