package com.brinevik.safe.io;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brinevik.safe.YTSafe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * libyt_safe: start-up init and the app's encrypted file streams.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSecureFileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secureFileReadsBackAndIsNotPlainOnDisk() throws Exception {
        YTSafe.init(context, false);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 800; i++) {
            sb.append("line ").append(i).append(" 缓存内容 cache content\n");
        }
        byte[] plain = sb.toString().getBytes("UTF-8");

        File file = new File(context.getCacheDir(), "h5/sub/page.html");
        SecurityFileOutputStream out = new SecurityFileOutputStream(file.getPath());
        out.write(plain[0]);
        out.write(plain, 1, 9);
        out.write(Arrays.copyOfRange(plain, 10, plain.length));
        out.close();
        out.close(); // a second close is harmless

        byte[] disk = Files.readAllBytes(file.toPath());
        assertFalse(Arrays.equals(plain, disk));
        assertFalse(new String(disk, "ISO-8859-1").contains("cache content"));

        SecurityFileInputStream in = new SecurityFileInputStream(file.getPath());
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        back.write(in.read());
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf, 0, buf.length)) != -1) {
            back.write(buf, 0, n);
        }
        assertEquals(-1, in.read());
        in.close();
        assertArrayEquals(plain, back.toByteArray());

        // The same content written again is stored differently (random per-file header).
        File again = new File(context.getCacheDir(), "again.bin");
        SecurityFileOutputStream out2 = new SecurityFileOutputStream(again.getPath());
        out2.write(plain);
        out2.close();
        assertFalse(Arrays.equals(disk, Files.readAllBytes(again.toPath())));
    }

    @Test
    public void secureStreamsRejectMissingAndForeignFilesAndUseAfterClose() throws Exception {
        YTSafe.init(context, true);
        File missing = new File(context.getCacheDir(), "missing.bin");
        try {
            new SecurityFileInputStream(missing.getPath());
            fail();
        } catch (FileNotFoundException expected) {
        }

        File plainFile = new File(context.getCacheDir(), "plain.txt");
        FileOutputStream fos = new FileOutputStream(plainFile);
        fos.write("just plain text, not a secure file".getBytes("UTF-8"));
        fos.close();
        try {
            new SecurityFileInputStream(plainFile.getPath());
            fail();
        } catch (IOException expected) {
            assertFalse(expected instanceof FileNotFoundException);
        }

        File empty = new File(context.getCacheDir(), "empty.bin");
        new SecurityFileOutputStream(empty.getPath()).close();
        InputStream in = new SecurityFileInputStream(empty.getPath());
        assertEquals(-1, in.read(new byte[8]));
        in.close();
        try {
            in.read();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void encryptedAssetFailsLikeAMissingAsset() throws Exception {
        // No decoder for the owner's encrypted assets: callers get what a missing asset gives.
        try {
            new AssetFileInputStream(context, "bankPageQuery.txt");
            fail();
        } catch (FileNotFoundException expected) {
            assertTrue(expected.getMessage().contains("bankPageQuery.txt"));
        }
    }
}
