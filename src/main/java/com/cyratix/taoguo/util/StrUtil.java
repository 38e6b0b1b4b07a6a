package com.cyratix.taoguo.util;

public class StrUtil {

	/**
	 * Integer 为null 则返回0
	 * @param value
	 * @return 如果为null返回0，否则原值返回
	 */
	public static int notNull(Integer value) {

		// Unboxes the value; null becomes 0.
		return value == null ? 0 : value;
	}
	
	/**
	 * String 为null 则返回空字符串串
	 * @param str
	 * @return 如果为null返回空字符串，否则原值返回
	 */
	public static String notNull(String str) {

		return str == null ? "" : str;
	}

	/**
	 * Object 为null 则返回空字符串串
	 * @param value
	 * @return 如果为null返回空字符串，否则原值返回
	 */
	public static Object notNull(Object value) {

		// Picked only when the argument's static type is Object. null becomes the empty String.
		return value == null ? "" : value;
	}

}
