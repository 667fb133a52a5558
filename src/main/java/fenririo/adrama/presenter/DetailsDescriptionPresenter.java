/*
 * Fills a Leanback details description with the video's title, a subtitle, and the description as
 * the body. The subtitle joins the category, the release year and, once a current episode exists,
 * a localized episode label. The last bound video and holder are kept in fields so
 * updateDescription can rebuild the text again later without a new bind.
 */
package fenririo.adrama.presenter;

import fenririo.adrama.R;
import fenririo.adrama.model.Video;
import fenririo.adrama.util.VideoHelper;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
    private Video video;
    private ViewHolder viewHolder;

    @Override
    protected void onBindDescription(ViewHolder holder, Object item) {
        video = (Video) item;
        viewHolder = holder;
        updateDescription();
    }

    /**
     * Returns without doing anything until the first bind; after that, each call reads the current
     * episode again and rewrites all three text fields.
     */
    public void updateDescription() {
        if (viewHolder == null) {
            return;
        }

        Context context = viewHolder.view.getContext();

        int currentEpisode = VideoHelper.getCurrentEpisode(context, video.getKey());
        String currentEpisodeStr = "";
        // An episode of 0 or less leaves out the suffix. For example, category "Drama", a release
        // in 2015 and episode 3 give "Drama - 2015 - " followed by the current_episode string
        // filled with "3".
        if(currentEpisode > 0)
            currentEpisodeStr = " - " + context.getString(
                    R.string.current_episode, String.valueOf(VideoHelper.getCurrentEpisode(context, video.getKey())));
        String subtitle =
                video.getCategory()
                        + " - " + dateFormat.format(new Date(video.getRelease()))
                        + currentEpisodeStr;

        viewHolder.getTitle().setText(video.getTitle());
        viewHolder.getSubtitle().setText(subtitle);
        viewHolder.getBody().setText(video.getDescription());
    }
}
