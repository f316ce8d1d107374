/*
 * Lets the user type a class number and search for matching classes. The nav bar's action button
 * stays disabled until the field holds non-blank text. Tapping it runs findClass, which calls
 * Api.searchClass and, when classes come back, opens FindClassActivity with the trimmed number and
 * the result list. A help link opens a web page in CommonWebActivity.
 */
package com.aldaza.teacheredition.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ClassListResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.CommonWebActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索班级
 */
public class JoinClassActivity extends BaseNavActivity {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.part_join_class);

        setNavTitle(R.string.join_class);

        actionTextView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(actionTextView, View.VISIBLE);
        actionTextView.setText(R.string.search_class_action);
        // Starts disabled because the field is empty at first; afterTextChanged below keeps the
        // button's state in step with the text.
        actionTextView.setEnabled(false);
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                findClass();
            }
        });

        editText = findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means input made only of spaces still counts as empty, so a search can
                // never start on blank input.
                if(editText.getText().toString().trim().length() > 0){
                    actionTextView.setEnabled(true);
                }else{
                    actionTextView.setEnabled(false);
                }
            }
        });

        TextView howTextView = findViewById(R.id.howTextView);
        howTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // CommonWebActivity receives the page address and the localized help title as
                // extras.
                Intent intent = new Intent(JoinClassActivity.this, CommonWebActivity.class);
                intent.putExtra("url", "https://support.qq.com/products/488513/faqs-more?id=134306");
                intent.putExtra("title", getString(R.string.help));
                startActivity(intent);
            }
        });
    }

    private void findClass(){
        // The same trimmed value is sent to the search and passed on as search_number, so both
        // screens see identical input; final lets the callback capture it.
        final String searchNumber = editText.getText().toString().trim();
        Api.searchClass(searchNumber).execute(new Response<ClassListResponseData>(ClassListResponseData.class) {
            @Override
            public void onSucceed(ClassListResponseData obj) {
                // A null response or a null list ends here without any message; only a present but
                // empty list reports a wrong class number.
                if(obj != null && obj.getClassDataList() != null) {
                    List<ClassData> classDataList = obj.getClassDataList();
                    if (classDataList != null && classDataList.size() != 0) {
                        Intent intent = new Intent(JoinClassActivity.this, FindClassActivity.class);
                        intent.putExtra("search_number", searchNumber);
                        // The cast requires the list returned by the response to implement
                        // Serializable at runtime.
                        intent.putExtra("class_list", (Serializable) classDataList);
                        startActivity(intent);
                    } else {
                        showYellowToast(R.string.wrong_class_number);
                    }
                }
            }
        }, this);
    }
}
