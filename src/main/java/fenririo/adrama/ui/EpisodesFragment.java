/*
 * Shows a five-column grid of episode numbers and plays the one clicked. The outer fragment
 * inflates a settings layout and puts the grid fragment into its container. The grid reads the
 * episode count from the hosting activity, which must be a CodeShareActivity, and the "sortEpDesc"
 * shared preference to choose ascending or descending order. A click hands the episode number to
 * the activity's playEpisode, which opens the watching dialog.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.presenter.EpisodePresenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.preference.PreferenceManager;

public class EpisodesFragment extends Fragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.leanback_settings_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager restores the grid itself, so adding it again
        // would stack a second grid.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_preference_fragment_container, new GridEpisodeFragment())
                .commit();
        }
    }
    
    /**
     * Grid of episode numbers; clicking one plays that episode.
     */
    public static class GridEpisodeFragment extends VerticalGridSupportFragment
        implements OnItemViewClickedListener {
        /**
         * Read in onCreate and applied in onStart, once the view exists.
         */
        private int backgroundColor = -1;
    
        private void setupGrid() {
            // The presenter is subclassed only to pad the grid view and make it fill its parent.
            VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false) {
                @Override
                protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
                    super.initializeGridViewHolder(vh);
                    ViewGroup gridView = vh.getGridView();
                    gridView.setPadding(50, 60, 50, 60);
                    gridView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            };
            verticalGridPresenter.setNumberOfColumns(5);
            verticalGridPresenter.setShadowEnabled(false);
            setGridPresenter(verticalGridPresenter);
    
            EpisodePresenter episodePresenter = new EpisodePresenter();
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(episodePresenter);
            setAdapter(adapter);
    
            // Populate the grid adapter
            prepareEntranceTransition();
    
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // False by default, so episodes are listed in ascending order unless the preference is
            // set.
            boolean descEpOrder = sp.getBoolean("sortEpDesc", false);
    
            // The count is read once when the grid is built; a count of -1 or 0 adds no items, and
            // a count of 3 in descending order adds 3, 2, 1.
            int episodeCount = ((CodeShareActivity) requireActivity()).getEpisodeCount();
            if (descEpOrder) {
                for (int i = episodeCount; i >= 1; i--)
                    adapter.add(i);
            } else {
                for (int i = 1; i <= episodeCount; i++) {
                    adapter.add(i);
                }
            }
    
            startEntranceTransition();
        }
    
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    
            backgroundColor = ContextCompat.getColor(requireContext(), R.color.default_background);
            
            // Building the grid in onCreate fills the adapter before any view exists, so a count
            // that arrives later is not reflected until the fragment is created again.
            setupGrid();
            // When an item is clicked, the onItemClicked() method will be called.
            setOnItemViewClickedListener(this);
        }
    
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                  Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Pass current actual episode.
            CodeShareActivity activity = (CodeShareActivity) requireActivity();
            // Each grid item is the Integer episode number itself.
            activity.playEpisode((Integer) item);
        }
    
        @Override
        public void onStart() {
            super.onStart();
            requireView().setBackgroundColor(backgroundColor);
            // The grid's title view is hidden so only the episode numbers show.
            getTitleView().setVisibility(View.GONE);
        }
    }
}
