/* Stand-in server (see StandInServer): the H5 pages the app opens on the resource hosts, and the
 * avatars the data names. */
package standin;

import com.google.gson.JsonElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

final class CommonApi {
    private CommonApi() {
    }

    static void register(final StandInServer server) {
        for (String host : new String[]{"res.example", "res.school.example"}) {
            for (final String page : new String[]{"privacypolicy", "course_desc_local"}) {
                server.route(host, "/js/wisetea/comm/" + page + ".html", call -> {
                    call.sendFile(server.file("pages/" + page + ".html"), "text/html; charset=utf-8");
                    return null;
                });
            }
        }
        // Every avatar of the data (teachers' portraitUrl, students' avator) is one placeholder image.
        List<JsonElement> avatars = new ArrayList<>();
        for (JsonElement teacher : server.data("accounts").getAsJsonObject().getAsJsonArray("teachers")) {
            avatars.add(teacher.getAsJsonObject().get("portraitUrl"));
        }
        for (JsonElement klass : server.data("classes").getAsJsonObject().getAsJsonArray("classes")) {
            for (JsonElement student : klass.getAsJsonObject().getAsJsonArray("students")) {
                avatars.add(student.getAsJsonObject().get("avator"));
            }
        }
        for (JsonElement avatar : avatars) {
            URI uri = URI.create(avatar.getAsString());
            server.route(uri.getHost(), uri.getPath(), call -> {
                call.sendFile(server.file("images/avatar.png"), "image/png");
                return null;
            });
        }
    }
}
