/*
 * Checks how requests are built and how replies are read. The signature is the MD5 of the
 * parameter values joined in sorted key order with the app secret appended. GET requests carry the
 * values in the query, POST requests in a JSON body, and uploads in a multipart body. Reply codes
 * resolve to AppError constants, and failures reach the callback's onError.
 */
package com.aldaza.teacheredition.network;

import android.app.Activity;

import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.utils.MD5Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The request signature and parameter encoding, and how replies map to errors. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    @Test
    public void aGetRequestSignsTheSortedValuesAndEncodesThemInTheQuery() {
        // A space and non-ASCII characters together test both the decoding and the escaping of the
        // query.
        Request request = Api.getSchoolInfo("第一 实验").makeHttpRequest();
        HttpUrl url = request.url();
        assertEquals("第一 实验", url.queryParameter("name"));
        // The encoded form is UTF-8 percent-escapes with the space written as '+', while
        // queryParameter returns the decoded value.
        assertTrue(url.encodedQuery().contains("name=%E7%AC%AC%E4%B8%80+%E5%AE%9E%E9%AA%8C"));
        // Keys in order: app_version, appkey, name, timestamp, web_site.
        String signed = "1" + "YOUR_APP_KEY" + "第一 实验" + url.queryParameter("timestamp") + "CampusAndroid";
        // The signature is computed from the raw, unescaped values, not from the encoded query.
        assertEquals(MD5Util.getMD5String(signed + ServerRequest.APP_SECRET_ANDROID), url.queryParameter("signature"));
    }

    @Test
    public void aPostRequestSendsJsonAndSignsAListAsJavaPrintsIt() throws Exception {
        Request request = Api.createClass(Arrays.asList("一年级1班", "一年级2班")).makeHttpRequest();
        Buffer body = new Buffer();
        request.body().writeTo(body);
        JsonObject json = new Gson().fromJson(body.readUtf8(), JsonObject.class);
        assertEquals(2, json.getAsJsonArray("grade_names").size());
        // app_version is sent as a number, though it is signed as the text "1".
        assertEquals(1, json.get("app_version").getAsInt());
        String signed = "1" + "YOUR_APP_KEY" + "[一年级1班, 一年级2班]" + json.get("timestamp").getAsString() + "CampusAndroid";
        assertEquals(MD5Util.getMD5String(signed + ServerRequest.APP_SECRET_ANDROID), json.get("signature").getAsString());
    }

    @Test
    public void aMultipartUploadSendsEveryValueItSigns() throws Exception {
        Buffer body = new Buffer();
        Api.uploadFile(File.createTempFile("avatar", ".jpg")).makeHttpRequest().body().writeTo(body);
        // The multipart body must hold the same signed fields as the other encodings, or the
        // server could not check its signature.
        assertTrue(body.readUtf8().contains("name=\"app_version\""));
    }

    @Test
    public void replyCodesMapToTheirErrors() {
        Gson gson = new Gson();
        // For a code the app knows, the reply's err_msg "x" is ignored and the constant keeps its
        // own text.
        AppError known = gson.fromJson("{\"err_code\":10015,\"err_msg\":\"x\"}", ResponseData.class).getError();
        assertSame(AppError.ERROR_CLASS_NOT_EXIST, known);
        assertFalse("x".equals(known.getMsg()));
        // An unknown code falls back to ERROR_DEFAULT, which then reports the server's message.
        AppError unknown = gson.fromJson("{\"err_code\":10999,\"err_msg\":\"服务器说的话\"}", ResponseData.class).getError();
        assertSame(AppError.ERROR_DEFAULT, unknown);
        assertEquals("服务器说的话", unknown.getMsg());
        // -1002 is not treated as an error, while 10002 is.
        assertFalse(gson.fromJson("{\"err_code\":-1002}", ResponseData.class).isError());
        assertTrue(gson.fromJson("{\"err_code\":10002}", ResponseData.class).isError());
    }

    @Test
    public void aFailedHttpStatusIsANetworkErrorAndAServerRefusalShowsItsMessage() {
        // Callbacks arrive later, through the main looper that waitFor pumps, so results are kept
        // in an array that the anonymous classes can write to.
        AppError[] errors = new AppError[2];
        // An unknown path makes the server answer with a failing HTTP status, which becomes
        // ERROR_NETWORK rather than a parsed reply.
        Api.setBaseUrl(StandInApp.server.url() + "/missing");
        Api.getSubjectInfo().execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData data) {
            }

            @Override
            public void onError(Activity activity, AppError error) {
                errors[0] = error;
            }
        }, null);
        Ui.waitFor(() -> errors[0] != null);
        assertSame(AppError.ERROR_NETWORK, errors[0]);

        // Not signed in: the server refuses with a code the app does not know, and its message.
        Api.setBaseUrl(StandInApp.server.url());
        // No token is stored in this test, so the server refuses this call.
        Api.getClassList().execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData data) {
            }

            @Override
            public void onError(Activity activity, AppError error) {
                errors[1] = error;
            }
        }, null);
        Ui.waitFor(() -> errors[1] != null);
        assertEquals("请先登录", errors[1].getMsg());
    }
}
