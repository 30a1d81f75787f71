/*
 * Mutable row for an expense transaction. It holds serial number, title, vendor, description,
 * amount, approval fields and a remark as strings, plus a boolean checkbox state.
 */
package biz.bramezo.newsocietyadmin.models;

public class ExpenseTransactionModel {

     String sNo;
     String title;
     String vendorName;
     String descr;
     /**
      * The amount is a string, so sums or comparisons require the caller to parse it.
      */
     String amt;
     /**
      * The approved, pending and rejected fields are independent strings; nothing here keeps them
      * consistent with each other.
      */
     String ApprovedBy;
     String ApprovalPending;
     String RejectedBy;
     /**
      * Starts false, as any Java boolean field does, until setCheckboxState is called.
      */
     boolean checkboxState;

    /**
     * These accessors appear before the remark declaration; Java allows this because field order
     * does not affect methods.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    String remark;

    public String getsNo() {
        return sNo;
    }
    public void setsNo(String sNo) {
        this.sNo = sNo;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getVendorName() {
        return vendorName;
    }
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
    public String getDescr() {
        return descr;
    }
    public void setDescr(String descr) {
        this.descr = descr;
    }
    public String getAmt() {
        return amt;
    }
    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getApprovedBy() {
        return ApprovedBy;
    }

    /**
     * The bare assignment reaches the field because the parameter approvedBy differs from
     * ApprovedBy in case.
     */
    public void setApprovedBy(String approvedBy) {
        ApprovedBy = approvedBy;
    }

    public String getApprovalPending() {
        return ApprovalPending;
    }

    public void setApprovalPending(String approvalPending) {
        ApprovalPending = approvalPending;
    }


    public String getRejectedBy() {
        return RejectedBy;
    }

    public void setRejectedBy(String rejectedBy) {
        RejectedBy = rejectedBy;
    }

    public boolean getCheckboxState() {
        return checkboxState;
    }

    public void setCheckboxState(boolean checkboxState) {
        this.checkboxState = checkboxState;
    }
}
