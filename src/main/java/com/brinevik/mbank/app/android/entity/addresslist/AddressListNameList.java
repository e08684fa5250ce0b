/*
 * Holds an address list grouped into named blocks: the outer object carries a list of blocks, and
 * each block is labelled by GROUP_TYPE and holds its members. Each member also carries its
 * department name and number, so a member row has its department without going through
 * AddressListDeptList. Every accessor reads or writes one field, and lists are passed by
 * reference.
 */
package com.brinevik.mbank.app.android.entity.addresslist;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;
import java.util.List;

public class AddressListNameList extends YTBaseVo{
	private ArrayList<AddressList> ALLUSERLISTFORNAME;


	/**
	 * This pair is named ALLUSERLIST, like its counterpart in AddressListDeptList, but it is
	 * backed by the field ALLUSERLISTFORNAME; the two classes share accessor names while their
	 * fields differ.
	 */
	public ArrayList<AddressList> getALLUSERLIST() {
		return ALLUSERLISTFORNAME;
	}

	public void setALLUSERLIST(ArrayList<AddressList> aLLUSERLIST) {
		ALLUSERLISTFORNAME = aLLUSERLIST;
	}

	public static class AddressList extends YTBaseVo {
		private String GROUP_TYPE;// 组块名称

		public String getGROUP_TYPE() {
			return GROUP_TYPE;
		}

		public void setGROUP_TYPE(String gROUP_TYPE) {
			GROUP_TYPE = gROUP_TYPE;
		}

		/**
		 * The getter and setter return and store the same ArrayList instance, so edits made
		 * through the getter change this block's members.
		 */
		private ArrayList<GroupUserList> GROUPUSERLIST;

		public ArrayList<GroupUserList> getGROUPUSERLIST() {
			return GROUPUSERLIST;
		}

		public void setGROUPUSERLIST(ArrayList<GroupUserList> gROUPUSERLIST) {
			GROUPUSERLIST = gROUPUSERLIST;
		}

		public static class GroupUserList extends YTBaseVo {
			private String USER_NAME;// 用户名
			private String USER_NO;// 用户ID
			private String IMG_URL;// 用户头像
			private String DEPT_NAME;// 部门名称
			private String DEPT_NO;// 部门编号
			private String POSITION;// 职位
			private String SEX;// 性别

			public String getUSER_NAME() {
				return USER_NAME;
			}

			public void setUSER_NAME(String uSER_NAME) {
				USER_NAME = uSER_NAME;
			}

			public String getUSER_NO() {
				return USER_NO;
			}

			public void setUSER_NO(String uSER_NO) {
				USER_NO = uSER_NO;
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

			public String getDEPT_NO() {
				return DEPT_NO;
			}

			public void setDEPT_NO(String dEPT_NO) {
				DEPT_NO = dEPT_NO;
			}

			public String getPOSITION() {
				return POSITION;
			}

			public void setPOSITION(String pOSITION) {
				POSITION = pOSITION;
			}

			public String getSEX() {
				return SEX;
			}

			public void setSEX(String sEX) {
				SEX = sEX;
			}

		}
	}
}
