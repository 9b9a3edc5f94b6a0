// Stand-in for the Fragmentation library's DefaultHorizontalAnimator.
package me.yokeyword.fragmentation.anim;

/**
 * Empty, so it sets no slide, unlike the library's class, which supplies horizontal enter, exit,
 * pop-enter and pop-exit animations.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {
}
