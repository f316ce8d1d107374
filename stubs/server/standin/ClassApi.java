/*
 * Registers the class and join-request routes on the given ApiServer in its constructor and
 * answers them from two shared stores: classes keyed by open_class_id, and a list of request
 * records. Handlers take the caller's open_member_id from call.member() and resolve the class
 * through find, memberClass or adminClass, which throw ApiException when the class is missing, the
 * caller is not in it, or the caller is not its admin. They then change the stores in place.
 * classData and memberInClass shape replies by joining a class with server.members and
 * server.schools, and requestsFor limits request listing, counting and review to classes the
 * caller teaches.
 */
package standin;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The class endpoints of the API stand-in: classes with their teachers, students and numbers, join
 * requests and their review, kept in memory.
 */
@SuppressWarnings("unchecked")
class ClassApi {

    static final int ERROR_QUIT_DENIED_TEACHER = 10006;
    static final int ERROR_CREATE_FAILED_EXIST = 10012;
    static final int ERROR_QUIT_DENIED = 10013;
    static final int ERROR_CLASS_NOT_EXIST = 10015;
    static final int ERROR_NOT_IN_CLASS = 10021;

    /** Join request states as JoinNoticeActivity reads them. */
    static final int REQUEST_PENDING = 1;
    static final int REQUEST_PASSED = 2;
    static final int REQUEST_IGNORED = 3;

    /** join_status of a searched class as FindClassActivity reads it; the reply type of a join. */
    static final int JOIN_APPLIED = 1;
    static final int JOIN_JOINED = 2;
    static final int JOIN_CAN_JOIN = 3;

    private final ApiServer server;
    /** Classes by open_class_id, which is the class number members type to join. */
    private final Map<String, Map<String, Object>> classes = new LinkedHashMap<>();
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private int nextClassNumber = 100001;

