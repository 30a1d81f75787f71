/*
 * Mutable holder for one active notice's fields, all kept as strings with no parsing or
 * validation. Each getter returns the raw value last set, or null if it was never set.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * Fields are package-private, so code in the same package can read and write them without going
 * through the accessors.
 */
public class ActiveNoticeModel {
    String Ref_NoticeId;
    String NoticeType;
    /**
     * The amount is a string, so any arithmetic needs the caller to parse it first.
     */
    String NoticeAmount;
    String FullName;
    String BriefDescription;
    /**
     * Expiry and published dates are stored exactly as given, and no date format is enforced.
     */
    String NoticeExpirtyDate;
    String PublishedDate;
    String categoryname;

    public String getPublishedDate() {
        return PublishedDate;
    }

    /**
     * The bare assignment reaches the field because the parameter publishedDate differs from
     * PublishedDate in case, so nothing is shadowed.
     */
    public void setPublishedDate(String publishedDate) {
        PublishedDate = publishedDate;
    }

    public String getRef_NoticeId() {
        return Ref_NoticeId;
    }

    public void setRef_NoticeId(String ref_NoticeId) {
        this.Ref_NoticeId = ref_NoticeId;
    }

    public String getNoticeType() {
        return NoticeType;
    }

    public void setNoticeType(String noticeType) {
        this.NoticeType = noticeType;
    }

    public String getNoticeAmount() {
        return NoticeAmount;
    }

    public void setNoticeAmount(String noticeAmount) {
        this.NoticeAmount = noticeAmount;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        this.FullName = fullName;
    }



    public String getBriefDescription() {
        return BriefDescription;
    }

    public void setBriefDescription(String briefDescription) {
        this.BriefDescription = briefDescription;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getNoticeExpirtyDate() {
        return NoticeExpirtyDate;
    }

    public void setNoticeExpirtyDate(String noticeExpirtyDate) {
        this.NoticeExpirtyDate = noticeExpirtyDate;
    }
}
