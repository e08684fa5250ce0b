/*
 * Keeps the app's dynamic menus, the role-group filter for them, the user's favourite and home
 * menus, and keyword search history in a local SQLCipher database reached through the DBHelper
 * singleton. Each method opens the database through DBHelper and either writes rows with
 * ContentValues or runs a query and copies each result row into a DynamicMenuVo. The only state
 * held in the object is a list of group filters, which addMenuGroupFilter and clearMenuGroupFilter
 * set and which queryMenusByPid and queryDefaultFavorMenus turn into extra LIKE conditions on
 * MENU_IN_GROUPS. Bulk writes run inside a transaction, so a failure part-way rolls that batch
 * back, while most single-row writes and deletes ignore their exceptions.
 */
package com.brinevik.mbank.app.utils.menu;

import android.content.ContentValues;

import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.android.sqlite.DBHelper;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuList;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.mbank.app.utils.menu.entity.MenuVoList;
import com.brinevik.utils.StringTools;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DynamicMenuDao {
	/**
	 * Log tag used by the per-row debug output in addMenuList and addFavorMenuList.
	 */
	private static final String TAG = "DynamicMenuDao";
	
	/**
	 * Group ids that the filtered queries must match; it starts empty and, because
	 * addMenuGroupFilter clears it before adding, holds at most one id at a time.
	 */
	private List<String> menuGroupFilters = new ArrayList<String>();
	
	/**
	 * Builds a parenthesised OR of LIKE tests on the given column, with one placeholder per
	 * filter, or a single placeholder when there are no filters. With filters [A, B] it yields
	 * "((MENU_IN_GROUPS like ?)or (MENU_IN_GROUPS like ?))"; with none it yields "((MENU_IN_GROUPS
	 * like ?))". The result is never empty, and its placeholder count must match the size of the
	 * list from getMenuGroupFilterArgs.
	 */
	private String getMenuGroupFilterSQL(String menuGroupColumnName) {
		String sql = "(";
		
		if (menuGroupFilters != null && menuGroupFilters.size() != 0) {
			for (int i = 0; i < menuGroupFilters.size(); i++) {
				String filter = menuGroupFilters.get(i);
				if (i == 0) {
					sql += "("+ menuGroupColumnName +" like ?)";
				}
				else {
					sql += "or ("+ menuGroupColumnName +" like ?)";
				}
			}
		}
		else {
			// Replaces the opening "(" rather than appending, so the closing ")" added below
			// balances it.
			sql = "((" + menuGroupColumnName + " like ?)";
		}
		sql += ")";
		
		return sql;
	}
	
	/**
	 * Builds the bound values for the clause above, in the same order and count, wrapping each id
	 * in % so it matches anywhere inside the column text; for filter "G1" the argument is "%G1%".
	 */
	private List<String> getMenuGroupFilterArgs() {
		List<String> args = new ArrayList<String>();
		if (menuGroupFilters != null && menuGroupFilters.size() != 0) {
			for (String filter : menuGroupFilters) {
				args.add("%" + filter + "%");
			}
		}
		else {
			// With no filters set, the single placeholder is bound to the group id from the first
			// TMenuGroup row, read by queryDefaultMenuGroup.
			args.add("%" + this.queryDefaultMenuGroup() + "%");
		}
		return args;
	}
	
	/**
	 * 添加查询的角色条件
	 * @param groupId
	 */
	public void addMenuGroupFilter(String groupId) {
		// Clearing first means a later call replaces the filter instead of adding a second OR
		// branch.
		menuGroupFilters.clear();
		menuGroupFilters.add(groupId);
	}
	
	/**
	 * 清空查询的角色条件
	 */
	public void clearMenuGroupFilter() {
		menuGroupFilters.clear();
	}
	

	/**
	 * 清空数据表
	 */
	public void deleteAllMenus() {
		// Clears the menu, menu-group, favourite and home-menu tables in one transaction; search
		// history and TEditFavorMenu rows are left in place.
		SQLiteDatabase db = DBHelper.getInstance().open();
		try {
			db.beginTransaction();
			String tableName = "TDynamicMenu";
			db.delete(tableName, null, null);
			db.delete("TMenuGroup", null, null);
			db.delete("TCustomFavorMenu", null, null);
			db.delete("TCustomHomeMenu", null, null);
			// Reached only if all four deletes succeed; otherwise endTransaction in the finally
			// block rolls back every delete, so the tables are cleared together or not at all.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logs.d("", e.getMessage());
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * 批量添加菜单
	 * @param menuVoList
	 */
	public void addMenu(MenuVoList menuVoList) {
		// Stores each group in the response by casting it to DynamicMenuList and passing its own
		// menu class along; each group is written in a separate transaction, so a failure in one
		// group does not undo groups already stored.
		for ( int i = 0 ; i < menuVoList.getDataList().size(); i++)
		{
			if(menuVoList.getDataList().get(i) != null && menuVoList.getDataList().size() > 0) {
				addMenuList((DynamicMenuList) menuVoList.getDataList().get(i),((DynamicMenuList) menuVoList.getDataList().get(i)).getMenuClass());
			}
		}
	}

	/**
	 * 添加一组菜单
	 * @param menuVoList
	 * @param menuClass
	 */
	public void addMenuList(DynamicMenuList menuVoList, String menuClass) {
		// Writes one TMenuGroup row mapping menuClass to the list's group id, then one
		// TDynamicMenu row per item with a non-null menu id, all inside a single transaction.
		SQLiteDatabase db = DBHelper.getInstance().open();
		try{
			// If any insert throws, setTransactionSuccessful is skipped and the group row and
			// every menu row from this call are rolled back together.
			db.beginTransaction();
			String tableName = "TDynamicMenu";
			ContentValues cv = new ContentValues();
			cv.put("ID",menuClass);
			cv.put("GROUP_ID",menuVoList.getMenuGroup());
			db.insert("TMenuGroup", null, cv);
			Logs.e("menu_group" ,cv.toString());
			for(DynamicMenuVo vo: menuVoList.getDataList()){
				Logs.d(TAG, "-->menu:"+vo);
				// Items with no menu id are skipped entirely and never reach the table.
				if(vo.getMenuId() != null){
					ContentValues values = new ContentValues();
					values.put("MENU_ID", vo.getMenuId());
					// Null fields are left out of the ContentValues, so those columns take
					// whatever the table gives by default instead of being set to null explicitly.
					if(vo.getMenuName() != null){
						values.put("MENU_NAME", vo.getMenuName());
					}
					if(vo.getMenuUrl() != null){
						values.put("MENU_URL", vo.getMenuUrl());
					}
					if(vo.getMenuSort() != null){
						values.put("MENU_SORT", vo.getMenuSort());
					}
					if(vo.getMenuIconPath() != null){
						values.put("MENU_ICON_PATH", vo.getMenuIconPath());
					}
					if(vo.getHasChild() != null){
						// HAS_CHILD, IS_NEED_LOGIN and MENU_CLAZZ are stored upper-cased, so a
						// menu class of "home" is saved as "HOME"; lookups that compare MENU_CLAZZ
						// with "=" must pass the upper-case form.
						values.put("HAS_CHILD", vo.getHasChild().toUpperCase());
					}
					if(vo.getIsNeedLogin() != null){
						values.put("IS_NEED_LOGIN", vo.getIsNeedLogin().toUpperCase());
					}

					if(vo.getMenuClazz() != null){
						values.put("MENU_CLAZZ", vo.getMenuClazz().toUpperCase());
					}
					db.insert(tableName, null, values);
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}

	}

	/**
	 * 查询默认菜单组
	 * @return
	 */
	public String queryDefaultMenuGroup() {
		// Returns the GROUP_ID of the first row the TMenuGroup query yields, or the empty string
		// when the table is empty or the query throws.
		String groupId = "";
		Cursor cursor = null;
		try{
			String sql = "select * from TMenuGroup";
			SQLiteDatabase db = DBHelper.getInstance().open();
			cursor = db.rawQuery(sql, null);
			// Only the first row is read; with several groups stored, which one comes first
			// depends on SQLite's row order for an unsorted select.
			if (cursor != null && cursor.moveToNext()){
				groupId = cursor.getString(cursor.getColumnIndex("GROUP_ID"));
			}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return groupId;
	}

	/**
	 * 查询父菜单下的子菜单
	 * @param pid
	 * @return
	 */
	public List<DynamicMenuVo> queryMenusByPid(String pid){
		List<DynamicMenuVo> list = new ArrayList<DynamicMenuVo>();
		SQLiteDatabase db = DBHelper.getInstance().open();
		String groupSQL = getMenuGroupFilterSQL("MENU_IN_GROUPS");
		String sql = "select * from TDynamicMenu where PAR_MENU_ID = ?";
		List<String> args = new ArrayList<String>();
		args.add(pid);
		// getMenuGroupFilterSQL never returns an empty string, so this branch runs on every call
		// and the group condition is always appended; the arguments list then holds pid first,
		// followed by one value per group placeholder.
		if(!StringTools.isEmpty(groupSQL)){
			sql = "select * from TDynamicMenu where PAR_MENU_ID = ? and " + groupSQL;
			args.addAll(getMenuGroupFilterArgs());
		}
		// The argument list is turned into an array in the same order as the placeholders:
		// PAR_MENU_ID first, then the group LIKE values.
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
		if(cursor == null){
			return list;
		}
		// Each row is copied into a fresh DynamicMenuVo column by column; a column missing from
		// the table would make getColumnIndex return -1 and the read fail.
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setParMenuId(cursor.getString(cursor.getColumnIndex("PAR_MENU_ID")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setMenuDesc(cursor.getString(cursor.getColumnIndex("MENU_DESC")));
			vo.setMenuClazz(cursor.getString(cursor.getColumnIndex("MENU_CLAZZ")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			vo.setFuncDoWay(cursor.getString(cursor.getColumnIndex("FUNC_DO_WAY")));
			vo.setMenuInGroups(cursor.getString(cursor.getColumnIndex("MENU_IN_GROUPS")));
			vo.setIsFavDefault(cursor.getString(cursor.getColumnIndex("IS_FAV_DEFAULT")));
			vo.setMenuLvl(cursor.getString(cursor.getColumnIndex("MENU_LVL")));
			vo.setIsNeedVerify(cursor.getString(cursor.getColumnIndex("IS_NEED_VERIFY")));
			list.add(vo);
		}
		// The cursor is closed through DBHelper only after the loop finishes normally.
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}

	/**
	 * 查询所有菜单
	 * @return
	 */
	public List<DynamicMenuVo> queryAllMenus(){
		List<DynamicMenuVo> list = new ArrayList<DynamicMenuVo>();
		SQLiteDatabase db = DBHelper.getInstance().open();
		String sql = "select * from TDynamicMenu";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setParMenuId(cursor.getString(cursor.getColumnIndex("PAR_MENU_ID")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setMenuDesc(cursor.getString(cursor.getColumnIndex("MENU_DESC")));
			vo.setMenuClazz(cursor.getString(cursor.getColumnIndex("MENU_CLAZZ")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			vo.setFuncDoWay(cursor.getString(cursor.getColumnIndex("FUNC_DO_WAY")));
			vo.setMenuInGroups(cursor.getString(cursor.getColumnIndex("MENU_IN_GROUPS")));
			vo.setIsFavDefault(cursor.getString(cursor.getColumnIndex("IS_FAV_DEFAULT")));
			vo.setMenuLvl(cursor.getString(cursor.getColumnIndex("MENU_LVL")));
			vo.setIsNeedVerify(cursor.getString(cursor.getColumnIndex("IS_NEED_VERIFY")));
			list.add(vo);
		}
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}
	
	/**
	 * 根据关键字查询菜单
	 * @param keyword
	 * @return
	 */
	public List<DynamicMenuVo> queryMenusByKeyword(String keyword){
		List<DynamicMenuVo> list = new ArrayList<DynamicMenuVo>();
		SQLiteDatabase db = DBHelper.getInstance().open();
		String sql = "select * from TDynamicMenu where (MENU_NAME like ? or MENU_DESC like ?)";
		Cursor cursor = db.rawQuery(sql, new String[]{"%" + keyword + "%", "%" + keyword + "%"});
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setParMenuId(cursor.getString(cursor.getColumnIndex("PAR_MENU_ID")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setMenuDesc(cursor.getString(cursor.getColumnIndex("MENU_DESC")));
			vo.setMenuClazz(cursor.getString(cursor.getColumnIndex("MENU_CLAZZ")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			vo.setFuncDoWay(cursor.getString(cursor.getColumnIndex("FUNC_DO_WAY")));
			vo.setMenuInGroups(cursor.getString(cursor.getColumnIndex("MENU_IN_GROUPS")));
			vo.setIsFavDefault(cursor.getString(cursor.getColumnIndex("IS_FAV_DEFAULT")));
			vo.setMenuLvl(cursor.getString(cursor.getColumnIndex("MENU_LVL")));
			vo.setIsNeedVerify(cursor.getString(cursor.getColumnIndex("IS_NEED_VERIFY")));
			list.add(vo);
		}
		DBHelper.getInstance().closeCursor(cursor);
		
		// Every search is recorded in history after the cursor is closed, including searches that
		// found nothing.
		addHistoryKeyword(keyword);
		
		return list;
	}
	
	/**
	 * 添加搜索历史记录
	 * @param keyword
	 */
	private void addHistoryKeyword(String keyword) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db  = DBHelper.getInstance().open();
			String sql = "select * from TSearchHistory where KEYWORD = ?";
			cursor = db.rawQuery(sql, new String[]{keyword});
			
			if(cursor == null){
				return;
			}
			// A row already exists, so its current AMOUNT is read from the first match and written
			// back plus one.
			if(cursor.getCount() > 0){
				
				cursor.moveToFirst();
				int amount = cursor.getInt(cursor.getColumnIndex("AMOUNT"));
				amount++;
				sql = "update TSearchHistory set AMOUNT = ? where KEYWORD = ?";
				db.execSQL(sql, new Object[]{amount, keyword});
			}
			else {
				sql = "insert into TSearchHistory(KEYWORD, AMOUNT) values(?, ?)";
				db.execSQL(sql, new Object[]{keyword, 1});
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				DBHelper.getInstance().closeCursor(cursor);
			}
		}
	}
	
	/**
	 * 获取历史搜索记录
	 * @return
	 */
	public List<String> queryHistoryKeywords() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try{
			String sql = "select * from TSearchHistory order by AMOUNT desc";
			cursor = DBHelper.getInstance().open().rawQuery(sql, null);
			
			if(cursor == null){
				return null;
			}
			
			while(cursor.moveToNext()){
				String keyword = cursor.getString(cursor.getColumnIndex("KEYWORD"));
				list.add(keyword);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				DBHelper.getInstance().closeCursor(cursor);
			}
		}
		return list;
	}
	
	/**
	 * 清空历史搜索记录
	 */
	public void clearHistoryKeywords() {
		// A single delete wrapped in a transaction, so it commits only when the delete does not
		// throw.
		SQLiteDatabase db = DBHelper.getInstance().open();
		try{
			db.beginTransaction();
			db.delete("TSearchHistory", null, null);
			db.setTransactionSuccessful();
		}catch (Exception e){
			Logs.d("", e.getMessage());
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据菜单ID，获取菜单对象
	 * @param menuId
	 * @return
	 */
	public DynamicMenuVo getMenuById(String menuId){
		
		DynamicMenuVo vo = new DynamicMenuVo();
		SQLiteDatabase db = DBHelper.getInstance().open();
		String sql = "select * from TDynamicMenu where MENU_ID = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{menuId});
		if(cursor == null){
			return null;
		}
		// Only the first matching row is read, so if MENU_ID is repeated the later rows are
		// ignored.
		if(cursor.moveToNext()){
			
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setParMenuId(cursor.getString(cursor.getColumnIndex("PAR_MENU_ID")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setMenuDesc(cursor.getString(cursor.getColumnIndex("MENU_DESC")));
			vo.setMenuClazz(cursor.getString(cursor.getColumnIndex("MENU_CLAZZ")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			vo.setFuncDoWay(cursor.getString(cursor.getColumnIndex("FUNC_DO_WAY")));
			vo.setMenuInGroups(cursor.getString(cursor.getColumnIndex("MENU_IN_GROUPS")));
			vo.setIsFavDefault(cursor.getString(cursor.getColumnIndex("IS_FAV_DEFAULT")));
			vo.setMenuLvl(cursor.getString(cursor.getColumnIndex("MENU_LVL")));
			vo.setIsNeedVerify(cursor.getString(cursor.getColumnIndex("IS_NEED_VERIFY")));
		}
		DBHelper.getInstance().closeCursor(cursor);
		return vo;
	}
	
	/**
	 * 查询可添加的常用菜单
	 * @return
	 */
	public List<DynamicMenuVo> queryCanAddFavorMenus(){
		List<DynamicMenuVo> list = new ArrayList<DynamicMenuVo>();
		SQLiteDatabase db = DBHelper.getInstance().open();
		String sql = "select a.* from TDynamicMenu a where a.menu_id not in (select b.MENU_ID from TCustomFavorMenu b) and a.IS_FAV_DEFAULT = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{"N"});
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setParMenuId(cursor.getString(cursor.getColumnIndex("PAR_MENU_ID")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setMenuDesc(cursor.getString(cursor.getColumnIndex("MENU_DESC")));
			vo.setMenuClazz(cursor.getString(cursor.getColumnIndex("MENU_CLAZZ")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			vo.setFuncDoWay(cursor.getString(cursor.getColumnIndex("FUNC_DO_WAY")));
			vo.setMenuInGroups(cursor.getString(cursor.getColumnIndex("MENU_IN_GROUPS")));
			vo.setIsFavDefault(cursor.getString(cursor.getColumnIndex("IS_FAV_DEFAULT")));
			vo.setMenuLvl(cursor.getString(cursor.getColumnIndex("MENU_LVL")));
			vo.setIsNeedVerify(cursor.getString(cursor.getColumnIndex("IS_NEED_VERIFY")));
			list.add(vo);
		}
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}
	
	/**
	 * 用户编辑状态的菜单查询
	 * @param userId
	 * @return
	 */
	public List<DynamicMenuVo> queryEditFavorMunus(String userId){
		List<DynamicMenuVo> list = new ArrayList<DynamicMenuVo>();
		SQLiteDatabase db = DBHelper.getInstance().open();
		// The outer condition b.USER_ID = ? drops every menu without a matching edit row, so only
		// joined menus come back; userId is bound twice, once for the subquery and once for that
		// condition. COLLECT_MENU_ID and order_num are selected but not copied into the result.
		String sql = "select a.* , b.COLLECT_MENU_ID, b.order_num from TDynamicMenu a left join ( select COLLECT_MENU_ID ,ORDER_NUM, USER_ID from TEditFavorMenu where USER_ID = ?) b on a.MENU_ID = b.COLLECT_MENU_ID where b.USER_ID = ? order by b.ORDER_NUM";
		Cursor cursor = db.rawQuery(sql, new String[]{userId, userId});
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setParMenuId(cursor.getString(cursor.getColumnIndex("PAR_MENU_ID")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setMenuDesc(cursor.getString(cursor.getColumnIndex("MENU_DESC")));
			vo.setMenuClazz(cursor.getString(cursor.getColumnIndex("MENU_CLAZZ")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			vo.setFuncDoWay(cursor.getString(cursor.getColumnIndex("FUNC_DO_WAY")));
			vo.setMenuInGroups(cursor.getString(cursor.getColumnIndex("MENU_IN_GROUPS")));
			vo.setIsFavDefault(cursor.getString(cursor.getColumnIndex("IS_FAV_DEFAULT")));
			vo.setMenuLvl(cursor.getString(cursor.getColumnIndex("MENU_LVL")));
			vo.setIsNeedVerify(cursor.getString(cursor.getColumnIndex("IS_NEED_VERIFY")));
			list.add(vo);
		}
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}
		
	/**
	 * 默认可以添加到常用菜单中的菜单
	 * @return
	 */
	public List<DynamicMenuVo> queryDefaultFavorMenus(String menuClazz){
		List<DynamicMenuVo> list = new ArrayList<DynamicMenuVo>();
		SQLiteDatabase db = DBHelper.getInstance().open();
		
		String groupSQL = getMenuGroupFilterSQL("MENU_IN_GROUPS");
		
		String sql = "select * from TDynamicMenu where IS_FAV_DEFAULT = ? and MENU_CLAZZ = ?";
		List<String> args = new ArrayList<String>();
		// Arguments are added in placeholder order: "Y", the class, then one value per group
		// filter from getMenuGroupFilterArgs.
		args.add("Y");
		args.add(menuClazz);
		if(!StringTools.isEmpty(groupSQL)){
			sql = "select * from TDynamicMenu where IS_FAV_DEFAULT = ? and MENU_CLAZZ = ? and " + groupSQL;
			args.addAll(getMenuGroupFilterArgs());
		}
		
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setParMenuId(cursor.getString(cursor.getColumnIndex("PAR_MENU_ID")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setMenuDesc(cursor.getString(cursor.getColumnIndex("MENU_DESC")));
			vo.setMenuClazz(cursor.getString(cursor.getColumnIndex("MENU_CLAZZ")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			vo.setFuncDoWay(cursor.getString(cursor.getColumnIndex("FUNC_DO_WAY")));
			vo.setMenuInGroups(cursor.getString(cursor.getColumnIndex("MENU_IN_GROUPS")));
			vo.setIsFavDefault(cursor.getString(cursor.getColumnIndex("IS_FAV_DEFAULT")));
			vo.setMenuLvl(cursor.getString(cursor.getColumnIndex("MENU_LVL")));
			vo.setIsNeedVerify(cursor.getString(cursor.getColumnIndex("IS_NEED_VERIFY")));
			list.add(vo);
		}
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}
	
	/**
	 * 根据角色获取角色的权限菜单
	 * @param groupId
	 * @return
	 */
	public List<DynamicMenuVo> queryMenusByRoleId(String groupId){
		List<DynamicMenuVo> list = new ArrayList<DynamicMenuVo>();
		String sql = "select b.* from TMenuGroup a, TDynamicMenu b where a.MENU_ID = b.MENU_ID and a.GROUP_ID = ?";
		Cursor cursor = DBHelper.getInstance().open().rawQuery(sql, new String[]{groupId});
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			
			vo.setParMenuId(cursor.getString(cursor.getColumnIndex("PAR_MENU_ID")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setMenuDesc(cursor.getString(cursor.getColumnIndex("MENU_DESC")));
			vo.setMenuClazz(cursor.getString(cursor.getColumnIndex("MENU_CLAZZ")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			vo.setFuncDoWay(cursor.getString(cursor.getColumnIndex("FUNC_DO_WAY")));
			vo.setMenuInGroups(cursor.getString(cursor.getColumnIndex("MENU_IN_GROUPS")));
			vo.setIsFavDefault(cursor.getString(cursor.getColumnIndex("IS_FAV_DEFAULT")));
			vo.setMenuLvl(cursor.getString(cursor.getColumnIndex("MENU_LVL")));
			vo.setIsNeedVerify(cursor.getString(cursor.getColumnIndex("IS_NEED_VERIFY")));
			list.add(vo);
		}
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}
	
	/**
	 * 查询首页自定义菜单
	 * @return
	 */
	public List<DynamicMenuVo> queryCustomHomeMenus(){
		List<DynamicMenuVo> list = new ArrayList<DynamicMenuVo>();
		String sql = "select * from TCustomHomeMenu";
		Cursor cursor = DBHelper.getInstance().open().rawQuery(sql, null);
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			list.add(vo);
		}
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}
	/**
	 * 根据菜单分类查询菜单
	 * @param menuClass
	 * @return
	 */
	public List<DynamicMenuVo> queryGroupMenus(String menuClass){
		List<DynamicMenuVo> list = new ArrayList<>();
		String sql = "select * from TDynamicMenu where MENU_CLAZZ = ?";
		Cursor cursor = DBHelper.getInstance().open().rawQuery(sql, new String[]{menuClass});
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuVo vo = new DynamicMenuVo();
			vo.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
			vo.setMenuName(cursor.getString(cursor.getColumnIndex("MENU_NAME")));
			vo.setMenuUrl(cursor.getString(cursor.getColumnIndex("MENU_URL")));
			vo.setMenuSort(cursor.getString(cursor.getColumnIndex("MENU_SORT")));
			vo.setMenuIconPath(cursor.getString(cursor.getColumnIndex("MENU_ICON_PATH")));
			vo.setHasChild(cursor.getString(cursor.getColumnIndex("HAS_CHILD")));
			vo.setIsNeedLogin(cursor.getString(cursor.getColumnIndex("IS_NEED_LOGIN")));
			list.add(vo);
		}
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}

	/**
	 * 查询菜单分类及group_id
	 * @return
	 */
	public List<DynamicMenuList> getGroupnameAndGroupid(){
		List<DynamicMenuList> list = new ArrayList<>();
		String sql = "select * from TMenuGroup";
		Cursor cursor = DBHelper.getInstance().open().rawQuery(sql, null);
		if(cursor == null){
			return list;
		}
		while(cursor.moveToNext()){
			DynamicMenuList groupMenuList = new DynamicMenuList();
			groupMenuList.setMenuClass(cursor.getString(cursor.getColumnIndex("ID")));
			groupMenuList.setMenuGroup(cursor.getString(cursor.getColumnIndex("GROUP_ID")));
			list.add(groupMenuList);
		}
		DBHelper.getInstance().closeCursor(cursor);
		return list;
	}
	
	/**
	 * 添加常用菜单<br />
	 * @param vo
	 */
	public void addFavorMenu(DynamicMenuVo vo) {
		// Menus marked "Y" or "00" are skipped and never stored; getIsFavDefault must be non-null,
		// since equals is called on it.
		if(vo.getIsFavDefault().equals("Y") || vo.getIsFavDefault().equals("00")){
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getInstance().open();
			ContentValues cv = new ContentValues();
			cv.put("MENU_ID", vo.getMenuId());
			// A single insert outside any transaction; an SQLException from it is caught and
			// ignored, so the caller gets no sign that the row was not stored.
			db.insert("TCustomFavorMenu", null, cv);
		}catch (SQLException e){
		}
	}
	
	/**
	 * 批量添加首页菜单<br />
	 * @param list
	 */
	public void addFavorMenuList(List<DynamicMenuVo> list) {
		SQLiteDatabase db = DBHelper.getInstance().open();
		try{
			db.beginTransaction();
			String tableName = "TCustomHomeMenu";
			for(DynamicMenuVo vo: list){
				ContentValues values = new ContentValues();
				Logs.d(TAG, "-->menufavo:"+vo);
				// MENU_ID is put even when null, unlike the other fields, which are left out when
				// null.
				values.put("MENU_ID", vo.getMenuId());
				if(vo.getMenuName() != null){
					values.put("MENU_NAME", vo.getMenuName());
				}
				if(vo.getMenuUrl() != null){
					values.put("MENU_URL", vo.getMenuUrl());
				}
				if(vo.getMenuSort() != null){
					values.put("MENU_SORT", vo.getMenuSort());
				}
				if(vo.getMenuIconPath() != null){
					values.put("MENU_ICON_PATH", vo.getMenuIconPath());
				}
				if(vo.getHasChild() != null){
					// HAS_CHILD, IS_NEED_LOGIN and FUNC_DO_WAY are upper-cased in the same way
					// addMenuList does.
					values.put("HAS_CHILD", vo.getHasChild().toUpperCase());
				}
				if(vo.getIsNeedLogin() != null){
					values.put("IS_NEED_LOGIN", vo.getIsNeedLogin().toUpperCase());
				}
				if(vo.getFuncDoWay() != null){
					values.put("FUNC_DO_WAY", vo.getFuncDoWay().toUpperCase());
				}
				
				db.insert(tableName, null, values);
			}

			// Any exception in the loop skips this call, so endTransaction rolls back the whole
			// batch; the exception itself is ignored.
			db.setTransactionSuccessful();
		}catch (Exception e){
		}finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * 清空常用菜单表<br />
	 */
	public void deleteAllCustomFavorMenus() {
		// Removes every favourite, so afterwards queryCanAddFavorMenus again returns every menu
		// with IS_FAV_DEFAULT "N"; exceptions are ignored.
		try {
			SQLiteDatabase db = DBHelper.getInstance().open();
			String tableName = "TCustomFavorMenu";
			db.delete(tableName, null, null);
		}catch (Exception e){

		}
	}
	
	/**
	 * 删除某一条常用菜单<br />
	 * @param vo
	 */
	public void deleteCustomFavorMenu(DynamicMenuVo vo) {
		try {
			SQLiteDatabase db = DBHelper.getInstance().open();
			String tableName = "TCustomFavorMenu";
			// Deletes by menu id only, so every favourite row with that id is removed.
			db.delete(tableName, "MENU_ID=?", new String[]{vo.getMenuId()});
		}catch (Exception e){

		}
	}
	
	/**
	 * 添加一条编辑状态下的常用菜单
	 * @param vo
	 */
	public void addEditFavorMenu(DynamicMenuVo vo, int index, String userId) {
		if(vo == null){
			return;
		}
		SQLiteDatabase db;
		try {
			db = DBHelper.getInstance().open();
			String tableName = "TEditFavorMenu";
			ContentValues cv = new ContentValues();
			cv.put("COLLECT_MENU_ID", vo.getMenuId());
			cv.put("USER_ID", userId);
			cv.put("ORDER_NUM", index);
			// Each call inserts one new row and does not look for an existing row for the same
			// menu and user.
			db.insert(tableName, null, cv);
		}catch (SQLException e){

		}
	}
	
	/**
	 * 删除用户编辑状态下的常用菜单<br />
	 */
	public void deleteEditFavorMenu(String userId) {
		try {
			SQLiteDatabase db = DBHelper.getInstance().open();
			String tableName = "TEditFavorMenu";
			db.delete(tableName, "USER_ID=?", new String[]{userId});
		}catch (Exception e){

		}
	}
	

}
