// Stand-in for Fragmentation (me.yokeyword.fragmentation): the activity side. Back goes to the innermost
// visible fragment first; when none takes it, the activity's onBackPressedSupport pops the fragment stack or
// finishes the activity. No transition animations are run.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity mSupport;
    private final FragmentActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FragmentAnimator mFragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        mSupport = support;
        mActivity = (FragmentActivity) support;
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction() {
        };
    }

    /** Nothing to restore: the support library restores the fragments themselves. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to do after creation: no debug stack view is shown. */
    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @return always false: no transition animation ever blocks touches
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void onBackPressed() {
        if (!dispatchBackPressed(mActivity.getSupportFragmentManager())) {
            mSupport.onBackPressedSupport();
        }
    }

    /**
     * Offers the back key to the last-added visible fragment of fm, its own visible children first.
     */
    private static boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && ((ISupportFragment) fragment).isSupportVisible()) {
                return dispatchBackPressed(fragment.getChildFragmentManager())
                        || ((ISupportFragment) fragment).onBackPressedSupport();
            }
        }
        return false;
    }

    /**
     * Pops the top fragment while more than one is on the back stack, else finishes the activity.
     */
    public void onBackPressedSupport() {
        if (mActivity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(mActivity);
        }
    }

    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) mFragmentAnimator = mSupport.onCreateFragmentAnimator();
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Puts toFragment into containerId of the activity's FragmentManager, as the first back-stack entry.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        SupportHelper.loadRoot(mActivity.getSupportFragmentManager(), containerId, toFragment, true);
    }

    /**
     * Starts toFragment over the top fragment of the activity's stack.
     */
    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        SupportHelper.start(fm, SupportHelper.getTopFragment(fm), toFragment, launchMode);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        SupportHelper.popTo(fm, targetFragmentClass, includeTargetFragment, null);
        SupportHelper.start(fm, SupportHelper.getTopFragment(fm), toFragment, ISupportFragment.STANDARD);
    }

    public void pop() {
        SupportHelper.pop(mActivity.getSupportFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        SupportHelper.popTo(mActivity.getSupportFragmentManager(), targetFragmentClass, includeTargetFragment,
                afterPopTransactionRunnable);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable,
                      int popAnim) {
        popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }
}
