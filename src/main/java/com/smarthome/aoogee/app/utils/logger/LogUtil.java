/*
 * Writes info and error messages to the Android log and also queues each one as a debug LogInfo in
 * MqttLog's shared list. The start and end methods wrap a banner around the text and send it
 * through the same info path.
 */
package com.smarthome.aoogee.app.utils.logger;

import android.util.Log;

import com.norteren.org.http.response.LoginInfo;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.bean.LogInfo;
import com.smarthome.aoogee.app.server.log.MqttLog;
import com.smarthome.aoogee.app.ui.biz.MyApplication;

public class LogUtil {

	static com.norteren.org.http.response.LoginInfo loginInfo;

	public LogUtil() {

		loginInfo = StoreAppMember.getInstance().getLoginInfo(
				MyApplication.getInstance().getApplicationContext());

	}

	public static void d(String string) {

		d("", string);
	}

	public static void d(String classname, String string) {
	}

	public static void i(String string) {

		i("", string);
	}

	public static void i(String classname, String string) {

		// The tag is the class name plus a fixed suffix; the one-argument overload passes an empty
		// name, so the tag is then just the suffix.
		Log.i(classname + "Debug Log: ", string);

		addToLog(classname, string);

	}

	public static void e(String string) {

		e("", string);
	}

	public static void e(String classname, String string) {

		Log.e(classname + "Debug Log: ", string);

		addToLog(classname, string);

	}

	private static void addToLog(String classname, String msg) {

		// The message gets a fixed arrow prefix and is always typed as debug, even when it comes
		// from e.
		LogInfo info = new LogInfo(classname, ">>>>>>" + msg,
				LogInfo.LOG_TYPE_DEBUG);

		MqttLog.debugLogInfoList.add(info);

	}

	public static void start() {

		start("本次开始");
	}

	public static void start(String string) {

		// The banner goes through i, so it is both logged and queued.
		i("--------------------" + string + "--------------------");
	}

	public static void end() {

		end("本次结束");
	}

	public static void end(String string) {

		i("↑↑↑↑↑↑↑↑↑↑" + string + "↑↑↑↑↑↑↑↑↑↑" + "\n" + "\n");

	}

}
