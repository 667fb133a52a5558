/*
 * Feeds a RecyclerView from a database Cursor: the item count, the row IDs and the binding all
 * read from the cursor, and subclasses bind each holder from a cursor already moved to its row. A
 * data set observer registered on the cursor sets a shared validity flag and refreshes the whole
 * list. While that flag is false, the list shows as empty until the cursor changes again.
 */
package fenririo.adrama.mobile.adapter;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Cursor cursor;
    private boolean dataValid;
    private final int rowIdColumn;

    CursorRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
        dataValid = cursor != null;
        // Row IDs come from the standard _ID column; with a null cursor the index is -1 and the
        // flag stays false.
        rowIdColumn = dataValid ? cursor.getColumnIndex(BaseColumns._ID) : -1;

        NotifyingDataSetObserver observer = new NotifyingDataSetObserver();
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return 0;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Stable IDs are always switched on, whatever value is passed.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Subclasses rely on this move, so the abstract overload below always reads the row at the
        // given position.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        onBindViewHolder(holder, cursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    private class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
