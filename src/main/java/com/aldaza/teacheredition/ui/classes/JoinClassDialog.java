/*
 * Asks the user to confirm joining a class, then sends the join request. getDialogContent reads
 * the grade name from the intent and formats the message. onCreate then colours the grade name
 * inside that message. The right button calls Api.joinClass; on success it opens
 * JoinClassOkActivity, sets TECaches.refreshJoinClass and closes the dialog.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.JoinResultResponseData;
import com.aldaza.teacheredition.ui.widget.BaseAlertDialog;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.Locale;

public class JoinClassDialog extends BaseAlertDialog {

    private String openClassId;
    private String gradeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openClassId = getIntent().getStringExtra("class_id");

        String content = contentTextView.getText().toString();
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        // Highlighting assumes the grade name starts right after the first space: for content
        // "Join Grade3 ?" and grade "Grade3", start is 4 + 1 = 5 and end is 5 + 6 = 11. With no
        // space at all, indexOf returns -1 and start becomes 0.
        int start = content.indexOf(" ") + 1;
        // gradeName is assigned only in getDialogContent, so that method must already have run
        // when this line executes.
        int end = start + gradeName.length();
        spannableString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        contentTextView.setText(spannableString);
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.confirm_join_class);
    }

    @Override
    public String getDialogContent() {
        gradeName = getIntent().getStringExtra("grade_name");
        return String.format(Locale.getDefault(), getString(R.string.confirm_join_class_message), gradeName);
    }

    @Override
    public void onRightButtonClicked() {
        // Reads the id from the intent again instead of relying on the value stored in onCreate.
        openClassId = getIntent().getStringExtra("class_id");
        Api.joinClass(openClassId).execute(new Response<JoinResultResponseData>(JoinResultResponseData.class) {
            @Override
            public void onSucceed(JoinResultResponseData obj) {
                Intent intent = new Intent(JoinClassDialog.this, JoinClassOkActivity.class);
                intent.putExtra("grade_name", gradeName);
                startActivity(intent);

                TECaches.refreshJoinClass = true;
                finish();
            }
        }, this);
    }
}
