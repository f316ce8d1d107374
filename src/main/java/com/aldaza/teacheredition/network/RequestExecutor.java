/*
 * Sends ServerRequest objects over one shared OkHttpClient and turns each reply into a
 * ResponseData for a Response listener. execute runs requestContent on AsyncTaskExecutor;
 * requestContent fetches the body through readJsonResponseFromRemote and parses it with Gson into
 * the listener's dataType. onPostExecute sends each outcome to onError or onSucceed; an
 * expired-JWT error goes to refreshToken instead, which posts the refresh token, saves the new
 * access token in Hawk and calls execute again. The client is built on first use with timeouts and
 * a cookie jar backed by PersistentCookieStore.
 */
package com.aldaza.teacheredition.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.TEApp;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestExecutor {
	public static final int RESPONSE_OK = 200;
	
	/**
	 * Created on the first request and reused, so every later call shares its cookie jar and
	 * connection pool.
	 */
	private static OkHttpClient sClient;

	static void execute(final ServerRequest serverRequest, final Response resultListener, final Activity activity) {
		AsyncTaskExecutor.execute(new AsyncWorkTask<ResponseData>() {
			@Override
			protected ResponseData doInBackground() {
				return requestContent(serverRequest, resultListener);
			}
			@Override
			protected void onError() {
				resultListener.onError(activity, AppError.ERROR_DEFAULT);
			}
			
			@Override
			protected void onPostExecute(ResponseData responseData) {
				// Null means no body was obtained: a connection error, a non-2xx status, or an IO
				// failure.
				if (responseData == null) {
					resultListener.onError(activity, AppError.ERROR_NETWORK);
				} else if (responseData.isError()) {
					//将错误信息展示给用户
					if(responseData.getError() == AppError.JWT_OUT_OF_TIME_ERR){
						// The listener sees no error here; it receives the result of the request
						// replayed after a successful refresh.
						refreshToken(serverRequest, resultListener, activity);
					}else {
						resultListener.onError(activity, responseData.getError());
					}
				} else {
					//网络验证失败也交给错误回调处理
					if(responseData.getError() == AppError.ERROR_NETWORK_VALIDATION_FAILED){
						resultListener.onError(activity, responseData.getError());
						
					}else {
						resultListener.onSucceed(responseData);
					}
				}
			}
		});
	}

	private static void refreshToken(final ServerRequest serverRequest, final Response resultListener, final Activity activity) {
		// When the request that failed is the refresh call itself, expiry is reported instead of
		// refreshing again, which would loop.
		if (serverRequest.getUrl().equals(Api.BASE_URL + Api.PATH_REFRESH_TOKEN)) {
			resultListener.onError(activity, AppError.JWT_OUT_OF_TIME_ERR);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A separate plain client, so the cookie jar and timeouts of sClient do not apply
				// to the refresh call.
				OkHttpClient client = new OkHttpClient();
				// The body is an empty form; the refresh token goes in the Authorization header as
				// "Bearer " + token, or "Bearer " alone if Hawk holds none.
				RequestBody requestBody = FormBody.create(
						MediaType.parse("application/x-www-form-urlencoded"), "");
				Request request = new Request.Builder().url(Api.BASE_URL + Api.PATH_REFRESH_TOKEN)
						.addHeader(ServerRequest.JWT_TOKEN_KEY, ServerRequest.JWT_TOKEN_VALUE_PART +
								Hawk.get(Constants.KEY_REFRESH_TOKEN,"")).post(requestBody).build();
				try {
					// Blocks this worker thread. The reply must look like
					// {"data":{"access_token":...}}; a missing key throws JSONException and leads
					// to the error branch.
					okhttp3.Response response = client.newCall(request).execute();
					String str = Objects.requireNonNull(response.body()).string();
					JSONObject jsonObject = new JSONObject(str);
					String access_token = jsonObject.getJSONObject("data").getString("access_token");
					//保存access_token
					Hawk.put(Constants.KEY_TOKEN, access_token);
					//重新执行旧请求
					execute(serverRequest, resultListener, activity);
				} catch (JSONException | IOException e) {
					e.printStackTrace();
					// This runs on a plain thread, so the error is posted to the main looper
					// before the listener sees it.
					new Handler(Looper.getMainLooper()).post(() -> resultListener.onError(activity, AppError.JWT_OUT_OF_TIME_ERR));
				}
			}
		}).start();
	}

	private static ResponseData requestContent(ServerRequest request, Response responseType) {
        ResponseData responseData = null;
		Type type = responseType.dataType();
        String jsonString = readJsonResponse(request);
        // Leaves responseData null, which onPostExecute reports as ERROR_NETWORK.
        if (jsonString == null) {
        } else if (jsonString.equals("error@@CVF")) {
        	//网络验证失败
			responseData = CommonUtils.getGson().fromJson("{}", type);
        	responseData.setmError(AppError.ERROR_NETWORK_VALIDATION_FAILED.getCode());
        } else {
        	LogUtil.showLargeLog("http", "response: " + jsonString);
            try {
            	responseData = CommonUtils.getGson().fromJson(jsonString, type);
			} catch (Exception e) {
				Log.e("ResponseData err", request.requestUrl);
				e.printStackTrace();
				// On a parse failure the caller still gets an object of the expected type, marked
				// ERROR_PARSE and holding the raw JSON.
				responseData = CommonUtils.getGson().fromJson("{}", type);
				responseData.setmError(AppError.ERROR_PARSE.getCode());
				responseData.setOrigin_json(jsonString);
			}

        }
		return responseData;
	}

	private static String readJsonResponse(ServerRequest request) {
        return readJsonResponseFromRemote(request);
    }

    /**
     * @param request
     * @return
     */
    private static String readJsonResponseFromRemote(ServerRequest request) {
        String result= null;
		try {
			// Built on the first call only; later requests reuse it.
			if(sClient==null) {
				OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
				builder.connectTimeout(20, TimeUnit.SECONDS);
				builder.readTimeout(20, TimeUnit.SECONDS);
				// Connect and read time out after 20 s, while request bodies may take up to 120 s
				// to send.
				builder.writeTimeout(120, TimeUnit.SECONDS);
				builder.cookieJar(new CookieJar() {
					// One store per client, loaded from preferences when the jar is created.
					private final PersistentCookieStore cookieStore = new PersistentCookieStore(TEApp.getApp().getApplicationContext());
					@Override
					public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
						if (cookies.size() > 0) {
							for (Cookie item : cookies) {
								// The sessionid value is also copied into Hawk under
								// KEY_SESSION_ID, besides being stored as a cookie.
								if (item.name().equals("sessionid")) {
									Hawk.put(Constants.KEY_SESSION_ID, item.value());
								}
								this.cookieStore.addCookie(item);
							}
						}
					}

					@Override
					public List<Cookie> loadForRequest(HttpUrl url) {
						List<Cookie> cookiesNew = new ArrayList<>();
						// Scheme, host and encoded path only; port and query are left out of this
						// comparison.
						String currentUrl = url.scheme() + "://" + url.host() + url.encodedPath();

						// A request to exactly the base URL plus "/" is sent without cookies.
						if ((Api.getBaseUrl() + "/").equals(currentUrl)) {
							return cookiesNew;
						}
						// Expired cookies are purged first so they are never sent; Cookie.matches
						// then checks domain, path and the secure flag against the URL.
						this.cookieStore.clearExpired();
						for (Cookie item : this.cookieStore.getCookies()) {
							if (item.matches(url)) {
								cookiesNew.add(item);
							}
						}
						return cookiesNew;
					}
				});

				sClient = builder.build();
			}

            okhttp3.Response response = sClient.newCall(request.makeHttpRequest()).execute();
            // Only 2xx bodies are returned; other responses are closed and give null.
            if (response.isSuccessful()) {
                result=response.body().string();
            } else {
                Log.d("http", "\n response error: " + response.code() + " url: " + request.requestUrl + "\n" + result);
                response.close();
            }
        } catch (IOException e) {
			e.printStackTrace();
			// A certificate chain failure, recognised by its message text, becomes the
			// "error@@CVF" marker that requestContent checks for.
			if(e.getMessage()!=null&&e.getMessage().contains("Chain validation failed")){
				return "error@@CVF";
			}
            Log.d("http", "\n execute error:  url: " + request.requestUrl + "\n" + result);
        }

		return result;
	}

    public static String getNewToken()throws IOException{
		return null;
    }

}
