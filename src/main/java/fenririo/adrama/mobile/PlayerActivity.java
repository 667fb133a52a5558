/*
 * Plays one video episode full-screen in landscape with ExoPlayer, taking the video id, episode,
 * start position and media URI from the launching intent. initializePlayer builds the player and
 * prepares a media source chosen from the URI's content type, while releasePlayer records the
 * playback position through VideoHelper.saveWatching and frees the player; which lifecycle
 * callbacks call the two depends on the SDK level. When mid-roll ads are enabled, a one-second
 * handler loop checks the position in minutes and asks AdsFacebook for a video ad at each
 * interval, pausing playback and blocking back while it shows. Playback errors and unsupported
 * tracks are reported as toasts.
 */
package fenririo.adrama.mobile;

import fenririo.adrama.R;
import fenririo.adrama.ads.AdsFacebook;
import fenririo.adrama.util.LocaleHelper;
import fenririo.adrama.util.RemoteConfig;
import fenririo.adrama.util.Utils;
import fenririo.adrama.util.VideoHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * An activity that plays a video episode.
 */
public class PlayerActivity extends Activity implements View.OnClickListener, Player.Listener, PlayerControlView.VisibilityListener {

  public enum PlaybackLocation {
    LOCAL,
    REMOTE
  }

  private String videoId;
  private int episode;

  private ExoPlayer player;
  boolean isAdActive;
  /**
   * Cleared while a mid-roll ad is showing, during which onBackPressed does nothing.
   */
  boolean backAllowed = true;

  private DataSource.Factory dataSourceFactory;

  private Handler handler;

  private DefaultTrackSelector trackSelector;
  /**
   * Set when a player is created or after a playback error, so the next initializePlayer call
   * builds and prepares the media source again.
   */
  private boolean needsPrepare;
  /**
   * Together with playWhenReady and playerPosition, saved by releasePlayer and restored by the
   * next initializePlayer.
   */
  private int playerWindowIndex;
  private boolean playWhenReady;
  private long playerPosition;

  private Handler progressHandler;
  private Runnable progressRunnable;
  private boolean playerMbAdsEnabled;
  private long adIntervalMinutes;
  /**
   * Start minute of the interval in which the last ad was shown, always a multiple of
   * adIntervalMinutes.
   */
  private long nextAdMinute;
  private long lastAdMinute; // After this minute, an ad is not shown (5 minutes before total time)
  /**
   * Shared by all instances and installed as the process-wide cookie handler, accepting cookies
   * only from the server that set them.
   */
  private static final CookieManager cookieManager;

  private PlayerView playerView;

  private EventLogger eventLogger;
  private Timeline.Window window;
  /**
   * True when the last timeline window is not dynamic; decides whether a restored position
   * survives setMediaSources.
   */
  private boolean keepPosition;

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
    // Playback is locked to landscape, either side per the sensor.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    // keep the screen awake
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Intent intent = getIntent();
    videoId = intent.getStringExtra("Video");
    episode = intent.getIntExtra("Episode",0);
    // A resume position in milliseconds; 0 when the intent carries none.
    playerPosition = intent.getLongExtra("Position",0);
    isAdActive = false;
    long playerPositionMinutes = TimeUnit.MILLISECONDS.toMinutes(playerPosition);
    adIntervalMinutes = RemoteConfig.getPlayerMbAdsMinutes();
    // adIntervalMinutes must be positive since it is a modulus. Starting at 17 minutes with a
    // 10-minute interval gives nextAdMinute 10, so the first ad waits until minute 20.
    nextAdMinute = playerPositionMinutes - (playerPositionMinutes % adIntervalMinutes);
    // A negative value means the cutoff is not computed yet; showMidrollAds fills it once the
    // duration is known.
    lastAdMinute = -1;
    playerMbAdsEnabled = RemoteConfig.isPlayerMbAdsVideoEnable();
    playWhenReady = true;
    // The metered factory serves media chunks and progressive streams; manifests get an unmetered
    // one in buildMediaSource.
    dataSourceFactory = createDataSourceFactory(true);
    handler = new Handler();
    window = new Timeline.Window();
    // Installing only when different avoids resetting the handler on each creation.
    if (CookieHandler.getDefault() != cookieManager) {
      CookieHandler.setDefault(cookieManager);
    }

