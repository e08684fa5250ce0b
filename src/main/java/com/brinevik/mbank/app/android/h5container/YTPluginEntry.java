/*
 * Immutable plugin config record holding the bridge name, the class to instantiate, and whether
 * WebViewFragment loads the plugin at startup.
 */
package com.brinevik.mbank.app.android.h5container;

/**
 * 插件配置项
 *
 */
public final class YTPluginEntry
{
	/**插件名*/
	public final String pluginName;
	/**插件类名*/
	public final String pluginClass;
	/** 插件是否自动加载 */
	public final boolean onload;
	
	public YTPluginEntry(String pluginName, String pluginClass, 
			boolean onload)   
	{
		this.pluginName = pluginName;
		this.pluginClass = pluginClass;
		this.onload = onload;
	}
}
