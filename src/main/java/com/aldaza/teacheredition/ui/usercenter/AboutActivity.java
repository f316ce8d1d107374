/*
 * Shows the About screen. Its rows open the app-store page, run a version check, open three
 * agreement pages, or dial a support line. The version check starts in onClick, which shows a
 * progress toast and then calls checkVersion. checkVersion fetches a JSON list of apps over HTTP
 * and hands each entry to dealVersionInfo until one matches this app's id. dealVersionInfo then
 * opens the update dialog or shows a latest-version toast. The update flag lives in
 * TECaches.appCanUpdate and is shared with other screens, so the dot on the version row stays
 * consistent with them.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.AppVersion;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.login.AgreementWebViewActivity;
import com.aldaza.teacheredition.ui.widget.SettingItem;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseNavActivity implements View.OnClickListener {

    /**
     * Kept as a field because dealVersionInfo turns on its dot from a UI-thread runnable after the
     * version check finishes.
     */
    private SettingItem updateItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_about);
        setNavTitle(R.string.about);

        SettingItem rateItem = findViewById(R.id.rateItem);
        updateItem = findViewById(R.id.versionItem);
        SettingItem serviceItem = findViewById(R.id.serviceItem);
        SettingItem privacyItem = findViewById(R.id.privacyItem);
        SettingItem childrenItem = findViewById(R.id.childrenItem);
        SettingItem reportItem = findViewById(R.id.reportItem);

        rateItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        childrenItem.setOnClickListener(this);
        reportItem.setOnClickListener(this);

        // The dot mirrors the shared TECaches.appCanUpdate flag, which dealVersionInfo sets to
        // true once a newer build is found, so a finding from an earlier check still shows here.
        updateItem.showDot(TECaches.appCanUpdate);
        // The version shown is the fixed text "1.0" joined to the label; it is not read from the
        // installed package.
        updateItem.setDetailText(getString(R.string.version_name) + " 1.0");
        reportItem.setDetailText("4001-234-567");
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.rateItem) {
            // rate app
            if (!toMarket(this, this.getPackageName(), null)) {
                // Reached when toMarket returned false, meaning no installed activity could take
                // the market URI.
                CommonUtils.toast("请先安装应用市场");
            }
        } else if (id == R.id.versionItem) {
            // check version
            wjToast.showWithProgress(getString(R.string.loading));
            // The thread only builds and enqueues the request, and enqueue is itself asynchronous.
            // The progress toast shown above is dismissed later by the HTTP callbacks or by
            // dealVersionInfo.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkVersion();
                }
            }).start();

        } else if (id == R.id.serviceItem) {
            // service protocol
            Intent serviceAgreeIntent = new Intent(this, AgreementWebViewActivity.class);
            // The "type" extra is the only thing that differs between the three agreement rows; it
            // tells AgreementWebViewActivity which text to load.
            serviceAgreeIntent.putExtra("type", AgreementWebViewActivity.TYPE_SERVICE);
            startActivity(serviceAgreeIntent);
        } else if (id == R.id.privacyItem) {
            // privacy
            Intent privacyIntent = new Intent(this, AgreementWebViewActivity.class);
            privacyIntent.putExtra("type", AgreementWebViewActivity.TYPE_PRIVACY);
            startActivity(privacyIntent);
        } else if (id == R.id.childrenItem) {
            // children privacy
            Intent childrenIntent = new Intent(this, AgreementWebViewActivity.class);
            childrenIntent.putExtra("type", AgreementWebViewActivity.TYPE_CHILDREN_PROTECT);
            startActivity(childrenIntent);
        } else if (id == R.id.reportItem) {
            // report
            CommonUtils.callPhone(this, "4001234567");
        }
    }

    public boolean toMarket(Context context, String appPkg, String marketPkg) {
        boolean hasInstalledMarket = true;
        Uri uri = Uri.parse("market://details?id=" + appPkg);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the intent start even when the given context is not an activity.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (null != marketPkg) {
            marketIntent.setPackage(marketPkg);
        }
        try {
            context.startActivity(marketIntent);
        } catch (Exception e) {
            // An ActivityNotFoundException when no store app is installed lands here, and so does
            // any other exception; each is reported as "no market installed".
            hasInstalledMarket = false;
            e.printStackTrace();
        }
        return hasInstalledMarket;
    }

    private void checkVersion() {
        // A fresh client is built on every check, with 20-second connect and read timeouts and a
        // 120-second write timeout.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url("https://dl.appvendor.example/campus/android/project.txt").get().build();
        // OkHttp runs these callbacks on its own worker thread, so every toast, view or activity
        // change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only clears the progress toast; the user gets no separate
                // error message.
                dismissToast();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it, so the successful path
                        // needs no explicit close.
                        String string = response.body().string();
                        JSONObject jsonObject = new JSONObject(string);
                        JSONArray jsonArray = jsonObject.getJSONArray("apps");
                        boolean appExist = false;
                        // Each entry is checked against "teacher" or "student", depending on which
                        // app this is. The loop breaks at the first match, so appExist ends true
                        // only if some entry's id matched.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject appObject = jsonArray.getJSONObject(i);
                            if (CommonUtils.isTeacherApp()) {
                                appExist = dealVersionInfo(appObject, "teacher");
                            } else {
                                appExist = dealVersionInfo(appObject, "student");
                            }
                            if (appExist) break;
                        }
                        if (!appExist) {
                            // No entry matched this app's id, so a yellow not-found toast is
                            // shown.
                            runOnUiThread(() -> showYellowToast(R.string.app_not_exist));
                        }
                    } catch (Exception e) {
                        // A malformed body, a missing "apps" array or a null body ends up here and
                        // only dismisses the progress toast.
                        e.printStackTrace();
                        dismissToast();
                    }
                } else {
                    // A non-2xx response is closed explicitly because its body is never read.
                    response.close();
                    dismissToast();
                }
            }
        });
    }

    /**
     * Posts the dismissal to the UI thread, because callers run on the HTTP worker thread.
     */
    private void dismissToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wjToast.dismiss();
            }
        });
    }

    // returns true once the entry with the given id has been found
    private boolean dealVersionInfo(JSONObject jsonObject, String flag) {
        boolean appExist = false;
        try {
            String id = jsonObject.getString("id");
            if (id.equals(flag)) {
                appExist = true;
                int build = jsonObject.getInt("build");
                // Any build above 1 counts as newer. For example, build 3 opens the update dialog,
                // while build 1 or 0 shows the latest-version toast.
                if (build > 1) {
                    final AppVersion newVersion = new AppVersion();
                    newVersion.setVersionCode(build);
                    newVersion.setVersionName(jsonObject.getString("version"));
                    // A missing update_history array throws JSONException after appExist is
                    // already true. The method then returns true without showing a dialog or
                    // toast.
                    JSONArray array = jsonObject.getJSONArray("update_history");
                    int length = array.length();
                    if (length > 0) {
                        StringBuilder sb = new StringBuilder();
                        // Joins the entries with newlines and adds none after the last one. For
                        // example, ["Fix A","Add B"] becomes "Fix A\nAdd B". An empty array leaves
                        // the update content unset.
                        for (int j = 0; j < length; j++) {
                            sb.append(array.getString(j));
                            if (j < (length - 1)) {
                                sb.append("\n");
                            }
                        }
                        newVersion.setUpdateContent(sb.toString());
                    }
                    // Stored in Hawk under KEY_NEW_VERSION so that other screens can read the
                    // latest version details.
                    Hawk.put(Constants.KEY_NEW_VERSION, newVersion);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Turns on the dot and sets the shared flag, then clears the progress
                            // toast before opening NewVersionDialog with the version name and
                            // change list.
                            updateItem.showDot(true);
                            TECaches.appCanUpdate = true;
                            wjToast.dismiss();
                            Intent intent = new Intent(AboutActivity.this, NewVersionDialog.class);
                            intent.putExtra("version_name", newVersion.getVersionName());
                            intent.putExtra("content", newVersion.getUpdateContent());
                            startActivity(intent);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGreenToast(R.string.version_latest);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appExist;
    }
}
