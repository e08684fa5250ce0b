/*
 * Opens files from the offline cache on disk: loadResource returns a stream from StreamWrap when
 * something exists at the path, and null otherwise.
 */
package com.brinevik.mobile.h5core.offline;

import com.brinevik.mobile.h5core.offline.utils.StreamWrap;

import java.io.File;
import java.io.InputStream;

class H5ResourceDiskLoader {

    public H5ResourceDiskLoader(){
    }

    public boolean resouceCacheFileExist(String path) {

        File cacheFile = new File(path);
        return cacheFile.exists();
    }

    public InputStream loadResource(String filepath) {
        return resouceCacheFileExist(filepath) ? StreamWrap.fileInputStream(new File(filepath)) : null;
    }
}
