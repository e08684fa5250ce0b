/*
 * Keeps a decimal such as 12.34 as two encrypted segment buffers, one for integer digits and one
 * for fraction digits, both under one key from the segment cipher. append routes each key press: a
 * dot switches input to the fraction, digits go to the active part until its limit, and a lone
 * leading zero is replaced by the next digit. deleteLast walks back through the fraction digits,
 * then the dot, then the integer digits. serialize(true) joins the key and both buffers with
 * character 29, and serialize(false) decrypts both parts and rebuilds the text.
 */
package com.brinevik.android.widget.keyboard.input;

import com.brinevik.android.widget.keyboard.crypto.DefaultSegmentCipher;
import com.brinevik.android.widget.keyboard.crypto.SegmentCipher;
import com.brinevik.android.widget.keyboard.util.NumberChecker;

/**
 * 密文数字输入缓冲实现，内容形如12.34
 */
public class DecimalInput implements InputBuffer
{
	
	private int maxLength = 999;
	private int maxDecimals = 2;
	private SegmentCipher encryptor = null;

	//密钥
	private String token = null;
	//整数部分
	private StringBuffer intBuffer = null;
	private int intLength = -1;
	//小数部分
	private StringBuffer decBuffer = null;
	private int decimalLength = -1;
	//是否已键入小数点
	private boolean hasDot = false;
	//是否已键入0作为开头
	private boolean leadingZero = false;
	
	public DecimalInput(int maxLength)
	{
		this(maxLength, 2, new DefaultSegmentCipher());
	}
	
	public DecimalInput(int maxLength, int maxDecimals, SegmentCipher encryptor)
	{
		this.maxLength = maxLength;
		this.maxDecimals = maxDecimals;
		this.encryptor = encryptor;
		
		this.intBuffer = new StringBuffer();
		this.intLength = 0;
		this.decBuffer = new StringBuffer();
		this.decimalLength = 0;
		this.token = this.encryptor.getKey();
		this.hasDot = false;
	}
	
	@Override
	public String serialize(boolean withToken)
	{
		if (withToken)
		{
			String result = this.token + (char)29 + this.intBuffer.toString() + (char)29 + this.decBuffer.toString();
			
			return result; 
		}
		else
		{
			String plain = "" + this.encryptor.decryptSegments(this.intBuffer.toString(), this.intLength, this.token);
			
			if (this.hasDot)
			{
				plain += ".";
				
				if (this.decimalLength > 0)
				{
					plain += this.encryptor.decryptSegments(this.decBuffer.toString(), this.decimalLength, this.token);
				}
			}
			
			return plain;
		}
	}
	
	@Override
	public void reset()
	{
		this.token = this.encryptor.getKey();
		this.intBuffer = new StringBuffer();
		this.intLength = 0;
		this.decBuffer = new StringBuffer();
		this.decimalLength = 0;
		
		this.hasDot = false;
	}
	
	@Override
	public void setMaxLength(int maxLength)
	{
		// The fraction limit is always set back to 2 here, replacing any value given by the
		// constructor or setDecimals.
		this.setLimits(maxLength, 2);
	}
	
	public void setLimits(int intLimits, int decimalLimits)
	{
		// Both limits are rejected together if either one is below what is already typed.
		if (intLimits < this.intLength)
		{
			return; 
		}
		if (decimalLimits < this.decimalLength)
		{
			return; 
		}
		
		this.maxLength = intLimits;
		this.maxDecimals = decimalLimits;
	}
	
