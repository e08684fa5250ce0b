/*
 * Models a page of donut knowledge posts as a next-page key and a list of KnowledgeItem entries.
 * Each item mixes server-style text fields with display-state booleans, three per text layer
 * (expanded, counted, needs folding), plus a video time and a first-frame image as raw bytes.
 * Items nest answers (AnswerItem, each with its own AnswerFileItem list) and post attachments
 * (FileItem). Every accessor reads or writes one field without checks, so callers must keep the
 * fold flags consistent.
 */
package com.brinevik.mbank.app.android.entity.donut;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

/**
 * 甜甜圈list
 */
public class DonutKnowledgeList extends YTBaseVo {
	private String NEXT_KEY;

	public String getNEXT_KEY() {
		return NEXT_KEY;
	}

	public void setNEXT_KEY(String nEXT_KEY) {
		NEXT_KEY = nEXT_KEY;
	}

	/**
	 * LIST is null until setLIST is called, and getLIST returns the stored instance, so adding
	 * items through it changes this page.
	 */
	private ArrayList<KnowledgeItem> LIST;

	public ArrayList<KnowledgeItem> getLIST() {
		return LIST;
	}

	public void setLIST(ArrayList<KnowledgeItem> lIST) {
		LIST = lIST;
	}
	
	
	/**
	 * One post with its answers and attachments. The string fields hold what was set, and the
	 * booleans start false, so a new item reads as collapsed, uncounted and not needing a fold.
	 */
	public static class KnowledgeItem extends YTBaseVo{

		private String PK_ZSQ_INFO;// 甜甜圈ID
		private String USER_NO;// 用户ID
		private String USER_NAME;// 用户名
		private String IMG_URL;// 用户头像
		private String DEPT_NAME;// 部门名称
		private String MSG_TYPE;// 消息类型
		private String MSG_TITLE;// 标题
		private String MSG_CONTENT;// 内容
		private String MSG_FILE_PATH;// 附件路径
		private String MSG_IMG_PATH;// 背景图路径
		private String PUB_TIME;// 发布时间
		/**
		 * IS_RECOMMEND, IS_LIKED and IS_COLLECTED are text rather than boolean, so a truth test
		 * compares strings; this class defines no values for them.
		 */
		private String IS_RECOMMEND;// 是否推荐
		/**
		 * The points are held as text, so parse AMT before adding it to a total.
		 */
		private String AMT;// 积分
		private String CNT_LIKED;// 赞次数
		private String CNT_COLLECTED;// 收藏次数
		private String CNT_SHARED;// 分享次数
		private String ADOPT_STATUS;// 采纳状态
		private String IS_LIKED;// 是否赞过
		private String IS_COLLECTED;// 是否收藏
		/**
		 * Per the comment, "0" means paid and "1" means not paid, the opposite of a 0-is-false
		 * reading, so test for "0" to find paid items.
		 */
		private String PAY_FLAG;// 支付标志 0已支付1未被支付
		private boolean isFirstOpen;// 第一层是否展开全文
		private boolean isSecondOpen;// 第二层是否展开全文
		/**
		 * Per the comments, the counted flags record whether a layer's characters have been
		 * measured, and the need-fold flags hold the result. Reading isFirstNeedFold while
		 * isFirstCounted is still false gives the default false, not a measured answer.
		 */
		private boolean isFirstCounted;//第一层汉字是否计算过
		private boolean isSecondCounted;//第二层汉字是否计算过
		private boolean isFirstNeedFold;// 第一层是否需要折叠
		private boolean isSecondNeedFold;// 第二层是否需要折叠
		private ArrayList<FileItem> FILE_SOURCE_LIST;// 文件list
		private ArrayList<AnswerItem> ANSWER_LIST;// 答案
		private String LGN_USER_NO;// 登录用户号
		/**
		 * videoTime and bgBytes use camelCase names, unlike the upper-case fields, and no code
		 * here fills them from another field.
		 */
		private String videoTime;// 视频时间
		/**
		 * setBgBytes keeps the caller's array and getBgBytes returns that same array, so writes to
		 * either change the stored image.
		 */
		private byte[] bgBytes;// 视频首帧图
		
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

		public String getDEPT_NAME() {
			return DEPT_NAME;
		}

		public void setDEPT_NAME(String dEPT_NAME) {
			DEPT_NAME = dEPT_NAME;
		}

		public String getMSG_TYPE() {
			return MSG_TYPE;
		}

