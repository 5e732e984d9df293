// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): a layout around one content view (the
// list). Pulling down while the content is at its top shows the header and, past the header's height, calls
// the refresh listener once; pulling up at its bottom does the same with the footer and the load-more listener.
// Both stay shown until the matching finish call. A load-more also ends when finishRefresh is called, when
// load-more is turned off, and when the list's adapter reports new data, since some screens never end it.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    private final RefreshHeader mHeader;
    private final RefreshFooter mFooter;
    private final int mTouchSlop;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;

    private RefreshState mState = RefreshState.None;
    private float mSpinner;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mDraggingDown;
    private ValueAnimator mAnimator;
    private RecyclerView.Adapter mWatchedAdapter;
    /**
     * SmartRefreshLayout itself watches no adapter, so a load-more there lasts until
     * finishLoadMore is called.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            finishLoadMore();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            finishLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = sHeaderCreater != null ? sHeaderCreater.createRefreshHeader(context, this) : new ClassicsHeader(context);
        mFooter = sFooterCreater != null ? sFooterCreater.createRefreshFooter(context, this) : new ClassicsFooter(context);
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        addView(mHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(mFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveSpinner(mSpinner);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        // In SmartRefreshLayout, turning load-more off only changes the flag; here it also ends a
        // load-more that is running.
        if (!enabled) finishLoadMore();
        return this;
    }

    /**
     * Ends a refresh, or a load-more, that is running; does nothing otherwise.
     */
    @Override
    public RefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            settle(RefreshState.RefreshFinish);
        } else {
            // SmartRefreshLayout's own finishRefresh leaves a running load-more alone; ending it
            // here goes beyond the library.
            finishLoadMore();
        }
        return this;
    }

    /**
     * Ends a load-more that is running; does nothing otherwise.
     */
    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) {
            if (mWatchedAdapter != null) mWatchedAdapter.unregisterAdapterDataObserver(mDataObserver);
            mWatchedAdapter = null;
            settle(RefreshState.LoadFinish);
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return true;
    }

    private boolean trackDrag(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    float spinner = mSpinner + (y - mLastY) / 2;
                    moveSpinner(mDraggingDown ? Math.max(0, spinner) : Math.min(0, spinner));
                    updatePullState();
                } else if (mState == RefreshState.None && mContent != null) {
                    float dy = y - mDownY;
                    boolean down = dy > mTouchSlop && mRefreshListener != null && !mContent.canScrollVertically(-1);
                    // Load-more starts only from a pull-up here. By default SmartRefreshLayout
                    // also starts it on its own when the list is scrolled to its end.
                    boolean up = dy < -mTouchSlop && mEnableLoadMore && mLoadMoreListener != null
                            && !mContent.canScrollVertically(1);
                    mDragging = down || up;
                    mDraggingDown = down;
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    private void updatePullState() {
        if (mSpinner > 0) {
            setState(mSpinner >= mHeader.getView().getHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (mSpinner < 0) {
            setState(-mSpinner >= mFooter.getView().getHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        } else {
            setState(RefreshState.None);
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            animateSpinner(mHeader.getView().getHeight(), null);
            mRefreshListener.onRefresh(this);
        } else if (mState == RefreshState.ReleaseToLoad) {
            setState(RefreshState.Loading);
            animateSpinner(-mFooter.getView().getHeight(), null);
            if (mContent instanceof RecyclerView && ((RecyclerView) mContent).getAdapter() != null) {
                mWatchedAdapter = ((RecyclerView) mContent).getAdapter();
                mWatchedAdapter.registerAdapterDataObserver(mDataObserver);
            }
            mLoadMoreListener.onLoadMore(this);
        } else {
            setState(RefreshState.None);
            animateSpinner(0, null);
        }
    }

    /**
     * Shows the finished state while the header or footer slides away, then goes back to None.
     */
    private void settle(RefreshState finished) {
        setState(finished);
        animateSpinner(0, RefreshState.None);
    }

    private void animateSpinner(float to, final RefreshState endState) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mSpinner, to).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Float) animation.getAnimatedValue());
            }
        });
        if (endState != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setState(endState);
                }
            });
        }
        mAnimator.start();
    }

    private void moveSpinner(float spinner) {
        mSpinner = spinner;
        if (mContent != null) mContent.setTranslationY(spinner);
        mHeader.getView().setTranslationY(spinner - mHeader.getView().getHeight());
        mFooter.getView().setTranslationY(spinner + mFooter.getView().getHeight());
    }

    private void setState(RefreshState state) {
        if (state == mState) return;
        RefreshState old = mState;
        mState = state;
        mHeader.onStateChanged(this, old, state);
        mFooter.onStateChanged(this, old, state);
    }
}
