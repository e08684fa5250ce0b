package com.brinevik.android.widget.keyboard.input;

/**
 * 输入缓冲抽象接口
 */
public interface InputBuffer
{
	
	/**
	 * 生成缓冲内容
	 * @param withToken	是否包含密钥
	 * @return	缓冲内容
	 */
	String serialize(boolean withToken);
	
	/**
	 * 清空缓冲
	 */
	void reset();
	
	/**
	 * 设置最大长度
	 */
	void setMaxLength(int maxLength);
	
	/**
	 * 放入一个新值
	 */
	void append(String value);
	
	/**
	 * 根据内容及实际长度恢复缓冲内容
	 */
	void restore(String value, int length);
	
	/**
	 * 取缓冲内容长度
	 */
	int length2();

	/**
	 * 丢弃最后一个值
	 */
	void deleteLast();
}
