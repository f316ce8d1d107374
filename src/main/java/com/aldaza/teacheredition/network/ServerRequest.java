/*
 * Builds OkHttp requests for the app's API from a URL, an HTTP method and a parameter map that
 * subclasses fill through the protected add methods. makeHttpRequest first signs the parameters by
 * adding an MD5 "signature" entry, then builds a GET with a query string, a multipart form, or a
 * JSON or form-encoded body sent as POST, PUT or DELETE. Each variant sets the fixed User-Agent
 * and, when Hawk holds a token, an Authorization "Bearer" header. execute hands the request to
 * RequestExecutor, which calls makeHttpRequest on a worker thread.
 */
package com.aldaza.teacheredition.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.LogUtil;
import com.aldaza.teacheredition.utils.MD5Util;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ServerRequest {

    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String JWT_TOKEN_KEY = "Authorization";
    public static final String JWT_TOKEN_VALUE_PART = "Bearer ";
    public static final String ENCODING_TYPE = "UTF-8";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    /**
     * When set, non-GET requests are sent as multipart forms and isJson is not used.
     */
    protected boolean postMultiPartFormData = false;
    /**
     * Signed and sent as the query string for GET or as the body for other methods.
     */
    protected HashMap<String, Object> dataParamMap = new HashMap<>();
    protected HashMap<String, Object> urlQueryParamMap = new HashMap<>();
    protected String requestUrl;
    protected String requestMethod;

    /**
     * Needed for JSON post body
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Body requests send JSON unless the three-argument constructor passes false.
     */
    private boolean isJson = true;

    private static final String KEY_SIGNATURE = "signature";
    public static final String APP_SECRET_ANDROID = "YOUR_APP_SECRET_ANDROID";
    public static final String APP_SECRET_IOS = "YOUR_APP_SECRET_IOS";
    private boolean enableCookie = false;


    public static final String USER_AGENT = "TEApp_Android_1.0";

    /**
     * 构造
     *
     * @param url
     */
    protected ServerRequest(String url, String method) {
        // A null URL is rejected at once; surrounding whitespace is trimmed.
        if (url == null) {
            throw new IllegalStateException("the url could not be null");
        }
        requestUrl = url.trim();
        requestMethod = method;
    }

    protected ServerRequest(String url, String method, Boolean json) {
        if (url == null) {
            throw new IllegalStateException("the url could not be null");
        }
        requestUrl = url.trim();
        requestMethod = method;
        isJson = json;
    }

    protected void setPostMultiPartFormData(boolean flag) {
        postMultiPartFormData = flag;
    }

    protected ServerRequest addDataKeyParam(String key, Object value) {
        // Null keys or values are dropped silently, so callers can pass optional values without
        // checking them.
        if (key != null && value != null) {
            dataParamMap.put(key, value);
        }
        return this;
    }

    protected ServerRequest addUrlParam(String key, Object value) {
        if (key != null && value != null) {
            urlQueryParamMap.put(key, value);
        }
        return this;
    }

    protected ServerRequest addDataKeyParams(TreeMap<String, Object> keyParams) {
        // Copied without the null check of addDataKeyParam; the TreeMap's ordering is lost in the
        // HashMap, and signing sorts keys again anyway.
        dataParamMap.putAll(keyParams);
        return this;
    }

    private HashMap<String, Object> getParamMap() {
        return dataParamMap;
    }

    public String getUrl() {
        return requestUrl;
    }

    /**
     * sort the param keys and concatenate the values (except "file") to make
     * the signature
     *
     */
    private void makeSign() {
        // Removing the previous signature keeps it out of the signed values when the same request
        // is built again, as happens when RequestExecutor replays it after a token refresh.
        if (dataParamMap.containsKey(KEY_SIGNATURE)) {
            dataParamMap.remove(KEY_SIGNATURE);
        }
        // Values are concatenated in sorted key order with no separators, skipping "file": {b=2,
        // a=1, file=…} gives "12", which is then hashed.
        String[] keys = dataParamMap.keySet().toArray(new String[0]);
        Arrays.sort(keys);

        StringBuilder params = new StringBuilder();
        for (String key : keys) {
            if (!key.equals("file")) {
                params.append(dataParamMap.get(key));
            }
        }
        addDataKeyParam(KEY_SIGNATURE, generateVSign(params.toString()));
    }

    /**
     * make signature
     *
     * @param params 需要加签并进行签名的字符串
     * @return
     */
    public static String generateVSign(String params) {
        // The app secret is appended before hashing, so the server can check the signature only if
        // it holds the same secret.
        return MD5Util.getMD5String(params + ServerRequest.APP_SECRET_ANDROID);
    }


    public void execute(Response resultListener, Activity activity) {
        RequestExecutor.execute(this, resultListener, activity);
    }


    public Request makeHttpRequest() {
        //首先进行数据签名
        makeSign();
        // Only GET is compared ignoring case; PUT and DELETE are matched exactly further down.
        if (METHOD_GET.equalsIgnoreCase(requestMethod)) {
            return makeGetHttpRequest();
        } else {
            if (postMultiPartFormData) {
                return makeMultiPartHttpRequest();
            } else {

                return makeCommonPostHttpRequest();
            }
        }
    }


    private Request makeGetHttpRequest() {
        String getUrl = requestUrl;
        // Because makeSign adds a signature, the map is normally non-empty and a query string is
        // appended.
        if (getParamMap() != null && getParamMap().size() > 0) {
            getUrl += "?" + generateParameters();
        }
        Request.Builder requestBuilder = new Request.Builder().url(getUrl).removeHeader(KEY_USER_AGENT)
                .addHeader(KEY_USER_AGENT, USER_AGENT).removeHeader(JWT_TOKEN_KEY);

        // Hawk returns null when no token is stored, and TextUtils.isEmpty treats null as empty,
        // so no Authorization header is sent.
        String jwtHeaderV = Hawk.get(Constants.KEY_TOKEN);
        if (!TextUtils.isEmpty(jwtHeaderV)) {
            requestBuilder.addHeader(JWT_TOKEN_KEY, JWT_TOKEN_VALUE_PART + jwtHeaderV);
        }

        return requestBuilder.get().build();
    }

    private Request makeMultiPartHttpRequest() {
        HashMap<String, File> fileMap = new HashMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        // Strings and Files are kept as they are, any other value is turned into a string, and
        // null values are dropped.
        for (String s : getParamMap().keySet()) {
            Object obj = getParamMap().get(s);
            if (obj instanceof String) {
                dataMap.put(s, (String) obj);
            } else if (obj instanceof File) {
                fileMap.put(s, (File) obj);
            } else if (obj != null) {
                dataMap.put(s, String.valueOf(obj));
            }
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (String key : dataMap.keySet()) {
            builder.addFormDataPart(key, dataMap.get(key));
        }

        for (String s : fileMap.keySet()) {
            LogUtil.e("fileName", fileMap.get(s).getName() + "");
            // Every file part is labelled image/jpg with the file's own name, whatever the file
            // holds.
            builder.addFormDataPart(s, fileMap.get(s).getName(), RequestBody.create(MediaType.parse("image/jpg"), fileMap.get(s)));
        }
        Request.Builder requestBuilder = new Request.Builder().url(requestUrl).post(builder.build())
                .removeHeader(KEY_USER_AGENT).addHeader(KEY_USER_AGENT, USER_AGENT).removeHeader(JWT_TOKEN_KEY);

        String jwtHeaderV = Hawk.get(Constants.KEY_TOKEN);
        if (!TextUtils.isEmpty(jwtHeaderV)) {
            requestBuilder.addHeader(JWT_TOKEN_KEY, JWT_TOKEN_VALUE_PART + jwtHeaderV);
        }
        return requestBuilder.build();
    }


    private Request makeCommonPostHttpRequest() {
        // The form body is built first and replaced when isJson is set; generateParameters also
        // logs the parameters either way.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), generateParameters());
        if (isJson) {
            Gson gson = new Gson();
            // Gson serializes the whole map, signature included, as one JSON object.
            String json = gson.toJson(dataParamMap);
            body = RequestBody.create(JSON, json);
            LogUtil.i("bodyjson", json);

        }

        Request.Builder requestBuilder = new Request.Builder().url(requestUrl)
                .removeHeader(KEY_USER_AGENT).addHeader(KEY_USER_AGENT, USER_AGENT).removeHeader(JWT_TOKEN_KEY);

        String jwtHeaderV = Hawk.get(Constants.KEY_TOKEN);
        if (!TextUtils.isEmpty(jwtHeaderV)) {
            requestBuilder.addHeader(JWT_TOKEN_KEY, JWT_TOKEN_VALUE_PART + jwtHeaderV);
        }


        // PUT and DELETE must match exactly; any other method, including lower-case "put", is sent
        // as POST.
        if (requestMethod.equals(ServerRequest.METHOD_PUT)) {
            requestBuilder.put(body);
        } else if (requestMethod.equals(ServerRequest.METHOD_DELETE)) {
            requestBuilder.delete(body);
        } else {
            requestBuilder.post(body);
        }

        return requestBuilder.build();
    }

    /**
     * @return String
     */
    private String generateParameters() {
        // Produces key=encodedValue pairs joined by "&" in HashMap order, e.g. "a=1&signature=…";
        // keys are not encoded.
        StringBuilder params = new StringBuilder();
        Set<Map.Entry<String, Object>> entrySet = dataParamMap.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            params.append(entry.getKey());
            params.append("=");
            params.append(CommonUtils.toURLEncoded(String.valueOf(entry.getValue())));
            params.append("&");
        }
        // delete the last sign &
        params.deleteCharAt(params.length() - 1);
        // Logs method, URL and the encoded parameters.
        Log.d("http", "\n" + requestMethod + ":" + requestUrl + "\n body:" + params.toString());
        return params.toString();
    }

    /**
     * Same algorithm as the private makeSign for any map: it neither changes the map nor removes a
     * "signature" key, so such a key is hashed with the rest.
     */
    public static String makeSign(HashMap<String, Object> paramMapP) {
        String reInfoStr = "";
        String[] keys = paramMapP.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder params = new StringBuilder();
        for (String key : keys) {
            if (!key.equals("file")) {
                params.append(paramMapP.get(key));
            }
        }
        reInfoStr = generateVSign(params.toString());
        return reInfoStr;
    }

}
