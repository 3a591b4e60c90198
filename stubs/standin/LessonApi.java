/* Stand-in server (see StandInServer): the lesson screen's data. exevot gives a lesson bag with
 * the teacher's running class for it (data/lessons.json: lessons, and sessions by teacher uid;
 * the teacher is the one whose uid and token the request carries, see UserApi);
 * ajteachercontrol switches the students' internet control of a class in lesson; getonlineinfo
 * gives a class's roster (classes.json) and whether its lesson is still on; the lesson
 * content files (slides, audio, video, pictures, pages) are served from files/. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

final class LessonApi {
    private LessonApi() {
    }

    static void register(final StandInServer server) {
        server.route("mapi.example", "/wise/index/exevot",
                call -> lesson(server, UserApi.teacher(server, call).get("uid").getAsString(), call.param("bagid")));
        server.route("mapi.example", "/wise/index/ajteachercontrol", call -> {
            String uid = UserApi.teacher(server, call).get("uid").getAsString();
            String classId = call.param("classid");
            String status = call.param("status");
            if (!"0".equals(status) && !"1".equals(status)) {
                throw new StandInServer.ApiError("参数 status 无效");
            }
            JsonObject session = find(data(server).getAsJsonArray("sessions"), "classId", classId, uid);
            if (session == null || session.get("lessonStatus").getAsInt() != 1) {
                throw new StandInServer.ApiError("该班级未在上课，无法管控网络");
            }
            // status 0 turns the control on (internet blocked: netControl 1), 1 turns it off.
            session.addProperty("netControl", "0".equals(status) ? 1 : 0);
            JsonObject answer = new JsonObject();
            answer.addProperty("classid", classId);
            answer.add("netControl", session.get("netControl"));
            return answer;
        });
        // The class roster for the flag tool, as OnlineInfoEntity reads it; classBagStatus 1 while
        // the class is in this lesson.
        server.route("mapi.example", "/wise/index/getonlineinfo", call -> {
            JsonObject teacher = UserApi.teacher(server, call);
            String classId = call.param("classid");
            JsonObject clazz = UserApi.classOf(server, teacher, classId);
            JsonArray students = clazz.getAsJsonArray("students");
            int online = 0;
            for (JsonElement student : students) {
                online += student.getAsJsonObject().get("online").getAsInt();
            }
            JsonObject session = find(data(server).getAsJsonArray("sessions"), "classId", classId,
                    teacher.get("uid").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("online", online);
            answer.addProperty("total", students.size());
            answer.add("studentlist", students);
            answer.addProperty("classBagStatus", session != null
                    && session.get("classBag").getAsString().equals(call.param("classbag", ""))
                    ? session.get("lessonStatus").getAsInt() : 0);
            return answer;
        });
        File[] files = server.file("files").listFiles();
        if (files != null) {
            for (final File file : files) {
                server.route("res.example", "/lesson/files/" + file.getName(), call -> {
                    call.sendFile(file, contentType(file.getName()));
                    return null;
                });
            }
        }
    }

    /** The lesson bag as exevot (and ajbegin, see CoursesApi) answers it, with the teacher's running
     * class for it. */
    static JsonObject lesson(StandInServer server, String uid, String bagId) {
        JsonObject lesson = find(data(server).getAsJsonArray("lessons"), "bagId", bagId, null);
        if (lesson == null) {
            throw new StandInServer.ApiError("课程不存在");
        }
        JsonObject answer = lesson.deepCopy();
        JsonObject session = find(data(server).getAsJsonArray("sessions"), "bagId", bagId, uid);
        boolean inClass = session != null && session.get("lessonStatus").getAsInt() == 1;
        answer.addProperty("hasStarted", inClass ? 1 : 0);
        answer.addProperty("lessonStatus", inClass ? 1 : 0);
        answer.addProperty("classId", inClass ? session.get("classId").getAsString() : "");
        answer.addProperty("classBag", inClass ? session.get("classBag").getAsString() : "");
        answer.addProperty("index", inClass ? session.get("index").getAsInt() : 0);
        answer.addProperty("lockscreen", inClass ? session.get("lockscreen").getAsInt() : 0);
        answer.addProperty("netControl", inClass ? session.get("netControl").getAsInt() : 0);
        return answer;
    }

    private static JsonObject data(StandInServer server) {
        return server.data("lessons").getAsJsonObject();
    }

    /** The first entry whose key has the value (and, when uid is given, of that teacher). */
    static JsonObject find(JsonArray array, String key, String value, String uid) {
        for (JsonElement element : array) {
            JsonObject entry = element.getAsJsonObject();
            if (value.equals(entry.get(key).getAsString())
                    && (uid == null || uid.equals(entry.get("uid").getAsString()))) {
                return entry;
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".wav")) {
            return "audio/wav";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
