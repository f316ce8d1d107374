/*
 * Confirms and then performs the removal of one member from a class. The member, class id and
 * grade name come from saved state or the intent. The title is the entry label passed by the
 * action sheet, and the body is the confirm_move_out format filled with the member's name and the
 * grade name. On the right button it calls Api.removeFromClass; on success it sets
 * TECaches.moveOut and closes, and UserDetailActivity reads that flag in onResume to close itself
 * too.
 */
package com.aldaza.teacheredition.ui.classes;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.models.User;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.widget.BaseAlertDialog;
import com.aldaza.teacheredition.utils.TECaches;

import java.util.Locale;

public class MoveOutDialog extends BaseAlertDialog {

    private User user;
    private String classId;
    private String gradeName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Fields are loaded before super.onCreate, so user and gradeName are already set if the
        // base onCreate builds the title and content.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            classId = savedInstanceState.getString("class_id");
            gradeName = savedInstanceState.getString("grade_name");
        } else {
            user = (User) getIntent().getSerializableExtra("user");
            classId = getIntent().getStringExtra("class_id");
            gradeName = getIntent().getStringExtra("grade_name");
        }

        if (user == null) {
            finish();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("user", user);
        outState.putString("class_id", classId);
        outState.putString("grade_name", gradeName);
    }

    @Override
    public String getDialogContent() {
        // With no member the body is empty instead of formatting null fields.
        if (user == null) {
            return "";
        }

        return String.format(
                Locale.getDefault(),
                getString(R.string.confirm_move_out),
                user.getName(),
                gradeName);
    }

    @Override
    public String getDialogTitle() {
        // The title is read straight from the intent on every call, so it is not part of the saved
        // state.
        return getIntent().getStringExtra("title");
    }

    @Override
    public void onRightButtonClicked() {
        // Nothing is sent without a member. Only onSucceed is overridden, so after a failed
        // request the dialog stays open.
        if (user != null) {
            Api.removeFromClass(classId, user.getOpen_member_id())
                    .execute(new Response<ResponseData>(ResponseData.class) {
                        @Override
                        public void onSucceed(ResponseData data) {
                            // The flag is set before finishing so the detail screen underneath
                            // sees it when it resumes.
                            TECaches.moveOut = true;
                            finish();
                        }
                    }, MoveOutDialog.this);

        }
    }
}
