/*
 * Builds the app's server requests as ServerRequest objects: each public method joins BASE_URL
 * with one of the path constants, gets a request from a private builder that fixes the HTTP method
 * and adds four shared parameters, then adds its own named parameters and returns the request
 * unsent. Several endpoints share one path and are told apart only by HTTP method or by
 * parameters, such as PATH_REGISTER for reading, creating, updating and deleting the user.
 * BASE_URL is mutable shared state read at build time. The share, invite and survey links are
 * plain strings built on INVITE_HOST with their placeholders replaced.
 */
package com.aldaza.teacheredition.network;

import android.text.TextUtils;

import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.io.File;
import java.util.List;

/**
 * 网络请求接口统一管理类
 */
public class Api {

    /**
     * The three NOTICE_TYPE values fill the {NT} placeholder of PATH_SHARE; getShareNoticeUrl
     * always uses NOTICE_TYPE_NOTICE_DETAIL, while getInviteUrl takes whatever int the caller
     * passes.
     */
    public static final int NOTICE_TYPE_INVITE_STUDENT = 1; // 邀请学生加入班级
    public static final int NOTICE_TYPE_INVITE_TEACHER = 2; // 邀请教师
    public static final int NOTICE_TYPE_NOTICE_DETAIL = 3; // 通知详情

    /**
     * Public and not final, so setBaseUrl or direct assignment switches the host for requests
     * built afterwards; each method concatenates it when called, so requests already built keep
     * the old host. The share and survey links never use it.
     */
    public static String BASE_URL = "https://campus.school-portal.example";

    /**
     * Shared by four calls that differ only in HTTP method: GET in getUserInfo, POST in register,
     * PUT in the modify methods and DELETE in deleteUser.
     */
    public static String PATH_REGISTER = "/api/member/";

    public static String PATH_SCHOOL = "/api/school/";

    public static String PATH_SUBJECT = "/api/subject/";

    public static String PATH_SEND_V_CODE = "/api/common/verify_code/";

    public static String PATH_VERIFY_CURRENT_MOBILE = "/api/member/check_code/";

    public static String PATH_LOGIN = "/api/member/login/";

    public static String PATH_UPLOAD_FILE = "/api/common/upload_file/";

    public static String PATH_REFRESH_TOKEN = "/api/common/refresh_token/";

    public static String PATH_TEXT_REVIEW = "/api/common/content_checker/";
    public static String PATH_IMAGE_REVIEW = "/api/common/image_checker/";

    /**
     * Same path as PATH_CLASS_INFO; POST creates classes, while GET, PUT and DELETE on
     * PATH_CLASS_INFO read, edit and dismiss one class.
     */
    public static String PATH_CREATE_CLASS = "/api/class/";

    public static String PATH_CLASS_LIST = "/api/class/list/";

    public static String PATH_CLASS_INFO = "/api/class/";

    public static String PATH_MODIFY_CLASS_MEMBER = "/api/class/class_member/";

    public static String PATH_SEARCH_CLASS = "/api/class/query/";

    public static String PATH_JOIN_NOTICE = "/api/message/apply/list/";

    public static String PATH_JOIN_NOTICE_NUMBER = "/api/message/apply/list/count/";

    public static String PATH_JOIN_CLASS = "/api/class/join/";

    public static String PATH_REMOVE_FROM_CLASS = "/api/class/move_member/";

    public static String PATH_JOIN_NOTICE_PASS = "/api/message/apply/audit/";

    public static String PATH_QUIT_CLASS = "/api/class/quit/";

    /**
     * Shared by createNotice and createWenjuanNotice (both POST, told apart by their parameters),
     * modifyNotice (PUT) and deleteNotice (DELETE).
     */
    public static String PATH_NOTICE = "/api/message/";

    public static String PATH_NOTICE_LIST = "/api/message/list/";

    public static String PATH_NOTICE_DETAIL_TEACHER = "/api/message/teacher/";

