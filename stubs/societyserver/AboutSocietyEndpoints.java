package societyserver;

import static societyserver.StandInServer.row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The stand-in server's About Society endpoints: the society's profile, address and
 * coordinates (society, society_profile tables) and its gallery (gallery_image rows, whose images
 * are served files).
 */
class AboutSocietyEndpoints {

    private static final String[] LOCATION = {"SocietyLandlineNumber", "SocietyEMAILID", "Address1", "Address2",
            "Address3", "City", "State", "Pincode", "Latitude", "Longitude"};

    static void register(final StandInServer server) {
        // A society without a description answers null, which the screen shows as its greeting.
        server.on("AboutUsGetHomeProfile", body -> {
            JSONObject profile = profile(server, body);
            String description = profile.optString("Description");
            return Collections.singletonList(new JSONObject().put("Description",
                    description.isEmpty() ? JSONObject.NULL : description));
        });
        server.on("AboutUsGetSocietyLocation", body -> {
            JSONObject society = server.find("society", "SocietyID", body.optString("SocietyId"));
            if (society == null) {
                return new ArrayList<JSONObject>();
            }
            JSONObject profile = profile(server, body);
            JSONObject reply = row("SocietyName", society.optString("SocietyName"));
            for (String key : LOCATION) {
                reply.put(key, profile.optString(key));
            }
            return Collections.singletonList(reply);
        });
        server.on("AboutUsGetImage", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject image : server.where("gallery_image", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("ImagePath", image.optString("ImagePath")));
            }
            return rows;
        });
    }

    /** The society's profile row, or an empty one. */
    private static JSONObject profile(StandInServer server, JSONObject body) {
        JSONObject profile = server.find("society_profile", "SocietyID", body.optString("SocietyId"));
        return profile == null ? new JSONObject() : profile;
    }

}
