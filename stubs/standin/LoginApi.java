/* Stand-in server (see StandInServer): choosing a school and logging in. The area tree and the
 * located city's counties come from data/areas.json, the schools from data/schools.json, the
 * teachers from data/accounts.json. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class LoginApi {
    /** Schools in one page of searchschool. */
    private static final int PAGE_SIZE = 8;
    /** The fields of a login answer besides uid and token (AccountChecker reads hasPcLock). */
    private static final String[] LOGIN_INFO = {"loginType", "realName", "schoolId", "school",
            "hasPcLock", "hasPaperPenclass"};

    private LoginApi() {
    }

    static void register(final StandInServer server) {
        server.route("mapi.service.example", "/wise/area/getarealist",
                call -> server.data("areas").getAsJsonObject().get("provinces"));
        String schoolHost = "mapi.school-service.example";
        server.route(schoolHost, "/wise/area/getlocalborough", call -> localCounties(server, call));
        server.route(schoolHost, "/wise/area/scgetschool", call -> schoolsOf(server, call.param("countyId")));
        server.route(schoolHost, "/wise/area/searchschool", call -> search(server, call));
        server.route("mapi.example", "/wise/login/login", call -> login(server, call));
    }

    /** The counties of the located city, found by its city code or else by its name. */
    private static JsonElement localCounties(StandInServer server, StandInServer.Call call) {
        String code = call.param("cityCode", "");
        String name = call.param("city", "");
        for (JsonElement p : server.data("areas").getAsJsonObject().getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("city")) {
                JsonObject city = c.getAsJsonObject();
                if (code.equals(city.get("code").getAsString()) || name.equals(city.get("name").getAsString())) {
                    JsonArray counties = new JsonArray();
                    for (JsonElement county : city.getAsJsonArray("county")) {
                        JsonObject item = new JsonObject();
                        item.add("county_id", county.getAsJsonObject().get("id"));
                        item.add("name", county.getAsJsonObject().get("name"));
                        counties.add(item);
                    }
                    return counties;
                }
            }
        }
        throw new StandInServer.ApiError("暂不支持该地区");
    }

    private static JsonArray schoolsOf(StandInServer server, String countyId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : server.data("schools").getAsJsonObject().getAsJsonArray("schools")) {
            JsonObject school = element.getAsJsonObject();
            if (countyId.equals(school.get("countyId").getAsString())) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"id", "st_id", "name", "key"}) {
                    item.add(field, school.get(field));
                }
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Schools whose name holds the key, those of the request's city first; "total" is the number
     * of pages, as the app pages by it.
     */
    private static JsonElement search(StandInServer server, StandInServer.Call call) {
        String key = call.param("key");
        int page = call.intParam("page", 1);
        String city = call.param("city", "");
        List<JsonObject> near = new ArrayList<>();
        List<JsonObject> far = new ArrayList<>();
        for (JsonElement element : server.data("schools").getAsJsonObject().getAsJsonArray("schools")) {
            JsonObject school = element.getAsJsonObject();
            if (school.get("name").getAsString().contains(key)) {
                JsonObject item = withArea(server, school);
                (item.has("city_name") && city.equals(item.get("city_name").getAsString()) ? near : far).add(item);
            }
        }
        near.addAll(far);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < near.size() && i < page * PAGE_SIZE; i++) {
            list.add(near.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", (near.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        result.add("list", list);
        return result;
    }

    private static JsonObject withArea(StandInServer server, JsonObject school) {
        JsonObject item = new JsonObject();
        item.add("school_id", school.get("id"));
        item.add("school_name", school.get("name"));
        String countyId = school.get("countyId").getAsString();
        for (JsonElement p : server.data("areas").getAsJsonObject().getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("city")) {
                for (JsonElement county : c.getAsJsonObject().getAsJsonArray("county")) {
                    if (countyId.equals(county.getAsJsonObject().get("id").getAsString())) {
                        item.add("province_id", p.getAsJsonObject().get("id"));
                        item.add("province_name", p.getAsJsonObject().get("name"));
                        item.add("city_id", c.getAsJsonObject().get("id"));
                        item.add("city_name", c.getAsJsonObject().get("name"));
                        item.add("county_id", county.getAsJsonObject().get("id"));
                        item.add("county_name", county.getAsJsonObject().get("name"));
                    }
                }
            }
        }
        return item;
    }

    /** The teacher with this account and password, at the chosen school. */
    private static JsonElement login(StandInServer server, StandInServer.Call call) {
        String schoolId = call.param("schoolId");
        String account = call.param("account");
        String password = call.param("password");
        for (JsonElement element : server.data("accounts").getAsJsonObject().getAsJsonArray("teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            if (!account.equals(teacher.get("account").getAsString())) {
                continue;
            }
            if (!password.equals(teacher.get("password").getAsString())) {
                break;
            }
            if (!schoolId.equals(teacher.get("schoolId").getAsString())) {
                throw new StandInServer.ApiError("该账号不属于所选学校");
            }
            JsonObject result = new JsonObject();
            result.add("uid", teacher.get("uid"));
            result.add("token", teacher.get("token"));
            for (String field : LOGIN_INFO) {
                result.add(field, teacher.get(field));
            }
            return result;
        }
        throw new StandInServer.ApiError("账号或密码错误");
    }
}
