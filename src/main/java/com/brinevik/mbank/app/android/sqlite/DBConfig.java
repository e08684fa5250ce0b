/*
 * Immutable database settings (context, name, version, create SQL) built through the nested
 * Builder. build copies the builder's values, so later builder changes do not affect a config that
 * has already been built.
 */
package com.brinevik.mbank.app.android.sqlite;

import android.content.Context;

/**
 * 数据库配置：数据库名称、版本和建表语句
 */
public class DBConfig {

    private final Context context;
    private final String dbName;
    private final int dbVersion;
    private final String dbSQL;

    private DBConfig(Builder builder) {
        this.context = builder.context;
        this.dbName = builder.dbName;
        this.dbVersion = builder.dbVersion;
        this.dbSQL = builder.dbSQL;
    }

    public Context getContext() {
        return context;
    }

    public String getDBName() {
        return dbName;
    }

    public int getDBVersion() {
        return dbVersion;
    }

    /** Create statements joined with ";" */
    public String getDBSQL() {
        return dbSQL;
    }

    public static class Builder {
        private final Context context;
        private String dbName;
        /**
         * The version is 1 unless setDBVersion is called; the name and SQL stay null if never set.
         */
        private int dbVersion = 1;
        private String dbSQL;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDBName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public Builder setDBVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public Builder setDBSQL(String dbSQL) {
            this.dbSQL = dbSQL;
            return this;
        }

        /**
         * Each call creates a separate config from the builder's current values.
         */
        public DBConfig build() {
            return new DBConfig(this);
        }
    }
}
