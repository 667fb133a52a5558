/*
 * Receives a bitmap loaded by Glide and sets it as the window background through the owning
 * details fragment's BackgroundManager.
 */
package fenririo.adrama.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

class PosterBackgroundTarget extends CustomTarget<Bitmap> {

    VideoDetailsFragment fragment;

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // Requires fragment to be assigned before the load completes.
        VideoDetailsFragment.getBackgroundManager(fragment).setBitmap(resource);
    }
}
