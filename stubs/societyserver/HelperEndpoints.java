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
 * The stand-in server's helper (staff) endpoints: staff and staff_category tables. StaffType
 * is "1" active, "2" temporary, "3" retired. These callers read a bare [] as "no data".
 */
class HelperEndpoints {

    private static final String[] PROFILE_KEYS = {"StaffId", "FirstName", "LastName", "BadgeNo", "Gender", "DateOfBirth",
            "ContactNo", "Qualification", "Skills", "Languages", "Address", "RFIDNo", "Notes", "CreatedBy", "CreatedDate",
            "UpdateBy", "UpdateDate", "SocietyId", "StaffCategoryID", "StaffType"};

    static void register(final StandInServer server) {
        server.on("HelpersMngt_BindStaffList", body -> staffRows(server, body.optString("SocietyId"), null, body));
        server.on("HelpersManagement_SearchData", body -> staffRows(server, body.optString("SocietyID"), "1", body));
        server.on("HelpersManagement_SearchDataTemp", body -> staffRows(server, body.optString("SocietyID"), "2", body));
        server.on("HelpersManagement_SearchDataRetired", body -> staffRows(server, body.optString("SocietyID"), "3", body));
        server.on("HelpersMngt_EditStaffBindDetails", body -> {
            JSONObject staff = server.find("staff", "StaffId", body.optString("ID"));
            if (staff == null) {
                return new JSONArray();
            }
            JSONObject reply = new JSONObject();
            for (String key : PROFILE_KEYS) {
                reply.put(key, staff.optString(key));
            }
            return Collections.singletonList(reply);
        });
        server.on("HelpersMngt_EditStaffBindDdl", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject category : server.where("staff_category", "SocietyID", body.optString("SocietyID"))) {
                rows.add(row("Id", category.optString("Id"), "Name", category.optString("Name")));
            }
            return rows.isEmpty() ? new JSONArray() : rows;
        });
        server.on("HelpersMngt_UpdateStaffDetails", body -> {
            JSONObject staff = server.find("staff", "StaffId", body.optString("StaffId"));
            if (staff == null || !staff.optString("SocietyId").equals(body.optString("SocietyID"))) {
                return Collections.singletonList(row("Column1", "Staff not found"));
            }
            for (String key : new String[] {"FirstName", "LastName", "BadgeNo", "Gender", "DateOfBirth", "ContactNo",
                    "Qualification", "Skills", "Languages", "Address", "RFIDNo", "Notes", "StaffType"}) {
                staff.put(key, body.optString(key));
            }
            staff.put("StaffCategoryID", body.optString("Category"));
            staff.put("UpdateDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            return Collections.singletonList(row("Column1", "Staff details updated successfully"));
        });
    }

    /**
     * The society's staff of the type (any type when null) that match the one search key the body
     * fills (BadgeNo, Name, ContactNo, Category, FlatNo or Any; none filled matches all), as list rows.
     */
    private static Object staffRows(StandInServer server, String societyId, String type, JSONObject body) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject staff : server.where("staff", "SocietyId", societyId)) {
            if (type != null && !staff.optString("StaffType").equals(type)) {
                continue;
            }
            JSONObject category = server.find("staff_category", "Id", staff.optString("StaffCategoryID"));
            JSONObject row = row("StaffId", staff.optString("StaffId"), "BadgeNo", staff.optString("BadgeNo"),
                    "Flat", staff.optString("Flat"), "Name", staff.optString("FirstName") + " " + staff.optString("LastName"),
                    "CategoryName", category == null ? "" : category.optString("Name"), "Gender", staff.optString("Gender"),
                    "ContactNo", staff.optString("ContactNo"), "Skills", staff.optString("Skills"),
                    "Languages", staff.optString("Languages"));
            String any = body.optString("Any");
            if (matches(row, "BadgeNo", body.optString("BadgeNo")) && matches(row, "Name", body.optString("Name"))
                    && matches(row, "ContactNo", body.optString("ContactNo")) && matches(row, "CategoryName", body.optString("Category"))
                    && matches(row, "Flat", body.optString("FlatNo"))
                    && (any.isEmpty() || matches(row, "BadgeNo", any) || matches(row, "Name", any) || matches(row, "ContactNo", any)
                        || matches(row, "CategoryName", any) || matches(row, "Flat", any))) {
                rows.add(row);
            }
        }
        return rows.isEmpty() ? new JSONArray() : rows;
    }

    private static boolean matches(JSONObject row, String key, String term) {
        return term.isEmpty() || row.optString(key).toLowerCase().contains(term.trim().toLowerCase());
    }

}
