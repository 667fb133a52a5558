/*
 * Base activity that loads the playable sources for one episode of a video and hands them to the
 * built-in or an external player. An episode chosen in the watching dialog goes to loadVideo,
 * which shows a loading screen and asks the API for sources; the reply may show a message first,
 * then a servers dialog picks a source and the player starts for a result. When the player
 * returns, the position is saved against the current episode and the result may load the next or
 * previous episode, sometimes after a countdown dialog. The video, episode count and current
 * episode survive recreation through the saved-state bundle.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.model.ApiResult;
import fenririo.adrama.model.Media;
import fenririo.adrama.model.Video;
import fenririo.adrama.service.ApiService;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.VideoHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CodeShareActivity extends LeanbackActivity {
    /**
     * Created once in onCreate and reused by showLoading and hideLoading.
     */
    private BrowseLoadingFragment loadingFragment;
    private Video video;
    /**
     * Set by loadVideo before the request, so the position the player returns is saved against the
     * episode that was actually loaded.
     */
    private int currentEpisode;
    /**
     * Stays -1 until the async episode request answers when the intent did not supply a count; it
     * bounds the next-episode check and sizes the episode grid.
     */
    private int episodeCount;
    
    // Used for external player
    private JSONObject playerExtInfo;
    private boolean useExternalPlayer;
    
    private final int playerRequestCode = 1;
    
    /**
     * Builds the player intent before a server is chosen; the servers dialog then passes the
     * chosen media to onMediaSelected, which adds the URL and extras and starts the player.
     */
    private void startPlayback(JSONArray mirrors, int episode, long position) {
        Intent intent;
        if (useExternalPlayer)
            intent = AppUtils.externalPlayIntent(playerExtInfo, true);
        else
            intent = new Intent(this, PlaybackActivity.class);
        
        // The key passed to the player combines the video key with the episode number through
        // VideoHelper.
        intent.putExtra("key", VideoHelper.createExternalKey(video.getKey(), episode));
        intent.putExtra("title", video.getTitle());
        intent.putExtra("subtitle", getString(R.string.episode_title, String.valueOf(episode)));
        intent.putExtra("thumb", video.getCardImageUrl());
        intent.putExtra("position", position);
        intent.putExtra("auto", playerExtInfo.optInt("auto_tv", 0));
        
        VideoHelper.displayServersDialog(this,
            mirrors,
            media -> onMediaSelected(intent, media));
    }
    
    /**
     * Exceptions from the transaction are swallowed, for example the IllegalStateException a plain
     * commit throws after the activity state has been saved.
     */
    private void showLoading() {
        try {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, loadingFragment)
                .commit();
        } catch (Exception ignored) { }
    }
    
    private void hideLoading() {
        try {
            getSupportFragmentManager()
                .beginTransaction()
                .remove(loadingFragment)
                .commitAllowingStateLoss();
        } catch (Exception ignored) { }
    }
    
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    
    /**
     * Stopping the timer here means a cancelled countdown dialog never reaches onFinish and never
     * loads the episode.
     */
    private static void cancelCountDown(CountDownTimer timer,
                                        DialogInterface dialog) {
        timer.cancel();
    }
    
    private void dismissAndPlay(ApiResult mirrors,
                                int episode,
                                long lastPos,
                                AlertDialog dialog) {
        dialog.dismiss();
        startPlayback(mirrors.getData(), episode, lastPos);
    }
    
    /**
     * A status of -1 ends the attempt: the loading screen is removed and any message is shown in a
     * dialog. Otherwise a non-empty message is shown first, and the loading screen stays up until
     * onMediaSelected removes it.
     */
    private void onVideosLoaded(int episode, long lastPos, ApiResult apiResult) {
        if (apiResult.getStatus() == -1) {
            hideLoading();
            if (apiResult.getMsg() != null)
                AppUtils.displayMessageDialog(this, apiResult.getMsg(), R.string.dismiss_error);
            return;
        }
        
        if (apiResult.getMsg() != null && !apiResult.getMsg().isEmpty()) {
    
            String msg = apiResult.getMsg();
            // This must be display in toast.
            if (msg.contains("[Toast]")) {
                // substring(7) drops the first seven characters, the length of "[Toast]", so
                // "[Toast]Server busy" shows "Server busy"; playback then continues below.
                Toast.makeText(this, msg.substring(7), Toast.LENGTH_LONG).show();
            } else {
                // Any other message waits for confirmation in a dialog, and only its confirm
                // action continues to playback through dismissAndPlay, hence the return.
                AppUtils.displayConfirmDialog(this, null, apiResult.getMsg(),
                    false,
                    dialog -> dismissAndPlay(apiResult, episode, lastPos, dialog));
                return;
            }
        }
        startPlayback(apiResult.getData(), episode, lastPos);
    }
    
    private void setEpisodeCount(Integer size) {
        episodeCount = size;
    }
    
    /**
     * Runs once the servers dialog settles; the loading screen is removed in every case, and a
     * null media means no usable source, so only a toast is shown.
     */
    private void onMediaSelected(Intent intent, Media media) {
        hideLoading();
        if (media == null) {
            Toast.makeText(this,
                getString(R.string.videos_loading_error), Toast.LENGTH_SHORT)
                .show();
            return;
        }
        
        // The URL, headers and subtitles are each added only when present, so absent values leave
        // the intent unchanged.
        if (media.getUrl() != null)
            intent.setData(Uri.parse(media.getUrl()));
        
        if (media.getHeaders() != null)
            intent.putExtra("header", media.getHeaders());
        
        if (media.getSubtitles() != null)
            intent.putParcelableArrayListExtra("detected_subtitle", media.getSubtitles());
        
        startActivityForResult(intent, playerRequestCode);
    }
    
    /**
     * The dialog result is a list of episode then position; the position arrives as an Integer, so
     * [3, 1200] loads episode 3 from 1200.
     */
    private void playChosenEpisode(List value) {
        int episode = (int) value.get(0);
        long lastPos = (int) value.get(1);
        
        loadVideo(episode, lastPos);
    }
    
    /* Dialog for playing a specified episode */
    void playEpisode(int episode) {
        // When the external player is in use and the check returns false, no dialog is shown at
        // all.
        if (useExternalPlayer && !AppUtils.checkExtPlayerAndRequest(this, playerExtInfo))
            return;
        
        // Episode numbers start at 1, so zero or a negative value becomes 1.
        if (episode <= 0)
            episode = 1;
        
        VideoHelper.displayWatchingDialog(this,
            video.getKey(),
            episodeCount, episode,
            this::playChosenEpisode);
    }
    
    int getEpisodeCount() {
        return episodeCount;
    }
    
    /**
     * Without a network connection only a message is shown and currentEpisode keeps its previous
     * value.
     */
    public void loadVideo(final int episode, final long lastPos) {
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.displayMessageDialog(this,
                getString(R.string.message_not_internet), R.string.dismiss_error);
            return;
        }
        currentEpisode = episode;
        
        showLoading();
        ApiService.getVideos(this, video.getKey(), episode,
            videos -> onVideosLoaded(episode, lastPos, videos));
    }
    
    /**
     * Shows a non-cancellable dialog counting down to the given episode, then loads it from the
     * start. The timer runs 6000 ms with 1000 ms ticks; the first message says 5, and each tick
     * shows millisUntilFinished / 1000, so 3999 ms left shows 3.
     */
    public void startCountDownNextEpisode(final int episode) {
        final AlertDialog alertDialog =
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert)
                .setCancelable(false)
                .setMessage(getString(R.string.auto_next_episode_message, episode, 5))
                .setNegativeButton(R.string.cancel,
                    CodeShareActivity::cancelDialog)
                .create();
        
        final CountDownTimer timer = new CountDownTimer(
            6000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (alertDialog.isShowing())
                    alertDialog.setMessage(
                        getString(R.string.auto_next_episode_message, episode, millisUntilFinished / 1000));
            }
            
            @Override
            public void onFinish() {
                if (alertDialog.isShowing())
                    alertDialog.dismiss();
                loadVideo(episode, 0);
            }
        };
        
        // The negative button cancels the dialog, which fires this listener and stops the timer.
        alertDialog.setOnCancelListener(dialog -> cancelCountDown(timer, dialog));
        
        alertDialog.show();
        int cancel_color = ContextCompat.getColor(this, R.color.text_light);
        // AlertDialog creates its buttons only on show, so the colour can be set only after show.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancel_color);
        timer.start();
    }
    
    public void handlePlayerResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, or any result code other than OK, are ignored, including
        // when the player was left without finishing.
        if (requestCode != playerRequestCode || resultCode != RESULT_OK) return;
        
        long lastPos = data.getLongExtra("position", 0);
        VideoHelper.saveWatching(this, video.getKey(), currentEpisode, lastPos);
        
        // With currentEpisode 4 and episodeCount 4, event 2 targets episode 5 and only shows the
        // no-next-episode toast; event 3 targets 3 and loads it from position 0.
        int event = data.getIntExtra("event", 0);
        // Event 0 means the player only reported its position, which is already saved.
        if (event == 0)
            return;
        
        // Event 3 goes back one episode, any other event goes forward.
        int targetEpisode = event != 3
            ? (currentEpisode + 1)
            : currentEpisode - 1;
        
        // If the targetEpisode is out of range, display an error.
        if (targetEpisode < 1)
            Toast.makeText(this,
                getString(R.string.no_previous_episode),
                Toast.LENGTH_SHORT)
                .show();
        else if (targetEpisode > episodeCount)
            Toast.makeText(this,
                getString(R.string.no_next_episode),
                Toast.LENGTH_SHORT)
                .show();
        else {
            // Event 1 counts down before loading the next episode.
            if (event == 1)
                startCountDownNextEpisode(targetEpisode);
            else
                loadVideo(targetEpisode, 0);
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass runs first, then this activity's own result handling.
        handlePlayerResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingFragment = new BrowseLoadingFragment();
        
        // The external player settings are read on every creation, including recreation after a
        // configuration change.
        playerExtInfo = RemoteConfig.getPlayerExtInfo();
        useExternalPlayer = RemoteConfig.isPlayerExtEnable(this, true);
        
        // Restored state wins over the intent, so recreation does not fetch the episode count
        // again.
        if (savedInstanceState != null) {
            video = savedInstanceState.getParcelable("video");
            episodeCount = savedInstanceState.getInt("episodes");
            currentEpisode = savedInstanceState.getInt("episode");
        } else {
            Intent intent = getIntent();
            video = intent.getParcelableExtra("video");
            // -1 means the intent carried no count; the count is then fetched and set later by
            // setEpisodeCount.
            episodeCount = intent.getIntExtra("episodes", -1);
            if (episodeCount == -1)
                ApiService.getEpisodes(this, video.getKey(), this::setEpisodeCount);
            
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are exactly what onCreate restores.
        outState.putParcelable("video", video);
        outState.putInt("episodes", episodeCount);
        outState.putInt("episode", currentEpisode);
    }
    
}
