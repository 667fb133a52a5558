/*
 * Presents Video items as Leanback image cards with the English title, the Cantonese title as
 * content text, and a poster that Glide loads behind a placeholder drawable. onCreateViewHolder
 * resolves the two background colors and the placeholder into shared fields. Each card's
 * overridden setSelected calls applySelection, which calls applyBackground. applyBackground paints
 * both the card and its info field with the same color, so the text strip always matches the card.
 */
package fenririo.adrama.presenter;

import fenririo.adrama.R;
import fenririo.adrama.model.Video;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.request.RequestOptions;

public class CardPresenter extends Presenter  {
    /**
     * Reloaded on every onCreateViewHolder call and shared by all bind requests as the image shown
     * while a poster loads.
     */
    private Drawable posterPlaceholder;
    private int selectedColor = -1;
    private int defaultColor = -1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        defaultColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        selectedColor = ContextCompat.getColor(parent.getContext(), R.color.primary);
        posterPlaceholder = ResourcesCompat.getDrawable(parent.getResources(), R.drawable.poster_empty, null);
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                applySelection(CardPresenter.this, this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // The info region stays visible whether or not the card has focus, so both titles are
        // always on screen.
        cardView.setInfoVisibility(ImageCardView.CARD_REGION_VISIBLE_ALWAYS);

        Resources res = cardView.getResources();
        int cardWidth = res.getDimensionPixelSize(R.dimen.card_width);
        int cardHeight = res.getDimensionPixelSize(R.dimen.card_height);
        // Sets the main image area to the card_width by card_height dimensions, which also fixes
        // the space the loaded poster fills.
        cardView.setMainImageDimensions(cardWidth, cardHeight);

        // New cards start unselected.
        applyBackground(cardView, false);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Video video = (Video) item;

        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(video.getEnglishTitle());
        cardView.setContentText(video.getCantoneseTitle());

        // With no URL no request is made, and one still pending for the card's previous video is
        // cleared, so its poster cannot land on this card later.
        if (video.getCardImageUrl() != null) {
            // The placeholder fills the main image view until Glide delivers the poster.
            RequestOptions options = new RequestOptions().placeholder(posterPlaceholder);
            Glide.with(cardView.getContext())
                    .load(video.getCardImageUrl())
                    .apply(options)
                    .into(cardView.getMainImageView());
        } else {
            Glide.with(cardView.getContext()).clear(cardView.getMainImageView());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView view = (ImageCardView) viewHolder.view;
        view.setBadgeImage(null);
        view.setMainImage(null);
    }

    static void applySelection(CardPresenter presenter, ImageCardView view,
                               boolean selected) {
        presenter.applyBackground(view, selected);
    }

    private void applyBackground(ImageCardView cardView, boolean selected) {
        int color = selected ? selectedColor : defaultColor;
        cardView.setBackgroundColor(color);
        // The info field has its own background, so it must be recolored too; otherwise the text
        // strip would not change color with the card.
        cardView.findViewById(R.id.info_field).setBackgroundColor(color);
    }
}
