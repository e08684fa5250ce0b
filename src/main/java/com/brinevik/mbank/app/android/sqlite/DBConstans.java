/*
 * Holds the database name and version, and builds one string of six CREATE TABLE statements
 * separated by ";". This matches the format DBConfig.getDBSQL describes for its SQL.
 */
package com.brinevik.mbank.app.android.sqlite;

/**
 * 数据库常量：名称、版本和建表语句（菜单数据，见 DynamicMenuDao）
 */
public class DBConstans {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "YTMBank.db";

    /**
     * 建表语句，多条语句以 ";" 分隔
     */
    public static String createSQL() {
        // The string is built anew by concatenation on each call.
        String sql = "";
        // 动态菜单（MENU_CLAZZ 为菜单分类，同一菜单可出现在多个分类中）
        sql += "CREATE TABLE TDynamicMenu(MENU_ID TEXT, MENU_NAME TEXT, PAR_MENU_ID TEXT, MENU_URL TEXT,"
                + " MENU_SORT TEXT, MENU_ICON_PATH TEXT, HAS_CHILD TEXT, MENU_DESC TEXT, MENU_CLAZZ TEXT,"
                + " IS_NEED_LOGIN TEXT, IS_NEED_VERIFY TEXT, FUNC_DO_WAY TEXT, MENU_IN_GROUPS TEXT,"
                + " IS_FAV_DEFAULT TEXT, MENU_LVL TEXT)";
        sql += ";";
        // 菜单分类（ID 为菜单分类，GROUP_ID 为菜单组）
        sql += "CREATE TABLE TMenuGroup(ID TEXT, GROUP_ID TEXT, MENU_ID TEXT)";
        sql += ";";
        // 常用菜单
        sql += "CREATE TABLE TCustomFavorMenu(MENU_ID TEXT)";
        sql += ";";
        // 首页菜单
        sql += "CREATE TABLE TCustomHomeMenu(MENU_ID TEXT, MENU_NAME TEXT, MENU_URL TEXT, MENU_SORT TEXT,"
                + " MENU_ICON_PATH TEXT, HAS_CHILD TEXT, IS_NEED_LOGIN TEXT, FUNC_DO_WAY TEXT)";
        sql += ";";
        // 用户编辑状态的常用菜单
        sql += "CREATE TABLE TEditFavorMenu(COLLECT_MENU_ID TEXT, USER_ID TEXT, ORDER_NUM INTEGER)";
        sql += ";";
        // 搜索历史
        sql += "CREATE TABLE TSearchHistory(KEYWORD TEXT PRIMARY KEY, AMOUNT INTEGER)";
        // The string ends without a ";" after the last statement.
        return sql;
    }
}
