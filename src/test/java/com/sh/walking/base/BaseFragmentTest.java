/*
 * Robolectric tests of BaseFragment's navigation and visibility, hosted in a BaseActivity
 * subclass. start() creates the HostActivity and loads a root Page into its FrameLayout container.
 * It then drives the lifecycle to visible and drains the main looper so the queued fragment
 * transactions complete. Each test starts child pages, hides and shows siblings or presses back.
 * It calls idle() after every step that commits a transaction, then checks isSupportVisible,
 * isAdded, isFinishing or the lazy-init counter.
 */
package com.sh.walking.base;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    /**
     * Id given to the host's container view; loadRootFragment in start() reaches the container
     * only through this id.
     */
    static final int CONTAINER = 0x7f990001;

    public static class HostActivity extends BaseActivity {
        /**
         * Builds the layout in code, a single FrameLayout carrying the CONTAINER id, so the host
         * needs no layout resource.
         */
        @Override
        protected void setContentView() {
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }

    /**
     * Test fragment that counts its lazy initialisations and can be told to consume back presses.
     * Its own view can host child fragments through loadMultipleRootFragment.
     */
    public static class Page extends BaseFragment {
        int lazyInits;
        boolean consumeBack;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            // A unique id is required because the tests pass this view's id as the container for
            // child fragments.
            view.setId(View.generateViewId());
            return view;
        }

        @Override
        public void onLazyInitView(Bundle savedInstanceState) {
            super.onLazyInitView(savedInstanceState);
            lazyInits++;
        }

        @Override
        public boolean onBackPressedSupport() {
            // When consumeBack is set the short-circuit returns true without running
            // BaseFragment's default handling.
            return consumeBack || super.onBackPressedSupport();
        }
    }

    /**
     * A separate subclass, so a second page differs in type from the root.
     */
    public static class SecondPage extends Page {
    }

    private static void idle() {
        // Runs every task already queued on the main looper, where fragment transactions and
        // posted work wait until drained.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HostActivity start(ActivityController<HostActivity> controller, Page root) {
        HostActivity activity = controller.create().get();
        // The root is loaded after create() but before start(), so the fragment is in place as the
        // activity moves on to visible.
        activity.loadRootFragment(CONTAINER, root);
        controller.start().postCreate(null).resume().visible();
        idle();
        return activity;
    }

    @Test
    public void loadRootFragmentPutsTheFragmentInTheContainer() {
        Page root = new Page();
        HostActivity activity = start(Robolectric.buildActivity(HostActivity.class), root);

        assertSame(root, activity.findFragment(Page.class));
        assertSame(activity.findViewById(CONTAINER), root.getView().getParent());
        assertTrue(root.isSupportVisible());
    }

    @Test
    public void startThenBackPopsToTheRootAndBackAgainFinishes() {
        Page root = new Page();
        HostActivity activity = start(Robolectric.buildActivity(HostActivity.class), root);
        SecondPage second = new SecondPage();
        root.start(second);
        idle();
        assertTrue(second.isSupportVisible());
        assertFalse(root.isSupportVisible());

        // Back with two pages pops the second one and shows the root again, and the activity stays
        // open.
        activity.onBackPressed();
        idle();
        assertFalse(second.isAdded());
        assertTrue(root.isSupportVisible());
        assertFalse(activity.isFinishing());

        // Back with only the root left finishes the activity; the finish is visible right after
        // the call, with no idle() needed.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToTheVisibleChildFirst() {
        Page root = new Page();
        HostActivity activity = start(Robolectric.buildActivity(HostActivity.class), root);
        Page home = new Page();
        SecondPage other = new SecondPage();
        // Loads home and other as children inside root's own view, with index 0 (home) shown and
        // other hidden.
        root.loadMultipleRootFragment(root.getView().getId(), 0, home, other);
        idle();
        // home is the visible child and returns true from onBackPressedSupport, so the press is
        // consumed and the activity does not finish.
        home.consumeBack = true;

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onLazyInitViewFiresOncePerFragmentWhenFirstShown() {
        Page root = new Page();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        start(controller, root);
        Page home = new Page();
        SecondPage other = new SecondPage();
        root.loadMultipleRootFragment(root.getView().getId(), 0, home, other);
        idle();
        // Only the shown child has lazy-initialised; the hidden one waits until it is first shown.
        assertEquals(1, home.lazyInits);
        assertEquals(0, other.lazyInits);

        root.showHideFragment(other);
        idle();
        root.showHideFragment(home);
        idle();
        // A pause/resume round trip must not run the lazy init again for pages already shown.
        controller.pause().resume();
        idle();

        // Every fragment, root included, was initialised exactly once, although it was hidden,
        // re-shown and resumed.
        assertEquals(1, home.lazyInits);
        assertEquals(1, other.lazyInits);
        assertEquals(1, root.lazyInits);
        assertTrue(home.isSupportVisible());
        assertFalse(other.isSupportVisible());
    }
}