    setContentView(R.layout.player_activity);
    View rootView = findViewById(R.id.root);
    rootView.setOnClickListener(this);
    playerView = findViewById(R.id.player_view);
    playerView.setControllerVisibilityListener(this);
    playerView.requestFocus();
    // Set default values
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Overwrites the ads-after-episodes preference with the remote ads setting every time the
    // player opens.
    prefs.edit().putBoolean(Utils.ADS_AFTER_EPS, RemoteConfig.isAdsEnable(this)).apply();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // The running player is released first, which also saves watching progress for the old video
    // before its id is replaced.
    releasePlayer();
    // Forces the next prepare to reset the position, so the new video starts at its default
    // position rather than where the old one stopped.
    keepPosition = false;
    setIntent(intent);
    videoId = intent.getStringExtra("Video");
    episode = intent.getIntExtra("Episode",0);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The player lifecycle splits on this value. Up to 23, the player is created in onStart or
    // onResume and released in onPause (or onDestroy). Above 23, it is released in onStop.
    if (Util.SDK_INT <= 23 || player == null) {
      initializePlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (Util.SDK_INT <= 23 || player == null) {
      initializePlayer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (Util.SDK_INT <= 23) {
      releasePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Above 23 the player survives onPause, so it keeps playing in multi-window until the activity
    // stops.
    if (Util.SDK_INT > 23) {
      releasePlayer();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (Util.SDK_INT <= 23) {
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
    playerView.showController();
    // If the event was not handled then see if the player view can handle it.
    return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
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
  private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
    // No extension override is ever supplied here, so the type comes from the URI.
    int type = !TextUtils.isEmpty(overrideExtension) ? Util.inferContentTypeForExtension(overrideExtension)
        : Util.inferContentType(uri);
    MediaSource mediaSource;
    // content type inferred from the file name
    switch (type) {
      case C.CONTENT_TYPE_DASH:
        // The manifest gets a factory without the bandwidth meter, while the chunk source factory
        // passed alongside it is metered.
        mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory),
            createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
        break;
      case C.CONTENT_TYPE_SS:
        mediaSource = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory),
            createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
        break;
      case C.CONTENT_TYPE_HLS:
        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        break;
      case C.CONTENT_TYPE_OTHER:
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
            .createMediaSource(MediaItem.fromUri(uri));
        break;
      // Content types other than the four handled here fail immediately instead of building a
      // source.
      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
    return mediaSource;
  }

  private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
    // The singleton bandwidth meter is passed only when metering is asked for; null leaves the
    // factory without a transfer listener.
    return buildDataSourceFactory(useBandwidthMeter ? DefaultBandwidthMeter.getSingletonInstance(this) : null);
  }

  /**
   * Creates the player only if none exists, seeks to the saved window and position, then prepares
   * the media source when needsPrepare is set. It ends by requesting playback even if the saved
   * playWhenReady was false.
   */
  private void initializePlayer() {

    Intent intent = getIntent();

    if (player == null) {
      AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
          new AdaptiveTrackSelection.Factory();
      trackSelector = new DefaultTrackSelector(this, adaptiveTrackSelectionFactory);
      eventLogger = new EventLogger(trackSelector);
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
      player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
      player.addListener(this);
      player.addAnalyticsListener(eventLogger);
      player.setPlayWhenReady(playWhenReady);
      // -9223372036854775807L marks an unset position
      if (playerPosition == C.TIME_UNSET)
        player.seekToDefaultPosition(playerWindowIndex);
      else
        player.seekTo(playerWindowIndex, playerPosition);
      playerView.setPlayer(player);
      needsPrepare = true;
      // Init banner ads for player
      if (playerMbAdsEnabled) {
        progressHandler = new Handler();
        progressRunnable = new Runnable() {
          @Override
          public void run() {
            // Reposting before the check keeps the loop going at one-second steps until
            // releasePlayer removes the callback.
            progressHandler.postDelayed(this, 1000);
            showMidrollAds();
          }
        };
        progressHandler.post(progressRunnable);
      }
    }
    if (needsPrepare) {
      intent.getAction();
      // Only the intent's data URI is played, as a single-item list.
      Uri[] uris = new Uri[]{intent.getData()};
      String[] extensions = new String[]{null};
      // When this returns true a permission request is showing; needsPrepare stays set and
      // onRequestPermissionsResult calls initializePlayer again on a grant.
      if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
        // Show a dialog to request the necessary permissions.
        return;
      }

      MediaSource[] mediaSources = new MediaSource[uris.length];
      for (int i = 0; i < uris.length; i++) {
        mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
      }
      // The position is reset unless onTimelineChanged set keepPosition.
      player.setMediaSources(Arrays.asList(mediaSources), !keepPosition);
      player.prepare();
      needsPrepare = false;
    }
    player.setPlayWhenReady(true);
  }

  private void showToastResource(int messageId) {
    showToast(getString(messageId));
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  private void releasePlayer() {
    if (player != null) {
      // Stop the periodic mid-roll ad check
      if (playerMbAdsEnabled) {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler = null;
        progressRunnable = null;
      }
      playWhenReady = player.getPlayWhenReady();
      playerWindowIndex = player.getCurrentMediaItemIndex();
      // Stays unset unless the current window can be seeked, so a live or unseekable stream
      // restarts at its default position.
      playerPosition = C.TIME_UNSET;
      Timeline timeline = player.getCurrentTimeline();
      if (!timeline.isEmpty()) {
        if (timeline.getWindow(playerWindowIndex, window).isSeekable) {
          playerPosition = player.getCurrentPosition();
          // Saved progress is the current position for seekable content and 0 otherwise, including
          // an empty timeline.
          VideoHelper.saveWatching(getBaseContext(), videoId, episode, playerPosition);
        } else {
          VideoHelper.saveWatching(getBaseContext(), videoId, episode, 0);
        }
      } else {
        VideoHelper.saveWatching(getBaseContext(), videoId, episode, 0);
      }
      // Clearing the references lets onStart or onResume see a null player and build a new one.
      player.release();
      player = null;
      trackSelector = null;
      eventLogger = null;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // A refusal, or an empty result, ends the activity since the media cannot be read.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initializePlayer();
    } else {
      showToastResource(R.string.storage_permission_denied);
      finish();
    }
  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    // Only the last window is checked; an empty timeline leaves keepPosition false.
    keepPosition = !timeline.isEmpty() && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
  }

  @Override
  public void onIsLoadingChanged(boolean isLoading) {

  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {

  }

  @Override
  public void onTracksChanged(Tracks tracks) {
    // Checks the renderer support after each track change and shows a toast for each of video and
    // audio that has tracks no renderer can play.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo != null) {
      // Video renderer is present but not supported.
      if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
        showToastResource(R.string.error_unsupported_video);
      }
      // Audio renderer is present but not supported.
      if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
        showToastResource(R.string.error_unsupported_audio);
      }
    }
  }

