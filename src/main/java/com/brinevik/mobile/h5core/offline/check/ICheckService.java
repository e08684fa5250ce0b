package com.brinevik.mobile.h5core.offline.check;

/**
 * <b>功能描述：</b>版本检测接口<br>
 */
public interface ICheckService {
	
	/**
	 * 注册监听服务。
	 */
	public void registerCheckListener(IPackageCheckListener listener);
	
	/**
	 * 启动检查版本服务
	 */
	public void start() ;
	
	/**
	 * 停止检查版本服务
	 */
	public void stop() ;
}
