// Stand-in for the Fragmentation library's FragmentAnimator: transitions are not animated here.
package me.yokeyword.fragmentation.anim;

/**
 * Holds no animation resources, unlike the library's class, which carries enter, exit, pop-enter
 * and pop-exit animations.
 */
public class FragmentAnimator {
}
