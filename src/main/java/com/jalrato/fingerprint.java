package com.jalrato;

public class fingerprint
{
    static {
        // The native methods below resolve against this library, so it must load before any
        // instance is used.
        System.loadLibrary("fingerprint_bitmaptofeature");
    }

    public fingerprint()
    {
    }

    //把 指纹图像 转换 为 哲思2008指纹图像
    public native int TesoToBitmap(byte[] byZS, byte[] byBits, byte[] byInfo);

    //把 哲思2008指纹图像 转换 为 特征模版
    public native int FeatureTempletExtract(byte[] byZS, byte[] byZS_Cut, byte[] byTemplet, byte[] byZS_FeaturePoint, byte[] byZS_Source);

}
