/*
 * Constants for talking to a fingerprint device: framing bytes, integer result codes, and fixed
 * byte sequences used as command and data headers. The class holds no instance state; every field
 * is static and final, so callers read these values directly.
 */
package com.dralero.finger.util;

/**
 * 定义指纹命令
 * 常量定义
 *
 */
public class FingerPrintDef {
    /**
     * EOT (0x03) is the closing byte of each of the four NoTime arrays at the end of the class.
     */
    public static final byte EOT = 0x03;
    public static final byte HDR = 0x7e;
    /**
     * SOH (0x02) is the opening byte of each NoTime array, and the four bytes between it and EOT
     * match the corresponding unwrapped command array.
     */
    public static final byte SOH = 0x02;
    public static final byte FMT_B = 0x42;
    public static final byte FMT_S = 0x53;
    /**
     * Result codes use zero for success and negative values for failure, running from -1 to -8
     * with ERR_OTHER set apart at -100.
     */
    public static final int ERR_SUCCESS = 0;
    public static final int ERR_OPENFAILED = -1;
    public static final int ERR_WRITE = -2;
    public static final int ERR_READ = -3;
    public static final int ERR_PACKAGE_FORMAT = -4;
    public static final int ERR_READ_CARD = -5;
    public static final int ERR_WRITE_CARD = -6;
    //用户取消
    public static final int ERR_CANCELED = -7;
    //超时
    public static final int ERR_TIMEOUT = -8;
    //失败
    public static final int ERR_OTHER = -100;

    /**
     * U_CMD_LEN is 6, the same as the length of ORD_REGI, ORD_VER1 and each NoTime array.
     */
    public static final int U_CMD_LEN = 6;

    // 命令头
    // COMMAND_GETDEVINFO--恒定不变, 获取设备信息命令头
    public static final byte[] COMMAND_GETDEVINFO = {0x09, 0x00, 0x00, 0x00};

    // COMMAND_GETENROLL--恒定不变, 获取注册模板命令头
    public static final byte[] COMMAND_GETENROLL = {0x0B, 0x00, 0x00, 0x00};

    // COMMAND_GETFINGRCH--恒定不变, 获取指头状态命令头
    public static final byte[] COMMAND_GETFINGRCH = {0x0C, 0x00, 0x00, 0x00};

    // ORD_INFO--恒定不变, 获取设备信息头
    public static final byte[] ORD_INFO = {0x68, 0x00, 0x00, 0x00, 0x00};

    // ORD_REGI--恒定不变, 获取注册模板头
    public static final byte[] ORD_REGI = {0x63, 0x00, 0x00, 0x00, 0x01, 0x00};

    // ORD_VER1--恒定不变, 获取验证模板头
    public static final byte[] ORD_VER1 = {0x64, 0x00, 0x00, 0x00, 0x01, 0x02};

    // ORD_IMG--恒定不变, 获取指掌纹图像头
    public static final byte[] ORD_IMG = {(byte) 0x80, 0x00, 0x00, 0x00, 0x04, 0x00, 0x00, 0x01, 0x00};

    // ORD_HEAD--恒定不变, 获取特征原始数据头
    public static final byte[] ORD_HEAD = {(byte) 0x80, 0x00, 0x00, 0x00, 0x04, 0x04, 0x00, 0x00, 0x00};

    // registCmd--恒定不变, 获取注册命令头
    public static final byte[] registCmd = {0x34, 0x37, 0x35, 0x31};

    // fingerCodeCmd--恒定不变, 获取指纹编码命令头
    public static final byte[] fingerCodeCmd = {0x34, 0x37, 0x35, 0x32};

    // compareCmd--恒定不变, 获取比对命令头
    public static final byte[] compareCmd = {0x34, 0x37, 0x35, 0x33};

    // deviceCmd--恒定不变, 获取设备编码命令头
    public static final byte[] deviceCmd = {0x34, 0x37, 0x35, 0x34};

    // registCmdNoTime--恒定不变, SOH/EOT 包裹的注册命令
    public static final byte[] registCmdNoTime = {0x02, 0x34, 0x37, 0x35, 0x31, 0x03};

    // fingerCodeCmdNoTime--恒定不变, SOH/EOT 包裹的指纹编码命令
    public static final byte[] fingerCodeCmdNoTime = {0x02, 0x34, 0x37, 0x35, 0x32, 0x03};

    // compareCmdNoTime--恒定不变, SOH/EOT 包裹的比对命令
    public static final byte[] compareCmdNoTime = {0x02, 0x34, 0x37, 0x35, 0x33, 0x03};

    // deviceCmdNoTime--恒定不变, SOH/EOT 包裹的设备编码命令
    public static final byte[] deviceCmdNoTime = {0x02, 0x34, 0x37, 0x35, 0x34, 0x03};
}
