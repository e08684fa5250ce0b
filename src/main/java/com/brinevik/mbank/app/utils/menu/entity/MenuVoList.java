/*
 * Top-level menu payload as Gson maps it: a role value, a flat home list of DynamicMenuVo entries
 * and a list of DynamicMenuList groups that each hold their own entries.
 */
package com.brinevik.mbank.app.utils.menu.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

public class MenuVoList extends YTBaseVo {

	private static final long serialVersionUID = 1L;
	/**
	 * The ROLE_ID key is stored in a field named menuGroup, and no getter or setter for it exists
	 * here.
	 */
	@SerializedName("ROLE_ID")
	@Expose
	private String menuGroup;

	@SerializedName("HOME_LIST")
	@Expose
	private ArrayList<DynamicMenuVo> homeList;

	@SerializedName("LIST")
	@Expose
	private ArrayList<DynamicMenuList> dataList;

	public ArrayList<DynamicMenuList> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DynamicMenuList> dataList) {
		this.dataList = dataList;
	}

	public ArrayList<DynamicMenuVo> getHomeList() {
		return homeList;
	}

	public void setHomeList(ArrayList<DynamicMenuVo> homeList) {
		this.homeList = homeList;
	}

}
