// Stand-in for the EZVIZ open SDK (not served here): a helper for rotating views (the app only creates it).
package com.videogo.util;

public class RotateViewUtil {
}
