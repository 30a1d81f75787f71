/*
 * Holds a comment's notes, its last-update text and its attachment name as plain strings; nothing
 * is parsed, so the date stays in whatever form it was set.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * A comment on a support ticket, with its attachment's name.
 */
public class ShowCommenListModel {
    String notes;
    String lastUpdate;
    String attachment;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

}
