/*
 * Holds one page of posts as plain value objects. DonutList carries three paging Strings and a
 * list of DonutItem, and each DonutItem carries its own lists of PicMessage, LikedMessage,
 * CommentMessage and ApplyMessage records. Every class here extends YTBaseVo, and its methods only
 * store and return values: nothing is parsed, checked or copied. Counts, amounts, flags and times
 * are all kept as Strings, so any numeric or yes/no meaning is left to the caller. DonutItem also
 * keeps a few primitive fields for folding, opening and picture size, alongside the String data
 * and with their own setters.
 */
package com.brinevik.mbank.app.android.entity.donut;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

/**
 * Top-level page object. The three paging values and the list have no initializer, so each stays
 * null until its setter is called.
 */
public class DonutList extends YTBaseVo {

	/**
	 * Kept as a String, like the other counts in this document; nothing in this class converts or
	 * range-checks it.
	 */
	private String TOTAL_NUM;
	/**
	 * 页码
	 */
	private String PAGE_NUM;
	/**
	 * Stored and returned unchanged; this class neither builds nor reads it.
	 */
	private String NEXT_KEY;
	/**
	 * The getter hands out this same list object, so adding or removing items through it changes
	 * this page directly.
	 */
	private ArrayList<DonutItem> SWEET_LIST;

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

	
	public ArrayList<DonutItem> getSWEET_LIST() {
		return SWEET_LIST;
	}

	/**
	 * Stores the given reference itself rather than a copy; passing null leaves the page with no
	 * list.
	 */
	public void setSWEET_LIST(ArrayList<DonutItem> sWEET_LIST) {
		SWEET_LIST = sWEET_LIST;
	}

	/**
	 * One post in the page: keys and author fields, message text and publish data, four nested
	 * record lists, String flags and an amount, and primitive display fields declared near the
	 * end.
	 */
	public static class DonutItem extends YTBaseVo {
		private String PK_TTQ_INFO;
		private String USER_NAME;
		private String USER_IMG;
		private String USER_NO;
		/**
		 * 发布人编号
		 */
		private String SUB_NO;
		/**
		 * Held as a raw String; no allowed values are defined or compared anywhere in this class.
		 */
		private String MSG_TYPE;
		private String URL_TITLE;
		private String MSG_CONTENT;
		private String PUB_TIME;
		private String PUB_LOCATION;
		/**
		 * A count held as a String, so arithmetic needs parsing by the caller, and a null or
		 * non-numeric value is not guarded here.
		 */
		private String CNT_LIKED;
		
		/**
		 * All four nested lists start null and are handed out and replaced by reference, the same
		 * way as SWEET_LIST on the page.
		 */
		private ArrayList<PicMessage> IMG_LIST;
		private ArrayList<LikedMessage> LIKED_LIST;
		private ArrayList<CommentMessage> COMMENT_LIST;
		private ArrayList<ApplyMessage> APPLY_LIST;
		
		/**
		 * The same applies to these Strings: IS_APPLY and PAY_FLAG are flags stored as text,
		 * CNT_APPLIED is a count stored as text, and AMT has no scale or currency fixed here.
		 */
		private String SUB_TYPE   ;
		private String SEX        ;
		private String SUB_NAME   ;
		private String CLUB_IMG   ;
		private String DEPT_IMG   ;
		private String COM_IMG    ;
		private String IS_APPLY   ;
		private String CNT_APPLIED ;
		private String PAY_FLAG ;
		private String AMT ;

		public String getPK_TTQ_INFO() {
			return PK_TTQ_INFO;
		}

		public void setPK_TTQ_INFO(String pK_TTQ_INFO) {
			PK_TTQ_INFO = pK_TTQ_INFO;
		}

		public String getUSER_NAME() {
			return USER_NAME;
		}

		public void setUSER_NAME(String uSER_NAME) {
			USER_NAME = uSER_NAME;
		}

		public String getUSER_IMG() {
			return USER_IMG;
		}

		public void setUSER_IMG(String uSER_IMG) {
			USER_IMG = uSER_IMG;
		}

		public String getUSER_NO() {
			return USER_NO;
		}

		public void setUSER_NO(String uSER_NO) {
			USER_NO = uSER_NO;
		}

		public String getSUB_NO() {
			return SUB_NO;
		}

