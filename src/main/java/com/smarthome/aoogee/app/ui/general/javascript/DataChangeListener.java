package com.smarthome.aoogee.app.ui.general.javascript;

/**
 * Callback supplying result data held on the page side to the JavaScript bridge.
 */
public interface DataChangeListener
{
	/**
	 * Gets h 5 result data.
	 * 获取返回的的结果
	 *
	 * @return the h 5 result data
	 */
	String getmH5ResultData();
}
