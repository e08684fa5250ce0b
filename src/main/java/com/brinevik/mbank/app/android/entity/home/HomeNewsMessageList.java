/*
 * Holds one page of home-page message notices: the paging values TOTAL_NUM, PAGE_NUM and NEXT_KEY,
 * plus MESSAGE_LIST, a list of MessageItem records with five String fields each. All members are
 * plain getters and setters with no checks.
 */
package com.brinevik.mbank.app.android.entity.home;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

/**
 * 类描述：首页消息通知动态信息列表查询
 * 
 */
public class HomeNewsMessageList extends YTBaseVo {

	/**
	 * 类描述：消息简单列表
	 *
	 */
	public class MessageItem extends YTBaseVo {
		/**
		 * MessageItem is an inner, non-static class, so new MessageItem() needs an enclosing
		 * HomeNewsMessageList instance. Its fields stay null until set.
		 */
		private String MESSAGE_ID;
		private String MESSAGE_TYPE;
		private String TYPE_NAME;
		private String MESSAGE_CONTENT;
		private String UPDATE_TIME;

		public String getMESSAGE_ID() {
			return MESSAGE_ID;
		}

		public void setMESSAGE_ID(String MESSAGE_ID) {
			this.MESSAGE_ID = MESSAGE_ID;
		}

		public String getMESSAGE_TYPE() {
			return MESSAGE_TYPE;
		}

		public void setMESSAGE_TYPE(String MESSAGE_TYPE) {
			this.MESSAGE_TYPE = MESSAGE_TYPE;
		}

		public String getTYPE_NAME() {
			return TYPE_NAME;
		}

		public void setTYPE_NAME(String TYPE_NAME) {
			this.TYPE_NAME = TYPE_NAME;
		}

		public String getMESSAGE_CONTENT() {
			return MESSAGE_CONTENT;
		}

		public void setMESSAGE_CONTENT(String MESSAGE_CONTENT) {
			this.MESSAGE_CONTENT = MESSAGE_CONTENT;
		}

		public String getUPDATE_TIME() {
			return UPDATE_TIME;
		}

		public void setUPDATE_TIME(String UPDATE_TIME) {
			this.UPDATE_TIME = UPDATE_TIME;
		}
	}

	/**
	 * The counts are Strings, so a caller must parse them before comparing or adding them;
	 * Integer.parseInt throws on null or non-numeric text.
	 */
	private String TOTAL_NUM;
	private String PAGE_NUM;
	private String NEXT_KEY;
	/**
	 * The field is declared as ArrayList rather than List, so setMESSAGE_LIST accepts only an
	 * ArrayList. It stays null until set.
	 */
	private ArrayList<MessageItem> MESSAGE_LIST;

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

	public ArrayList<MessageItem> getMESSAGE_LIST() {
		return MESSAGE_LIST;
	}

	public void setMESSAGE_LIST(ArrayList<MessageItem> MESSAGE_LIST) {
		this.MESSAGE_LIST = MESSAGE_LIST;
	}
}
