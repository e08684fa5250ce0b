/*
 * Contract for turning plain text into an encrypted string.
 */
package com.brinevik.android.widget.keyboard.assist;

//加密器
public interface KeyboardEncryptor
{
	
	public String encrypt(String plainText);
	
}
