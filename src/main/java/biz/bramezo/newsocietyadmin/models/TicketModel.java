/*
 * Mutable holder for one ticket's fields: ids, category and subcategory name, note, urgency, flat,
 * status, people, watch and issue type, plus several date strings. No constructor is declared
 * beyond Java's default, so all fields start null.
 */
package biz.bramezo.newsocietyadmin.models;

public class TicketModel {
    /**
     * TicketId and TicketNo are separate strings; nothing here keeps them in step.
     */
    String TicketId;
    String TicketNo;
    String Category;
    /**
     * Days is a string, so any count must be parsed by the caller; nothing here derives it from
     * OpenedOn or CreatedDate.
     */
    String Days;
    String Note;
    String HelpSubCatName;
    /**
     * IsUrgent is text rather than a boolean, so its meaning depends on the values callers store.
     */
    String IsUrgent;
    String OpenedOn;
    String CreateBy;
    String FlatNo;
    /**
     * Status is free text, with no fixed set of values enforced here.
     */
    String Status;
    String Name;
    /**
     * ServiceBy and SupervisedBy are plain strings; no link to any other model object is kept.
     */
    String ServiceBy;
    String SupervisedBy;
    /**
     * LastUpdated and LastUpdated1 are independent fields; setting one does not copy its value
     * into the other.
     */
    String LastUpdated;
    String LastUpdated1;
    String CreatedDate;
    /**
     * WatchTicket is also a string rather than a boolean.
     */
    String WatchTicket;
    String IssueType;

    public String getTicketId() {
        return TicketId;
    }

    /**
     * Like every setter here, it stores the argument as given, including null or empty text, with
     * no trimming.
     */
    public void setTicketId(String ticketId) {
        this.TicketId = ticketId;
    }

    public String getTicketNo() {
        return TicketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.TicketNo = ticketNo;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        this.Category = category;
    }

    public String getDays() {
        return Days;
    }

    public void setDays(String days) {
        this.Days = days;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        this.Note = note;
    }

    public String getHelpSubCatName() {
        return HelpSubCatName;
    }

    public void setHelpSubCatName(String helpSubCatName) {
        this.HelpSubCatName = helpSubCatName;
    }

    public String getIsUrgent() {
        return IsUrgent;
    }

    public void setIsUrgent(String isUrgent) {
        this.IsUrgent = isUrgent;
    }

    public String getOpenedOn() {
        return OpenedOn;
    }

    public void setOpenedOn(String openedOn) {
        this.OpenedOn = openedOn;
    }

    public String getCreateBy() {
        return CreateBy;
    }

    public void setCreateBy(String createBy) {
        this.CreateBy = createBy;
    }

    public String getFlatNo() {
        return FlatNo;
    }

    public void setFlatNo(String flatNo) {
        this.FlatNo = flatNo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getServiceBy() {
        return ServiceBy;
    }

    public void setServiceBy(String serviceBy) {
        this.ServiceBy = serviceBy;
    }

    public String getSupervisedBy() {
        return SupervisedBy;
    }

    public void setSupervisedBy(String supervisedBy) {
        this.SupervisedBy = supervisedBy;
    }

    public String getLastUpdated() {
        return LastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.LastUpdated = lastUpdated;
    }

    public String getLastUpdated1() {
        return LastUpdated1;
    }

    public void setLastUpdated1(String lastUpdated1) {
        this.LastUpdated1 = lastUpdated1;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public String getWatchTicket() {
        return WatchTicket;
    }

    public void setWatchTicket(String watchTicket) {
        this.WatchTicket = watchTicket;
    }

    public String getIssueType() {
        return IssueType;
    }

    public void setIssueType(String issueType) {
        this.IssueType = issueType;
    }
}
