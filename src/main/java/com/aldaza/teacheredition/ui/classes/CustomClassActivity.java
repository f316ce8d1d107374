/*
 * Asks for a custom class number for one grade and returns it to the caller as the
 * "custom_class_number" extra with RESULT_OK. The caller passes the grade's existing ClassItem
 * list as "exist_classes". addClass rejects numbers outside 21 to 99 and numbers already in that
 * list, showing a yellow toast and staying open in either case.
 */
package com.aldaza.teacheredition.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassItem;
import com.aldaza.teacheredition.ui.BaseNavActivity;

import java.util.List;

public class CustomClassActivity extends BaseNavActivity {

    private EditText editText;

    private List<ClassItem> existClassList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.part_input);
        setNavTitle(R.string.input_class);

        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setText(R.string.done);
        // Done starts disabled; the text watcher enables it only while the trimmed input is
        // non-empty, so addClass is never reached with empty text.
        actionTextView.setEnabled(false);
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addClass();
            }
        });

        editText = findViewById(R.id.editText);
        editText.setHint(R.string.hint_create_class);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A numeric keyboard and a two-character limit cap the input at 99; addClass enforces the
        // lower bound of 21, above the default classes 1 to 20.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = editText.getText().toString().trim();
                if (text.length() > 0) {
                    actionTextView.setEnabled(true);
                } else {
                    actionTextView.setEnabled(false);
                }
            }
        });

        // Null when no list was passed, in which case addClass skips the duplicate check.
        existClassList = (List<ClassItem>) getIntent().getSerializableExtra("exist_classes");
    }

    private void addClass() {
        int classNumber = Integer.parseInt(editText.getText().toString().trim());
        if (classNumber < 21 || classNumber > 99) {
            showYellowToast(R.string.hint_create_class);
        } else {
            if (existClassList != null) {
                // Compares class numbers only. Example: with custom classes 25 and 40 already
                // present, entering 25 shows the duplicate toast and returns without a result.
                for (int i = 0; i < existClassList.size(); i++) {
                    if (existClassList.get(i).getClassNumber() == classNumber) {
                        showYellowToast(R.string.wrong_number_exist);
                        return;
                    }
                }
            }

            Intent intent = new Intent();
            intent.putExtra("custom_class_number", classNumber);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }
}
