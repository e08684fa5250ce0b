/*
 * Carries a list of approval records. Each ApprovalVo holds a project's change type, amount,
 * dates, names and status, all as Strings, with plain getters and setters and no logic, so each
 * value stays exactly the text that was set.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

public class ApprovalProgressVo extends YTBaseVo {
    /**
     * Stays null until setLIST is called; the getter returns the same list object, not a copy.
     */
    private List<ApprovalVo> LIST;

    public List<ApprovalVo> getLIST() {
        return LIST;
    }

    public void setLIST(List<ApprovalVo> LIST) {
        this.LIST = LIST;
    }

    /**
     * An inner, non-static class, so constructing an ApprovalVo directly needs an enclosing
     * ApprovalProgressVo instance.
     */
    public class ApprovalVo extends YTBaseVo {
        private String PK_PROJECT_INFO;

        public String getPK_PROJECT_INFO() {
            return PK_PROJECT_INFO;
        }

        public void setPK_PROJECT_INFO(String PK_PROJECT_INFO) {
            this.PK_PROJECT_INFO = PK_PROJECT_INFO;
        }

        /**
         * Stored as free text; no set of change types is checked here.
         */
        private String CHANGE_TYPE;//变更类型

        public String getCHANGE_TYPE() {
            return CHANGE_TYPE;
        }

        public void setCHANGE_TYPE(String CHANGE_TYPE) {
            this.CHANGE_TYPE = CHANGE_TYPE;
        }

        /**
         * The amount is a String, so callers must parse it before any arithmetic or numeric
         * comparison.
         */
        private String RELEASE_AMOUNT;//批复金额


        public String getRELEASE_AMOUNT() {
            return RELEASE_AMOUNT;
        }

        public void setRELEASE_AMOUNT(String RELEASE_AMOUNT) {
            this.RELEASE_AMOUNT = RELEASE_AMOUNT;
        }

        private String CUSTOMER_NAME;//单位名称
        /**
         * Dates are plain Strings with no format enforced, so ordering them compares text unless
         * they are parsed.
         */
        private String CHECK_DATE;//批复日期
        private String LEASE_METHOD;//租赁方式
        private String OPERATE_DATE;//操作日期
        private String MANAGER;//客户经理
        private String PROJECT_NAME;//项目名称
        /**
         * The status is free text with no fixed set of values checked here.
         */
        private String BILLSTATUS;//单据状态


        public String getCUSTOMER_NAME() {
            return CUSTOMER_NAME;
        }

        public void setCUSTOMER_NAME(String CUSTOMER_NAME) {
            this.CUSTOMER_NAME = CUSTOMER_NAME;
        }

        public String getCHECK_DATE() {
            return CHECK_DATE;
        }

        public void setCHECK_DATE(String CHECK_DATE) {
            this.CHECK_DATE = CHECK_DATE;
        }

        public String getLEASE_METHOD() {
            return LEASE_METHOD;
        }

        public void setLEASE_METHOD(String LEASE_METHOD) {
            this.LEASE_METHOD = LEASE_METHOD;
        }

        public String getOPERATE_DATE() {
            return OPERATE_DATE;
        }

        public void setOPERATE_DATE(String OPERATE_DATE) {
            this.OPERATE_DATE = OPERATE_DATE;
        }

        public String getMANAGER() {
            return MANAGER;
        }

        public void setMANAGER(String MANAGER) {
            this.MANAGER = MANAGER;
        }

        public String getPROJECT_NAME() {
            return PROJECT_NAME;
        }

        public void setPROJECT_NAME(String PROJECT_NAME) {
            this.PROJECT_NAME = PROJECT_NAME;
        }

        public String getBILLSTATUS() {
            return BILLSTATUS;
        }

        public void setBILLSTATUS(String BILLSTATUS) {
            this.BILLSTATUS = BILLSTATUS;
        }
    }
}
