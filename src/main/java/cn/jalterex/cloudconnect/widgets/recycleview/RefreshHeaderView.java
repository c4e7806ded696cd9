/*
 * Refresh header whose layout height is set directly to follow the drag, with a small state
 * machine behind it. onMove grows or shrinks the height and picks the pull or release text by
 * comparing it with refreshHeight. releaseAction either starts refreshing at that height or
 * collapses to 0. refreshComplete shows the done text briefly and collapses. smoothScrollTo
 * animates each height change not driven by the finger.
 */
package cn.jalterex.cloudconnect.widgets.recycleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;

/**
 * Header row of PullToRefreshRecycleView: its height follows the pull, it shows the state text
 * and a spinner while refreshing.
 */
class RefreshHeaderView extends LinearLayout implements BaseRefreshHeader {

    private final TextView status;
    private final ProgressBar progress;
    /**
     * 60 dp: both the pull that arms a refresh and the height held while refreshing.
     */
    private final int refreshHeight;
    private int state = STATE_NORMAL;
    /**
     * The height the pull logic works from, kept here rather than read back from the layout
     * params.
     */
    private int visibleHeight = 0;
    private ValueAnimator animator;

    RefreshHeaderView(Context context) {
        super(context);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        setOrientation(HORIZONTAL);
        // Bottom gravity keeps the text and spinner next to the first list row while the header
        // grows from 0.
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        progress = new ProgressBar(context);
        // Sizes follow refreshHeight: at density 2 it is 120 px, so the spinner is 60 px with 30
        // px below it and 20 px to its right.
        int size = refreshHeight / 2;
        LayoutParams lp = new LayoutParams(size, size);
        lp.bottomMargin = refreshHeight / 4;
        lp.rightMargin = refreshHeight / 6;
        addView(progress, lp);
        status = new TextView(context);
        LayoutParams tlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, refreshHeight);
        status.setGravity(Gravity.CENTER_VERTICAL);
        addView(status, tlp);
        setState(STATE_NORMAL);
        // Starts collapsed, so the header row takes no space until pulled.
        setVisibleHeight(0);
    }

    int getState() {
        return state;
    }

    int getVisibleHeight() {
        return visibleHeight;
    }

    void setState(int state) {
        this.state = state;
        progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                status.setText(R.string.ui_refresh_release);
                break;
            case STATE_REFRESHING:
                status.setText(R.string.ui_refresh_loading);
                break;
            case STATE_DONE:
                status.setText(R.string.ui_refresh_done);
                break;
            default:
                status.setText(R.string.ui_refresh_pull);
                break;
        }
    }

    void setVisibleHeight(int height) {
        // Clamped at 0, so pushing up past closed leaves it closed rather than negative.
        visibleHeight = Math.max(height, 0);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            // Before the header is attached it has no params, so RecyclerView params are made for
            // its row.
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, visibleHeight);
        } else {
            lp.height = visibleHeight;
        }
        setLayoutParams(lp);
    }

    /** Shows the header at its full height in the refreshing state. */
    void startRefreshing() {
        setState(STATE_REFRESHING);
        smoothScrollTo(refreshHeight);
    }

    @Override
    public void onMove(float delta) {
        // Once refreshing, or in any state ordered after it, the finger no longer resizes the
        // header.
        if (state >= STATE_REFRESHING) {
            return;
        }
        // A closed header opens only on a downward move; scrolling up while it is closed leaves it
        // alone.
        if (visibleHeight > 0 || delta > 0) {
            setVisibleHeight(visibleHeight + (int) delta);
            // Arms once the height passes refreshHeight: at density 3 that is 180 px, so 181 px
            // shows the release text.
            setState(visibleHeight > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
        }
    }

    @Override
    public boolean releaseAction() {
        boolean refreshing = false;
        if (state == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            refreshing = true;
        }
        // An already refreshing header also stays at full height; any other collapses. Only an
        // armed header returns true, so a release during a refresh doesn't trigger the listener
        // again.
        smoothScrollTo(state == STATE_REFRESHING ? refreshHeight : 0);
        return refreshing;
    }

    @Override
    public void refreshComplete() {
        if (state != STATE_REFRESHING) {
            return;
        }
        setState(STATE_DONE);
        // The done text stays 200 ms before the header collapses.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0);
                setState(STATE_NORMAL);
            }
        }, 200);
    }

    private void smoothScrollTo(int dest) {
        // Cancelled so two height animations never fight; the new one starts from the current
        // height.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(visibleHeight, dest);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
