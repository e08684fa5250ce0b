package com.brinevik.utils.sputil;

/**
 * Key-value store contract keyed by String. Setters return a boolean result from the
 * implementation, and each typed getter takes the default to use when the key has no value.
 * Removal is available per key or for everything at once.
 */
public interface ISharePreference {
	/**
	 * 存储String类型
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	boolean setInfoToShared(String key, String value);

	/**
	 * 存储boolean类型
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	boolean setInfoToShared(String key, boolean value);

	/**
	 * 存储int类型
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	boolean setInfoToShared(String key, int value);

	/**
	 * 存储Long类型
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	boolean setInfoToShared(String key, long value);

	/**
	 * 删除sp里指定key的value
	 * 
	 * @param key
	 */
	boolean removeData(String key);

	/**
	 * 删除sp里的所有数据
	 */
	boolean removeAllData();

	/**
	 * 获取String类型
	 * 
	 * @param key
	 * @return
	 */
	String getInfoFromShared(String key);

	/**
	 * 获取String类型带有默认值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	String getInfoFromShared(String key, String defaultValue);

	/**
	 * 获取Boolean类型
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	boolean getInfoFromShared(String key, boolean defaultValue);

	/**
	 * 获取int类型
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	int getInfoFromShared(String key, int defaultValue);

	/**
	 * 获取long类型
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	long getInfoFromShared(String key, long defaultValue);
}
