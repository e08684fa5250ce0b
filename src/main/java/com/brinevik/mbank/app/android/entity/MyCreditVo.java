/*
 * Holds three credit values as Strings: the repayment date, the remaining debt and the available
 * limit. The two amount fields are declared after their accessors, which Java allows, and callers
 * must parse the amounts before doing arithmetic.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

public class MyCreditVo extends YTBaseVo {
    private String repaymentDate;//还款日

    public String getRepaymentDate() {
        return repaymentDate;
    }

    public void setRepaymentDate(String repaymentDate) {
        this.repaymentDate = repaymentDate;
    }

    public String getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(String surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    private String surplusAmount;//剩余欠款
    private String availableBalance;//可用额度

}
