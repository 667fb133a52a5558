/*
 * Plays one video described by the launching intent through ExoPlayer wrapped in a leanback glue,
 * and reports back to the calling activity. prepareVideo reads the key, titles, start position,
 * uri and HTTP headers. initPlayer builds the player, glue, controls row and a position saver
 * repeated every 3 seconds, and preparePlayer then loads the media and seeks. finishWithResult
 * returns RESULT_OK with the saved position and an event code: 0 back, 1 player timeout, 2 next, 3
 * previous. A finishState of -1 stops the timeout and skip paths from finishing.
 */
package fenririo.adrama.ui;

import fenririo.adrama.player.LeanbackPlayerAdapter;
import fenririo.adrama.player.LeanbackPlayerGlue;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.ExoUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.PlaybackSupportFragmentGlueHost;
import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.HashMap;

public class PlaybackFragment extends PlaybackSupportFragment {

    private LeanbackPlayerAdapter playerAdapter;
    private LeanbackPlayerGlue playerGlue;
    private ExoPlayer player;
    private TrackSelector trackSelector;
    private SkipActionListener skipActionListener;
    private LoudnessEnhancer loudnessEnhancer;
    private HashMap<String, String> httpHeaders;
    /**
     * Milliseconds; starts from the intent's "position" extra and is then refreshed by
     * schedulePositionUpdates.
     */
    private long lastPosition;
    /**
     * Package-visible; -1 stops onPlayerTimeout and the skip listener from finishing the activity.
     */
    int finishState = 0;

    private String videoKey, videoTitle, videoSubtitle;

    private Uri videoUri;

    private Handler handler;
    private Runnable positionUpdater;

    void finishWithResult(int event) {
        pausePlayback();
        Intent results = new Intent();
        // This is the last periodic save, so it can lag the real position by up to about 3
        // seconds.
        results.putExtra("position", lastPosition);
        results.putExtra("event", event);
        requireActivity().setResult(Activity.RESULT_OK, results);
        requireActivity().finish();
    }

    /**
     * Passed to the player adapter in initPlayer as its timeout callback.
     */
    void onPlayerTimeout() {
        if (finishState != -1) {
            finishWithResult(1);
        }
    }

    public void fastForward() {
        playerGlue.fastForward();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is built here, so it exists before onStart and onResume try to play.
        prepareVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        // startPlayback does nothing when already playing, so calls from both onStart and onResume
        // are harmless.
        startPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        pausePlayback();
    }

    public void prepareVideo() {
        Intent intent = requireActivity().getIntent();
        videoKey = intent.getStringExtra("key");
        videoTitle = intent.getStringExtra("title");
        videoSubtitle = intent.getStringExtra("subtitle");
        lastPosition = intent.getLongExtra("position", 0);
        videoUri = intent.getData();
        // The "header" extra must be a HashMap of header names to values, or absent; it is passed
        // to the data source factory.
        httpHeaders = (HashMap<String, String>) intent.getSerializableExtra("header");
        // initPlayer must run before preparePlayer, which uses the player and glue it creates.
        initPlayer();
        hideControlsOverlay(true);
        preparePlayer();
    }

    public void rewind() {
        playerGlue.rewind();
    }

    public void skipToNext() {
        playerGlue.next();
    }

    public void skipToPrevious() {
        playerGlue.previous();
    }

    private void initPlayer() {
        // HTTP headers go into the data source factory, so every media request carries them.
        DataSource.Factory factory = ExoUtils.getDataSourceFactory(requireContext(), httpHeaders);
        DefaultMediaSourceFactory mediaFactory = new DefaultMediaSourceFactory(factory);

        trackSelector = new DefaultTrackSelector(requireActivity());
        player = new ExoPlayer.Builder(requireContext())
                .setMediaSourceFactory(mediaFactory).setTrackSelector(trackSelector).build();
        player.setVolume(1.0f);
        player.setPlayWhenReady(true);

        playerAdapter = new LeanbackPlayerAdapter(getActivity(), player, 16, this::onPlayerTimeout);

        skipActionListener = new SkipActionListener();
        playerGlue = new LeanbackPlayerGlue(getActivity(), playerAdapter, skipActionListener);
        playerGlue.setHost(new PlaybackSupportFragmentGlueHost(this));
        playerGlue.setSeekEnabled(true);
        // Starts playback once the glue is prepared, then removes itself so later prepared-state
        // changes do not call play again.
        playerGlue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
            @Override
            public void onPreparedStateChanged(PlaybackGlue glue) {
                super.onPreparedStateChanged(glue);
                if (glue.isPrepared()) {
                    glue.removePlayerCallback(this);
                    glue.play();
                }
            }
        });

        // Maps the controls row's class to the glue's row presenter so the adapter can draw it.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(playerGlue.getControlsRow().getClass(), playerGlue.
                getPlaybackRowPresenter());
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        ArrayObjectAdapter videoAdapter = new ArrayObjectAdapter(presenterSelector);
        videoAdapter.add(playerGlue.getControlsRow());
        setAdapter(videoAdapter);

        positionUpdater = this::schedulePositionUpdates;
        handler = new Handler();
        // Starts the position saver at once; it keeps reposting itself until releasePlayer removes
        // it.
        handler.post(positionUpdater);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Volume boost is on unless the "volumeBoost" preference is false.
        if (preferences.getBoolean("volumeBoost", true)) {
            loudnessEnhancer = AppUtils.setupLoudnessEnhancer(player.getAudioSessionId());
        }
    }

    private void preparePlayer() {
        playerGlue.setTitle(videoTitle);
        playerGlue.setSubtitle(videoSubtitle);
        MediaItem mediaItem = ExoUtils.createMediaItem(videoKey, videoTitle, videoUri);
        player.setMediaItem(mediaItem);
        player.prepare();

        // Only a positive saved position causes a seek; otherwise playback starts at the
        // beginning.
        if (lastPosition > 0) {
            playerGlue.seekTo(lastPosition);
        }
        playerGlue.pause();
        startPlayback();
    }

    private void pausePlayback() {
        if (playerGlue != null && playerGlue.isPlaying()) {
            playerGlue.pause();
        }
    }

    private void startPlayback() {
        if (playerGlue != null && !playerGlue.isPlaying()) {
            playerGlue.play();
        }
    }

    /**
     * Removing the callback ends the 3-second loop. Nulling the glue turns later pause and start
     * calls into no-ops.
     */
    private void releasePlayer() {
        if (handler != null) {
            handler.removeCallbacks(positionUpdater);
        }

        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }

        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            playerGlue = null;
            playerAdapter = null;
            skipActionListener = null;
        }
    }

    // Saves the playback position every 3 seconds unless within the last 10 seconds of the video
    private void schedulePositionUpdates() {
        // Reposts before checking, so the loop runs whether or not the player is playing. For a
        // 600000 ms video, a position of 595000 is past 590000 and is not saved.
        handler.postDelayed(positionUpdater, 3000L);
        if (player != null && player.isPlaying() && player.getCurrentPosition() < player.getDuration()
                - 10000L) {
            lastPosition = player.getCurrentPosition();
        }
    }

    /**
     * Next finishes with event 2 and previous with event 3, unless finishState is -1.
     */
    class SkipActionListener implements LeanbackPlayerGlue.OnActionClickedListener {

        @Override
        public void onNext() {
            if (finishState != -1) {
                finishWithResult(2);
            }
        }

        @Override
        public void onPrevious() {
            if (finishState != -1) {
                finishWithResult(3);
            }
        }
    }
}