		public void setSUB_NO(String sUB_NO) {
			SUB_NO = sUB_NO;
		}

		public String getMSG_TYPE() {
			return MSG_TYPE;
		}

		public void setMSG_TYPE(String mSG_TYPE) {
			MSG_TYPE = mSG_TYPE;
		}

		public String getURL_TITLE() {
			return URL_TITLE;
		}

		public void setURL_TITLE(String uRL_TITLE) {
			URL_TITLE = uRL_TITLE;
		}

		public String getMSG_CONTENT() {
			return MSG_CONTENT;
		}

		public void setMSG_CONTENT(String mSG_CONTENT) {
			MSG_CONTENT = mSG_CONTENT;
		}

		public String getPUB_TIME() {
			return PUB_TIME;
		}

		public void setPUB_TIME(String pUB_TIME) {
			PUB_TIME = pUB_TIME;
		}

		public String getPUB_LOCATION() {
			return PUB_LOCATION;
		}

		public void setPUB_LOCATION(String pUB_LOCATION) {
			PUB_LOCATION = pUB_LOCATION;
		}

		public String getCNT_LIKED() {
			return CNT_LIKED;
		}

		public void setCNT_LIKED(String cNT_LIKED) {
			CNT_LIKED = cNT_LIKED;
		}

		public ArrayList<PicMessage> getIMG_LIST() {
			return IMG_LIST;
		}

		public void setIMG_LIST(ArrayList<PicMessage> iMG_LIST) {
			IMG_LIST = iMG_LIST;
		}

		

		public ArrayList<LikedMessage> getLIKED_LIST() {
			return LIKED_LIST;
		}

		public void setLIKED_LIST(ArrayList<LikedMessage> lIKED_LIST) {
			LIKED_LIST = lIKED_LIST;
		}

		
		public ArrayList<CommentMessage> getCOMMENT_LIST() {
			return COMMENT_LIST;
		}

		public void setCOMMENT_LIST(ArrayList<CommentMessage> cOMMENT_LIST) {
			COMMENT_LIST = cOMMENT_LIST;
		}

		public ArrayList<ApplyMessage> getAPPLY_LIST() {
			return APPLY_LIST;
		}

		public void setAPPLY_LIST(ArrayList<ApplyMessage> aPPLY_LIST) {
			APPLY_LIST = aPPLY_LIST;
		}

		public String getSUB_TYPE() {
			return SUB_TYPE;
		}

		public void setSUB_TYPE(String sUB_TYPE) {
			SUB_TYPE = sUB_TYPE;
		}

		public String getSEX() {
			return SEX;
		}

		public void setSEX(String sEX) {
			SEX = sEX;
		}

		public String getSUB_NAME() {
			return SUB_NAME;
		}

		public void setSUB_NAME(String sUB_NAME) {
			SUB_NAME = sUB_NAME;
		}

		public String getCLUB_IMG() {
			return CLUB_IMG;
		}

		public void setCLUB_IMG(String cLUB_IMG) {
			CLUB_IMG = cLUB_IMG;
		}

		public String getDEPT_IMG() {
			return DEPT_IMG;
		}

		public void setDEPT_IMG(String dEPT_IMG) {
			DEPT_IMG = dEPT_IMG;
		}

		public String getCOM_IMG() {
			return COM_IMG;
		}

		public void setCOM_IMG(String cOM_IMG) {
			COM_IMG = cOM_IMG;
		}

		public String getIS_APPLY() {
			return IS_APPLY;
		}

		public void setIS_APPLY(String iS_APPLY) {
			IS_APPLY = iS_APPLY;
		}

		public String getCNT_APPLIED() {
			return CNT_APPLIED;
		}

		public void setCNT_APPLIED(String cNT_APPLIED) {
			CNT_APPLIED = cNT_APPLIED;
		}
		
		/**
		 * 是否已缴费
		 */
		public String getPAY_FLAG() {
			return PAY_FLAG;
		}

		public void setPAY_FLAG(String pAY_FLAG) {
			PAY_FLAG = pAY_FLAG;
		}

		/**
		 * 金额
		 */
		public String getAMT() {
			return AMT;
		}

		public void setAMT(String aMT) {
			AMT = aMT;
		}
		
