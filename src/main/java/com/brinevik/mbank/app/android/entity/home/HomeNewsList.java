/*
 * Holds a list of home-page notice records, each a HomeNewsVo with eleven String fields. Every
 * method is a plain getter or setter that stores and returns values unchanged, with no checks, so
 * callers fill the object through the setters and read the same values back.
 */
package com.brinevik.mbank.app.android.entity.home;

import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

/**
 * 类描述：首页动态信息
 * 
 */
public class HomeNewsList extends YTBaseVo {
	
	/**
	 * 类描述：首页动态信息列表实体类
	 * 
	 */
	public class HomeNewsVo extends YTBaseVo{
		/**
		 * HomeNewsVo is an inner class, not a static one, so creating it with new requires an
		 * enclosing HomeNewsList instance. None of its fields is initialised, so each getter
		 * returns null until its setter runs.
		 */
		private String UPD_TIME;//更新时间
		private String NOTICE_TYPE;//公告类型
		private String NOTICE_CONT;//公告大内容
		private String NOTICE_DESC;//公告小摘要
		private String NOTICE_ID;//公告ID
		private String NOTICE_IMG;//公告图
		private String UPD_TELLER;//更新柜员号
		private String NOTICE_TITLE;//公告标题
		private String APP_TYPE;//APP类型
		private String NOTICE_URL;//公告链接
		/**
		 * The date and time values are kept as Strings, so any ordering or arithmetic on them is
		 * left to the caller after parsing.
		 */
		private String UPD_DATE;//更新日期
		
		/** 更新时间*/
		public String getUPD_TIME() {
			return UPD_TIME;
		}
		public void setUPD_TIME(String uPD_TIME) {
			// Setters assign the argument as given, so null or an empty string is stored without
			// complaint.
			UPD_TIME = uPD_TIME;
		}
		/** 公告类型*/
		public String getNOTICE_TYPE() {
			return NOTICE_TYPE;
		}
		public void setNOTICE_TYPE(String nOTICE_TYPE) {
			NOTICE_TYPE = nOTICE_TYPE;
		}
		/** 公告内容*/
		public String getNOTICE_CONT() {
			return NOTICE_CONT;
		}
		public void setNOTICE_CONT(String nOTICE_CONT) {
			NOTICE_CONT = nOTICE_CONT;
		}
		/** 公告摘要*/
		public String getNOTICE_DESC() {
			return NOTICE_DESC;
		}
		public void setNOTICE_DESC(String nOTICE_DESC) {
			NOTICE_DESC = nOTICE_DESC;
		}
		/** 公告ID*/
		public String getNOTICE_ID() {
			return NOTICE_ID;
		}
		public void setNOTICE_ID(String nOTICE_ID) {
			NOTICE_ID = nOTICE_ID;
		}
		/** 公告图*/
		public String getNOTICE_IMG() {
			return NOTICE_IMG;
		}
		public void setNOTICE_IMG(String nOTICE_IMG) {
			NOTICE_IMG = nOTICE_IMG;
		}
		/** 更新柜员*/
		public String getUPD_TELLER() {
			return UPD_TELLER;
		}
		public void setUPD_TELLER(String uPD_TELLER) {
			UPD_TELLER = uPD_TELLER;
		}
		/** 公告标题*/
		public String getNOTICE_TITLE() {
			return NOTICE_TITLE;
		}
		public void setNOTICE_TITLE(String nOTICE_TITLE) {
			NOTICE_TITLE = nOTICE_TITLE;
		}
		/** 应用类型*/
		public String getAPP_TYPE() {
			return APP_TYPE;
		}
		public void setAPP_TYPE(String aPP_TYPE) {
			APP_TYPE = aPP_TYPE;
		}
		/** 链接地址*/
		public String getNOTICE_URL() {
			return NOTICE_URL;
		}
		public void setNOTICE_URL(String nOTICE_URL) {
			NOTICE_URL = nOTICE_URL;
		}
		/** 更新日期*/
		public String getUPD_DATE() {
			return UPD_DATE;
		}
		public void setUPD_DATE(String uPD_DATE) {
			UPD_DATE = uPD_DATE;
		}
	
	}
	/**
	 * LIST starts as null, and setLIST keeps the caller's reference rather than a copy, so later
	 * changes to that list show through getLIST. Callers must handle both null and an empty list.
	 */
	private List<HomeNewsVo> LIST;

	public List<HomeNewsVo> getLIST() {
		return LIST;
	}

	public void setLIST(List<HomeNewsVo> lIST) {
		LIST = lIST;
	}
	
}
