// Stand-in for the Fragmentation library's ISupportFragment (me.yokeyword.fragmentation).
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    boolean onBackPressedSupport();
}
