/*
 * Contract for a package loader: verify returns a status code, and loadPackage installs the
 * package's resources.
 */
package com.brinevik.mobile.h5core.offline.loader;

public interface PackageLoader {

    /**
     * 验证包是否合法
     */
    int verify();

    /**
     * 安装资源包
     */
    boolean loadPackage();

}
