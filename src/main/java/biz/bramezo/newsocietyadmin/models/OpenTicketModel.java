/*
 * Mutable holder for a ticket's number, the date it was raised and its category, all strings that
 * stay null until set. No constructor is declared, so only Java's default one exists.
 */
package biz.bramezo.newsocietyadmin.models;

public class OpenTicketModel {
    String ticketNo;
    String dateRaised;
    String category;

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getDateRaised() {
        return dateRaised;
    }

    public void setDateRaised(String dateRaised) {
        this.dateRaised = dateRaised;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


}
