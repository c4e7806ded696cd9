/*
 * Item animator whose animateAdd, animateRemove and animateMove calls only queue the holder and
 * return true. runPendingAnimations later starts all queued removals, moves and adds in one pass,
 * without staggering. Moves are done here by translating the view from its old place back to 0;
 * adds and removes come from the subclass. A holder sits in a pending list until started, then in
 * a running list until it ends. isRunning reads all six lists, and dispatchFinishedWhenDone
 * reports the end once they are empty.
 */
package cn.jalterex.cloudconnect.widgets.recycleview.itemanimator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator base: collects adds, removes and moves and runs them together in
 * runPendingAnimations. Subclasses give the add and remove animations; while one runs its holder
 * is kept in mAddAnimations or mRemoveAnimations. Changes are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    protected RecyclerView mRecyclerView;
    protected List<ViewHolder> mAddAnimations = new ArrayList<>();
    protected List<ViewHolder> mRemoveAnimations = new ArrayList<>();

    private final List<ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<ViewHolder> pendingMoves = new ArrayList<>();
    /**
     * Holders whose move animation is running; each animation's end callback removes its holder.
     */
    private final List<ViewHolder> moveAnimations = new ArrayList<>();

    public BaseItemAnimator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /** Puts the view of an item about to be added in its start pose. */
    protected void prepareAnimateAdd(ViewHolder holder) {
    }

    protected abstract void animateAddImpl(ViewHolder holder);

    protected abstract void animateRemoveImpl(ViewHolder holder);

    @Override
    public boolean animateRemove(ViewHolder holder) {
        // Anything already animating on the holder is ended first so its state doesn't mix with
        // the new animation.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
        endAnimation(holder);
        // Set at queue time, before the item is drawn at its new place, so it starts from the
        // start pose.
        prepareAnimateAdd(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Adds any translation left by an interrupted move, so the new move begins where the view
        // is drawn now.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            // No distance to cover: finish at once and return false, as nothing needs to run.
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is already laid out at the target, so it is offset back to where it was: fromY
        // 100, toY 300 gives deltaY 200 and translation -200, later animated to 0.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // Changes finish immediately (true marks the old holder, false the new); returning false
        // tells RecyclerView no run is needed for them.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals, moves and adds start in that order in the same pass; each list is cleared
        // after its holders start.
        for (ViewHolder holder : pendingRemovals) {
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        for (ViewHolder holder : pendingMoves) {
            animateMoveImpl(holder);
        }
        pendingMoves.clear();
        for (ViewHolder holder : pendingAdditions) {
            animateAddImpl(holder);
        }
        pendingAdditions.clear();
    }

    private void animateMoveImpl(final ViewHolder holder) {
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
        // Tracked from the start so isRunning stays true until the end callback.
        moveAnimations.add(holder);
        animation.translationX(0).translationY(0).setDuration(getMoveDuration())
                .setListener(new VpaListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchMoveStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // Detached so a later animation on the same view doesn't call this
                        // listener.
                        animation.setListener(null);
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                        dispatchMoveFinished(holder);
                        // Removed before the check so the last move to finish reports the end of
                        // all animations.
                        moveAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    /** A removed holder goes back to the pool: its view leaves the animation's end pose. */
    @Override
    public void onRemoveFinished(ViewHolder item) {
        resetView(item.itemView);
    }

    @Override
    public void endAnimation(ViewHolder item) {
        View view = item.itemView;
        // Stops any animation on the view, then finishes the holder if it was only queued.
        ViewCompat.animate(view).cancel();
        if (pendingMoves.remove(item)) {
            // A queued move or add had already shifted the view, so its pose is reset before it is
            // reported finished; a queued removal hadn't been touched.
            resetView(view);
            dispatchMoveFinished(item);
        }
        if (pendingRemovals.remove(item)) {
            dispatchRemoveFinished(item);
        }
        if (pendingAdditions.remove(item)) {
            resetView(view);
            dispatchAddFinished(item);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Copies, because endAnimation removes from these lists while they are walked.
        for (ViewHolder holder : new ArrayList<>(pendingMoves)) {
            endAnimation(holder);
        }
        for (ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        List<ViewHolder> running = new ArrayList<>(moveAnimations);
        running.addAll(mRemoveAnimations);
        running.addAll(mAddAnimations);
        // Running animations are cancelled here; the running lists are emptied only by their own
        // end callbacks.
        for (ViewHolder holder : running) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdditions.isEmpty() || !pendingRemovals.isEmpty() || !pendingMoves.isEmpty()
                || !mAddAnimations.isEmpty() || !mRemoveAnimations.isEmpty()
                || !moveAnimations.isEmpty();
    }

    /** Tells the RecyclerView when the last pending or running animation is over. */
    protected void dispatchFinishedWhenDone() {
        // Reports only when all six lists are empty, so it belongs after any holder leaves one of
        // them.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Restores alpha, scale and translation to their defaults.
     */
    private static void resetView(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    /**
     * No-op listener, so an anonymous subclass overrides only the callbacks it needs.
     */
    protected static class VpaListenerAdapter implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }
}
