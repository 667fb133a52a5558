/*
 * Shows AdMob ads in an activity: banner-style views are added to a caller-given container, and
 * interstitial and rewarded video ads are shown as soon as they finish loading. Each entry point
 * first asks RemoteConfig.isAdsEnable and returns false without touching the UI when ads are off,
 * and otherwise returns true once loading has been requested, before any result is known.
 * Full-screen ad events reach the caller through optional callbacks, each posted with
 * runOnUiThread. The rewarded path keeps state between its listener events in the static
 * rewardGranted flag.
 */
package fenririo.adrama.ads;

import fenririo.adrama.util.RemoteConfig;
import fenririo.adrama.util.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdsAdmob {

    /**
     * Reset to false by each initVideoAds call and set true by onRewarded, so a close that follows
     * a reward skips closeCallback. Being static, it is one flag for every rewarded request made
     * through this class.
     */
    private static boolean rewardGranted;
    public static InterstitialAd fullAdsCache = null;

    /**
     * Wraps a standard banner in a black RelativeLayout and adds it to the container found by
     * layoutBannerID. That id must resolve to a ViewGroup in the activity's current layout;
     * otherwise findViewById returns null and addView throws a NullPointerException.
     */
    public static boolean initBannerAds(final Activity activity, int layoutBannerID) {
        if (!RemoteConfig.isAdsEnable(activity)) {
            return false;
        }
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(RemoteConfig.getAdUnitBanner());
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.addView(adView, params);
        relativeLayout.setBackgroundColor(Color.BLACK);

        // A fresh params object is needed here: the first one sized the AdView inside the wrapper,
        // and this one places the wrapper at the bottom centre of layoutBanner. These are
        // RelativeLayout rules, read only by a RelativeLayout parent.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ViewGroup layoutBanner = activity.findViewById(layoutBannerID);
        layoutBanner.addView(relativeLayout, params);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous, so the banner fills in later and true is returned whatever the
        // request's outcome.
        adView.loadAd(adRequest);
        return true;
    }

    /**
     * Loads an interstitial and shows it the moment it loads. openedCallback runs on open and also
     * on load failure, so the caller proceeds either way. closeCallback runs after a shown ad is
     * closed, and after a failed load, where no ad will be closed.
     */
    public static boolean initFullAds(final Activity activity, final Utils.Callback<Void> openedCallback, final Utils.Callback<Void> closeCallback) {
        if (!RemoteConfig.isAdsEnable(activity)) {
            return false;
        }
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(RemoteConfig.getAdUnitFull());
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("FullAdsActivity", "onAdLeftApplication: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("FullAdsActivity", "onAdLoaded: ");
                // Showing from onAdLoaded is what displays the interstitial, so callers never call
                // show themselves.
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.i("FullAdsActivity", "onAdFailedToLoad: ");
                // A failed load still runs openedCallback, then closeCallback, so a caller that
                // goes on after the ad is not left waiting.
                if (openedCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openedCallback.run(null);
                        }
                    });
                }
                if (closeCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeCallback.run(null);
                        }
                    });
                }
                // The toast appears on every failed load, whether or not callbacks were given.
                Toast.makeText(activity, "Google Play services issue", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("FullAdsActivity", "onAdClosed: ");
                if (closeCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeCallback.run(null);
                        }
                    });
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("FullAdsActivity", "onAdOpened: ");
                if (openedCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openedCallback.run(null);
                        }
                    });
                }
            }
        });
        // If this runs on the UI thread, runOnUiThread executes the request at once; from any
        // other thread it is queued, and the method returns true before loading starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        });
        return true;
    }

    /**
     * Requests the banner ad unit at MEDIUM_RECTANGLE size and adds the view straight into the
     * container, filling it, with no wrapper or position rules. The same null-container rule as
     * initBannerAds applies.
     */
    public static boolean initPartialAds(final Activity activity, int layoutBannerID) {
        if (!RemoteConfig.isAdsEnable(activity)) {
            return false;
        }
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(RemoteConfig.getAdUnitBanner());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup layoutBanner = activity.findViewById(layoutBannerID);
        layoutBanner.addView(adView, params);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return true;
    }

    /**
     * Callbacks mean something different here than in initFullAds: openedCallback runs when a
     * reward is earned or loading fails, and closeCallback runs only when the ad is closed without
     * a reward. A failed load therefore never runs closeCallback.
     */
    public static boolean initVideoAds(final Activity activity, final Utils.Callback<Void> openedCallback, final Utils.Callback<Void> closeCallback) {
        if (!RemoteConfig.isAdsEnable(activity)) {
            return false;
        }
        // Cleared before the listener is set, so a reward from an earlier request cannot suppress
        // this request's closeCallback.
        rewardGranted = false;
        final RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i("VideoAdsActivity", "onAdLeftApplication: ");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i("VideoAdsActivity", "onAdLoaded: ");
                // This path shows the ad when it was not yet loaded at call time; the UI-thread
                // check below covers the already-loaded case.
                rewardedAd.show();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i("VideoAdsActivity", "onAdClosed: ");
                // For example, watching to the reward fires onRewarded, which runs openedCallback,
                // and the later close then runs nothing; closing early runs closeCallback only.
                if (closeCallback != null && !rewardGranted) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeCallback.run(null);
                        }
                    });
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i("VideoAdsActivity", "onRewarded: ");
                rewardGranted = true;
                if (openedCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openedCallback.run(null);
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.i("VideoAdsActivity", "onAdFailedToLoad: ");
                // Unlike the interstitial failure path, only openedCallback runs here.
                if (openedCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openedCallback.run(null);
                        }
                    });
                }
                Toast.makeText(activity, "Google Play services issue", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.i("VideoAdsActivity", "onAdOpened: ");
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        // A fresh load is requested only when no ad is ready. When an ad was already loaded,
        // onRewardedVideoAdLoaded will not fire again, so the block below is the only path that
        // shows it.
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(RemoteConfig.getAdUnitVideo(), new AdRequest.Builder().build());
        }

        // When loading was just started, isLoaded is still false at this point and nothing
        // happens; the listener shows the ad once it arrives.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }
            }
        });

        return true;
    }
}
