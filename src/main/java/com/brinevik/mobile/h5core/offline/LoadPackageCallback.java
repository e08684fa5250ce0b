package com.brinevik.mobile.h5core.offline;

/**
 * Receives the outcome of loading one package.
 */
public interface LoadPackageCallback {

    /**
     * 通知结果
     *
     * @param packageNo 离线包编号
     * @param retCode   结果码
     */
    public void callback(String packageNo, int retCode);

}