  @Override
  public void onPlayerError(PlaybackException error) {
    String errorString = null;
    // Only renderer failures from decoder setup get a specific message; other errors show nothing
    // but still mark the source for preparing again.
    if (error instanceof ExoPlaybackException && ((ExoPlaybackException) error).type == ExoPlaybackException.TYPE_RENDERER) {
      Exception cause = ((ExoPlaybackException) error).getRendererException();
      if (cause instanceof DecoderInitializationException) {
        DecoderInitializationException decoderInitializationException = (DecoderInitializationException) cause;
        // A missing codecInfo means no decoder was chosen, so the message names the MIME type;
        // otherwise it names the decoder that failed to start.
        if (decoderInitializationException.codecInfo == null) {
          if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
            errorString = getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.secureDecoderRequired) {
            errorString = getString(R.string.error_no_secure_decoder,
                decoderInitializationException.mimeType);
          } else {
            errorString = getString(R.string.error_no_decoder,
                decoderInitializationException.mimeType);
          }
        } else {
          errorString = getString(R.string.error_instantiating_decoder,
              decoderInitializationException.codecInfo.name);
        }
      }
    }
    if (errorString != null) {
      showToast(errorString);
    }
    needsPrepare = true;
  }

  private void showMidrollAds() {
    // Last ad time is the ad that will not be shown, set default ad time to 5 minutes before end
    if (lastAdMinute < 0) {
      long videoTotalTimeMinute = TimeUnit.MILLISECONDS.toMinutes(player.getDuration());
      // A duration of 45 minutes gives cutoff 40. An unknown duration converts to a negative or
      // zero minute count, so the cutoff stays unset and is retried on the next tick; a 3-minute
      // video gives cutoff -2 and no ads.
      if (videoTotalTimeMinute > 0) lastAdMinute = (videoTotalTimeMinute - 5);
    }
    // Minutes are truncated, so 10:59 counts as minute 10.
    long curMinute = TimeUnit.MILLISECONDS.toMinutes(player.getCurrentPosition());
    // If total time is a few minutes (< 5 mins), no ad will be shown
    if (nextAdMinute + adIntervalMinutes <= curMinute && curMinute <= lastAdMinute ) {
      // Aligned to the interval of the current minute, so a seek past several intervals gives one ad.
      nextAdMinute = curMinute - (curMinute % adIntervalMinutes);
      LinearLayout adContainer = findViewById(R.id.player_mb_ad_container);
      AdsFacebook.initVideoAds(this, new Runnable() {
        @Override
        public void run() {
          // Runs when the ad starts: pauses the video and ignores back presses until the second
          // runnable resumes both.
          backAllowed = false;
          player.setPlayWhenReady(false);
        }
      }, new Runnable() {
        @Override
        public void run() {
          backAllowed = true;
          player.setPlayWhenReady(true);
        }
      }, adContainer, false, false);
    }
  }

  // Miscellaneous methods

  public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    // The bandwidth meter, when given, is attached both here and to the HTTP factory it wraps.
    return new DefaultDataSource.Factory(this,
        buildHttpDataSourceFactory(bandwidthMeter)).setTransferListener(bandwidthMeter);
  }

  public HttpDataSource.Factory buildHttpDataSourceFactory(
      DefaultBandwidthMeter bandwidthMeter) {
    // Every HTTP request carries a user agent built from the app's own details and the fixed name
    // given here.
    String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
    return new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter);
  }

}