	@Override
	public void append(String value)
	{
		if (value.equals("."))
		{
			//点号有2种情况
			if (this.intLength == 0)
			{
				//1)没有整数，之前按0处理
				this.append("0");
				this.append(".");
			}
			else
			{
				//2)已经有整数
				if (!this.hasDot)
				{
					this.hasDot = true;
				}
			}
		}
		else
		{
			if (this.hasDot)
			{
				//添加到小数部分
				if (this.decimalLength == this.maxDecimals)
				{
					return; 
				}
				
				String buffer = this.encryptor.appendSegment(this.decBuffer.toString(), value, this.token);
				
				if (buffer != null)
				{
					this.decBuffer = new StringBuffer(buffer);
					this.decimalLength++;
				}
			}
			else
			{
				//添加到整数部分
				if (this.intLength == this.maxLength)
				{
					return; 
				}
				//若当前第一位非点号且为0，只能保留最后输入的数字
				if (this.intLength == 1 && this.leadingZero)
				{
					this.deleteLast();
					this.leadingZero = false;
					this.append(value);
					return;
				}
				
				if (this.intLength == 0)
				{
					this.leadingZero = value.equals("0");
				}

				String buffer = this.encryptor.appendSegment(this.intBuffer.toString(), value, this.token);
				
				if (buffer != null)
				{
					this.intBuffer = new StringBuffer(buffer);
					this.intLength++;
				}
			}
		}
	}
	
	@Override
	public void restore(String value, int length)
	{
		// value must be exactly length characters long. For "12.34", the split gives the digit
		// parts "12" and "34", and every character, the dot included, is replayed through append.
		if (value.length() != length)
		{
			return;
		}
		
		String[] parts = value.split("\\.");
		
		if (parts.length >= 2)
		{
			if (!NumberChecker.isDigits(parts[0]))
			{
				return;
			}
			
			if (!NumberChecker.isDigits(parts[1]))
			{
				return;
			}
			
			this.token = this.encryptor.getKey();
			this.hasDot = false;
			this.intBuffer = new StringBuffer();
			this.intLength = 0;
			this.decBuffer = new StringBuffer();
			this.decimalLength = 0;
			
			for (int i=0; i<value.length(); i++)
			{
				this.append("" + value.charAt(i));
			}
		}
		else
		{
			if (!NumberChecker.isDigits(parts[0]))
			{
				return;
			}
			
			this.token = this.encryptor.getKey();
			this.hasDot = false;
			this.intBuffer = new StringBuffer();
			this.intLength = 0;
			this.decBuffer = new StringBuffer();
			this.decimalLength = 0;
			
			// Without a dot, only the first part's digits are replayed; "12." splits into one part
			// and restores as 12.
			for (int i=0; i<parts[0].length(); i++)
			{
				this.append("" + parts[0].charAt(i));
			}
		}
	}
	
	@Override
	public int length2()
	{
		// The dot counts as one character, so 12.3 has length 2 + 1 + 1 = 4.
		if (this.hasDot)
		{
			return this.intLength + this.decimalLength + 1;
		}
		else
		{
			return this.intLength;
		}
	}
	
	public void setDecimals(int decimals)
	{
		if (decimals < this.decimalLength)
		{
			return; 
		}
		this.setLimits(this.maxLength, decimals);
	}
	
	@Override
	public void deleteLast()
	{
		// A dot with no fraction digits after it is removed before any integer digit.
		if (this.hasDot && this.decimalLength == 0)
		{
			this.hasDot = false;
		}
		else
		{
			if (this.intLength <= 0)
			{
				return; 
			}
			
			if (this.hasDot)
			{
				//删除小数部分的最后一位
				String buffer = this.encryptor.trimLastSegment(this.decBuffer.toString(), this.token);
				
				if (buffer != null)
				{
					this.decBuffer = new StringBuffer(buffer);
					this.decimalLength--;
				}
				
				// When the last fraction digit goes, the recursive call also drops the now bare
				// dot, so deleting once from 1.5 gives 1.
				if (this.decimalLength == 0)
				{
					this.deleteLast();
				}
			}
			else
			{
				//删除整数部分的最后一位
				String buffer = this.encryptor.trimLastSegment(this.intBuffer.toString(), this.token);
				
				if (buffer != null)
				{
					this.intBuffer = new StringBuffer(buffer);
					this.intLength--;
				}
				
				if (this.intLength == 0)
				{
					// Clearing the flag when the integer part empties lets the next first digit
					// set it again.
					this.leadingZero = false;
				}
			}
		}
	}

}
