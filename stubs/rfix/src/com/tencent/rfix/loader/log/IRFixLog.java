// Stand-in for the Tencent RFix hot-patch SDK (not served here): the log interface.
package com.tencent.rfix.loader.log;

public interface IRFixLog {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable throwable);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);
}
