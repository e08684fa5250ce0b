/*
 * Extracts a zip stream into a directory. unzip keeps each entry's relative path and aborts on any
 * entry whose canonical path falls outside the target. unzipCommonPackage writes each file entry
 * under a flat name made by Md5Util.encode of "/" plus the entry name, and it skips directory
 * entries. Both return false on null input or any IOException, replace existing files, and write
 * through StreamWrap, so the output follows its encryption setting.
 */
package com.brinevik.mobile.h5core.offline.utils;

import com.brinevik.mbank.util.security.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageUnzip {

    public static boolean unzip(InputStream is, String desDirPath) {
        if (is == null) {
            return false;
        }
        try {
            ZipInputStream zipInStream = new ZipInputStream(is);

            ZipEntry entry = zipInStream.getNextEntry();
            byte[] bufUnzip = new byte[10 * 1024];
            // The trailing separator makes the prefix test match only paths inside the target. For
            // target /d, /d/x passes but /dx/y does not.
            String desDirCanonical = new File(desDirPath).getCanonicalPath() + File.separator;
            while (entry != null) {
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();

                    File entryFile = new File(desDirPath + File.separator + entryName);
                    // 条目路径不得跳出目标目录
                    if (!entryFile.getCanonicalPath().startsWith(desDirCanonical)) {
                        throw new IOException("Illegal zip entry: " + entryName);
                    }
                    // 文件如果存在，则删除原文件，重新写
                    if (entryFile.exists()) {
                        entryFile.delete();
                    } else {
                        if (!entryFile.getParentFile().exists()) {
                            entryFile.getParentFile().mkdirs();
                        }
                    }

                    OutputStream unzipOutStream = StreamWrap.fileOutputStream(entryFile);
                    // StreamWrap reports failure as null, so it is turned into an IOException to
                    // reach the false return.
                    if (unzipOutStream == null) {
                        throw new IOException("Cannot open output file: " + entryFile);
                    }

                    int length = 0;
                    // ZipInputStream.read returns only the current entry's bytes and signals the
                    // end of that entry, so each file receives exactly its own data.
                    while ((length = zipInStream.read(bufUnzip)) > 0) {
                        unzipOutStream.write(bufUnzip, 0, length);
                    }
                    unzipOutStream.flush();
                    unzipOutStream.close();
                } else {
                    String entryName = entry.getName();
                    File entryFile = new File(desDirPath + File.separator + entryName);
                    // 条目路径不得跳出目标目录
                    if (!entryFile.getCanonicalPath().startsWith(desDirCanonical)) {
                        throw new IOException("Illegal zip entry: " + entryName);
                    }
                    // Directory entries pass the same containment check before being created.
                    if (!entryFile.exists()) {
                        entryFile.mkdirs();
                    }
                }

                entry = zipInStream.getNextEntry();
            }

            // Closing the zip stream also closes the caller's stream, but only on success.
            zipInStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean unzipCommonPackage(InputStream is, String desDirPath) {
        if (is == null) {
            return false;
        }
        try {
            ZipInputStream zipInStream = new ZipInputStream(is);

            ZipEntry entry = zipInStream.getNextEntry();
            byte[] bufUnzip = new byte[10 * 1024];
            while (entry != null) {
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
                    // The entry path becomes a single hashed name, so "js/app.js" is stored under
                    // the encoding of "/js/app.js" directly in desDirPath.
                    entryName = Md5Util.encode(File.separator + entryName);
                    File entryFile = new File(desDirPath + File.separator + entryName);
                    // 文件如果存在，则删除原文件，重新写
                    if (entryFile.exists()) {
                        entryFile.delete();
                    } else {
                        if (!entryFile.getParentFile().exists()) {
                            entryFile.getParentFile().mkdirs();
                        }
                    }

                    OutputStream unzipOutStream = StreamWrap.fileOutputStream(entryFile);
                    if (unzipOutStream == null) {
                        throw new IOException("Cannot open output file: " + entryFile);
                    }

                    int length = 0;
                    while ((length = zipInStream.read(bufUnzip)) > 0) {
                        unzipOutStream.write(bufUnzip, 0, length);
                    }
                    unzipOutStream.flush();
                    unzipOutStream.close();
                }

                entry = zipInStream.getNextEntry();
            }

            zipInStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
