/*
 * Renders episode entries, each mapping an episode number to a download state, as rows with a
 * title and an optional download button. The episode that the helper reports as current for this
 * video is drawn in the primary color. Tapping a row passes the episode number to the episode
 * callback. Tapping the button passes the episode, and whether it counted as offline, to the
 * download callback, so the adapter itself starts no playback or download.
 */
package fenririo.adrama.mobile.adapter;

import fenririo.adrama.R;
import fenririo.adrama.model.Callback;
import fenririo.adrama.model.Video;
import fenririo.adrama.util.VideoHelper;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.Map;

public class EpisodeAdapter extends ArrayAdapter<Map.Entry<Integer, Integer>> {

    /**
     * Its key is used to look up the current episode on every row bind.
     */
    private final Video video;
    private final boolean showDownload;
    private final Callback<Integer> episodeCallback;
    private final Callback<Pair<Integer, Boolean>> downloadCallback;

    public EpisodeAdapter(Context context,
                          Video video,
                          boolean showDownload,
                          Callback<Integer> episodeCallback,
                          Callback<Pair<Integer, Boolean>> downloadCallback) {
        super(context, 0);
        this.video = video;
        this.episodeCallback = episodeCallback;
        this.downloadCallback = downloadCallback;
        this.showDownload = showDownload;
    }

    private void notifyDownload(int episode, boolean wasOffline, View v) {
        downloadCallback.run(Pair.create(episode, wasOffline));
    }

    private void notifyEpisodeSelected(int episode, View v) {
        episodeCallback.run(episode);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when one is given, so only new rows are inflated.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout._mobile_episode_item, null);

        Map.Entry<Integer, Integer> entry = getItem(position);
        int episode = entry.getKey();
        int state = entry.getValue();

        TextView txtEpisode = convertView.findViewById(R.id.txtEpisode);
        txtEpisode.setText(getContext().getString(R.string.episode_title, String.valueOf(episode)));

        int textColor = episode == VideoHelper.getCurrentEpisode(getContext(), video.getKey()) ?
                ContextCompat.getColor(getContext(), R.color.primary) :
                ContextCompat.getColor(getContext(), R.color.primary_text);
        txtEpisode.setTextColor(textColor);

        // download button
        ImageButton btnDownload = convertView.findViewById(R.id.btnDownload);
        if (showDownload) {
            // An offline state turns the icon blue and reports true to the download callback.
            boolean wasOffline = !VideoHelper.isNotOffline(state);
            btnDownload.setVisibility(View.VISIBLE);

            int color = Color.parseColor(wasOffline ?
                    "#42A5F5" : // blue
                    "#BDBDBD"); // grey
            btnDownload.setColorFilter(color);
            // Only state 3 shows the cloud-check icon; every other state, offline or not, shows
            // the outline.
            btnDownload.setImageResource(state == 3 ?
                    R.drawable.ic_cloud_check :
                    R.drawable.ic_cloud_outline);
            btnDownload.setOnClickListener(v -> notifyDownload(episode, wasOffline, v));
        } else {
            // GONE rather than invisible, so the row takes no space for the button.
            btnDownload.setVisibility(View.GONE);
        }

        // Set on every bind because a recycled row still holds the listener for its previous
        // episode.
        convertView.setOnClickListener(v -> notifyEpisodeSelected(episode, v));
        return convertView;
    }
}
