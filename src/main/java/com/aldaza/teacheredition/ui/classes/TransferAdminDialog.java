/*
 * Asks for confirmation before making another teacher the class admin, then performs the change.
 * The body is confirm_transfer_tip filled with the candidate's name, and onCreate recolors that
 * name with the primary color. On confirm it sets admin_id through Api.modifyClassInfo, then
 * refetches the class with Api.getClassInfo. It stores the result in TECaches.currentClassData and
 * returns RESULT_OK, which closes TransferAdminActivity.
 */
package com.aldaza.teacheredition.ui.classes;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.Nullable;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ClassInfoResponseData;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.widget.BaseAlertDialog;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.Locale;

public class TransferAdminDialog extends BaseAlertDialog {
    private String name;

    @Override
    public String getDialogTitle() {
        return getString(R.string.confirm_transfer);
    }

    @Override
    public String getDialogContent() {
        // This also fills the name field that onCreate uses for highlighting, so the content must
        // be requested before that highlighting code runs.
        name = getIntent().getStringExtra("name");

        return String.format(Locale.getDefault(), getString(R.string.confirm_transfer_tip), name);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the text the base onCreate placed in contentTextView, so this has to follow
        // super.onCreate.
        String content = contentTextView.getText().toString();

        // highlight the new admin's name in the dialog content
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));

        // lastIndexOf highlights the final occurrence. Example: content "Transfer to Li?" with
        // name "Li" gives start 12, and the span covers 12 to 14.
        int start = content.lastIndexOf(name);

        spannableString.setSpan(foregroundColorSpan, start, start + name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        contentTextView.setText(spannableString);
    }

    @Override
    public void onRightButtonClicked() {
        // Held in a local so the nested callback can reuse it for the refetch.
        String classId = getIntent().getStringExtra("class_id");

        Api.modifyClassInfo(classId, "admin_id", getIntent().getStringExtra("admin_id"))
                .execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData data) {
                        // The refetch starts only after the admin change succeeds, so the cached
                        // class reflects the new admin.
                        Api.getClassInfo(classId, null).execute(new Response<ClassInfoResponseData>(ClassInfoResponseData.class) {
                            @Override
                            public void onSucceed(ClassInfoResponseData data) {
                                // If the response carries no class data, the dialog stays open and
                                // no result is set.
                                if (data != null && data.getData() != null) {
                                    TECaches.currentClassData = data.getData();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }, TransferAdminDialog.this);
                    }
                }, this);
    }
}
