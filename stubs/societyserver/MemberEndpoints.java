package societyserver;

import static societyserver.StandInServer.row;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's member endpoints: registration, approval, editing, the approved members and the lookups their forms use.
 * Members are app_user rows of the society; IsApproved "false" is a pending registration. Dates of
 * birth are kept as yyyy-MM-dd and shown as dd/MM/yyyy.
 */
class MemberEndpoints {

    static void register(final StandInServer server) {
        server.on("ManageUserBindAccessLevel", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject level : server.where("access_level", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("Ref_Authority_ID", level.optString("Ref_Authority_ID"), "Authority_Name", level.optString("Authority_Name")));
            }
            return rows;
        });
        server.on("ManageUserBindDesignation", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject designation : server.where("designation", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("Ref_Des_Id", designation.optString("Ref_Des_Id"), "Designation", designation.optString("Designation")));
            }
            return rows;
        });
        server.on("ManageUserBindCountry", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject country : server.rows("country")) {
                rows.add(row("ID", country.optString("ID"), "NAME", country.optString("NAME")));
            }
            return rows;
        });
        server.on("ManageUserBindState", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject state : server.where("state", "CountryID", body.optString("CountryId"))) {
                rows.add(row("ID", state.optString("ID"), "Name", state.optString("Name")));
            }
            return rows;
        });
        server.on("ManageUserBindCity", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject city : server.where("city", "StateID", body.optString("StateID"))) {
                rows.add(row("ID", city.optString("ID"), "NAME", city.optString("NAME")));
            }
            return rows;
        });
        server.on("ApproveUserBindBlocks", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject block : server.where("block", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("Ref_AddBlock_ID", block.optString("BlockNo"), "BlockName", block.optString("BlockName")));
            }
            return rows;
        });
        // A new member waits for approval. An e-mail or mobile number already in use is refused.
        server.on("AddUserSave", body -> {
            String email = body.optString("EmailID").trim();
            String mobile = body.optString("MobileNumber").trim();
            if (server.find("app_user", "EmailID", email) != null || server.find("app_user", "MobileNumber", mobile) != null) {
                return Collections.singletonList(row("Response", "Email Or Mobile No. Already Exists"));
            }
            server.insert("app_user", row("Ref_User_ID", server.nextId("app_user", "Ref_User_ID"),
                    "SocietyID", body.optString("SocietyId"), "UserName", email, "Password", "",
                    "LoginType", body.optString("LoginType"), "FirstName", body.optString("FirstName"), "MiddleName", "",
                    "LastName", body.optString("LastName"), "MobileNumber", mobile, "EmailID", email,
                    "Ref_Block_ID", body.optString("Ref_Block_ID"), "FlatNo", body.optString("FlatNo"),
                    "Intercom", body.optString("Intercom"), "ResidentType", body.optString("ResidentType"),
                    "Ref_AuthorityID", body.optString("Ref_AuthorityID"), "SendInvites", body.optString("SendInvites"),
                    "IsActive", body.optString("IsActive"), "IsApproved", "false", "IsCommitteMember", "false",
                    "DateOfBirth", isoDate(body.optString("DOBDatetime")), "CreatedBy", body.optString("CreatedBy"),
                    "CreatedDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
            return Collections.singletonList(row("Response", "User added successfully"));
        });
        server.on("ManageUserUnapproved", body -> memberRows(server, body.optString("SocietyId"), "false", null));
        server.on("ApproveUserBindInfo", body -> memberRows(server, body.optString("SocietyId"), "true", body.optString("Ref_AddBlock_ID")));
        server.on("ManageUserEditGetDetails", body -> {
            JSONObject user = member(server, body.optString("SocietyId"), body.optString("SocietyUserID"));
            if (user == null) {
                return new JSONArray();
            }
            JSONObject city = server.find("city", "ID", user.optString("CityID"));
            String stateId = city == null ? "" : city.optString("StateID");
            JSONObject state = server.find("state", "ID", stateId);
            return Collections.singletonList(row("Ref_Des_Id", user.optString("Ref_Des_Id"),
                    "Ref_AuthorityID", user.optString("Ref_AuthorityID"), "Pincode", user.optString("Pincode"),
                    "FirstName", user.optString("FirstName"), "LastName", user.optString("LastName"),
                    "Responsibilities", user.optString("Responsibilities"), "MobileNumber", user.optString("MobileNumber"),
                    "EmailID", user.optString("EmailID"), "ProfileImage", user.optString("ProfileImage"),
                    "Address1", user.optString("Address1"), "ID", state == null ? "" : state.optString("CountryID"),
                    "ID1", stateId, "CityID", user.optString("CityID"), "IsActive", user.optString("IsActive"),
                    "DateOfBirth", shownDate(user.optString("DateOfBirth")), "IsCommitteMember", user.optString("IsCommitteMember")));
        });
        server.on("ApprovedSaveEdit", body -> {
            JSONObject user = member(server, body.optString("SocietyId"), body.optString("Ref_User_ID"));
            if (user == null) {
                return Collections.singletonList(row("Response", "Member not found"));
            }
            user.put("FirstName", body.optString("FirstName")).put("LastName", body.optString("LastName"))
                    .put("Address1", body.optString("Address1")).put("Pincode", body.optString("Pincode"))
                    .put("Ref_AuthorityID", body.optString("Ref_AuthorityID")).put("MobileNumber", body.optString("MobileNumber"))
                    .put("EmailID", body.optString("EmailID")).put("IsCommitteMember", body.optString("IsCommitteMember"))
                    .put("Responsibilities", body.optString("Responsibilities")).put("IsActive", body.optString("IsActive"))
                    .put("log", body.optString("log")).put("LastUpdatedBy", body.optString("CreatedBy"));
            if (!body.isNull("Cityid")) {
                user.put("CityID", body.optString("Cityid"));
            }
            String designation = body.optString("Designation");
            user.put("Ref_Des_Id", designation.equals("0") ? "" : designation);
            String dob = body.optString("DOBDatetime");
            if (!dob.isEmpty() && !isStoredDate(dob, user.optString("DateOfBirth"))) {
                user.put("DateOfBirth", isoDate(dob));
            }
            return Collections.singletonList(row("Response", "Member details updated successfully"));
        });
        server.on("ManageUserApprove", body -> {
            JSONObject user = member(server, body.optString("SocietyId"), body.optString("SocietyUserID"));
            if (user == null) {
                return Collections.singletonList(row("Response", "Member not found"));
            }
            user.put("IsApproved", "true").put("ApprovedBy", body.optString("CreatedBy"));
            return Collections.singletonList(row("Response", "Member approved successfully"));
        });
        server.on("ManageUserUnapprovedDelete", body -> {
            JSONObject user = member(server, body.optString("SocietyId"), body.optString("SocietyUserID"));
            if (user == null) {
                return Collections.singletonList(row("Massage", "Member not found", "Message_Description", "Member not found"));
            }
            server.rows("app_user").remove(user);
            return Collections.singletonList(row("Massage", "Member deleted successfully", "Message_Description", "Member deleted successfully"));
        });
    }

    private static JSONObject member(StandInServer server, String societyId, String userId) {
        JSONObject user = server.find("app_user", "Ref_User_ID", userId);
        return user != null && user.optString("SocietyID").equals(societyId) ? user : null;
    }

    /** The society's members of the approval state (and block, unless null); none is a bare [], which the callers read as no data. */
    private static Object memberRows(StandInServer server, String societyId, String approved, String blockId) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject user : server.where("app_user", "SocietyID", societyId)) {
            if (!user.optString("IsApproved").equals(approved) || blockId != null && !user.optString("Ref_Block_ID").equals(blockId)) {
                continue;
            }
            JSONObject block = server.find("block", "BlockNo", user.optString("Ref_Block_ID"));
            rows.add(row("Fullname", (user.optString("FirstName") + " " + user.optString("LastName")).trim(),
                    "mobilenumber", user.optString("MobileNumber"), "intercomno", user.optString("Intercom"),
                    "emailid", user.optString("EmailID"), "blockname", block == null ? "" : block.optString("BlockName"),
                    "flatno", user.optString("FlatNo"), "TenantOwner", user.optString("ResidentType").equals("2") ? "Tenant" : "Owner",
                    "CreatedDate", user.optString("CreatedDate"), "ref_user_id", user.optString("Ref_User_ID")));
        }
        return rows.isEmpty() ? new JSONArray() : rows;
    }

    /** The app sends MM-dd-yyyy, MM/dd/yyyy (dd/MM/yyyy where the first part cannot be a month) or yyyy/M/d. */
    static String isoDate(String text) throws ParseException {
        if (text.isEmpty()) {
            return "";
        }
        String[] parts = text.split("[-/]");
        String pattern = parts[0].length() == 4 ? "yyyy/M/d"
                : Integer.parseInt(parts[0]) > 12 ? "dd/MM/yyyy" : "MM/dd/yyyy";
        SimpleDateFormat in = new SimpleDateFormat(pattern);
        in.setLenient(false);
        return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(text.replace('-', '/')));
    }

    /** True when the day/month text, read either way round, is the stored date: the edit screens send it back as dd/MM or as MM/dd. */
    static boolean isStoredDate(String text, String iso) {
        String[] parts = text.split("[-/]");
        return parts.length == 3 && parts[0].length() < 4
                && (iso.equals(parts[2] + "-" + parts[1] + "-" + parts[0]) || iso.equals(parts[2] + "-" + parts[0] + "-" + parts[1]));
    }

    static String shownDate(String iso) throws ParseException {
        return iso.isEmpty() ? "" : new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(iso));
    }

}
