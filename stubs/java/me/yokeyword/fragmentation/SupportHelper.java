// Stand-in for Fragmentation (me.yokeyword.fragmentation): stack look-ups, plus the fragment transactions
// both delegates share. Every fragment put on a stack is tagged, and its back-stack entry named, with its
// class name.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class SupportHelper {

    /**
     * The fragment added last to fm, or null.
     */
    public static ISupportFragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof ISupportFragment) {
                return (ISupportFragment) fragments.get(i);
            }
        }
        return null;
    }

    /**
     * The fragment added just before this one to its manager, or null.
     */
    public static ISupportFragment getPreFragment(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm == null) return null;
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.indexOf(fragment) - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof ISupportFragment) {
                return (ISupportFragment) fragments.get(i);
            }
        }
        return null;
    }

    /**
     * The fragment of exactly this class in fm (the last one added), or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> fragmentClass) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getClass() == fragmentClass) {
                return (T) fragments.get(i);
            }
        }
        return null;
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to, boolean addToBack) {
        String tag = to.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().add(containerId, (Fragment) to, tag);
        if (addToBack) ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Puts to over from, in from's container, on the back stack; the launch modes reuse an instance of
     * to's class that is already on the stack (SINGLETOP: only the top one) and hand it the new bundle.
     */
    static void start(FragmentManager fm, ISupportFragment from, ISupportFragment to, int launchMode) {
        Fragment fromFragment = (Fragment) from;
        if (launchMode != ISupportFragment.STANDARD) {
            ISupportFragment old = findFragment(fm, to.getClass());
            if (old != null && (launchMode == ISupportFragment.SINGLETASK || old == from)) {
                popTo(fm, to.getClass(), false, null);
                Bundle newBundle = to.getSupportDelegate().mNewBundle;
                old.onNewBundle(newBundle != null ? newBundle : ((Fragment) to).getArguments());
                return;
            }
        }
        String tag = to.getClass().getName();
        fm.beginTransaction()
                .add(fromFragment.getId(), (Fragment) to, tag)
                .hide(fromFragment)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    static void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
    }

    /**
     * Pops the back stack down to the last entry of targetClass, that entry too when includeTarget.
     */
    static void popTo(FragmentManager fm, Class<?> targetClass, boolean includeTarget, Runnable after) {
        fm.popBackStackImmediate(targetClass.getName(), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        if (after != null) after.run();
    }
}
