package fenririo.adrama.player;

import fenririo.adrama.R;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import s5.k_2;

import u3.q1_2;
import u3.r2_2;
import u3.r3_2;
import u3.t_2;
import u3.v2_2;

import z0.c_2;
import z0.e_2;
import z0.f_2;

public final class LeanbackPlayerAdapter extends e_2 {

    static {
        q1_2.a("goog.exo.leanback");
    }

    private final Context context;
    private final t_2 player;
    private final Handler handler;
    private final ComponentListener componentListener;
    private final Runnable progressRunnable;
    private final Runnable endOfContentAction;

    private k_2<r2_2> errorMessageProvider;

    private f_2 surfaceHolderHost;

    private boolean surfaceReady;
    private boolean prepared;

    public LeanbackPlayerAdapter(Context context, t_2 player, int progressUpdatingInterval, Runnable endOfContentAction) {
        this.context = context;
        this.player = player;
        // Handler() binds to the calling thread's Looper, so construct this on a thread that has
        // one; progress updates run there.
        handler = new Handler();
        componentListener = new ComponentListener();
        // Reposts itself every progressUpdatingInterval ms, so it keeps running until
        // setProgressUpdatingEnabled removes it.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                e_2.a callback = getCallback();
                callback.c(LeanbackPlayerAdapter.this);
                callback.a(LeanbackPlayerAdapter.this);

                handler.postDelayed(this, progressUpdatingInterval);
            }
        };
        this.endOfContentAction = endOfContentAction;
    }

    public void setErrorMessageProvider(k_2<r2_2> errorMessageProvider) {
        this.errorMessageProvider = errorMessageProvider;
    }

    @Override
    public long getBufferedPosition() {
        return player.p();
    }

    @Override
    public long getCurrentPosition() {
        return player.getPlaybackState() == 1 ? -1 : player.a0();
    }

    /**
     * -9223372036854775807 is Long.MIN_VALUE + 1; only that exact value maps to -1.
     */
    @Override
    public long getDuration() {
        long durationMs = player.M();
        // Unknown duration is reported as -1
        return durationMs == -9223372036854775807L ? -1 : durationMs;
    }

    @Override
    public boolean isPlaying() {
        int playbackState = player.getPlaybackState();
        return playbackState != 4 && playbackState != 1 &&
                this.player.q();
    }

    @Override
    public boolean isPrepared() {
        // Without a surface host no surface is needed; with one, surfaceCreated must have
        // delivered a non-null surface.
        return this.player.getPlaybackState() != 1
                && (surfaceHolderHost == null || surfaceReady);
    }

    @Override
    public void onAttachedToHost(c_2 host) {
        // State is synced before the listener is registered, so the callback sees the current
        // state first.
        if (host instanceof f_2) {
            surfaceHolderHost = (f_2) host;
            surfaceHolderHost.a(componentListener);
        }
        syncState();
        player.Q(componentListener);
    }

    @Override
    public void onDetachedFromHost() {
        player.g(componentListener);
        if (surfaceHolderHost != null) {
            surfaceHolderHost.a(null);
            surfaceHolderHost = null;
        }
        // Cleared so that a later attach with a surface host stays unprepared until a new surface
        // arrives.
        surfaceReady = false;
        e_2.a callback = getCallback();
        callback.b(this, false);
        callback.g(this);
        notifyPreparedChanged(callback);
    }

    @Override
    public void pause() {
        this.player.c(false);
        getCallback().g(this);
    }

    @Override
    public void play() {
        // In state 4, seeks within the current item using the same sentinel as an unknown duration
        // before resuming.
        if (this.player.getPlaybackState() == 4) {
            v2_2 common = this.player;
            common.l(common.D(), -9223372036854775807L);
        }
        this.player.c(true);
        getCallback().g(this);
    }

    @Override
    public void seekTo(long positionMs) {
        v2_2 common = this.player;
        common.l(common.D(), positionMs);
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // Removing first keeps at most one pending runnable, so enabling twice does not double the
        // update rate.
        handler.removeCallbacks(progressRunnable);
        if (enabled) {
            handler.post(progressRunnable);
        }
    }

    /**
     * Calls callback.h only when isPrepared differs from the cached value, which starts as false.
     */
    private void notifyPreparedChanged(e_2.a callback) {
        boolean nowPrepared = isPrepared();
        if (prepared != nowPrepared) {
            prepared = nowPrepared;
            callback.h(this);
        }
    }

    private void syncState() {
        int playbackState = player.getPlaybackState();
        e_2.a callback = getCallback();
        notifyPreparedChanged(callback);
        callback.g(this);
        callback.b(this, playbackState == 2);
        // endOfContentAction runs on every sync in state 4, including a re-attach, not only on the
        // first change into it.
        if (playbackState == 4) {
            callback.f(this);
            endOfContentAction.run();
        }
    }

    private void updateSurface(Surface surface) {
        surfaceReady = surface != null;
        player.d(surface);
        notifyPreparedChanged(getCallback());
    }


    /**
     * Serves both player events and SurfaceHolder callbacks; it is registered with the player and
     * with the surface host.
     */
    private final class ComponentListener implements v2_2.d_2, SurfaceHolder.Callback {

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            syncState();
        }

        @Override
        public void onPositionDiscontinuity(v2_2.e_2 oldPosition, v2_2.e_2 newPosition, int reason) {
            e_2.a callback = getCallback();
            callback.c(LeanbackPlayerAdapter.this);
            callback.a(LeanbackPlayerAdapter.this);
        }

        @Override
        public void onTimelineChanged(r3_2 timeline, int reason) {
            e_2.a callback = getCallback();
            callback.d(LeanbackPlayerAdapter.this);
            callback.c(LeanbackPlayerAdapter.this);
            callback.a(LeanbackPlayerAdapter.this);
        }

        @Override
        public void onVideoSizeChanged(t5.a0_2 videoSize) {
            getCallback().i(LeanbackPlayerAdapter.this, videoSize.k, videoSize.l);
        }

        @Override
        public void onPlayerError(r2_2 error) {
            e_2.a callback = getCallback();
            if (errorMessageProvider != null) {
                // The provider must return a non-null pair; its first and second values are passed
                // on as code and message.
                Pair<Integer, String> result = errorMessageProvider.getErrorMessage(error);
                callback.e(LeanbackPlayerAdapter.this, result.first, result.second);
            } else {
                // Without a provider, the message formats lb_media_player_error with error.k and 0
                // as its arguments.
                String message = context.getString(R.string.lb_media_player_error,
                        error.k, 0);
                callback.e(LeanbackPlayerAdapter.this, error.k, message);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            updateSurface(holder.getSurface());

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            updateSurface(null);
        }
    }


}
