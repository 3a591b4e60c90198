/* Stand-in server (see StandInServer): the logged-in teacher's own data, from accounts.json and
 * classes.json. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserApi {
    /** The fields of getuserinfo, as the app's UserInfoEntity reads them. */
    private static final String[] USER_INFO = {"uid", "realName", "phone", "email", "school",
            "schoolPeriod", "subject", "creditNum", "flowerNum", "portraitUrl", "hasPcLock",
            "hasPaperPenclass"};

    private UserApi() {
    }

    static void register(final StandInServer server) {
        for (String host : new String[]{"mapi.example", "api.teacher.example"}) {
            server.route(host, "/wise/user/getuserinfo", call -> userInfo(teacher(server, call)));
        }
        server.route("mapi.school.example", "/wise/index/teaclasslist",
                call -> classList(server, teacher(server, call)));
    }

    /**
     * The teacher whose uid and token the app sends with every authorized request (HttpRequester);
     * a missing or wrong pair is a status-1 answer.
     */
    static JsonObject teacher(StandInServer server, StandInServer.Call call) {
        String uid = call.param("uid", "");
        String token = call.param("token", "");
        for (JsonElement element : server.data("accounts").getAsJsonObject().getAsJsonArray("teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            if (!token.isEmpty() && teacher.get("uid").getAsString().equals(uid)
                    && teacher.get("token").getAsString().equals(token)) {
                return teacher;
            }
        }
        throw new StandInServer.ApiError("登录已失效，请重新登录");
    }

    /** The classes the teacher teaches (their "teacherUids" name the teacher). */
    static JsonArray classesOf(StandInServer server, JsonObject teacher) {
        JsonArray result = new JsonArray();
        for (JsonElement element : server.data("classes").getAsJsonObject().getAsJsonArray("classes")) {
            if (element.getAsJsonObject().getAsJsonArray("teacherUids").contains(teacher.get("uid"))) {
                result.add(element);
            }
        }
        return result;
    }

    /** The teacher's class with this id. */
    static JsonObject classOf(StandInServer server, JsonObject teacher, String classId) {
        for (JsonElement element : classesOf(server, teacher)) {
            if (classId.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiError("班级不存在");
    }

    private static JsonElement userInfo(JsonObject teacher) {
        JsonObject info = new JsonObject();
        for (String field : USER_INFO) {
            info.add(field, teacher.get(field));
        }
        info.add("userAccount", teacher.get("account"));
        return info;
    }

    /** {"class":[{id,name}], "stu":[{class_id,name,uid}]}, as MainActivity caches it. */
    private static JsonElement classList(StandInServer server, JsonObject teacher) {
        JsonArray classes = new JsonArray();
        JsonArray students = new JsonArray();
        for (JsonElement element : classesOf(server, teacher)) {
            JsonObject clazz = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", clazz.get("id"));
            item.add("name", clazz.get("name"));
            classes.add(item);
            for (JsonElement s : clazz.getAsJsonArray("students")) {
                JsonObject student = new JsonObject();
                student.add("class_id", clazz.get("id"));
                student.add("name", s.getAsJsonObject().get("username"));
                student.addProperty("uid", s.getAsJsonObject().get("uid").getAsString());
                students.add(student);
            }
        }
        JsonObject data = new JsonObject();
        data.add("class", classes);
        data.add("stu", students);
        return data;
    }
}
