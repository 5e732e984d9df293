// Stand-in for Fragmentation (me.yokeyword.fragmentation): the fragment side. It works out when the fragment
// is really visible (resumed, view created, not hidden, user-visible hint set, parent visible), fires
// onLazyInitView once on the first such moment and onSupportVisible/onSupportInvisible on each change, and
// runs the stack calls on the fragment's own or child FragmentManager. No transition animations are run.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private final ISupportFragment mSupportF;
    private final Fragment mFragment;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FragmentActivity _mActivity;
    private FragmentAnimator mFragmentAnimator;

    private boolean mViewCreated;
    private boolean mResumed;
    private boolean mVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedState;

    Bundle mNewBundle;
    private ISupportFragment mResultTarget;
    private int mRequestCode;
    private int mResultCode;
    private Bundle mResultData;

    public SupportFragmentDelegate(ISupportFragment support) {
        mSupportF = support;
        mFragment = (Fragment) support;
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction() {
        };
    }

    public void onAttach(Activity activity) {
        _mActivity = (FragmentActivity) activity;
    }

    public FragmentActivity getActivity() {
        return _mActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSavedState = savedInstanceState;
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) mSavedState = savedInstanceState;
        mViewCreated = true;
        mSupportF.onEnterAnimationEnd(mSavedState);
        updateVisibility();
    }

    /**
     * The support library keeps the hidden state and arguments itself; nothing more to save.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        mResumed = true;
        updateVisibility();
    }

    public void onPause() {
        mResumed = false;
        updateVisibility();
    }

    public void onDestroyView() {
        mViewCreated = false;
        updateVisibility();
    }

    /**
     * Hands a result set with setFragmentResult to the fragment that called startForResult.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mResultTarget != null) {
            mResultTarget.onFragmentResult(mRequestCode, mResultCode, mResultData);
            mResultTarget = null;
        }
    }

    public void onHiddenChanged(boolean hidden) {
        updateVisibility();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        updateVisibility();
    }

    private void updateVisibility() {
        boolean visible = mViewCreated && mResumed && !mFragment.isHidden() && mFragment.getUserVisibleHint()
                && isParentVisible();
        if (visible == mVisible) return;
        mVisible = visible;
        if (visible && !mLazyInitDone) {
            mLazyInitDone = true;
            mSupportF.onLazyInitView(mSavedState);
        }
        if (visible) {
            mSupportF.onSupportVisible();
        } else {
            mSupportF.onSupportInvisible();
        }
        if (!mFragment.isAdded()) return;
        for (Fragment child : mFragment.getChildFragmentManager().getFragments()) {
            if (child instanceof ISupportFragment) {
                ((ISupportFragment) child).getSupportDelegate().updateVisibility();
            }
        }
    }

    private boolean isParentVisible() {
        Fragment parent = mFragment.getParentFragment();
        if (parent instanceof ISupportFragment) return ((ISupportFragment) parent).isSupportVisible();
        return parent == null || (!parent.isHidden() && parent.getUserVisibleHint());
    }

    @Deprecated
    public void enqueueAction(Runnable runnable) {
        post(runnable);
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    // onEnterAnimationEnd, onLazyInitView, onSupportVisible, onSupportInvisible, onFragmentResult and onNewBundle
    // are the fragment's own hooks: their delegate versions do nothing.
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onNewBundle(Bundle args) {
    }

    public boolean isSupportVisible() {
        return mVisible;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        if (_mActivity instanceof ISupportActivity) return ((ISupportActivity) _mActivity).getFragmentAnimator();
        return new FragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) mFragmentAnimator = mSupportF.onCreateFragmentAnimator();
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    /** The fragment keeps no back key by default. */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    /**
     * Kept for a later start(this, SINGLETOP or SINGLETASK), which hands it to the instance reused.
     */
    public void putNewBundle(Bundle newBundle) {
        mNewBundle = newBundle;
    }

    public void hideSoftInput() {
        View view = mFragment.getView();
        if (view == null || _mActivity == null) return;
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        if (view == null || _mActivity == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, true, true);
    }

    /**
     * Puts toFragment into containerId of this fragment's child FragmentManager.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack,
                                 boolean allowAnimation) {
        SupportHelper.loadRoot(mFragment.getChildFragmentManager(), containerId, toFragment, addToBackStack);
    }

    /**
     * Adds all fragments to containerId of the child FragmentManager in one transaction and hides every one
     * but the one at showPosition.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = mFragment.getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) ft.hide(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows showFragment and hides every other child fragment.
     */
    public void showHideFragment(ISupportFragment showFragment) {
        showHideFragment(showFragment, null);
    }

    /**
     * Shows showFragment and hides hideFragment, or every other child fragment when hideFragment is null.
     */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentManager fm = mFragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) showFragment);
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != showFragment && (hideFragment == null || fragment == hideFragment)) ft.hide(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        SupportHelper.start(mFragment.getFragmentManager(), mSupportF, toFragment, launchMode);
    }

    /**
     * Starts toFragment; when it leaves the stack, this fragment's onFragmentResult gets requestCode and what
     * toFragment passed to setFragmentResult.
     */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        SupportFragmentDelegate target = toFragment.getSupportDelegate();
        target.mResultTarget = mSupportF;
        target.mRequestCode = requestCode;
        start(toFragment);
    }

    /**
     * Takes this fragment off the stack, then starts toFragment from the one below, or alone in this
     * fragment's container when there is none.
     */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = mFragment.getFragmentManager();
        int containerId = mFragment.getId();
        SupportHelper.popTo(fm, mFragment.getClass(), true, null);
        startFromTop(fm, containerId, toFragment);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = mFragment.getFragmentManager();
        int containerId = mFragment.getId();
        SupportHelper.popTo(fm, targetFragmentClass, includeTargetFragment, null);
        startFromTop(fm, containerId, toFragment);
    }

    private static void startFromTop(FragmentManager fm, int containerId, ISupportFragment toFragment) {
        ISupportFragment top = SupportHelper.getTopFragment(fm);
        if (top != null) {
            SupportHelper.start(fm, top, toFragment, ISupportFragment.STANDARD);
        } else {
            SupportHelper.loadRoot(fm, containerId, toFragment, true);
        }
    }

    /**
     * Replaces this fragment in its container with nextFragment.
     */
    public void replaceFragment(ISupportFragment nextFragment, boolean addToBackStack) {
        String tag = nextFragment.getClass().getName();
        FragmentTransaction ft = mFragment.getFragmentManager().beginTransaction()
                .replace(mFragment.getId(), (Fragment) nextFragment, tag);
        if (addToBackStack) ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void pop() {
        SupportHelper.pop(mFragment.getFragmentManager());
    }

    public void popChild() {
        SupportHelper.pop(mFragment.getChildFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        SupportHelper.popTo(mFragment.getFragmentManager(), targetFragmentClass, includeTargetFragment,
                afterPopTransactionRunnable);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable,
                      int popAnim) {
        popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popToChild(targetFragmentClass, includeTargetFragment, null);
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        SupportHelper.popTo(mFragment.getChildFragmentManager(), targetFragmentClass, includeTargetFragment,
                afterPopTransactionRunnable);
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable,
                           int popAnim) {
        popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }
}
