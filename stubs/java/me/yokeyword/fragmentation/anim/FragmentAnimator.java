// Stand-in for Fragmentation (me.yokeyword.fragmentation.anim): the transition set of a fragment stack.
// The stand-in runs no transition animations, so it carries nothing.
package me.yokeyword.fragmentation.anim;

/**
 * Empty here, unlike the library's animator, which holds enter, exit, popEnter and popExit
 * animations.
 */
public class FragmentAnimator {
}