		/**
		 * Unlike the fields above, these three are primitives, so they read false before any
		 * setter runs and can never be null.
		 */
		private boolean isNeedFold ;
		private boolean isFirstCounted ;
		
		private boolean isFirstOpen ;
		public boolean isFirstCounted() {
			return isFirstCounted;
		}

		public boolean isNeedFold() {
			return isNeedFold;
		}

		public void setNeedFold(boolean isNeedFold) {
			this.isNeedFold = isNeedFold;
		}

		public void setFirstCounted(boolean isFirstCounted) {
			this.isFirstCounted = isFirstCounted;
		}

		public boolean isFirstOpen() {
			return isFirstOpen;
		}

		public void setFirstOpen(boolean isFirstOpen) {
			this.isFirstOpen = isFirstOpen;
		}

		/**
		 * Picture size as ints, which read 0 until set; this class fixes no unit and does not
		 * check for negative values.
		 */
		private int picWidth ;
		public int getPicWidth() {
			return picWidth;
		}

		public void setPicWidth(int picWidth) {
			this.picWidth = picWidth;
		}

		/**
		 * Reads picHeigh, which is declared further down; Java lets a method body use a field
		 * declared later in the class.
		 */
		public int getPicHeigh() {
			return picHeigh;
		}

		public void setPicHeigh(int picHeigh) {
			this.picHeigh = picHeigh;
		}

		private int picHeigh ;
		
		/**
		 * One image record of a post; its three Strings stay null until set, and MSG_ID is not
		 * checked against the enclosing post.
		 */
		public static class PicMessage extends YTBaseVo {
			private String PK_TTQ_RES_INFO  ;
			private String MSG_ID           ;
			private String RES_PATH         ;

			public String getRES_PATH() {
				return RES_PATH;
			}

			public void setRES_PATH(String rES_PATH) {
				RES_PATH = rES_PATH;
			}

			public String getPK_TTQ_RES_INFO() {
				return PK_TTQ_RES_INFO;
			}

			public void setPK_TTQ_RES_INFO(String pK_TTQ_RES_INFO) {
				PK_TTQ_RES_INFO = pK_TTQ_RES_INFO;
			}

			public String getMSG_ID() {
				return MSG_ID;
			}

			public void setMSG_ID(String mSG_ID) {
				MSG_ID = mSG_ID;
			}

			

		}

		/**
		 * One like record. Besides the liker's number, name and time, it carries its own MSG_TYPE
		 * and MSG_ID, and nothing here keeps them equal to the enclosing DonutItem's values.
		 */
		public static class LikedMessage extends YTBaseVo {
			private String LIKED_USER_NO;
			private String LIKED_USER_NAME;
			private String LIKED_TIME;
			private String PK_LIKED_INFO;
			private String MSG_TYPE;
			private String MSG_ID;
			/**
			 * 圈主的编号
			 */
			private String PUB_USER_NO;
			public String getLIKED_USER_NO() {
				return LIKED_USER_NO;
			}
			public void setLIKED_USER_NO(String lIKED_USER_NO) {
				LIKED_USER_NO = lIKED_USER_NO;
			}
			public String getLIKED_USER_NAME() {
				return LIKED_USER_NAME;
			}
			public void setLIKED_USER_NAME(String lIKED_USER_NAME) {
				LIKED_USER_NAME = lIKED_USER_NAME;
			}
			public String getLIKED_TIME() {
				return LIKED_TIME;
			}
			public void setLIKED_TIME(String lIKED_TIME) {
				LIKED_TIME = lIKED_TIME;
			}
			public String getPK_LIKED_INFO() {
				return PK_LIKED_INFO;
			}
			public void setPK_LIKED_INFO(String pK_LIKED_INFO) {
				PK_LIKED_INFO = pK_LIKED_INFO;
			}
			public String getMSG_TYPE() {
				return MSG_TYPE;
			}
			public void setMSG_TYPE(String mSG_TYPE) {
				MSG_TYPE = mSG_TYPE;
			}
			public String getMSG_ID() {
				return MSG_ID;
			}
			public void setMSG_ID(String mSG_ID) {
				MSG_ID = mSG_ID;
			}
			public String getPUB_USER_NO() {
				return PUB_USER_NO;
			}
			public void setPUB_USER_NO(String pUB_USER_NO) {
				PUB_USER_NO = pUB_USER_NO;
			}
			
		}

