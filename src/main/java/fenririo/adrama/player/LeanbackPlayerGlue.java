package fenririo.adrama.player;

import fenririo.adrama.R;

import android.content.Context;

import androidx.leanback.widget.i1_2;
import androidx.leanback.widget.j1_2;
import androidx.leanback.widget.m1_2;

public class LeanbackPlayerGlue extends z0.d_2<LeanbackPlayerAdapter> {

    private final i1_2.h_2 playPauseAction;
    private final i1_2.f_2 rewindAction;
    private final i1_2.a fastForwardAction;
    private final i1_2.k_2 thumbsDownAction;
    private final i1_2.j_2 thumbsUpAction;
    private final i1_2.g_2 repeatAction;
    private final i1_2.e_2 closedCaptionsAction;

    private final OnActionClickedListener listener;

    /**
     * listener is used without a null check in next and previous, so it must be non-null.
     */
    public LeanbackPlayerGlue(Context context, LeanbackPlayerAdapter impl, OnActionClickedListener listener) {
        super(context, impl);
        this.listener = listener;

        playPauseAction = new i1_2.h_2(context);

        repeatAction = new i1_2.g_2(context);

        fastForwardAction = new i1_2.a(context);

        rewindAction = new i1_2.f_2(context);

        thumbsDownAction = new i1_2.k_2(context);
        thumbsDownAction.o(1);

        thumbsUpAction = new i1_2.j_2(context);
        thumbsUpAction.o(1);

        closedCaptionsAction = new i1_2.e_2(context);
    }

    /**
     * Implementation of OnActionClickedListener
     */
    @Override
    public void onActionClicked(androidx.leanback.widget.b_2 action) {
        if (isControlAction(action)) {
            handleControlAction(action);
        } else {
            super.onActionClicked(action);
        }
    }


    /**
     * Only actions accepted by isControlAction arrive here; play/pause and repeat go to the
     * superclass instead.
     */
    private void handleControlAction(androidx.leanback.widget.b_2 action) {
        if (action == rewindAction) {
            rewind();
        } else if (action == fastForwardAction) {
            fastForward();
        } else if (action instanceof i1_2.b_2) {
            i1_2.b_2 action1 = (i1_2.b_2) action;
            action1.m(); // toggle index.
            androidx.leanback.widget.d_2 primaryActionsAdapter =
                    (androidx.leanback.widget.d_2) getControlsRow().m();
            removeActionItem(action1, primaryActionsAdapter);
        }
    }

    /**
     * A null adapter is ignored, and only a non-negative index is acted on.
     */
    private void removeActionItem(i1_2.b_2 thumbsUp,
                                  androidx.leanback.widget.d_2 primaryActionsAdapter) {
        if (primaryActionsAdapter != null) {
            int index = primaryActionsAdapter.s(thumbsUp);
            if (index >= 0) {
                primaryActionsAdapter.t(index, 1);
            }
        }
    }

    private boolean isControlAction(androidx.leanback.widget.b_2 action) {
        return action == rewindAction
                || action == fastForwardAction
                || action == thumbsUpAction
                || action == thumbsDownAction
                || action == closedCaptionsAction;
    }

    public void rewind() {
        // Steps back 10 000 ms, clamped at 0: 25 000 becomes 15 000, and 4 000 becomes 0.
        long newPosition = getCurrentPosition() - 10 * 1000;
        newPosition = (newPosition < 0) ? 0 : newPosition;
        getPlayerAdapter().seekTo(newPosition);
    }

    public void fastForward() {
        // Skipped while the duration is unknown (-1). Steps forward 10 000 ms, clamped to the
        // duration: 55 000 of 60 000 becomes 60 000.
        if (getDuration() > -1) {
            long newPosition = getCurrentPosition() + 10 * 1000;
            newPosition = (newPosition > getDuration()) ? getDuration() : newPosition;
            getPlayerAdapter().seekTo(newPosition);
        }
    }

    /**
     * Callback for next
     */
    @Override
    public void next() {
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
    protected void l(androidx.leanback.widget.d_2 primaryActionsAdapter) {
        super.l(primaryActionsAdapter);
        // Only these four go to the adapter; the thumbs and closed-captions actions are created
        // but not passed here.
        primaryActionsAdapter.q(playPauseAction);
        primaryActionsAdapter.q(rewindAction);
        primaryActionsAdapter.q(fastForwardAction);
        primaryActionsAdapter.q(repeatAction);
    }

    @Override
    protected j1_2 m() {
        // The cast assumes the superclass returns an m1_2; any other presenter throws
        // ClassCastException.
        m1_2 presenter = (m1_2) super.m();
        presenter.K(getContext().getResources().getColor(R.color.primary_light));
        return presenter;
    }


    @Override
    protected void n(androidx.leanback.widget.d_2 primaryActions) {
        super.n(primaryActions);
    }

    public interface OnActionClickedListener {
        void onNext();

        void onPrevious();
    }
}
