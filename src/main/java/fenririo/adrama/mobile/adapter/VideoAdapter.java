/*
 * Binds video rows from a cursor into poster cards: the base class moves the cursor to the row,
 * and this adapter maps that row to a Video and fills in the titles and poster. Poster images load
 * asynchronously through Glide and fall back to a shared placeholder drawable on failure. Tapping
 * a card starts the detail screen, with the Video passed as an intent extra.
 */
package fenririo.adrama.mobile.adapter;

import fenririo.adrama.R;
import fenririo.adrama.mobile.ui.DetailActivity;
import fenririo.adrama.model.Video;
import fenririo.adrama.model.VideoCursorMapper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class VideoAdapter extends CursorRecyclerViewAdapter<VideoAdapter.ViewHolder> {

    private final Context context;
    /**
     * Loaded once in the constructor and reused as the error image for every row.
     */
    private final Drawable placeholderPoster;

    public VideoAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
        this.placeholderPoster = ContextCompat.getDrawable(context, R.drawable.poster_empty);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout._mobile_video_item, parent, false);
        return new ViewHolder(v);
    }

    private void openDetail(Video video, View view) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("video", video);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // The cursor is already at the bound row; the mapper reads that row, and its result is
        // cast to Video.
        Video video = (Video) (new VideoCursorMapper()).convert(cursor);
        holder.txtTitle.setText(video.getEnglishTitle());
        holder.txtSubtitle.setText(video.getCantoneseTitle());
        // The listener captures this row's Video, so it is replaced on each bind of a recycled
        // holder.
        holder.rootView.setOnClickListener(v -> openDetail(video, v));

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // cache both original & resized image
                .error(placeholderPoster);

        // Glide ties the load to the target view, so a later bind of the same holder replaces the
        // earlier request.
        Glide.with(context)
                .load(video.getCardImageUrl())
                .apply(options)
                .into(holder.imgPoster);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        public final ImageView imgPoster;
        public final TextView txtTitle;
        public final TextView txtSubtitle;

        public ViewHolder(@NonNull View v) {
            super(v);
            rootView = v;
            imgPoster = v.findViewById(R.id.imgPoster);
            txtTitle = v.findViewById(R.id.txtTitle);
            txtSubtitle = v.findViewById(R.id.txtSubtitle);
        }
    }
}
