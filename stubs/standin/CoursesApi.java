/* Stand-in server (see StandInServer): the online courses. Textbooks by grade and category, their
 * units and sections, the lesson bags of a section (paged), starting and continuing a lesson, and
 * the lesson packages (files/, served with their MD5), from books.json; the teacher's chosen book,
 * lesson in class, used bags and built packages are kept there in memory. */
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
        server.route(api, "/wise/index/exevot",
                call -> lesson(server, UserApi.teacher(server, call), bag(server, call)));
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
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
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

    /** The teacher's lesson in class ({bagid, classid}), or null. */
    private static JsonObject lessonInClass(StandInServer server, JsonObject teacher) {
        JsonObject lessons = books(server).getAsJsonObject("lessons");
        String uid = teacher.get("uid").getAsString();
        return lessons.has(uid) ? lessons.getAsJsonObject(uid) : null;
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
        // The section of the lesson in class when it is in this book, else the first section.
        String sectionId = "";
        boolean onClass = false;
        JsonObject lesson = lessonInClass(server, teacher);
        String lessonSection = lesson == null ? null
                : find(data.getAsJsonArray("bags"), lesson.get("bagid").getAsString()).get("secId").getAsString();
        for (JsonElement unit : book.getAsJsonArray("units")) {
            for (JsonElement section : unit.getAsJsonObject().getAsJsonArray("section")) {
                String id = section.getAsJsonObject().get("id").getAsString();
                if (sectionId.isEmpty()) {
                    sectionId = id;
                }
                if (id.equals(lessonSection)) {
                    onClass = true;
                }
            }
        }
        result.addProperty("on_class", onClass);
        result.addProperty("section_id", onClass ? lessonSection : sectionId);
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
        for (String field : new String[]{"id", "name", "creTime", "secId", "time"}) {
            course.add(field, bag.get(field));
        }
        course.add("rewriteTime", bag.get("time"));
        course.addProperty("number", bag.getAsJsonArray("items").size());
        JsonArray used = books(server).getAsJsonObject("used").getAsJsonArray(teacher.get("uid").getAsString());
        course.addProperty("isUsed", used != null && used.contains(bag.get("id")) ? 1 : 0);
        JsonObject lesson = lessonInClass(server, teacher);
        course.addProperty("is_using", lesson != null && lesson.get("bagid").equals(bag.get("id")) ? 1 : 0);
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

    /** Starts the bag in one of the teacher's classes; it replaces the teacher's lesson in class. */
    private static JsonElement begin(StandInServer server, StandInServer.Call call) {
        JsonObject teacher = UserApi.teacher(server, call);
        JsonObject bag = bag(server, call);
        String classId = call.param("classid", "");
        if (classId.isEmpty()) {
            throw new StandInServer.ApiError("请选择上课班级");
        }
        if (find(UserApi.classesOf(server, teacher), classId) == null) {
            throw new StandInServer.ApiError("班级不存在");
        }
        if (bag.getAsJsonArray("items").size() == 0) {
            throw new StandInServer.ApiError("没有添加课程资源哦，快去备课模块添加吧");
        }
        String uid = teacher.get("uid").getAsString();
        synchronized (CoursesApi.class) {
            JsonObject lesson = new JsonObject();
            lesson.add("bagid", bag.get("id"));
            lesson.addProperty("classid", classId);
            books(server).getAsJsonObject("lessons").add(uid, lesson);
            JsonObject used = books(server).getAsJsonObject("used");
            if (!used.has(uid)) {
                used.add(uid, new JsonArray());
            }
            if (!used.getAsJsonArray(uid).contains(bag.get("id"))) {
                used.getAsJsonArray(uid).add(bag.get("id"));
            }
        }
        return lesson(server, teacher, bag);
    }

    /** The lesson as the lesson screen reads it (jsonData): started in a class, or a preview. */
    private static JsonElement lesson(StandInServer server, JsonObject teacher, JsonObject bag) {
        JsonObject inClass = lessonInClass(server, teacher);
        boolean started = inClass != null && inClass.get("bagid").equals(bag.get("id"));
        String classId = started ? inClass.get("classid").getAsString() : "";
        JsonObject lesson = new JsonObject();
        lesson.add("title", bag.get("name"));
        lesson.addProperty("bagId", bag.get("id").getAsString());
        lesson.addProperty("classId", classId);
        lesson.addProperty("classBag", started ? classId + "_" + bag.get("id").getAsString() : "");
        lesson.addProperty("hasStarted", started ? 1 : 0);
        lesson.addProperty("lessonStatus", started ? 1 : 0);
        lesson.add("filter", bag.has("filter") ? bag.get("filter") : new JsonArray());
        lesson.add("offlineFilter", bag.has("offlineFilter") ? bag.get("offlineFilter") : new JsonArray());
        JsonArray list = new JsonArray();
        for (JsonElement element : bag.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("status", 0);
            list.add(item);
        }
        lesson.add("list", list);
        lesson.addProperty("index", 0);
        lesson.addProperty("lockscreen", 0);
        lesson.addProperty("netControl", 0);
        return lesson;
    }
}
