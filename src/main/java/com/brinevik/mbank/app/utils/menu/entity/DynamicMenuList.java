/*
 * Holds one menu group as Gson maps it from JSON: a class code, a group name and the DynamicMenuVo
 * entries that belong to the group. The role constants are plain string codes, and nothing in this
 * class reads them.
 */
package com.brinevik.mbank.app.utils.menu.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

public class DynamicMenuList extends YTBaseVo {

	public static final String ROLE_ONE = "0";
	public static final String ROLE_TWO = "1";
	public static final String ROLE_THREE = "2";

	/**
	 * 类菜单
	 */
	@Expose
	@SerializedName("MENU_CLASS")
	private String menuClass;

	/**
	 * 菜单组
	 */
	@Expose
	@SerializedName("MENU_CLASS_NAME")
	private String menuGroup;

	/**
	 * 菜单列表
	 */
	@Expose
	@SerializedName("MENU_LIST")
	private ArrayList<DynamicMenuVo> dataList;

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the list object itself, so changes a caller makes to it change this group, and it is
	 * null when the JSON had no MENU_LIST key.
	 */
	public ArrayList<DynamicMenuVo> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DynamicMenuVo> dataList) {
		this.dataList = dataList;
	}

	public String getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(String menuGroup) {
		this.menuGroup = menuGroup;
	}

	public String getMenuClass() {
		return menuClass;
	}

	public void setMenuClass(String menuClass) {
		this.menuClass = menuClass;
	}

}
