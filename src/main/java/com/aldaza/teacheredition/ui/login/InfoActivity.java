/*
 * Registration wizard that fills one User across several steps and then registers it. Each step is
 * a view shown inside parentLayout: role choice, then name, then (in the teacher app) school and
 * subjects. Every show*UI call removes the current top view and pushes the new one onto viewStack,
 * so back steps return through the stack. A name is checked locally and then by the server before
 * the wizard moves on. goMain registers the user, saves the returned user info and opens
 * MainActivity on a tab chosen by app type.
 */
package com.aldaza.teacheredition.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.LoginResponseData;
import com.aldaza.teacheredition.network.data.SimpleResultResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.widget.NameLayout;
import com.aldaza.teacheredition.ui.widget.SchoolLayout;
import com.aldaza.teacheredition.ui.widget.SubjectChooseLayout;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends BaseNavActivity implements View.OnClickListener {

    private LinearLayout parentLayout;
    //记录添加的布局，方便返回时，移除上一个布局
    private final List<View> viewStack = new ArrayList<>();
    /**
     * Shared by all steps; it collects mobile, source, role, name, school id and subject ids
     * before Api.register sends it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_info);
        parentLayout = findViewById(R.id.parentLayout);
        user = new User();
        // The mobile number is read from Hawk under KEY_MOBILE, and source is always 1 for users
        // registered here.
        String mobile = Hawk.get(Constants.KEY_MOBILE);
        user.setMobile(mobile);
        user.setSource(1);
        showWhoUI();
    }

    /**
     * Only removes the top view from the layout and leaves it in viewStack, so backToLastView can
     * later add it back. With an empty stack it does nothing. Example: after who then name, the
     * stack is [who, name] and only name is on screen.
     */
    private void clearCustomView() {
        if (viewStack.size() > 0) {
            View groupView = viewStack.get(viewStack.size() - 1);
            parentLayout.removeView(groupView);
        }
    }

    private void showWhoUI() {
        clearCustomView();
        View whoView = LayoutInflater.from(this).inflate(R.layout.part_who, parentLayout, false);
        TextView teacherTextView = whoView.findViewById(R.id.teacherTextView);
        TextView studentTextView = whoView.findViewById(R.id.studentTextView);
        teacherTextView.setOnClickListener(this);
        studentTextView.setOnClickListener(this);
        parentLayout.addView(whoView);
        viewStack.add(whoView);
    }

    private void showNameUI() {
        clearCustomView();
        // NameLayout is built in code rather than inflated, so it is added without layout params.
        final NameLayout nameLayout = new NameLayout(this);
        nameLayout.setNameCompleteListener(new NameLayout.OnNameCompleteListener() {
            @Override
            public void onNameComplete(final String name) {
                // An empty name only prompts. A name that fails CommonUtils.isLegalName gets the
                // format error without a request. Only a locally legal name goes to the server
                // check.
                if (TextUtils.isEmpty(name)) {
                    showYellowToast(R.string.input_real_name);
                } else if (CommonUtils.isLegalName(name)) {
                    Response<SimpleResultResponseData> response = new Response<SimpleResultResponseData>(SimpleResultResponseData.class) {
                        @Override
                        public void onSucceed(SimpleResultResponseData simpleResultResponseData) {
                            // A null reply, or one not marked successful, is treated like a local
                            // format error, and the wizard stays on the name step.
                            if (simpleResultResponseData != null && simpleResultResponseData.isSuccessful()) {
                                user.setName(name);
                                // The teacher app goes on to choose a school; any other build
                                // registers straight after the name.
                                if (CommonUtils.isTeacherApp()) {
                                    showSchoolUI();
                                } else {
                                    goMain();
                                }
                            } else {
                                showYellowToast(R.string.tip_format_error);
                            }
                        }
                    };
                    Api.checkTextValid(name).execute(response, InfoActivity.this);
                } else {
                    showYellowToast(R.string.tip_format_error);
                }

            }
        });
        parentLayout.addView(nameLayout);
        viewStack.add(nameLayout);
    }

    private void showWhoWrongUI() {
        clearCustomView();
        View whoWrongView = LayoutInflater.from(this).inflate(R.layout.part_who_wrong, parentLayout, false);
        TextView goTextView = whoWrongView.findViewById(R.id.goTextView);
        goTextView.setOnClickListener(this);
        parentLayout.addView(whoWrongView);
        viewStack.add(whoWrongView);
    }


    private void showSchoolUI() {
        clearCustomView();
        View schoolView = LayoutInflater.from(this).inflate(R.layout.part_school, parentLayout, false);
        SchoolLayout schoolLayout = schoolView.findViewById(R.id.schoolLayout);
        schoolLayout.setOnSchoolCompleteListener(new SchoolLayout.OnSchoolCompleteListener() {
            @Override
            public void onSchoolComplete(String schoolId, String schoolName) {
                // The chosen school id is stored before moving on. onAddNewSchool opens
                // AddSchoolActivity and leaves this step showing.
                user.setOpen_school_id(schoolId);
                showSubjectUI();
            }

            @Override
            public void onAddNewSchool() {
                Intent intent = new Intent(InfoActivity.this, AddSchoolActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(String errorMsg) {
                showYellowToast(errorMsg);
            }
        });
        parentLayout.addView(schoolView);
        viewStack.add(schoolView);
    }

    private void showSubjectUI() {
        clearCustomView();
        View subjectView = LayoutInflater.from(this).inflate(R.layout.part_subject, parentLayout, false);
        final TextView doneTextView = subjectView.findViewById(R.id.doneTextView);
        doneTextView.setOnClickListener(this);
        SubjectChooseLayout subjectChooseLayout = subjectView.findViewById(R.id.subjectChooseLayout);
        subjectChooseLayout.setChosenListener(new SubjectChooseLayout.OnSubjectChosenListener() {
            @Override
            public void onSubjectChosenChanged(List<String> chosenSubjectList) {
                // Done is visible while at least one subject is chosen and hidden for a null or
                // empty list; the ids joined with "," are stored on every change.
                if (chosenSubjectList != null && chosenSubjectList.size() > 0) {
                    doneTextView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) doneTextView, View.VISIBLE);
                } else {
                    doneTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) doneTextView, View.GONE);
                }
                String ids = CommonUtils.list2String(chosenSubjectList, ",");
                user.setOpen_subject_id(ids);

            }

            @Override
            public void onChooseNone() {
                // Choosing no subject clears the subject ids and registers at once, without Done.
                user.setOpen_subject_id("");
                goMain();
            }

            @Override
            public void onError(String errorMsg) {
                showYellowToast(errorMsg);
            }
        });
        parentLayout.addView(subjectView);
        viewStack.add(subjectView);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Role 1 is teacher and role 2 is student, and each is taken only when it matches the
        // running app. A mismatch shows the wrong-role page, whose button opens an install page in
        // the browser.
        if (id == R.id.teacherTextView) {
            if (CommonUtils.isTeacherApp()) {
                user.setRole(1);
                showNameUI();
            } else {
                showWhoWrongUI();
            }
        } else if (id == R.id.studentTextView) {
            if (CommonUtils.isStudentApp()) {
                user.setRole(2);
                showNameUI();
            } else {
                showWhoWrongUI();
            }
        } else if (id == R.id.goTextView) {
            CommonUtils.openBrowser(this, "https://download.example/app/install.html?id=campus&appid=student&client=android");
        } else if (id == R.id.doneTextView) {
            goMain();
        }
    }

    private void goMain() {
        Response<LoginResponseData> response = new Response<LoginResponseData>(LoginResponseData.class) {
            @Override
            public void onSucceed(LoginResponseData responseData) {
                // Navigation happens only when the reply has a user: the student app opens tab 1,
                // any other build opens tab 2, and finish() keeps back from returning to the
                // wizard. Otherwise the screen stays as it is.
                if (responseData != null && responseData.getUser() != null) {
                    CommonUtils.saveUserInfo(responseData.getUser());
                    Intent intent = new Intent(InfoActivity.this, MainActivity.class);
                    if (CommonUtils.isStudentApp()) {
                        intent.putExtra("select_index", 1);
                    } else {
                        intent.putExtra("select_index", 2);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        };
        Api.register(user).execute(response, this);
    }


    /**
     * The nav-bar back only leaves the screen when backToLastView finds no earlier step to return
     * to.
     */
    @Override
    public void onBackButtonClicked() {
        if (backToLastView()) {
            super.onBackButtonClicked();
        }
    }

    /**
     * Returns false after stepping back and true at the first step. Example: with [who, name], the
     * name view is removed, who is added back (clearCustomView had removed it), and the stack
     * becomes [who].
     */
    private boolean backToLastView() {
        if (viewStack.size() > 1) {
            View groupView = viewStack.get(viewStack.size() - 1);
            parentLayout.removeView(groupView);
            groupView = viewStack.get(viewStack.size() - 2);
            parentLayout.addView(groupView);
            viewStack.remove(viewStack.size() - 1);
            return false;
        }
        return true;
    }

    /*
    onBackPressed方法与onBackButtonClicked方法一起实现返回键的监听
     */
    @Override
    public void onBackPressed() {
        // The hardware back key uses the same rule as the nav-bar back button.
        if (backToLastView()) {
            super.onBackPressed();
        }
    }
}
