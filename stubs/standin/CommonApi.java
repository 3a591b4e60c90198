/* Stand-in server (see StandInServer): the H5 pages the app opens on the resource hosts. */
package standin;

import java.io.File;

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
    }
}