    public static String PATH_NOTICE_DETAIL_STUDENT = "/api/message/student/";

    /**
     * Holds two placeholders, {NT} for the notice type and {CID} for the id; String.replace swaps
     * every occurrence and the values are inserted as given, without URL encoding.
     */
    public static String PATH_SHARE = "/app/student/notice?noticeType={NT}&id={CID}";

    public static String TEMP_INVITE_HOST = "https://t5.school-portal.example";
    /**
     * Host for all four link helpers below; TEMP_INVITE_HOST is not read by any of them.
     */
    public static String INVITE_HOST = "https://www.school-portal.example";

    public static String PATH_NOTICE_REMIND = "/api/message/remind/";

    public static String PATH_CREATE_BLANK = "/api/common/wenjuan/blank_create/";

    public static String PATH_WENJUAN_LOGIN = "/api/common/wenjuan/silent_login/";

    public static String PATH_SURVEY_REPORT = "/api/message/report_link/";

    public static String PATH_STUDENT_LIST = "/api/member/account_list/";

    public static String PATH_CHANGE_STUDENT = "/api/member/switch_account/";

    public static String PATH_ADD_STUDENT = "/api/member/add_account/";

    /**
     * Unlike the API paths, the two /m/ paths are final and are joined to INVITE_HOST rather than
     * BASE_URL.
     */
    public static final String PATH_SURVEY = "/m/edit/{PID}";

    public static final String PATH_M_HOME = "/m/list";

    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * Affects only requests built after the call and the value is not checked; because every path
     * starts with a slash, a url ending in one gives a double slash before each path.
     */
    public static void setBaseUrl(String url) {
        BASE_URL = url;
    }

    public static String getShareNoticeUrl(String id) {
        // Example: id "42" gives INVITE_HOST + "/app/student/notice?noticeType=3&id=42". A null id
        // makes String.replace throw NullPointerException.
        String path = PATH_SHARE.replace("{NT}", String.valueOf(NOTICE_TYPE_NOTICE_DETAIL)).replace("{CID}", id);
        return INVITE_HOST + path;
    }

    public static String getInviteUrl(int noticeType, String id) {
        // Same as getShareNoticeUrl but with the caller's type, e.g. NOTICE_TYPE_INVITE_STUDENT
        // and "7" give noticeType=1&id=7; the int is not checked against the three constants.
        String path = PATH_SHARE.replace("{NT}", String.valueOf(noticeType)).replace("{CID}", id);
        return INVITE_HOST + path;
    }

    public static String getMHomeUrl() {
        return INVITE_HOST + PATH_M_HOME;
    }

    public static String getSurveyUrl(String projectId) {
        // Example: projectId "p9" gives INVITE_HOST + "/m/edit/p9"; a null projectId makes replace
        // throw NullPointerException.
        String path = PATH_SURVEY.replace("{PID}", projectId);
        return INVITE_HOST + path;
    }


    /**
     * Keys of the four parameters that both buildBaseServerRequest overloads add to each request
     * before any method-specific ones.
     */
    private static final String APP_KEY = "appkey";
    private static final String WEB_SITE = "web_site";
    private static final String TIMESTAMP = "timestamp";
    private static final String APP_VERSION = "app_version";

    private static ServerRequest buildBasePostRequest(String url) {
        return buildBaseServerRequest(url, "POST");
    }

    /**
     * Passes isTest through to the three-argument ServerRequest constructor; the shared parameters
     * match the other overload.
     */
    private static ServerRequest buildBasePostRequest(String url, Boolean isTest) {
        return buildBaseServerRequest(url, "POST", isTest);
    }

    private static ServerRequest buildBaseGetRequest(String url) {
        return buildBaseServerRequest(url, "GET");
    }

