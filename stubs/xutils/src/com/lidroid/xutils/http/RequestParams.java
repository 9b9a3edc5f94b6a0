// Stand-in for xUtils 2's RequestParams; the app never adds a parameter, so it carries none.
package com.lidroid.xutils.http;

public class RequestParams {
}
