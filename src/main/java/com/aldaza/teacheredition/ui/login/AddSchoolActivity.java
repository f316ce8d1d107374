/*
 * Form where the user types a school name and taps Done to submit it with Api.addSchool. A blank
 * name only raises a yellow prompt. On success a green toast appears and the screen finishes.
 */
package com.aldaza.teacheredition.ui.login;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;

public class AddSchoolActivity extends BaseNavActivity {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.part_input);
        setNavTitle(R.string.add_school);

        // The Done action sits in the inherited nav bar, and VdsAgent is told about the visibility
        // change.
        actionTextView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) actionTextView, View.VISIBLE);
        actionTextView.setText(R.string.done);
        actionTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                addSchool();
            }
        });

        editText = findViewById(R.id.editText);

        //设置最大输入长度为32个字符
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

    }

    private void addSchool() {
        // The name is trimmed first, so input made only of spaces counts as empty and no request
        // is sent.
        String schoolName = editText.getText().toString().trim();
        if (TextUtils.isEmpty(schoolName)) {
            showYellowToast(R.string.input_school);
            return;
        }
        Response<ResponseData> response = new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData responseData) {
                // The success callback may run off the UI thread, so the toast and finish() are
                // posted to it.
                AddSchoolActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGreenToast(R.string.add_ok);
                        finish();
                    }
                });
            }
        };
        Api.addSchool(schoolName).execute(response, this);
    }
}
