/* Stand-in for the classroom LAN server that the offline tab teaches through: a second server on
 * its own port (not one of the code's hosts). It announces itself by UDP datagrams to
 * 127.0.0.1:1060, whose text is its HTTP port, and answers the LAN paths on any host: the
 * teacher's status (teastatusinfo), the uploaded class list (uploadclass), the uploaded lesson
 * package (uploadbag, multipart; the file is kept and its lesson.json read), starting a lesson in
 * one of the uploaded classes (ajbegin) and continuing it (exevot). Being a StandInServer of its
 * own, it also answers the stand-in's routes for any host (swlive). It starts empty; what the app
 * uploads and starts is kept in memory while it runs. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LanServer {
    /** Where the app listens for the server's announcements (LanIpManager). */
    public static final int ANNOUNCE_PORT = 1060;
    private static final String PATH = "/wise/index/";

    private final StandInServer http = new StandInServer();
    private final File uploadDir;
    /** bagId -> the lesson.json of its uploaded package. */
    private final Map<String, JsonObject> packages = new HashMap<>();
    /** uid -> the class list the teacher uploaded ({"class":[...],"stu":[...]}). */
    private final Map<String, JsonObject> classes = new HashMap<>();
    /** uid -> the lesson in class ({bagid, classid}). */
    private final Map<String, JsonObject> lessons = new HashMap<>();
    private volatile boolean announcing;

    public LanServer(File uploadDir) {
        this.uploadDir = uploadDir;
        http.route("*", PATH + "teastatusinfo", call -> status(teacher(call)));
        http.route("*", PATH + "uploadclass", this::uploadClass);
        http.route("*", PATH + "uploadbag", this::uploadBag);
        http.route("*", PATH + "ajbegin", this::begin);
        http.route("*", PATH + "exevot", this::resume);
    }

    public LanServer start(int port) throws IOException {
        http.start(port);
        return this;
    }

    /** The address a teacher types in: host and port. */
    public String address() {
        return "127.0.0.1:" + http.getPort();
    }

    /** Sends the announcement every half second until stop(). */
    public LanServer announce() {
        announcing = true;
        Thread thread = new Thread(() -> {
            byte[] text = String.valueOf(http.getPort()).getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket socket = new DatagramSocket()) {
                while (announcing) {
                    socket.send(new DatagramPacket(text, text.length, InetAddress.getLoopbackAddress(), ANNOUNCE_PORT));
                    Thread.sleep(500);
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }, "lan-announce");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public File uploadDir() {
        return uploadDir;
    }

    public void stop() {
        announcing = false;
        http.stop();
    }

    /** The classroom server knows the teacher by the uid the app sends. */
    private static String teacher(StandInServer.Call call) {
        String uid = call.param("uid", "");
        if (uid.isEmpty()) {
            throw new StandInServer.ApiError("请先登录");
        }
        return uid;
    }

    private synchronized JsonElement status(String uid) {
        JsonObject lesson = lessons.get(uid);
        JsonObject status = new JsonObject();
        status.addProperty("isonclass", lesson == null ? 0 : 1);
        status.addProperty("bagid", lesson == null ? 0 : lesson.get("bagid").getAsInt());
        status.addProperty("classid", lesson == null ? 0 : lesson.get("classid").getAsInt());
        status.addProperty("tea_status", 1);
        status.addProperty("lockscreen", 0);
        return status;
    }

    private synchronized JsonElement uploadClass(StandInServer.Call call) {
        String uid = teacher(call);
        JsonObject list;
        try {
            list = JsonParser.parseString(call.param("class")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new StandInServer.ApiError("班级信息无效");
        }
        if (!list.has("class") || list.getAsJsonArray("class").size() == 0) {
            throw new StandInServer.ApiError("班级信息无效");
        }
        classes.put(uid, list);
        JsonObject result = new JsonObject();
        result.addProperty("num", list.getAsJsonArray("class").size());
        return result;
    }

    /** Keeps the uploaded package under uploadDir and reads the lesson in it. */
    private JsonElement uploadBag(StandInServer.Call call) throws IOException {
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null || !type.startsWith("multipart/form-data") ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new StandInServer.ApiError("请上传课程包");
        }
        String[] name = new String[1];
        byte[] bytes = filePart(call.body, type.substring(at + 9).replace("\"", ""), "file", name);
        JsonObject lesson = bytes == null ? null : lessonOf(bytes);
        if (lesson == null || !lesson.has("bagId")) {
            throw new StandInServer.ApiError("课程包无效");
        }
        uploadDir.mkdirs();
        File file = new File(uploadDir, new File(name[0]).getName());
        Files.write(file.toPath(), bytes);
        synchronized (this) {
            packages.put(lesson.get("bagId").getAsString(), lesson);
        }
        JsonObject result = new JsonObject();
        result.add("bagid", lesson.get("bagId"));
        result.addProperty("size", bytes.length);
        return result;
    }

    /** The content of the multipart part named name (its file name goes to fileName[0]), or null. */
    private static byte[] filePart(byte[] body, String boundary, String name, String[] fileName) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] end = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int head = pos + dash.length + 2;
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = content < 0 ? -1 : indexOf(body, end, content + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, head, content - head, StandardCharsets.UTF_8);
            int file = headers.indexOf("filename=\"");
            if (headers.contains("name=\"" + name + "\"") && file >= 0) {
                fileName[0] = headers.substring(file + 10, headers.indexOf('"', file + 10));
                return Arrays.copyOfRange(body, content + 4, next);
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /** The package's lesson.json, or null when it is no zip or has none. */
    private static JsonObject lessonOf(byte[] zip) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if ("lesson.json".equals(entry.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private JsonObject uploadedBag(StandInServer.Call call) {
        JsonObject lesson = packages.get(call.param("bagid"));
        if (lesson == null) {
            throw new StandInServer.ApiError("课程包未上传");
        }
        return lesson;
    }

    /** Starts the uploaded package in one of the classes the teacher uploaded. */
    private synchronized JsonElement begin(StandInServer.Call call) {
        String uid = teacher(call);
        JsonObject bag = uploadedBag(call);
        String classId = call.param("classid");
        JsonObject list = classes.get(uid);
        boolean known = false;
        for (JsonElement element : list == null ? new JsonArray() : list.getAsJsonArray("class")) {
            known |= element.getAsJsonObject().get("id").getAsString().equals(classId);
        }
        if (!known) {
            throw new StandInServer.ApiError("班级不存在");
        }
        JsonObject lesson = new JsonObject();
        lesson.addProperty("bagid", bag.get("bagId").getAsString());
        lesson.addProperty("classid", classId);
        lessons.put(uid, lesson);
        return lesson(bag, classId);
    }

    /** The teacher's lesson in class, when it is this package. */
    private synchronized JsonElement resume(StandInServer.Call call) {
        String uid = teacher(call);
        JsonObject bag = uploadedBag(call);
        JsonObject inClass = lessons.get(uid);
        if (inClass == null || !inClass.get("bagid").getAsString().equals(bag.get("bagId").getAsString())) {
            throw new StandInServer.ApiError("该课程不在授课中");
        }
        return lesson(bag, inClass.get("classid").getAsString());
    }

    /** The lesson as the lesson screen reads it (jsonData), from the package's lesson.json. */
    private static JsonElement lesson(JsonObject bag, String classId) {
        String bagId = bag.get("bagId").getAsString();
        JsonObject lesson = new JsonObject();
        lesson.add("title", bag.get("title"));
        lesson.addProperty("bagId", bagId);
        lesson.addProperty("classId", classId);
        lesson.addProperty("classBag", classId + "_" + bagId);
        lesson.addProperty("hasStarted", 1);
        lesson.addProperty("lessonStatus", 1);
        lesson.add("filter", bag.has("filter") ? bag.get("filter") : new JsonArray());
        lesson.add("offlineFilter", bag.has("offlineFilter") ? bag.get("offlineFilter") : new JsonArray());
        JsonArray list = new JsonArray();
        for (JsonElement element : bag.has("list") ? bag.getAsJsonArray("list") : new JsonArray()) {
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

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir"), "standin-lan");
        LanServer server = new LanServer(dir).start(port).announce();
        System.out.println("classroom server on " + server.address() + ", announcing to UDP "
                + ANNOUNCE_PORT + ", packages kept in " + dir);
    }
}
