package com.brinevik.mbank.app.persimissionutil;

/**
 * CREAMECODE is final (it is a case label); the other fields are static but not final, so any
 * caller can reassign them; STSTEMCREAMECODE stays 0 unless set.
 */
public class PermissionsCode {

    //电话通讯录获取读取存储权限请求码，下面的是照相机读写最请求码
   public static int TONGXUNLUCODE=1;
    //照相机读取权限申请码
   public static final int CREAMECODE=2;
    //存储权限
   public static  int STSTEMCREAMECODE;
    //OCR读取存储权限
   public static int OCRCODE=3;
}
