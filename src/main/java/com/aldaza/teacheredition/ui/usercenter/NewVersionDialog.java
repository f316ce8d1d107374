/*
 * Shows a new-version prompt filled from the "version_name" and "content" extras. Its collapse
 * icon only closes the dialog. The update button opens the download page in the browser and then
 * closes the dialog.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.BaseDialog;
import com.aldaza.teacheredition.utils.CommonUtils;

/**
 * 新版本弹框
 */
public class NewVersionDialog extends BaseDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_version);
        TextView versionTextView = findViewById(R.id.versionTextView);
        String versionName = getIntent().getStringExtra("version_name");
        // Joins the localized label and the version with a space, for example label plus "2.1"; a
        // missing extra prints as "null".
        versionTextView.setText(String.format("%s %s", getString(R.string.version_name), versionName));

        TextView contentTextView = findViewById(R.id.contentTextView);
        contentTextView.setText(getIntent().getStringExtra("content"));

        // The collapse icon dismisses the prompt without any other action.
        ImageView collpaseImageView = findViewById(R.id.collpaseImageView);
        collpaseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView updateTextView = findViewById(R.id.updateTextView);
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed download page opens in an external browser, and the dialog then closes
                // so it does not remain on top when the user returns.
                CommonUtils.openBrowser(NewVersionDialog.this,
                        "https://dl.campus-app.example/app/install.html?id=campus&appid=teacher&client=android");
                finish();
            }
        });
    }
}
