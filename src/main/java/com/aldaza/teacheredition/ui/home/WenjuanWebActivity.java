/*
 * Web screen that loads the page given in the "url" extra, but only after a silent login succeeds,
 * and that has a close button in the nav bar. startLoad runs Api.silentLogin; on success it sets
 * the web view's default cookie and loads the URL on the UI thread. In the teacher app, navigation
 * to a share or result page is not loaded here. It opens NoticeSettingActivity instead, with the
 * project id taken from the path.
 */
package com.aldaza.teacheredition.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.CommonWebActivity;
import com.aldaza.teacheredition.ui.notice.NoticeSettingActivity;
import com.aldaza.teacheredition.utils.CommonUtils;

public class WenjuanWebActivity extends CommonWebActivity {

    /**
     * Path markers: the project id is the path segment that follows either of them.
     */
    private final String KEY_URL_SHARE = "/m/share/";
    private final String KEY_URL_RESULT = "/m/result/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actionImageView comes from CommonWebActivity; tapping it finishes the whole screen
        // rather than going back through the web history.
        actionImageView.setVisibility(View.VISIBLE);
        actionImageView.setImageResource(R.drawable.nav_close);
        actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                WenjuanWebActivity.this.finish();
            }
        });
    }

    @Override
    public void startLoad() {
        Response<ResponseData> response = new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData responseData) {
                // The login callback may arrive off the UI thread, and WebView calls must run on
                // it, so the work is posted.
                WenjuanWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cookie is set before loadUrl so that the first page request can
                        // carry it.
                        webView.setDefaultCookie();
                        String url = getIntent().getStringExtra("url");
                        webView.loadUrl(url);
                        VdsAgent.loadUrl((View) webView, url);
                        Log.d("CommonWebActivity url", url);
                    }
                });
            }
        };
        Api.silentLogin().execute(response, this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (CommonUtils.isTeacherApp() && (url.contains(KEY_URL_SHARE) || url.contains(KEY_URL_RESULT))) {
            Intent intent = new Intent(this, NoticeSettingActivity.class);
            // Example: for "/m/share/abc123/x" the index points just past "/m/share/", the next
            // "/" is found, and the id is "abc123". For "/m/result/abc123" there is no later
            // slash, so the id is the rest of the string. When both markers appear, the share
            // marker wins.
            int projectIndex = -1;
            if (url.contains(KEY_URL_SHARE)) {
                projectIndex = url.indexOf(KEY_URL_SHARE) + KEY_URL_SHARE.length();
            } else if (url.contains(KEY_URL_RESULT)) {
                projectIndex = url.indexOf(KEY_URL_RESULT) + KEY_URL_RESULT.length();
            }
            if (projectIndex != -1) {
                String projectId = "";
                int lastIndex = url.indexOf("/", projectIndex);
                if (lastIndex != -1) {
                    projectId = url.substring(projectIndex, lastIndex);
                } else {
                    projectId = url.substring(projectIndex);
                }
                intent.putExtra("project_id", projectId);
            }
            // Returning true keeps the web view from loading this URL itself; returning false lets
            // it load normally.
            intent.putExtra("single_choice", true);
            startActivity(intent);
            return true;
        }
        return false;
    }

}
