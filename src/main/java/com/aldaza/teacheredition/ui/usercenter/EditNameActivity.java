/*
 * Lets the user enter one line of text, whose meaning depends on the "type" extra: their own name,
 * a class member's name, a class member's note, or a new student's name. onCreate reads the extras
 * and sets the hint and length limit. The Done action calls editName, which validates the text and
 * picks one of three network calls. Each successful call sets RESULT_OK and closes the screen. The
 * two class-member types and the add-student type also return a value in the result intent.
 */
package com.aldaza.teacheredition.ui.usercenter;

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
import com.aldaza.teacheredition.network.data.LoginResponseData;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.utils.CommonUtils;

/**
 * 修改名字(type=0),班级成员名字(type=1),班级成员备注(type=2)
 * 输入学生名字用于添加学生(type=3)
 */
public class EditNameActivity extends BaseNavActivity {
    /**
     * Values of the "type" extra; they select the hint, the length limit, the validation and the
     * request sent.
     */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_NAME_FOR_CLASS = 1;
    public static final int TYPE_NOTE_FOR_CLASS = 2;
    public static final int TYPE_NAME_FOR_ADD_STUDENT = 3;

    private EditText editText;

    /**
     * Starting text from the "name" extra, kept so an unchanged value can close the screen without
     * a request.
     */
    private String originName;
    private int type = TYPE_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.part_input);
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            setNavTitle(R.string.name);
        } else {
            setNavTitle(title);
        }
        // The field's initial TYPE_NAME is passed as the default, so a missing "type" extra means
        // editing the user's own name.
        type = getIntent().getIntExtra("type", type);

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
        // Notes may be 20 characters and every other type 10. The filter stops typing or pasting
        // beyond the limit.
        int maxLength = 10;
        if (type == TYPE_NOTE_FOR_CLASS) {
            maxLength = 20;
            editText.setHint(R.string.input_note);
        } else if (type == TYPE_NAME_FOR_ADD_STUDENT) {
            editText.setHint(R.string.add_student_tip);
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        originName = getIntent().getStringExtra("name");
        if (originName != null) {
            editText.setText(originName);
            // Places the cursor after the prefilled text so the user can append or delete from the
            // end.
            editText.setSelection(editText.getText().length());
        }
    }

    private void editName() {
        // Trimming means input of only spaces counts as empty and gets the type-specific toast
        // below.
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            if (type == TYPE_NAME_FOR_CLASS) {
                showYellowToast(R.string.input_name);
            } else if (type == TYPE_NOTE_FOR_CLASS) {
                showYellowToast(R.string.input_note);
            } else if (type == TYPE_NAME_FOR_ADD_STUDENT) {
                showYellowToast(R.string.add_student_tip);
            } else {
                showYellowToast(R.string.input_real_name);
            }
            return;
        }
        // Notes skip the name-format check; the other three types must pass
        // CommonUtils.isLegalName.
        if ((type == TYPE_NAME
                || type == TYPE_NAME_FOR_CLASS
                || type == TYPE_NAME_FOR_ADD_STUDENT)
                && !CommonUtils.isLegalName(name)) {
            showYellowToast(R.string.tip_format_error);
            return;
        }
        // After trimming, input "  Li " equals an original "Li", so the screen finishes without
        // setting a result and the caller sees the default cancel.
        if (name.equals(originName)) {
            finish();
        } else {
            if (type == TYPE_NAME) {
                modifyUser(name);
            } else if (type == TYPE_NAME_FOR_CLASS) {
                modifyClassUser("name", name);
            } else if (type == TYPE_NOTE_FOR_CLASS) {
                modifyClassUser("note", name);
            } else if (type == TYPE_NAME_FOR_ADD_STUDENT) {
                addUser(name);
            }
        }
    }

    /**
     * 修改个人资料
     *
     * @param name 新的名字
     */
    private void modifyUser(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The request sends the field key "name" with the new value; only the success callback is
        // handled here.
        Api.modifyUserInfo("name", name).execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(final ResponseData data) {
                // The toast, result and finish are run on the UI thread because they touch views
                // and the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGreenToast(R.string.add_ok);
                        // The own-name case returns no data, so the caller must reload the value
                        // itself.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }, this);
    }

    /**
     * 修改班级成员信息
     * @param type name,note
     * @param name 新的值
     */
    private void modifyClassUser(String type, final String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // Both "class_id" and "member_id" extras are required; if either is empty, the method
        // returns silently and the screen stays open.
        String classId = getIntent().getStringExtra("class_id");
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        String memberId = getIntent().getStringExtra("member_id");
        if (TextUtils.isEmpty(memberId)) {
            return;
        }
        Api.modifyClassMember(classId, memberId, type, name).execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(final ResponseData data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGreenToast(R.string.add_ok);

                        Intent intent = new Intent();
                        // The caller gets the saved text under "new_value" so it can update its
                        // list without reloading.
                        intent.putExtra("new_value", name);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }, this);
    }

    /**
     * 给班级添加成员
     *
     * @param name 学生名字
     */
    private void addUser(final String name) {
        Api.addStudent(name).execute(new Response<LoginResponseData>(LoginResponseData.class) {
            @Override
            public void onSucceed(final LoginResponseData data) {
                // The result is set only when the response carries a user; it passes that user's
                // open member id under "member_id". With no user, the screen stays open. Unlike
                // the other two calls, this one shows no toast and does not post to the UI thread.
                if (data != null && data.getUser() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("member_id", data.getUser().getOpen_member_id());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, this);
    }
}
