/*
 * Describes one menu entry as Gson maps it from a JSON object: its id, parent id, name, URL, icon
 * path, sort key, group membership and several flags. Every flag and code is held as a string, and
 * the public constants give the string codes for those flags. The sort key and the favourite flag
 * also carry YTSort annotations whose priority values rank them for ordering. Three fields have no
 * JSON key and hold only local display state set through their setters.
 */
package com.brinevik.mbank.app.utils.menu.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;
import com.brinevik.annotation.YTSort;

public class DynamicMenuVo extends YTBaseVo {

	/**
	 * Codes are compared as exact strings, so "Y" and "y" differ, and MENU_FAV_NOT is two
	 * characters while the other favourite codes are one.
	 */
	public static final String MENU_HAS_CHILD = "Y";
	public static final String MENU_NO_CHILD = "N";
	public static final String MENU_FAV_DEFAULT = "Y";
	public static final String MENU_FAV_DEFAULT_NOT = "N";
	public static final String MENU_FAV_NOT = "00";
	public static final String MENU_NO_NEED_VERIFY = "0";
	public static final String MENU_NEED_VERIFY = "1";
	public static final String MENU_TYPE_NATIVE = "N";
	public static final String MENU_TYPE_HTML = "H";
	
	/**
	 * 动态菜单序列化序列
	 */
	private static final long serialVersionUID = -2263142636310369617L;
	/**
	 * 菜单ID
	 */
	@SerializedName("MENU_ID")
	@Expose(deserialize=true,serialize=true)
	private String menuId;
	/**
	 * 菜单名称
	 */
	@SerializedName("MENU_NAME")
	@Expose
	private String menuName;
	/**
	 * 父级菜单ID
	 */
	@SerializedName("PAR_MENU_ID")
	@Expose
	private String parMenuId;
	/**
	 * 菜单URL
	 */
	@SerializedName("MENU_URL")
	@Expose
	private String menuUrl;
	/**
	 * 菜单排序
	 */
	@SerializedName("MENU_SORT")
	@Expose
	@YTSort(priority =1 )
	private String menuSort;
	/**
	 * 菜单图标地址
	 */
	@SerializedName("FILE_PATH")
	@Expose
	private String menuIconPath;

	/**
	 * Has no Gson annotation, so JSON never fills it; it holds a local image resource id and stays
	 * 0 until setMenuImgRes is called.
	 */
	private int menuImgRes;
	/**
	 * 是否存在子菜单
	 */
	@SerializedName("HAS_CHILD")
	@Expose
	private String hasChild;
	/**
	 * 菜单描述
	 */
	@SerializedName("MENU_DESC")
	@Expose
	private String menuDesc;
	/**
	 * 菜单类别
	 */
	@SerializedName("MENU_CLASS")
	@Expose
	private String menuClazz;
	/**
	 * 是否需要登录
	 */
	@SerializedName("IS_NEED_LOGIN")
	@Expose
	private String isNeedLogin;

	/**
	 * 是否需要校验
	 */
	@SerializedName("IS_NEED_VERIFY")
	@Expose
	private String isNeedVerify;

	/**
	 * 功能触发方式：N--原生 、H--H5
	 */
	@SerializedName("FUNC_DO_WAY")
	@Expose
	private String funcDoWay = "H";
	
	@SerializedName("MENU_IN_GROUPS")
	@Expose
	private String menuInGroups;
	
	/**
	 * Ranks with priority 0 against priority 1 on menuSort, with sortType -1; what those numbers
	 * do is decided by the code that reads YTSort.
	 */
	@YTSort(priority =0,sortType = -1)
	@SerializedName("IS_FAV")
	@Expose
	private String isFavDefault;

	@SerializedName("MENU_LVL")
	@Expose
	private String menuLvl;

	/**
	 * Local state with no JSON key, true on a new object until setCanShake changes it.
	 */
	private boolean isCanShake = true;
	
	/**
	 * Local state with no JSON key, false on a new object.
	 */
	private boolean isExpanded = false;
	
    
	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getParMenuId() {
		return parMenuId;
	}

	public void setParMenuId(String parMenuId) {
		this.parMenuId = parMenuId;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getMenuSort() {
		return menuSort;
	}

	public void setMenuSort(String menuSort) {
		this.menuSort = menuSort;
	}

	public String getMenuIconPath() {
		return menuIconPath;
	}

	public void setMenuIconPath(String menuIconPath) {
		this.menuIconPath = menuIconPath;
	}

	public String getHasChild() {
		return hasChild;
	}

	public void setHasChild(String hasChild) {
		this.hasChild = hasChild;
	}

	public String getMenuDesc() {
		return menuDesc;
	}

	public void setMenuDesc(String menuDesc) {
		this.menuDesc = menuDesc;
	}

	public String getMenuClazz() {
		return menuClazz;
	}

	public void setMenuClazz(String menuClazz) {
		this.menuClazz = menuClazz;
	}

	public String getIsNeedLogin() {
		return isNeedLogin;
	}

	public void setIsNeedLogin(String isNeedLogin) {
		this.isNeedLogin = isNeedLogin;
	}

	public String getFuncDoWay() {
		return funcDoWay;
	}

	public void setFuncDoWay(String funcDoWay) {
		this.funcDoWay = funcDoWay;
	}

	public String getMenuInGroups() {
		return menuInGroups;
	}

	public void setMenuInGroups(String menuInGroups) {
		this.menuInGroups = menuInGroups;
	}

	public String getIsFavDefault() {
		return isFavDefault;
	}

	public void setIsFavDefault(String isFavDefault) {
		this.isFavDefault = isFavDefault;
	}

	public String getMenuLvl() {
		return menuLvl;
	}

	public void setMenuLvl(String menuLvl) {
		this.menuLvl = menuLvl;
	}

	public String getIsNeedVerify() {
		return isNeedVerify;
	}

	public void setIsNeedVerify(String isNeedVerify) {
		this.isNeedVerify = isNeedVerify;
	}

	/**
	 * The boolean accessors drop the "is" of the field name: isCanShake pairs with setCanShake and
	 * isExpanded with setExpanded.
	 */
	public boolean isCanShake() {
		return isCanShake;
	}

	public void setCanShake(boolean isCanShake) {
		this.isCanShake = isCanShake;
	}

	public int getMenuImgRes() {
		return menuImgRes;
	}

	public void setMenuImgRes(int menuImgRes) {
		this.menuImgRes = menuImgRes;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

}
