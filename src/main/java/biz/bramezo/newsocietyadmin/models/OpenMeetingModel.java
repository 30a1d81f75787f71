package biz.bramezo.newsocietyadmin.models;

/**
 * A meeting row of the Meetings tab lists: a MeetingModel under the names those lists and
 * OpenMeetingAdapter use.
 */
public class OpenMeetingModel extends MeetingModel {

    public String getRefMeetingId() {
        return getRef_Meeting_Id();
    }

    public void setRefMeetingId(String refMeetingId) {
        setRef_Meeting_Id(refMeetingId);
    }

    public String getTopic() {
        return getMeetingTopic();
    }

    public void setTopic(String topic) {
        setMeetingTopic(topic);
    }

    public String getAttendees() {
        return getAttendeesType();
    }

    public void setAttendees(String attendees) {
        setAttendeesType(attendees);
    }
}
