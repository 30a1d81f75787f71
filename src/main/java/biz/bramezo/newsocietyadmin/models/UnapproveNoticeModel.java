/*
 * Mutable holder for a notice's reference id, type, brief description, NoticeExpirtyDate and
 * reply-to mail, all strings left null until set. No constructor is declared, so Java's default
 * one applies.
 */
package biz.bramezo.newsocietyadmin.models;

public class UnapproveNoticeModel {
    String Ref_NoticeId;
    String NoticeType;
    String BriefDescription;
    /**
     * The expiry value is kept as given, with no date format checked.
     */
    String NoticeExpirtyDate;
    /**
     * Stored as text, with no address format checked.
     */
    String ReplyToMail;

    public String getNoticeType() {
        return NoticeType;
    }

    public void setNoticeType(String noticeType) {
        this.NoticeType = noticeType;
    }

    public String getRef_NoticeId() {
        return Ref_NoticeId;
    }

    public void setRef_NoticeId(String ref_NoticeId) {
        this.Ref_NoticeId = ref_NoticeId;
    }

    public String getBriefDescription() {
        return BriefDescription;
    }

    public void setBriefDescription(String briefDescription) {
        this.BriefDescription = briefDescription;
    }

    public String getNoticeExpirtyDate() {
        return NoticeExpirtyDate;
    }

    public void setNoticeExpirtyDate(String noticeExpirtyDate) {
        this.NoticeExpirtyDate = noticeExpirtyDate;
    }

    public String getReplyToMail() {
        return ReplyToMail;
    }

    public void setReplyToMail(String replyToMail) {
        this.ReplyToMail = replyToMail;
    }
}
