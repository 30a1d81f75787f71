package societyserver;

import static societyserver.StandInServer.row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The stand-in server's SMS, flash and e-mail broadcast endpoints: subgroups (sub_group,
 * sub_group_member), broadcasts (broadcast) and what they send (outbox). A broadcast's audience
 * is resolved from the approved, active members (app_user): UserType 1 all, 2 those who live here, 3 the
 * primary contacts, 4 owners, 5 tenants, 6 the committee, 7 a block's residents, 8 a block's
 * owners, 9 a subgroup (UserBlockGroup names the block or subgroup). The managers (LoginType 2)
 * are left out unless IncludeManager is "1".
 */
class BroadcastEndpoints {

    static void register(final StandInServer server) {
        server.on("BrodcastAllMemSubGroup", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject group : server.where("sub_group", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("Ref_Group_ID", group.optString("Ref_Group_ID"), "GroupName", group.optString("GroupName")));
            }
            return rows;
        });
        // Phase one: stores the broadcast and queues it, with its recipients, in the outbox;
        // EmailSMSType "1" is e-mail, "2" and "3" (a template) SMS. Column1 is the broadcast's id.
        server.on("BrodcastSendEmail", body -> {
            boolean email = body.optString("EmailSMSType").equals("1");
            JSONObject broadcast = store(server, body, email ? "Email" : "SMS");
            int count = broadcast.optString("Recipients").isEmpty() ? 0 : broadcast.optString("Recipients").split(",").length;
            String message = (email ? "E-mail" : "SMS") + (body.optString("SendType").equals("2")
                    ? " scheduled for " + body.optString("SendDate") + " " + body.optString("SendTime") + ":" + body.optString("SendMin") + " to "
                    : " queued for ") + count + " members";
            return Collections.singletonList(row("Column1", broadcast.optString("ID"), "Message", message));
        });
        // Phase two, with the same body: marks the latest matching broadcast of the sender sent,
        // unless it is scheduled.
        server.on("BrodcastSendEmail1", body -> {
            JSONObject sent = null;
            for (JSONObject broadcast : server.where("broadcast", "CreateBy", body.optString("CreateBy"))) {
                if (broadcast.optString("MsgSMSBody").equals(body.optString("MsgSMSBody"))
                        && broadcast.optString("SocietyID").equals(body.optString("SocietyId"))) {
                    sent = broadcast;
                }
            }
            if (sent == null) {
                return Collections.singletonList(row("Message", "No such broadcast"));
            }
            boolean scheduled = sent.optString("Status").equals("Scheduled");
            if (!scheduled) {
                sent.put("Status", "Sent");
            }
            String recipients = sent.optString("Recipients");
            return Collections.singletonList(row("Message", "SMS " + (scheduled ? "scheduled for " + sent.optString("SendDate") + " "
                    + sent.optString("SendTime") + ":" + sent.optString("SendMin") + " to " : "sent to ")
                    + (recipients.isEmpty() ? 0 : recipients.split(",").length) + " members"));
        });
        server.on("BrodcastSendFlash", body -> {
            JSONObject broadcast = store(server, body, "Flash");
            String recipients = broadcast.optString("Recipients");
            return Collections.singletonList(row("Column1", "Flash message sent to " + (recipients.isEmpty() ? 0 : recipients.split(",").length) + " members"));
        });
    }

    /** Stores the broadcast with its resolved recipients and puts it in the outbox. */
    private static JSONObject store(StandInServer server, JSONObject body, String kind) throws Exception {
        String society = body.optString("SocietyId");
        if (server.find("society", "SocietyID", society) == null) {
            throw new IllegalArgumentException("no society " + society);
        }
        List<String> ids = new ArrayList<String>();
        List<String> addresses = new ArrayList<String>();
        for (JSONObject user : audience(server, society, body)) {
            ids.add(user.optString("Ref_User_ID"));
            addresses.add(user.optString(kind.equals("Email") ? "EmailID" : kind.equals("SMS") ? "MobileNumber" : "Ref_User_ID"));
        }
        JSONObject broadcast = new JSONObject(body.toString());
        broadcast.remove("SocietyId");
        broadcast.put("ID", server.nextId("broadcast", "ID"));
        broadcast.put("SocietyID", society);
        broadcast.put("Kind", kind);
        broadcast.put("Recipients", String.join(",", ids));
        broadcast.put("Status", body.optString("SendType").equals("2") ? "Scheduled" : "Queued");
        server.insert("broadcast", broadcast);
        server.insert("outbox", row("Kind", kind, "BroadcastID", broadcast.getString("ID"), "To", String.join(",", addresses),
                "ReplyTo", body.optString("ReplyTo"), "CC", body.optString("CC"), "Subject", body.optString("Subject"),
                "Message", body.optString("MsgSMSBody"), "SendType", body.optString("SendType", "1"),
                "SendDate", body.optString("SendDate"), "SendTime", body.optString("SendTime"), "SendMin", body.optString("SendMin")));
        return broadcast;
    }

    private static List<JSONObject> audience(StandInServer server, String society, JSONObject body) {
        String type = body.optString("UserType");
        String place = body.optString("UserBlockGroup");
        List<String> groupMembers = new ArrayList<String>();
        for (JSONObject member : server.where("sub_group_member", "Ref_Group_ID", place)) {
            groupMembers.add(member.optString("Ref_User_ID"));
        }
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (JSONObject user : server.where("app_user", "SocietyID", society)) {
            if (user.optString("IsApproved").equals("false") || user.optString("IsActive").equals("false")) {
                continue;
            }
            if (user.optString("LoginType").equals("2")) {
                if (body.optString("IncludeManager").equals("1")) {
                    users.add(user);
                }
                continue;
            }
            boolean owner = user.optString("ResidentType").equals("1");
            boolean inBlock = user.optString("Ref_Block_ID").equals(place);
            boolean in;
            switch (type) {
                case "1": in = true; break;
                case "2": in = user.optString("LivesHere").equals("1"); break;
                case "3": in = user.optString("IsPrimaryContact").equals("1"); break;
                case "4": in = owner; break;
                case "5": in = user.optString("ResidentType").equals("2"); break;
                case "6": in = user.optString("IsCommitteMember").equals("true"); break;
                case "7": in = inBlock; break;
                case "8": in = inBlock && owner; break;
                case "9": in = groupMembers.contains(user.optString("Ref_User_ID")); break;
                default: in = false;
            }
            if (in) {
                users.add(user);
            }
        }
        return users;
    }

}
