package societyserver;

import static societyserver.StandInServer.row;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's purchase request endpoints: requests (purchase_request) with their
 * items (purchase_request_item), approvers and their answers (purchase_request_approver) and file
 * (purchase_request_file), and the vendor, account and terms lookups. A request is approved once
 * every one of its approvers has approved it, rejected once any of them rejects it, and awaits its
 * approvers until then. Empty lists go back as a bare [], which the list tabs show as no records.
 */
class PurchaseEndpoints {

    static void register(final StandInServer server) {
        server.on("BindVendorDetails", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject vendor : server.where("vendor", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("Vendormasterid", vendor.optString("Vendormasterid"), "Vname", vendor.optString("Vname")));
            }
            return rows;
        });
        server.on("BindAccountDetailsServices", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject account : server.where("account", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("Chartofaccountname", account.optString("Chartofaccountname")));
            }
            return rows;
        });
        server.on("BindTermsServices", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject terms : server.where("terms", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("Termsid", terms.optString("Termsid"), "Termsname", terms.optString("Termsname")));
            }
            return rows;
        });
        // The approvers to choose from: the society's committee members.
        server.on("BindMemberDetailsForApprovals", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject user : server.where("app_user", "SocietyID", body.optString("SocietyId"))) {
                if (user.optString("IsCommitteMember").equals("true")) {
                    rows.add(row("Userid", user.optString("Ref_User_ID"), "Nameofuser", name(server, user.optString("Ref_User_ID"))));
                }
            }
            return rows;
        });

        server.on("CreatePurchaseRequestServices", body -> {
            String id = server.nextId("purchase_request", "Purchaserequestid");
            server.insert("purchase_request", row("Purchaserequestid", id, "SocietyID", text(body, "SocietyId"),
                    "CreatedBy", text(body, "UserID"), "Title", text(body, "Title"), "Description", text(body, "Description"),
                    "Vendor", text(body, "Vendor"), "Account", text(body, "Account"),
                    "Approvalsneeded", text(body, "Approvalsneeded"), "Terms", text(body, "Terms")));
            String[] comments = text(body, "Comments").split("\\|", -1);
            String[] qty = text(body, "strQty").split("\\|", -1);
            String[] rate = text(body, "strRate").split("\\|", -1);
            for (int i = 0; i < comments.length; i++) {
                server.insert("purchase_request_item", row("Purchaserequestid", id, "Seq", String.valueOf(i + 1),
                        "Comment", comments[i], "Qty", i < qty.length ? qty[i] : "", "Rate", i < rate.length ? rate[i] : ""));
            }
            for (String approver : text(body, "ApproversList").split(",")) {
                if (!approver.trim().isEmpty()) {
                    server.insert("purchase_request_approver", row("Purchaserequestid", id, "UserID", approver.trim(),
                            "Status", "pending", "ApproverRemark", ""));
                }
            }
            JSONArray files = body.optJSONArray("FileList");
            for (int i = 0; files != null && i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                String path = "/Uploads/Purchase/" + id + "_" + file.optString("FileName");
                server.putFile(path, StandInServer.decodeFile(file.optString("FileName"), file.optString("FileData")));
                server.insert("purchase_request_file", row("Purchaserequestid", id, "FileName", file.optString("FileName"), "FilePath", path));
            }
            return Collections.singletonList(row("MESSAGE", "Purchase Request Successfully generated"));
        });
        // The one plain-object reply of the feature.
        server.on("BindPurchaseRequestDetails", body -> {
            JSONArray rows = new JSONArray();
            for (JSONObject request : server.where("purchase_request", "SocietyID", body.optString("SocietyId"))) {
                String id = request.optString("Purchaserequestid");
                List<String> approvers = new ArrayList<String>();
                for (JSONObject approver : server.where("purchase_request_approver", "Purchaserequestid", id)) {
                    approvers.add(name(server, approver.optString("UserID")));
                }
                JSONObject terms = server.find("terms", "Termsid", request.optString("Terms"));
                rows.put(row("Purchaserequestid", id, "Title", request.optString("Title"),
                        "Description", request.optString("Description"), "Vendor", vendorName(server, request),
                        "Approvalsneeded", request.optString("Approvalsneeded"), "Approvers", String.join(", ", approvers),
                        "Terms", terms == null ? "" : terms.optString("Termsname")));
            }
            return new JSONObject().put("PurchaseRequestDetails", rows);
        });
        server.on("DeletePurchaseRequest", body -> {
            String id = body.optString("Purchaserequestid");
            if (server.find("purchase_request", "Purchaserequestid", id) == null) {
                return Collections.singletonList(row("Response", "No Record Found"));
            }
            for (String table : new String[] {"purchase_request", "purchase_request_item", "purchase_request_approver", "purchase_request_file"}) {
                server.delete(table, "Purchaserequestid", id);
            }
            return Collections.singletonList(row("Response", "Request Deleted Successfully"));
        });

        server.on("BindPurchaseRequestGrid", body -> list(server, body, null, null));
        server.on("PurchaseRequestApproved", body -> list(server, body, "approved", null));
        server.on("PurchaseRequestUnApproved", body -> list(server, body, "unapproved", null));
        server.on("PurchaseRequestApprovedByMe", body -> list(server, body, null, "approved"));
        server.on("PurchaseRequestUnApprovedByMe", body -> list(server, body, "unapproved", "pending"));

        // The society id comes under the key "Response".
        server.on("SaveApproveServices", body -> answer(server, body, body.optString("Response"), "approved", "Approved Sucessfully"));
        server.on("RejectPurchaseRequest", body -> answer(server, body, null, "rejected", "Rejected Successfully"));
    }

    /**
     * The society's requests, those with the status if one is given ("unapproved" meaning awaiting
     * or rejected), and those where the user's own answer is myAnswer if one is given; with the
     * approver names by answer and the total of the items.
     */
    private static Object list(StandInServer server, JSONObject body, String status, String myAnswer) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject request : server.where("purchase_request", "SocietyID", body.optString("SocietyId"))) {
            String id = request.optString("Purchaserequestid");
            String state = status(server, id);
            if (status != null && !(status.equals(state) || status.equals("unapproved") && !state.equals("approved"))) {
                continue;
            }
            if (myAnswer != null && !myAnswer.equals(answerOf(server, id, body.optString("UserID")))) {
                continue;
            }
            if ("pending".equals(myAnswer) && state.equals("rejected")) {
                continue;
            }
            List<String> approved = new ArrayList<String>(), pending = new ArrayList<String>(), rejected = new ArrayList<String>();
            for (JSONObject approver : server.where("purchase_request_approver", "Purchaserequestid", id)) {
                String answer = approver.optString("Status");
                (answer.equals("approved") ? approved : answer.equals("rejected") ? rejected : pending)
                        .add(name(server, approver.optString("UserID")));
            }
            BigDecimal amount = BigDecimal.ZERO;
            for (JSONObject item : server.where("purchase_request_item", "Purchaserequestid", id)) {
                amount = amount.add(number(item.optString("Qty")).multiply(number(item.optString("Rate"))));
            }
            rows.add(row("Purchaserequestid", id, "Title", request.optString("Title"), "Vendorname", vendorName(server, request),
                    "Description", request.optString("Description"), "Amt", amount.stripTrailingZeros().toPlainString(),
                    "Approvedname", String.join(", ", approved), "Unapprovedname", String.join(", ", pending),
                    "Rejectedname", String.join(", ", rejected)));
        }
        return rows.isEmpty() ? new JSONArray() : rows;
    }

    /** Records the user's answer to a request that awaits it. */
    private static Object answer(StandInServer server, JSONObject body, String societyId, String answer, String done) throws Exception {
        String id = body.optString("Purchaserequestid");
        JSONObject request = server.find("purchase_request", "Purchaserequestid", id);
        if (request == null || societyId != null && !societyId.equals(request.optString("SocietyID"))) {
            return Collections.singletonList(row("Response", "No Record Found"));
        }
        if (!"pending".equals(answerOf(server, id, body.optString("UserID"))) || status(server, id).equals("rejected")) {
            return Collections.singletonList(row("Response", "This request does not await your approval"));
        }
        for (JSONObject approver : server.where("purchase_request_approver", "Purchaserequestid", id)) {
            if (approver.optString("UserID").equals(body.optString("UserID"))) {
                approver.put("Status", answer);
                approver.put("ApproverRemark", text(body, "ApproverRemark"));
            }
        }
        return Collections.singletonList(row("Response", done));
    }

    /** approved (by every approver, and it has some), rejected (by any), else awaiting. */
    private static String status(StandInServer server, String id) {
        List<JSONObject> approvers = server.where("purchase_request_approver", "Purchaserequestid", id);
        boolean allApproved = !approvers.isEmpty();
        for (JSONObject approver : approvers) {
            if (approver.optString("Status").equals("rejected")) {
                return "rejected";
            }
            allApproved &= approver.optString("Status").equals("approved");
        }
        return allApproved ? "approved" : "awaiting";
    }

    /** The user's answer to the request, or null when the user is not one of its approvers. */
    private static String answerOf(StandInServer server, String id, String userId) {
        for (JSONObject approver : server.where("purchase_request_approver", "Purchaserequestid", id)) {
            if (approver.optString("UserID").equals(userId)) {
                return approver.optString("Status");
            }
        }
        return null;
    }

    private static String vendorName(StandInServer server, JSONObject request) {
        JSONObject vendor = server.find("vendor", "Vendormasterid", request.optString("Vendor"));
        return vendor == null ? "" : vendor.optString("Vname");
    }

    private static String name(StandInServer server, String userId) {
        JSONObject user = server.find("app_user", "Ref_User_ID", userId);
        return user == null ? userId : (user.optString("FirstName") + " " + user.optString("LastName")).trim();
    }

    /** A body value, with JSON null as empty. */
    private static String text(JSONObject body, String key) {
        return body.isNull(key) ? "" : body.optString(key);
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

}
