package societyserver;

import static societyserver.StandInServer.row;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's meeting endpoints: meetings (meeting table) with their agenda
 * (meeting_agenda) and attachments (meeting_file, the files served under /Application). A meeting
 * dated today or later is open, an earlier one closed. Committee members are the society's
 * app_user rows with IsCommitteMember "true"; office staff are its staff rows.
 */
class MeetingEndpoints {

    private static final String[] ATTENDEES = {"", "Association Committee", "Owners", "All Users"};

    static void register(final StandInServer server) {
        server.on("OpenMeeting", body -> list(server, body, true));
        server.on("ListClosedMeeting", body -> list(server, body, false));
        server.on("OpenSearch", body -> search(server, body, true));
        server.on("CloseSearch", body -> search(server, body, false));
        // The Create tab's save (views.CreateMeetingView): EditaMeeting's body without a meeting id.
        server.on("CreateMeeting", body -> {
            String error = missing(body);
            if (error != null) {
                return reply(error);
            }
            String id = server.nextId("meeting", "Ref_Meeting_Id");
            JSONObject meeting = server.insert("meeting", row("Ref_Meeting_Id", id,
                    "SocietyID", body.optString("SocietyId"), "MeetingNO", "M-" + id,
                    "Ref_User_ID", body.optString("LastUpdatedBy"), "Minutes", "", "Resolution", ""));
            save(server, meeting, body);
            return reply("Created Successfully");
        });
        server.on("EditaMeeting", body -> {
            JSONObject meeting = meeting(server, body.optString("SocietyId"), body.optString("MeetingID"));
            String error = meeting == null ? "Meeting Not Found" : missing(body);
            if (error != null) {
                return reply(error);
            }
            save(server, meeting, body);
            return reply("Updated Successfully");
        });
        server.on("GetMeetingDedatilsForEdit", body -> {
            JSONObject meeting = meeting(server, body.optString("SocietyID"), body.optString("MeetingId"));
            if (meeting == null) {
                throw new IllegalArgumentException("no meeting " + body.optString("MeetingId"));
            }
            JSONObject reply = row("Date", meeting.optString("Date"), "Time", time(meeting),
                    "MeetingTHour", meeting.optString("MeetingTHour"), "MeetingTMin", meeting.optString("MeetingTMin"),
                    "MeetingTopic", meeting.optString("MeetingTopic"), "Venue", meeting.optString("Venue"),
                    "MeetingNotes", meeting.optString("MeetingNotes"), "Duration", meeting.optString("Duration"),
                    "Ref_AttendeesType_Id", meeting.optString("Ref_AttendeesType_Id"),
                    "SendAlert", meeting.optString("SendAlert"));
            JSONArray agenda = new JSONArray();
            for (JSONObject item : server.where("meeting_agenda", "MeetingID", meeting.optString("Ref_Meeting_Id"))) {
                agenda.put(row("Ref_AgendaID", item.optString("Ref_AgendaID"), "AgendaDescription", item.optString("AgendaDescription")));
            }
            reply.put("GetAgendaDetails", agenda);
            List<String> chosen = Arrays.asList(meeting.optString("ManagmentCommitteeId").split(","));
            JSONArray committee = new JSONArray();
            for (JSONObject user : server.where("app_user", "SocietyID", meeting.optString("SocietyID"))) {
                if (user.optString("IsCommitteMember").equals("true")) {
                    String userId = user.optString("Ref_User_ID");
                    committee.put(row("ID", userId, "Attendees", user.optString("FirstName") + " " + user.optString("LastName"),
                            "Selected", chosen.contains(userId) ? "1" : "0"));
                }
            }
            reply.put("GetCommitteeDetails", committee);
            chosen = Arrays.asList(meeting.optString("OfficeStaffId").split(","));
            JSONArray staff = new JSONArray();
            for (JSONObject member : server.where("staff", "SocietyID", meeting.optString("SocietyID"))) {
                String staffId = member.optString("StaffId");
                staff.put(row("ID", staffId, "Attendees", member.optString("FirstName") + " " + member.optString("LastName"),
                        "Selected", chosen.contains(staffId) ? "1" : "0"));
            }
            reply.put("GetOfficeStaffDetails", staff);
            return reply;
        });
        server.on("GetFileForEditMeeting", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            if (meeting(server, body.optString("SocietyId"), body.optString("MeetingID")) != null) {
                for (JSONObject file : server.where("meeting_file", "MeetingID", body.optString("MeetingID"))) {
                    JSONObject user = server.find("app_user", "Ref_User_ID", file.optString("CreatedBy"));
                    rows.add(row("id", file.optString("id"), "firstname", user == null ? "" : user.optString("FirstName"),
                            "CreateDate", file.optString("CreateDate"), "FileName", file.optString("FileName"),
                            "FilePath", file.optString("FilePath")));
                }
            }
            return rows;
        });
        server.on("DeleteFileForMeeting", body -> {
            JSONObject file = server.find("meeting_file", "id", body.optString("FileID"));
            if (file == null || meeting(server, body.optString("SocietyId"), file.optString("MeetingID")) == null) {
                return singleton(row("Response", "Document Not Found"));
            }
            server.delete("meeting_file", "id", file.optString("id"));
            server.putFile(file.optString("FilePath").replace("~", ""), null);
            return singleton(row("Response", "Delete Document Successfully"));
        });
    }

    private static List<JSONObject> singleton(JSONObject row) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        rows.add(row);
        return rows;
    }

    private static List<JSONObject> reply(String column1) throws Exception {
        return singleton(row("Column1", column1));
    }

    /** What a meeting cannot be saved without, or null. */
    private static String missing(JSONObject body) {
        if (body.optString("MeetingTopic").isEmpty() || date(body.optString("MeetingDate")) == null) {
            return "Please fill the meeting topic and date";
        }
        return null;
    }

    private static JSONObject meeting(StandInServer server, String societyId, String meetingId) {
        JSONObject meeting = server.find("meeting", "Ref_Meeting_Id", meetingId);
        return meeting != null && meeting.optString("SocietyID").equals(societyId) ? meeting : null;
    }

    /** Writes the form's fields, agenda and attached file into the meeting. */
    private static void save(StandInServer server, JSONObject meeting, JSONObject body) throws Exception {
        String[] keys = {"MeetingTopic", "Venue", "MeetingNotes", "MeetingTHour", "MeetingTMin", "Duration",
                "Ref_AttendeesType_Id", "SendAlert", "ManagmentCommitteeId", "OfficeStaffId"};
        for (String key : keys) {
            meeting.put(key, body.optString(key));
        }
        meeting.put("Date", body.optString("MeetingDate"));
        String id = meeting.optString("Ref_Meeting_Id");
        JSONArray agenda = body.optJSONArray("AgendaDetails");
        for (int i = 0; agenda != null && i < agenda.length(); i++) {
            JSONObject item = agenda.getJSONObject(i);
            JSONObject stored = server.find("meeting_agenda", "Ref_AgendaID", item.optString("Ref_AgendaID"));
            if (stored != null && stored.optString("MeetingID").equals(id)) {
                stored.put("AgendaDescription", item.optString("AgendaDescription"));
            } else if (!item.optString("AgendaDescription").isEmpty()) {
                server.insert("meeting_agenda", row("Ref_AgendaID", server.nextId("meeting_agenda", "Ref_AgendaID"),
                        "MeetingID", id, "AgendaDescription", item.optString("AgendaDescription")));
            }
        }
        for (int n = 1; n <= 3; n++) {
            String name = body.optString("FileName" + n);
            if (!name.isEmpty()) {
                String fileId = server.nextId("meeting_file", "id");
                String path = "/Uploads/Meeting/" + fileId + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
                server.putFile(path, StandInServer.decodeFile(name, body.optString("FileData" + n)));
                server.insert("meeting_file", row("id", fileId, "MeetingID", id, "FileName", name, "FilePath", "~" + path,
                        "CreatedBy", body.optString("LastUpdatedBy"),
                        "CreateDate", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date())));
            }
        }
    }

    /** The meetings of the society that are open (dated today or later) or closed. */
    private static List<JSONObject> meetings(StandInServer server, String societyId, boolean open) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        long today = date(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date())).getTime();
        for (JSONObject meeting : server.where("meeting", "SocietyID", societyId)) {
            Date date = date(meeting.optString("Date"));
            if (date != null && (date.getTime() >= today) == open) {
                found.add(meeting);
            }
        }
        return found;
    }

    private static List<JSONObject> list(StandInServer server, JSONObject body, boolean open) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject meeting : meetings(server, body.optString("SocietyId"), open)) {
            rows.add(listRow(meeting));
        }
        return rows;
    }

    /** Meetings whose text of the search type (or any of them, for All) holds the search text. */
    private static List<JSONObject> search(StandInServer server, JSONObject body, boolean open) throws Exception {
        String text = body.optString("Meeting").toLowerCase(Locale.US);
        String type = body.optString("SearchType");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject meeting : meetings(server, body.optString("SocietyId"), open)) {
            StringBuilder agenda = new StringBuilder();
            for (JSONObject item : server.where("meeting_agenda", "MeetingID", meeting.optString("Ref_Meeting_Id"))) {
                agenda.append(item.optString("AgendaDescription")).append('\n');
            }
            List<String> searched = new ArrayList<String>();
            if (type.equals("Topic") || type.equals("All")) {
                searched.add(meeting.optString("MeetingTopic"));
            }
            if (type.equals("Agenda") || type.equals("All")) {
                searched.add(agenda.toString());
            }
            if (type.equals("Minutes") || type.equals("All")) {
                searched.add(meeting.optString("Minutes"));
            }
            if (type.equals("Resolution") || type.equals("All")) {
                searched.add(meeting.optString("Resolution"));
            }
            for (String value : searched) {
                if (value.toLowerCase(Locale.US).contains(text)) {
                    JSONObject row = listRow(meeting);
                    for (String key : new String[]{"Ref_User_ID", "MeetingNO", "Duration"}) {
                        row.put(key, meeting.optString(key));
                    }
                    row.put("Time", time(meeting));
                    row.put("Invitedby", meeting.optString("Ref_User_ID"));
                    for (String key : new String[]{"IsFinalize", "IsFinalize1", "Reopen", "SendMail", "SendMailAndSMS"}) {
                        row.put(key, "0");
                    }
                    rows.add(row);
                    break;
                }
            }
        }
        return rows;
    }

    private static JSONObject listRow(JSONObject meeting) throws Exception {
        int type = Integer.parseInt("0" + meeting.optString("Ref_AttendeesType_Id"));
        return row("Ref_Meeting_Id", meeting.optString("Ref_Meeting_Id"), "MeetingTopic", meeting.optString("MeetingTopic"),
                "Date", meeting.optString("Date"), "AttendeesType", type < ATTENDEES.length ? ATTENDEES[type] : "");
    }

    /** The stored hour (0-23) and minute as "H:mm". */
    private static String time(JSONObject meeting) {
        String minute = meeting.optString("MeetingTMin");
        if (meeting.optString("MeetingTHour").isEmpty()) {
            return "";
        }
        return meeting.optString("MeetingTHour") + ":" + (minute.length() == 1 ? "0" + minute : minute);
    }

    /** A date sent as dd/MM/yyyy, or null. */
    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

}
