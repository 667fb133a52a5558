/*
 * Shows a vertical list of titled rows, each holding its own horizontal RecyclerView of videos
 * built from that row's cursor. Hidden rows are tracked by position in a separate list. Hiding or
 * showing a position rebinds just that row, which collapses or restores its title and inner list.
 * Callers can swap a row's cursor, append rows or clear everything, and each change notifies the
 * RecyclerView so it rebinds.
 */
package fenririo.adrama.mobile.adapter;

import fenririo.adrama.R;
import fenririo.adrama.mobile.util.HorizontalList;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final List<HorizontalList> items;
    /**
     * Holds adapter positions, not items, and each position appears at most once.
     */
    private List<Integer> hiddenItems;

    public HorizontalListAdapter(Activity activity, List<HorizontalList> items) {
        this.activity = activity;
        this.items = items;
        this.hiddenItems = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout._mobile_horizontal_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.item = items.get(position);
        viewHolder.txtTitle.setText(viewHolder.item.getTitle());
        // Every bind builds a fresh layout manager and VideoAdapter, so a recycled holder never
        // keeps the previous row's videos.
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        viewHolder.recyclerView.setAdapter(new VideoAdapter(activity, viewHolder.item.getCursor()));

        // Views are set back to VISIBLE in the else branch because a recycled holder may come from
        // a hidden row.
        if (hiddenItems.contains(position)) {
            viewHolder.txtTitle.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.GONE);
        } else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing for a negative or out-of-range position.
     */
    public HorizontalList getItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }

        return null;
    }

    public void updateItemCursor(int position, Cursor cursor) {
        HorizontalList item = getItem(position);
        if (item != null) {
            // Rebinding the row makes onBindViewHolder wrap the new cursor in a new VideoAdapter;
            // an out-of-range position is ignored.
            item.setCursor(cursor);
            notifyItemChanged(position);
        }
    }

    public void addItem(HorizontalList item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        // Stored positions mean nothing once the list is empty, so the hidden set is reset too.
        hiddenItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void showItem(int position) {
        if (hiddenItems.contains(position)) {
            // remove the value, not the element at that index
            hiddenItems.remove(Integer.valueOf(position));
            notifyItemChanged(position);
        }
    }

    public void hideItem(int position) {
        if (!hiddenItems.contains(position)) {
            hiddenItems.add(position);
            notifyItemChanged(position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        HorizontalList item;
        public final TextView txtTitle;
        public final RecyclerView recyclerView;

        public ViewHolder(@NonNull View v) {
            super(v);
            txtTitle = v.findViewById(R.id.txtTitle);
            recyclerView = v.findViewById(R.id.recyclerView);
        }
    }
}