    ClassApi(ApiServer server) {
        this.server = server;
        server.route("POST", "/api/class/", call -> {
            Map<String, Object> member = call.member();
            String memberId = (String) member.get("open_member_id");
            List<String> names = gradeNames(call);
            if (names.isEmpty()) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "请选择班级");
            }
            for (Map<String, Object> cls : classes.values()) {
                if (names.contains(cls.get("grade_name")) && teacherIds(cls).contains(memberId)) {
                    throw new ApiServer.ApiException(ERROR_CREATE_FAILED_EXIST, "班级已存在：" + cls.get("grade_name"));
                }
            }
            List<Object> created = new ArrayList<>();
            for (String name : names) {
                created.add(classData(newClass(member, name), memberId));
            }
            return ApiServer.record("data_list", created);
        });
        server.route("GET", "/api/class/list/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> cls : classesOf(memberId)) {
                list.add(classData(cls, memberId));
            }
            return ApiServer.record("classes", list);
        });
        server.route("GET", "/api/class/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            return classData(memberClass(call, memberId), memberId);
        });
        server.route("PUT", "/api/class/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> cls = adminClass(call, memberId);
            String field = call.required("update_field");
            switch (field) {
                case "class_name":
                    cls.put("class_name", call.required("class_name"));
                    break;
                case "portrait":
                    cls.put("portrait", server.uploadUrl(call.required("portrait")));
                    break;
                case "open_school_id":
                    String schoolId = call.required("open_school_id");
                    if (!server.schools.containsKey(schoolId)) {
                        throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "学校不存在");
                    }
                    cls.put("open_school_id", schoolId);
                    break;
                case "admin_id":
                    String adminId = call.required("admin_id");
                    if (!teacherIds(cls).contains(adminId)) {
                        throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "只能转让给本班老师");
                    }
                    cls.put("open_admin_id", adminId);
                    break;
                default:
                    throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "不能修改 " + field);
            }
            return null;
        });
        server.route("DELETE", "/api/class/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> cls = adminClass(call, memberId);
            classes.remove(cls.get("open_class_id"));
            requests.removeIf(request -> request.get("open_class_id").equals(cls.get("open_class_id")));
            return null;
        });
        server.route("POST", "/api/class/quit/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> cls = memberClass(call, memberId);
            if (memberId.equals(cls.get("open_admin_id"))) {
                throw new ApiServer.ApiException(ERROR_QUIT_DENIED_TEACHER, "你是班级管理员，请先转让管理权再退出");
            }
            if (studentIds(cls).contains(memberId)) {
                throw new ApiServer.ApiException(ERROR_QUIT_DENIED, "学生不可退出班级");
            }
            removeMember(cls, memberId);
            return null;
        });
        server.route("GET", "/api/class/query/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            List<Object> list = new ArrayList<>();
            Map<String, Object> cls = classes.get(call.required("query"));
            if (cls != null) {
                list.add(classData(cls, memberId));
            }
            return ApiServer.record("classes", list);
        });
        server.route("POST", "/api/class/join/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> cls = find(call.required("open_class_id"));
            int status = joinStatus(cls, memberId);
            if (status == JOIN_JOINED) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "你已在该班级中");
            }
            if (status == JOIN_APPLIED) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "已申请，请等待审核");
            }
            addRequest(cls, memberId);
            return ApiServer.record("type", JOIN_APPLIED);
        });
        server.route("GET", "/api/message/apply/list/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> request : requestsFor(memberId)) {
                Map<String, Object> cls = classes.get(request.get("open_class_id"));
                list.add(0, ApiServer.record("open_message_id", request.get("open_message_id"), "status", request.get("status"),
                        "creator", server.user(server.members.get(request.get("open_member_id"))), "created", request.get("created"),
                        "class", classData(cls, memberId)));
            }
            return ApiServer.record("data_list", list);
        });
        server.route("GET", "/api/message/apply/list/count/", call -> {
            int count = 0;
            for (Map<String, Object> request : requestsFor((String) call.member().get("open_member_id"))) {
                if ((int) request.get("status") == REQUEST_PENDING) {
                    count++;
                }
            }
            return ApiServer.record("count", count);
        });
        server.route("POST", "/api/message/apply/audit/", call -> {
            List<Map<String, Object>> mine = requestsFor((String) call.member().get("open_member_id"));
            int type = call.num("audit_type");
            if (type != 1 && type != 2) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "参数错误 audit_type");
            }
            List<Map<String, Object>> chosen = new ArrayList<>();
            for (String messageId : call.required("open_message_ids").split(",")) {
                Map<String, Object> found = null;
                for (Map<String, Object> request : mine) {
                    if (request.get("open_message_id").equals(messageId.trim())) {
                        found = request;
                        break;
                    }
                }
                if (found == null) {
                    throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "申请不存在");
                }
                chosen.add(found);
            }
            for (Map<String, Object> request : chosen) {
                if ((int) request.get("status") != REQUEST_PENDING) {
                    continue;
                }
                request.put("status", type == 1 ? REQUEST_PASSED : REQUEST_IGNORED);
                if (type == 1) {
                    Map<String, Object> cls = classes.get(request.get("open_class_id"));
                    String applicantId = (String) request.get("open_member_id");
                    if (!teacherIds(cls).contains(applicantId) && !studentIds(cls).contains(applicantId)) {
                        addToClass(cls, applicantId);
                    }
                }
            }
            return null;
        });
        server.route("POST", "/api/class/move_member/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> cls = adminClass(call, memberId);
            String targetId = classMember(cls, call.required("open_member_id"));
            if (targetId.equals(memberId)) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "不能移出自己");
            }
            removeMember(cls, targetId);
            return null;
        });
        server.route("PUT", "/api/class/class_member/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> cls = adminClass(call, memberId);
            String targetId = classMember(cls, call.required("open_member_id"));
            String field = call.required("update_field");
            if (!field.equals("name") && !field.equals("note")) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "不能修改 " + field);
            }
            String value = call.str(field);
            ((Map<String, String>) cls.get(field.equals("name") ? "names" : "notes")).put(targetId, value == null ? "" : value);
            return null;
        });
    }

    /** A new class of this grade name, created by the member, who is its admin. */
    Map<String, Object> newClass(Map<String, Object> member, String gradeName) {
        String memberId = (String) member.get("open_member_id");
        Map<String, Object> cls = ApiServer.record("open_class_id", String.valueOf(nextClassNumber++), "grade_name", gradeName,
                "class_name", "", "portrait", "", "open_school_id", member.get("open_school_id"), "open_admin_id", memberId,
                "open_creator_id", memberId, "created", now(), "teachers", new ArrayList<>(), "students", new ArrayList<>(),
                "names", new LinkedHashMap<String, String>(), "notes", new LinkedHashMap<String, String>());
        ((List<String>) cls.get("teachers")).add(memberId);
        classes.put((String) cls.get("open_class_id"), cls);
        return cls;
    }

    /** A pending request of the member to join the class. */
    void addRequest(Map<String, Object> cls, String memberId) {
        requests.add(ApiServer.record("open_message_id", ApiServer.id(), "open_class_id", cls.get("open_class_id"),
                "open_member_id", memberId, "status", REQUEST_PENDING, "created", now()));
    }

    /** Puts the member among the class's teachers or students, by its role. */
    void addToClass(Map<String, Object> cls, String memberId) {
        Object role = server.members.get(memberId).get("role");
        ((List<String>) cls.get(Integer.valueOf(1).equals(role) ? "teachers" : "students")).add(memberId);
    }

    /** The class with this open_class_id; ApiException 10015 (class_not_found) when there is none. */
    Map<String, Object> find(String classId) throws ApiServer.ApiException {
        Map<String, Object> cls = classes.get(classId);
        if (cls == null) {
            throw new ApiServer.ApiException(ERROR_CLASS_NOT_EXIST, "班级不存在");
        }
        return cls;
    }

    /** Member ids of the class's teachers, the admin first. */
    List<String> teacherIds(Map<String, Object> cls) {
        List<String> ids = new ArrayList<>((List<String>) cls.get("teachers"));
        if (ids.remove(cls.get("open_admin_id"))) {
            ids.add(0, (String) cls.get("open_admin_id"));
        }
        return ids;
    }

    /** Member ids of the class's students. */
    List<String> studentIds(Map<String, Object> cls) {
        return new ArrayList<>((List<String>) cls.get("students"));
    }

    /** The classes this member teaches or studies in. */
    List<Map<String, Object>> classesOf(String memberId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> cls : classes.values()) {
            if (teacherIds(cls).contains(memberId) || studentIds(cls).contains(memberId)) {
                list.add(cls);
            }
        }
        return list;
    }

    /** The class as the app's models.ClassData reads it (JSON keys), as seen by this member. */
    Map<String, Object> classData(Map<String, Object> cls, String viewerId) {
        List<Object> teachers = new ArrayList<>();
        for (String id : teacherIds(cls)) {
            teachers.add(memberInClass(cls, id));
        }
        List<Object> students = new ArrayList<>();
        for (String id : studentIds(cls)) {
            students.add(memberInClass(cls, id));
        }
        Map<String, Object> school = server.schools.get(cls.get("open_school_id"));
        Map<String, Object> admin = server.members.get(cls.get("open_admin_id"));
        Map<String, Object> creator = server.members.get(cls.get("open_creator_id"));
        return ApiServer.record("open_class_id", cls.get("open_class_id"), "class_name", cls.get("class_name"),
                "grade_name", cls.get("grade_name"), "portrait", cls.get("portrait"),
                "school_name", school == null ? "" : school.get("name"), "open_admin_id", cls.get("open_admin_id"),
                "admin_name", admin == null ? "" : admin.get("name"), "creator", creator == null ? "" : creator.get("name"),
                "created", cls.get("created"), "teacher_count", teachers.size(), "student_count", students.size(),
                "join_status", joinStatus(cls, viewerId), "teachers", teachers, "students", students);
    }

    /** The member as the app's models.User reads it inside this class: name_in_class, note, grade_name too. */
    Map<String, Object> memberInClass(Map<String, Object> cls, String memberId) {
        Map<String, Object> user = server.user(server.members.get(memberId));
        String name = ((Map<String, String>) cls.get("names")).get(memberId);
        String note = ((Map<String, String>) cls.get("notes")).get(memberId);
        user.put("name_in_class", name == null ? "" : name);
        user.put("note", note == null ? "" : note);
        user.put("grade_name", cls.get("grade_name"));
        return user;
    }

    private int joinStatus(Map<String, Object> cls, String memberId) {
        if (teacherIds(cls).contains(memberId) || studentIds(cls).contains(memberId)) {
            return JOIN_JOINED;
        }
        for (Map<String, Object> request : requests) {
            if (request.get("open_class_id").equals(cls.get("open_class_id")) && request.get("open_member_id").equals(memberId)
                    && (int) request.get("status") == REQUEST_PENDING) {
                return JOIN_APPLIED;
            }
        }
        return JOIN_CAN_JOIN;
    }

    /** The request's class, which the member must be in (10021 otherwise). */
    private Map<String, Object> memberClass(ApiServer.Call call, String memberId) throws ApiServer.ApiException {
        Map<String, Object> cls = find(call.required("open_class_id"));
        if (joinStatus(cls, memberId) != JOIN_JOINED) {
            throw new ApiServer.ApiException(ERROR_NOT_IN_CLASS, "你已不在该班级中");
        }
        return cls;
    }

    /** The request's class, which the member must administer. */
    private Map<String, Object> adminClass(ApiServer.Call call, String memberId) throws ApiServer.ApiException {
        Map<String, Object> cls = memberClass(call, memberId);
        if (!memberId.equals(cls.get("open_admin_id"))) {
            throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "只有班级管理员可以操作");
        }
        return cls;
    }

    private String classMember(Map<String, Object> cls, String memberId) throws ApiServer.ApiException {
        if (joinStatus(cls, memberId) != JOIN_JOINED) {
            throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "该成员不在班级中");
        }
        return memberId;
    }

    private void removeMember(Map<String, Object> cls, String memberId) {
        ((List<String>) cls.get("teachers")).remove(memberId);
        ((List<String>) cls.get("students")).remove(memberId);
        ((Map<String, String>) cls.get("names")).remove(memberId);
        ((Map<String, String>) cls.get("notes")).remove(memberId);
    }

    /** Join requests for the classes this member teaches, oldest first. */
    private List<Map<String, Object>> requestsFor(String memberId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            if (teacherIds(classes.get(request.get("open_class_id"))).contains(memberId)) {
                list.add(request);
            }
        }
        return list;
    }

    /** The grade_names JSON array, without blanks and repeats. */
    private static List<String> gradeNames(ApiServer.Call call) throws ApiServer.ApiException {
        JsonElement value = call.params.get("grade_names");
        if (value == null || !value.isJsonArray()) {
            throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "缺少参数 grade_names");
        }
        List<String> names = new ArrayList<>();
        for (JsonElement item : value.getAsJsonArray()) {
            String name = item.getAsString().trim();
            if (!name.isEmpty() && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
