package societyserver;

import static societyserver.StandInServer.row;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The stand-in server's society-wide lookups: the blocks (block table).
 */
class SocietyEndpoints {

    static void register(final StandInServer server) {
        server.on("BrodcastBindBlocks", body -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject block : server.where("block", "SocietyID", body.optString("SocietyId"))) {
                rows.add(row("BlockNo", block.optString("BlockNo"), "BlockName", block.optString("BlockName")));
            }
            return rows;
        });
    }

}
