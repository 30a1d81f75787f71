/*
 * Holds a ticket's id, creation date, society name, raiser's full name, comment and status, all as
 * strings set and read through plain accessors. Nothing is validated or parsed: the date and the
 * status keep whatever text they were given, and unset fields read as null.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * A support ticket raised to the software provider.
 */
public class SoftHelpModel {
    String ticId;
    String createDate;
    String socName;
    String fullName;
    String comment;
    String status;

    public String getTicId() {
        return ticId;
    }

    public void setTicId(String ticId) {
        this.ticId = ticId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSocName() {
        return socName;
    }

    public void setSocName(String socName) {
        this.socName = socName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
