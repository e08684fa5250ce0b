/*
 * Holds typed characters only as encrypted segments joined in one string, together with a
 * character count and a key taken from the segment cipher. append and deleteLast pass the whole
 * buffer and the key to the cipher and keep the string it returns, counting up or down only when
 * that string is non-null. serialize(true) emits the key, character 29 and the buffer for a later
 * restore, while serialize(false) asks the cipher to decrypt back to plain text. reset draws a
 * fresh key.
 */
package com.brinevik.android.widget.keyboard.input;

import com.brinevik.android.widget.keyboard.crypto.DefaultSegmentCipher;
import com.brinevik.android.widget.keyboard.crypto.SegmentCipher;

/**
 * 加密输入缓冲实现
 */
public class CipherInput implements InputBuffer
{
	
	//长度
	private int length = 0;
	private String token = null;

	private int maxLength = 999;
	//片段加密器
	private SegmentCipher encryptor = null;
	//片段缓冲
	private StringBuffer buffer = null;
	
	public CipherInput(int maxLength)
	{
		this(maxLength, new DefaultSegmentCipher());
	}
	
	public CipherInput(int maxLength, SegmentCipher encryptor)
	{
		this.maxLength = maxLength;
		this.encryptor = encryptor;
		
		this.buffer = new StringBuffer();
		this.length = 0;
		// The key must exist before any append, because every cipher call takes it.
		this.token = this.encryptor.getKey();
	}
	
	@Override
	public String serialize(boolean withToken)
	{
		if (withToken)
		{
			String result = this.token + (char)29 + this.buffer.toString();
			
			return result; 
		}
		else
		{
			String plain = this.encryptor.decryptSegments(this.buffer.toString(), this.length, this.token);
			
			return plain;
		}
	}
	
	@Override
	public void reset()
	{
		this.token = this.encryptor.getKey();
		this.buffer = new StringBuffer();
		this.length = 0;
	}
	
	@Override
	public void setMaxLength(int maxLength)
	{
		// A limit below the current count is ignored, so what is already typed never exceeds the
		// limit.
		if (maxLength < this.length)
		{
			return; 
		}
		this.maxLength = maxLength;
	}
	
	@Override
	public void append(String value)
	{
		if (this.length >= this.maxLength)
		{
			return; 
		}
		
		String buffer = this.encryptor.appendSegment(this.buffer.toString(), value, this.token);
		
		if (buffer != null)
		{
			this.buffer = new StringBuffer(buffer);
			this.length++;
		}
	}
	
	@Override
	public void restore(String value, int length)
	{
		if (length > this.maxLength)
		{
			return; 
		}
		
		// Splitting on character 29 undoes serialize(true): "key" + separator + "buffer" yields
		// two parts that are restored as they are, and the caller's length is taken as the count.
		String[] parts = value.split("" + (char)29);
		
		if (parts.length >= 2)
		{
			this.token = parts[0];
			this.buffer = new StringBuffer(parts[1]);
			this.length = length;
		}
		else
		{
			//不带密钥串
			// Plain input must match the stated length exactly; otherwise the key and buffer stay.
			if (value.length() != length)
			{
				return;
			}
			
			// Plain text is re-encrypted one character at a time under a new key, and append stops
			// adding at maxLength.
			this.token = this.encryptor.getKey();
			this.buffer = new StringBuffer();
			this.length = 0;
			for (int i=0; i<length; i++)
			{
				this.append("" + value.charAt(i));
			}
		}
	}

	@Override
	public int length2()
	{
		return this.length;
	}
	
	@Override
	public void deleteLast()
	{
		if (this.length <= 0)
		{
			return; 
		}
		
		String buffer = this.encryptor.trimLastSegment(this.buffer.toString(), this.token);
		
		if (buffer != null)
		{
			this.buffer = new StringBuffer(buffer);
			this.length--;
		}
	}

}
