/*
 * Edits a class's name, prefilled from the "name" extra and limited to 20 characters. On done, an
 * empty trimmed name shows a toast, an unchanged name just closes the screen, and any other name
 * is sent through Api.modifyClassInfo for the "class_id" extra. On success the new name goes back
 * to the caller as "new_class_name" with RESULT_OK.
 */
package com.aldaza.teacheredition.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;

public class EditClassNameActivity extends BaseNavActivity {

    private EditText editText;

    private String originName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.part_input);
        setNavTitle(R.string.class_name);

        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setText(R.string.done);
        actionTextView.setTextColor(AppCompatResources.getColorStateList(this, R.color.selector_action_text));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editName();
            }
        });

        editText = findViewById(R.id.editText);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        originName = getIntent().getStringExtra("name");
        editText.setText(originName);
        // Puts the cursor after the prefilled name.
        editText.setSelection(editText.getText().length());
    }

    private void editName() {
        // Trimmed before both the empty check and the comparison, so a name that differs only by
        // surrounding spaces counts as unchanged and makes no request.
        String className = editText.getText().toString().trim();
        if (TextUtils.isEmpty(className)) {
            showYellowToast(R.string.input_class_name);
        } else {
            if (className.equals(originName)) {
                finish();
            } else {
                String openClassId = getIntent().getStringExtra("class_id");
                Api.modifyClassInfo(openClassId, "class_name", className).execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData response) {
                        // runOnUiThread runs the toast, the result and finish on the main thread,
                        // whichever thread onSucceed is called on; the caller receives the trimmed
                        // name.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showGreenToast(R.string.add_ok);
                                Intent intent = new Intent();
                                intent.putExtra("new_class_name", className);
                                setResult(Activity.RESULT_OK, intent);

                                finish();
                            }
                        });
                    }
                }, this);
            }
        }
    }
}
