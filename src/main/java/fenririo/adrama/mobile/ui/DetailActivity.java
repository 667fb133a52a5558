/*
 * Shows one video's detail screen: poster, titles and info on one pager tab, and the episode list
 * on the other, with a favourite toggle and toolbar actions to clear downloads and flip the sort
 * order. A play request from the play button or a list row goes through a watch dialog. It then
 * plays a finished local file, or fetches the episode's servers, shows ads, lets the user pick a
 * server, and sends the chosen stream to a Cast device or to PlayerActivity. A download request
 * fetches the same server list and hands the chosen link to DownloadManager and DownloadService.
 * onCreate must run setupPager, bindViews and bindVideo in that order, because bindVideo fills
 * views and the adapter that bindViews creates. The episode list and the after-episode ad flag
 * survive recreation through the saved instance state, and the Cast session is kept current by a
 * listener registered in onResume.
 */
package fenririo.adrama.mobile.ui;

import fenririo.adrama.R;
import fenririo.adrama.ads.AdsAdmob;
import fenririo.adrama.mobile.ControlsActivity;
import fenririo.adrama.mobile.adapter.EpisodeAdapter;
import fenririo.adrama.model.ApiResult;
import fenririo.adrama.model.Callback;
import fenririo.adrama.model.Media;
import fenririo.adrama.model.Video;
import fenririo.adrama.service.ApiService;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.DownloadService;
import fenririo.adrama.util.LocaleHelper;
import fenririo.adrama.util.RemoteConfig;
import fenririo.adrama.util.Utils;
import fenririo.adrama.util.VideoHelper;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends AppCompatActivity {
    public static final String EPISODE = "Episode";
    /**
     * Extra key under which startDownload passes the Video to DownloadService.
     */
    public static final String VIDEO = "Video";
    public static final String POSITION = "Position";

    private Video video;
    private EpisodeAdapter episodeAdapter;
    private Drawable placeholderDrawable;
    private ImageView posterImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView infoTitleText;
    private TextView infoContentText;
    private ImageButton favoriteButton;
    private FloatingActionButton playButton;
    private ProgressDialog loadingDialog;
    private AlertDialog errorDialog;
    private DownloadManager downloadManager;
    private TextView currentEpisodeText;
    /**
     * Episode the play button asks for; onResume loads it from the saved watch state and uses 1
     * when none is saved.
     */
    private int currentEpisode;
    private ProgressBar episodeLoading;
    private ListView episodeList;

    /**
     * Episode numbers in display order; null until fetched or restored, reversed in place by
     * toggleSortOrder, and saved in the instance state.
     */
    private ArrayList<Integer> episodeNumbers;

    /**
     * Kept from onCreateOptionsMenu so setVisibleClearOfflineMovieButton can change an item later;
     * it is null before the menu is first created.
     */
    private Menu menu;

    /**
     * Set once in onCreate; it picks the cast or plain layout and gates the route button, the
     * session listener and its registration.
     */
    private boolean castEnabled;
    private CastContext castContext;
    private SessionManagerListener<CastSession> sessionListener;
    /**
     * Null when no session exists; onCreate sets it from the current session and the listener
     * replaces it when a session starts or resumes.
     */
    private CastSession castSession;

    /**
     * Set after an episode's server list is fetched, so the next onResume shows a full-screen ad
     * when the user comes back from the player.
     */
    private boolean adsAfterEpisode = false;


    /**
     * Picks the platform's big star drawable, the filled one for a favourite and the empty one
     * otherwise.
     */
    private Drawable getFavoriteDrawable(boolean isFavorite) {
        int resId = isFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off;
        return ContextCompat.getDrawable(getBaseContext(), resId);
    }

    /**
     * The tabs do not create their pages; each page is a view that already sits in the layout
     * under the given id, and the order of addItem calls sets the tab order.
     */
    private void setupPager() {
        ViewPager pager = findViewById(R.id.vpMainPager);
        DetailPagerAdapter adapter = new DetailPagerAdapter();
        pager.setAdapter(adapter);
        adapter.addItem(R.id.pgInfo, getString(R.string.info));
        adapter.addItem(R.id.pgEpisodes, getString(R.string.episode_list));

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
    }

    /**
     * Adapter over pages that already exist: instantiateItem finds a child of the pager by id, and
     * because isViewFromObject compares by identity, that view serves as its own page key.
     */
    public class DetailPagerAdapter extends PagerAdapter {
        List<Integer> pageIds = new ArrayList<>();
        List<String> pageTitles = new ArrayList<>();

        /**
         * Ids and titles sit in two parallel lists at the same index, and the notify makes an
         * attached pager and its tabs take up the new count.
         */
        public void addItem(int pageId, String title) {
            pageIds.add(pageId);
            pageTitles.add(title);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Looks up the page's view among the pager's descendants instead of inflating one, so
            // the page id must belong to a view inside the pager.
            return container.findViewById(pageIds.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Fills the header from the video and then sets up the episode list, either from the saved
     * state or by fetching the episode count. It relies on bindViews having created the views and
     * episodeAdapter.
     */
    private void bindVideo(Bundle savedInstanceState) {
        RequestOptions options = new RequestOptions().centerCrop().placeholder(placeholderDrawable);
        Glide.with(posterImage.getContext())
            .load(video.getCardImageUrl())
            .apply(options)
            .into(posterImage);
        titleText.setText(video.getEnglishTitle());
        subtitleText.setText(video.getCantoneseTitle());
        boolean isFavorite = VideoHelper.isFavorite(this, video.getKey());
        favoriteButton.setImageDrawable(getFavoriteDrawable(isFavorite));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        // The release value is read as epoch milliseconds and only its year is shown, in the
        // default locale and time zone.
        String releaseStr = sdf.format(new Date(video.getRelease()));
        // For example, studio "ABC" released in 2015 shows "ABC - 2015" followed by a line break.
        infoTitleText.setText(String.format("%s - %s\n", video.getStudio(), releaseStr));
        infoContentText.setText(String.format("%s...", video.getDescription()));

        //Restore values
        if (savedInstanceState != null) {
            adsAfterEpisode = savedInstanceState.getBoolean("isAdsAfterEpisode");
            episodeNumbers = savedInstanceState.getIntegerArrayList("episodeNumList");
        }
        // A list saved before the episodes arrived is null, so they are fetched again.
        if (episodeNumbers != null) {
            showEpisodes(episodeNumbers);
        } else {
            // The service reports a count n, and a count above zero becomes the list 1..n, so 3
            // gives [1, 2, 3].
            ApiService.getEpisodes(this, video.getKey(), new Callback<Integer>() {
                @Override
                public void run(Integer episodeCount) {
                    if (episodeCount > 0) {
                        episodeNumbers = new ArrayList<>();
                        for (int i = 1; i <= episodeCount; i++) {
                            episodeNumbers.add(i);
                        }
                    } else {
                        // A count of zero or less falls back to the downloaded files when offline
                        // mode is on, and to an empty list when it is off.
                        if (RemoteConfig.isOfflineModeEnabled()) {
                            episodeNumbers = new ArrayList<>();
                            File downloadFolder = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + video.getKey());
                            if (downloadFolder.exists()) {
                                for (File f : downloadFolder.listFiles()) {
                                    // The file name up to its first dot is the episode number, so
                                    // "12.mp4" gives 12. Other files, such as a repeated
                                    // download's "12-1.mp4", are not episodes and are skipped.
                                    if (!f.getName().matches("[0-9]+\\.mp4")) {
                                        continue;
                                    }
                                    // The name pattern guarantees digits before the first dot, so
                                    // the substring is the number, for example "7.mp4" gives 7.
                                    int epNum = Integer.parseInt(f.getName().substring(0, f.getName().indexOf('.')));
                                    episodeNumbers.add(epNum);
                                }
                                // The folder lists its files in no set order.
                                Collections.sort(episodeNumbers);
                            }
                        } else {
                            episodeNumbers = new ArrayList<>();
                        }
                    }

                    // The saved descending preference is applied to the freshly built ascending
                    // list. A restored list already carries its order, so it is not reversed
                    // again.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    boolean episodeSort = prefs.getBoolean(Utils.SORT_EP_DESC, false);
                    if (episodeSort) {
                        Collections.reverse(episodeNumbers);
                    }

                    showEpisodes(episodeNumbers);
                }
            });
        }
    }

    /**
     * Fetches the episode's servers, shows a video ad when one is available, lets the user pick a
     * server, and downloads from the chosen link through startDownload.
     */
    private void downloadEpisode(final int episode) {
        //callback to start the download with the url of the chosen server
        final Callback<Media> downloadCallback = new Callback<Media>() {
            @Override
            public void run(Media media) {
                // No media means the chosen server gave no link.
                if (media == null || media.getUrl() == null) {
                    errorDialog.setMessage(getString(R.string.videos_download_error));
                    errorDialog.show();
                    return;
                }
                startDownload(media.getUrl(), episode);
            }
        };

        //callback when start process download
        final Callback startCallback = new Callback()
        {
            @Override
            public void run(Object data) {
                // The loading dialog is shared, so its message is replaced for each use.
                loadingDialog.setMessage(getBaseContext().getString(R.string.save_preparing));
                loadingDialog.show();
            }
        };

        //callback when process download completed
        final Callback<ApiResult> resultCallback = new Callback<ApiResult>() {
            @Override
            public void run(final ApiResult result) {
                if (result == null) {
                    loadingDialog.dismiss();
                    errorDialog.setMessage(getString(R.string.videos_download_error));
                    errorDialog.show();
                    return;
                }

                // A negative status marks a failed lookup, and the server's own message is shown
                // in the error dialog.
                if (result.getStatus() < 0) {
                    loadingDialog.dismiss();
                    errorDialog.setMessage(result.getMsg());
                    errorDialog.show();
                    return;
                }

                //wait for ads load
                if (!AdsAdmob.initVideoAds(DetailActivity.this, new Utils.Callback<Void>() {
                    @Override
                    public void run(Void data) {
                        loadingDialog.dismiss();
                        VideoHelper.displayServersDialog(DetailActivity.this, result.getData(), downloadCallback);
                    }
                }, new Utils.Callback<Void>() {
                    @Override
                    public void run(Void data) {
                        loadingDialog.dismiss();
                        errorDialog.setMessage(getString(R.string.videos_download_error));
                        errorDialog.show();
                    }
                }))
                {
                    //ads not shown
                    loadingDialog.dismiss();
                    VideoHelper.displayServersDialog(DetailActivity.this, result.getData(), downloadCallback);
                }
            }
        };
        // The loading dialog is shown before the request so it is already up when the result
        // callback dismisses it.
        startCallback.run(null);
        ApiService.getVideos(this, video.getKey(), episode, resultCallback);
    }

    /**
     * Same flow as downloadEpisode, but it plays the chosen server's stream starting at the given
     * position in milliseconds.
     */
    private void loadAndPlayEpisode(final int episode, final long position) {
        //callback to play the media of the chosen server
        final Callback<Media> playCallback = new Callback<Media>() {
            @Override
            public void run(Media media) {
                // No media means the chosen server gave no stream.
                if (media == null || media.getUrl() == null) {
                    errorDialog.setMessage(getString(R.string.videos_loading_error));
                    errorDialog.show();
                    return;
                }
                // Saves the episode and position before playback starts; onResume reads them back
                // through getCurrentEpisode.
                VideoHelper.saveWatching(getBaseContext(), video.getKey(), episode, position);
                // Connected and still-connecting sessions both count, so a session that is being
                // set up receives the stream instead of the local player.
                if (isCastConnected()) {
                    castEpisode(media.getUrl(), episode, position);
                } else {
                    launchPlayer(media.getUrl(), episode, position, media.getHeaders());
                }
            }
        };

        //callback when start process play
        final Callback startCallback = new Callback()
        {
            @Override
            public void run(Object data) {
                loadingDialog.setMessage(getString(R.string.loading_message, String.valueOf(episode)));
                loadingDialog.show();
            }
        };

        //callback when process play completed
        final Callback<ApiResult> resultCallback = new Callback<ApiResult>() {
            @Override
            public void run(final ApiResult result) {
                if (result == null) {
                    loadingDialog.dismiss();
                    errorDialog.show();
                    return;
                }

                if (result.getStatus() < 0) {
                    loadingDialog.dismiss();
                    errorDialog.setMessage(result.getMsg());
                    errorDialog.show();
                    return;
                }

                // Closes the loading dialog when the ad is dismissed, if it is still showing.
                Utils.Callback<Void> adsDismissCallback = new Utils.Callback<Void>() {
                    @Override
                    public void run(Void data) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                };

                // The server choice, which hands on to playCallback, is the ad-closed callback so
                // playback starts after the ad. The dismiss callback only closes the loading dialog.
                boolean adsDisplaying = AdsAdmob.initFullAds(DetailActivity.this, adsDismissCallback, new Utils.Callback<Void>() {
                    @Override
                    public void run(Void data) {
                        chooseServer(result, playCallback);
                    }
                });

                // Taken from the remote config whether or not an ad was shown here, so returning
                // from the player can still trigger the ad in onResume.
                adsAfterEpisode = RemoteConfig.isAdsEnable(DetailActivity.this);

                // When no ad is displayed, the flow goes straight to the server choice.
                if (!adsDisplaying) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    chooseServer(result, playCallback);
                }
            }
        };
        startCallback.run(null);
        ApiService.getVideos(this, video.getKey(), episode, resultCallback);
    }

    /**
     * The server's message comes before the server choice, as on TV: one tagged "[Toast]" is shown
     * briefly, any other waits for the user to confirm it.
     */
    private void chooseServer(final ApiResult result, final Callback<Media> playCallback) {
        String msg = result.getMsg();
        if (msg != null && !msg.isEmpty()) {
            if (msg.contains("[Toast]")) {
                // Drops the first seven characters, the length of "[Toast]", so "[Toast]Server
                // busy" shows "Server busy".
                Toast.makeText(this, msg.substring(7), Toast.LENGTH_LONG).show();
            } else {
                AppUtils.displayConfirmDialog(this, null, msg, false, new Callback<AlertDialog>() {
                    @Override
                    public void run(AlertDialog dialog) {
                        dialog.dismiss();
                        VideoHelper.displayServersDialog(DetailActivity.this, result.getData(), playCallback);
                    }
                });
                // The server dialog opens from the confirm callback instead, so it must not also
                // open here.
                return;
            }
        }
        VideoHelper.displayServersDialog(this, result.getData(), playCallback);
    }

    /**
     * Queues the download with DownloadManager, records which download is running and starts
     * DownloadService to follow it.
     */
    private void startDownload(String url, int episode)
    {
        Uri dUri = Uri.parse(url);
        String dTitle = getString(R.string.downloading_movie, episode, video.getTitle());
        String subPath = Environment.DIRECTORY_MOVIES + File.separator + video.getKey();
        // The folder and file name must match the offline path built in bindViews and showEpisodes
        // and the episode parsing in bindVideo, or downloaded episodes are neither listed nor played.
        String fileName = Utils.convertEpisodeToString(episode) + ".mp4";
        // The returned id goes into preferences together with the title and episode. The offline
        // play path in bindViews uses them to avoid playing a file that is still being written.
        long downloadId = Utils.DownloadData(downloadManager, getBaseContext(), dUri, dTitle, subPath, fileName);

        //save download id into preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefs.edit()
                .putLong(Utils.DOWNLOADING_ID, downloadId)
                .putString(Utils.DOWNLOADING_MOVIE, video.getTitle())
                .putInt(Utils.DOWNLOADING_EPISODE, episode).apply();

        //enable and start the download service
        ComponentName receiver = new ComponentName(this, DownloadService.class);
        PackageManager pm = getPackageManager();
        // The service component is enabled before it is started, and DONT_KILL_APP keeps the
        // running app alive through the change.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra(Utils.DOWNLOAD_TYPE, Utils.MOVIE_DOWNLOAD);
        intent.putExtra(Utils.DOWNLOADING_ID, downloadId);
        intent.putExtra(VIDEO, video);
        startService(intent);
        // Rebuilds the rows so their download state is redrawn.
        showEpisodes(episodeNumbers);
    }

    /**
     * videoUrl is either a network URL or, offline, a local file path. headers may be null.
     */
    private void launchPlayer(String videoUrl, int episode, long position, HashMap<String, String> headers) {
        // PlayerActivity receives the key, title, episode, start position and headers as extras,
        // and the video location as the intent data.
        Intent playIntent = new Intent(this, PlayerActivity.class);
        playIntent.putExtra("key", video.getKey());
        playIntent.putExtra("title", video.getTitle());
        playIntent.putExtra("episode", episode);
        playIntent.putExtra("position", position);
        playIntent.setData(Uri.parse(videoUrl));
        playIntent.putExtra("header", headers);
        startActivity(playIntent);
    }

    /**
     * Rebuilds the adapter's rows from scratch on each call, checking each episode's file on disk.
     * It also swaps the loading spinner for the list, so the first call reveals the episode list.
     */
    private void showEpisodes(List<Integer> episodeNumbers) {
        episodeAdapter.clear();
        for (int episode : episodeNumbers) {
            // Each row carries its download state: 3 when the episode's file is downloaded, else 4.
            File offlineFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + video.getKey()
                    + File.separator + Utils.convertEpisodeToString(episode) + ".mp4");
            episodeAdapter.add(new AbstractMap.SimpleEntry<>(episode, offlineFile.exists() ? 3 : 4));
        }
        episodeAdapter.notifyDataSetChanged();
        episodeList.setVisibility(View.VISIBLE);
        episodeLoading.setVisibility(View.GONE);
    }

    /**
     * Looks up the views, wires the play, favourite and download handlers, and creates the shared
     * dialogs. It must run before bindVideo and onResume, which use episodeAdapter and the
     * dialogs.
     */
    private void bindViews() {
        posterImage = findViewById(R.id.imgPoster);
        titleText = findViewById(R.id.txtTitle);
        subtitleText = findViewById(R.id.txtSubtitle);
        currentEpisodeText = findViewById(R.id.txtCurrentEpisode);
        favoriteButton = findViewById(R.id.btnFavorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored favourite state each time instead of caching it, so the toggle
                // always flips the saved value.
                String key = video.getKey();
                boolean newValue = !VideoHelper.isFavorite(DetailActivity.this, key);
                VideoHelper.setFavorite(DetailActivity.this, key, newValue);
                favoriteButton.setImageDrawable(getFavoriteDrawable(newValue));
                String message = getString(newValue ? R.string.add : R.string.remove) + " " + getString(R.string.favorite);
                Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        infoTitleText = findViewById(R.id.txtInfoTitle);
        infoContentText = findViewById(R.id.txtInfoContent);

        // Shared by the play button and the episode rows, so both go through the same watch dialog
        // and offline check.
        final Callback<Integer> playCallback = new Callback<Integer>() {
            @Override
            public void run(final Integer requestedEpisode) {
                // The listed episode count lets the dialog offer the next episode.
                VideoHelper.displayWatchingDialog(DetailActivity.this, video.getKey(), episodeNumbers == null ? 0 : episodeNumbers.size(), requestedEpisode, new Callback<List<Integer>>() {
                    @Override
                    public void run(List<Integer> data) {
                        // The dialog returns the chosen episode first and the start position
                        // second; the int position is widened to long later.
                        int episode = data.get(0);
                        int position = data.get(1);

                        if (RemoteConfig.isOfflineModeEnabled()) {
                            String offlineUrlPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + video.getKey()
                                    + File.separator + Utils.convertEpisodeToString(episode) + ".mp4";
                            File offlineFile = new File(offlineUrlPath);
                            if (offlineFile.exists()) {
                                //Check if downloading is running
                                boolean downloadRunning = false;
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                // Zero means no download has been recorded, and the check below is
                                // then skipped.
                                long downloadId = prefs.getLong(Utils.DOWNLOADING_ID, 0);
                                String downloadingMovie = prefs.getString(Utils.DOWNLOADING_MOVIE, "");
                                int downloadingEpisode = prefs.getInt(Utils.DOWNLOADING_EPISODE, 0);
                                // Only the download recorded for this same episode and title can
                                // block offline playback. A finished file, or one from another
                                // download, plays straight away.
                                if (downloadId != 0 && downloadingEpisode == episode && downloadingMovie.equals(video.getTitle())) {
                                    downloadRunning = Utils.checkDownloadingData(downloadManager, downloadId);
                                }

                                if (!downloadRunning) {
                                    launchPlayer(offlineUrlPath, episode, position, null);
                                    return;
                                }
                            }
                        }

                        // Streaming needs the network; without it only the message below is shown.
                        if (Utils.isNetworkAvailable(getBaseContext())) {
                            loadAndPlayEpisode(episode, position);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                            AlertDialog nwErrorDialog = builder.setMessage(getString(R.string.message_not_internet)).setCancelable(false)
                                    .setPositiveButton(getString(R.string.dismiss_error), null).create();
                            nwErrorDialog.show();
                        }
                    }
                });
            }
        };

        // Only the episode number of the pair is used.
        Callback<Pair<Integer, Boolean>> downloadCallback = new Callback<Pair<Integer, Boolean>>() {
            @Override
            public void run(Pair<Integer, Boolean> entry) {
                downloadEpisode(entry.first);
            }
        };

        playButton = findViewById(R.id.btnPlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCallback.run(currentEpisode);
            }
        });
        // Download buttons are shown only in offline mode, where downloaded episodes are used.
        episodeAdapter = new EpisodeAdapter(this, video, RemoteConfig.isOfflineModeEnabled(), playCallback, downloadCallback);
        episodeList = findViewById(R.id.lsvEpisodes);
        episodeList.setAdapter(episodeAdapter);
        episodeLoading = findViewById(R.id.pgbLoadingEp);
        episodeList.setVisibility(View.GONE);
        episodeLoading.setVisibility(View.VISIBLE);

        // One non-cancelable loading dialog is reused by the play, download and resume-ad flows,
        // each setting its own message.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_message));
        loadingDialog.setCancelable(false);
        loadingDialog.setInverseBackgroundForced(false);

        // The shared error dialog; each failure path sets its message before showing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        errorDialog = builder.setMessage(getString(R.string.videos_loading_error)).setCancelable(false)
            .setPositiveButton(getString(R.string.dismiss_error), null).create();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity uses it, so resources
        // and strings follow the locale it applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        castEnabled = AppUtils.checkGoogleService(this, false);

        // One of four layouts, chosen by orientation and by whether Cast is available.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(castEnabled ? R.layout._mobile_activity_detail_landscape_with_cast : R.layout._mobile_activity_detail_landscape);
        } else {
            setContentView(castEnabled ? R.layout._mobile_activity_detail_with_cast : R.layout._mobile_activity_detail);
        }

        placeholderDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.movie);

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Intent intent = this.getIntent();
        Bundle data = intent.getExtras();
        // The activity needs a Video parcel under "video" in its extras.
        video = data.getParcelable("video");

        //remove notification if activity was started from a notification
        int notificationId = intent.getIntExtra("NotificationId", -1);
        // The id defaults to -1 when the extra is absent and is passed on as it is.
        Utils.removeNotification(this, notificationId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.movie);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupPager();
        bindViews();
        // bindVideo reads the views and adapter that bindViews has just created.
        bindVideo(savedInstanceState);
        // The session listener is only created here; onResume registers it.
        setupCast();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_actions, menu);

        this.menu = menu;
        //Hide search button in detail activity
        MenuItem searchButton = menu.findItem(R.id.action_search);
        searchButton.setVisible(false);

        if (castEnabled) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }

        if (RemoteConfig.isOfflineModeEnabled()) {
            setVisibleClearOfflineMovieButton();
        } else {
            MenuItem clearOfflineMovieButton = menu.findItem(R.id.action_clear_offline_movie);
            clearOfflineMovieButton.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reverses the list in place and derives the stored preference from the new order. For example
     * [1, 2, 3] becomes [3, 2, 1], and since 3 > 2, descending is saved. A one-item list always
     * saves ascending, and a null or empty list does nothing.
     */
    private void toggleSortOrder() {
        if (episodeNumbers != null && !episodeNumbers.isEmpty()) {
            Collections.reverse(episodeNumbers);
            showEpisodes(episodeNumbers);
            boolean newValue = episodeNumbers.size() > 1 && episodeNumbers.get(0) > episodeNumbers.get(1);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            prefs.edit().putBoolean(Utils.SORT_EP_DESC, newValue).apply();
            Toast.makeText(this, getString(newValue ? R.string.sort_ep_desc : R.string.sort_ep_asc), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.action_clear_offline_movie:
                //Clear download offline movie file
                String title = getString(R.string.remove_offline_title);
                String message = getString(R.string.remove_offline_message);
                Utils.Callback<Integer> okCallback = new Utils.Callback<Integer>() {
                    @Override
                    public void run(Integer option) {
                        // Deletes this video's whole download folder. On success the rows are
                        // rebuilt as not downloaded and the menu item is updated.
                        String fileDirectory = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + video.getKey();
                        File file = new File(fileDirectory);
                        if (file.exists() && Utils.deleteFile(file)) {
                            showEpisodes(episodeNumbers);
                            setVisibleClearOfflineMovieButton();
                        }
                    }
                };
                Utils.displayConfirmDialog(this, title, message, okCallback);
                break;
            case R.id.action_sort_ep:
                toggleSortOrder();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the listener only receives events while the
        // activity is in the foreground.
        super.onPause();
        if (castEnabled) {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adsAfterEpisode) {
            // The flag is cleared before the ad starts, so each return from the player shows at
            // most one ad.
            adsAfterEpisode = false;
            loadingDialog.setMessage(getString(R.string.loading_ads));
            loadingDialog.show();

            Utils.Callback<Void> adsDismissCallback = new Utils.Callback<Void>() {
                @Override
                public void run(Void data) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            };

            // A null ad-closed callback means nothing follows the ad except closing the dialog.
            boolean adsDisplaying = AdsAdmob.initFullAds(DetailActivity.this, adsDismissCallback, null);

            if (!adsDisplaying) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }

        //check current episode
        currentEpisode = VideoHelper.getCurrentEpisode(this, video.getKey());
        // Zero or less means nothing has been watched; the label is hidden and the play button
        // falls back to episode 1.
        if (currentEpisode > 0) {
            currentEpisodeText.setText(getString(R.string.current_episode, String.valueOf(currentEpisode)));
            currentEpisodeText.setVisibility(View.VISIBLE);
        } else {
            currentEpisodeText.setVisibility(View.GONE);
            currentEpisode = 1;
        }
        // Redraws the existing rows after returning, without rebuilding them.
        episodeAdapter.notifyDataSetChanged();
        Log.d("DetailActivity", "onResume() was called");

        if (castEnabled) {
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list may still be null here; bindVideo then fetches the episodes again after
        // recreation.
        savedInstanceState.putIntegerArrayList("episodeNumList", episodeNumbers);
        savedInstanceState.putBoolean("isAdsAfterEpisode", adsAfterEpisode);
    }

    /**
     * Shows the clear item when the video's download folder exists, even if the folder is empty.
     * It needs menu to be set, so it must run after onCreateOptionsMenu.
     */
    public void setVisibleClearOfflineMovieButton() {
        String offlineDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + video.getKey();
        File offlineDirFile = new File(offlineDir);
        if (offlineDirFile.exists()) {
            MenuItem clearOfflineMovieButton = menu.findItem(R.id.action_clear_offline_movie);
            clearOfflineMovieButton.setVisible(true);
        } else {
            MenuItem clearOfflineMovieButton = menu.findItem(R.id.action_clear_offline_movie);
            clearOfflineMovieButton.setVisible(false);
        }
    }

    /**
     * Builds the Cast load request for one episode. The custom videoKey and currentEpisode entries
     * are read back in onSessionEnding to save progress.
     */
    private MediaInfo buildMediaInfo(String videoUrl, int episode) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, video.getEnglishTitle());
        // For example, episode 3 gives a subtitle of "<Cantonese title> - Ep.3".
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, video.getCantoneseTitle() + " - Ep." + episode);

        movieMetadata.putString("videoKey", video.getKey());
        movieMetadata.putInt("currentEpisode", episode);

        movieMetadata.addImage(new WebImage(Uri.parse(video.getCardImageUrl())));

        MediaInfo mediaInfo = new MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(MediaInfo.UNKNOWN_DURATION)
                .build();

        return mediaInfo;
    }

    //CASTING
    private void castEpisode(final String videoUrl, final int episode, final long position) {
        // Without a session or a remote client, the request is dropped and nothing is shown.
        if (castSession != null) {
            final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

            if (remoteMediaClient != null) {
                // Opens the Cast controls on the first status update after the load, then removes
                // itself so later updates do not open the controls again.
                remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                    @Override
                    public void onStatusUpdated() {
                        Intent intent = new Intent(DetailActivity.this, ControlsActivity.class);
                        startActivity(intent);
                        remoteMediaClient.removeListener(this);
                    }

                    @Override
                    public void onMetadataUpdated() {
                    }

                    @Override
                    public void onQueueStatusUpdated() {
                    }

                    @Override
                    public void onPreloadStatusUpdated() {
                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {
                    }

                    @Override
                    public void onAdBreakStatusUpdated() {
                    }
                });

                MediaInfo mediaInfo = buildMediaInfo(videoUrl, episode);
                MediaLoadOptions.Builder builder = new MediaLoadOptions.Builder();
                builder.setAutoplay(true);
                // Playback on the receiver starts at once from the saved position.
                builder.setPlayPosition(position);
                MediaLoadOptions options = builder.build();
                remoteMediaClient.load(mediaInfo, options);
            }
        }
    }

    private boolean isCastConnected() {
        // True for sessions that are connected or still connecting.
        return (castSession != null) && (castSession.isConnected() || castSession.isConnecting());
    }

    /**
     * Creates the listener before onResume registers it, and takes any session that is already
     * active so casting works without a new session event.
     */
    private void setupCast() {
        if (castEnabled) {
            createSessionListener();
            castContext = CastContext.getSharedInstance(this);
            castSession = castContext.getSessionManager().getCurrentCastSession();
        }
    }

    /**
     * Session start and resume store the new session and rebuild the menu. Failures and ends only
     * rebuild the menu. onSessionEnding saves the receiver's progress.
     */
    private void createSessionListener() {
        sessionListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                updateSession(session);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                refreshMenu();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                updateSession(session);
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                refreshMenu();
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                refreshMenu();
            }

            @Override
            public void onSessionEnding(CastSession session) {
                // When the session ends, the receiver's position, video key and episode are saved,
                // so a later resume continues from where the Cast device stopped. With no media
                // loaded there is nothing to save.
                if (session.getRemoteMediaClient().getMediaInfo() == null) {
                    // Returns before reading the metadata, because the reads below need loaded
                    // media.
                    return;
                }
                long currentPosition = session.getRemoteMediaClient().getApproximateStreamPosition();

                String key = session.getRemoteMediaClient().getMediaInfo().getMetadata().getString("videoKey");

                int currentEpisode = session.getRemoteMediaClient().getMediaInfo().getMetadata().getInt("currentEpisode");
                //save watch episode
                VideoHelper.saveWatching(getBaseContext(), key, currentEpisode, currentPosition);
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            private void updateSession(CastSession session) {
                castSession = session;
                refreshMenu();
            }

            private void refreshMenu() {
                // Invalidating makes the system call onCreateOptionsMenu again, which sets up the
                // route button and the clear item afresh.
                invalidateOptionsMenu();
            }
        };
    }
}
