/*
 * Adds alias accessors over ApproveModel's fields. Each getter and setter reads or writes one
 * inherited field directly, so a value set under one name is seen under the other: setName writes
 * fullName, and setJoinedOn writes createDate. No fields of its own are added.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * A member row of the unapproved list: the same row as ApproveModel (both are filled from the
 * same reply keys), under the accessor names the unapproved screens use.
 */
public class UnApprovUserModel extends ApproveModel {

    public String getName() {
        return fullName;
    }

    public void setName(String name) {
        this.fullName = name;
    }

    public String getPhone() {
        return mobNo;
    }

    public void setPhone(String phone) {
        this.mobNo = phone;
    }

    public String getIntercom() {
        return interCom;
    }

    public void setIntercom(String intercom) {
        this.interCom = intercom;
    }

    public String getEmail() {
        return emailId;
    }

    public void setEmail(String email) {
        this.emailId = email;
    }

    public String getBlock() {
        return blockName;
    }

    public void setBlock(String block) {
        this.blockName = block;
    }

    public String getFlat() {
        return flatNo;
    }

    public void setFlat(String flat) {
        this.flatNo = flat;
    }

    /**
     * Reads the inherited tenantOwner field, the same value ApproveModel exposes.
     */
    public String getOwnr_ten() {
        return tenantOwner;
    }

    public void setOwnr_ten(String ownr_ten) {
        this.tenantOwner = ownr_ten;
    }

    public String getJoinedOn() {
        return createDate;
    }

    public void setJoinedOn(String joinedOn) {
        this.createDate = joinedOn;
    }

    /**
     * Reads the inherited refUesrId field, so renaming that field means changing this accessor and
     * its setter too.
     */
    public String getReference_user_id() {
        return refUesrId;
    }

    public void setReference_user_id(String reference_user_id) {
        this.refUesrId = reference_user_id;
    }

}
