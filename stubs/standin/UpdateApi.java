/* Stand-in server (see StandInServer): the app update. checkupdate answers with the newest version
 * in data/update.json for the request's app_type and channel; the resource host serves each
 * version's package file. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;

final class UpdateApi {
    private UpdateApi() {
    }

    static void register(final StandInServer server) {
        server.route("mapi.school-app.example", "/comm/index/checkupdate", call -> {
            String appType = call.param("app_type");
            String channel = call.param("channel");
            JsonObject newest = null;
            for (JsonElement element : versions(server)) {
                JsonObject version = element.getAsJsonObject();
                if (appType.equals(version.get("app_type").getAsString())
                        && version.getAsJsonObject("forced").has(channel)
                        && (newest == null || version.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                    newest = version;
                }
            }
            if (newest == null) {
                throw new StandInServer.ApiError("没有适用于该渠道的版本");
            }
            StringBuilder content = new StringBuilder();
            for (JsonElement note : newest.getAsJsonArray("notes")) {
                content.append(content.length() == 0 ? "" : "\n").append(note.getAsString());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("versionCode", newest.get("versionCode").getAsInt());
            answer.addProperty("latestversion", newest.get("versionName").getAsString());
            answer.addProperty("content", content.toString());
            answer.addProperty("url", newest.get("url").getAsString());
            answer.addProperty("MD5", newest.get("md5").getAsString());
            answer.add("update_param", newest.get("forced"));
            return answer;
        });
        for (JsonElement element : versions(server)) {
            final JsonObject version = element.getAsJsonObject();
            URI url = URI.create(version.get("url").getAsString());
            server.route(url.getHost(), url.getPath(), call -> {
                call.sendFile(server.file(version.get("file").getAsString()),
                        "application/vnd.android.package-archive");
                return null;
            });
        }
    }

    private static JsonArray versions(StandInServer server) {
        return server.data("update").getAsJsonObject().getAsJsonArray("versions");
    }
}
