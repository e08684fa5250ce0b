/*
 * Represents one page of culture posts: paging counters and a next-page key sit beside a list of
 * CultureItem summaries. Each summary gives a post's author, title, type, publish time and like,
 * collect and share counts. Every accessor reads or writes one field, and no total is derived from
 * the list, so TOTAL_NUM and PAGE_NUM hold whatever was set and need not match
 * CULTURE_LIST.size().
 */
package com.brinevik.mbank.app.android.entity.donut;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

public class CultureList extends YTBaseVo{
	private String TOTAL_NUM;// 全部文化对象总数
	private String PAGE_NUM;// 文化对象个数
	/**
	 * The paging key is only stored here; no code in this class builds or checks it.
	 */
	private String NEXT_KEY;// 分页键值
	
	public String getTOTAL_NUM() {
		return TOTAL_NUM;
	}

	public void setTOTAL_NUM(String tOTAL_NUM) {
		TOTAL_NUM = tOTAL_NUM;
	}

	public String getPAGE_NUM() {
		return PAGE_NUM;
	}

	public void setPAGE_NUM(String pAGE_NUM) {
		PAGE_NUM = pAGE_NUM;
	}

	public String getNEXT_KEY() {
		return NEXT_KEY;
	}

	public void setNEXT_KEY(String nEXT_KEY) {
		NEXT_KEY = nEXT_KEY;
	}
	

	public ArrayList<CultureItem> getCULTURE_LIST() {
		return CULTURE_LIST;
	}

	public void setCULTURE_LIST(ArrayList<CultureItem> cULTURE_LIST) {
		CULTURE_LIST = cULTURE_LIST;
	}

	/**
	 * The list is declared after its accessors. It is null until setCULTURE_LIST is called, and
	 * the getter hands back the stored list itself.
	 */
	private ArrayList<CultureItem> CULTURE_LIST;
	
	
	public static class CultureItem extends YTBaseVo{
		private String USER_NO;// 用户ID
		private String USER_NAME;// 用户名
		private String IMG_URL;// 用户头像
		private String MSG_TITLE;// 标题
		private String MSG_TYPE;// 消息类型
		private String TYPE_NAME;// 消息类型名称
		private String PUB_TIME;// 发布时间
		/**
		 * The counts are text: to show CNT_LIKED plus one, parse it first, because "12" + 1 would
		 * concatenate to "121".
		 */
		private String CNT_LIKED;// 赞次数
		private String CNT_COLLECTED;// 收藏次数
		private String CNT_SHARED;// 分享次数
		/**
		 * This field shares its name and comment with KnowledgeItem.PK_ZSQ_INFO in
		 * DonutKnowledgeList.
		 */
		private String PK_ZSQ_INFO;// 甜甜圈ID
		
		public String getPK_ZSQ_INFO() {
			return PK_ZSQ_INFO;
		}

		public void setPK_ZSQ_INFO(String pK_ZSQ_INFO) {
			PK_ZSQ_INFO = pK_ZSQ_INFO;
		}

		public String getUSER_NO() {
			return USER_NO;
		}

		public void setUSER_NO(String uSER_NO) {
			USER_NO = uSER_NO;
		}

		public String getUSER_NAME() {
			return USER_NAME;
		}

		public void setUSER_NAME(String uSER_NAME) {
			USER_NAME = uSER_NAME;
		}

		public String getIMG_URL() {
			return IMG_URL;
		}

		public void setIMG_URL(String iMG_URL) {
			IMG_URL = iMG_URL;
		}

		public String getMSG_TITLE() {
			return MSG_TITLE;
		}

		public void setMSG_TITLE(String mSG_TITLE) {
			MSG_TITLE = mSG_TITLE;
		}

		public String getMSG_TYPE() {
			return MSG_TYPE;
		}

		public void setMSG_TYPE(String mSG_TYPE) {
			MSG_TYPE = mSG_TYPE;
		}

		public String getTYPE_NAME() {
			return TYPE_NAME;
		}

		public void setTYPE_NAME(String tYPE_NAME) {
			TYPE_NAME = tYPE_NAME;
		}

		public String getPUB_TIME() {
			return PUB_TIME;
		}

		public void setPUB_TIME(String pUB_TIME) {
			PUB_TIME = pUB_TIME;
		}

		public String getCNT_LIKED() {
			return CNT_LIKED;
		}

		public void setCNT_LIKED(String cNT_LIKED) {
			CNT_LIKED = cNT_LIKED;
		}

		public String getCNT_COLLECTED() {
			return CNT_COLLECTED;
		}

		public void setCNT_COLLECTED(String cNT_COLLECTED) {
			CNT_COLLECTED = cNT_COLLECTED;
		}

		public String getCNT_SHARED() {
			return CNT_SHARED;
		}

		public void setCNT_SHARED(String cNT_SHARED) {
			CNT_SHARED = cNT_SHARED;
		}
	}
}
