/*
 * Holds permission name strings, each under the com.smarthome.fiiree.permission prefix, so code
 * can refer to them by constant instead of repeating the literals.
 */
package com.smarthome.aoogee;

public final class Manifest {

    /**
     * The lowercase nested class makes each name read as Manifest.permission.NAME.
     */
    public static final class permission {
        public static final String JOPERATE_MESSAGE = "com.smarthome.fiiree.permission.JOPERATE_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.smarthome.fiiree.permission.JPUSH_MESSAGE";
        public static final String PROCESS_PUSH_MSG = "com.smarthome.fiiree.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.smarthome.fiiree.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.smarthome.fiiree.permission.PUSH_WRITE_PROVIDER";
        public static final String XGPUSH_RECEIVE = "com.smarthome.fiiree.permission.XGPUSH_RECEIVE";
    }
}
