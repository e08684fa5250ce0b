/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries are built for
 * Android only and do not load on the JVM. This replacement hands every call on to
 * android.database.sqlite; databases are NOT encrypted.
 */
package net.sqlcipher;

/**
 * Thrown when SQL fails to parse or run. The stand-in re-throws android.database.SQLException
 * as this type, so callers that catch it see the same failures as with SQLCipher.
 */
public class SQLException extends RuntimeException {

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
