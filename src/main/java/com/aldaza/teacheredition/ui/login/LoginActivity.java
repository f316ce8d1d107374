/*
 * Runs the sign-in screen, where a phone number and a code are entered in phoneCodeInputLayout.
 * The agreement checkbox state is copied into that layout through setCheckAgreement, and login
 * only goes ahead when its checkValid passes. Sizes and margins are scaled from the display
 * against a 375 by 812 design. A soft-keyboard listener switches between two layouts: while the
 * keyboard is up, the header image and text are hidden and the form and agreement row are lifted.
 * A successful login opens either the main screen or the info screen, depending on whether the
 * returned user has a name, and phrases in the agreement text open the matching agreement page.
 */
package com.aldaza.teacheredition.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.orhanobut.hawk.Hawk;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.LoginResponseData;
import com.aldaza.teacheredition.ui.BaseActivity;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.widget.PhoneCodeInputLayout;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.SoftKeyBoardUtil;

public class LoginActivity extends BaseActivity {

    private ImageView loginManImageView;
    private TextView loginTopTextView;
    private PhoneCodeInputLayout phoneCodeInputLayout;
    private ConstraintLayout mainLayout;
    private LinearLayout agreeLayout;
    private CheckBox checkBox;
    private TextView agreeTextView;

    private TextView changeHostTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar();
        setContentView(R.layout.activity_login);
        fakeFullscreen(true);
        loginManImageView = findViewById(R.id.loginManImageView);
        FrameLayout.LayoutParams imageLayoutParams =
                (FrameLayout.LayoutParams) loginManImageView.getLayoutParams();
        // The portrait is square and is scaled to the screen width against a 375-wide design,
        // capped at 176dp. For example, on a 360px-wide display 176 * 360 / 375 = 168.96, which
        // truncates to 168; at density 3 the cap is 528px, so 168 is used.
        int imageWidth = Math.min((int) CommonUtils.dip2px(this, 176),
                (int) (176 * CommonUtils.getDisplayWidth() / 375.0f));
        imageLayoutParams.width = imageWidth;
        imageLayoutParams.height = imageWidth;
        loginManImageView.setLayoutParams(imageLayoutParams);

        loginTopTextView = findViewById(R.id.loginTopTextView);

        mainLayout = findViewById(R.id.mainLayout);
        // Starts in the keyboard-hidden position, where topMargin = 202/812 of the display height,
        // e.g. 404px on a 1624px-tall display. The keyboard listener later switches between 202
        // and 107.
        setMainLayoutOffset(202);

        phoneCodeInputLayout = findViewById(R.id.phoneCodeInputLayout);