		public void setMSG_TYPE(String mSG_TYPE) {
			MSG_TYPE = mSG_TYPE;
		}

		public String getMSG_TITLE() {
			return MSG_TITLE;
		}

		public void setMSG_TITLE(String mSG_TITLE) {
			MSG_TITLE = mSG_TITLE;
		}

		public String getMSG_CONTENT() {
			return MSG_CONTENT;
		}

		public void setMSG_CONTENT(String mSG_CONTENT) {
			MSG_CONTENT = mSG_CONTENT;
		}

		public String getMSG_FILE_PATH() {
			return MSG_FILE_PATH;
		}

		public void setMSG_FILE_PATH(String mSG_FILE_PATH) {
			MSG_FILE_PATH = mSG_FILE_PATH;
		}

		public String getMSG_IMG_PATH() {
			return MSG_IMG_PATH;
		}

		public void setMSG_IMG_PATH(String mSG_IMG_PATH) {
			MSG_IMG_PATH = mSG_IMG_PATH;
		}

		public String getPUB_TIME() {
			return PUB_TIME;
		}

		public void setPUB_TIME(String pUB_TIME) {
			PUB_TIME = pUB_TIME;
		}

		public String getIS_RECOMMEND() {
			return IS_RECOMMEND;
		}

		public void setIS_RECOMMEND(String iS_RECOMMEND) {
			IS_RECOMMEND = iS_RECOMMEND;
		}

		public String getAMT() {
			return AMT;
		}

