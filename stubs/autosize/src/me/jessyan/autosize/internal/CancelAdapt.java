// Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize.internal): a marker interface.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
