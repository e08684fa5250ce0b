/*
 * Maps driver error code strings to Chinese message text, filled once per instance, plus
 * package-private connection-state codes.
 */
package com.dralero.inf;

import java.util.HashMap;

public class intfDef {
    /**
     * Instance field, so each object carries its own map; get returns null for any code not put by
     * the constructor.
     */
    public HashMap<String,String> errorMap = new HashMap<>();

    /**
     * Connection states numbered 0 to 3, visible only within this package.
     */
    static final int MSG_CONNED = 0;		//已连接
    static final int MSG_CONNING = 1;		//连接中
    static final int MSG_NOCONN = 2;		//设备没有连接
    static final int MSG_CANT = 3;			//函数不可执行

    public intfDef() {
        //错误代码和信息对应
        errorMap.put("DRV0000001","未知错误");
        errorMap.put("DRV0000002","超时错误");
        errorMap.put("DRV0000003","打开串口失败");
        errorMap.put("DRV0000004","发送或接收报文失败");
        errorMap.put("DRV0000005","接口参数错误");
        errorMap.put("DRV0000006","找不到动态链接库");
        errorMap.put("DRV0000007","动态链接库加载错误");
        errorMap.put("DRV0000008","发送数据失败，请检查设备和蓝牙连接");
        errorMap.put("打开串口失败","接收的报文格式错误");
        errorMap.put("DRV0000010","通讯连接破坏");
        errorMap.put("DRV0000009","接收的报文格式错误");
        errorMap.put("DRV000011", "已取消");
        errorMap.put("DRV0000204", "获取ARQC失败");
        errorMap.put("DRV0000101","上电失败");


    }

}
