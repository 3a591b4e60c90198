/* Stand-in server (see StandInServer): log out from the settings screen. It ends the teacher's
 * session: the token the app sent stops working (the teacher gets a new one in accounts.json). */
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class SettingsApi {
    private static final SecureRandom random = new SecureRandom();

    private SettingsApi() {
    }

    static void register(final StandInServer server) {
        server.route("mapi.example", "/wise/login/logout", call -> {
            JsonObject teacher = UserApi.teacher(server, call);
            synchronized (server) {
                teacher.addProperty("token", String.format("%016x", random.nextLong()));
            }
            return new JsonObject();
        });
    }
}
