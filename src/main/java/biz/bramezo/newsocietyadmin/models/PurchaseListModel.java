package biz.bramezo.newsocietyadmin.models;

/**
 * A purchase request as BindPurchaseRequestDetails lists it. It is the same request as
 * ExpenseTransactionModel, under the accessor names the create screen's list uses: the id, vendor,
 * description and tick map onto that model's fields, and the approvals needed, approvers and terms
 * are added.
 */
public class PurchaseListModel extends ExpenseTransactionModel {

    String appNeeded;
    String approvers;
    String terms;

    public String getiD() {
        return getsNo();
    }

    public void setiD(String iD) {
        setsNo(iD);
    }

    public String getVendor() {
        return getVendorName();
    }

    public void setVendor(String vendor) {
        setVendorName(vendor);
    }

    public String getDesc() {
        return getDescr();
    }

    public void setDesc(String desc) {
        setDescr(desc);
    }

    public String getAppNeeded() {
        return appNeeded;
    }

    public void setAppNeeded(String appNeeded) {
        this.appNeeded = appNeeded;
    }

    public String getApprovers() {
        return approvers;
    }

    public void setApprovers(String approvers) {
        this.approvers = approvers;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public boolean isCheckbox() {
        return getCheckboxState();
    }

    public void setCheckbox(boolean checkbox) {
        setCheckboxState(checkbox);
    }
}
