/*
 * Lets the user pick a school through SchoolLayout and saves the choice in one of two modes.
 * MODE_USER_INFO updates the user's open_school_id. MODE_CLASS_MANAGE updates the school of the
 * class named by the "class_id" extra and returns the new name. Both modes finish with RESULT_OK
 * only after the server call succeeds.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.login.AddSchoolActivity;
import com.aldaza.teacheredition.ui.widget.SchoolLayout;

public class ChangeSchoolActivity extends BaseNavActivity {

    public static final int MODE_USER_INFO = 0;
    public static final int MODE_CLASS_MANAGE = 1;
    /**
     * Read from the intent's "mode" extra; an unknown value makes onSchoolComplete do nothing.
     */
    private int mode = MODE_USER_INFO;

    private SchoolLayout schoolLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_change_school);
        setNavTitle(getString(R.string.school));

        schoolLayout = findViewById(R.id.schoolLayout);

        String school = getIntent().getStringExtra("school");
        mode = getIntent().getIntExtra("mode", MODE_USER_INFO);
        // Pre-fills the layout with the caller's "school" extra, which may be null when the caller
        // sends none.
        schoolLayout.setDefaultSchool(school);
        schoolLayout.setOnSchoolCompleteListener(new SchoolLayout.OnSchoolCompleteListener() {
            @Override
            public void onSchoolComplete(final String schoolId, final String schoolName) {
                if (mode == MODE_USER_INFO) {
                    Api.modifyUserInfo("open_school_id", schoolId).execute(new Response<ResponseData>(ResponseData.class) {
                        @Override
                        public void onSucceed(ResponseData response) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, ChangeSchoolActivity.this);
                } else if (mode == MODE_CLASS_MANAGE) {
                    // The class id is read from the intent when the school is completed, so the
                    // caller must have sent "class_id" in this mode.
                    Api.modifyClassInfo(getIntent().getStringExtra("class_id"), "open_school_id", schoolId).execute(
                            new Response<ResponseData>(ResponseData.class) {
                                @Override
                                public void onSucceed(ResponseData response) {
                                    Intent resultIntent = new Intent();
                                    // Only this mode returns data: the chosen school's name under
                                    // "new_school_name" for the class screen to display.
                                    resultIntent.putExtra("new_school_name", schoolName);
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                }
                            }, ChangeSchoolActivity.this);
                }
            }

            @Override
            public void onAddNewSchool() {
                // Opens the add-school screen without asking for a result, and this screen stays
                // open underneath.
                Intent intent = new Intent(ChangeSchoolActivity.this, AddSchoolActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(String message) {
                // Errors reported by SchoolLayout appear as a yellow toast, and the screen stays
                // open.
                showYellowToast(message);
            }
        });
    }
}
