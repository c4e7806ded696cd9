/*
 * Holds a content view and a menu view placed just past its right edge, and shows the menu by
 * scrolling its own contents sideways. onSwipe takes the gesture from SwapRecyclerView, follows
 * the finger while it moves, and on release starts an animated open or close. Two Scrollers run
 * these animations, and computeScroll steps the current one on each frame. isOpen reads only the
 * scroll offset, so a row that is still animating toward closed counts as open.
 */
package cn.jalterex.cloudconnect.widgets.swapmenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row: the content view with the menu view laid out to its right. Swiping left scrolls the
 * menu into sight; on release it opens when more than half of it shows, otherwise it closes.
 */
public class SwipeMenuLayout extends FrameLayout {

    private final View mContentView;
    private final SwipeMenuView mMenuView;
    private final Scroller mOpenScroller;
    private final Scroller mCloseScroller;
    /**
     * Points to whichever scroller ran last. It starts as the close scroller so computeScroll
     * never meets null.
     */
    private Scroller mScroller;
    private float mDownX;
    /**
     * Scroll offset at the down, so a drag that starts on an open row continues from where the
     * menu stands.
     */
    private int mDownScrollX;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView,
                           Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenuView = menuView;
        mOpenScroller = new Scroller(getContext(), openInterpolator);
        mCloseScroller = new Scroller(getContext(), closeInterpolator);
        mScroller = mCloseScroller;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // Keeps the content's own height from its inflated params; without params the content
        // wraps.
        int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SwipeMenuView getmMenuView() {
        return mMenuView;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    /** Follows a horizontal drag; returns true. */
    public boolean onSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownScrollX = getScrollX();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes mDownX - x positive, which adds to the starting
                // offset. A down at 500 on a closed row that moves to 380 scrolls to 120.
                int dis = (int) (mDownX - event.getX()) + mDownScrollX;
                // Clamped between 0 and the menu width, so the content never moves right and the
                // scroll never goes past the menu's far edge.
                scrollTo(Math.max(0, Math.min(dis, mMenuView.getWidth())), 0);
                break;
            case MotionEvent.ACTION_UP:
                // With a 270 px menu, the row opens only when more than 135 px of the menu shows.
                if (getScrollX() > mMenuView.getWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                smoothCloseMenu();
                break;
        }
        return true;
    }

    public void smoothOpenMenu() {
        startScroll(mOpenScroller, mMenuView.getWidth());
    }

    public void smoothCloseMenu() {
        startScroll(mCloseScroller, 0);
    }

    private void startScroll(Scroller scroller, int dest) {
        // The running scroller is stopped before the switch so two animations never fight over the
        // offset.
        mScroller.forceFinished(true);
        mScroller = scroller;
        // The distance is measured from the current offset, so a half-open row animates only the
        // remaining way, over 350 ms.
        mScroller.startScroll(getScrollX(), 0, dest - getScrollX(), 0, 350);
        // The redraw calls computeScroll, which starts the frame loop.
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation is finished, which ends the loop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    /** A row leaving the list goes back to the pool closed. */
    @Override
    protected void onDetachedFromWindow() {
        // The scroller is stopped first so a pending frame cannot scroll the row open again.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
        // Under an unspecified width the row takes the content's width; otherwise it takes the
        // width the parent offers.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mContentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = mContentView.getMeasuredHeight();
        // The menu is measured at its natural width and forced to the content's height, so its
        // buttons fill the row from top to bottom.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
        // The menu starts at x = width, just off the right edge. Scrolling by the menu's width
        // brings it fully into view.
        mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mContentView.getMeasuredHeight());
    }
}
