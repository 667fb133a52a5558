/*
 * Callback contract for paged video loading: page loads and refreshes with their offset and items,
 * each bound item position with its PageRequest, and load failures.
 */
package app.pagination;

import paging.PageRequest;

import java.util.List;

public interface PageListener {
    /**
     * Default listener: every boolean callback returns true and failures are ignored.
     */
    PageListener EMPTY_LISTENER = new PageListener() {
        @Override
        public boolean onPageLoaded(int offset, List<VideoItem> videos) {
            return true;
        }

        @Override
        public boolean onPageRefreshed(int offset, List<VideoItem> videos, boolean hasPrevious) {
            return true;
        }

        @Override
        public boolean onItemBound(int offset, PageRequest request, int position, boolean render) {
            // Binding still hands the position to request.skip, so this listener is not a pure
            // no-op.
            request.skip(position);
            return true;
        }

        @Override
        public void onLoadFailed(int offset, LoadError error) {
        }
    };

    boolean onPageLoaded(int offset, List<VideoItem> videos);

    boolean onPageRefreshed(int offset, List<VideoItem> videos, boolean hasPrevious);

    boolean onItemBound(int offset, PageRequest request, int position, boolean render);

    void onLoadFailed(int offset, LoadError error);
}
