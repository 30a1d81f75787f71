package societyserver;

import static societyserver.StandInServer.row;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The stand-in server's software help endpoints: support tickets a society raises to the software
 * provider, their comments (sa_category, sa_subcategory, sa_ticket, sa_ticket_file,
 * sa_ticket_comment tables), and ViewAndEMail, a member's contact card.
 */
class SoftwareHelpEndpoints {

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    static void register(final StandInServer server) {
        server.on("SuperAdminHelpDeskCategoryBind", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject category : server.rows("sa_category")) {
                rows.add(row("HelpDeskCatId", category.optString("HelpDeskCatId"), "Category", category.optString("Category")));
            }
            return rows;
        });
        server.on("BindSubCategoryWithCategoryIdSA", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject sub : server.where("sa_subcategory", "CategoryId", body.optString("CategoryId"))) {
                rows.add(row("SubCatID", sub.optString("SubCatID"), "HelpSubCatName", sub.optString("HelpSubCatName")));
            }
            return rows;
        });
        server.on("TicketRiseServices", body -> {
            String id = server.nextId("sa_ticket", "Ref_TicketID");
            String today = new SimpleDateFormat(DATE_FORMAT).format(new Date());
            server.insert("sa_ticket", row("Ref_TicketID", id, "SocietyId", body.optString("SocietyId"),
                    "RegardingID", body.optString("RegardingID"), "SubCatID", body.optString("SubCategory"),
                    "CommentQuestions", body.optString("CommentQuestions"), "IsUrgent", String.valueOf(body.optInt("Argent") == 1),
                    "CreateBy", body.optString("CreateBy"), "CreateDateTime", today, "LastUpdated", today, "Status", "0"));
            for (int slot = 1; slot <= 4; slot++) {
                if (!body.optString("FileName" + slot).isEmpty()) {
                    server.insert("sa_ticket_file", row("Ref_TicketID", id, "FileName", body.optString("FileName" + slot),
                            "FileData", body.optString("FileData" + slot)));
                }
            }
            return Collections.singletonList(row("Response", "Ticket raised successfully"));
        });
        server.on("BindRiseTicketSuperAdmin", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject ticket : server.where("sa_ticket", "SocietyId", body.optString("SocietyId"))) {
                JSONObject society = server.find("society", "SocietyID", ticket.optString("SocietyId"));
                JSONObject user = server.find("app_user", "Ref_User_ID", ticket.optString("CreateBy"));
                rows.add(row("Ref_TicketID", ticket.optString("Ref_TicketID"), "CreateDateTime", ticket.optString("CreateDateTime"),
                        "SocietyName", society == null ? "" : society.optString("SocietyName"),
                        "FullName", user == null ? "" : user.optString("FirstName") + " " + user.optString("LastName"),
                        "CommentQuestions", ticket.optString("CommentQuestions"), "Status", ticket.optString("Status")));
            }
            return rows;
        });
        server.on("GetDetailsOFTicketToSuperAdmin", body -> {
            JSONObject ticket = server.find("sa_ticket", "Ref_TicketID", body.optString("RefTicketID"));
            if (ticket == null) {
                return Collections.emptyList();
            }
            JSONObject category = server.find("sa_category", "HelpDeskCatId", ticket.optString("RegardingID"));
            JSONObject sub = server.find("sa_subcategory", "SubCatID", ticket.optString("SubCatID"));
            long days = TimeUnit.MILLISECONDS.toDays(new Date().getTime()
                    - new SimpleDateFormat(DATE_FORMAT).parse(ticket.optString("CreateDateTime")).getTime());
            return Collections.singletonList(row("Ref_TicketID", ticket.optString("Ref_TicketID"),
                    "Category", category == null ? "" : category.optString("Category"),
                    "HelpSubCatName", sub == null ? "" : sub.optString("HelpSubCatName"),
                    "IsUrgent", ticket.optString("IsUrgent"), "Days", String.valueOf(days), "Status", ticket.optString("Status"),
                    "LastUpdated", ticket.optString("LastUpdated"), "OpenedOn", ticket.optString("CreateDateTime")));
        });
        server.on("ShowCommentOfTicketSuperAdmin", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject comment : server.where("sa_ticket_comment", "Ref_TicketID", body.optString("RefTicketID"))) {
                rows.add(row("Comment", comment.optString("Comment"), "CreateDateTime", comment.optString("CreateDateTime"),
                        "FileName", comment.optString("FileName")));
            }
            return rows;
        });
        server.on("CommnetAndUpdateTicketSuperAdminUser", body -> {
            JSONObject ticket = server.find("sa_ticket", "Ref_TicketID", body.optString("RefTicketID"));
            if (ticket == null) {
                return Collections.singletonList(row("Response", "Ticket not found"));
            }
            String today = new SimpleDateFormat(DATE_FORMAT).format(new Date());
            server.insert("sa_ticket_comment", row("Ref_TicketID", ticket.optString("Ref_TicketID"),
                    "Comment", body.optString("CommentQuestions"), "CreateBy", body.optString("CreateBy"),
                    "CreateDateTime", today, "FileName", body.optString("FileName1"), "FileData", body.optString("FilePath1")));
            ticket.put("LastUpdated", today);
            return Collections.singletonList(row("Response", "Comment saved"));
        });
        server.on("ViewAndEMail", body -> {
            JSONObject user = server.find("app_user", "Ref_User_ID", body.optString("SocietyUserID"));
            if (user == null || !user.optString("SocietyID").equals(body.optString("SocietyId"))) {
                return Collections.emptyList();
            }
            JSONObject block = server.find("block", "BlockNo", user.optString("Ref_Block_ID"));
            return Collections.singletonList(row("ProfileImage", user.optString("ProfileImage"),
                    "Fullname", user.optString("FirstName") + " " + user.optString("LastName"),
                    "Faltinfo", (block == null ? "" : block.optString("BlockName") + " ") + user.optString("FlatNo"),
                    "IntercomNo", user.optString("Intercom"), "EMAILID", user.optString("EmailID"),
                    "MOBILENUMBER", user.optString("MobileNumber")));
        });
    }

}
