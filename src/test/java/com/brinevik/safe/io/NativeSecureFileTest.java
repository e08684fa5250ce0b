package com.brinevik.safe.io;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brinevik.safe.YTSafe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * libyt_safe: the error paths of the app's encrypted file streams.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSecureFileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secureStreamsRejectMissingAndForeignFilesAndUseAfterClose() throws Exception {
        YTSafe.init(context, true);
        File missing = new File(context.getCacheDir(), "missing.bin");
        try {
            // A missing file fails at construction with FileNotFoundException.
            new SecurityFileInputStream(missing.getPath());
            fail();
        } catch (FileNotFoundException expected) {
        }

        File plainFile = new File(context.getCacheDir(), "plain.txt");
        FileOutputStream fos = new FileOutputStream(plainFile);
        fos.write("just plain text, not a secure file".getBytes("UTF-8"));
        fos.close();
        try {
            // A file that exists but is not in the secure format throws an IOException other than
            // FileNotFoundException. Callers can therefore tell a missing file from an unreadable
            // one.
            new SecurityFileInputStream(plainFile.getPath());
            fail();
        } catch (IOException expected) {
            assertFalse(expected instanceof FileNotFoundException);
        }

        File empty = new File(context.getCacheDir(), "empty.bin");
        // A secure file closed without any writes is still valid. Reading it gives end of stream
        // (-1) at once.
        new SecurityFileOutputStream(empty.getPath()).close();
        InputStream in = new SecurityFileInputStream(empty.getPath());
        assertEquals(-1, in.read(new byte[8]));
        in.close();
        try {
            // A read after close throws instead of returning -1.
            in.read();
            fail();
        } catch (IOException expected) {
        }
    }
}
