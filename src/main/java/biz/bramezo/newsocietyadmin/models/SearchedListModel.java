/*
 * Holds one defaulter row entirely as strings, amounts and dates included, so nothing here parses
 * or calculates; setters store values exactly as given. Two boolean flags, isEmailCheck and
 * smsEmailCheck, travel with the data and start false.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * A member with overdue dues, a row of the Remind Defaulters search; smsEmailCheck is the row's
 * tick for the reminder.
 */
public class SearchedListModel {
    String memberId;
    String name;
    String flat;
    String block;
    String billNo;
    String billDate;
    String dueDate;
    /**
     * Kept as text exactly as set, so any sum or comparison needs the caller to parse it first.
     */
    String amount;
    /**
     * Also text: compared as strings, "10" sorts before "9", so parse it before ordering rows.
     */
    String days;
    String phone;
    String email;
    String invoiceType;
    String postedBy;
    /**
     * Kept apart from smsEmailCheck and written through setisEmailCheck, whose name keeps the
     * field's "is" prefix.
     */
    boolean isEmailCheck;
    /**
     * Starts false, so a new row stays unticked until setSmsEmailCheck(true) is called.
     */
    boolean smsEmailCheck;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public void setisEmailCheck(boolean isEmailCheck) {
        this.isEmailCheck = isEmailCheck;
    }

    public boolean getSmsEmailCheck() {
        return smsEmailCheck;
    }

    public void setSmsEmailCheck(boolean smsEmailCheck) {
        this.smsEmailCheck = smsEmailCheck;
    }

}
