/*
 * Renders each episode item as a fixed-size, focusable text tile with white centered text showing
 * String.valueOf(item). The tile's background switches between the default and primary colors as
 * its selection changes. The overridden setSelected calls applySelection, which calls
 * applyBackground. applyBackground reads two color fields that every onCreateViewHolder call
 * refreshes.
 */
package fenririo.adrama.presenter;

import fenririo.adrama.R;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

public class EpisodePresenter extends Presenter {
    /**
     * Stays -1 until the first onCreateViewHolder call; all tiles share these two values.
     */
    private int selectedColor = -1;
    private int defaultColor = -1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        defaultColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        selectedColor = ContextCompat.getColor(parent.getContext(), R.color.primary);

        AppCompatTextView view = new AppCompatTextView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                // The background is recolored before the base class stores the new selected state.
                applySelection(EpisodePresenter.this, this, selected);
                super.setSelected(selected);
            }
        };
        Resources resources = parent.getResources();
        int width = resources.getDimensionPixelSize(R.dimen.episode_item_width);
        int height = resources.getDimensionPixelSize(R.dimen.episode_item_height);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        // The layout params fix the tile to the episode_item width and height in pixels.
        view.setLayoutParams(layoutParams);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // setTextSize(float) uses scaled pixels, so this is 28sp.
        view.setTextSize(28);

        // New tiles start in the unselected color.
        applyBackground(view, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(String.valueOf(item));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // no op
    }

    static void applySelection(EpisodePresenter presenter, TextView view,
                               boolean selected) {
        presenter.applyBackground(view, selected);
    }

    private void applyBackground(TextView view, boolean selected) {
        int color = selected ? selectedColor : defaultColor;
        view.setBackgroundColor(color);
    }
}
