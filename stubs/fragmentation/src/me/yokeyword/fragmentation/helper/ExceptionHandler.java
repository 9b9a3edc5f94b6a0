// Stand-in for the Fragmentation library's ExceptionHandler (me.yokeyword.fragmentation.helper).
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
