/*
 * Loads Facebook Audience Network ads: a full-screen interstitial shown as soon as it loads, and
 * an in-stream video placed into a caller-given container. Both entry points return null when
 * RemoteConfig turns ads off, and otherwise the ad object whose load has just begun. Callbacks are
 * plain Runnables run directly inside the listener methods, without posting to the UI thread. On a
 * load error, callbacksOnError runs both callbacks so the caller can continue; only when it is
 * false does showErrorToast decide whether the SDK's message is shown.
 */
package fenririo.adrama.ads;

import fenririo.adrama.util.RemoteConfig;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class AdsFacebook {
    /**
     * Divides by the display density and truncates: 1080 px at density 3.0 gives 360 dp, and 1000
     * px gives 333.
     */
    private static int pxToDp(Activity activity, int px) {
        return (int) ((px) / activity.getResources().getDisplayMetrics().density);
    }

    /**
     * The returned interstitial is destroyed once dismissed, so the reference should not be shown
     * or loaded again after closeCallback has run.
     */
    public static InterstitialAd initFullAds(final Activity activity, final Runnable openedCallback, final Runnable closeCallback, final boolean callbacksOnError, final boolean showErrorToast) {
        if (!RemoteConfig.isAdsEnable(activity)) {
            return null;
        }
        String placementId = RemoteConfig.getAdsFbFull();
        final InterstitialAd interstitialAd = new InterstitialAd(activity, placementId);

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.i("FullAdsActivity", "onAdOpened: ");
                if (openedCallback != null) {
                    openedCallback.run();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.i("FullAdsActivity", "onAdClosed: ");
                if (closeCallback != null) {
                    closeCallback.run();
                }
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("FullAdsActivity", "onAdFailedToLoad: ");
                // Both callbacks run here without null checks, so a caller passing
                // callbacksOnError as true must supply non-null Runnables or this throws a
                // NullPointerException.
                if (callbacksOnError) {
                    openedCallback.run();
                    closeCallback.run();
                } else if (showErrorToast) {
                    Toast.makeText(activity, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("FullAdsActivity", "onAdLoaded: ");
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i("FullAdsActivity", "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i("FullAdsActivity", "onLoggingImpression: ");
            }

        });
        interstitialAd.loadAd();
        return interstitialAd;
    }

    /**
     * The ad size comes from the container's measured size, so the container must already be laid
     * out; an unmeasured container measures 0 and yields a 0x0 ad size. For example, 1080x608 px
     * at density 3.0 becomes 360x202 dp.
     */
    public static InstreamVideoAdView initVideoAds(final Activity activity, final Runnable openedCallback, final Runnable closeCallback, final ViewGroup adContainer, final boolean callbacksOnError, final boolean showErrorToast) {
        if (!RemoteConfig.isAdsEnable(activity)) {
            return null;
        }
        String placementId = RemoteConfig.getAdsFbVideo();
        InstreamVideoAdView instreamVideoAdView = new InstreamVideoAdView(
                activity,
                placementId,
                new AdSize(pxToDp(activity, adContainer.getMeasuredWidth()), pxToDp(activity, adContainer.getMeasuredHeight()))
        );
        instreamVideoAdView.setAdListener(new InstreamVideoAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // openedCallback runs when loading finishes, before the view is shown, whereas the
                // interstitial runs it only on display.
                Log.i("VideoAdsActivity", "onAdOpened: ");
                if (openedCallback != null) {
                    openedCallback.run();
                }
                // The container is made visible and given the view only after a successful load.
                // On error nothing is added and the container's visibility is left as it was.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(instreamVideoAdView);
                instreamVideoAdView.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("VideoAdsActivity", "onAdFailedToLoad: ");
                if (callbacksOnError) {
                    openedCallback.run();
                    closeCallback.run();
                } else if (showErrorToast){
                    Toast.makeText(activity, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdVideoComplete(Ad ad) {
                Log.i("VideoAdsActivity", "onAdClosed: ");
                // Reverses the onAdLoaded steps: it hides the container, detaches the view and
                // destroys it, so the returned view is unusable once closeCallback runs.
                adContainer.setVisibility(View.GONE);
                adContainer.removeView(instreamVideoAdView);
                instreamVideoAdView.destroy();
                if (closeCallback != null)
                {
                    closeCallback.run();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i("VideoAdsActivity", "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i("VideoAdsActivity", "onLoggingImpression: ");
            }
        });
        instreamVideoAdView.loadAd();
        return instreamVideoAdView;
    }
}
