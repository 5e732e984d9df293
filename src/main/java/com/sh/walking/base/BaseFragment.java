/*
 * Base fragment that plugs each fragment into Fragmentation by forwarding its framework lifecycle
 * callbacks to a SupportFragmentDelegate. It also exposes that delegate's navigation, result,
 * soft-keyboard and visibility features as plain methods. The delegate is fed from onAttach
 * through onDestroy, and it turns those events into the library callbacks onLazyInitView,
 * onSupportVisible, onSupportInvisible and onEnterAnimationEnd. Subclasses that override any
 * lifecycle method must call super. Plain lookups use getFragmentManager(), the stack this
 * fragment belongs to, while the Child variants use getChildFragmentManager(), the stack nested
 * inside it.
 */
package com.sh.walking.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;

import com.sh.walking.ui.dialog.TokenInvalidateDialog;

import me.yokeyword.fragmentation.ExtraTransaction;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class BaseFragment extends Fragment implements ISupportFragment
{
    /**
     * Single delegate instance, created together with the fragment and so before onAttach; every
     * forwarding method in this class uses it.
     */
    final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);
    /**
     * Set in onCreate from getContext(); null before onCreate has run.
     */
    protected Context context;
    /**
     * Host activity as recorded by the delegate, set in onAttach; null before the fragment is
     * attached.
     */
    protected FragmentActivity _mActivity;
    
    protected TokenInvalidateDialog mTokenInvalidateDialog;
    
    @Override
    public SupportFragmentDelegate getSupportDelegate()
    {
        return mDelegate;
    }
    
    /**
     * 扩展 入栈动画
     */
    public ExtraTransaction extraTransaction()
    {
        return mDelegate.extraTransaction();
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mDelegate.onAttach(activity);
        // Read after the delegate's onAttach, so the delegate has already recorded the activity.
        _mActivity = mDelegate.getActivity();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
        
        // Captured after attach, so it refers to the host's context.
        context = getContext();
    }
    
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // Transition animations come from the delegate instead of the framework default.
        return mDelegate.onCreateAnimation(transit, enter, nextAnim);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mDelegate.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        mDelegate.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        mDelegate.onPause();
    }
    
    @Override
    public void onDestroyView()
    {
        // Here and in onDestroy the delegate runs before super, the reverse of the other
        // callbacks, which call super first.
        mDelegate.onDestroyView();
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy()
    {
        mDelegate.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        mDelegate.onHiddenChanged(hidden);
    }
    
    /**
     * 设置fragment可见或不可见时会触发此方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwarded so the delegate's visibility state follows this hint as well as hidden changes
        // and resume/pause.
        mDelegate.setUserVisibleHint(isVisibleToUser);
    }
    
    /**
     * 入队消息
     */
    @Deprecated
    public void enqueueAction(Runnable runnable)
    {
        mDelegate.enqueueAction(runnable);
    }
    
    public void post(Runnable runnable)
    {
        mDelegate.post(runnable);
    }
    
    /**
     * 入栈动画 结束时,回调
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState)
    {
        mDelegate.onEnterAnimationEnd(savedInstanceState);
    }
    
    /**
     * 懒加载
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState)
    {
        mDelegate.onLazyInitView(savedInstanceState);
    }
    
    /**
     * 当Fragment对用户可见时会回调该方法
     */
    @Override
    public void onSupportVisible()
    {
        mDelegate.onSupportVisible();
    }
    
    /**
     * 当Fragment对用户不可见时会回调该方法
     */
    @Override
    public void onSupportInvisible()
    {
        mDelegate.onSupportInvisible();
    }
    
    /**
     * @return 当前 Fragment 是否对用户可见
     */
    @Override
    public final boolean isSupportVisible()
    {
        // Final, so subclasses cannot change how visibility is reported; the answer comes from the
        // delegate's tracking, which is fed by onResume, onPause, onHiddenChanged and
        // setUserVisibleHint.
        return mDelegate.isSupportVisible();
    }
    
    /**
     * 构建Fragment转场动画
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator()
    {
        return mDelegate.onCreateFragmentAnimator();
    }
    
    /**
     * 获取设置的全局动画
     *
     * @return FragmentAnimator
     */
    public FragmentAnimator getFragmentAnimator()
    {
        return mDelegate.getFragmentAnimator();
    }
    
    /**
     * 设置Fragment内的全局动画
     */
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator)
    {
        mDelegate.setFragmentAnimator(fragmentAnimator);
    }
    
    /**
     * 处理回退事件
     */
    @Override
    public boolean onBackPressedSupport()
    {
        // Subclasses override this to handle back presses; the returned value tells the delegate
        // whether this fragment consumed the press.
        return mDelegate.onBackPressedSupport();
    }
    
    /**
     * 设置fragment的返回结果
     */
    public void setFragmentResult(int resultCode, Bundle bundle)
    {
        // Stores the result that the caller's onFragmentResult receives when this fragment,
        // started through startForResult, is popped.
        mDelegate.setFragmentResult(resultCode, bundle);
    }
    
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data)
    {
        mDelegate.onFragmentResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onNewBundle(Bundle args)
    {
        mDelegate.onNewBundle(args);
    }
    
    /**
     * 添加NewBundle
     */
    public void putNewBundle(Bundle args)
    {
        mDelegate.putNewBundle(args);
    }
    
    /**
     * 隐藏软键盘
     */
    protected void hideSoftInput()
    {
        mDelegate.hideSoftInput();
    }
    
    /**
     * 显示软键盘
     */
    protected void showSoftInput(final View view)
    {
        mDelegate.showSoftInput(view);
    }
    
    /**
     * 加载根Fragment, 即Activity内的第一个Fragment 或 Fragment内的第一个子Fragment
     *
     * @param containerId 容器id
     * @param toFragment 目标Fragment
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment)
    {
        mDelegate.loadRootFragment(containerId, toFragment);
    }
    
    /**
     * 加载根Fragment, 即Activity内的第一个Fragment 或 Fragment内的第一个子Fragment
     *
     * @param containerId 容器id
     * @param toFragment 目标Fragment
     * @param addToBack 是否加入回退栈
     * @param allowAnimation 是否允许转场动画
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment,
                                 boolean addToBack, boolean allowAnimation)
    {
        mDelegate.loadRootFragment(containerId, toFragment, addToBack, allowAnimation);
    }
    
    /**
     * 加载多个同级根Fragment
     *
     * @param containerId 容器id
     * @param showPosition 初始化时显示的fragment的位置
     * @param toFragments 目标fragments
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments)
    {
        // showPosition indexes toFragments. For example, with three fragments and showPosition 0,
        // the first one is shown and the other two are added hidden.
        mDelegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
    }
    
    /**
     * show一个Fragment
     *
     * @param showFragment 需要show的Fragment
     */
    public void showHideFragment(ISupportFragment showFragment)
    {
        mDelegate.showHideFragment(showFragment);
    }
    
    /**
     * show一个Fragment,hide一个Fragment
     */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment)
    {
        mDelegate.showHideFragment(showFragment, hideFragment);
    }
    
    /**
     * 启动目标Fragment
     */
    public void start(ISupportFragment toFragment)
    {
        mDelegate.start(toFragment);
    }
    
    /**
     * 启动目标Fragment
     *
     * @param toFragment 目标Fragment
     */
    public void start(ISupportFragment toFragment, int requestCode)
    {
        mDelegate.start(toFragment, requestCode);
    }
    
    /**
     * 启动targetFragment,并从stackFragment关闭后的 targetFragment.onFragmentResult() 接收 setFragmentResult设置的数据
     *
     * @param toFragment 目标Fragment
     * @param requestCode 请求码, 在 targetFragment.onFragmentResult() 区别不同的返回数据
     */
    public void startForResult(ISupportFragment toFragment, int requestCode)
    {
        mDelegate.startForResult(toFragment, requestCode);
    }
    
    /**
     * 启动目标Fragment,同时pop出当前Fragment
     */
    public void startWithPop(ISupportFragment toFragment)
    {
        mDelegate.startWithPop(toFragment);
    }
    
    /**
     * 启动目标Fragment, 并出栈到stackFragment
     *
     * @param stackFragment 出栈的目标Fragment
     */
    public void startWithPopTo(ISupportFragment toFragment, Class<?>
            stackFragment, boolean includeStackFragment)
    {
        mDelegate.startWithPopTo(toFragment, stackFragment, includeStackFragment);
    }
    
    /**
     * @param addToBack 是否添加到回退栈
     */
    public void replaceFragment(ISupportFragment nextFragment, boolean addToBack)
    {
        mDelegate.replaceFragment(nextFragment, addToBack);
    }
    
    /**
     * 出栈 退出Fragment
     */
    public void pop()
    {
        mDelegate.pop();
    }
    
    /**
     * 出栈 子栈中的Fragment
     */
    public void popChild()
    {
        mDelegate.popChild();
    }
    
    /**
     * 出栈到目标fragment
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment)
    {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment);
    }
    
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable)
    {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }
    
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim)
    {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim);
    }
    
    /**
     * 出栈到目标fragment
     *
     * @param targetFragmentClass 目标fragment
     * @param includeTargetFragment 是否包含该fragment
     */
    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment)
    {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment);
    }
    
    /**
     * 出栈到目标fragment
     *
     * @param targetFragmentClass 目标fragment
     * @param includeTargetFragment 是否包含该fragment
     */
    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable)
    {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }
    
    /**
     * 出栈到目标fragment
     *
     * @param targetFragmentClass 目标fragment
     * @param includeTargetFragment 是否包含该fragment
     */
    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim)
    {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim);
    }
    
    /**
     * 栈顶的Fragment
     */
    public ISupportFragment getTopFragment()
    {
        // Looks in getFragmentManager(), the stack this fragment belongs to, so the result may be
        // this fragment itself.
        return SupportHelper.getTopFragment(getFragmentManager());
    }
    
    /**
     * 获取栈内的fragment对象
     */
    public ISupportFragment getTopChildFragment()
    {
        // Uses the child manager, so it only considers fragments nested inside this one.
        return SupportHelper.getTopFragment(getChildFragmentManager());
    }
    
    /**
     * 获取栈内的前一个Fragment
     */
    public ISupportFragment getPreFragment()
    {
        return SupportHelper.getPreFragment(this);
    }
    
    /**
     * 获取栈内的fragment对象
     *
     */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass)
    {
        // Searches the enclosing manager among this fragment's siblings; findChildFragment below
        // searches the nested fragments instead.
        return SupportHelper.findFragment(getFragmentManager(), fragmentClass);
    }
    
    /**
     * 获取栈内的fragment对象
     *
     */
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass)
    {
        return SupportHelper.findFragment(getChildFragmentManager(), fragmentClass);
    }
    
    /**
     * 获取onCreateView返回的View
     */
    @NonNull
    public final View requireView()
    {
        // Throws IllegalStateException instead of returning null when getView() has no view, such
        // as before onCreateView returns.
        View view = getView();
        if (view == null)
        {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
