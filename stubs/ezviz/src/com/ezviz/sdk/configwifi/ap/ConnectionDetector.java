// Stand-in for the EZVIZ Wi-Fi configuration SDK (not served here): the network check.
package com.ezviz.sdk.configwifi.ap;

import android.content.Context;

public final class ConnectionDetector {

    private ConnectionDetector() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.videogo.util.ConnectionDetector.isNetworkAvailable(context);
    }
}
