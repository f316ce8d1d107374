package com.aldaza.teacheredition.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.data.LoginResponseData;
import com.aldaza.teacheredition.ui.TEApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: edition, screen sizes, text checks, HTML, session, system actions.
 */
public class CommonUtils {
    public static final String APP_ID_TEACHER = "com.aldaza.teacheredition.teacher";

    private static final Pattern PATTERN_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PATTERN_NAME = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z·]+$");
    private static final Pattern PATTERN_SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern PATTERN_STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
    private static final Pattern PATTERN_TAG = Pattern.compile("<[^>]+>");
    private static final Pattern PATTERN_IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern PATTERN_IMG_SRC = Pattern.compile("<img\\b[^>]*?\\ssrc\\s*=\\s*['\"]?([^'\"\\s>]+)", Pattern.CASE_INSENSITIVE);

    private static final Gson gson = new Gson();

    /**
     * The edition is decided by the application id: the teacher build runs as APP_ID_TEACHER.
     */
    public static boolean isTeacherApp() {
        return APP_ID_TEACHER.equals(TEApp.getApp().getPackageName());
    }

    public static boolean isStudentApp() {
        return !isTeacherApp();
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Seconds since the epoch, as a String so it is also sent in multipart bodies.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String toURLEncoded(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * The Umeng channel from the manifest meta-data UMENG_CHANNEL, or null when it is not set.
     */
    public static String getChannelName() {
        Context context = TEApp.getApp();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static float dip2px(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static int getDisplayWidth() {
        return TEApp.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return TEApp.getApp().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        int resourceId = TEApp.getApp().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? TEApp.getApp().getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PATTERN_PHONE.matcher(phone).matches();
    }

    /**
     * A real name: Chinese characters or letters, with "·" allowed between name parts.
     */
    public static boolean isLegalName(String name) {
        return name != null && PATTERN_NAME.matcher(name).matches();
    }

    /**
     * Masks the middle four digits of a mobile number, e.g. 13812345678 gives 138****5678. Shorter
     * values, "" and null are returned unchanged.
     */
    public static String getDisplayPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String list2String(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    /**
     * role 2 is a student, anything else a teacher; gender 2 is female, anything else male.
     */
    public static int getDefaultAvatar(int role, int gender) {
        if (role == 2) {
            return gender == 2 ? R.drawable.student_female : R.drawable.student_male;
        }
        return gender == 2 ? R.drawable.teacher_female : R.drawable.teacher_male;
    }

    /**
     * Removes scripts, styles and all tags.
     */
    public static String delHTMLTag(String htmlStr) {
        if (TextUtils.isEmpty(htmlStr)) {
            return htmlStr;
        }
        htmlStr = PATTERN_SCRIPT.matcher(htmlStr).replaceAll("");
        htmlStr = PATTERN_STYLE.matcher(htmlStr).replaceAll("");
        htmlStr = PATTERN_TAG.matcher(htmlStr).replaceAll("");
        return htmlStr.trim();
    }

    /**
     * Like delHTMLTag, but each img tag becomes imgPlaceholder.
     */
    public static String delHTMLTagKeepImg(String htmlStr, String imgPlaceholder) {
        if (TextUtils.isEmpty(htmlStr)) {
            return htmlStr;
        }
        return delHTMLTag(PATTERN_IMG.matcher(htmlStr).replaceAll(Matcher.quoteReplacement(imgPlaceholder)));
    }

    /**
     * The src of every img tag in order, or null when there is no HTML.
     */
    public static List<String> getImgSrc(String htmlStr) {
        if (TextUtils.isEmpty(htmlStr)) {
            return null;
        }
        List<String> pics = new ArrayList<>();
        Matcher matcher = PATTERN_IMG_SRC.matcher(htmlStr);
        while (matcher.find()) {
            pics.add(matcher.group(1));
        }
        return pics;
    }

    public static void showInputWindow(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    public static void hideInputWindow(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Before runtime permissions, the only way to know whether the camera may be used is to open it.
     */
    @SuppressWarnings("deprecation")
    public static boolean canUseCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Returns false when there is no clipboard.
     */
    public static boolean copyText(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return false;
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText("copy", text));
        return true;
    }

    public static void copy2Clipboard(Context context, String text) {
        copyText(context, text);
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callPhone(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    public static void toast(int resId) {
        toast(TEApp.getApp().getString(resId));
    }

    /**
     * Safe from any thread: off the main thread the toast is posted to it.
     */
    public static void toast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(TEApp.getApp(), msg, Toast.LENGTH_SHORT).show();
        } else {
            TEApp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TEApp.getApp(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Stores the session of a logged-in user: tokens, member id (the login flag) and name. Once the
     * user has agreed, the push alias is then bound to the new member.
     */
    public static void saveUserInfo(LoginResponseData.LoginData data) {
        Hawk.put(Constants.KEY_TOKEN, data.getToken());
        Hawk.put(Constants.KEY_REFRESH_TOKEN, data.getRefresh_token());
        Hawk.put(Constants.KEY_MEMBER_ID, data.getOpen_member_id());
        Hawk.put(Constants.KEY_USER_NAME, data.getName());
        if (Hawk.get(Constants.KEY_AGREED, false)) {
            TEApp.getApp().initThird(true);
        }
    }

    /**
     * Replaces the session with another account; the cached user of the previous one is dropped.
     */
    public static void switchUserInfo(LoginResponseData.LoginData data) {
        Hawk.delete(Constants.KEY_USER);
        saveUserInfo(data);
    }

    public static void logout() {
        Hawk.delete(Constants.KEY_TOKEN);
        Hawk.delete(Constants.KEY_REFRESH_TOKEN);
        Hawk.delete(Constants.KEY_MEMBER_ID);
        Hawk.delete(Constants.KEY_USER_NAME);
        Hawk.delete(Constants.KEY_USER);
        Hawk.delete(Constants.KEY_SESSION_ID);
    }
}
