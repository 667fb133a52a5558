/*
 * Shows a six-column grid of videos from the content provider. The intent's GRID_LOADER extra
 * picks the query: all videos, favorites, a release year, or a first letter. The GRID_TITLE extra
 * supplies the title and, for year and letter, the value to match. The category saved in
 * preferences filters every query except favorites. onCreate sets the adapter and background, then
 * setupGrid reads the category and starts the loader. Each delivered cursor is swapped into
 * gridcardRowAdapter, and favorites reload on every resume. Clicking a card opens its detail
 * screen, and the search affordance opens SearchActivity.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.model.Video;
import fenririo.adrama.model.VideoCursorMapper;
import fenririo.adrama.presenter.CardPresenter;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.VideoHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

public class VerticalGridFragment extends VerticalGridSupportFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String GRID_TITLE = "GRID_TITLE";
    /**
     * Intent extra holding the loader id. Any id other than 1, 2 or 4 falls to the year query in
     * onCreateLoader.
     */
    public static final String GRID_LOADER = "GRID_LOADER";
    public static final int ALL_VIDEOS_LOADER = 1;
    public static final int FAVORITE_LOADER = 2;
    public static final int YEAR_LOADER = 3;
    public static final int ALPHABET_LOADER = 4;

    private final CursorObjectAdapter gridcardRowAdapter = new CursorObjectAdapter(new CardPresenter());
    private LoaderManager loaderManager;
    private BackgroundManager backgroundManager;
    /**
     * Used when the intent carries no GRID_LOADER extra.
     */
    private int loaderId = ALL_VIDEOS_LOADER;
    /**
     * Replaced from preferences in setupGrid before the loader starts.
     */
    private String category = RemoteConfig.getDefaultCategory();

    private void openSearch(View view) {
        startActivity(new Intent(getActivity(), SearchActivity.class));
    }

    private void setupBackground() {
        // Attaches the background to the activity window so onStart can set the bitmap and onStop
        // can release it.
        backgroundManager = BackgroundManager.getInstance(requireActivity());
        backgroundManager.attach(requireActivity().getWindow());

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    private void setupGrid() {

        // Focused cards zoom large; setNumberOfColumns(6) below sets the columns. The grid view is
        // also stretched to fill its parent.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false) {
            @Override
            protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
                super.initializeGridViewHolder(vh);
                vh.getGridView().setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
        };

        gridPresenter.setNumberOfColumns(6);
        setGridPresenter(gridPresenter);

        // Check the last state category selected
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // This must come before initLoader below, because onCreateLoader reads category.
        category = sharedPref.getString("currentCategory", RemoteConfig.getDefaultCategory());

        // Loader to use comes from the launching intent
        loaderId = requireActivity().getIntent().getIntExtra(GRID_LOADER, loaderId);
        loaderManager.initLoader(loaderId, null, this);

        // Starts the entrance transition half a second later, pairing with
        // prepareEntranceTransition in onCreate.
        new Handler().postDelayed(this::startEntranceTransition, 500);
        setOnSearchClickedListener(this::openSearch);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before setupGrid, which starts the loader through it.
        loaderManager = LoaderManager.getInstance(this);

        setupBackground();
        // Colors the search affordance that setupGrid wires to openSearch.
        setSearchAffordanceColor(ContextCompat.getColor(requireContext(), R.color.primary_light));

        gridcardRowAdapter.setMapper(new VideoCursorMapper());

        // The adapter is in place before setupGrid starts the loader, so the first cursor has
        // somewhere to go.
        setAdapter(gridcardRowAdapter);
        setTitle(requireActivity().getIntent().getStringExtra(GRID_TITLE));
        // The entrance transition is prepared only on first creation, not when the fragment is
        // restored.
        if (savedInstanceState == null) {
            prepareEntranceTransition();
        }

        setupGrid();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        // The category_all string disables the filter, leaving categoryArgs null and the condition
        // empty.
        boolean emptyCategory = category.equals(getString(R.string.category_all));
        String categoryCondition = "";
        String[] categoryArgs = null;

        if (!emptyCategory) {
            categoryCondition = String.format("%s = ?", "category");
            categoryArgs = new String[]{category};
        }

        if (id == ALL_VIDEOS_LOADER) {
            // "name * 1" sorts by the numeric prefix SQLite reads from the name, and names without
            // one count as 0. Example: "Hero", "10 Days", "2 Hearts" order as "Hero", "2 Hearts",
            // "10 Days".
            String sortOrder = String.format("%1$s * 1, %1$s ASC", "name");
            return new CursorLoader(requireContext(),
                    VideoContract.VideoEntry.CONTENT_URI,
                    null,
                    categoryCondition,
                    categoryArgs,
                    sortOrder
            );
        } else if (id == FAVORITE_LOADER) {
            // Get favorite list
            String watchList = TextUtils.join("','", VideoHelper.getFavorite(getActivity()));

            return new CursorLoader(requireContext(),
                    VideoContract.VideoEntry.CONTENT_URI,
                    null,
                    "key IN ('" + watchList + "')",
                    null,
                    "name"
            );
        } else if (id == ALPHABET_LOADER) {

            // The grid title is the letter to match; "#" selects names whose upper-cased first
            // character lies outside A–Z.
            String titleGrid = requireActivity().getIntent().getStringExtra(GRID_TITLE);

            String where, params[] = null;
            if (titleGrid.equals("#")) {
                where = "upper(substr(name, 1, 1)) NOT BETWEEN 'A' AND 'Z'";
                params = categoryArgs;
            } else {
                where = "upper(substr(name, 1, 1)) = ?";
                // Arguments follow the placeholder order: letter, then category. Example: "B" with
                // "Drama" gives {"B", "Drama"} for "upper(substr(name, 1, 1)) = ? AND category =
                // ?". The "#" branch has no placeholder of its own, so it takes categoryArgs
                // alone.
                params = categoryArgs == null
                        ? new String[]{titleGrid} : new String[]{titleGrid, category};
            }

            if (!categoryCondition.isEmpty()) {
                where += " AND " + categoryCondition;
            }

            return new CursorLoader(requireContext(),
                    VideoContract.VideoEntry.CONTENT_URI,
                    null,
                    where,
                    params,
                    "release DESC"
            );
        } else { // Get year videos
            String title = requireActivity().getIntent().getStringExtra(GRID_TITLE);
            // A title ending in "..." means years before that value. Example: "2015..." gives year
            // "2015" and operator "<", while "2018" gives "=".
            String year = title.replace("...", "");
            String operator = title.contains("...") ? "<" : "="; // Check older few years

            setTitle(requireActivity().getIntent().getStringExtra(GRID_TITLE));

            String[] yearArgs = categoryArgs == null
                    ? new String[]{year} : new String[]{year, category};

            // Example selections: "production_year<? AND category = ?" with {"2015", "Drama"}, or
            // "production_year=? " with {"2018"} when no category applies.
            return new CursorLoader(requireContext(),
                    VideoContract.VideoEntry.CONTENT_URI,
                    null,
                    "production_year" + operator + "?"
                            + " " + (categoryCondition.equals("") ? "" : "AND ")
                            + categoryCondition,
                    yearArgs,
                    "release DESC"
            );
        }

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // A null cursor is never handed to the adapter. An empty one is, so the grid empties
        // instead of keeping the cursor the loader closed.
        if (cursor != null) {
            gridcardRowAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Clears the adapter's cursor before the loader closes it.
        gridcardRowAdapter.changeCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The favorite list can change while this screen is hidden, so it reloads on every resume.
        // Clearing the cursor first empties the grid until the new data arrives.
        if (loaderId == FAVORITE_LOADER) {
            gridcardRowAdapter.changeCursor(null);
            loaderManager.restartLoader(loaderId, null, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Drawable drawable = ResourcesCompat.getDrawable(
                getResources(), R.drawable.grid_bg, null);
        // The grid_bg resource must be a bitmap, since the drawable is cast to BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        backgroundManager.setBitmap(bitmap);
    }

    @Override
    public void onStop() {
        // Released on each stop; onStart sets the bitmap again when the screen returns.
        backgroundManager.release();
        super.onStop();
    }

    /**
     * Selection has no effect on this screen; the listener is empty.
     */
    private static final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }

    /**
     * Only a Video opens VideoDetailsActivity, with the card's main image as the "hero" shared
     * element. Other items are ignored.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Video) {
                Video video = (Video) item;

                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                intent.putExtra("video", video);

                Bundle bundle = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(requireActivity(),
                                ((ImageCardView) itemViewHolder.view).getMainImageView(),
                                "hero")
                        .toBundle();
                requireActivity().startActivity(intent, bundle);

            }
        }
    }
}
