package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP API server (network/Api.java), which can't be had here: a small
 * server on 127.0.0.1 with in-memory state. It answers the paths that Api builds with the JSON
 * envelope of network/data/ResponseData (HTTP 200, err_code 0 and err_msg "" on success, the
 * AppError code otherwise), checks each request's signature, and keeps members, verification codes,
 * tokens, schools, subjects and uploads here; classes and messages live in ClassApi and NoticeApi.
 * Run alone: java standin.ApiServer [port]
 */
public class ApiServer {

    /** The secret that ServerRequest signs with. */
    static final String APP_SECRET = "YOUR_APP_SECRET_ANDROID";

    static final int ERROR_SIGNATURE = 10001;
    static final int ERROR_VERIFY_CODE = 10002;
    static final int ERROR_TOKEN_INVALID = 10003;
    static final int ERROR_TOKEN_EXPIRED = 10004;
    static final int ERROR_TEXT_REVIEW_FAILED = 10005;
    static final int ERROR_BAD_REQUEST = 10010;

    /** An endpoint: its reply's data, or an ApiException for an error reply. */
    interface Endpoint {
        Object handle(Call call) throws ApiException;
    }

    static class ApiException extends Exception {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Gson gson = new Gson();
    final Random random = new Random();
    private final HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();

    /** How long an access token lasts. */
    public long accessTokenMillis = 2 * 60 * 60 * 1000L;

    final Map<String, String> codes = new HashMap<>();
    final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, Long> accessTokenExpiry = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, Map<String, Object>> schools = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> subjects = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> blockedWords;
    final ClassApi classes;
    final NoticeApi notices;

    public ApiServer(int port) throws IOException {
        JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement subject : catalogue.getAsJsonArray("subjects")) {
            Map<String, Object> row = record("open_subject_id", id(), "subject_id", subject.getAsJsonObject().get("subject_id").getAsString(),
                    "subject_name", subject.getAsJsonObject().get("subject_name").getAsString());
            subjects.put((String) row.get("open_subject_id"), row);
        }
        for (JsonElement school : catalogue.getAsJsonArray("schools")) {
            addSchool(school.getAsString());
        }
        blockedWords = Arrays.asList(gson.fromJson(catalogue.get("blocked_words"), String[].class));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        registerMembers();
        classes = new ClassApi(this);
        notices = new NoticeApi(this);
    }

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer(0);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.http.start();
        System.out.println("API stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to this phone, as the console shows it. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    void route(String method, String path, Endpoint endpoint) {
        routes.put(method + " " + path, endpoint);
    }

