/*
 * List that puts a pull-down refresh header above any adapter. setAdapter wraps the caller's
 * adapter in WrapAdapter, whose position 0 is the single header view. dataObserver forwards the
 * caller's change notifications shifted by one. onTouchEvent turns downward drags at the top of
 * the list into header growth and, on a release past the threshold, calls the loading listener. An
 * optional empty view follows whether the caller's adapter has rows.
 */
package cn.jalterex.cloudconnect.widgets.recycleview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView with pull-to-refresh. The given adapter is wrapped with the refresh header as
 * position 0, so every row of the given adapter sits one position further down.
 */
public class PullToRefreshRecycleView extends RecyclerView {

    /**
     * The caller's adapter must not use this view type itself, or its rows would be created as
     * header holders.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    /**
     * Finger travel is halved for the header: a 100 px drag grows it by 50 px.
     */
    private static final float DRAG_RATE = 2f;

    private final RefreshHeaderView refreshHeader;
    private boolean pullRefreshEnabled = true;
    private LoadingListener loadingListener;
    private View emptyView;
    private WrapAdapter wrapAdapter;
    /**
     * -1 means no gesture is being tracked; otherwise the previous raw Y, used for per-event
     * deltas.
     */
    private float lastY = -1;

    /**
     * Registered on the caller's adapter; each position is shifted by one so the caller's position
     * 0 maps to wrapper position 1, under the header.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    };

    public PullToRefreshRecycleView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One header instance serves every wrapper this list ever gets.
        refreshHeader = new RefreshHeaderView(context);
    }

    public interface LoadingListener {
        void onRefresh();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    /** Shown while the given adapter has no rows. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /** Shows the refreshing header and asks the listener to load. */
    public void refresh() {
        // Without a listener nothing would load, so the header isn't shown either.
        if (loadingListener == null) {
            return;
        }
        if (pullRefreshEnabled) {
            // With pull refresh disabled the listener is still asked to load, just without the
            // header.
            refreshHeader.startRefreshing();
        }
        loadingListener.onRefresh();
    }

    /** Ends the refreshing state; the list is redrawn from the adapter's current data. */
    public void refreshComplete() {
        // The header only collapses if it is refreshing; the full rebind picks up whatever the
        // caller changed meanwhile.
        refreshHeader.refreshComplete();
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            // Detached from the previous caller adapter so its later notifications don't reach the
            // new wrapper.
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            // The observer goes on the caller's adapter, not the wrapper, so the caller's own
            // notify calls get shifted.
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyView();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header fills a whole row and every caller row takes one span; any span
                    // lookup set on the grid earlier is replaced.
                    return position == 0 ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    private void updateEmptyView() {
        if (emptyView != null && wrapAdapter != null) {
            // Counts the caller's rows only: an adapter with 0 rows shows the empty view even
            // though the wrapper has 1.
            emptyView.setVisibility(wrapAdapter.adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    /**
     * The header row is attached only while the list shows its top. (canScrollVertically(-1)
     * can't tell: with the header at height 0 the first row counts as scrolled past it.)
     */
    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen may not be ACTION_DOWN, so it starts the tracking.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && isOnTop()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0
                            && refreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        // While the header is open and not yet refreshing, RecyclerView's own
                        // handling is skipped so the list doesn't scroll during the pull.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // releaseAction always settles the header's height but returns true only when the
                // pull had armed a refresh, so the listener runs once per release.
                if (pullRefreshEnabled && isOnTop() && refreshHeader.releaseAction()
                        && loadingListener != null) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getItemCount() {
            // One more than the caller's count: with 3 rows the positions are 0 to 3, and wrapper
            // position 2 is caller position 1.
            return adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_REFRESH_HEADER : adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // The header has no stable id.
            return position == 0 ? NO_ID : adapter.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // There is a single header view, so a new holder first detaches it from any list
                // it still sits in.
                if (refreshHeader.getParent() instanceof ViewGroup) {
                    ((ViewGroup) refreshHeader.getParent()).removeView(refreshHeader);
                }
                return new ViewHolder(refreshHeader) { };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header has nothing to bind.
            if (position > 0) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (position > 0) {
                adapter.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            // The caller's adapter only ever sees holders it created.
            if (holder.getItemViewType() != TYPE_REFRESH_HEADER) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
