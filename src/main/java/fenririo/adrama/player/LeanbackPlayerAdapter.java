/*
 * Bridges an ExoPlayer to Leanback's PlayerAdapter, so a playback glue can read position, duration
 * and play state and can drive play, pause and seek. A single ComponentListener receives player
 * events and, when the host is a SurfaceHolderGlueHost, surface lifecycle events, and turns each
 * into PlayerAdapter.Callback notifications. onAttachedToHost pushes the current state and then
 * registers the listener. onDetachedFromHost unregisters it and reports a non-buffering state.
 * Prepared state combines the player state with surface availability and is cached, so the
 * callback hears only about changes.
 */
package fenririo.adrama.player;

import fenririo.adrama.R;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.util.ErrorMessageProvider;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;

public final class LeanbackPlayerAdapter extends PlayerAdapter {

    static {
        // Runs once when the class loads and adds this module name to ExoPlayer's registered
        // modules.
        ExoPlayerLibraryInfo.registerModule("goog.exo.leanback");
    }

    private final Context context;
    private final ExoPlayer player;
    private final Handler handler;
    private final ComponentListener componentListener;
    /**
     * Once posted, it reposts itself every progressUpdatingInterval ms and keeps reporting
     * positions until setProgressUpdatingEnabled removes it.
     */
    private final Runnable progressRunnable;
    /**
     * syncState runs this each time it sees STATE_ENDED, right after onPlayCompleted.
     */
    private final Runnable endOfContentAction;

    private ErrorMessageProvider<PlaybackException> errorMessageProvider;

    private SurfaceHolderGlueHost surfaceHolderHost;

    /**
     * True from surfaceCreated until surfaceDestroyed, and read by isPrepared while a surface host
     * is attached.
     */
    private boolean surfaceReady;
    /**
     * Holds the prepared value last reported to the callback and starts as false.
     */
    private boolean prepared;

    public LeanbackPlayerAdapter(Context context, ExoPlayer player, int progressUpdatingInterval, Runnable endOfContentAction) {
        this.context = context;
        this.player = player;
        // The no-argument Handler binds to the constructing thread's Looper, so the adapter must
        // be built on a thread that has one, and progress reports run on that thread.
        handler = new Handler();
        componentListener = new ComponentListener();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                PlayerAdapter.Callback callback = getCallback();
                callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
                callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);

