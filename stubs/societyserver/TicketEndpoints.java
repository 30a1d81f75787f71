/*
 * Registers named handlers on StandInServer, each reading fields from the posted JSON body and
 * answering from, or writing to, the server's in-memory tables, always scoped by the society id
 * sent. New tickets take their id from nextId, and the open and closed list, search and filter
 * endpoints all start from tickets(), which splits on Status "3" and matches search text against a
 * string built from the ticket number and the looked-up category, flat, raiser and first-note
 * text. The filter endpoints then narrow by field values and a yyyy/M/d date range, and several
 * endpoints send an empty list as a bare []. Attachments are decoded with decodeFile, stored under
 * a per-ticket path, and recorded in a ticket_note row.
 */
package societyserver;

import static societyserver.StandInServer.row;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's ticket endpoints: helpdesk categories and sub-categories, flats,
 * assets, tickets (ticket table; Status is the position in the app's status list, "3" closed)
 * with their notes and attachments (ticket_note table, files under /Uploads/Tickets), the
 * raiser's profile and e-mail to the raiser (outbox table).
 */
class TicketEndpoints {

    private static final String[] STATUS = {"Open", "In Process", "Hold", "Close"};

    static void register(final StandInServer server) {
        server.on("GetBindCategory", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject cat : server.where("helpdesk_category", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("HelpDeskCatId", cat.optString("HelpDeskCatId"), "Category", cat.optString("Category"),
                        "SocietyId", cat.optString("SocietyID")));
            }
            return rows;
        });
        // An empty reply hides the sub-category rows of the create screen.
        server.on("HelpGetSubCategory", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject sub : server.where("helpdesk_subcategory", "CategoryId", body.optString("CategoryId"))) {
                rows.add(row("CategoryId", sub.optString("CategoryId"), "SubCatID", sub.optString("SubCatID"),
                        "HelpSubCatName", sub.optString("HelpSubCatName")));
            }
            return orNone(rows);
        });
        // A resident gets the flats assigned to them; an admin all the society's flats.
        server.on("GetBindFlatNo", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject flat : server.where("flat", "SocietyID", body.optString("SocietyId"))) {
                if (!body.optString("Logintype").equals("3") || flat.optString("Ref_User_ID").equals(body.optString("UserId"))) {
                    rows.add(row("AssignFlats", flat.optString("AssignFlats"), "FlatDetailsId", flat.optString("FlatDetailsId"),
                            "Ref_AddBlock_ID", flat.optString("Ref_AddBlock_ID"), "CreatedDate", flat.optString("CreatedDate")));
                }
            }
            return rows;
        });
        // Those who can service or supervise a ticket: the society's users other than residents.
        server.on("GetBindServiced", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject user : server.where("app_user", "SocietyID", body.optString("SocietyId"))) {
                if (!user.optString("LoginType").equals("3")) {
                    rows.add(row("Ref_User_ID", user.optString("Ref_User_ID"), "AptNo", name(user)));
                }
            }
            return rows;
        });
        server.on("AssetInvolved", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject asset : server.where("asset", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("AssetId", asset.optString("AssetId"), "Name", asset.optString("Name")));
            }
            return orNone(rows);
        });

        server.on("HelpSaveRaiseTicket", body -> {
            String id = server.nextId("ticket", "TicketId");
            String today = today();
            server.insert("ticket", row("TicketId", id, "TicketNo", id, "SocietyID", body.optString("SocietyId"),
                    "Category", body.optString("Category"), "SubCategory", body.optString("SubCategory"),
                    "IsUrgent", body.optString("IsUrgent"), "Flat", body.optString("Flat"), "Status", body.optString("Status"),
                    "IssueType", body.optString("IssueType"), "CreatedBy", body.optString("CreatedBy"),
                    "LastUpdatedBy", body.optString("LastUpdatedBy"), "ServiceBy", "", "SupervisedBy", "", "AssetId", "0",
                    "WatchTicket", "false", "Notes", "", "IsActive", "true", "IsDeleted", "false",
                    "OpenedOn", body.optString("OpenedOn").isEmpty() ? today : body.optString("OpenedOn"),
                    "CreatedDate", today, "LastUpdated", today));
            return Collections.singletonList(row("Column1", id));
        });
        // The ticket's note, with the attached file when there is one (UploadFile posts it too).
        server.on("CreateIssue", body -> {
            JSONObject ticket = ticket(server, body.optString("SocietyId"), body.optString("TicketId"));
            if (ticket == null) {
                return Collections.singletonList(row("Response", "Ticket not found"));
            }
            String name = body.optString("FileName");
            String path = "";
            if (!name.isEmpty()) {
                path = "/Uploads/Tickets/" + ticket.optString("TicketId") + "/" + name;
                server.putFile(path, StandInServer.decodeFile(name, body.optString("FilePath")));
            }
            server.insert("ticket_note", row("TicketId", ticket.optString("TicketId"), "Note", body.optString("Note"),
                    "FileName", name, "FilePath", path, "DocumentType", body.optString("DocumentType"),
                    "CreatedBy", body.optString("CreatedBy"), "CreatedDate", today()));
            return Collections.singletonList(row("Response", "Ticket created"));
        });

        server.on("GetBindDetails", body -> shortRows(server, tickets(server, body.optString("SocietyId"), false, null)));
        server.on("TicketManamgementOpenTicketSearch", body -> shortRows(server,
                tickets(server, body.optString("SocietyId"), false, body.optString("SearchString"))));
        server.on("ClosedTickets_BindTicketDetails", body -> shortRows(server, tickets(server, body.optString("SocietyID"), true, null)));
        server.on("ClosedTickets_GetSearchData", body -> shortRows(server,
                tickets(server, body.optString("SocietyId"), true, body.optString("SearchData"))));
        server.on("GetBindFilter", body -> filter(server, body, false));
        server.on("ClosedTickets_GetBindFilter", body -> filter(server, body, true));

        server.on("BindClosedTicketDetails", body -> {
            JSONObject ticket = ticket(server, body.optString("SocietyId"), body.optString("TicketId"));
            if (ticket == null) {
                return new JSONArray();
            }
            JSONObject category = server.find("helpdesk_category", "HelpDeskCatId", ticket.optString("Category"));
            return Collections.singletonList(row("TicketId", ticket.optString("TicketId"), "IssueType", ticket.optString("IssueType"),
                    "Ref_User_ID", ticket.optString("CreatedBy"), "ServiceBy", ticket.optString("ServiceBy"),
                    "SupervisedBy", ticket.optString("SupervisedBy"), "CategoryName", category == null ? "" : category.optString("Category"),
                    "AssetId", ticket.optString("AssetId"), "FlatNo", flatName(server, ticket), "CreateBy", raiser(server, ticket),
                    "LastUpdated", ticket.optString("LastUpdated"), "CreatedDate", ticket.optString("CreatedDate")));
        });
        // Status "3" closes the ticket; any other status opens it again. A sent file is stored as
        // CreateIssue stores one, with the notes as its note.
        server.on("EditHelpdesk", body -> {
            JSONObject ticket = ticket(server, body.optString("SocietyId"), body.optString("TicketId"));
            if (ticket == null) {
                return Collections.singletonList(row("Column1", "Ticket not found"));
            }
            if (!body.optString("Category").isEmpty()) {
                ticket.put("Category", body.optString("Category"));
            }
            for (String key : new String[] {"Status", "WatchTicket", "Notes", "IsActive", "IsDeleted", "ServiceBy", "SupervisedBy",
                    "AssetId", "LastUpdatedBy"}) {
                ticket.put(key, body.optString(key));
            }
            ticket.put("LastUpdated", today());
            String name = body.optString("FileName");
            if (!name.isEmpty()) {
                String path = "/Uploads/Tickets/" + ticket.optString("TicketId") + "/" + name;
                server.putFile(path, StandInServer.decodeFile(name, body.optString("FilePath")));
                server.insert("ticket_note", row("TicketId", ticket.optString("TicketId"), "Note", body.optString("Notes"),
                        "FileName", name, "FilePath", path, "DocumentType", body.optString("DocumentType"),
                        "CreatedBy", body.optString("LastUpdatedBy"), "CreatedDate", today()));
            }
            return Collections.singletonList(row("Column1", "Ticket updated successfully"));
        });

        server.on("OpenTicket_GetUserdetails", body -> {
            JSONObject user = server.find("app_user", "Ref_User_ID", body.optString("Ref_User_ID"));
            if (user == null || !user.optString("SocietyID").equals(body.optString("SocietyId"))) {
                return new JSONArray();
            }
            List<String> flats = new ArrayList<String>();
            for (JSONObject flat : server.where("flat", "Ref_User_ID", user.optString("Ref_User_ID"))) {
                flats.add(flat.optString("AssignFlats"));
            }
            return Collections.singletonList(row("Fullname", name(user), "FlatNumber", String.join(", ", flats),
                    "MobileNumber", user.optString("MobileNumber"), "IntercomNo", user.optString("IntercomNo"),
                    "EmailID", user.optString("EmailID"), "ProfileImage", user.optString("ProfileImage"),
                    "Occupation", user.optString("Occupation"), "LanguagesSpoken", user.optString("LanguagesSpoken"),
                    "Hobbies", user.optString("Hobbies"), "HomePageBlog", user.optString("HomePageBlog"),
                    "SocialNetwork", user.optString("SocialNetwork")));
        });
        server.on("OpenTicket_SendMail", body -> {
            server.insert("outbox", row("Kind", "Ticket mail", "SocietyId", body.optString("SocietyId"),
                    "To", body.optString("ReplyTo"), "Subject", body.optString("Subject"), "Message", body.optString("MsgSMSBody")));
            return Collections.singletonList(row("Response", "Mail sent successfully"));
        });
    }

    /** The society's open or closed tickets, those matching the search text if one is given. */
    private static List<JSONObject> tickets(StandInServer server, String society, boolean closed, String search) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject ticket : server.where("ticket", "SocietyID", society)) {
            if (ticket.optString("Status").equals("3") == closed
                    && (search == null || (ticket.optString("TicketNo") + " " + categoryName(server, ticket) + " " + flatName(server, ticket)
                    + " " + raiser(server, ticket) + " " + note(server, ticket)).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) {
                found.add(ticket);
            }
        }
        return found;
    }

    private static Object shortRows(StandInServer server, List<JSONObject> tickets) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject ticket : tickets) {
            rows.add(row("TicketNo", ticket.optString("TicketNo"), "OpenedOn", ticket.optString("OpenedOn"),
                    "Category", categoryName(server, ticket)));
        }
        return orNone(rows);
    }

    /** "All", "0", "" or no value leaves a field out of the filter; dates are yyyy/M/d. */
    private static Object filter(StandInServer server, JSONObject body, boolean closed) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        Date from = date(body.optString("FromDate"));
        Date to = date(body.optString("ToDate"));
        for (JSONObject t : tickets(server, body.optString("SocietyId"), closed, null)) {
            Date opened = date(t.optString("OpenedOn"));
            if (!matches(body, "Ticket", t, "TicketNo") || !matches(body, "Category", t, "Category")
                    || !matches(body, "IssueType", t, "IssueType") || !matches(body, "servicesBy", t, "ServiceBy")
                    || !matches(body, "SupBy", t, "SupervisedBy") || !matches(body, "FlatNo", t, "Flat")
                    || (from != null && opened.before(from)) || (to != null && opened.after(to))) {
                continue;
            }
            JSONObject sub = server.find("helpdesk_subcategory", "SubCatID", t.optString("SubCategory"));
            String raiser = raiser(server, t);
            rows.add(row("TicketId", t.optString("TicketId"), "TicketNo", t.optString("TicketNo"),
                    "Category", categoryName(server, t), "Days", String.valueOf(TimeUnit.MILLISECONDS.toDays(new Date().getTime() - opened.getTime())),
                    "HelpSubCatName", sub == null ? "" : sub.optString("HelpSubCatName"), "Note", note(server, t),
                    "IsUrgent", t.optString("IsUrgent"), "OpenedOn", t.optString("OpenedOn"), "CreateBy", raiser,
                    "FlatNo", flatName(server, t), "Status", STATUS[Integer.parseInt(t.optString("Status"))], "Name", raiser,
                    "ServiceBy", t.optString("ServiceBy"), "SupervisedBy", t.optString("SupervisedBy"),
                    "LastUpdated", t.optString("LastUpdated"), "LastUpdated1", t.optString("LastUpdated"),
                    "CreatedDate", t.optString("CreatedDate"), "WatchTicket", t.optString("WatchTicket"),
                    "IssueType", t.optString("IssueType")));
        }
        return orNone(rows);
    }

    private static boolean matches(JSONObject body, String key, JSONObject ticket, String field) {
        String value = body.isNull(key) ? "" : body.optString(key);
        return value.isEmpty() || value.equals("All") || value.equals("0") || value.equals(ticket.optString(field));
    }

    private static JSONObject ticket(StandInServer server, String society, String id) {
        JSONObject ticket = server.find("ticket", "TicketId", id);
        return ticket != null && ticket.optString("SocietyID").equals(society) ? ticket : null;
    }

    private static String categoryName(StandInServer server, JSONObject ticket) {
        JSONObject category = server.find("helpdesk_category", "HelpDeskCatId", ticket.optString("Category"));
        return category == null ? "" : category.optString("Category");
    }

    private static String flatName(StandInServer server, JSONObject ticket) {
        JSONObject flat = server.find("flat", "FlatDetailsId", ticket.optString("Flat"));
        return flat == null ? "" : flat.optString("AssignFlats");
    }

    private static String raiser(StandInServer server, JSONObject ticket) {
        JSONObject user = server.find("app_user", "Ref_User_ID", ticket.optString("CreatedBy"));
        return user == null ? "" : name(user);
    }

    /** The ticket's first note. */
    private static String note(StandInServer server, JSONObject ticket) {
        JSONObject note = server.find("ticket_note", "TicketId", ticket.optString("TicketId"));
        return note == null ? "" : note.optString("Note");
    }

    private static String name(JSONObject user) {
        return (user.optString("FirstName") + " " + user.optString("LastName")).trim();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(new Date());
    }

    private static Date date(String text) {
        try {
            return text.isEmpty() ? null : new SimpleDateFormat("yyyy/M/d", Locale.ROOT).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** No rows as the bare [], which the callers of these endpoints take for "no data". */
    private static Object orNone(List<JSONObject> rows) {
        return rows.isEmpty() ? new JSONArray() : rows;
    }

}
