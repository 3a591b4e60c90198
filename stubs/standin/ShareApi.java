/* Stand-in server (see StandInServer): screen sharing. swlive records, per teacher, whether the
 * screen is shared to the class (swst 1, with the URL the students play) or not (swst 0). */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ShareApi {
    private ShareApi() {
    }

    static void register(final StandInServer server) {
        // "*": in LAN mode the app asks the classroom server, at whatever address it has.
        for (String host : new String[]{"mapi.school.example", "mapi.service.example", "*"}) {
            server.route(host, "/wise/index/swlive", call -> swlive(server, call));
        }
    }

    private static JsonElement swlive(StandInServer server, StandInServer.Call call) {
        String uid = UserApi.teacher(server, call).get("uid").getAsString();
        String swst = call.param("swst");
        JsonObject share = new JsonObject();
        if ("1".equals(swst)) {
            share.addProperty("swst", 1);
            share.addProperty("url", call.param("url"));
        } else if ("0".equals(swst)) {
            share.addProperty("swst", 0);
        } else {
            throw new StandInServer.ApiError("参数 swst 无效");
        }
        share.addProperty("time", System.currentTimeMillis() / 1000);
        JsonObject shares = server.data("shares").getAsJsonObject();
        synchronized (shares) {
            shares.add(uid, share);
        }
        return share;
    }
}
