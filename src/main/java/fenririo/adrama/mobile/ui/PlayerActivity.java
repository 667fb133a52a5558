/*
 * Plays one video episode full-screen in landscape with ExoPlayer. The video address, key, title,
 * episode, start position and request headers come from the launching intent or from saved state.
 * onCreate and onNewIntent fill those fields and then call preparePlayer, which builds the player
 * once and then seeks, sets the media item and prepares. While a player exists, a handler loop
 * re-runs updatePosition every 3000 ms to keep lastPosition current. releasePlayer passes that
 * value, with the key and episode, to VideoHelper.saveWatching before releasing. The fields
 * autoPlay, window and position carry playback state across releases, instance saves and error
 * recovery.
 */
package fenririo.adrama.mobile.ui;

import fenririo.adrama.R;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.ExoUtils;
import fenririo.adrama.util.VideoHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares it; onCreate installs it as the process-wide default
     * CookieHandler, which HttpURLConnection-based requests consult, so cookies persist across
     * player launches in the same process.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER stores a cookie only when its domain matches the host that sent
        // it.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerView playerView;
    /**
     * When false, onBackPressed ignores the back key, and the close button with it, since
     * onCloseClicked routes through onBackPressed.
     */
    boolean backEnabled = true;
    /**
     * Created by preparePlayer only when the volumeBoost preference is on (default true);
     * releasePlayer releases it.
     */
    private LoudnessEnhancer loudnessEnhancer;

    // for playback
    private ExoPlayer player;
    /**
     * Lives alongside player: created with it in preparePlayer and nulled with it in
     * releasePlayer.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Carries track choices across player rebuilds and instance saves; saveTrackParameters copies
     * them back from the live selector before each release or save.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Last Tracks object seen by onTracksChanged, compared by reference to skip repeat warnings;
     * preparePlayer resets it to null, so a new player warns again.
     */
    private Tracks trackGroups;

    private Uri videoUri;
    private String videoKey;
    private String videoTitle;
    private int episode;
    /**
     * Passed to the data source factory; null when the intent or bundle had no header extra.
     */
    private HashMap<String, String> headers;

    private Handler handler;
    private Runnable progressRunnable;
    /**
     * Last position in ms recorded by updatePosition and saved as watch progress on release; right
     * after prepare it holds the player's starting position until the first qualifying tick.
     */
    private long lastPosition;

    /**
     * Built once per player from key, title and uri, then reused by later preparePlayer calls on
     * the same player until releasePlayer nulls it.
     */
    private MediaItem mediaItem;

    // For player configuration
    private DataSource.Factory dataSourceFactory;
    /**
     * autoPlay feeds playWhenReady, window of -1 means no start position, and position is in ms or
     * C.TIME_UNSET.
     */
    private boolean autoPlay;
    private int window;
    private long position;


    /**
     * Builds the player only when none exists. When one already exists, it just reapplies the
     * seek, the media item and prepare. It is called from onCreate, onNewIntent and the error
     * listener.
     */
    private void preparePlayer() {
        if (player == null) {
            dataSourceFactory = ExoUtils.getDataSourceFactory(this, headers);
            mediaItem = ExoUtils.createMediaItem(videoKey, videoTitle, videoUri);

            RenderersFactory renderersFactory = ExoUtils.buildRenderersFactory(this, false);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

            trackSelector = new DefaultTrackSelector(this);

            // Apply track selector parameters
            trackSelector.setParameters(trackSelectorParameters);

            trackGroups = null;
            player = new ExoPlayer.Builder(this, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .setSeekBackIncrementMs(10000L)
                    .setSeekForwardIncrementMs(10000L)
                    .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);

            player.setPlayWhenReady(autoPlay);

            player.setVolume(1f);
            playerView.setPlayer(player);

            // A new player has no items, so this reads 0 and the check below takes the seek branch
            // even after resetPlaybackPosition; a position of C.TIME_UNSET then seeks to the
            // item's default position.
            window = player.getCurrentMediaItemIndex();

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("volumeBoost", true)) {
                loudnessEnhancer = AppUtils.setupLoudnessEnhancer(player.getAudioSessionId());
            }

        }
        // seekTo runs before setMediaItem, and resetPosition false keeps that seek; with no start
        // position, resetPosition true starts the item from its default position.
        boolean haveStartPosition = window != -1;
        if (haveStartPosition) {
            player.seekTo(window, position);
        }

        player.setMediaItem(mediaItem, !haveStartPosition);
        player.prepare();

        // Seeds lastPosition with the sought start point, so a release before the first qualifying
        // tick still saves it.
        lastPosition = player.getCurrentPosition();

        // Periodically record the playback position
        progressRunnable = this::updatePosition;
        // Each call creates a fresh handler and runnable; the first post runs updatePosition at
        // once, and it then reposts itself every 3000 ms.
        handler = new Handler();
        handler.post(progressRunnable);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The check avoids reinstalling the shared store each time an instance is created.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        setContentView(R.layout._mobile_player_activity);

        playerView = findViewById(R.id.player_view);
        playerView.findViewById(R.id.exo_close).setOnClickListener(this::onCloseClicked);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
        playerView.requestFocus();

        int color = ResourcesCompat.getColor(getResources(), R.color.primary, null);

        DefaultTimeBar timeBar = findViewById(R.id.exo_progress);
        timeBar.setPlayedColor(color);
        timeBar.setScrubberColor(color);

        // The immersive flag used by hideSystemUi exists from KitKat on, so system-bar toggling is
        // wired only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            playerView.setControllerVisibilityListener(this::handleControllerVisibility);
        }

        // Restoring uses the keys onSaveInstanceState wrote; the intent is not reread, so a
        // recreated activity keeps the last saved video even if its intent differs.
        if (savedInstanceState != null) {
            trackSelectorParameters = DefaultTrackSelector.Parameters.CREATOR.fromBundle(savedInstanceState.getBundle("track_selector_parameters"));
            autoPlay = savedInstanceState.getBoolean("auto_play");
            window = savedInstanceState.getInt("window");
            position = savedInstanceState.getLong("position");
            restoreState(savedInstanceState);
        } else {
            // Fresh launch: default track parameters, and the video fields and start position
            // taken from the launching intent.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(this).build();
            resetPlaybackPosition();
            readIntent(getIntent());
        }

        // Example: title "X" and episode 3 give "X - " followed by episode_title_min formatted
        // with "3"; episode is 0 when no source supplied it.
        String title = videoTitle + " - " + getString(R.string.episode_title_min, String.valueOf(episode));
        ((TextView)playerView.findViewById(R.id.exo_title)).setText(title);

        preparePlayer();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    /**
     * Releasing first saves the old video's watch progress, under the old key and episode, before
     * the new intent replaces it and its video is prepared.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        releasePlayer();
        // Clearing position before readIntent means a new intent without a position extra starts
        // from C.TIME_UNSET instead of the old video's spot.
        resetPlaybackPosition();
        setIntent(intent);
        readIntent(intent);
        preparePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 an activity can stay visible while paused in multi-window mode, so playback
        // follows onStart and onStop there, and onResume and onPause on older versions.
        if (Util.SDK_INT > 23) {
            resumePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23) {
            resumePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            pausePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            pausePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer saves watch progress, so destroying the activity still records where
        // playback stopped.
        pausePlayer();
        releasePlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These copy live values from the player and selector into the fields first, so the bundle
        // holds the current state rather than the launch state.
        saveTrackParameters();
        savePlaybackState();
        outState.putBundle("track_selector_parameters", trackSelectorParameters.toBundle());
        outState.putBoolean("auto_play", autoPlay);
        outState.putInt("window", window);
        outState.putLong("position", position);

        // Stored under the keys restoreState reads back.
        outState.putParcelable("video", this.videoUri);
        outState.putString("key", this.videoKey);
        outState.putString("title", this.videoTitle);
        outState.putInt("episode", this.episode);
        outState.putSerializable("header", this.headers);

    }

    private void handleControllerVisibility(int visibility) {
        // Bars hide when the controller is gone and return when it shows, so controls and bars
        // appear together.
        if (visibility == View.GONE) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        this.videoUri = savedInstanceState.getParcelable("video");
        this.videoKey = savedInstanceState.getString("key");
        this.videoTitle = savedInstanceState.getString("title");
        this.episode = savedInstanceState.getInt("episode", 0);
        // Unchecked cast; it holds only if the bundle value is the HashMap written by
        // onSaveInstanceState.
        this.headers = (HashMap<String, String>) savedInstanceState.getSerializable("header");
        // Same key onCreate read just before; the two reads differ only when the key is missing,
        // and then this C.TIME_UNSET default wins.
        this.position = savedInstanceState.getLong("position", C.TIME_UNSET);
    }

    private void readIntent(Intent intent) {
        this.videoUri = intent.getData();
        this.videoKey = intent.getStringExtra("key");
        this.videoTitle = intent.getStringExtra("title");
        // episode defaults to 0; position keeps its current value when the extra is absent, which
        // after resetPlaybackPosition is C.TIME_UNSET.
        this.episode = intent.getIntExtra("episode", 0);
        this.position = intent.getLongExtra("position", this.position);
        this.headers = (HashMap<String, String>) intent.getSerializableExtra("header");
    }

    private void pausePlayer() {
        if (player != null) {
            // Only playWhenReady changes; the player, its media and position stay, so resumePlayer
            // continues from the same spot.
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * With a player, state and track parameters are copied out and progress saved while it is
     * still live, then the loop is stopped and the player released and nulled, so the next
     * preparePlayer builds a new one; with none, only the enhancer is released.
     */
    private void releasePlayer() {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }

        if (player != null) {
            saveTrackParameters();
            savePlaybackState();
            // Saves lastPosition, the last periodic sample, which can trail the exact current
            // position by up to one 3000 ms tick.
            VideoHelper.saveWatching(getBaseContext(), videoKey, episode, lastPosition);
            handler.removeCallbacks(progressRunnable);
            player.release();
            player = null;
            mediaItem = null;
            trackSelector = null;
        }
    }

    /**
     * Reposts before the null check; releasePlayer ends the loop. It records a
     * position only while player.isPlaying() is true and the position is more than 10000 below
     * player.getDuration(). Example: at 50000 with getDuration() = 55000, nothing is recorded.
     */
    private void updatePosition() {
        handler.postDelayed(progressRunnable, 3000);
        if (player == null) {
            return;
        }
        if (player.isPlaying() && player.getCurrentPosition() < (player.getDuration() - 10000)) {
            lastPosition = player.getCurrentPosition();
        }
    }


    /** Hides the system bars and back button. */
    private void hideSystemUi() {
        // IMMERSIVE keeps the bars hidden until the user swipes from an edge, and the LAYOUT flags
        // let content sit beneath them so the video does not shift when they toggle.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /** Shows the system bars and back button. */
    private void showSystemUi() {
        // Clearing every flag except LAYOUT_STABLE brings back the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void showResourceToast(int resId) {
        String msg = getString(resId);
        showToast(msg);
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    private void savePlaybackState() {
        if (player != null) {
            this.autoPlay = player.getPlayWhenReady();
            this.window = player.getCurrentWindowIndex();
            // Example: a content position of -5 is stored as 0. When player is null, none of these
            // fields change.
            this.position = Math.max(0, player.getContentPosition());
        }
    }

    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void resetPlaybackPosition() {
        this.autoPlay = true;
        // -1 tells preparePlayer there is no start position until a player assigns its own index.
        this.window = -1;
        this.position = C.TIME_UNSET;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The player view gets the first chance at media and navigation keys; only keys it leaves
        // unhandled reach default handling.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }


    /**
     * The code is always 0. The message stays generic unless the cause is a
     * DecoderInitializationException.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(PlaybackException e) {
            int codeNum = 0;
            String errorString = getString(R.string.error_generic);
            Throwable cause = e.getCause();
            if (cause instanceof DecoderInitializationException) {
                DecoderInitializationException decoderInitializationException = (DecoderInitializationException) cause;
                MediaCodecInfo decoderInfo = decoderInitializationException.codecInfo;
                // With no decoder info, the message depends on the nested cause, then on flag
                // secureDecoderRequired. Field mimeType supplies the format argument.
                if (decoderInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    // A decoder was found but failed to start, so its name fills the message.
                    errorString =
                            getString(R.string.error_instantiating_decoder, decoderInfo.name);
                }
            }
            return Pair.create(codeNum, errorString);
        }
    }


    /**
     * A new instance is registered on each player built by preparePlayer; its methods use the
     * activity's fields, so they always see the current player.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
        }

        @Override
        public void onPlayerError(PlaybackException e) {
            // The old position can't be resumed after falling behind the live window, so it is
            // cleared and preparePlayer reapplies the item on the same player from the default
            // position; other errors only snapshot state.
            if (e.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                PlayerActivity.this.resetPlaybackPosition();
                PlayerActivity.this.preparePlayer();
            } else {
                PlayerActivity.this.savePlaybackState();
            }

        }

        @Override
        public void onTracksChanged(Tracks trackGroups) {

            // Reference check: a new Tracks object runs the support checks once, and the same
            // object does not.
            if (trackGroups != PlayerActivity.this.trackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = null;

                if(PlayerActivity.this.trackSelector != null) {
                    mappedTrackInfo = PlayerActivity.this.trackSelector.getCurrentMappedTrackInfo();
                }

                if (mappedTrackInfo != null) {
                    // Track type 2 is video, 1 is audio; support level 1 means unsupported tracks
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showResourceToast(R.string.error_unsupported_video);
                    }
                    // Video and audio are checked separately, so both toasts can appear for one
                    // change.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showResourceToast(R.string.error_unsupported_audio);
                    }
                }
                PlayerActivity.this.trackGroups = trackGroups;
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            // Skips saving when the player has been released or player.getPlayerError() is null.
            if (player == null || player.getPlayerError() == null) {
                return;
            }

            savePlaybackState();
        }
    }
}
