/*
 * Mutable string holder for a user's details, such as name, mobile number, email, password,
 * tenantOwner, flat, block and intercom. Every field starts null and changes only through its
 * setter or through direct access from code in the same package.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * No constructor is declared, so Java supplies a no-argument one and all eleven fields start null.
 */
public class ApproveModel {
    String fullName;
    String mobNo;
    String emailId;
    String passWord;
    /**
     * Free-form string; no fixed set of values is checked here.
     */
    String tenantOwner;
    String flatNo;
    String blockName;
    /**
     * Kept as a string rather than a boolean, so any flag meaning comes from how callers compare
     * its text.
     */
    String sendinvites;
    String refUesrId;
    String interCom;
    /**
     * No date format is enforced; the value is whatever string the setter received.
     */
    String createDate;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getMobNo() {
        return mobNo;
    }

    /**
     * The number is stored as text, so leading zeros or a leading plus sign are kept exactly as
     * given.
     */
    public void setMobNo(String  mobNo) {
        this.mobNo = mobNo;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTenantOwner() {
        return tenantOwner;
    }

    public void setTenantOwner(String tenantOwner) {
        this.tenantOwner = tenantOwner;
    }

    public String getFlatNo() {
        return flatNo;
    }

    public void setFlatNo(String flatNo) {
        this.flatNo = flatNo;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getSendinvites() {
        return sendinvites;
    }

    public void setSendinvites(String sendinvites) {
        this.sendinvites = sendinvites;
    }

    public String getRefUesrId() {
        return refUesrId;
    }

    public void setRefUesrId(String refUesrId) {
        this.refUesrId = refUesrId;
    }

    public String getInterCom() {
        return interCom;
    }

    public void setInterCom(String interCom) {
        this.interCom = interCom;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
