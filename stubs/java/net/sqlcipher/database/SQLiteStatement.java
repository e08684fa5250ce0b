/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries are built for
 * Android only and do not load on the JVM. This replacement hands every call on to
 * android.database.sqlite; databases are NOT encrypted.
 */
package net.sqlcipher.database;

/**
 * Pre-compiled statement, wrapping an android.database.sqlite.SQLiteStatement. Bind indexes
 * start at 1.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public void close() {
        statement.close();
    }
}
