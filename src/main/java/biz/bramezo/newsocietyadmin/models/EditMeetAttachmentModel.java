package biz.bramezo.newsocietyadmin.models;

/**
 * One attachment of a meeting, as GetFileForEditMeeting lists it: its id, who uploaded it and
 * when, its file name and its server path ("~/...").
 */
public class EditMeetAttachmentModel {
    String id;
    String userName;
    String createDate;
    String attachment;
    String filePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
