/*
 * Mutable holder for one notice entry: serial number, posting date, author, brief description,
 * type and a reference notice id. Its fields are private, so they are reached only through the
 * accessors.
 */
package biz.bramezo.newsocietyadmin.models;

public class NoticeCategoryModel {
    private String srNo;

    private String postedOn;

    private String noticeBy;

    /**
     * Fills all six fields in parameter order. Field initializers run before this body, so a null
     * refNoticeId argument replaces the empty-string default.
     */
    public NoticeCategoryModel(String srNo, String postedOn, String noticeBy, String briefDescription, String type, String refNoticeId) {
        this.srNo = srNo;
        this.postedOn = postedOn;
        this.noticeBy = noticeBy;
        this.briefDescription = briefDescription;
        this.type = type;
        this.refNoticeId = refNoticeId;
    }

    private String briefDescription;

    private String type;

    /**
     * Starts as an empty string rather than null, and the no-argument constructor keeps that
     * value; every other field starts null.
     */
    private String refNoticeId = "";

    public NoticeCategoryModel(){

    }

    public String getSrNo() {
        return srNo;
    }

    public void setSrNo(String srNo) {
        this.srNo = srNo;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(String postedOn) {
        this.postedOn = postedOn;
    }

    public String getNoticeBy() {
        return noticeBy;
    }

    public void setNoticeBy(String noticeBy) {
        this.noticeBy = noticeBy;
    }

    public String getBriefDescription() {
        return briefDescription;
    }

    public void setBriefDescription(String briefDescription) {
        this.briefDescription = briefDescription;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRefNoticeId() {
        return refNoticeId;
    }

    public void setRefNoticeId(String refNoticeId) {
        this.refNoticeId = refNoticeId;
    }

}
