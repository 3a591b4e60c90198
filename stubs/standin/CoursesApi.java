/* Stand-in server (see StandInServer): the online courses. Textbooks by grade and category, their
 * units and sections, the lesson bags of a section (paged), starting a lesson in a class, and the
 * lesson packages (files/, served with their MD5), from books.json (the teacher's chosen book and
 * the built packages are kept there in memory); a bag's lesson and the teacher's lessons in class
 * are LessonApi's (lessons.json: lessons and sessions), which also answers exevot. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

final class CoursesApi {
    private static final int PAGE_SIZE = 3;
    /** Where the packages are downloaded from (pkgUrl). */
    private static final String PKG_HOST = "res.example";
    private static final String PKG_PATH = "/wise/pkg/";

    private CoursesApi() {
    }

    static void register(final StandInServer server) {
        String api = "mapi.example";
        server.route(api, "/wise/index/getsidebarinfo", call -> sidebar(server, call));
        server.route(api, "/wise/index/teabaglist", call -> bagList(server, call));
        server.route(api, "/wise/index/classeslist", call -> classList(server, call));
        server.route(api, "/wise/index/ajbegin", call -> begin(server, call));
        server.route(api, "/wise/package/checkpackage", call -> checkPackage(server, call));
        String schoolApi = "mapi.school-app.example";
        server.route(schoolApi, "/wise/index/getbookcategory", call -> {
            UserApi.teacher(server, call);
            return select(books(server).getAsJsonArray("categories"), "grade", call.param("grade"), "id", "name");
        });
        server.route(schoolApi, "/wise/index/getbooklist", call -> {
            UserApi.teacher(server, call);
            return select(books(server).getAsJsonArray("books"), "category", call.param("id"), "id", "subname");
        });
        for (JsonElement bag : books(server).getAsJsonArray("bags")) {
            if (bag.getAsJsonObject().has("pkg")) {
                final String name = bag.getAsJsonObject().get("pkg").getAsString();
                server.route(PKG_HOST, PKG_PATH + name, call -> {
                    call.sendFile(server.file("files/" + name), "application/zip");
                    return null;
                });
            }
        }
    }

    private static JsonObject books(StandInServer server) {
        return server.data("books").getAsJsonObject();
    }

    /** The items of list whose key equals value, with the given fields only. */
    private static JsonArray select(JsonArray list, String key, String value, String... fields) {
        JsonArray result = new JsonArray();
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (item.get(key).getAsString().equals(value)) {
                JsonObject copy = new JsonObject();
                for (String field : fields) {
                    copy.add(field, item.get(field));
                }
                result.add(copy);
            }
        }
        return result;
    }

    private static JsonObject find(JsonArray list, String id) {
        return LessonApi.find(list, "id", id, null);
    }

    private static JsonObject bag(StandInServer server, StandInServer.Call call) {
        JsonObject bag = find(books(server).getAsJsonArray("bags"), call.param("bagid"));
        if (bag == null) {
            throw new StandInServer.ApiError("课程不存在");
        }
        return bag;
    }

    /** The book of bid (which becomes the teacher's book), else the teacher's last book, else the
     * first book of the teacher's school period. */
    private static synchronized JsonObject chosenBook(StandInServer server, JsonObject teacher, String bid) {
        JsonObject data = books(server);
        JsonObject chosen = data.getAsJsonObject("chosenBooks");
        String uid = teacher.get("uid").getAsString();
        if (!bid.isEmpty()) {
            if (find(data.getAsJsonArray("books"), bid) == null) {
                throw new StandInServer.ApiError("教材不存在");
            }
            chosen.addProperty(uid, bid);
        }
        if (chosen.has(uid)) {
            return find(data.getAsJsonArray("books"), chosen.get(uid).getAsString());
        }
        String period = teacher.has("schoolPeriod") ? teacher.get("schoolPeriod").getAsString() : "";
        for (JsonElement element : data.getAsJsonArray("books")) {
            JsonObject grade = gradeOf(data, category(data, element.getAsJsonObject()));
            if (grade.get("name").getAsString().equals(period)) {
                return element.getAsJsonObject();
            }
        }
        return data.getAsJsonArray("books").get(0).getAsJsonObject();
    }

    private static JsonObject category(JsonObject data, JsonObject book) {
        return find(data.getAsJsonArray("categories"), book.get("category").getAsString());
    }

    private static JsonObject gradeOf(JsonObject data, JsonObject category) {
        return find(data.getAsJsonArray("grades"), category.get("grade").getAsString());
    }

    private static JsonArray sessions(StandInServer server) {
        return server.data("lessons").getAsJsonObject().getAsJsonArray("sessions");
    }

    private static JsonObject lessonOf(StandInServer server, JsonObject bag) {
        return LessonApi.find(server.data("lessons").getAsJsonObject().getAsJsonArray("lessons"),
                "bagId", bag.get("id").getAsString(), null);
    }

    private static JsonElement sidebar(StandInServer server, StandInServer.Call call) {
        JsonObject teacher = UserApi.teacher(server, call);
        JsonObject data = books(server);
        JsonObject book = chosenBook(server, teacher, call.param("bid", ""));
        JsonObject category = category(data, book);
        JsonObject result = new JsonObject();
        result.add("book_cate", select(data.getAsJsonArray("categories"), "id",
                category.get("id").getAsString(), "id", "name").get(0));
        JsonObject info = new JsonObject();
        info.add("id", book.get("id"));
        info.add("subname", book.get("subname"));
        result.add("book_info", info);
        result.add("grade", gradeOf(data, category));
        // The section of a lesson in class when it is in this book, else the first section.
        String sectionId = "";
        String classSection = null;
        for (JsonElement unit : book.getAsJsonArray("units")) {
            for (JsonElement section : unit.getAsJsonObject().getAsJsonArray("section")) {
                String id = section.getAsJsonObject().get("id").getAsString();
                if (sectionId.isEmpty()) {
                    sectionId = id;
                }
                for (JsonElement bag : select(data.getAsJsonArray("bags"), "secId", id, "id")) {
                    JsonObject session = LessonApi.find(sessions(server), "bagId",
                            bag.getAsJsonObject().get("id").getAsString(), teacher.get("uid").getAsString());
                    if (classSection == null && session != null && session.get("lessonStatus").getAsInt() == 1) {
                        classSection = id;
                    }
                }
            }
        }
        result.addProperty("on_class", classSection != null);
        result.addProperty("section_id", classSection != null ? classSection : sectionId);
        result.add("book_unit", book.getAsJsonArray("units"));
        return result;
    }

    /** Page "page" (from 1) of the section's bags; a page past the end is empty. */
    private static JsonElement bagList(StandInServer server, StandInServer.Call call) {
        JsonObject teacher = UserApi.teacher(server, call);
        String sid = call.param("sid");
        int page = call.intParam("page", 1);
        if (page < 1) {
            throw new StandInServer.ApiError("参数 page 无效");
        }
        JsonArray bags = select(books(server).getAsJsonArray("bags"), "secId", sid, "id");
        JsonArray pkgList = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(bags.size(), page * PAGE_SIZE); i++) {
            String id = bags.get(i).getAsJsonObject().get("id").getAsString();
            pkgList.add(course(server, teacher, find(books(server).getAsJsonArray("bags"), id)));
        }
        JsonObject result = new JsonObject();
        result.addProperty("currentPage", page);
        result.addProperty("totalPage", (bags.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        result.add("pkgList", pkgList);
        return result;
    }

    /** A bag as the course list reads it (CourseEntity); the package fields once it is built. */
    private static JsonObject course(StandInServer server, JsonObject teacher, JsonObject bag) {
        JsonObject course = new JsonObject();
        for (String field : new String[]{"id", "creTime", "secId", "time"}) {
            course.add(field, bag.get(field));
        }
        JsonObject lesson = lessonOf(server, bag);
        course.add("name", lesson.get("title"));
        course.add("rewriteTime", bag.get("time"));
        course.addProperty("number", lesson.getAsJsonArray("list").size());
        // Used once the teacher has given it; in use while that lesson is on.
        JsonObject session = LessonApi.find(sessions(server), "bagId", bag.get("id").getAsString(),
                teacher.get("uid").getAsString());
        course.addProperty("isUsed", session != null ? 1 : 0);
        course.addProperty("is_using", session != null && session.get("lessonStatus").getAsInt() == 1 ? 1 : 0);
        boolean ready = bag.has("ready") && bag.get("ready").getAsBoolean();
        course.addProperty("is_ready", ready ? "y" : "n");
        if (ready) {
            File file = server.file("files/" + bag.get("pkg").getAsString());
            course.addProperty("pkgUrl", "https://" + PKG_HOST + PKG_PATH + file.getName());
            course.addProperty("pkgMd5", md5(file));
            course.addProperty("pkgSize", String.format(Locale.ROOT, "%.1fKB", file.length() / 1024.0));
        }
        return course;
    }

    private static String md5(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("no package " + file, e);
        }
    }

    /** Builds the bag's package when it is not yet ready, and answers its package fields. */
    private static JsonElement checkPackage(StandInServer server, StandInServer.Call call) {
        JsonObject teacher = UserApi.teacher(server, call);
        JsonObject bag = bag(server, call);
        if (!bag.has("pkg")) {
            throw new StandInServer.ApiError("该课程暂无离线课程包");
        }
        bag.addProperty("ready", true);
        return course(server, teacher, bag);
    }

    private static JsonElement classList(StandInServer server, StandInServer.Call call) {
        JsonArray classes = new JsonArray();
        for (JsonElement element : UserApi.classesOf(server, UserApi.teacher(server, call))) {
            JsonObject item = new JsonObject();
            item.add("id", element.getAsJsonObject().get("id"));
            item.add("name", element.getAsJsonObject().get("name"));
            classes.add(item);
        }
        return classes;
    }

    /**
     * Starts the bag in one of the teacher's classes: its session (lessons.json) is on in that
     * class, and another lesson the teacher had on in that class ends. Answers as exevot.
     */
    private static JsonElement begin(StandInServer server, StandInServer.Call call) {
        JsonObject teacher = UserApi.teacher(server, call);
        String bagId = bag(server, call).get("id").getAsString();
        String classId = call.param("classid", "");
        if (classId.isEmpty()) {
            throw new StandInServer.ApiError("请选择上课班级");
        }
        if (find(UserApi.classesOf(server, teacher), classId) == null) {
            throw new StandInServer.ApiError("班级不存在");
        }
        String uid = teacher.get("uid").getAsString();
        synchronized (CoursesApi.class) {
            JsonObject session = LessonApi.find(sessions(server), "bagId", bagId, uid);
            for (JsonElement element : sessions(server)) {
                JsonObject other = element.getAsJsonObject();
                if (other != session && other.get("uid").getAsString().equals(uid)
                        && other.get("classId").getAsString().equals(classId)) {
                    other.addProperty("lessonStatus", 0);
                }
            }
            if (session == null) {
                session = new JsonObject();
                session.addProperty("uid", uid);
                session.addProperty("bagId", bagId);
                session.addProperty("lockscreen", 0);
                session.addProperty("netControl", 0);
                sessions(server).add(session);
            }
            session.addProperty("classId", classId);
            session.addProperty("classBag", classId + "_" + bagId);
            session.addProperty("lessonStatus", 1);
            session.addProperty("index", 0);
        }
        return LessonApi.lesson(server, uid, bagId);
    }
}
