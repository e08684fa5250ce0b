/*
 * Carries a list of group entries, each a GroupMessage holding a number and a name as Strings,
 * through plain getters and setters.
 */
package com.brinevik.mbank.app.android.entity.schedule;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

/**
 * 说明：查询客户经理小组信息
 */
public class GroupQueryList extends YTBaseVo {

	/**
	 * 类描述：客户经理组织信息类
	 * 
	 */
	public static class GroupMessage extends YTBaseVo {
		/**
		 * GroupMessage is a static nested class, so it needs no enclosing GroupQueryList instance.
		 * Both of its fields are null until set.
		 */
		private String GROUP_NO;// 客户经理组织编号
		private String GROUP_NAME;// 客户经理组织名称
		
		public String getGROUP_NO() {
			return GROUP_NO;
		}
		public void setGROUP_NO(String GROUP_NO) {
			this.GROUP_NO = GROUP_NO;
		}
		public String getGROUP_NAME() {
			return GROUP_NAME;
		}
		public void setGROUP_NAME(String GROUP_NAME) {
			this.GROUP_NAME = GROUP_NAME;
		}
		
	}

	/**
	 * GROUP_LIST is null until set, and setGROUP_LIST keeps the given ArrayList reference without
	 * copying it.
	 */
	private ArrayList<GroupMessage> GROUP_LIST;

	public ArrayList<GroupMessage> getGROUP_LIST() {
		return GROUP_LIST;
	}

	public void setGROUP_LIST(ArrayList<GroupMessage> GROUP_LIST) {
		this.GROUP_LIST = GROUP_LIST;
	}

}
