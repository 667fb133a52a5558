package fenririo.adrama.mobile;

import fenririo.adrama.R;
import fenririo.adrama.ads.AdsFacebook;
import fenririo.adrama.mobile.util.EventLogger;
import fenririo.adrama.util.LocaleHelper;
import fenririo.adrama.util.RemoteConfig;
import fenririo.adrama.util.Utils;
import fenririo.adrama.util.VideoUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.d.b;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e.c.h;
import com.google.android.exoplayer2.e.d.a_2;
import com.google.android.exoplayer2.e.d.d;
import com.google.android.exoplayer2.e.i;
import com.google.android.exoplayer2.e.r;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.g.c;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.h.k;
import com.google.android.exoplayer2.h.m;
import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.metadata.e;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.a;
import com.google.android.exoplayer2.v;
import com.google.android.exoplayer2.w;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

/**
 * An activity that plays a video episode.
 */
public class PlayerActivity extends Activity implements View.OnClickListener, q.a, a.c {

  /**
   * Marks whether playback happens on this device or on a remote receiver.
   */
  public enum PlaybackLocation {
    LOCAL,
    REMOTE
  }

  private String videoId;
  private int episode;

  private v player;
  boolean isAdActive;
  boolean backAllowed = true;

  private f.a dataSourceFactory;

  private Handler handler;

  private c trackSelector;
  private boolean needsPrepare;
  private int playerWindowIndex;
  private boolean playWhenReady;
  private long playerPosition;

  private Handler progressHandler;
  private Runnable progressRunnable;
  private boolean playerMbAdsEnabled;
  private long adIntervalMinutes;
  private long nextAdMinute;
  private long lastAdMinute; // After this minute, an ad is not shown (5 minutes before total time)
  /**
   * This single cookie manager is shared by every instance. onCreate installs it as the process
   * default only if a different handler is installed.
   */
  private static final CookieManager cookieManager;

  private SimpleExoPlayerView playerView;

  private EventLogger eventLogger;
  private w.b period;
  private boolean keepPosition;

  private static final k BANDWIDTH_METER = new k();

  static {
    cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  // Activity lifecycle

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleHelper.onAttach(newBase));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    // keep the screen awake
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Intent intent = getIntent();
    videoId = intent.getStringExtra("Video");
    episode = intent.getIntExtra("Episode",0);
    playerPosition = intent.getLongExtra("Position",0);
    isAdActive = false;
    // Ads are aligned to whole intervals. With a 23-minute start position and an interval of 10,
    // nextAdMinute is 20, so the first ad can come at minute 30. The interval must be non-zero, or
    // the modulo throws ArithmeticException.
    long playerPositionMinutes = TimeUnit.MILLISECONDS.toMinutes(playerPosition);
    adIntervalMinutes = RemoteConfig.getPlayerMbAdsMinutes();
    nextAdMinute = playerPositionMinutes - (playerPositionMinutes % adIntervalMinutes);
    // -1 means "not computed yet". showMidrollAds fills it in once it reads a positive length.
    lastAdMinute = -1;
    playerMbAdsEnabled = RemoteConfig.isPlayerMbAdsVideoEnable();
    playWhenReady = true;
    dataSourceFactory = createDataSourceFactory(true);
    handler = new Handler();
    period = new w.b();
    if (CookieHandler.getDefault() != cookieManager) {
      CookieHandler.setDefault(cookieManager);
    }

