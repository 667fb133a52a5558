package fenririo.adrama.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import target.LoadTarget;

import transition.LoadTransition;

/**
 * This sets a loaded bitmap as the fragment's background, so fragment must be assigned before any
 * load completes.
 */
class PosterBackgroundTarget extends LoadTarget<Bitmap> {

    VideoDetailsFragment fragment;

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Bitmap resource, LoadTransition<? super Bitmap> transition) {
        VideoDetailsFragment.getBackgroundManager(fragment).setBitmap(resource);
    }
}
