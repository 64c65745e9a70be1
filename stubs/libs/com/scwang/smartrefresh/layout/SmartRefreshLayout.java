/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (1.x, served by no registry
 * here), built on the support library's SwipeRefreshLayout. It hosts one child (the list, or a
 * container holding it): a pull down at the top, or autoRefresh(), calls the refresh listener; a
 * pull up at the end of the list calls the load-more listener, unless load-more is disabled, no
 * more data is marked, or a refresh or load is still running. finishRefresh()/finishLoadMore()
 * end them.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnRefreshLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean noMoreData = false;
    private boolean loadingMore = false;
    private View scrollTarget;
    private float downY;
    private int lastDy;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A pull down starts a refresh only when the list itself is at its top, even when it sits
        // inside a container.
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                View target = scrollTarget();
                return target != null && target.canScrollVertically(-1);
            }
        });
    }

    /**
     * A list with no adapter yet hands on no scroll, so the layout takes that pull itself: a pull
     * down refreshes whenever the content can't scroll up, rows or none.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return !(target instanceof RecyclerView && ((RecyclerView) target).getAdapter() == null)
                && super.onStartNestedScroll(child, target, axes);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    /**
     * Shows the refresh indicator and calls the refresh listener, as a pull down would.
     */
    public boolean autoRefresh() {
        if (isRefreshing() || loadingMore) {
            return false;
        }
        setRefreshing(true);
        notifyRefresh();
        return true;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void finishLoadMore() {
        loadingMore = false;
    }

    public void finishRefreshWithNoMoreData() {
        finishRefresh();
        noMoreData = true;
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            setRefreshing(false);
        }
    }

    private void tryLoadMore() {
        if (!enableLoadMore || noMoreData || loadingMore || isRefreshing() || loadMoreListener == null) {
            return;
        }
        View target = scrollTarget();
        if (target != null && target.canScrollVertically(1)) {
            return;
        }
        loadingMore = true;
        loadMoreListener.onLoadMore(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A pull up that ends with the list already at its end asks for the next page.
                if (downY - ev.getY() > touchSlop) {
                    tryLoadMore();
                }
                break;
            default:
                break;
        }
        // A pull let go past the trigger distance starts refreshing: the listener is called here
        // rather than at the end of the indicator's animation, which this host does not report.
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (!wasRefreshing && isRefreshing()) {
            notifyRefresh();
        }
        return handled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollTarget();
    }

    /**
     * The list whose position decides refresh and load-more: the first scrolling view in the
     * content, else the content itself. A RecyclerView also asks for more when a fling stops at
     * its end.
     */
    private View scrollTarget() {
        if (scrollTarget == null) {
            scrollTarget = findScrollable(this);
            if (scrollTarget == null) {
                for (int i = 0; i < getChildCount(); i++) {
                    if (!(getChildAt(i) instanceof ImageView)) {
                        scrollTarget = getChildAt(i);
                        break;
                    }
                }
            }
            if (scrollTarget instanceof RecyclerView) {
                ((RecyclerView) scrollTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy != 0) {
                            lastDy = dy;
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastDy > 0) {
                            lastDy = 0;
                            tryLoadMore();
                        }
                    }
                });
            }
        }
        return scrollTarget;
    }

    private static View findScrollable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ScrollingView || child instanceof AbsListView
                    || child instanceof ScrollView || child instanceof WebView) {
                return child;
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = findScrollable((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
