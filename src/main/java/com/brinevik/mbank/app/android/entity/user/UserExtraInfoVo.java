/*
 * Carries a customer's card number, asset level and total assets. Gson maps each field from the
 * JSON key named in its SerializedName annotation.
 */
package com.brinevik.mbank.app.android.entity.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

/**
 * Expose only matters when the Gson instance is built to exclude unannotated fields. The
 * SerializedName keys let the JSON names differ from the camelCase field names.
 */
public class UserExtraInfoVo extends YTBaseVo {

	private static final long serialVersionUID = 8752553931471664326L;

	//客户银行卡号
	@Expose
	@SerializedName("CardNumber")
	private String cardNumber;

	//客户金融总资产等级
	@Expose
	@SerializedName("CUST_CAP_LEVEL")
	private String custCapLevel;

	//客户总资产
	@Expose
	@SerializedName("TOTAL_POI")
	private String totalPoi;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getTotalPoi() {
		return totalPoi;
	}

	public void setTotalPoi(String totalPoi) {
		this.totalPoi = totalPoi;
	}

	public String getCustCapLevel() {
		return custCapLevel;
	}

	public void setCustCapLevel(String custCapLevel) {
		this.custCapLevel = custCapLevel;
	}
}
