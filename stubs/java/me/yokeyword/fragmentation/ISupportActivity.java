// Stand-in for Fragmentation (me.yokeyword.fragmentation): what an activity hosting the fragment stack offers.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();

    FragmentAnimator getFragmentAnimator();

    FragmentAnimator onCreateFragmentAnimator();

    /**
     * Called when no visible fragment took the back key.
     */
    void onBackPressedSupport();
}