    /**
     * Every public request method in this class goes through this overload, so changing the
     * parameters here changes all of them at once. CommonUtils.getTimestamp() is called here, when
     * the request is built, and app_version is always the int 1.
     */
    private static ServerRequest buildBaseServerRequest(String url, String method) {
        ServerRequest request = new ServerRequest(url, method);
        request.addDataKeyParam(APP_KEY, "YOUR_APP_KEY");
        request.addDataKeyParam(WEB_SITE, "CampusAndroid");
        request.addDataKeyParam(TIMESTAMP, CommonUtils.getTimestamp());
        request.addDataKeyParam(APP_VERSION, 1);
        return request;
    }

    /**
     * Repeats the parameter set of the two-argument overload line for line, so a change to one
     * must be copied to the other.
     */
    private static ServerRequest buildBaseServerRequest(String url, String method, Boolean isTest) {
        ServerRequest request = new ServerRequest(url, method, isTest);
        request.addDataKeyParam(APP_KEY, "YOUR_APP_KEY");
        request.addDataKeyParam(WEB_SITE, "CampusAndroid");
        request.addDataKeyParam(TIMESTAMP, CommonUtils.getTimestamp());
        request.addDataKeyParam(APP_VERSION, 1);
        return request;
    }

    /**
     * 发送验证码
     *
     * @param mobile
     * @param use_for
     * @return
     */
    public static ServerRequest sendVCode(String mobile, int use_for) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_SEND_V_CODE);
        request.addDataKeyParam("mobile", mobile);
        request.addDataKeyParam("use_for", use_for);
        return request;
    }

    /**
     * 登录
     *
     * @param mobile
     * @param v_code
     * @return
     */
    public static ServerRequest login(String mobile, String v_code) {
        // Unlike register, login sends no name or school data, only mobile, the code, protocol and
        // a role derived from the build.
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_LOGIN);
        request.addDataKeyParam("mobile", mobile);
        request.addDataKeyParam("verify_code", v_code);
        // protocol is fixed at 1, the same value register sends.
        request.addDataKeyParam("protocol", 1);
        // The role comes from the build, not from user input: 1 when CommonUtils reports the
        // teacher app, 2 for any other build; 1 is also the role value register checks before
        // sending school and subject ids.
        if (CommonUtils.isTeacherApp()) {
            request.addDataKeyParam("role", 1);
        } else {
            request.addDataKeyParam("role", 2);
        }
        return request;
    }

    /**
     * 注册
     *
     * @param user
     * @return
     */
    public static ServerRequest register(User user) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_REGISTER);
        request.addDataKeyParam("mobile", user.getMobile());
        request.addDataKeyParam("name", user.getName());
        request.addDataKeyParam("role", user.getRole());
        request.addDataKeyParam("source", user.getSource());
        request.addDataKeyParam("protocol", 1);
        // Only role 1 sends the school and subject ids; any other role registers without them,
        // whatever the User holds.
        if (user.getRole() == 1) {
            request.addDataKeyParam("open_school_id", user.getOpen_school_id());
            request.addDataKeyParam("open_subject_id", user.getOpen_subject_id());
        }
        return request;
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static ServerRequest getUserInfo() {
        // A GET on PATH_REGISTER with only the four shared parameters; no user id is added.
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_REGISTER);
        return request;
    }

    /**
     * 修改用户信息
     *
     * @param key
     * @param value
     * @return
     */
    public static ServerRequest modifyUserInfo(String key, String value) {
        // The field name is sent twice, as the value of update_field and as the key of the new
        // value: key "name" with value "X" gives update_field=name and name=X. The key is not
        // checked here.
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_REGISTER, "PUT");
        request.addDataKeyParam("update_field", key);
        request.addDataKeyParam(key, value);
        return request;
    }

    public static ServerRequest modifyMobile(String newMobile, String code) {
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_REGISTER, "PUT");
        // Follows the modifyUserInfo pattern with mobile fixed as the field, plus verify_code for
        // the new number.
        request.addDataKeyParam("update_field", "mobile");
        request.addDataKeyParam("mobile", newMobile);
        request.addDataKeyParam("verify_code", code);
        return request;
    }

    /**
     * 修改用户信息
     *
     * @param key
     * @param value
     * @return
     */
    public static ServerRequest modifyUserInfo(String key, int value) {
        // Int overload of the same pattern, so the value is added as an int rather than as text.
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_REGISTER, "PUT");
        request.addDataKeyParam("update_field", key);
        request.addDataKeyParam(key, value);
        return request;
    }

    /**
     * 删除用户
     *
     * @return
     */
    public static ServerRequest deleteUser() {
        // No user id is added; only the four shared parameters go with the DELETE.
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_REGISTER, "DELETE");
        return request;
    }

    /**
     * 获取学校列表
     *
     * @param name
     * @return
     */
    public static ServerRequest getSchoolInfo(String name) {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_SCHOOL);
        // name is added even when null or empty; unlike getClassInfo there is no emptiness check.
        request.addDataKeyParam("name", name);
        return request;
    }

    /**
     * 添加学校
     *
     * @param name
     * @return
     */
    public static ServerRequest addSchool(String name) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_SCHOOL);
        request.addDataKeyParam("name", name);
        return request;
    }

    /**
     * 获取科目列表
     *
     * @return
     */
    public static ServerRequest getSubjectInfo() {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_SUBJECT);
        return request;
    }

    /**
     * 上传文件
     *
     * @param file
     * @return
     */
    public static ServerRequest uploadFile(File file) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_UPLOAD_FILE);
        // Marks the request as multipart form data before the File is added under the key file;
        // checkImageValid, by contrast, sends only a path string.
        request.setPostMultiPartFormData(true);
        request.addDataKeyParam("file", file);
        return request;
    }

    /**
     * 文本审核
     *
     * @param text
     * @return
     */
    public static ServerRequest checkTextValid(String text) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_TEXT_REVIEW);
        request.addDataKeyParam("content", text);
        return request;
    }

    /**
     * 图片审核
     *
     * @param path
     * @return
     */
    public static ServerRequest checkImageValid(String path) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_IMAGE_REVIEW);
        request.addDataKeyParam("image", path);
        return request;
    }

    /**
     * 创建班级
     *
     * @param names
     * @return
     */
    public static ServerRequest createClass(List<String> names) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_CREATE_CLASS);
        // The whole list is one parameter value under grade_names; an empty list is passed on as
        // well.
        request.addDataKeyParam("grade_names", names);
        return request;
    }

    /**
     * 获取班级列表
     *
     * @return
     */
    public static ServerRequest getClassList() {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_CLASS_LIST);
        return request;
    }

    /**
     * 获取班级信息
     *
     * @param classId
     * @param year
     * @return
     */
    public static ServerRequest getClassInfo(String classId, String year) {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_CLASS_INFO);
        request.addDataKeyParam("open_class_id", classId);
        // The year is sent under the key name, and only when non-empty; TextUtils.isEmpty treats
        // null and "" alike, so both leave the parameter out.
        if (!TextUtils.isEmpty(year)) {
            request.addDataKeyParam("name", year);
        }
        return request;
    }

    /**
     * 搜索班级
     *
     * @param query
     * @return
     */
    public static ServerRequest searchClass(String query) {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_SEARCH_CLASS);
        // The query string is forwarded as given, with no trimming or emptiness check.
        request.addDataKeyParam("query", query);
        return request;
    }


    /**
     * 获取加入班级通知
     *
     * @return
     */
    public static ServerRequest getJoinNotice() {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_JOIN_NOTICE);
        return request;
    }

    /**
     * 获取加入通知数量
     *
     * @return
     */
    public static ServerRequest getJoinNoticeNumber() {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_JOIN_NOTICE_NUMBER);
        return request;
    }

    /**
     * 申请加入班级
     *
     * @param classId
     * @return
     */
    public static ServerRequest joinClass(String classId) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_JOIN_CLASS);
        // joinClass and quitClass both send only open_class_id and differ only in path.
        request.addDataKeyParam("open_class_id", classId);
        return request;
    }

    /**
     * 将成员从班级中移出
     *
     * @param classId
     * @param id
     * @return
     */
    public static ServerRequest removeFromClass(String classId, String id) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_REMOVE_FROM_CLASS);
        // Needs both ids: the class and the member to remove from it.
        request.addDataKeyParam("open_class_id", classId);
        request.addDataKeyParam("open_member_id", id);
        return request;
    }

    /**
     * 审核加入班级申请
     *
     * @param ids
     * @param type
     * @return
     */
    public static ServerRequest modifyJoinNotice(String ids, int type) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_JOIN_NOTICE_PASS);
        // ids arrives as one String, not a list, and audit_type is forwarded without checking its
        // value.
        request.addDataKeyParam("open_message_ids", ids);
        request.addDataKeyParam("audit_type", type);
        return request;
    }

    /**
     * 修改班级信息
     *
     * @param classId
     * @param key
     * @param value
     * @return
     */
    public static ServerRequest modifyClassInfo(String classId, String key, String value) {
        // Same update_field pattern as modifyUserInfo, scoped to one class by open_class_id.
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_CLASS_INFO, "PUT");
        request.addDataKeyParam("open_class_id", classId);
        request.addDataKeyParam("update_field", key);
        request.addDataKeyParam(key, value);
        return request;
    }

    /**
     * 退出班级
     *
     * @param classId
     * @return
     */
    public static ServerRequest quitClass(String classId) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_QUIT_CLASS);
        request.addDataKeyParam("open_class_id", classId);
        return request;
    }

    /**
     * 解散班级
     *
     * @param classId
     * @return
     */
    public static ServerRequest dismissClass(String classId) {
        // DELETE on the class path with only the class id.
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_CLASS_INFO, "DELETE");
        request.addDataKeyParam("open_class_id", classId);
        return request;
    }

    /**
     * 修改班级成员信息
     *
     * @param classId
     * @param memberId
     * @param key
     * @param value
     * @return
     */
    public static ServerRequest modifyClassMember(String classId, String memberId, String key, String value) {
        // Same update_field pattern again, scoped by both the class id and the member id.
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_MODIFY_CLASS_MEMBER, "PUT");
        request.addDataKeyParam("open_class_id", classId);
        request.addDataKeyParam("open_member_id", memberId);
        request.addDataKeyParam("update_field", key);
        request.addDataKeyParam(key, value);
        return request;
    }

    /**
     * 获取通知列表
     *
     * @param page
     * @param pageSize
     * @return
     */
    public static ServerRequest getNoticeList(int page, int pageSize) {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_NOTICE_LIST);
        // page and page_size are forwarded unchecked, so zero or negative values reach the server
        // as they are.
        request.addDataKeyParam("page", page);
        request.addDataKeyParam("page_size", pageSize);
        return request;
    }

    /**
     * 发送通知
     *
     * @param title
     * @param content
     * @param ids
     * @return
     */
    public static ServerRequest createNotice(String title, String content, String ids) {
        // Plain notice with title and content; createWenjuanNotice posts to the same path with
        // project_id instead, so only the parameter set tells the two apart.
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_NOTICE);
        request.addDataKeyParam("title", title);
        request.addDataKeyParam("content", content);
        // The target classes are one String of ids, not a list.
        request.addDataKeyParam("open_class_ids", ids);
        return request;
    }

    /**
     * 发送问卷通知
     *
     * @param projectId
     * @param ids
     * @return
     */
    public static ServerRequest createWenjuanNotice(String projectId, String ids) {
        // Sends no title or content, only the project id and the target class ids.
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_NOTICE);
        request.addDataKeyParam("project_id", projectId);
        request.addDataKeyParam("open_class_ids", ids);
        return request;
    }

    /**
     * 获取通知详情
     *
     * @param messageId
     * @return
     */
    public static ServerRequest getNoticeDetail(String messageId) {
        // Starts with the teacher path and switches only when CommonUtils reports the student app,
        // so any other build reads the teacher path.
        String path = PATH_NOTICE_DETAIL_TEACHER;
        if (CommonUtils.isStudentApp()) {
            path = PATH_NOTICE_DETAIL_STUDENT;
        }
        ServerRequest request = buildBaseGetRequest(BASE_URL + path);
        request.addDataKeyParam("open_message_id", messageId);
        return request;
    }

    /**
     * 通知提醒
     *
     * @param messageId
     * @param ids
     * @return
     */
    public static ServerRequest remindNotice(String messageId, String ids) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_NOTICE_REMIND);
        request.addDataKeyParam("open_message_id", messageId);
        // The members to remind go as one String of ids under open_member_ids.
        request.addDataKeyParam("open_member_ids", ids);
        return request;
    }

    /**
     * 修改通知
     *
     * @param messageId
     * @param title
     * @param content
     * @return
     */
    public static ServerRequest modifyNotice(String messageId, String title, String content) {
        // title and content are both sent on every edit, next to the message id.
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_NOTICE, "PUT");
        request.addDataKeyParam("open_message_id", messageId);
        request.addDataKeyParam("title", title);
        request.addDataKeyParam("content", content);
        return request;
    }

    /**
     * 删除通知
     *
     * @param messageId
     * @return
     */
    public static ServerRequest deleteNotice(String messageId) {
        ServerRequest request = buildBaseServerRequest(BASE_URL + PATH_NOTICE, "DELETE");
        request.addDataKeyParam("open_message_id", messageId);
        return request;
    }

    /**
     * 问卷静默登录
     *
     * @return
     */
    public static ServerRequest silentLogin() {
        // Carries only the four shared parameters.
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_WENJUAN_LOGIN);
        return request;
    }

    /**
     * 创建空白问卷
     *
     * @param sceneType
     * @return
     */
    public static ServerRequest createBlank(String sceneType) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_CREATE_BLANK);
        // sceneType is forwarded as a string, unchecked.
        request.addDataKeyParam("scene_type", sceneType);
        return request;
    }

    /**
     * 获取答卷报表
     * @param openMessageId
     * @return
     */
    public static ServerRequest getReportLink(String openMessageId) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_SURVEY_REPORT);
        request.addDataKeyParam("open_message_id", openMessageId);
        // client is fixed to the string Android on every call.
        request.addDataKeyParam("client", "Android");
        return request;
    }

    /**
     * 获取子账号列表
     * @return
     */
    public static ServerRequest getStudentList() {
        ServerRequest request = buildBaseGetRequest(BASE_URL + PATH_STUDENT_LIST);
        return request;
    }

    /**
     * 切换子账号登录
     * @return
     */
    public static ServerRequest changeStudent(String openMemberId) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_CHANGE_STUDENT);
        // Sends the target account's open_member_id; nothing else is added.
        request.addDataKeyParam("open_member_id", openMemberId);
        return request;
    }

    /**
     * 添加子账号
     * @return
     */
    public static ServerRequest addStudent(String studentName) {
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_ADD_STUDENT);
        request.addDataKeyParam("name", studentName);
        return request;
    }

    public static ServerRequest verifyCurrentMobile(String mobile, String code) {
        // Same mobile and verify_code pair as login, posted to the check_code path instead.
        ServerRequest request = buildBasePostRequest(BASE_URL + PATH_VERIFY_CURRENT_MOBILE);
        request.addDataKeyParam("mobile", mobile);
        request.addDataKeyParam("verify_code", code);
        return request;
    }
}
