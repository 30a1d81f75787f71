/*
 * Mutable holder for one meeting's fields: reference and user ids, number, date, time, duration,
 * topic, inviter, attendee type, mail flags and finalize or reopen markers. All are strings, with
 * no parsing or validation.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * No constructor is declared, so Java supplies a no-argument one and every field starts null.
 */
public class MeetingModel {
    String Ref_Meeting_Id;
    String Ref_User_ID;
    String MeetingNO;
    /**
     * Date and Time are separate strings, so combining or comparing them needs parsing by the
     * caller; the field named Date is a String, not java.util.Date.
     */
    String Date;
    /**
     * IsFinalize and IsFinalize1 are stored independently; setting one leaves the other untouched.
     */
    String IsFinalize;
    /**
     * Duration is kept as text, with no unit enforced here.
     */
    String Duration;
    /**
     * Reopen is a string, not a boolean, so its meaning rests on the text callers store.
     */
    String Reopen;
    String Time;
    String MeetingTopic;
    String Invitedby;
    String AttendeesType;
    /**
     * SendMailAndSMS and SendMail are separate fields with separate setters, and neither one
     * updates the other.
     */
    String SendMailAndSMS;
    String SendMail;
    String IsFinalize1;

    public String getRef_Meeting_Id() {
        return Ref_Meeting_Id;
    }

    public void setRef_Meeting_Id(String ref_Meeting_Id) {
        this.Ref_Meeting_Id = ref_Meeting_Id;
    }

    public String getRef_User_ID() {
        return Ref_User_ID;
    }

    public void setRef_User_ID(String ref_User_ID) {
        this.Ref_User_ID = ref_User_ID;
    }

    public String getMeetingNO() {
        return MeetingNO;
    }

    public void setMeetingNO(String meetingNO) {
        this.MeetingNO = meetingNO;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getIsFinalize() {
        return IsFinalize;
    }

    public void setIsFinalize(String isFinalize) {
        this.IsFinalize = isFinalize;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        this.Duration = duration;
    }

    public String getReopen() {
        return Reopen;
    }

    public void setReopen(String reopen) {
        this.Reopen = reopen;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        this.Time = time;
    }

    public String getMeetingTopic() {
        return MeetingTopic;
    }

    public void setMeetingTopic(String meetingTopic) {
        this.MeetingTopic = meetingTopic;
    }

    public String getInvitedby() {
        return Invitedby;
    }

    public void setInvitedby(String invitedby) {
        this.Invitedby = invitedby;
    }

    public String getAttendeesType() {
        return AttendeesType;
    }

    public void setAttendeesType(String attendeesType) {
        this.AttendeesType = attendeesType;
    }

    public String getSendMailAndSMS() {
        return SendMailAndSMS;
    }

    public void setSendMailAndSMS(String sendMailAndSMS) {
        this.SendMailAndSMS = sendMailAndSMS;
    }

    public String getSendMail() {
        return SendMail;
    }

    public void setSendMail(String sendMail) {
        this.SendMail = sendMail;
    }

    public String getIsFinalize1() {
        return IsFinalize1;
    }

    public void setIsFinalize1(String isFinalize1) {
        this.IsFinalize1 = isFinalize1;
    }
}
