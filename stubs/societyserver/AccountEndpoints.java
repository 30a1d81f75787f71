package societyserver;

import static societyserver.StandInServer.row;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The stand-in server's login, password and advertisement endpoints (app_user, society,
 * advertisement tables).
 */
class AccountEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final StandInServer server) {
        // The password, or the OTP that ForgotPassword issued, logs the user in.
        server.on("Login", body -> {
            JSONObject user = server.find("app_user", "UserName", body.optString("UserName"));
            String password = body.optString("Password");
            if (user == null || password.isEmpty()
                    || !(password.equals(user.optString("Password")) || password.equals(user.optString("OTP")))) {
                return Collections.singletonList(row("IsLogin", "False", "Message", "Invalid user name or password"));
            }
            JSONObject society = server.find("society", "SocietyID", user.optString("SocietyID"));
            return Collections.singletonList(row("IsLogin", "True", "UserName", user.optString("UserName"),
                    "Ref_User_ID", user.optString("Ref_User_ID"), "FirstName", user.optString("FirstName"),
                    "MiddleName", user.optString("MiddleName"), "LastName", user.optString("LastName"),
                    "MobileNumber", user.optString("MobileNumber"), "City", user.optString("City"),
                    "SocietyID", user.optString("SocietyID"), "SocietyName", society.optString("SocietyName"),
                    "LoginType", user.optString("LoginType"), "ProfileImage", user.optString("ProfileImage"),
                    "Message", "Login successful"));
        });
        // Issues a one-time password to the user named by user name or mobile number, sent
        // through the outbox.
        server.on("ForgotPassword", body -> {
            String name = body.optString("UserName");
            JSONObject user = server.find("app_user", "UserName", name);
            if (user == null) {
                user = server.find("app_user", "MobileNumber", name);
            }
            if (user == null || name.isEmpty()) {
                return Collections.singletonList(row("Message", "User not found"));
            }
            String otp = String.valueOf(100000 + RANDOM.nextInt(900000));
            user.put("OTP", otp);
            server.insert("outbox", row("Kind", "OTP", "To", user.optString("MobileNumber") + "," + user.optString("EmailID"),
                    "Message", "Your one-time password is " + otp));
            return Collections.singletonList(row("Password", "sent", "Message", "OTP sent"));
        });
        server.on("ChangePassword", body -> {
            JSONObject user = server.find("app_user", "Ref_User_ID", body.optString("UserID"));
            if (user == null || !user.optString("SocietyID").equals(body.optString("SocietyID"))) {
                return Collections.singletonList(row("Message", "False"));
            }
            user.put("Password", body.optString("Password"));
            user.remove("OTP");
            return Collections.singletonList(row("Message", "True"));
        });
        server.on("GetAdvertiseDetails", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject ad : server.rows("advertisement")) {
                rows.add(row("ImgPath", ad.optString("ImgPath")));
            }
            return rows;
        });
    }

}
