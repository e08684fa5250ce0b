/*
 * Holds the result of a pending-approval query: a list of ProcessInfoVo records in DATA, plus the
 * String values END_PAGE, MSG, STATUS and TOL_NUM, all with plain getters and setters.
 */
package com.brinevik.mbank.app.android.entity.home;

import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

/**
 * 查询待审批流程任务
 */
public class ProcessQueryVo extends YTBaseVo {
	/**
	 * DATA is null until setDATA runs, and the setter keeps the caller's list reference rather
	 * than a copy.
	 */
	private List<ProcessInfoVo> DATA;/*列表*/
	private String END_PAGE;/*本页末定位串*/
	private String MSG;/* 描述信息 */
	private String STATUS;/* 交易返回码 */
	/**
	 * TOL_NUM is text, so a count comparison needs parsing first.
	 */
	private String TOL_NUM;/*总条数*/

	public List<ProcessInfoVo> getDATA() {
		return DATA;
	}

	public void setDATA(List<ProcessInfoVo> dATA) {
		DATA = dATA;
	}

	public String getEND_PAGE() {
		return END_PAGE;
	}

	public void setEND_PAGE(String eND_PAGE) {
		END_PAGE = eND_PAGE;
	}

	public String getMSG() {
		return MSG;
	}

	public void setMSG(String mSG) {
		MSG = mSG;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getTOL_NUM() {
		return TOL_NUM;
	}

	public void setTOL_NUM(String tOL_NUM) {
		TOL_NUM = tOL_NUM;
	}
}
