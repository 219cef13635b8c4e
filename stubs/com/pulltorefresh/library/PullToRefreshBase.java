/*
 * Stands for the outside pull-to-refresh library's base view (com.pulltorefresh.library), which can't be
 * had here: a view wrapping a scrolling view that asks for fresh or more items when the user pulls it past
 * its start or its end. Only the members the app calls.
 */
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh: down at the start of the content, up at its end, or both. */
    public enum Mode {
        /**
         * There are only two modes here, unlike the pull-to-refresh library, which also has BOTH
         * and DISABLED.
         */
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final int PULL_DISTANCE_DP = 48;

    private final T mRefreshableView;
    private final ProgressBar mLoadingView;
    private final int mTouchSlop;
    private final int mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPullFromStart, mPullFromEnd;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(View.GONE);
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the content shows its first item at the top, so a pull down can start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content shows its last item at the bottom, so a pull up can start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends the refresh the listener was asked for: the loading indicator goes away. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        removeView(mLoadingView);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return startPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (startPull(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                return mPullFromStart || mPullFromEnd;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - mDownY;
                boolean pulled = (mPullFromStart && dy >= mPullDistance) || (mPullFromEnd && -dy >= mPullDistance);
                boolean fromStart = mPullFromStart;
                mPullFromStart = mPullFromEnd = false;
                if (pulled) {
                    refresh(fromStart);
                }
                return pulled;
            case MotionEvent.ACTION_CANCEL:
                mPullFromStart = mPullFromEnd = false;
                return false;
            default:
                return false;
        }
    }

    /** Follows a touch until it is a pull this mode allows; returns true once it is one. */
    private boolean startPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullFromStart = mPullFromEnd = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing || mPullFromStart || mPullFromEnd) {
                    return false;
                }
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && mMode == Mode.PULL_FROM_START && isReadyForPullStart()) {
                    mPullFromStart = true;
                } else if (-dy > mTouchSlop && mMode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
                    mPullFromEnd = true;
                }
                return mPullFromStart || mPullFromEnd;
            default:
                return false;
        }
    }

    private void refresh(boolean fromStart) {
        mRefreshing = true;
        removeView(mLoadingView);
        // This stub adds a bare spinner at the pulled end, unlike the library, which shows a
        // loading header or footer that follows the pull.
        addView(mLoadingView, fromStart ? 0 : getChildCount(),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLoadingView.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}
