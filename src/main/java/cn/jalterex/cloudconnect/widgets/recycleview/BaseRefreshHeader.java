/*
 * Contract for a pull-to-refresh header: it follows finger movement, decides on release whether to
 * refresh, and is told when refreshing ends.
 */
package cn.jalterex.cloudconnect.widgets.recycleview;

/**
 * 顶部刷新接口
 */
interface BaseRefreshHeader {
    // 状态：普通、释放刷新、正在刷新、刷新完成
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    /**
     * 手指滑动时触发
     */
    public void onMove(float delta);

    /**
     * 手指释放时触发，主要用于判断是否能触发刷新事件
     */
    public boolean releaseAction();

    /**
     * 刷新完成后执行
     */
    public void refreshComplete();
}