		public void setAMT(String aMT) {
			AMT = aMT;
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

		public String getADOPT_STATUS() {
			return ADOPT_STATUS;
		}

		public void setADOPT_STATUS(String aDOPT_STATUS) {
			ADOPT_STATUS = aDOPT_STATUS;
		}

		public String getIS_LIKED() {
			return IS_LIKED;
		}

		public void setIS_LIKED(String iS_LIKED) {
			IS_LIKED = iS_LIKED;
		}

		public String getIS_COLLECTED() {
			return IS_COLLECTED;
		}

		public void setIS_COLLECTED(String iS_COLLECTED) {
			IS_COLLECTED = iS_COLLECTED;
		}

		public String getPAY_FLAG() {
			return PAY_FLAG;
		}

		public void setPAY_FLAG(String pAY_FLAG) {
			PAY_FLAG = pAY_FLAG;
		}

		public boolean isFirstOpen() {
			return isFirstOpen;
		}

		public void setFirstOpen(boolean isFirstOpen) {
			this.isFirstOpen = isFirstOpen;
		}

		public boolean isSecondOpen() {
			return isSecondOpen;
		}

		public void setSecondOpen(boolean isSecondOpen) {
			this.isSecondOpen = isSecondOpen;
		}

		public boolean isFirstCounted() {
			return isFirstCounted;
		}

		/**
		 * Set this once the first layer has been measured. No other setter clears it, so reusing
		 * an item for new content needs an explicit reset.
		 */
		public void setFirstCounted(boolean isFirstCounted) {
			this.isFirstCounted = isFirstCounted;
		}

		public boolean isSecondCounted() {
			return isSecondCounted;
		}

		public void setSecondCounted(boolean isSecondCounted) {
			this.isSecondCounted = isSecondCounted;
		}

		public boolean isFirstNeedFold() {
			return isFirstNeedFold;
		}

		public void setFirstNeedFold(boolean isFirstNeedFold) {
			this.isFirstNeedFold = isFirstNeedFold;
		}

		public boolean isSecondNeedFold() {
			return isSecondNeedFold;
		}

		public void setSecondNeedFold(boolean isSecondNeedFold) {
			this.isSecondNeedFold = isSecondNeedFold;
		}

		/**
		 * These are the attachments of the post itself; answers carry their own list of a separate
		 * type, AnswerFileItem.
		 */
		public ArrayList<FileItem> getFILE_SOURCE_LIST() {
			return FILE_SOURCE_LIST;
		}

		public void setFILE_SOURCE_LIST(ArrayList<FileItem> fILE_SOURCE_LIST) {
			FILE_SOURCE_LIST = fILE_SOURCE_LIST;
		}

		public ArrayList<AnswerItem> getANSWER_LIST() {
			return ANSWER_LIST;
		}

		public void setANSWER_LIST(ArrayList<AnswerItem> aNSWER_LIST) {
			ANSWER_LIST = aNSWER_LIST;
		}

		public String getLGN_USER_NO() {
			return LGN_USER_NO;
		}

		public void setLGN_USER_NO(String lGN_USER_NO) {
			LGN_USER_NO = lGN_USER_NO;
		}

		public String getVideoTime() {
			return videoTime;
		}

		public void setVideoTime(String videoTime) {
			this.videoTime = videoTime;
		}

		public byte[] getBgBytes() {
			return bgBytes;
		}

		public void setBgBytes(byte[] bgBytes) {
			this.bgBytes = bgBytes;
		}

		/**
		 * One answer to the post. It repeats its parent item's donut ID field PK_ZSQ_INFO, and
		 * IS_ADOPT and IS_LIKED are text flags like those on the parent.
		 */
		public static class AnswerItem extends YTBaseVo{
			private String PK_ANSWER_INFO;// 回答ID
			private String PK_ZSQ_INFO;// 甜甜圈ID
			private String USER_NO;// 用户ID
			private String USER_NAME;// 用户名
			private String IMG_URL;// 用户头像
			private String DEPT_NAME;// 部门名称
			private String ANSWER_CONTENT; //回答内容
			private String IMG_PATH;//图片路径
			private String UPDATE_TIME; //更新时间
			private String IS_ADOPT; //是否采纳
			private String CNT_LIKED; //赞数量	
			private String IS_LIKED; //是否赞过	
			/**
			 * Holds this answer's attachments as AnswerFileItem entries and is null until set.
			 */
			private ArrayList<AnswerFileItem> FILE_SOURCE_LIST;
			
			public String getPK_ANSWER_INFO() {
				return PK_ANSWER_INFO;
			}
			public void setPK_ANSWER_INFO(String pK_ANSWER_INFO) {
				PK_ANSWER_INFO = pK_ANSWER_INFO;
			}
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
			public String getDEPT_NAME() {
				return DEPT_NAME;
			}
			public void setDEPT_NAME(String dEPT_NAME) {
				DEPT_NAME = dEPT_NAME;
			}
			public String getANSWER_CONTENT() {
				return ANSWER_CONTENT;
			}
			public void setANSWER_CONTENT(String aNSWER_CONTENT) {
				ANSWER_CONTENT = aNSWER_CONTENT;
			}
			public String getIMG_PATH() {
				return IMG_PATH;
			}
			public void setIMG_PATH(String iMG_PATH) {
				IMG_PATH = iMG_PATH;
			}
			public String getUPDATE_TIME() {
				return UPDATE_TIME;
			}
			public void setUPDATE_TIME(String uPDATE_TIME) {
				UPDATE_TIME = uPDATE_TIME;
			}
			
			public String getIS_ADOPT() {
				return IS_ADOPT;
			}
			public void setIS_ADOPT(String iS_ADOPT) {
				IS_ADOPT = iS_ADOPT;
			}
			public String getCNT_LIKED() {
				return CNT_LIKED;
			}
			public void setCNT_LIKED(String cNT_LIKED) {
				CNT_LIKED = cNT_LIKED;
			}
			public String getIS_LIKED() {
				return IS_LIKED;
			}
			public void setIS_LIKED(String iS_LIKED) {
				IS_LIKED = iS_LIKED;
			}
			
			public ArrayList<AnswerFileItem> getFILE_SOURCE_LIST() {
				return FILE_SOURCE_LIST;
			}
			public void setFILE_SOURCE_LIST(
					ArrayList<AnswerFileItem> fILE_SOURCE_LIST) {
				FILE_SOURCE_LIST = fILE_SOURCE_LIST;
			}

			/**
			 * Carries only a resource path. It has the same single field as FileItem but is a
			 * distinct type, so an ArrayList of one cannot be assigned to a list of the other.
			 */
			public static class AnswerFileItem extends YTBaseVo{
				private String RES_PATH;// 文件路径

				public String getRES_PATH() {
					return RES_PATH;
				}

				public void setRES_PATH(String rES_PATH) {
					RES_PATH = rES_PATH;
				}
			}			
		}

		/**
		 * An attachment of the post itself, holding only RES_PATH.
		 */
		public static class FileItem extends YTBaseVo {
			private String RES_PATH;// 文件路径

			public String getRES_PATH() {
				return RES_PATH;
			}

			public void setRES_PATH(String rES_PATH) {
				RES_PATH = rES_PATH;
			}
		}
	}

}
