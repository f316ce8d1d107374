/*
 * Changes the account's phone number in two stages, each run by its own instance of this activity.
 * In MODE_OLD_PHONE the action button verifies the current number with a code. On success it
 * starts a new instance in MODE_NEW_PHONE and finishes itself. The new-phone instance submits the
 * new number and code, sets TECaches.refreshUserInfo so other screens reload user data, and
 * finishes. The mode comes from the launching intent, and the action button stays disabled until a
 * code is typed.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.network.data.SimpleResultResponseData;
import com.aldaza.teacheredition.ui.BaseNavActivity;
import com.aldaza.teacheredition.ui.widget.PhoneCodeInputLayout;
import com.aldaza.teacheredition.utils.TECaches;

public class ChangePhoneNumberActivity extends BaseNavActivity {

    public static final int MODE_OLD_PHONE = 1;
    public static final int MODE_NEW_PHONE = 0;
    /**
     * Overwritten from the intent in onCreate. The click listener reads it at click time, so it is
     * set after the listener without harm.
     */
    private int mode = MODE_NEW_PHONE;

    private PhoneCodeInputLayout phoneCodeInputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_change_phone_number);
        setNavTitle(getString(R.string.phone));

        actionTextView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(actionTextView, View.VISIBLE);
        // Stays disabled until the code field holds non-blank text; see the watcher at the end of
        // onCreate.
        actionTextView.setEnabled(false);
        actionTextView.setTextColor(AppCompatResources.getColorStateList(this, R.color.selector_action_text));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mode == MODE_OLD_PHONE) {
                    // Verification uses getRealPhone, while the new-number step below uses
                    // getPhone.
                    Api.verifyCurrentMobile(phoneCodeInputLayout.getRealPhone(), phoneCodeInputLayout.getVCode()).execute(
                            new Response<SimpleResultResponseData>(SimpleResultResponseData.class) {
                                @Override
                                public void onSucceed(final SimpleResultResponseData response) {
                                    // Only a non-null, successful result moves on to the next
                                    // stage. Anything else is treated as a wrong code, and this
                                    // screen stays open.
                                    if (response != null && response.isSuccessful()) {
                                        Intent newPhoneIntent = new Intent(ChangePhoneNumberActivity.this, ChangePhoneNumberActivity.class);
                                        newPhoneIntent.putExtra("mode", MODE_NEW_PHONE);
                                        startActivity(newPhoneIntent);
                                        // Finishing here means Back from the new-number screen
                                        // returns to whatever opened this flow, not to the
                                        // verification step.
                                        finish();
                                    } else {
                                        showYellowToast(R.string.verify_code_wrong);
                                    }
                                }
                            }, ChangePhoneNumberActivity.this);
                } else if (mode == MODE_NEW_PHONE) {
                    Api.modifyMobile(phoneCodeInputLayout.getPhone(), phoneCodeInputLayout.getVCode()).execute(
                            new Response<ResponseData>(ResponseData.class) {
                                @Override
                                public void onSucceed(final ResponseData response) {
                                    // This path sets the shared refresh flag instead of calling
                                    // setResult, so callers must check TECaches rather than a
                                    // result code.
                                    TECaches.refreshUserInfo = true;
                                    finish();
                                }
                            }, ChangePhoneNumberActivity.this);
                }
            }
        });

        // Assigned after the click listener is attached. That works because no click can arrive
        // before onCreate returns.
        phoneCodeInputLayout = findViewById(R.id.phoneCodeLayout);

        String phone = getIntent().getStringExtra("phone");
        mode = getIntent().getIntExtra("mode", MODE_NEW_PHONE);
        // In the old-phone stage the known number is pre-filled only when the intent carried a
        // non-empty one.
        if (mode == MODE_OLD_PHONE) {
            if (!TextUtils.isEmpty(phone)) {
                phoneCodeInputLayout.setDefaultPhone(phone);
            }
            actionTextView.setText(R.string.next_step);
        } else {
            actionTextView.setText(R.string.done);
            phoneCodeInputLayout.getPhoneEditText().setHint(R.string.input_phone_new);
        }

        phoneCodeInputLayout.getvCodeEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                // Trimming means a code of only spaces keeps the button disabled.
                actionTextView.setEnabled(!TextUtils.isEmpty(name));
            }
        });
    }
}
