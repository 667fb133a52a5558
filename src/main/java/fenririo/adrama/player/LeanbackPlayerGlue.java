/*
 * Builds Leanback transport controls on top of LeanbackPlayerAdapter. It adds rewind, fast-forward
 * and repeat to the primary row and tints the progress bar. Clicks on its own actions are handled
 * here and seek by Const.PLAYER_SEEK_MS, while other actions go to the superclass. Next and
 * previous are handed to the OnActionClickedListener given at construction.
 */
package fenririo.adrama.player;

import fenririo.adrama.R;
import fenririo.adrama.util.Const;

import android.content.Context;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.PlaybackTransportRowPresenter;

public class LeanbackPlayerGlue extends PlaybackTransportControlGlue<LeanbackPlayerAdapter> {

    private final PlaybackControlsRow.RewindAction rewindAction;
    private final PlaybackControlsRow.FastForwardAction fastForwardAction;
    private final PlaybackControlsRow.ThumbsDownAction thumbsDownAction;
    private final PlaybackControlsRow.ThumbsUpAction thumbsUpAction;
    private final PlaybackControlsRow.RepeatAction repeatAction;
    private final PlaybackControlsRow.ClosedCaptioningAction closedCaptionsAction;

    /**
     * Receives next and previous presses; the glue itself never changes the item.
     */
    private final OnActionClickedListener listener;

    public LeanbackPlayerGlue(Context context, LeanbackPlayerAdapter impl, OnActionClickedListener listener) {
        super(context, impl);
        this.listener = listener;

        repeatAction = new PlaybackControlsRow.RepeatAction(context);

        fastForwardAction = new PlaybackControlsRow.FastForwardAction(context);

        rewindAction = new PlaybackControlsRow.RewindAction(context);

        thumbsDownAction = new PlaybackControlsRow.ThumbsDownAction(context);
        // Both thumbs actions start at their outline index.
        thumbsDownAction.setIndex(PlaybackControlsRow.ThumbsAction.INDEX_OUTLINE);

        thumbsUpAction = new PlaybackControlsRow.ThumbsUpAction(context);
        thumbsUpAction.setIndex(PlaybackControlsRow.ThumbsAction.INDEX_OUTLINE);

        closedCaptionsAction = new PlaybackControlsRow.ClosedCaptioningAction(context);
    }

    /**
     * Implementation of OnActionClickedListener
     */
    @Override
    public void onActionClicked(Action action) {
        // Repeat and play/pause are not matched by isControlAction, so they reach the superclass
        // handler.
        if (isControlAction(action)) {
            handleControlAction(action);
        } else {
            super.onActionClicked(action);
        }
    }


    private void handleControlAction(Action action) {
        if (action == rewindAction) {
            rewind();
        } else if (action == fastForwardAction) {
            fastForward();
        } else if (action instanceof PlaybackControlsRow.MultiAction) {
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex(); // toggle index.
            ArrayObjectAdapter primaryActionsAdapter =
                    (ArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter();
            notifyActionChanged(multiAction, primaryActionsAdapter);
        }
    }

    private void notifyActionChanged(PlaybackControlsRow.MultiAction action,
                                  ArrayObjectAdapter primaryActionsAdapter) {
        if (primaryActionsAdapter != null) {
            // indexOf returns -1 for an action that is not in the primary adapter, and then
            // nothing is refreshed. Thumbs and closed captions are never added there, so clicking
            // them changes only their index.
            int index = primaryActionsAdapter.indexOf(action);
            if (index >= 0) {
                primaryActionsAdapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    private boolean isControlAction(Action action) {
        return action == rewindAction
                || action == fastForwardAction
                || action == thumbsUpAction
                || action == thumbsDownAction
                || action == closedCaptionsAction;
    }

    public void rewind() {
        // A position below PLAYER_SEEK_MS, or -1 while idle, gives a negative target that clamps
        // to 0.
        long newPosition = getCurrentPosition() - Const.PLAYER_SEEK_MS;
        newPosition = (newPosition < 0) ? 0 : newPosition;
        getPlayerAdapter().seekTo(newPosition);
    }

    public void fastForward() {
        // Skipped while the duration is unknown (-1), since there is no end to clamp against.
        if (getDuration() > -1) {
            long newPosition = getCurrentPosition() + Const.PLAYER_SEEK_MS;
            // Within PLAYER_SEEK_MS of the end, the target clamps to the duration rather than
            // going past it.
            newPosition = (newPosition > getDuration()) ? getDuration() : newPosition;
            getPlayerAdapter().seekTo(newPosition);
        }
    }

    /**
     * Callback for next
     */
    @Override
    public void next() {
        // Moving to another item is left entirely to the listener.
        listener.onNext();
    }

    /**
     * Callback for previous
     */
    @Override
    public void previous() {
        listener.onPrevious();
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        // Super adds the play/pause action, which the glue keeps in step with the player.
        super.onCreatePrimaryActions(primaryActionsAdapter);
        // super adds the play/pause action that the glue keeps in step with the player; only these
        // three follow it. The thumbs and closed-captions actions are created but not passed here.
        primaryActionsAdapter.add(rewindAction);
        primaryActionsAdapter.add(fastForwardAction);
        primaryActionsAdapter.add(repeatAction);
    }

    @Override
    protected PlaybackRowPresenter onCreateRowPresenter() {
        // The cast assumes the superclass returns a PlaybackTransportRowPresenter; any other presenter throws
        // ClassCastException.
        PlaybackTransportRowPresenter presenter = (PlaybackTransportRowPresenter) super.onCreateRowPresenter();
        presenter.setProgressColor(getContext().getResources().getColor(R.color.primary_light));
        return presenter;
    }


    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        // Adds nothing beyond the superclass's secondary actions.
        super.onCreateSecondaryActions(secondaryActionsAdapter);
    }

    /**
     * Implemented by whoever builds the glue, to handle next and previous presses.
     */
    public interface OnActionClickedListener {
        void onNext();

        void onPrevious();
    }
}
