package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The message (notice) endpoints of the API stand-in: notices per class with their read state,
 * reminders, survey blanks and the survey site's silent login, kept in memory; also the student
 * accounts that share one phone.
 */
class NoticeApi {

    static final int TYPE_NOTICE = 1;
    static final int TYPE_SURVEY = 3;
    static final int ERROR_NOT_IN_CLASS = 10021;
    static final int ERROR_NO_PERMISSION = 10026;

    /** The survey site, the app's Api.INVITE_HOST. */
    static final String INVITE_HOST = "https://www.school-portal.example";

    /** The survey scene types (the app's SceneType keys) with the title a blank project gets. */
    private static final Map<String, String> SCENE_TITLES = new HashMap<>();

    static {
        SCENE_TITLES.put("access", "测评");
        SCENE_TITLES.put("signup", "报名表单");
        SCENE_TITLES.put("vote", "投票");
        SCENE_TITLES.put("survey", "问卷调查");
        SCENE_TITLES.put("satisfaction", "满意度调查");
    }

    private final ApiServer server;
    /** Messages by open_message_id in the order they were sent; one per class a notice went to. */
    final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
    /** Blank survey projects by project_id. */
    final Map<String, Map<String, Object>> projects = new HashMap<>();

    NoticeApi(ApiServer server) {
        this.server = server;
        registerMessages();
        registerWenjuan();
        registerAccounts();
    }