        agreeLayout = findViewById(R.id.agreeLayout);
        checkBox = findViewById(R.id.checkBox);
        agreeTextView = findViewById(R.id.agreeTextView);
        addTipEvent();
        // The box is unchecked before its listener is attached, so no callback fires here. The
        // agreement flag is therefore pushed into the input layout explicitly, so that both start
        // as false.
        checkBox.setChecked(false);
        phoneCodeInputLayout.setCheckAgreement(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // Every toggle is mirrored into the input layout, so its agreement flag always
                // equals the checkbox.
                phoneCodeInputLayout.setCheckAgreement(isChecked);
            }
        });

        phoneCodeInputLayout.reset();

        TextView loginButton = findViewById(R.id.loginTextView);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                login();
            }
        });
        // When the keyboard shows, the header views become GONE so they take no space, and the
        // form moves up to 107/812 of the screen height. The agreement row's bottom margin becomes
        // the reported keyboard height plus 9dp, which keeps it just above the keyboard.
        SoftKeyBoardUtil.addOnSoftKeyBoardListener(this, new SoftKeyBoardUtil.OnSoftKeyBoardListener() {
            @Override
            public void keyBoardShow(int height) {
                loginManImageView.setVisibility(View.GONE);
                loginTopTextView.setVisibility(View.GONE);
                // VdsAgent calls report the change to the GrowingIO tracking SDK next to the real
                // setVisibility call.
                VdsAgent.onSetViewVisibility(loginTopTextView, View.GONE);
                setMainLayoutOffset(107);
                setAgreeLayoutOffset(height + CommonUtils.dip2px(LoginActivity.this, 9));
            }

            @Override
            public void keyBoardHide() {
                loginManImageView.setVisibility(View.VISIBLE);
                loginTopTextView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(loginTopTextView, View.VISIBLE);
                // Restores the 202 offset used in onCreate and puts the agreement row 50dp above
                // the bottom.
                setMainLayoutOffset(202);
                setAgreeLayoutOffset(CommonUtils.dip2px(LoginActivity.this, 50));
            }
        });
    }

    /**
     * top is in units of an 812-tall design, not pixels: the margin is top * displayHeight / 812,
     * truncated, so 107 on a 1624px display gives 214px. The params are set again with
     * setLayoutParams so that the new margin triggers a relayout.
     */
    private void setMainLayoutOffset(float top) {
        ConstraintLayout.LayoutParams mainLayoutParams = (ConstraintLayout.LayoutParams) mainLayout.getLayoutParams();
        mainLayoutParams.topMargin = (int) (top * CommonUtils.getDisplayHeight() / 812.0f);
        mainLayout.setLayoutParams(mainLayoutParams);
    }

    /**
     * Unlike setMainLayoutOffset, offset is already in pixels and is only truncated to int.
     */
    private void setAgreeLayoutOffset(float offset) {
        ConstraintLayout.LayoutParams agreeLayoutParams = (ConstraintLayout.LayoutParams) agreeLayout.getLayoutParams();
        agreeLayoutParams.bottomMargin = (int) offset;
        agreeLayout.setLayoutParams(agreeLayoutParams);
    }

    /**
     * Sticky immersive mode hides the navigation bar; a swipe brings it back for a while and it
     * then hides again. LAYOUT_STABLE keeps the content insets from changing when that happens.
     */
    private void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void initChangeHost() {
        changeHostTextView = findViewById(R.id.changeHostTextView);
        changeHostTextView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(changeHostTextView, View.VISIBLE);
        changeHostTextView.setText(Hawk.get(Constants.KEY_API_HOST, Api.getBaseUrl()));
        changeHostTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showChangeHostDialog();
            }
        });
    }

    private void showChangeHostDialog() {
        final String hostPro = getString(R.string.host_default);
        final String hostTest = getString(R.string.host_test);

        View changeHostView = LayoutInflater.from(this).inflate(R.layout.change_host, null, false);
        RadioGroup radioGroup = changeHostView.findViewById(R.id.change_host_radio_group);
        final EditText hostET = changeHostView.findViewById(R.id.change_host_edittext);
        String host = Hawk.get(Constants.KEY_API_HOST, Api.getBaseUrl());
        hostET.setText(host);
        hostET.setSelection(hostET.getText().toString().length());
        if (host.equals(hostPro)) {
            radioGroup.check(R.id.change_host_radio_pro);
        } else if (host.equals(hostTest)) {
            radioGroup.check(R.id.change_host_radio_test);
        } else {
            radioGroup.check(R.id.change_host_radio_custom);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {
                    case R.id.change_host_radio_custom:
                        hostET.setText("http://");
                        break;
                    case R.id.change_host_radio_pro:
                        hostET.setText(hostPro);
                        break;
                    case R.id.change_host_radio_test:
                        hostET.setText(hostTest);
                        break;
                    default:
                        break;
                }
                String originalHost = hostET.getText().toString();
                hostET.setSelection(originalHost.length());
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("服务器地址");
        builder.setView(changeHostView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                String originalHost = hostET.getText().toString();
                Api.setBaseUrl(originalHost);
                Hawk.put(Constants.KEY_API_HOST, originalHost);
                changeHostTextView.setText(originalHost);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.show();
        VdsAgent.showAlertDialogBuilder(builder, dialog);
    }

    /**
     * Returns silently when the input layout rejects its contents, so any message to the user
     * comes from checkValid. Otherwise a progress toast stays up until the response arrives, and
     * the request runs with this activity passed as the last argument to execute.
     */
    private void login() {
        if (!phoneCodeInputLayout.checkValid(this)) {
            return;
        }
        // checkValid passes only with the agreement ticked, so consent is recorded here.
        Hawk.put(Constants.KEY_AGREED, true);
        wjToast.showWithProgress(getString(R.string.loading));
        Api.login(phoneCodeInputLayout.getPhone(), phoneCodeInputLayout.getVCode())
                .execute(new Response<LoginResponseData>(LoginResponseData.class) {
                    @Override
                    public void onSucceed(LoginResponseData data) {
                        wjToast.dismiss();
                        // A null payload or a missing user only dismisses the toast, and the user
                        // stays on this screen.
                        if (data != null && data.getUser() != null) {
                            // 是否有姓名 true 进入主页 nullfalse 跳转入学信息页
                            if (data.getUser().getName() != null) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // User info is saved before MainActivity starts. This screen then
                                // finishes, so pressing back does not return to login.
                                CommonUtils.saveUserInfo(data.getUser());
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(LoginActivity.this, InfoActivity.class);
                                // With no name yet, only the phone number is stored under
                                // KEY_MOBILE for the info screen. This activity is not finished,
                                // so pressing back returns here.
                                Hawk.put(Constants.KEY_MOBILE, phoneCodeInputLayout.getPhone());
                                startActivity(intent);
                            }
                        }
                    }
                }, this);
    }

    /**
     * Turns the three agreement phrases inside the agreement text into tappable grey spans tagged
     * 0, 1 and 2. Each phrase is found with indexOf, so only its first occurrence is linked, and a
     * phrase missing from the text is simply not linked. endIndex is computed before the -1 check
     * but is only used when the phrase was found.
     */
    private void addTipEvent() {
        String agreement = agreeTextView.getText().toString();
        SpannableString ss = new SpannableString(agreement);
        String servicePart = getString(R.string.service_part);
        String protocolPart = getString(R.string.protocol_part);
        String childrenPart = getString(R.string.children_part);
        int startIndex = agreement.indexOf(servicePart);
        int endIndex = startIndex + servicePart.length();
        if (startIndex != -1) {
            ss.setSpan(new AgreementClickableSpan(getResources().getColor(R.color.colorGrey), AgreementWebViewActivity.TYPE_SERVICE), startIndex, endIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        startIndex = agreement.indexOf(protocolPart);
        endIndex = startIndex + protocolPart.length();
        if (startIndex != -1) {
            ss.setSpan(new AgreementClickableSpan(getResources().getColor(R.color.colorGrey), AgreementWebViewActivity.TYPE_PRIVACY), startIndex, endIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        startIndex = agreement.indexOf(childrenPart);
        endIndex = startIndex + childrenPart.length();
        if (startIndex != -1) {
            ss.setSpan(new AgreementClickableSpan(getResources().getColor(R.color.colorGrey), AgreementWebViewActivity.TYPE_CHILDREN_PROTECT), startIndex, endIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Without LinkMovementMethod the ClickableSpans would get no taps. The transparent
        // highlight stops a tapped span from being painted with a selection colour.
        agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreeTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreeTextView.setText(ss);
    }

    /**
     * Span for one agreement phrase: it is drawn in the given colour without an underline. When
     * tapped, it opens AgreementWebViewActivity with its type in the "type" extra: 0 for service,
     * 1 for protocol and 2 for children, as set in addTipEvent.
     */
    class AgreementClickableSpan extends ClickableSpan{

        private int color;
        private int type;
        public AgreementClickableSpan(int color, int type) {
            this.color = color;
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
            Intent intent = new Intent(LoginActivity.this, AgreementWebViewActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

}
