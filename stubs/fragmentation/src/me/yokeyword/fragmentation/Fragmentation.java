// Stand-in for the Fragmentation library's global setup (me.yokeyword.fragmentation.Fragmentation).
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

public class Fragmentation {
    static ExceptionHandler sHandler;

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    static void report(Exception e) {
        if (sHandler != null) {
            sHandler.onException(e);
        }
    }

    public static class FragmentationBuilder {
        private ExceptionHandler mHandler;

        /** The floating stack viewer is not provided; the mode is ignored. */
        public FragmentationBuilder stackViewMode(int mode) {
            return this;
        }

        /**
         * Ignored here; in the library, debug mode throws after-save errors instead of passing
         * them to the handler.
         */
        public FragmentationBuilder debug(boolean debug) {
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            mHandler = handler;
            return this;
        }

        public void install() {
            sHandler = mHandler;
        }
    }
}
