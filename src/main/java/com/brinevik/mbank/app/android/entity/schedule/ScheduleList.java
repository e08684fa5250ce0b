/*
 * Holds one page of schedule tasks: TOTAL_NUM, PAGE_NUM and NEXT_KEY as String paging values, and
 * SCHEDULE_LIST, whose ItemList entries each carry nine String fields for the task and its owner.
 * Every method is a plain getter or setter that stores and returns values unchanged.
 */
package com.brinevik.mbank.app.android.entity.schedule;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

/**
 * 说明：查询客户经理日程任务列表
 */
public class ScheduleList extends YTBaseVo {

	/**
	 * 类描述：返回客户经理日程列表类
	 */
	public static class ItemList extends YTBaseVo {

		/**
		 * ItemList is a static nested class, so it needs no enclosing ScheduleList instance. Each
		 * instance is a single entry of SCHEDULE_LIST, and all of its fields are null until set.
		 */
		private String CREATE_TIME;// 创建日期
		private String USER_NAME;// 客户经理姓名
		private String USER_NO;// 客户经理柜员号
		private String DEPT_NO;// 客户经理部门编号
		private String GROUP_NO;// 客户经理分组编号
		/**
		 * TYPE_NAME and TASK_TYPE are stored independently; nothing here keeps them consistent, so
		 * setting one leaves the other as it was.
		 */
		private String TYPE_NAME;// 日程任务类型中文翻译
		private String TASK_CONTENT;// 日程任务内容
		private String TASK_TYPE;// 日程任务类型
		private String PK_SCHEDULE_INFO;// 日程任务主键标识

		public String getCREATE_TIME() {
			return CREATE_TIME;
		}

		/**
		 * These setters use this. because each parameter has the same name as its field; without
		 * this., the line would assign the parameter to itself and the field would stay null.
		 */
		public void setCREATE_TIME(String CREATE_TIME) {
			this.CREATE_TIME = CREATE_TIME;
		}

		public String getUSER_NAME() {
			return USER_NAME;
		}

		public void setUSER_NAME(String USER_NAME) {
			this.USER_NAME = USER_NAME;
		}

		public String getUSER_NO() {
			return USER_NO;
		}

		public void setUSER_NO(String USER_NO) {
			this.USER_NO = USER_NO;
		}

		public String getDEPT_NO() {
			return DEPT_NO;
		}

		public void setDEPT_NO(String DEPT_NO) {
			this.DEPT_NO = DEPT_NO;
		}

		public String getGROUP_NO() {
			return GROUP_NO;
		}

		public void setGROUP_NO(String GROUP_NO) {
			this.GROUP_NO = GROUP_NO;
		}

		public String getTYPE_NAME() {
			return TYPE_NAME;
		}

		public void setTYPE_NAME(String TYPE_NAME) {
			this.TYPE_NAME = TYPE_NAME;
		}

		public String getTASK_CONTENT() {
			return TASK_CONTENT;
		}

		public void setTASK_CONTENT(String TASK_CONTENT) {
			this.TASK_CONTENT = TASK_CONTENT;
		}

		public String getTASK_TYPE() {
			return TASK_TYPE;
		}

		public void setTASK_TYPE(String TASK_TYPE) {
			this.TASK_TYPE = TASK_TYPE;
		}

		public String getPK_SCHEDULE_INFO() {
			return PK_SCHEDULE_INFO;
		}

		public void setPK_SCHEDULE_INFO(String PK_SCHEDULE_INFO) {
			this.PK_SCHEDULE_INFO = PK_SCHEDULE_INFO;
		}
	}

	/**
	 * The paging values are Strings, so TOTAL_NUM and PAGE_NUM must be parsed before any
	 * arithmetic; in string order "9" sorts after "10" because '9' is greater than '1'.
	 */
	private String TOTAL_NUM;// 总数
	private String PAGE_NUM;// 页码
	private String NEXT_KEY;// 关键字
	/**
	 * The list is null until set, and setSCHEDULE_LIST keeps the given ArrayList reference, so
	 * changes made to it after the call show through getSCHEDULE_LIST.
	 */
	private ArrayList<ItemList> SCHEDULE_LIST;// 日程列表

	public String getTOTAL_NUM() {
		return TOTAL_NUM;
	}

	public void setTOTAL_NUM(String TOTAL_NUM) {
		this.TOTAL_NUM = TOTAL_NUM;
	}

	public String getPAGE_NUM() {
		return PAGE_NUM;
	}

	public void setPAGE_NUM(String PAGE_NUM) {
		this.PAGE_NUM = PAGE_NUM;
	}

	public String getNEXT_KEY() {
		return NEXT_KEY;
	}

	public void setNEXT_KEY(String NEXT_KEY) {
		this.NEXT_KEY = NEXT_KEY;
	}

	public ArrayList<ItemList> getSCHEDULE_LIST() {
		return SCHEDULE_LIST;
	}

	public void setSCHEDULE_LIST(ArrayList<ItemList> SCHEDULE_LIST) {
		this.SCHEDULE_LIST = SCHEDULE_LIST;
	}

}
