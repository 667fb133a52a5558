/*
 * Builds focusable icon cards for IconText items: the item's drawable, padded and tinted with the
 * icon color, above a centered title, with the content line hidden. Cards are fixed to the grid
 * item size. Unlike the presenters that track selection, this one keeps no fields and does not
 * override setSelected. Binding sets the drawable and text, and unbinding clears the images.
 */
package fenririo.adrama.presenter;

import fenririo.adrama.R;
import fenririo.adrama.model.IconText;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import androidx.core.content.res.ResourcesCompat;

/**
 * Presents IconText items as image cards with a tinted icon and a centered title.
 */
public class DrawableTextPresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // The info region is always visible, so the centered title stays shown even when the card
        // has no focus.
        cardView.setInfoVisibility(ImageCardView.CARD_REGION_VISIBLE_ALWAYS);
        Resources res = cardView.getResources();
        cardView.setMainImageDimensions(
                res.getDimensionPixelSize(R.dimen.grid_item_width),
                res.getDimensionPixelSize(R.dimen.grid_item_height));
        ImageView imageView = cardView.findViewById(R.id.main_image);
        int padding = res.getDimensionPixelSize(R.dimen.icon_item_padding);
        imageView.setPadding(padding, padding, padding, padding);
        // The color filter draws every icon in the icon color, whatever colors the drawable has.
        imageView.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.icon));

        TextView title = cardView.findViewById(R.id.title_text);
        title.setGravity(Gravity.CENTER);

        TextView info = cardView.findViewById(R.id.content_text);
        // Only the content line is hidden; the title line stays in use.
        info.setVisibility(View.GONE);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Context context = viewHolder.view.getContext();
        // The drawable is looked up from the item's resource id on every bind, with no theme
        // applied.
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                ((IconText) item).getDrawableId(), null);

        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setMainImage(drawable);
        cardView.setTitleText(((IconText) item).getText());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView view = (ImageCardView) viewHolder.view;
        view.setBadgeImage(null);
        // Both images are cleared so a recycled card does not keep showing or holding the previous
        // drawable.
        view.setMainImage(null);
    }
}
