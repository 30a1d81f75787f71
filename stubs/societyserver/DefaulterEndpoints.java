package societyserver;

import static societyserver.StandInServer.row;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's defaulter and notification endpoints: members' dues (member_due:
 * bill date, due date, amount), reminders to the outbox, each user's notifications
 * (notification).
 */
class DefaulterEndpoints {

    static void register(final StandInServer server) {
        server.on("BindUsersBlocks", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject block : server.where("block", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("BlockNo", block.optString("BlockNo"), "BlockName", block.optString("BlockName")));
            }
            return rows;
        });
        // Dues overdue by at least Days days, within the rupee bounds given (an empty bound is
        // none), in the block named by NoBlock ("" for every block). None: the bare [] the screen
        // takes for "no record".
        server.on("Getdefaulterslist", body -> {
            long days = Long.parseLong(body.optString("Days").trim());
            String from = body.optString("FromRupees").trim();
            String to = body.optString("ToRupees").trim();
            String blockName = body.optString("NoBlock");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject due : server.where("member_due", "SocietyID", body.optString("SocietyId"))) {
                long overdue = ChronoUnit.DAYS.between(LocalDate.parse(due.optString("DueDate")), LocalDate.now());
                double amount = Double.parseDouble(due.optString("Due"));
                JSONObject member = server.find("app_user", "Ref_User_ID", due.optString("Memberid"));
                JSONObject block = server.find("block", "BlockNo", member.optString("Ref_Block_ID"));
                String memberBlock = block == null ? "" : block.optString("BlockName");
                if (overdue < days || (!from.isEmpty() && amount < Double.parseDouble(from))
                        || (!to.isEmpty() && amount > Double.parseDouble(to))
                        || (!blockName.isEmpty() && !blockName.equals(memberBlock))) {
                    continue;
                }
                rows.add(row("Memberid", due.optString("Memberid"),
                        "MemberName", member.optString("FirstName") + " " + member.optString("LastName"),
                        "Flatno", member.optString("FlatNo"), "BlockName", memberBlock,
                        "Principle", due.optString("BillDate"), "Interest", due.optString("DueDate"),
                        "Due", due.optString("Due"), "Noofdays", String.valueOf(overdue),
                        "MobileNumber", member.optString("MobileNumber"), "EmailID", member.optString("EmailID"),
                        "postedby", due.optString("PostedBy")));
            }
            return rows.isEmpty() ? new JSONArray() : rows;
        });
        server.on("SendSMSToDefaulterUser", body -> {
            int sent = remind(server, body, "SMS", "MobileNumber");
            return Collections.singletonList(row("Response", "SMS sent to " + sent + " member(s)"));
        });
        server.on("SendEmailToDefaulterUser", body -> {
            int sent = remind(server, body, "Email", "EmailID");
            return Collections.singletonList(row("Response", "Email sent to " + sent + " member(s)"));
        });
        // The user's notifications; none: the bare [] the screen takes for "no notifications".
        server.on("GetUserNotification", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject note : server.where("notification", "RefUserId", body.optString("RefUserId"))) {
                if (note.optString("SocietyID").equals(body.optString("SocietyId"))) {
                    rows.add(row("ID", note.optString("ID"), "Description", note.optString("Description"),
                            "EmailID", note.optString("EmailID"), "CreateDate", note.optString("CreateDate")));
                }
            }
            return rows.isEmpty() ? new JSONArray() : rows;
        });
        server.on("DeleteNotification", body -> {
            JSONObject note = server.find("notification", "ID", body.optString("ID"));
            if (note == null || !note.optString("SocietyID").equals(body.optString("SocietyId"))) {
                return new JSONArray();
            }
            server.delete("notification", "ID", body.optString("ID"));
            return Collections.singletonList(row("Response", "Notification Deleted Successfully"));
        });
    }

    /**
     * Puts one reminder for each member of the society named in RefUserId into the outbox, addressed by
     * the member's key; returns how many.
     */
    private static int remind(StandInServer server, JSONObject body, String kind, String address) throws Exception {
        int sent = 0;
        for (String id : body.optString("RefUserId").split(",")) {
            JSONObject member = server.find("app_user", "Ref_User_ID", id);
            if (id.isEmpty() || member == null || !member.optString("SocietyID").equals(body.optString("SocietyId"))) {
                continue;
            }
            server.insert("outbox", row("Kind", kind, "To", member.optString(address), "CC", body.optString("CC"),
                    "ReplyTo", body.optString("ReplyTo"), "Subject", body.optString("Subject"),
                    "Message", body.optString("MsgSMSBody"), "CreateBy", body.optString("CreateBy")));
            sent++;
        }
        return sent;
    }

}
