/*
 * Shows a Leanback details screen for one Video read from the host activity's intent, with a
 * poster and action buttons in an overview row and a related-videos row underneath. onCreate
 * attaches the background manager, builds the row adapter, loads the poster with Glide and starts
 * a CursorLoader whose results fill the related row. Action clicks route by id (1 to 5) to the
 * host CodeShareActivity for playback and episode counts, and to VideoHelper for the favorite and
 * watching state. onResume refreshes the description and shows or hides the remove-watching
 * action. The setup calls in onCreate depend on each other, so their order matters.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.model.Video;
import fenririo.adrama.model.VideoCursorMapper;
import fenririo.adrama.presenter.CardPresenter;
import fenririo.adrama.presenter.DetailsDescriptionPresenter;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.VideoHelper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.loader.app.LoaderManager;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;

import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;

/*
 * Displays a video summary with actions and a related video row.
 */
public class VideoDetailsFragment extends DetailsSupportFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Attached to the window in setupBackground; onStart gives it the grid_bg bitmap and onStop
     * releases it, and PosterBackgroundTarget reaches it through getBackgroundManager.
     */
    private BackgroundManager backgroundManager;
    private Drawable defaultBackground;
    private DisplayMetrics displayMetrics;

    /**
     * Kept as a field so onResume can call updateDescription; stays null until setupDetailsRow
     * runs, which is why onResume checks for null.
     */
    private DetailsDescriptionPresenter descriptionPresenter;
    /**
     * Keyed by action id, so set or clear on key 5 adds or removes the remove-watching button
     * without shifting the other buttons.
     */
    private SparseArrayObjectAdapter actionsAdapter;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Turns cursor rows into Video cards through cursorMapper; the loader callbacks swap its
     * cursor in and out.
     */
    private CursorObjectAdapter relatedAdapter;

    private final VideoCursorMapper cursorMapper = new VideoCursorMapper();
    /**
     * Taken from the "video" intent extra; its key drives every VideoHelper lookup and its
     * category and id drive the related query.
     */
    private Video video;
    private LoaderManager loaderManager;

    /**
     * Builds the label for action 4; for example, true gives the remove string, a space, then the
     * favorite string, and false uses the add string instead.
     */
    private String getFavoriteLabel(boolean favorite) {
        int id = favorite ? R.string.remove : R.string.add;
        return getString(id) + " " + getString(R.string.favorite);
    }

    /**
     * Called once the user confirms the dialog, after the stored watching entry for this video has
     * been removed.
     */
    private void removeWatchingConfirmed(androidx.appcompat.app.AlertDialog dialog) {
        VideoHelper.removeWatching(getActivity(), video.getKey());
        // Re-runs the resume logic so the description and the action 5 button match the new
        // watching state.
        onResume();
    }

    /**
     * Used as the callback of the go-to-episode dialog, so the episode the user picks goes
     * straight to the host activity.
     */
    private void playEpisodeAt(Integer episode) {
        ((CodeShareActivity) requireActivity()).playEpisode(episode);
    }

    /**
     * Dispatches on the ids assigned in setupPosterAndActions and onResume; any other id falls
     * through to a toast that shows the action's text.
     */
    private void onActionClicked(Action action) {
        if (action.getId() == 1) {
            // Play resumes from the episode VideoHelper has stored for this video's key.
            int episode = VideoHelper.getCurrentEpisode(getActivity(), video.getKey());
            ((CodeShareActivity) requireActivity()).playEpisode(episode);
        } else if (action.getId() == 2) {
            openEpisodeList();
        } else if (action.getId() == 4) {
            toggleFavorite(action);
        } else if (action.getId() == 3) {
            // The host's episode count is passed to the dialog along with playEpisodeAt as the
            // callback for the chosen number.
            int number = ((CodeShareActivity) requireActivity()).getEpisodeCount();
            VideoHelper.displayGoToEpisodeDialog(getActivity(), number, this::playEpisodeAt);
        } else if (action.getId() == 5) {
            confirmRemoveWatching();
        } else {
            Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static accessor that gives PosterBackgroundTarget the private backgroundManager; it is null
     * if read before setupBackground has run.
     */
    static BackgroundManager getBackgroundManager(VideoDetailsFragment fragment) {
        return fragment.backgroundManager;
    }

    /**
     * Runs from onCreate, so the manager is ready before onStart and onStop use it.
     */
    private void setupBackground() {
        backgroundManager = BackgroundManager.getInstance(requireActivity());
        backgroundManager.attach(requireActivity().getWindow());
        defaultBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.default_background, null);

        displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void cancelNotification(int id) {
        // -1 is the default returned when the intent has no "NotificationId" extra, meaning there
        // is nothing to cancel.
        if (id != -1) {
            NotificationManager manager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }
    }

    private void confirmRemoveWatching() {
        AppUtils.displayConfirmDialog(getActivity(), getString(R.string.remove_watching_title), getString(R.string.remove_watching_message), true, dialog -> removeWatchingConfirmed(dialog));
    }

    /**
     * Routes DetailsOverviewRow items to the full-width presenter and ListRow items to a
     * ListRowPresenter, and creates rowsAdapter, which the later setup steps add their rows to.
     */
    private void setupDetailsRow() {
        descriptionPresenter = new DetailsDescriptionPresenter();
        FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(descriptionPresenter, new MovieDetailsOverviewLogoPresenter());
        rowPresenter.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary));
        rowPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_SMALL);

        FullWidthDetailsOverviewSharedElementHelper sharedElementHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // The name "hero" matches the one the item click listener passes when it launches another
        // details screen, so the clicked card image animates into the logo.
        sharedElementHelper.setSharedElementEnterTransition(getActivity(), "hero");
        rowPresenter.setListener(sharedElementHelper);
        rowPresenter.setParticipatingEntranceTransition(false);

        // Holds the entrance transition back until the poster callbacks call
        // startEntranceTransition, on either a successful load or a failure.
        prepareEntranceTransition();

        rowPresenter.setOnActionClickedListener(this::onActionClicked);

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(rowsAdapter);
    }

    private void setupPosterAndActions() {
        DetailsOverviewRow overviewRow = new DetailsOverviewRow(video);

        RequestOptions options = new RequestOptions().placeholder(R.drawable.poster_empty).centerCrop();

        // On failure the row gets the poster_empty drawable and the transition is started so the
        // screen does not stay waiting; returning false lets Glide go on to notify the target as
        // usual.
        RequestListener listener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                overviewRow.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.poster_empty, null));
                startEntranceTransition();

                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };

        // On success the bitmap becomes the overview row's image, and the held entrance transition
        // starts.
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                overviewRow.setImageBitmap(requireContext(), resource);
                startEntranceTransition();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        };

        Glide.with(requireContext()).asBitmap()
             .load(video.getCardImageUrl())
             .apply(options)
             .listener(listener)
             .into(target);

        // Each action's id equals its key in the sparse adapter; ids 1 to 4 are added here, and id
        // 5 is added or removed in onResume.
        actionsAdapter = new SparseArrayObjectAdapter();
        actionsAdapter.set(1, new Action(1, getResources().getString(R.string.play)));
        actionsAdapter.set(2, new Action(2, getString(R.string.episode_list)));
        actionsAdapter.set(3, new Action(3, getString(R.string.go_to_episode)));
        // The initial favorite label follows the state VideoHelper currently has stored for this
        // video.
        actionsAdapter.set(4, new Action(4, getFavoriteLabel(VideoHelper.isFavorite(getActivity(), video.getKey()))));
        overviewRow.setActionsAdapter(actionsAdapter);

        rowsAdapter.add(overviewRow);
    }

    /**
     * Adds the related row right away with an adapter that is still empty; loader 1 reports
     * through onCreateLoader and onLoadFinished, which fill it later.
     */
    private void setupRelatedMovies() {

        String subcategories[] = {getString(R.string.related_movies)};

        loaderManager.initLoader(1, null, this);

        HeaderItem header = new HeaderItem(0, subcategories[0]);
        ListRow relatedRow = new ListRow(header, relatedAdapter);
        rowsAdapter.add(relatedRow);
    }

    private void openEpisodeList() {
        int episodes = ((CodeShareActivity) requireActivity()).getEpisodeCount();

        // A negative count from the host shows the episode alert instead of opening the list.
        if (episodes < 0) {
            Toast.makeText(getActivity(), getString(R.string.episode_alert), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), EpisodesActivity.class);
            intent.putExtra("video", video);
            intent.putExtra("episodes", episodes);

            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity()).toBundle());
        }
    }

    /**
     * Flips the stored favorite state, relabels the button, and notifies only that button's
     * position so just that button redraws; for example, a video that is not a favorite becomes
     * one and its label switches to the remove text.
     */
    private void toggleFavorite(Action action) {
        String videoId = video.getKey();
        boolean favorite = !VideoHelper.isFavorite(getActivity(), videoId);

        VideoHelper.setFavorite(getActivity(), videoId, favorite);

        action.setLabel1(getFavoriteLabel(favorite));
        actionsAdapter.notifyArrayItemRangeChanged(actionsAdapter.indexOf(action), 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before setupRelatedMovies calls initLoader on it.
        loaderManager = LoaderManager.getInstance(this);

        setupBackground();

        relatedAdapter = new CursorObjectAdapter(new CardPresenter());
        relatedAdapter.setMapper(cursorMapper);

        Intent intent = requireActivity().getIntent();
        // Must be read before the setup calls below, all of which use video.
        video = intent.getParcelableExtra("video");
        int notificationId = intent.getIntExtra("NotificationId", -1);

        cancelNotification(notificationId);

        // Order matters: the details row creates rowsAdapter, the poster and actions step adds the
        // overview row and actionsAdapter, and the related step then appends its ListRow after it.
        setupDetailsRow();
        setupPosterAndActions();
        setupRelatedMovies();

        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rows in the same category, leaving out this video's own _id; the sort string
        // asks for random order and appends LIMIT 15, so at most 15 related videos come back.
        String selectionArgs[] = new String[]{video.getCategory(), String.valueOf(video.getId())};
        return new CursorLoader(requireContext(),
            VideoContract.VideoEntry.CONTENT_URI,
            null, // projection
            "category = ? AND _id != ?",
            selectionArgs,
            "RANDOM() LIMIT 15");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped in only when it is non-null and has at least one row, so an empty
        // result leaves the adapter as it was.
        if (data != null) {
            if (data.moveToNext()) {
                relatedAdapter.changeCursor(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets.
        relatedAdapter.changeCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (descriptionPresenter != null) {
            descriptionPresenter.updateDescription();
        }

        // set adds or replaces the button with id 5, and clear removes it when the video has no
        // watching entry.
        if (VideoHelper.hasWatching(getActivity(), video.getKey())) {
            actionsAdapter.set(5, new Action(5, getString(R.string.remove_watching_title)));
        } else {
            actionsAdapter.clear(5);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.grid_bg, null);
        // The cast requires grid_bg to resolve to a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        backgroundManager.setBitmap(bitmap);
    }

    @Override
    public void onStop() {
        // Releases the background before the superclass stops.
        backgroundManager.release();

        super.onStop();
    }

    /**
     * Opens a new details activity only for Video items, passing the clicked card's main image as
     * the "hero" shared element; the cast requires the card view to be an ImageCardView.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder,
                                  Row row) {
            if (item instanceof Video) {
                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);

                intent.putExtra("video", (Video) item);

                Activity activity = requireActivity();
                ImageView imageView = ((ImageCardView) itemViewHolder.view).getMainImageView();
                String key = "hero";
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, key).toBundle();

                requireActivity().startActivity(intent, bundle);
            }
        }
    }

    /**
     * Logo presenter that sizes the poster ImageView to the detail_thumb dimensions with
     * center-crop scaling.
     */
    static class MovieDetailsOverviewLogoPresenter extends DetailsOverviewLogoPresenter {

        /**
         * The overrides return the inherited parent presenter and view holder fields, which
         * onBindViewHolder uses to notify the parent.
         */
        static class ViewHolder extends DetailsOverviewLogoPresenter.ViewHolder {
            public ViewHolder(View view) {
                super(view);
            }

            @Override
            public FullWidthDetailsOverviewRowPresenter getParentPresenter() {
                return mParentPresenter;
            }

            @Override
            public FullWidthDetailsOverviewRowPresenter.ViewHolder getParentViewHolder() {
                return mParentViewHolder;
            }
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false);

            Resources res = parent.getResources();

            int width = res.getDimensionPixelSize(R.dimen.detail_thumb_width);
            int height = res.getDimensionPixelSize(R.dimen.detail_thumb_height);
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            DetailsOverviewRow detailsRow = (DetailsOverviewRow) item;
            ImageView imageView = ((ImageView) viewHolder.view);
            // Shows whatever image the overview row holds, which the poster load sets on success
            // or failure.
            imageView.setImageDrawable(detailsRow.getImageDrawable());

            ViewHolder vh = (ViewHolder) viewHolder;
            // The parent presenter is notified only when the image is bound, so it can lay out
            // around the logo.
            if (isBoundToImage(vh, detailsRow)) {
                FullWidthDetailsOverviewRowPresenter parent = vh.getParentPresenter();
                parent.notifyOnBindLogo(vh.getParentViewHolder());
            }
        }
    }
}
