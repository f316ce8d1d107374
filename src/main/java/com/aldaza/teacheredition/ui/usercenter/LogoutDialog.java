/*
 * Confirms logging out in an alert dialog whose right button reads "quit". The base dialog calls
 * the title and content getters and routes the right-button tap to onRightButtonClicked. That
 * method clears the login state through CommonUtils.logout and then opens the login screen in a
 * fresh task.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.login.LoginActivity;
import com.aldaza.teacheredition.ui.widget.BaseAlertDialog;
import com.aldaza.teacheredition.utils.CommonUtils;

/**
 * 退出登录
 */
public class LogoutDialog extends BaseAlertDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView rightTextView = findViewById(R.id.rightTextView);
        rightTextView.setText(R.string.quit);
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.logout_title);
    }

    @Override
    public String getDialogContent() {
        return getString(R.string.logout_content);
    }

    @Override
    public void onRightButtonClicked() {
        // Login state is cleared before the login screen starts, so that screen never sees the old
        // session.
        CommonUtils.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they remove every activity
        // of the task, so Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
