/*
 * Bottom-sheet style screen built on BaseDialog, with a close icon, a title and a container that
 * subclasses fill. Its close icon finishes the activity, so BaseDialog's slide-out animation
 * plays.
 */
package com.aldaza.teacheredition.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;

public class BaseBottomDialog extends BaseDialog {
    private FrameLayout bottomContainer;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_bottom);
        ImageView closeImageView = findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(v -> {
            // Reports the click to the GrowingIO tracker before closing.
            VdsAgent.lambdaOnClick(v);
            finish();
        });
        bottomContainer = findViewById(R.id.bottomContainer);
        textView = findViewById(R.id.textView);
    }

    /**
     * Must be called after onCreate, because bottomContainer is assigned there. Each call appends
     * another view rather than replacing the content.
     */
    public void initDialogContent(int layoutID) {
        View contentView = LayoutInflater.from(this).inflate(layoutID, bottomContainer, false);
        bottomContainer.addView(contentView);
    }

    /**
     * Likewise requires onCreate to have assigned textView.
     */
    public void setDialogTitle(String title) {
        textView.setText(title);
    }
}
