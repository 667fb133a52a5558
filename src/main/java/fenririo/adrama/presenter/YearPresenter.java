/*
 * Shows each year string as a bold, white, centered text tile that is focusable and sized to the
 * grid item dimensions. Its background switches between the default and primary colors as its
 * selection changes. The CustomTextView inner class carries the setSelected hook, which calls
 * applySelection, which calls applyBackground. applyBackground reads two color fields that each
 * onCreateViewHolder call refreshes.
 */
package fenririo.adrama.presenter;

import fenririo.adrama.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

public class YearPresenter extends Presenter {
    /**
     * Stays -1 until the first onCreateViewHolder call; all tiles share these two values.
     */
    private int selectedColor = -1;
    private int defaultColor = -1;

    /**
     * This is a non-static inner class so setSelected can pass the enclosing presenter as
     * YearPresenter.this.
     */
    private class CustomTextView extends AppCompatTextView {
        public CustomTextView(Context context) {
            super(context);
        }

        @Override
        public void setSelected(boolean selected) {
            // The background is recolored before the base class stores the new selected state.
            applySelection(YearPresenter.this, this, selected);
            super.setSelected(selected);
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        defaultColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        selectedColor = ContextCompat.getColor(parent.getContext(), R.color.primary);

        final TextView view = new CustomTextView(parent.getContext());
        view.setTypeface(null, Typeface.BOLD);

        final Resources resources = parent.getResources();
        int width = resources.getDimensionPixelSize(R.dimen.grid_item_width);
        int height = resources.getDimensionPixelSize(R.dimen.grid_item_height);
        // The tile uses the grid_item dimensions, matching the icon cards that use the same
        // values.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        view.setLayoutParams(layoutParams);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // setTextSize(float) uses scaled pixels, so this is 24sp.
        view.setTextSize(24);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);

        // New tiles start in the unselected color.
        applyBackground(view, false);

        return new ViewHolder(view);
    }

    /**
     * The item must be a String; any other type, even a number, fails this cast.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText((String) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // no op
    }

    static void applySelection(YearPresenter presenter, TextView view,
                               boolean selected) {
        presenter.applyBackground(view, selected);
    }

    private void applyBackground(TextView view, boolean selected) {
        int color = selected ? selectedColor : defaultColor;
        view.setBackgroundColor(color);
    }
}
