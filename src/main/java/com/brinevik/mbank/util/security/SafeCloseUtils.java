package com.brinevik.mbank.util.security;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams quietly: null is ignored and a failure to close is swallowed.
 */
public class SafeCloseUtils {

    public static void close(Closeable closeable) {
        // This lets callers close in finally even when opening failed and the stream stayed null.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing more can be done with a stream that fails to close
        } catch (RuntimeException e) {
            // some platform streams throw unchecked exceptions on a second close
        }
    }
}
