/*
 * Base activity that hands Fragmentation's fragment stack work to a SupportActivityDelegate and
 * adds shared dialog helpers. Lifecycle callbacks, touch dispatch and back presses are forwarded
 * to the delegate, so subclasses that override them must call through to keep the stack working.
 * Navigation methods such as start, pop and popTo pass straight through to the same delegate,
 * while the lookup methods query the activity's support FragmentManager directly. Subclasses
 * supply their layout through the abstract setContentView(), and can show a lazily built loading
 * dialog or token dialog that is reused across calls.
 */
package com.sh.walking.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.mitabex.statusbarlib.StatusBarCompat;
import com.sh.walking.ui.dialog.LoadingDialog;
import com.sh.walking.ui.dialog.TokenInvalidateDialog;

import me.yokeyword.fragmentation.ExtraTransaction;
import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class BaseActivity extends AppCompatActivity implements ISupportActivity
{
    /**
     * Single delegate instance; every lifecycle, touch, back and navigation call in this class
     * goes through it.
     */
    final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);
    /**
     * Built on the first showLoadingDialog() call and kept afterwards, so later calls reuse the
     * same instance.
     */
    protected LoadingDialog mLoadingDialog;
    /**
     * Built on the first showTokenDialog() call and kept afterwards, so later calls reuse the same
     * instance.
     */
    protected TokenInvalidateDialog mTokenInvalidateDialog;
    
    @Override
    public SupportActivityDelegate getSupportDelegate()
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
    
    /**
     * Subclasses set their layout here. It runs from onCreate before super.onCreate and the
     * delegate's onCreate, so it must not depend on anything those two set up.
     */
    protected abstract void setContentView();
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Keeps the soft keyboard hidden when the screen opens, and pans the window rather than
        // resizing it when the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView();
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
        // Switches the status bar to its light style once the layout and the delegate exist.
        StatusBarCompat.setLightStatusBar(this, true, true);
    }
    
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        mDelegate.onPostCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy()
    {
        // The delegate tears down before the framework's onDestroy, the reverse of the order used
        // in onCreate.
        mDelegate.onDestroy();
        super.onDestroy();
    }
    
    /**
     * 显示等待条
     */
    protected void showLoadingDialog()
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new LoadingDialog();
            // Touching outside the dialog does not close it, but the back key does.
            mLoadingDialog.withCanceledOnTouchOutside(false);
            mLoadingDialog.setBackDismissEnabled(true);
        }
        
        // Every call shows the same instance under the tag "fragment_loading".
        mLoadingDialog.show(getSupportFragmentManager(), "fragment_loading");
    }
    
    /**
     * 取消显示Loading
     */
    protected void dismissLoadingDialog()
    {
        // Does nothing when the dialog was never created or is already hidden.
        if (mLoadingDialog != null && !mLoadingDialog.isHidden())
        {
            mLoadingDialog.dismiss();
        }
    }
    
    /**
     * token失效dialog
     */
    protected void showTokenDialog(TokenInvalidateDialog.TokenListener listener)
    {
        if (mTokenInvalidateDialog == null)
        {
            mTokenInvalidateDialog = new TokenInvalidateDialog();
            // The listener is attached only when the dialog is first built; a listener passed on a
            // later call is ignored and the first one stays.
            mTokenInvalidateDialog.setListener(listener);
        }
        
        mTokenInvalidateDialog.show(getSupportFragmentManager(), "fragment_token_invalidate");
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The delegate sees the event first; when it returns true, the short-circuit skips the
        // normal dispatch to views.
        return mDelegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
    
    /**
     * 不建议复写该方法,请使用 {@link #onBackPressedSupport} 代替
     */
    @Override
    public void onBackPressed()
    {
        // With the default customOnBackPressed() returning false, back presses go to the delegate;
        // a subclass returning true gets the framework's default behaviour instead.
        if (customOnBackPressed())
        {
            super.onBackPressed();
        }
        else
        {
            mDelegate.onBackPressed();
        }
    }
    
    /**
     * 该方法会在子类按返回键时回调
     */
    @Override
    public void onBackPressedSupport()
    {
        mDelegate.onBackPressedSupport();
    }
    
    @Override
    public FragmentAnimator getFragmentAnimator()
    {
        return mDelegate.getFragmentAnimator();
    }
    
    /**
     * 设置过渡动画
     */
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator)
    {
        mDelegate.setFragmentAnimator(fragmentAnimator);
    }
    
    /**
     * 构建Fragment转场动画
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator()
    {
        return mDelegate.onCreateFragmentAnimator();
    }
    
    public void post(Runnable runnable)
    {
        mDelegate.post(runnable);
    }
    
    /**
     * 加载根Fragment, 即Activity内的第一个Fragment 或 Fragment内的第一个子Fragment
     *
     * @param containerId 容器id
     */
    public void loadRootFragment(int containerId, @NonNull ISupportFragment toFragment)
    {
        mDelegate.loadRootFragment(containerId, toFragment);
    }
    
    /**
     * 启动targetFragment
     */
    public void start(ISupportFragment toFragment)
    {
        mDelegate.start(toFragment);
    }
    
    /**
     * 启动 targetFragment
     */
    public void start(ISupportFragment toFragment, int requestCode)
    {
        mDelegate.start(toFragment, requestCode);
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
     * 出栈 退出Fragment
     */
    public void pop()
    {
        mDelegate.pop();
    }
    
    /**
     * 出栈到目标fragment
     *
     * @param targetFragmentClass 目标fragment
     * @param includeTargetFragment 是否包含该fragment
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment)
    {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment);
    }
    
    /**
     * 出栈到目标fragment
     *
     * @param targetFragmentClass 目标fragment
     * @param includeTargetFragment 是否包含该fragment
     * @param afterPopTransactionRunnable 出栈后执行的事务
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable
            afterPopTransactionRunnable)
    {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }
    
    /**
     * 出栈到目标fragment
     *
     * @param targetFragmentClass 目标fragment
     * @param includeTargetFragment 是否包含该fragment
     * @param afterPopTransactionRunnable 出栈后执行的事务
     * @param popAnim 自定义出栈动画
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable
            afterPopTransactionRunnable, int popAnim)
    {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim);
    }
    
    /**
     * 获取栈内的fragment对象
     */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass)
    {
        // Searches only the activity's own support FragmentManager, not the child managers of its
        // fragments.
        return SupportHelper.findFragment(getSupportFragmentManager(), fragmentClass);
    }
    
    /**
     * 获取栈内的fragment对象
     */
    public ISupportFragment getTopFragment()
    {
        return SupportHelper.getTopFragment(getSupportFragmentManager());
    }
    
    /**
     * 自定义父类返回键事件
     *
     * @return true 时交给系统默认处理返回键, false 时交给Fragmentation处理
     */
    protected boolean customOnBackPressed()
    {
        return false;
    }
}
