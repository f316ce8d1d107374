/*
 * Runs a generic alert as a dialog activity. onCreate fills the title and message from
 * getDialogTitle and getDialogContent, then routes taps on the left, right and single buttons to
 * overridable hooks. By default the left button and the collapse icon close with no result, the
 * right button closes with RESULT_OK, and the single button does nothing. Subclasses change this
 * behaviour by overriding those methods.
 */
package com.aldaza.teacheredition.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.BaseDialog;

public class BaseAlertDialog extends BaseDialog implements View.OnClickListener {
    public TextView contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        TextView textView = findViewById(R.id.textView);
        // The getters are called here during onCreate, so subclass overrides apply as long as they
        // need no state that is set later.
        textView.setText(getDialogTitle());

        contentTextView = findViewById(R.id.contentTextView);
        contentTextView.setText(getDialogContent());

        ImageView imageView = findViewById(R.id.collpaseImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        TextView leftButton = findViewById(R.id.leftTextView);
        TextView rightButton = findViewById(R.id.rightTextView);
        TextView singleButton = findViewById(R.id.singleTextView);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dispatches by view id; clicks from any other view are ignored.
        if (v.getId() == R.id.leftTextView) {
            onLeftButtonClicked();
        } else if (v.getId() == R.id.rightTextView) {
            onRightButtonClicked();
        } else if (v.getId() == R.id.singleTextView) {
            onSingleButtonClicked();
        }
    }

    public String getDialogTitle() {
        // Reads the "title" extra of the starting intent; when it is absent, this returns null and
        // the title shows as empty.
        return getIntent().getStringExtra("title");
    }

    public String getDialogContent() {
        return getIntent().getStringExtra("content");
    }

    /**
     * 左边按钮的点击事件
     */
    public void onLeftButtonClicked() {
        // Finishes without setResult, so the caller gets the default cancelled result.
        finish();
    }

    /**
     * 右边按钮的点击事件
     */
    public void onRightButtonClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 单个按钮的点击事件
     */
    public void onSingleButtonClicked() {

    }
}