    setContentView(R.layout.player_activity);
    View rootView = findViewById(R.id.root);
    rootView.setOnClickListener(this);
    playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
    playerView.setControllerVisibilityListener(this);
    playerView.requestFocus();
    // Set default values
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The remote ads setting overwrites the stored preference each time the activity is created.
    prefs.edit().putBoolean(Utils.ADS_AFTER_EPS, RemoteConfig.isAdsEnable(this)).apply();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // The current player is released while the old intent is still set. After that, keepPosition
    // is cleared so the next prepare resets the position, and setIntent must come before the next
    // initializePlayer, which reads getIntent().
    releasePlayer();
    keepPosition = false;
    setIntent(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The player lifecycle splits on this value. Up to 23, the player is created in onStart or
    // onResume and released in onDestroy. Above 23, it is released in onStop.
    if (com.google.android.exoplayer2.i.w.a_4 <= 23 || player == null) {
      initializePlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (com.google.android.exoplayer2.i.w.a_4 <= 23 || player == null) {
      initializePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (com.google.android.exoplayer2.i.w.a_4 > 23) {
      releasePlayer();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (com.google.android.exoplayer2.i.w.a_4 <= 23) {
      releasePlayer();
    }
  }

  // Activity input
  @Override
  public void onBackPressed() {
    if(backAllowed)
      super.onBackPressed();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Show the controls on any key event.
    playerView.a();
    // If the event was not handled then see if the player view can handle it.
    return super.dispatchKeyEvent(event) || playerView.a(event);
  }

  // OnClickListener methods

  @Override
  public void onClick(View view) {
  }

  // Controller visibility listener

  @Override
  public void onVisibilityChange(int visibility) {

  }

  // Internal methods
  private com.google.android.exoplayer2.e.k buildMediaSource(Uri uri, String overrideExtension) {
    // A non-empty override extension takes precedence over the last path segment. initializePlayer
    // always passes null, so the URI decides the type.
    int type = !TextUtils.isEmpty(overrideExtension) ? com.google.android.exoplayer2.i.w.i("." + overrideExtension)
        : com.google.android.exoplayer2.i.w.i(uri.getLastPathSegment());
    com.google.android.exoplayer2.e.k mediaSource;
    // content type inferred from the file name
    switch (type) {
      case 0:
        // The first source gets a factory without the bandwidth meter, while the factory passed
        // alongside it is metered.
        mediaSource = new com.google.android.exoplayer2.e.b.c(uri, createDataSourceFactory(false),
            new com.google.android.exoplayer2.e.b.f.a(dataSourceFactory), handler, eventLogger);
        break;
      case 1:
        mediaSource = new d(uri, createDataSourceFactory(false),
            new a_2.a(dataSourceFactory), handler, eventLogger);
        break;
      case 2:
        mediaSource = new h(uri, dataSourceFactory, handler, eventLogger);
        break;
      case 3:
        mediaSource =
            new i(uri, dataSourceFactory, new c_2(), handler, eventLogger);
        break;
      // A type not handled above throws, which aborts initializePlayer.
      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
    return mediaSource;
  }

  private f.a createDataSourceFactory(boolean useBandwidthMeter) {
    return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }

  /**
   * The player is created only when none exists, and it is restored to the saved window and
   * position. The media source is rebuilt only while needsPrepare is true.
   */
  private void initializePlayer() {

    Intent intent = getIntent();

    if (player == null) {
      com.google.android.exoplayer2.g.a.a_2 adaptiveTrackSelectionFactory =
          new com.google.android.exoplayer2.g.a.a_2(BANDWIDTH_METER);
      trackSelector = new c(adaptiveTrackSelectionFactory);
      eventLogger = new EventLogger(trackSelector);
      d_2 renderersFactory = new d_2(this, null, 0);
      player = g_2.a(renderersFactory, trackSelector);
      player.a(this);
      player.a((q.a) eventLogger);
      player.a((e.a) eventLogger);
      player.a((com.google.android.exoplayer2.a.e) eventLogger);
      player.a((com.google.android.exoplayer2.video.e) eventLogger);
      player.a(playWhenReady);
      // -9223372036854775807L marks an unset position
      if (playerPosition == -9223372036854775807L)
        player.b(playerWindowIndex);
      else
        player.a(playerWindowIndex, playerPosition);
      playerView.setPlayer(player);
      needsPrepare = true;
      // Init banner ads for player
      if (playerMbAdsEnabled) {
        // Runs every second for as long as the player exists. The runnable reposts itself before
        // it does the ad check.
        progressHandler = new Handler();
        progressRunnable = new Runnable() {
          @Override
          public void run() {
            progressHandler.postDelayed(this, 1000);
            showMidrollAds();
          }
        };
        progressHandler.post(progressRunnable);
      }
    }
    if (needsPrepare) {
      intent.getAction();
      Uri[] uris = new Uri[]{intent.getData()};
      String[] extensions = new String[]{null};
      // If permissions have to be requested, this returns with needsPrepare still true.
      // onRequestPermissionsResult calls this method again.
      if (com.google.android.exoplayer2.i.w.a(this, uris)) {
        // Show a dialog to request the necessary permissions.
        return;
      }

      com.google.android.exoplayer2.e.k[] mediaSources = new com.google.android.exoplayer2.e.k[uris.length];
      for (int i = 0; i < uris.length; i++) {
        mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
      }
      com.google.android.exoplayer2.e.k mediaSource = mediaSources.length == 1 ? mediaSources[0]
          : new com.google.android.exoplayer2.e.f(mediaSources);
      // Both flags are true unless onTimelineChanged set keepPosition.
      player.a(mediaSource, !keepPosition, !keepPosition);
      needsPrepare = false;
    }
    player.a(true);
  }

  private void showToastResource(int messageId) {
    showToast(getString(messageId));
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  /**
   * Progress is saved as the current position only when the timeline is not empty and the current
   * window's flag is set. Otherwise 0 is saved. playerPosition goes back to the unset marker
   * unless that position was kept.
   */
  private void releasePlayer() {
    if (player != null) {
      // Stop the periodic mid-roll ad check
      if (playerMbAdsEnabled) {
        // progressHandler is non-null here because playerMbAdsEnabled never changes after
        // onCreate, and a non-null player means initializePlayer went through the ad branch.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler = null;
        progressRunnable = null;
      }
      playWhenReady = player.b();
      playerWindowIndex = player.g();
      playerPosition = -9223372036854775807L;
      w timeline = player.o();
      if (!timeline.a()) {
        if (timeline.a(playerWindowIndex, period).d) {
          playerPosition = player.i();
          VideoUtil.saveWatching(getBaseContext(), videoId, episode, playerPosition);
        } else {
          VideoUtil.saveWatching(getBaseContext(), videoId, episode, 0);
        }
      } else {
        VideoUtil.saveWatching(getBaseContext(), videoId, episode, 0);
      }
      player.f();
      // Clearing player makes the next onStart or onResume build a new player.
      player = null;
      trackSelector = null;
      eventLogger = null;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // An empty result, as when the request is cancelled, is treated the same as a denial and
    // closes the player.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initializePlayer();
    } else {
      showToastResource(R.string.storage_permission_denied);
      finish();
    }
  }

  @Override
  public void onTimelineChanged(w timeline, Object manifest) {
    // Computed from the last window of the timeline. An empty timeline gives false.
    keepPosition = !timeline.a() && !timeline.a(timeline.b() - 1, period).e;
  }

  @Override
  public void onPositionDiscontinuity() {
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {

  }

  @Override
  public void onPlaybackParametersChanged(p playbackParameters) {

  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

  }

  @Override
  public void onTracksChanged(r trackGroups, com.google.android.exoplayer2.g.h trackSelections) {
    com.google.android.exoplayer2.g.e.a mappedTrackInfo = trackSelector.a();
    if (mappedTrackInfo != null) {
      // Video renderer is present but not supported.
      if (mappedTrackInfo.c(2) == 1) {
        showToastResource(R.string.error_unsupported_video);
      }
      // Audio renderer is present but not supported.
      if (mappedTrackInfo.c(1) == 1) {
        showToastResource(R.string.error_unsupported_audio);
      }
    }
  }

  @Override
  public void onPlayerError(e_2 e) {
    String errorString = null;
    if (e.a_4 == 1) {
      Exception cause = e.a();
      if (cause instanceof b.a) {
        b.a decoderInitializationException = (b.a) cause;
        if (decoderInitializationException.c == null) {
          if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer2.d.d.b) {
            errorString = getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.b) {
            errorString = getString(R.string.error_no_secure_decoder,
                decoderInitializationException.a);
          } else {
            errorString = getString(R.string.error_no_decoder,
                decoderInitializationException.a);
          }
        } else {
          errorString = getString(R.string.error_instantiating_decoder,
              decoderInitializationException.c);
        }
      }
    }
    if (errorString != null) {
      showToast(errorString);
    }
    // The next initializePlayer call rebuilds and prepares the media source.
    needsPrepare = true;
  }

  /**
   * Example: with a 45-minute length, lastAdMinute is 40. With an interval of 10 and a start at 0,
   * ads come at minutes 10, 20, 30 and 40, and none after that. While the length read is not
   * positive, lastAdMinute stays -1 and the check is retried on the next tick.
   */
  private void showMidrollAds() {
    // Last ad time is the ad that will not be shown, set default ad time to 5 minutes before end
    if (lastAdMinute < 0) {
      long videoTotalTimeMinute = TimeUnit.MILLISECONDS.toMinutes(player.h());
      if (videoTotalTimeMinute > 0) lastAdMinute = (videoTotalTimeMinute - 5);
    }
    long curMinute = TimeUnit.MILLISECONDS.toMinutes(player.i());
    // If total time is a few minutes (< 5 mins), no ad will be shown
    if (nextAdMinute + adIntervalMinutes <= curMinute && curMinute <= lastAdMinute ) {
      nextAdMinute += adIntervalMinutes;
      LinearLayout decorView = (LinearLayout) findViewById(R.id.player_mb_ad_container);
      // backAllowed stays false between the first callback and the second, so onBackPressed
      // ignores Back while the ad is showing.
      AdsFacebook.initVideoAds(this, new Runnable() {
        @Override
        public void run() {
          backAllowed = false;
          player.a(false);
        }
      }, new Runnable() {
        @Override
        public void run() {
          backAllowed = true;
          player.a(true);
        }
      }, decorView, false, false);
    }
  }

  // Miscellaneous methods

  public f.a buildDataSourceFactory(k bandwidthMeter) {
    return new m(this, bandwidthMeter,
        buildHttpDataSourceFactory(bandwidthMeter));
  }

  public com.google.android.exoplayer2.h.q.b buildHttpDataSourceFactory(
      k bandwidthMeter) {
    // The user agent string is built from this context plus the given name.
    String userAgent = com.google.android.exoplayer2.i.w.a(this, "ExoPlayerDemo");
    return new o(userAgent, bandwidthMeter);
  }

}
