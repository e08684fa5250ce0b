/*
 * Plain holder pairing an alias and a tag string, both set in the constructor.
 */
package com.brinevik.mbank.app.jpush;

public class JpushEvent {
	
	public String alias;
	public String tag;
	public JpushEvent(String alias,String tag){
		this.alias=alias;
		this.tag=tag;
	}

}
