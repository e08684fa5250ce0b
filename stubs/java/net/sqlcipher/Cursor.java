/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries are built for
 * Android only and do not load on the JVM. This replacement hands every call on to
 * android.database.sqlite; databases are NOT encrypted.
 */
package net.sqlcipher;

/**
 * Cursor returned by {@link net.sqlcipher.database.SQLiteDatabase#rawQuery}; the plain Android
 * cursor contract.
 */
public interface Cursor extends android.database.Cursor {
}
