/*
 * Bottom dialog for picking the user's gender: 1 for the boy row and 2 for the girl row. The
 * student app swaps in student images. Tapping the value already set does nothing, while any other
 * tap sends it to the server and closes the dialog with RESULT_OK.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseBottomDialog;
import com.aldaza.teacheredition.utils.CommonUtils;

public class ChangeGenderDialog extends BaseBottomDialog implements View.OnClickListener {

    private int gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialogContent(R.layout.part_gender);
        setDialogTitle(getString(R.string.gender));

        if (CommonUtils.isStudentApp()) {
            ImageView boyImageView = findViewById(R.id.boyImageView);
            boyImageView.setImageResource(R.drawable.student_male);
            ImageView girlImageView = findViewById(R.id.girlImageView);
            girlImageView.setImageResource(R.drawable.student_female);
        }

        View boyLayout = findViewById(R.id.boyLayout);
        boyLayout.setOnClickListener(this);
        View girlLayout = findViewById(R.id.girlLayout);
        girlLayout.setOnClickListener(this);

        // Defaults to -1 when the caller sends no "gender", so either row then triggers a request.
        gender = getIntent().getIntExtra("gender", -1);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.boyLayout) {
            // Tapping the current value sends no request, and the dialog stays open.
            if (gender != 1) {
                changeGender(1);
            }
        } else if (v.getId() == R.id.girlLayout) {
            if (gender != 2) {
                changeGender(2);
            }
        }
    }

    /**
     * The parameter shadows the field, and the field is never updated. Only a successful response
     * closes the dialog; on failure it stays open.
     */
    private void changeGender(int gender) {
        Api.modifyUserInfo("gender", gender).execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData response) {
                setResult(RESULT_OK);
                finish();
            }
        }, this);
    }

}
