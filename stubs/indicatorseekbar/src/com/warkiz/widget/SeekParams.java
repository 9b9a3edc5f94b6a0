// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget): the state passed to onSeeking.
package com.warkiz.widget;

/**
 * Holds fewer fields than the library's SeekParams.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