    static String id() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    static Map<String, Object> record(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---- members, codes, tokens, schools, subjects, uploads, checks ----

    private void registerMembers() {
        route("POST", "/api/common/verify_code/", call -> {
            String mobile = call.required("mobile");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            System.out.println("Verification code for " + mobile + ": " + code);
            return null;
        });
        route("POST", "/api/member/login/", call -> {
            String mobile = call.required("mobile");
            checkCode(mobile, call.str("verify_code"));
            Map<String, Object> member = memberByMobile(mobile);
            return member == null ? record("mobile", mobile) : loginData(member);
        });
        route("POST", "/api/member/", call -> {
            String mobile = call.required("mobile");
            if (memberByMobile(mobile) != null) {
                throw new ApiException(ERROR_BAD_REQUEST, "该手机号已注册");
            }
            Map<String, Object> member = record("open_member_id", id(), "mobile", mobile, "name", call.required("name"),
                    "role", call.num("role"), "source", call.num("source"), "gender", 1, "portrait", "", "certification", 0, "status", 1);
            setSchool(member, call.str("open_school_id"));
            setSubjects(member, call.str("open_subject_id"));
            members.put((String) member.get("open_member_id"), member);
            return loginData(member);
        });
        route("GET", "/api/member/", call -> user(call.member()));
        route("PUT", "/api/member/", call -> {
            Map<String, Object> member = call.member();
            String field = call.required("update_field");
            switch (field) {
                case "name":
                    member.put("name", call.required("name"));
                    break;
                case "gender":
                    member.put("gender", call.num("gender"));
                    break;
                case "portrait":
                    member.put("portrait", uploadUrl(call.required("portrait")));
                    break;
                case "open_school_id":
                    setSchool(member, call.required("open_school_id"));
                    break;
                case "open_subject_id":
                    setSubjects(member, call.str("open_subject_id"));
                    break;
                case "mobile":
                    String mobile = call.required("mobile");
                    checkCode(mobile, call.str("verify_code"));
                    if (memberByMobile(mobile) != null) {
                        throw new ApiException(ERROR_BAD_REQUEST, "该手机号已注册");
                    }
                    member.put("mobile", mobile);
                    break;
                default:
                    throw new ApiException(ERROR_BAD_REQUEST, "不能修改 " + field);
            }
            return null;
        });
        route("POST", "/api/member/check_code/", call -> {
            Map<String, Object> member = call.member();
            if (!member.get("mobile").equals(call.str("mobile"))) {
                throw new ApiException(ERROR_BAD_REQUEST, "不是当前手机号");
            }
            checkCode(call.str("mobile"), call.str("verify_code"));
            return record("result", true);
        });
        route("POST", "/api/common/refresh_token/", call -> {
            String memberId = refreshTokens.get(call.bearer);
            if (memberId == null) {
                throw new ApiException(ERROR_TOKEN_INVALID, "登录已失效");
            }
            return record("access_token", newAccessToken(memberId));
        });
        route("GET", "/api/school/", call -> {
            String name = call.required("name");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> school : schools.values()) {
                if (((String) school.get("name")).contains(name)) {
                    found.add(school);
                }
            }
            return record("schools", found);
        });
        route("POST", "/api/school/", call -> {
            String name = call.required("name");
            for (Map<String, Object> school : schools.values()) {
                if (school.get("name").equals(name)) {
                    throw new ApiException(ERROR_BAD_REQUEST, "学校已存在");
                }
            }
            return addSchool(name);
        });
        route("GET", "/api/subject/", call -> record("subjects", subjects.values()));
        route("POST", "/api/common/upload_file/", call -> {
            call.member();
            if (call.file == null) {
                throw new ApiException(ERROR_BAD_REQUEST, "没有文件");
            }
            String key = "upload/" + id() + ".jpg";
            uploads.put(key, call.file);
            return record("complete_url", uploadUrl(key), "remote_key", key);
        });
        route("POST", "/api/common/content_checker/", call -> {
            String content = call.str("content");
            for (String word : blockedWords) {
                if (content != null && content.contains(word)) {
                    return record("result", false);
                }
            }
            return record("result", true);
        });
        route("POST", "/api/common/image_checker/", call -> {
            String image = call.required("image");
            int at = image.indexOf("/upload/");
            byte[] bytes = at < 0 ? null : uploads.get(image.substring(at + 1));
            boolean isImage = bytes != null && bytes.length > 3 && ((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8
                    || (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G');
            return record("result", isImage);
        });
    }

    private Map<String, Object> addSchool(String name) {
        Map<String, Object> school = record("name", name, "open_school_id", id());
        schools.put((String) school.get("open_school_id"), school);
        return school;
    }

    private void checkCode(String mobile, String code) throws ApiException {
        if (code == null || !code.equals(codes.get(mobile))) {
            throw new ApiException(ERROR_VERIFY_CODE, "验证码错误");
        }
        codes.remove(mobile);
    }

    public Map<String, Object> memberByMobile(String mobile) {
        for (Map<String, Object> member : members.values()) {
            if (mobile.equals(member.get("mobile"))) {
                return member;
            }
        }
        return null;
    }

    private void setSchool(Map<String, Object> member, String schoolId) throws ApiException {
        if (schoolId == null || schoolId.isEmpty()) {
            return;
        }
        if (!schools.containsKey(schoolId)) {
            throw new ApiException(ERROR_BAD_REQUEST, "学校不存在");
        }
        member.put("open_school_id", schoolId);
    }

    private void setSubjects(Map<String, Object> member, String subjectIds) throws ApiException {
        String ids = subjectIds == null ? "" : subjectIds;
        for (String subjectId : ids.split(",")) {
            if (!subjectId.isEmpty() && !subjects.containsKey(subjectId)) {
                throw new ApiException(ERROR_BAD_REQUEST, "科目不存在");
            }
        }
        member.put("open_subject_id", ids);
    }

    Map<String, Object> loginData(Map<String, Object> member) {
        String memberId = (String) member.get("open_member_id");
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, memberId);
        Map<String, Object> data = user(member);
        data.put("access_token", newAccessToken(memberId));
        data.put("refresh_token", refreshToken);
        return data;
    }

    private String newAccessToken(String memberId) {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, memberId);
        accessTokenExpiry.put(token, System.currentTimeMillis() + accessTokenMillis);
        return token;
    }

    /** Makes a teacher of the first school and subject, and signs it in: its login data. */
    public Map<String, Object> addTeacher(String mobile, String name) {
        return loginData(addMember(mobile, name, 1));
    }

    /**
     * Makes a class of this grade name with this member as its admin, and a new student member of
     * each name in it: its class number.
     */
    public synchronized String addClass(String adminId, String gradeName, String... studentNames) {
        Map<String, Object> cls = classes.newClass(members.get(adminId), gradeName);
        for (String name : studentNames) {
            classes.addToClass(cls, (String) addMember("", name, 2).get("open_member_id"));
        }
        return (String) cls.get("open_class_id");
    }

    /** The class with this number as kept here, or null. */
    public synchronized Map<String, Object> classOf(String classId) {
        try {
            return classes.find(classId);
        } catch (ApiException e) {
            return null;
        }
    }

    /**
     * Puts the member with this phone, made with this name and role (1 teacher, 2 student) if
     * there is none, in the class when joined, or else has it ask to join: its member id.
     */
    public synchronized String addMember(String classId, String mobile, String name, int role, boolean joined) {
        Map<String, Object> member = memberByMobile(mobile) != null ? memberByMobile(mobile) : addMember(mobile, name, role);
        String memberId = (String) member.get("open_member_id");
        try {
            if (joined) {
                classes.addToClass(classes.find(classId), memberId);
            } else {
                classes.addRequest(classes.find(classId), memberId);
            }
        } catch (ApiException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return memberId;
    }

    private Map<String, Object> addMember(String mobile, String name, int role) {
        Map<String, Object> member = record("open_member_id", id(), "mobile", mobile, "name", name, "role", role, "source", 1,
                "gender", 1, "portrait", "", "certification", 0, "status", 1,
                "open_school_id", schools.keySet().iterator().next(), "open_subject_id", subjects.keySet().iterator().next());
        members.put((String) member.get("open_member_id"), member);
        return member;
    }

    /**
     * Seeds a notice from this teacher to the class (a survey of the scene type when one is given),
     * already read by the class's first readers students: its open_message_id.
     */
    public String addNotice(String teacherId, String classId, String title, String content, String sceneType, int readers) {
        try {
            return notices.add(teacherId, classes.find(classId), title, content, sceneType, readers);
        } catch (ApiException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** The message with this open_message_id as the stand-in keeps it (read and reminded member ids), or null. */
    public Map<String, Object> message(String messageId) {
        return notices.messages.get(messageId);
    }

    /** The blank survey project with this project_id as kept here (its scene_type and title), or null. */
    public Map<String, Object> project(String projectId) {
        return notices.projects.get(projectId);
    }

    /** Makes every access token given so far expire now. */
    public void expireAccessTokens() {
        accessTokenExpiry.replaceAll((token, expiry) -> 0L);
    }

    /**
     * Seeds state through an endpoint as the member with this access token calls it, unsigned:
     * the reply's data as JSON. An error reply throws IllegalStateException with its message.
     */
    public synchronized JsonElement call(String method, String path, String accessToken, Object... params) {
        try {
            return gson.toJsonTree(routes.get(method + " " + path).handle(
                    new Call(method, gson.toJsonTree(record(params)).getAsJsonObject(), accessToken)));
        } catch (ApiException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** The member as the app's User reads it: school and subjects by name as well as by id. */
    Map<String, Object> user(Map<String, Object> member) {
        Map<String, Object> user = new LinkedHashMap<>(member);
        Map<String, Object> school = schools.get(member.get("open_school_id"));
        user.put("school", school == null ? "" : school.get("name"));
        List<Object> subjectList = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (String subjectId : String.valueOf(member.get("open_subject_id")).split(",")) {
            Map<String, Object> subject = subjects.get(subjectId);
            if (subject != null) {
                subjectList.add(subject);
                names.append(names.length() > 0 ? "、" : "").append(subject.get("subject_name"));
            }
        }
        user.put("subject_list", subjectList);
        user.put("subjects", names.toString());
        return user;
    }

    String uploadUrl(String key) {
        return key.startsWith("upload/") ? url() + "/" + key : key;
    }

    // ---- transport ----

    /** One request: its parameters (query, JSON body or multipart fields), file and signed-in member. */
    class Call {
        final String method;
        final JsonObject params;
        final String bearer;
        byte[] file;

        Call(String method, JsonObject params, String bearer) {
            this.method = method;
            this.params = params;
            this.bearer = bearer;
        }

        String str(String key) {
            JsonElement value = params.get(key);
            return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        String required(String key) throws ApiException {
            String value = str(key);
            if (value == null || value.isEmpty()) {
                throw new ApiException(ERROR_BAD_REQUEST, "缺少参数 " + key);
            }
            return value;
        }

        int num(String key) throws ApiException {
            try {
                return Integer.parseInt(required(key));
            } catch (NumberFormatException e) {
                throw new ApiException(ERROR_BAD_REQUEST, "参数错误 " + key);
            }
        }

        /** The signed-in member; an expired token answers 10004 so that the app refreshes it. */
        Map<String, Object> member() throws ApiException {
            String memberId = accessTokens.get(bearer);
            if (memberId == null || !members.containsKey(memberId)) {
                throw new ApiException(ERROR_TOKEN_INVALID, "请先登录");
            }
            if (accessTokenExpiry.get(bearer) < System.currentTimeMillis()) {
                throw new ApiException(ERROR_TOKEN_EXPIRED, "登录已过期");
            }
            return members.get(memberId);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.startsWith("/upload/") && uploads.containsKey(path.substring(1))) {
            reply(exchange, 200, "image/jpeg", uploads.get(path.substring(1)));
            return;
        }
        Endpoint endpoint = routes.get(method + " " + path);
        if (endpoint == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        JsonObject envelope = new JsonObject();
        synchronized (this) {
            try {
                Call call = read(exchange, method, bearer);
                if (!path.equals("/api/common/refresh_token/")) {
                    checkSignature(call);
                }
                envelope.add("data", gson.toJsonTree(endpoint.handle(call)));
                envelope.addProperty("err_code", 0);
                envelope.addProperty("err_msg", "");
            } catch (ApiException e) {
                envelope.addProperty("err_code", e.code);
                envelope.addProperty("err_msg", e.getMessage());
            }
        }
        envelope.addProperty("status_code", 200);
        reply(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Call read(HttpExchange exchange, String method, String bearer) throws IOException {
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Call call = new Call(method, params, bearer);
        if (type != null && type.startsWith("application/json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
        } else if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(call, body, type.substring(type.indexOf("boundary=") + 9));
        }
        return call;
    }

    /** Splits a multipart body: string fields go to the parameters, the part named "file" is the file. */
    private void readMultipart(Call call, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                call.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                call.params.addProperty(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * The signature is the MD5 of every value but "file" in key order, then the secret. Values are
     * signed as Java prints them: a list as "[a, b]".
     */
    private void checkSignature(Call call) throws ApiException {
        String signature = call.str("signature");
        String[] keys = call.params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            if (key.equals("signature") || key.equals("file")) {
                continue;
            }
            JsonElement value = call.params.get(key);
            if (value.isJsonArray()) {
                List<String> items = new ArrayList<>();
                for (JsonElement item : (JsonArray) value) {
                    items.add(item.getAsString());
                }
                values.append(items);
            } else {
                values.append(value.getAsString());
            }
        }
        if (signature == null || !signature.equalsIgnoreCase(md5(values + APP_SECRET))) {
            throw new ApiException(ERROR_SIGNATURE, "签名错误");
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