                handler.postDelayed(this, progressUpdatingInterval);
            }
        };
        this.endOfContentAction = endOfContentAction;
    }

    public void setErrorMessageProvider(ErrorMessageProvider<PlaybackException> errorMessageProvider) {
        this.errorMessageProvider = errorMessageProvider;
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public long getCurrentPosition() {
        // Reports -1 while the player is idle; otherwise it returns the player's position in ms.
        return player.getPlaybackState() == Player.STATE_IDLE ? -1 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long durationMs = player.getDuration();
        // Unknown duration is reported as -1
        return durationMs == C.TIME_UNSET ? -1 : durationMs;
    }

    @Override
    public boolean isPlaying() {
        int playbackState = player.getPlaybackState();
        // Buffering with playWhenReady set counts as playing. Ended or idle never counts, whatever
        // playWhenReady holds.
        return playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE &&
                this.player.getPlayWhenReady();
    }

    @Override
    public boolean isPrepared() {
        // Without a surface host, only the player state matters. With one, a ready player still
        // reports not prepared until surfaceCreated has supplied a surface.
        return this.player.getPlaybackState() != Player.STATE_IDLE
                && (surfaceHolderHost == null || surfaceReady);
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        if (host instanceof SurfaceHolderGlueHost) {
            surfaceHolderHost = (SurfaceHolderGlueHost) host;
            surfaceHolderHost.setSurfaceHolderCallback(componentListener);
        }
        // Pushes the current state first, because the listener added next reports only later
        // changes.
        syncState();
        player.addListener(componentListener);
    }

    @Override
    public void onDetachedFromHost() {
        // Stops player events before the state is reset, so no callbacks arrive after detach.
        player.removeListener(componentListener);
        if (surfaceHolderHost != null) {
            surfaceHolderHost.setSurfaceHolderCallback(null);
            surfaceHolderHost = null;
        }
        surfaceReady = false;
        PlayerAdapter.Callback callback = getCallback();
        // Reports buffering as stopped, whatever the player is actually doing.
        callback.onBufferingStateChanged(this, false);
        callback.onPlayStateChanged(this);
        // The host is cleared by now, so isPrepared depends only on the player state here.
        notifyPreparedChanged(callback);
    }

    @Override
    public void pause() {
        this.player.setPlayWhenReady(false);
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public void play() {
        // From STATE_ENDED, a seek to C.TIME_UNSET moves to the current item's default position,
        // so play restarts the item.
        if (this.player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(player.getCurrentMediaItemIndex(), C.TIME_UNSET);
        }
        this.player.setPlayWhenReady(true);
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public void seekTo(long positionMs) {
        // Seeks only within the current media item, and positionMs is not clamped here.
        player.seekTo(player.getCurrentMediaItemIndex(), positionMs);
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // Removing first means repeated enable calls never stack two copies of the runnable.
        // Enabling runs it at once and then every interval.
        handler.removeCallbacks(progressRunnable);
        if (enabled) {
            handler.post(progressRunnable);
        }
    }

    /**
     * Calls callback.onPreparedStateChanged only when isPrepared differs from the cached value, which starts as false.
     */
    private void notifyPreparedChanged(PlayerAdapter.Callback callback) {
        boolean nowPrepared = isPrepared();
        if (prepared != nowPrepared) {
            prepared = nowPrepared;
            callback.onPreparedStateChanged(this);
        }
    }

    /**
     * Runs on attach and on every playback state change. It reports prepared, play and buffering
     * state, and on STATE_ENDED it also reports completion and then runs endOfContentAction.
     * Attaching to a player that has already ended therefore runs that action again.
     */
    private void syncState() {
        int playbackState = player.getPlaybackState();
        PlayerAdapter.Callback callback = getCallback();
        notifyPreparedChanged(callback);
        callback.onPlayStateChanged(this);
        callback.onBufferingStateChanged(this, playbackState == Player.STATE_BUFFERING);
        if (playbackState == Player.STATE_ENDED) {
            callback.onPlayCompleted(this);
            endOfContentAction.run();
        }
    }

    private void updateSurface(Surface surface) {
        // surfaceReady is set before notifyPreparedChanged so that isPrepared sees the new
        // surface. A null surface detaches video output from the player.
        surfaceReady = surface != null;
        player.setVideoSurface(surface);
        notifyPreparedChanged(getCallback());
    }


    /**
     * One object acts as both the player listener and the SurfaceHolder callback, so attach and
     * detach register and remove a single instance.
     */
    private final class ComponentListener implements Player.Listener, SurfaceHolder.Callback {

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            syncState();
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            PlayerAdapter.Callback callback = getCallback();
            callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
            callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            PlayerAdapter.Callback callback = getCallback();
            callback.onDurationChanged(LeanbackPlayerAdapter.this);
            callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
            callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
        }

        @Override
        public void onVideoSizeChanged(com.google.android.exoplayer2.video.VideoSize videoSize) {
            getCallback().onVideoSizeChanged(LeanbackPlayerAdapter.this, videoSize.width, videoSize.height);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            PlayerAdapter.Callback callback = getCallback();
            // The provider's pair supplies the error code first and the message second.
            if (errorMessageProvider != null) {
                Pair<Integer, String> result = errorMessageProvider.getErrorMessage(error);
                callback.onError(LeanbackPlayerAdapter.this, result.first, result.second);
            } else {
                // Without a provider, the message formats lb_media_player_error with error.errorCode and 0
                // as its arguments.
                String message = context.getString(R.string.lb_media_player_error,
                        error.errorCode, 0);
                callback.onError(LeanbackPlayerAdapter.this, error.errorCode, message);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Starts rendering to the new surface, and a surface host can now report prepared once
            // the player leaves idle.
            updateSurface(holder.getSurface());

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the surface makes isPrepared false while a surface host is attached.
            updateSurface(null);
        }
    }


}
