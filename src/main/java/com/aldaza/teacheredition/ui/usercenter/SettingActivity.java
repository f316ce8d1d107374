/*
 * Settings screen with three rows, all handled by one onClick that switches on the view id.
 * Clearing the cache deletes the files in the directory from Config.getImagePath, the same
 * directory where the image picker writes its photos and crops. Logging out hands off to the
 * confirmation dialog. The debug row copies an app, device and push token summary to the
 * clipboard.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.widget.SettingItem;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Config;
import com.aldaza.teacheredition.utils.Constants;

import java.io.File;

/**
 * 设置页面
 */
public class SettingActivity extends BaseNavActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_setting);
        setNavTitle(R.string.setting);
        SettingItem clearItem = findViewById(R.id.clearItem);
        SettingItem logoutItem = findViewById(R.id.logoutItem);
        SettingItem debugItem = findViewById(R.id.debugItem);
        clearItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
        debugItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clearItem) {
            // Only direct children are deleted; a non-empty subdirectory would not be removed by
            // File.delete.
            File dir = new File(Config.getImagePath(this));
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
            // The toast is shown even when the directory is missing or empty, and even if some
            // deletes fail.
            showGreenToast(R.string.temp_cleared);
        } else if (v.getId() == R.id.logoutItem) {
            // Logout is not done here; LogoutDialog does it only after the user confirms.
            startActivity(new Intent(this, LogoutDialog.class));
        } else if (v.getId() == R.id.debugItem) {
            // The push token is read from Hawk storage; if none is stored, the text shows "device
            // token = null".
            String deviceToken = Hawk.get(Constants.KEY_PUSH_TOKEN);
            StringBuilder sb = new StringBuilder();
            // The first line names the app edition from CommonUtils.isTeacherApp, then the device
            // maker and model follow on a new line.
            if (CommonUtils.isTeacherApp()) {
                sb.append("教师版");
            } else {
                sb.append("学生版");
            }
            sb.append("\n").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
            sb.append("\ndevice token = ").append(deviceToken);
            CommonUtils.copy2Clipboard(this, sb.toString());
            CommonUtils.toast("device token 已复制");
        }
    }
}
