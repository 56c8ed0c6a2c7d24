/*
 * Wraps one named, app-private SharedPreferences file: reads return the caller's default when a
 * key is absent, and each write or removal opens its own editor and commits synchronously,
 * returning whether the commit succeeded.
 */
package com.gardatra.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的封装类
 */
public class SharedPrefs {

	/**
	 * Opened once in the constructor; every accessor reads or edits through it.
	 */
	SharedPreferences prefs;

	public SharedPrefs(Context context, String spfName) {
		prefs = context.getSharedPreferences(spfName, Context.MODE_PRIVATE);
	}

	/**
	 * 获取String类型的值，键不存在时返回 defaultValue
	 */
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	/**
	 * 获取Long类型的值
	 */
	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	/**
	 * 写入String类型的值
	 */
	public boolean putString(String key, String value) {
		return prefs.edit().putString(key, value).commit();
	}

	/**
	 * 写入Long类型的值
	 */
	public boolean putLong(String key, long value) {
		return prefs.edit().putLong(key, value).commit();
	}

	/**
	 * 删除某个值
	 */
	public boolean remove(String key) {
		return prefs.edit().remove(key).commit();
	}

}
