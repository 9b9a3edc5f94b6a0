package com.norteren.org.testbean;

/**
 * 电台地区
 */
public class ProvinceBean {
}
