/*
 * Builds focusable Leanback image cards that show each IconText item as a tinted icon only, and
 * switches a card's background between two colors as its selection changes. onCreateViewHolder
 * reads both colors into fields before it builds a card. Each card's overridden setSelected calls
 * applySelection, which calls applyBackground, so these fields are read whenever any card from
 * this presenter is selected or unselected. Binding sets the item's drawable and its text.
 * Unbinding clears the card's images.
 */
package fenririo.adrama.presenter;

import fenririo.adrama.R;
import fenririo.adrama.model.IconText;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import androidx.core.content.res.ResourcesCompat;

public class AlphabetPresenter extends Presenter {
    /**
     * Stays -1 until the first onCreateViewHolder call, which resolves both colors from the
     * parent's context; later calls overwrite them, and every existing card then uses the new
     * values.
     */
    private int selectedColor = -1;
    private int defaultColor = -1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        defaultColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        selectedColor = ContextCompat.getColor(parent.getContext(), R.color.primary);
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                // The background is recolored before the base class stores the new selected state.
                applySelection(AlphabetPresenter.this, this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // The info region is hidden, and the title and content views are hidden further down, so
        // only the icon shows.
        cardView.setInfoVisibility(View.GONE);
        Resources res = cardView.getResources();
        cardView.setMainImageDimensions(
                res.getDimensionPixelSize(R.dimen.grid_item_width),
                res.getDimensionPixelSize(R.dimen.grid_item_height));

        ImageView imageView = cardView.findViewById(R.id.main_image);
        int padding = res.getDimensionPixelSize(R.dimen.icon_item_padding);
        imageView.setPadding(padding, padding, padding, padding);
        // An int color filter draws the icon in a single color, the background color, on top of
        // the card's selectable background.
        imageView.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.background));

        TextView title = cardView.findViewById(R.id.title_text);
        title.setVisibility(View.GONE);

        TextView info = cardView.findViewById(R.id.content_text);
        info.setVisibility(View.GONE);

        // New cards start in the unselected color until setSelected is first called.
        applyBackground(cardView, false);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Context context = viewHolder.view.getContext();
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                ((IconText) item).getDrawableId(), null);
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setMainImage(drawable);
        // The title view was hidden at creation, so this text is stored on the card but not shown.
        cardView.setTitleText(((IconText) item).getText());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView view = (ImageCardView) viewHolder.view;
        view.setBadgeImage(null);
        view.setMainImage(null);
    }

    /**
     * This static helper is called from the anonymous card subclass, which passes the presenter
     * instance so the private applyBackground can be reached.
     */
    static void applySelection(AlphabetPresenter presenter, ImageCardView view,
                               boolean selected) {
        presenter.applyBackground(view, selected);
    }

    private void applyBackground(ImageCardView cardView, boolean selected) {
        int color = selected ? selectedColor : defaultColor;
        cardView.setBackgroundColor(color);
    }
}
