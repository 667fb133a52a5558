/*
 * Runs an as-you-type video search against the content provider, with a voice input path. Each
 * text change restarts one loader with the new query. onCreateLoader turns it into a
 * case-insensitive name match, filtered by the category read from preferences in onStart.
 * onLoadFinished builds a single ListRow into resultsAdapter, which SearchSupportFragment shows
 * through getResultsAdapter. The flags resultsLoaded and hasSearchResults are shared between
 * startSearch, onLoadFinished and hasResults: the first cursor for a query builds the row, and
 * later cursors only swap data. Clicking a video opens its detail screen with a shared-element
 * transition.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.model.Video;
import fenririo.adrama.model.VideoCursorMapper;
import fenririo.adrama.presenter.CardPresenter;
import fenririo.adrama.service.RemoteConfig;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

/**
 * This class demonstrates how to do in-app search
 */
public class SearchFragment extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SearchFragment";
    /**
     * Request code that onActivityResult matches to recognize the speech recognizer's reply.
     */
    private static final int REQUEST_SPEECH = 16;

    private final Handler mHandler = new Handler();
    /**
     * One adapter is reused for every query; only its cursor is swapped. The mapper set in
     * onCreate turns each row into an item for CardPresenter.
     */
    private final CursorObjectAdapter listRowAdapter = new CursorObjectAdapter(new CardPresenter());
    private LoaderManager loaderManager;
    private ArrayObjectAdapter resultsAdapter;
    /**
     * The same id is used for every query, so restartLoader replaces the previous query's loader
     * instead of adding one.
     */
    private int loaderId = 1;
    private String searchQuery;
    private String category;
    /**
     * True only when the last built row came from a non-empty cursor; a "no results" row still
     * counts in resultsAdapter.size().
     */
    private boolean hasSearchResults = false;
    /**
     * Set once the row for the current query is built; cleared by startSearch so the next cursor
     * rebuilds the header.
     */
    private boolean resultsLoaded = false;

    private boolean hasRecordAudioPermission() {
        Context context = requireContext();
        // Asks the package manager about this package's own RECORD_AUDIO grant; any result other
        // than PERMISSION_GRANTED gives false.
        int result = context.getPackageManager().checkPermission(
                Manifest.permission.RECORD_AUDIO, context.getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void startSpeechRecognition() {
        try {
            // The result comes back through onActivityResult under REQUEST_SPEECH. If no activity
            // handles the intent, the error is only logged.
            startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot find activity for speech recognizer", e);
        }
    }

    private void startSearch(String query) {

        // Null or empty text and the literal "nil" are ignored, so the previous results stay on
        // screen.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            searchQuery = query;
            loaderManager.restartLoader(loaderId, null, this);
            resultsLoaded = false;
        }
    }

    public void focusOnSearch() {
        requireView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    /**
     * Needs both a row in the adapter and a non-empty last cursor. The "no results" row gives size
     * 1 but a false flag.
     */
    public boolean hasResults() {
        return resultsAdapter.size() > 0 && hasSearchResults;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_SPEECH: {
                if (resultCode == Activity.RESULT_OK) {
                    // Hands the recognized text to the search bar and submits it, so the search
                    // then runs through the query callbacks.
                    setSearchQuery(data, true);
                } else if (!hasResults()) {
                    // When recognition is cancelled or fails and nothing is listed, focus returns
                    // to the speech orb so the user can retry.
                    requireView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderManager = LoaderManager.getInstance(this);

        // Renders the single ListRow that onLoadFinished puts in this adapter.
        resultsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        listRowAdapter.setMapper(new VideoCursorMapper());

        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        // With a callback set, SearchSupportFragment calls startSpeechRecognition to launch the
        // recognizer activity instead of using its own in-fragment recognizer.
        if (!hasRecordAudioPermission()) {
            setSpeechRecognitionCallback(this::startSpeechRecognition);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        // searchQuery is non-null here because only startSearch sets it, after its emptiness
        // check. category comes from onStart; the category_all string disables the filter.
        String query = searchQuery;
        String categoryCondition = !category.equals(getString(R.string.category_all))
                ? String.format(" AND %s = ?", "category") : "";
        // Example: query "Love" with category "Drama" gives "lower(name) LIKE ? AND category = ?"
        // with {"%love%", "Drama"}. With the all-category value, only {"%love%"} is passed.
        String[] selectionArgs = categoryCondition.isEmpty()
                ? new String[]{"%" + query.toLowerCase() + "%"}
                : new String[]{"%" + query.toLowerCase() + "%", category};

        return new CursorLoader(requireContext(),
                VideoContract.VideoEntry.CONTENT_URI,
                null,
                "lower(name) LIKE ?" + categoryCondition,
                selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // Once the row is built for the current query, a later cursor only replaces the adapter's
        // one, which the loader closes, until startSearch clears the flag.
        if (resultsLoaded) {
            listRowAdapter.changeCursor(cursor);
            return;
        }

        int titleRes;
        // moveToFirst fails on an empty cursor, so an empty result and a null cursor both choose
        // the no-results header.
        if (cursor != null && cursor.moveToFirst()) {
            hasSearchResults = true;
            titleRes = R.string.search_results;
        } else {
            hasSearchResults = false;
            titleRes = R.string.no_search_results;
        }
        listRowAdapter.changeCursor(cursor);
        // The header text formats the current query into the chosen string resource.
        HeaderItem header = new HeaderItem(getString(titleRes, searchQuery));
        // Clearing first keeps exactly one row, replacing any row from the previous query.
        resultsAdapter.clear();
        resultsAdapter.add(new ListRow(header, listRowAdapter));
        resultsLoaded = true;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference to a cursor that the loader is about to close.
        listRowAdapter.changeCursor(null);
    }

    @Override
    public void onPause() {
        // Passing null removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        startSearch(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true with no work, because the search already runs on each text change.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start, so a category picked elsewhere applies when the user comes back.
        // The "currentCategory" key is also read by VerticalGridFragment.
        category = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("currentCategory", RemoteConfig.getDefaultCategory());
    }

    /**
     * A Video opens VideoDetailsActivity, animating the card's main image under the "hero"
     * transition name. Any other item is cast to String and shown as a toast.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Video) {
                Video video = (Video) item;

                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                intent.putExtra("video", video);

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                requireActivity().startActivity(intent, bundle);

            } else {
                Toast.makeText(getActivity(), (String) item, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
