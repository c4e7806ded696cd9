/*
 * Animates RecyclerView item additions and removals. A removed item shrinks to zero scale, fades
 * out and slides right by the layout manager's width. An added item starts at zero scale, shifted
 * by that same width, and grows back into place. The constructor sets both durations to 750 ms.
 * Each animation puts its holder in mRemoveAnimations or mAddAnimations before it starts. When the
 * animation ends, it restores the view, dispatches the finished event, drops the holder from the
 * list and calls dispatchFinishedWhenDone. prepareAnimateAdd must run before animateAddImpl, or
 * the item would grow from wherever it already sits.
 */
package cn.jalterex.cloudconnect.widgets.recycleview.itemanimator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SlideScaleInOutRightItemAnimator extends BaseItemAnimator {
	private float DEFAULT_SCALE_INITIAL = 0.6f;
	private float mOriginalScaleX;
	private float mOriginalScaleY;
	private float mInitialScaleX = DEFAULT_SCALE_INITIAL;
	private float mInitialScaleY = DEFAULT_SCALE_INITIAL;
	private float mEndScaleX = DEFAULT_SCALE_INITIAL;
	private float mEndScaleY = DEFAULT_SCALE_INITIAL;

	public SlideScaleInOutRightItemAnimator(RecyclerView recyclerView) {
		super(recyclerView);
		this.setAddDuration(750);
		this.setRemoveDuration(750);
	}

	/**
	 * The slide distance is the layout manager's full width, so the item moves right by one list
	 * width while its scale and alpha reach 0.
	 */
	@Override protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
		final View view = holder.itemView;
		final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
		mRemoveAnimations.add(holder);
		animation.setDuration(getRemoveDuration())
				.scaleX(0).scaleY(0).alpha(0.f)
				.translationX(mRecyclerView.getLayoutManager().getWidth())
				.setListener(new VpaListenerAdapter() {
					@Override public void onAnimationStart(View view) {
						dispatchRemoveStarting(holder);
					}

					@Override public void onAnimationEnd(View view) {
						// Alpha, scale and translation go back to their resting values before
						// dispatchRemoveFinished, because RecyclerView may reuse this view for
						// another item and it would otherwise appear invisible and offscreen.
						animation.setListener(null);
						ViewCompat.setAlpha(view, 1);
						ViewCompat.setScaleX(view, 1);
						ViewCompat.setScaleY(view, 1);
						ViewCompat.setTranslationX(view, 0);
						dispatchRemoveFinished(holder);
						mRemoveAnimations.remove(holder);
						dispatchFinishedWhenDone();
					}
				}).start();
	}

	@Override protected void prepareAnimateAdd(RecyclerView.ViewHolder holder) {
		retrieveOriginalScale(holder);
		ViewCompat.setScaleX(holder.itemView, 0);
		ViewCompat.setScaleY(holder.itemView, 0);
		// The item is placed one list width to the right at zero scale, so animateAddImpl can
		// slide it in from there.
		ViewCompat.setTranslationX(holder.itemView, mRecyclerView.getLayoutManager().getWidth());
	}

	@Override protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
		final View view = holder.itemView;
		final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
		mAddAnimations.add(holder);
		animation.scaleX(1).scaleY(1).translationX(0).alpha(1).setDuration(getAddDuration())
				.setListener(new VpaListenerAdapter() {
					@Override public void onAnimationStart(View view) {
						dispatchAddStarting(holder);
					}

					// A cancel only snaps the view to its final state; dispatching and removal
					// from mAddAnimations happen in onAnimationEnd.
					@Override public void onAnimationCancel(View view) {
						ViewCompat.setAlpha(view, 1);
						ViewCompat.setTranslationX(view, 0);
						ViewCompat.setScaleX(view, 1);
						ViewCompat.setScaleY(view, 1);
					}

					@Override public void onAnimationEnd(View view) {
						animation.setListener(null);
						ViewCompat.setAlpha(view, 1);
						ViewCompat.setTranslationX(view, 0);
						ViewCompat.setScaleX(view, 1);
						ViewCompat.setScaleY(view, 1);
						dispatchAddFinished(holder);
						mAddAnimations.remove(holder);
						dispatchFinishedWhenDone();
					}
				}).start();
	}

	private void retrieveOriginalScale(RecyclerView.ViewHolder holder) {
		mOriginalScaleX = ViewCompat.getScaleX(holder.itemView);
		mOriginalScaleY = ViewCompat.getScaleY(holder.itemView);
	}
}
