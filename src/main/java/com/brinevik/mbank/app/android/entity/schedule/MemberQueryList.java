/*
 * Carries a list of employee entries, each a MemberMessage holding a number and a name as Strings,
 * through plain getters and setters.
 */
package com.brinevik.mbank.app.android.entity.schedule;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

/**
 * 说明：查询客户经理信息
 */
public class MemberQueryList extends YTBaseVo {

	/**
	 * 类描述：客户经理信息类
	 * 
	 */
	public static class MemberMessage extends YTBaseVo {
		/**
		 * MemberMessage is a static nested class, so it can be created on its own. Both of its
		 * fields start as null.
		 */
		private String EMPLOYEE_NO;// 柜员编号
		private String EMPLOYEE_NAME;// 柜员名称

		public String getEMPLOYEE_NO() {
			return EMPLOYEE_NO;
		}

		public void setEMPLOYEE_NO(String EMPLOYEE_NO) {
			this.EMPLOYEE_NO = EMPLOYEE_NO;
		}

		public String getEMPLOYEE_NAME() {
			return EMPLOYEE_NAME;
		}

		public void setEMPLOYEE_NAME(String EMPLOYEE_NAME) {
			this.EMPLOYEE_NAME = EMPLOYEE_NAME;
		}
	}

	/**
	 * EMPLOYEE_LIST is null until set, and setEMPLOYEE_LIST stores the caller's ArrayList
	 * reference, so later edits to that list show through the getter.
	 */
	private ArrayList<MemberMessage> EMPLOYEE_LIST;

	public ArrayList<MemberMessage> getEMPLOYEE_LIST() {
		return EMPLOYEE_LIST;
	}

	public void setEMPLOYEE_LIST(ArrayList<MemberMessage> EMPLOYEE_LIST) {
		this.EMPLOYEE_LIST = EMPLOYEE_LIST;
	}

}
