/*
 * Holds an address list grouped by department: the outer object carries a list of departments, and
 * each department carries its own header text, an expand flag and a list of its members. Nothing
 * is computed. Every accessor reads or writes a single field with no checks, and lists are stored
 * and returned as the same instances.
 */
package com.brinevik.mbank.app.android.entity.addresslist;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;
import java.util.List;

public class AddressListDeptList extends YTBaseVo{
	private ArrayList<DepartmentList> ALLUSERLISTFORDEPT;
	
	/**
	 * The accessor pair is named ALLUSERLIST, but the field behind it is ALLUSERLISTFORDEPT, so
	 * code that maps by field name and code that maps by accessor name see different keys.
	 */
	public ArrayList<DepartmentList> getALLUSERLIST() {
		return ALLUSERLISTFORDEPT;
	}

	public void setALLUSERLIST(ArrayList<DepartmentList> aLLUSERLIST) {
		ALLUSERLISTFORDEPT = aLLUSERLIST;
	}

	public static class DepartmentList extends YTBaseVo {
		private String DEPT_NAME;// 部门名
		private String DEPT_NO;// 部门编号
		/**
		 * The head count is held as text like the other values here, so it must be parsed before
		 * any arithmetic, and it is null until set.
		 */
		private String DEPT_CNT;// 部门人数
		private String DEPT_IMG;// 部门图标
		/**
		 * Unlike the text fields, this is a primitive boolean, so a new department reads as
		 * collapsed (false) until setOpen(true) is called.
		 */
		private boolean isOpen;// 是否展开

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

		public String getDEPT_CNT() {
			return DEPT_CNT;
		}

		public void setDEPT_CNT(String dEPT_CNT) {
			DEPT_CNT = dEPT_CNT;
		}

		public String getDEPT_IMG() {
			return DEPT_IMG;
		}

		public void setDEPT_IMG(String dEPT_IMG) {
			DEPT_IMG = dEPT_IMG;
		}

		public boolean isOpen() {
			return isOpen;
		}

		public void setOpen(boolean isOpen) {
			this.isOpen = isOpen;
		}

		private List<DeptUserList> DEPTUSERLIST;

		public List<DeptUserList> getDEPTUSERLIST() {
			return DEPTUSERLIST;
		}

		public void setDEPTUSERLIST(List<DeptUserList> dEPTUSERLIST) {
			DEPTUSERLIST = dEPTUSERLIST;
		}

		public static class DeptUserList extends YTBaseVo {
			private String USER_NAME;// 用户名
			private String USER_NO;// 用户ID
			private String IMG_URL;// 用户头像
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
