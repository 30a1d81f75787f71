package societyserver;

import static societyserver.StandInServer.row;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's notice endpoints: the notice table (type, text, expiry, reply mail,
 * poster, approval state, category), notice_type and notice_category for the names, notice_file
 * for attachments (the files are served under /Uploads/Notice/). A sent notice waits for approval
 * (IsApproved 0); an approved one is active; a deactivated (IsActive 0) or deleted (IsDeleted 1)
 * one is gone from every list. A notice the request names that is not in the lists is an error.
 */
class NoticeEndpoints {

    static void register(final StandInServer server) {
        server.on("CreateNotice", body -> {
            String id = server.nextId("notice", "Ref_NoticeId");
            JSONObject notice = server.insert("notice", row("Ref_NoticeId", id, "SocietyID", body.optString("SocietyID"),
                    "Ref_NoticeTypeID", body.optString("Ref_NoticeTypeID"), "BriefDescription", body.optString("BriefDescription"),
                    "DetailedDescription", body.optString("DetailedDescription"), "NoticeExpirtyDate", body.optString("NoticeExpirtyDate"),
                    "ReplyToMail", body.optString("ReplyToMail"), "CreatedBy", body.optString("CreatedBy"),
                    "LoginType", body.optString("LoginType"), "IsApproved", body.optString("IsApproved"),
                    "IsActive", body.optString("IsActive"), "IsDeleted", body.optString("IsDeleted"),
                    "IsPublished", body.optString("IsPublished"), "PublishedDate", "", "NoticeAmount", "", "Category", "",
                    "EnableParticipationPoll", body.optString("EnableParticipationPoll")));
            JSONArray files = body.optJSONArray("UploadFile");
            for (int i = 0; files != null && i < files.length(); i++) {
                String name = files.getJSONObject(i).getString("FileName");
                String path = "/Uploads/Notice/" + id + "_" + name;
                server.putFile(path, StandInServer.decodeFile(name, files.getJSONObject(i).getString("FileData")));
                server.insert("notice_file", row("Ref_NoticeId", id, "FileName", name, "FilePath", "~" + path));
            }
            return Collections.singletonList(row("Message", notice.optString("IsApproved").equals("1")
                    ? "Notice created" : "Notice created and sent for approval"));
        });

        server.on("UnApprovalNoticeOnLoad", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject notice : listed(server, body.optString("SocietyId"), "0")) {
                rows.add(row("Ref_NoticeId", notice.optString("Ref_NoticeId"), "NoticeType", typeName(server, notice),
                        "BriefDescription", notice.optString("BriefDescription"), "NoticeExpirtyDate", notice.optString("NoticeExpirtyDate"),
                        "ReplyToMail", notice.optString("ReplyToMail")));
            }
            return rows;
        });
        server.on("UnApprovalViewcommand", body -> {
            JSONObject notice = named(server, body);
            return Collections.singletonList(row("NoticeType", typeName(server, notice),
                    "BriefDescription", notice.optString("BriefDescription"), "DetailedDescription", notice.optString("DetailedDescription"),
                    "NoticeExpirtyDate", notice.optString("NoticeExpirtyDate"), "ReplyToMail", notice.optString("ReplyToMail")));
        });
        server.on("UnApprovalNoticeApprove", body -> {
            JSONObject notice = named(server, body);
            notice.put("IsApproved", "1").put("IsPublished", "1")
                    .put("PublishedDate", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
            return Collections.singletonList(row("Message", "Notice approved"));
        });
        server.on("UnApprovalNoticeDeactive", body -> {
            named(server, body).put("IsActive", "0");
            return Collections.singletonList(row("Column1", "Notice de-activated"));
        });

        // Members' notices are those posted from a resident's login (LoginType 3); the rest
        // (the committee's, the admin's) are the non-members'.
        server.on("Active_BindMemberNotice", body -> active(server, body, true));
        server.on("Active_BindNonMemberNotice", body -> active(server, body, false));
        server.on("Active_DeleteMemberNotice", body -> {
            named(server, body).put("IsDeleted", "1");
            return Collections.singletonList(row("Message", "Notice deleted"));
        });

        server.on("NoticeManagement_CategoryBindDtls", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject notice : listed(server, body.optString("SocietyId"), "1")) {
                rows.add(row("Ref_NoticeId", notice.optString("Ref_NoticeId"), "PublishedDate", notice.optString("PublishedDate"),
                        "FullName", poster(server, notice), "BriefDescription", notice.optString("BriefDescription"),
                        "NoticeType", typeName(server, notice)));
            }
            return rows;
        });
        server.on("NoticeManagement_DeleteCategory", body -> {
            named(server, body).put("IsDeleted", "1");
            return Collections.singletonList(row("Response", "Notice deleted"));
        });
        // A category is offered as "<id>|<flag>": the flag is stored with the notice as IsCategorySet.
        server.on("NoticeManagement_BindCategory", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject category : server.where("notice_category", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("NoticeType", category.optString("CategoryID") + "|" + category.optString("IsCategorySet"),
                        "CategoriesNameon", category.optString("CategoriesNameon")));
            }
            return rows;
        });
        server.on("NoticeManagement_SaveCategoryNotice", body -> {
            JSONObject notice = named(server, body);
            JSONObject category = server.find("notice_category", "CategoryID", body.optString("Category"));
            if (category == null || !category.optString("SocietyID").equals(body.optString("SocietyId"))) {
                throw new IllegalArgumentException("no category " + body.optString("Category"));
            }
            notice.put("Category", body.optString("Category")).put("IsCategorySet", body.optString("IsCategorySet"))
                    .put("LastUpdatedBy", body.optString("CreatedBy"));
            return Collections.singletonList(row("Response", "Notice added to " + category.optString("CategoriesNameon")));
        });

        server.on("NoticeManagement_BindMailDtls", body -> {
            JSONObject notice = named(server, body);
            return Collections.singletonList(row("ReplyToMail", notice.optString("ReplyToMail"), "CreatedBy", notice.optString("CreatedBy")));
        });
        server.on("NoticeManagement_SendMail", body -> {
            server.insert("outbox", row("Kind", "Email", "To", body.optString("MailTo"), "ReplyTo", body.optString("MailReply"),
                    "Subject", body.optString("Subject"), "Message", body.optString("Message"), "From", body.optString("UserId")));
            return Collections.singletonList(row("Message", "Mail sent"));
        });
    }

    /** The society's notices in the lists (active, not deleted) with the approval state given. */
    private static List<JSONObject> listed(StandInServer server, String societyId, String approved) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject notice : server.where("notice", "SocietyID", societyId)) {
            if (notice.optString("IsApproved").equals(approved) && notice.optString("IsActive").equals("1")
                    && notice.optString("IsDeleted").equals("0")) {
                found.add(notice);
            }
        }
        return found;
    }

    /** The listed notice (pending or active) the body names by SocietyId and Ref_NoticeId. */
    private static JSONObject named(StandInServer server, JSONObject body) {
        String id = body.optString("Ref_NoticeId");
        for (String approved : new String[]{"0", "1"}) {
            for (JSONObject notice : listed(server, body.optString("SocietyId"), approved)) {
                if (notice.optString("Ref_NoticeId").equals(id)) {
                    return notice;
                }
            }
        }
        throw new IllegalArgumentException("no notice " + id);
    }

    private static List<JSONObject> active(StandInServer server, JSONObject body, boolean members) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject notice : listed(server, body.optString("SocietyId"), "1")) {
            if (notice.optString("LoginType").equals("3") == members) {
                JSONObject category = server.find("notice_category", "CategoryID", notice.optString("Category"));
                rows.add(row("Ref_NoticeId", notice.optString("Ref_NoticeId"), "NoticeType", typeName(server, notice),
                        "BriefDescription", notice.optString("BriefDescription"), "NoticeExpirtyDate", notice.optString("NoticeExpirtyDate"),
                        "categoryname", category == null ? "" : category.optString("CategoriesNameon"),
                        "FullName", poster(server, notice), "NoticeAmount", notice.optString("NoticeAmount"),
                        "PublishedDate", notice.optString("PublishedDate")));
            }
        }
        return rows;
    }

    private static String typeName(StandInServer server, JSONObject notice) {
        JSONObject type = server.find("notice_type", "Ref_NoticeTypeID", notice.optString("Ref_NoticeTypeID"));
        return type == null ? "" : type.optString("NoticeType");
    }

    private static String poster(StandInServer server, JSONObject notice) {
        JSONObject user = server.find("app_user", "Ref_User_ID", notice.optString("CreatedBy"));
        return user == null ? "" : user.optString("FirstName") + " " + user.optString("LastName");
    }

}
