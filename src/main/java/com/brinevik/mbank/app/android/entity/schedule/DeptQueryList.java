/*
 * Carries a list of department entries, each a DeptMessage holding a number and a name as Strings,
 * through plain getters and setters.
 */
package com.brinevik.mbank.app.android.entity.schedule;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

/**
 * 说明：查询部门信息
 */
public class DeptQueryList extends YTBaseVo {

	/**
	 * 类描述：部门信息类
	 * 
	 */
	public static class DeptMessage extends YTBaseVo {
		/**
		 * DeptMessage is a static nested class, so it can be created without a DeptQueryList
		 * instance. Both of its fields are null until set.
		 */
		private String DEPT_NO;// 部门编号
		private String DEPT_NAME;// 部门名称

		public String getDEPT_NO() {
			return DEPT_NO;
		}

		public void setDEPT_NO(String DEPT_NO) {
			this.DEPT_NO = DEPT_NO;
		}

		public String getDEPT_NAME() {
			return DEPT_NAME;
		}

		public void setDEPT_NAME(String DEPT_NAME) {
			this.DEPT_NAME = DEPT_NAME;
		}
	}

	/**
	 * DEPT_LIST is null until set, and it holds the caller's ArrayList reference.
	 */
	private ArrayList<DeptMessage> DEPT_LIST;

	public ArrayList<DeptMessage> getDEPT_LIST() {
		return DEPT_LIST;
	}

	public void setDEPT_LIST(ArrayList<DeptMessage> DEPT_LIST) {
		this.DEPT_LIST = DEPT_LIST;
	}

}
