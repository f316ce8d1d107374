/*
 * Acts as the entry screen: after a one-second delay it routes to the main screen when a member id
 * is stored in Hawk, otherwise to login, and finishes itself either way. Deep links with host
 * class and path /invite, or with host notification, first store their id query parameter in
 * TECaches and then use the same member-id routing. dealIntent handles these links both for the
 * launch intent and for intents that arrive later through onNewIntent.
 */
package com.aldaza.teacheredition.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.ui.login.LoginActivity;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;

public class LaunchActivity extends AppCompatActivity {
    /**
     * Holds the delayed routing task. onDestroy clears it, so if the screen finishes early, for
     * instance because onNewIntent already routed, the delayed task does not route a second time.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不是任务栈根且由桌面图标启动时直接结束，避免重复打开
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dealIntent(getIntent())) {
                    if (!TextUtils.isEmpty(Hawk.get(Constants.KEY_MEMBER_ID,""))) {
                        goMain();
                    } else {
                        goLogin();
                    }
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        dealIntent(intent);
    }

    /**
     * Returns true only when it has routed a recognised link. For example, host class, path
     * /invite and id 42 stores 42 in h5SearchNumber and routes; any other link, or no data,
     * returns false and leaves routing to the caller.
     */
    private boolean dealIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            if ("class".equals(intent.getData().getHost()) && "/invite".equals(intent.getData().getPath())) {
                TECaches.h5SearchNumber = intent.getData().getQueryParameter("id");
                if (!TextUtils.isEmpty(Hawk.get(Constants.KEY_MEMBER_ID,""))) {
                    goMain();
                } else {
                    goLogin();
                }
                return true;
            }
            else if("notification".equals(intent.getData().getHost())){
                TECaches.h5MessageId= intent.getData().getQueryParameter("id");
                if (!TextUtils.isEmpty(Hawk.get(Constants.KEY_MEMBER_ID,""))) {
                    goMain();
                } else {
                    goLogin();
                }
                return true;
            }
        }
        return false;
    }

    public void goLogin() {
        Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
        startActivity(intent);
        LaunchActivity.this.finish();
    }

    public void goMain() {
        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
        startActivity(intent);
        LaunchActivity.this.finish();
    }
}
