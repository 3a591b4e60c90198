/*
 * Stand-in server (see StandInServer): the classroom tools' endpoints, on the logged-in teacher's
 * classes of data/classes.json. race / getraceres: the quick-answer game (the class's online
 * students "answer" in turn, the first at once and then one a second, up to the number asked
 * for); lottery: the random picker; ajflag: flags awarded to students, each up to the student's
 * maxAward; resetparallelwork ends the class's game. State (the running race, the awards) is kept
 * in the class objects.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class ToolsApi {
    /** A student answers every ANSWER_STEP ms after the race starts. */
    static final long ANSWER_STEP = 1000;

    private ToolsApi() {
    }

    static void register(final StandInServer server) {
        String[] gameHosts = {"mapi.school.example", "mapi.edu.example"};
        for (String host : gameHosts) {
            server.route(host, "/wise/index/race", call -> race(server, call));
            server.route(host, "/wise/index/getraceres", call -> raceResult(server, call));
        }
        for (String host : new String[]{"mapi.school.example", "mapi.edu.example", "mapi.teacher.example"}) {
            server.route(host, "/wise/index/resetparallelwork", call -> reset(server, call));
        }
        for (String host : new String[]{"mapi.school.example", "mapi.edu.example", "mapi.teacher.example",
                "mapi.example"}) {
            server.route(host, "/wise/index/ajflag", call -> award(server, call));
        }
        server.route("mapi.teacher.example", "/wise/index/lottery", call -> lottery(server, call));
    }

    /** type 1 starts a race for num students; type 0 stops it and answers who got in. */
    private static JsonElement race(StandInServer server, StandInServer.Call call) {
        synchronized (server) {
            JsonObject clazz = findClass(server, call);
            String type = call.param("type");
            if ("1".equals(type)) {
                int num = count(call);
                int races = clazz.has("races") ? clazz.get("races").getAsInt() : 0;
                List<JsonObject> online = online(clazz);
                // Each race starts the turn at another student.
                if (!online.isEmpty()) {
                    Collections.rotate(online, -(races % online.size()));
                }
                JsonArray order = new JsonArray();
                for (JsonObject student : online) {
                    order.add(student.get("uid"));
                }
                JsonObject race = new JsonObject();
                race.addProperty("start", System.currentTimeMillis());
                race.addProperty("num", num);
                race.add("order", order);
                clazz.add("race", race);
                clazz.addProperty("races", races + 1);
                return new JsonArray();
            }
            if (!"0".equals(type)) {
                throw new StandInServer.ApiError("参数 type 无效");
            }
            JsonObject race = clazz.getAsJsonObject("race");
            if (race != null && !race.has("stop")) {
                race.addProperty("stop", System.currentTimeMillis());
            }
            return answered(clazz);
        }
    }

    private static JsonElement raceResult(StandInServer server, StandInServer.Call call) {
        synchronized (server) {
            return answered(findClass(server, call));
        }
    }

    /** The students who answered so far (until the stop, once stopped), in answer order. */
    private static JsonArray answered(JsonObject clazz) {
        JsonArray list = new JsonArray();
        JsonObject race = clazz.getAsJsonObject("race");
        if (race == null) {
            return list;
        }
        long end = race.has("stop") ? race.get("stop").getAsLong() : System.currentTimeMillis();
        long answers = (end - race.get("start").getAsLong()) / ANSWER_STEP + 1;
        JsonArray order = race.getAsJsonArray("order");
        long n = Math.min(answers, Math.min(race.get("num").getAsInt(), order.size()));
        for (int i = 0; i < n; i++) {
            list.add(info(student(clazz, order.get(i).getAsString())));
        }
        return list;
    }

    /** Draws num of the online students (fewer if fewer are online), a new draw each call. */
    private static JsonElement lottery(StandInServer server, StandInServer.Call call) {
        synchronized (server) {
            JsonObject clazz = findClass(server, call);
            int num = count(call);
            int draws = clazz.has("draws") ? clazz.get("draws").getAsInt() : 0;
            clazz.addProperty("draws", draws + 1);
            List<JsonObject> online = online(clazz);
            Collections.shuffle(online, new Random(clazz.get("id").getAsString().hashCode() * 31L + draws));
            JsonArray list = new JsonArray();
            for (JsonObject student : online.subList(0, Math.min(num, online.size()))) {
                list.add(info(student));
            }
            return list;
        }
    }

    private static JsonElement reset(StandInServer server, StandInServer.Call call) {
        synchronized (server) {
            findClass(server, call).remove("race");
            return new JsonObject();
        }
    }

    /**
     * Awards flag flags to each student of stuids ("[uid,uid]"), each capped at its maxAward.
     * One student at the limit is an error; for several, msg says 0 all got them in full, 1 some
     * were capped at the limit, 2 all were at the limit already (nobody got any).
     */
    private static JsonElement award(StandInServer server, StandInServer.Call call) {
        synchronized (server) {
            JsonObject clazz = findClass(server, call);
            int typeId = call.intParam("typeid", 0);
            if (typeId < 1 || typeId > 3) {
                throw new StandInServer.ApiError("奖励类型无效");
            }
            int flag = call.intParam("flag", 0);
            if (flag < 1 || flag > 5) {
                throw new StandInServer.ApiError("奖励数应为1到5");
            }
            List<JsonObject> students = new ArrayList<>();
            for (String uid : call.param("stuids").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!uid.isEmpty()) {
                    students.add(student(clazz, uid));
                }
            }
            if (students.isEmpty()) {
                throw new StandInServer.ApiError("没有要奖励的学生");
            }
            JsonObject first = students.get(0);
            if (students.size() == 1 && first.get("awarded").getAsInt() >= first.get("maxAward").getAsInt()) {
                throw new StandInServer.ApiError("该学生本节课的奖励已达上限");
            }
            int full = 0;
            int none = 0;
            JsonArray log = clazz.has("awards") ? clazz.getAsJsonArray("awards") : new JsonArray();
            for (JsonObject student : students) {
                int awarded = student.get("awarded").getAsInt();
                int given = Math.min(flag, student.get("maxAward").getAsInt() - awarded);
                full += given == flag ? 1 : 0;
                none += given <= 0 ? 1 : 0;
                if (given > 0) {
                    student.addProperty("awarded", awarded + given);
                    JsonObject entry = new JsonObject();
                    entry.add("uid", student.get("uid"));
                    entry.addProperty("typeid", typeId);
                    entry.addProperty("flag", given);
                    log.add(entry);
                }
            }
            clazz.add("awards", log);
            JsonObject result = new JsonObject();
            result.addProperty("msg", full == students.size() ? 0 : none == students.size() ? 2 : 1);
            return result;
        }
    }

    /** The class classid of the logged-in teacher's classes. */
    private static JsonObject findClass(StandInServer server, StandInServer.Call call) {
        return UserApi.classOf(server, UserApi.teacher(server, call), call.param("classid"));
    }

    private static int count(StandInServer.Call call) {
        int num = call.intParam("num", 0);
        if (num < 1 || num > 8) {
            throw new StandInServer.ApiError("人数应为1到8人");
        }
        return num;
    }

    private static List<JsonObject> online(JsonObject clazz) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : clazz.getAsJsonArray("students")) {
            if (element.getAsJsonObject().get("online").getAsInt() == 1) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject student(JsonObject clazz, String uid) {
        for (JsonElement element : clazz.getAsJsonArray("students")) {
            if (uid.equals(element.getAsJsonObject().get("uid").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiError("学生不在该班级");
    }

    /** A student as the game and the picker read it (StudentInfoEntity). */
    private static JsonObject info(JsonObject student) {
        JsonObject info = new JsonObject();
        info.add("uid", student.get("uid"));
        info.add("name", student.get("username"));
        info.add("avator", student.get("avator"));
        info.add("awarded", student.get("awarded"));
        info.add("maxaward", student.get("maxAward"));
        return info;
    }
}
