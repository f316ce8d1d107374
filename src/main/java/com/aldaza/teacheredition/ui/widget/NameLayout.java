/*
 * A compound view for entering a name that inflates its layout into itself. A tap on the next
 * button passes the trimmed text to the registered OnNameCompleteListener. Nothing checks that
 * text, so the listener may receive an empty string and must validate it itself.
 */
package com.aldaza.teacheredition.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.utils.CommonUtils;

public class NameLayout extends LinearLayout implements View.OnClickListener {
    private OnNameCompleteListener nameCompleteListener;
    private EditText nameEditText;

    public NameLayout(Context context) {
        super(context);

        initView();
    }

    public void setNameCompleteListener(OnNameCompleteListener nameCompleteListener) {
        this.nameCompleteListener = nameCompleteListener;
    }

    public NameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public NameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout directly, and the returned view is this
        // layout itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.part_name, this);
        nameEditText = view.findViewById(R.id.nameEditText);

        TextView textView = view.findViewById(R.id.nextTextView);
        // Only the teacher app replaces the button label; otherwise the label from the layout
        // stays.
        if (CommonUtils.isTeacherApp()) {
            textView.setText(R.string.next_step);
        }
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.nextTextView) {
            String trueName = nameEditText.getText().toString().trim();

            // With no listener registered, the tap does nothing.
            if (null != nameCompleteListener) {
                nameCompleteListener.onNameComplete(trueName);
            }
        }
    }

    public interface OnNameCompleteListener {
        void onNameComplete(String name);
    }
}
