/*
 * Edits the user's subjects. It pre-checks the subjects passed in the "subjects" extra and, on
 * Done, sends the chosen ids joined by commas as open_subject_id. A successful save finishes with
 * RESULT_OK.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.Subject;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.widget.SubjectChooseLayout;
import com.aldaza.teacheredition.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeSubjectActivity extends BaseNavActivity {

    private SubjectChooseLayout chooseLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_change_subject);
        setNavTitle(getString(R.string.subject));

        actionTextView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(actionTextView, View.VISIBLE);
        actionTextView.setText(R.string.done);
        actionTextView.setTextColor(AppCompatResources.getColorStateList(this, R.color.selector_action_text));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The chosen ids are joined with list2String using a "," separator and sent as a
                // single field. The screen closes only if the request succeeds.
                Api.modifyUserInfo("open_subject_id", CommonUtils.list2String(chooseLayout.getChosenList(), ",")).execute(
                        new Response<ResponseData>(ResponseData.class) {
                            @Override
                            public void onSucceed(ResponseData response) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, ChangeSubjectActivity.this);
            }
        });

        chooseLayout = findViewById(R.id.subjectChooseLayout);
        // Hides the layout's "none" option, so this screen offers only real subjects.
        chooseLayout.hideNoneLayout();

        // The extra is cast without a check; the caller must send a serializable List of Subject.
        List<Subject> subjects = (List<Subject>) getIntent().getSerializableExtra("subjects");
        // A null or empty list leaves the layout's default selection in place.
        if (subjects != null && subjects.size() > 0) {
            List<String> subjectIds = new ArrayList<>();
            for (Subject subject : subjects) {
                subjectIds.add(subject.getOpen_subject_id());
            }
            chooseLayout.setChosenList(subjectIds);
        }
    }
}