		/**
		 * One comment record. The ANS_ pair holds a second user's number and name next to the
		 * commenter's, and either pair may be null because no defaults are set.
		 */
		public static class CommentMessage extends YTBaseVo {
			private String COM_USER_NO;
			private String COM_USER_NAME;
			private String COM_CONTENT;
			private String COM_TIME;
			private String PK_COMMENTS_INFO;
			private String MSG_ID;
			private String ANS_USER_NO;
			private String ANS_USER_NAME;
			private String COM_TYPE;
			public String getCOM_USER_NO() {
				return COM_USER_NO;
			}
			public void setCOM_USER_NO(String cOM_USER_NO) {
				COM_USER_NO = cOM_USER_NO;
			}
			public String getCOM_USER_NAME() {
				return COM_USER_NAME;
			}
			public void setCOM_USER_NAME(String cOM_USER_NAME) {
				COM_USER_NAME = cOM_USER_NAME;
			}
			public String getCOM_CONTENT() {
				return COM_CONTENT;
			}
			public void setCOM_CONTENT(String cOM_CONTENT) {
				COM_CONTENT = cOM_CONTENT;
			}
			public String getCOM_TIME() {
				return COM_TIME;
			}
			public void setCOM_TIME(String cOM_TIME) {
				COM_TIME = cOM_TIME;
			}
			public String getPK_COMMENTS_INFO() {
				return PK_COMMENTS_INFO;
			}
			public void setPK_COMMENTS_INFO(String pK_COMMENTS_INFO) {
				PK_COMMENTS_INFO = pK_COMMENTS_INFO;
			}
			public String getMSG_ID() {
				return MSG_ID;
			}
			public void setMSG_ID(String mSG_ID) {
				MSG_ID = mSG_ID;
			}
			public String getANS_USER_NO() {
				return ANS_USER_NO;
			}
			public void setANS_USER_NO(String aNS_USER_NO) {
				ANS_USER_NO = aNS_USER_NO;
			}
			public String getANS_USER_NAME() {
				return ANS_USER_NAME;
			}
			public void setANS_USER_NAME(String aNS_USER_NAME) {
				ANS_USER_NAME = aNS_USER_NAME;
			}
			public String getCOM_TYPE() {
				return COM_TYPE;
			}
			public void setCOM_TYPE(String cOM_TYPE) {
				COM_TYPE = cOM_TYPE;
			}
			
		}

		/**
		 * One apply record, shaped like LikedMessage without PUB_USER_NO: the applicant's number,
		 * name and time, its own key, MSG_TYPE and MSG_ID, all plain Strings.
		 */
		public static class ApplyMessage extends YTBaseVo {
			private String APPLY_USER_NO;
			private String APPLY_USER_NAME;
			private String APPLY_TIME;
			private String PK_APPLY_INFO;
			private String MSG_TYPE;
			private String MSG_ID;

			public String getPK_APPLY_INFO() {
				return PK_APPLY_INFO;
			}
			public void setPK_APPLY_INFO(String pK_APPLY_INFO) {
				PK_APPLY_INFO = pK_APPLY_INFO;
			}
			public String getAPPLY_USER_NO() {
				return APPLY_USER_NO;
			}
			public void setAPPLY_USER_NO(String aPPLY_USER_NO) {
				APPLY_USER_NO = aPPLY_USER_NO;
			}
			public String getAPPLY_USER_NAME() {
				return APPLY_USER_NAME;
			}
			public void setAPPLY_USER_NAME(String aPPLY_USER_NAME) {
				APPLY_USER_NAME = aPPLY_USER_NAME;
			}
			public String getMSG_TYPE() {
				return MSG_TYPE;
			}
			public void setMSG_TYPE(String mSG_TYPE) {
				MSG_TYPE = mSG_TYPE;
			}
			public String getMSG_ID() {
				return MSG_ID;
			}
			public void setMSG_ID(String mSG_ID) {
				MSG_ID = mSG_ID;
			}
			public String getAPPLY_TIME() {
				return APPLY_TIME;
			}
			public void setAPPLY_TIME(String aPPLY_TIME) {
				APPLY_TIME = aPPLY_TIME;
			}
			
		}
	}
}
