package com.aldaza.teacheredition.ui.widget;

import android.os.Bundle;
import android.widget.TextView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.utils.PermissionUtil;

/**
 * Explains a missing permission. The title comes from a fixed string and the message from the
 * "content" extra. The right button is relabelled, opens the app's settings through
 * PermissionUtil, then closes.
 */
public class PermissionReasonDialog extends BaseAlertDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relabelled after super.onCreate, because the content view exists only from then on.
        TextView rightButton = findViewById(R.id.rightTextView);
        rightButton.setText(R.string.go_setting);
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.no_permissions_title);
    }

    @Override
    public String getDialogContent() {
        return getIntent().getStringExtra("content");
    }

    @Override
    public void onRightButtonClicked() {
        PermissionUtil.goToSetting(this);

        // Closes without setResult, unlike the base class's right button, which sets RESULT_OK.
        finish();
    }
}