    private void registerMessages() {
        server.route("POST", "/api/message/", call -> {
            Map<String, Object> member = call.member();
            String memberId = (String) member.get("open_member_id");
            String projectId = call.str("project_id");
            Map<String, Object> project = null;
            String title;
            String content;
            if (projectId == null || projectId.isEmpty()) {
                title = call.required("title");
                content = call.str("content") == null ? "" : call.str("content");
            } else {
                project = projects.get(projectId);
                if (project == null) {
                    throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "问卷不存在");
                }
                title = (String) project.get("title");
                content = "";
            }
            List<Map<String, Object>> targets = new ArrayList<>();
            for (String classId : new LinkedHashSet<>(Arrays.asList(call.required("open_class_ids").split(",")))) {
                targets.add(taughtClass(classId, memberId));
            }
            List<Object> classList = new ArrayList<>();
            for (Map<String, Object> cls : targets) {
                Map<String, Object> classData = server.classes.classData(cls, memberId);
                Map<String, Object> message = ApiServer.record("open_message_id", ApiServer.id(), "open_class_id", classData.get("open_class_id"),
                        "type", project == null ? TYPE_NOTICE : TYPE_SURVEY, "title", title, "content", content,
                        "open_member_id", memberId, "updated", now(), "read", new HashSet<String>(), "reminded", new HashSet<String>());
                if (project != null) {
                    message.put("project_id", projectId);
                    message.put("scene_type", project.get("scene_type"));
                }
                messages.put((String) message.get("open_message_id"), message);
                classList.add(ApiServer.record("class", classData, "teacher_count", server.classes.teacherIds(cls).size(),
                        "student_count", server.classes.studentIds(cls).size(), "open_message_id", message.get("open_message_id")));
            }
            return ApiServer.record("class_list", classList, "teacher_name", member.get("name"), "title", title);
        });
        server.route("GET", "/api/message/list/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            int page = call.num("page");
            int pageSize = call.num("page_size");
            if (page < 1 || pageSize < 1) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "参数错误 page");
            }
            Map<String, Map<String, Object>> classById = new HashMap<>();
            for (Map<String, Object> cls : server.classes.classesOf(memberId)) {
                classById.put((String) server.classes.classData(cls, memberId).get("open_class_id"), cls);
            }
            List<Map<String, Object>> visible = new ArrayList<>();
            for (Map<String, Object> message : messages.values()) {
                if (classById.containsKey(message.get("open_class_id"))) {
                    visible.add(message);
                }
            }
            Collections.reverse(visible);
            visible.sort((a, b) -> ((String) b.get("updated")).compareTo((String) a.get("updated")));
            List<Object> dataList = new ArrayList<>();
            for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, visible.size()); i++) {
                Map<String, Object> message = visible.get(i);
                Map<String, Object> cls = classById.get(message.get("open_class_id"));
                List<String> studentIds = server.classes.studentIds(cls);
                int readCount = 0;
                for (String studentId : studentIds) {
                    readCount += set(message, "read").contains(studentId) ? 1 : 0;
                }
                dataList.add(ApiServer.record("open_message_id", message.get("open_message_id"), "open_class_id", message.get("open_class_id"),
                        "type", message.get("type"), "scene_type", message.get("scene_type"), "title", message.get("title"),
                        "content", message.get("content"), "grade_name", server.classes.classData(cls, memberId).get("grade_name"),
                        "teacher_name", server.members.get(message.get("open_member_id")).get("name"), "updated", message.get("updated"),
                        "has_read", set(message, "read").contains(memberId), "has_read_count", readCount,
                        "total_count", studentIds.size(), "survey_link", surveyLink(message)));
            }
            return ApiServer.record("data_list", dataList, "total_page", Math.max(1, (visible.size() + pageSize - 1) / pageSize), "page", page);
        });
        server.route("GET", "/api/message/teacher/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> message = message(call);
            return detail(message, taughtClass((String) message.get("open_class_id"), memberId), memberId);
        });
        server.route("GET", "/api/message/student/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> message = message(call);
            Map<String, Object> cls = server.classes.find((String) message.get("open_class_id"));
            if (!server.classes.studentIds(cls).contains(memberId)) {
                throw new ApiServer.ApiException(ERROR_NOT_IN_CLASS, "你已不在该班级中");
            }
            set(message, "read").add(memberId);
            return detail(message, cls, memberId);
        });
        server.route("DELETE", "/api/message/", call -> {
            messages.remove(sent(call).get("open_message_id"));
            return null;
        });
        server.route("PUT", "/api/message/", call -> {
            Map<String, Object> message = sent(call);
            message.put("title", call.required("title"));
            message.put("content", call.str("content") == null ? "" : call.str("content"));
            message.put("updated", now());
            return null;
        });
        server.route("POST", "/api/message/remind/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> message = message(call);
            List<String> studentIds = server.classes.studentIds(taughtClass((String) message.get("open_class_id"), memberId));
            List<String> ids = Arrays.asList(call.required("open_member_ids").split(","));
            for (String id : ids) {
                if (!studentIds.contains(id)) {
                    throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "成员不在该班级中");
                }
            }
            set(message, "reminded").addAll(ids);
            return null;
        });
        server.route("POST", "/api/message/report_link/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            Map<String, Object> message = message(call);
            if (!message.get("type").equals(TYPE_SURVEY) || !message.get("open_member_id").equals(memberId)) {
                throw new ApiServer.ApiException(ERROR_NO_PERMISSION, "你没有查看该报告的权限");
            }
            String projectId = (String) message.get("project_id");
            String query = "?tma_msg_id=" + message.get("open_message_id");
            return ApiServer.record("rspd_detail_url", INVITE_HOST + "/m/rspd_detail/" + projectId + query, "project_id", projectId,
                    "report_url", INVITE_HOST + "/m/report/" + projectId + query);
        });
    }

    private void registerWenjuan() {
        server.route("POST", "/api/common/wenjuan/blank_create/", call -> {
            String memberId = (String) call.member().get("open_member_id");
            String sceneType = call.required("scene_type");
            if (!SCENE_TITLES.containsKey(sceneType)) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "问卷类型不存在");
            }
            Map<String, Object> project = ApiServer.record("project_id", ApiServer.id(), "scene_type", sceneType,
                    "title", SCENE_TITLES.get(sceneType), "open_member_id", memberId);
            projects.put((String) project.get("project_id"), project);
            return ApiServer.record("project_id", project.get("project_id"));
        });
        server.route("POST", "/api/common/wenjuan/silent_login/", call -> {
            // Beyond call.member() rejecting an unknown caller, this route does nothing and
            // answers with null data: no session is opened on the survey site, and no record of
            // the login is kept.
            call.member();
            return null;
        });
    }

    private void registerAccounts() {
        server.route("GET", "/api/member/account_list/", call -> {
            Object mobile = call.member().get("mobile");
            List<Object> dataList = new ArrayList<>();
            for (Map<String, Object> member : server.members.values()) {
                if (member.get("mobile").equals(mobile) && member.get("role").equals(2)) {
                    dataList.add(server.user(member));
                }
            }
            return ApiServer.record("data_list", dataList);
        });
        server.route("POST", "/api/member/switch_account/", call -> {
            Object mobile = call.member().get("mobile");
            Map<String, Object> account = server.members.get(call.required("open_member_id"));
            if (account == null || !account.get("mobile").equals(mobile)) {
                throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "不是本手机号的账号");
            }
            return server.loginData(account);
        });
        server.route("POST", "/api/member/add_account/", call -> {
            Map<String, Object> member = call.member();
            Map<String, Object> account = ApiServer.record("open_member_id", ApiServer.id(), "mobile", member.get("mobile"),
                    "name", call.required("name"), "role", 2, "source", member.get("source"), "gender", 1, "portrait", "",
                    "certification", 0, "status", 1, "open_subject_id", "");
            server.members.put((String) account.get("open_member_id"), account);
            return server.user(account);
        });
    }

    /**
     * Seeds a message from this member to the class, a survey of the scene type when one is given,
     * already read by the class's first readers students: its open_message_id.
     */
    String add(String memberId, Map<String, Object> cls, String title, String content, String sceneType, int readers) {
        Map<String, Object> message = ApiServer.record("open_message_id", ApiServer.id(), "open_class_id", cls.get("open_class_id"),
                "type", sceneType == null ? TYPE_NOTICE : TYPE_SURVEY, "title", title, "content", content, "open_member_id", memberId,
                "updated", now(), "read", new HashSet<>(server.classes.studentIds(cls).subList(0, readers)), "reminded", new HashSet<String>());
        if (sceneType != null) {
            Map<String, Object> project = ApiServer.record("project_id", ApiServer.id(), "scene_type", sceneType, "title", title, "open_member_id", memberId);
            projects.put((String) project.get("project_id"), project);
            message.put("project_id", project.get("project_id"));
            message.put("scene_type", sceneType);
        }
        messages.put((String) message.get("open_message_id"), message);
        return (String) message.get("open_message_id");
    }

    private Map<String, Object> message(ApiServer.Call call) throws ApiServer.ApiException {
        Map<String, Object> message = messages.get(call.required("open_message_id"));
        if (message == null) {
            throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "通知不存在");
        }
        return message;
    }

    /** The message, which only its sender may change or delete. */
    private Map<String, Object> sent(ApiServer.Call call) throws ApiServer.ApiException {
        String memberId = (String) call.member().get("open_member_id");
        Map<String, Object> message = message(call);
        if (!message.get("open_member_id").equals(memberId)) {
            throw new ApiServer.ApiException(ApiServer.ERROR_BAD_REQUEST, "只有发布者可以修改或删除该通知");
        }
        return message;
    }

    /** The class, which this member must teach. */
    private Map<String, Object> taughtClass(String classId, String memberId) throws ApiServer.ApiException {
        Map<String, Object> cls = server.classes.find(classId);
        if (!server.classes.teacherIds(cls).contains(memberId)) {
            throw new ApiServer.ApiException(ERROR_NOT_IN_CLASS, "你已不在该班级中");
        }
        return cls;
    }

    /** The message as models.NoticeDetail reads it: its students split into readers and the rest. */
    private Map<String, Object> detail(Map<String, Object> message, Map<String, Object> cls, String viewerId) {
        List<Object> hasRead = new ArrayList<>();
        List<Object> notRead = new ArrayList<>();
        for (String studentId : server.classes.studentIds(cls)) {
            Map<String, Object> user = server.classes.memberInClass(cls, studentId);
            if (set(message, "read").contains(studentId)) {
                hasRead.add(user);
            } else {
                user.put("has_remind", set(message, "reminded").contains(studentId));
                notRead.add(user);
            }
        }
        return ApiServer.record("open_message_id", message.get("open_message_id"), "type", message.get("type"),
                "title", message.get("title"), "content", message.get("content"), "updated", message.get("updated"),
                "survey_link", surveyLink(message), "creator", server.user(server.members.get(message.get("open_member_id"))),
                "class", server.classes.classData(cls, viewerId), "has_read_list", hasRead, "not_read_list", notRead);
    }

    /** A survey's page on the survey site, as the app's Api.getSurveyUrl builds it; null for a notice. */
    private static String surveyLink(Map<String, Object> message) {
        return message.get("project_id") == null ? null : INVITE_HOST + "/m/edit/" + message.get("project_id");
    }

    @SuppressWarnings("unchecked")
    private static Set<String> set(Map<String, Object> message, String key) {
        return (Set<String>) message.get(key);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
