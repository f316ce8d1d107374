package com.aldaza.teacheredition.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.network.Api;
import com.aldaza.teacheredition.network.AppError;
import com.aldaza.teacheredition.network.Response;
import com.aldaza.teacheredition.network.data.ResponseData;
import com.aldaza.teacheredition.utils.CommonUtils;

/**
 * Builds a form for a phone number and a verification code. The phone field groups digits 3-4-4 as
 * they are typed, and getPhone strips the spaces again; a number given to setDefaultPhone is kept
 * in realPhone and returned instead of the field's text. The send button checks the number,
 * requests a code through Api.sendVCode, then starts a 60 second countdown held in timer. While
 * timer is non-null, send clicks do nothing and the text watcher leaves the button's enabled state
 * alone. checkValid gates use of the entered values, and reset returns the form to its empty
 * state.
 */
public class PhoneCodeInputLayout extends LinearLayout implements View.OnFocusChangeListener {
    private EditText phoneEditText;
    private EditText vCodeEditText;
    private TextView sendVCodeTextView;
    /**
     * Non-null exactly while a countdown runs; it is the lock that blocks a second code request.
     */
    private CountDownTimer timer;
    private WJToast wjToast;
    private LinearLayout vCodeLayout;
    private TextView tv_ok;
    private LinearLayout phoneEditL;
    private ImageView ic_del;
    /**
     * The host must set this true once the agreement is accepted, or checkValid always fails.
     */
    private boolean checkAgreement = false;

    public void setCheckAgreement(boolean checkAgreement) {
        this.checkAgreement = checkAgreement;
    }

    public PhoneCodeInputLayout(Context context) {
        super(context);

        init(context, null);
    }

    public PhoneCodeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public PhoneCodeInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The cast needs an Activity context; inflating this view with any other context throws
        // ClassCastException.
        wjToast = new WJToast((Activity) getContext());

        LayoutInflater.from(context).inflate(R.layout.layout_phone_code_input, this);

        phoneEditText = findViewById(R.id.phoneEditText);
        vCodeEditText = findViewById(R.id.vCodeEditText);
        vCodeLayout = findViewById(R.id.vCodeLayout);
        tv_ok = findViewById(R.id.tv_ok);
        phoneEditL = findViewById(R.id.phoneEditL);
        ic_del = findViewById(R.id.ic_del);
        sendVCodeTextView = findViewById(R.id.sendVCodeTextView);
        sendVCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clicks during a running countdown are ignored.
                if (null == timer) {
                    final String phoneNumber = getPhone();

                    if (TextUtils.isEmpty(phoneNumber)) {
                        wjToast.showWithIcon(context.getString(R.string.tip_phone_empty), R.drawable.status_alert);

                        return;
                    }

                    if (!CommonUtils.isPhoneNumber(phoneNumber)) {
                        wjToast.showWithIcon(context.getString(R.string.tip_phone_format_error), R.drawable.status_alert);

                        return;
                    }

                    wjToast.showWithProgress();
                    // Disabled while the request runs, so a second tap sends no second code.
                    sendVCodeTextView.setEnabled(false);

                    // The countdown starts only on success; on error timer stays null, so the user
                    // can tap again at once.
                    Api.sendVCode(phoneNumber, 1).execute(new Response<ResponseData>(ResponseData.class) {
                        @Override
                        public void onSucceed(ResponseData data) {
                            wjToast.showWithIcon(getContext().getString(R.string.verify_code_send), R.drawable.status_ok);

                            // 60000 ms in 1000 ms steps; onTick shows whole seconds left, e.g.
                            // 59000 ms remaining gives 59.
                            timer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    sendVCodeTextView.setText(String.format(getResources().getString(R.string.resend_v_code_ph), millisUntilFinished / 1000));
                                }

                                @Override
                                public void onFinish() {
                                    sendVCodeTextView.setText(R.string.resend_v_code);
                                    // Clearing timer lets the next click and the text watcher act
                                    // again; the button is re-enabled only if the field has text.
                                    timer = null;
                                    sendVCodeTextView.setEnabled(!TextUtils.isEmpty(phoneEditText.getText().toString()));
                                }
                            };

                            sendVCodeTextView.setEnabled(false);
                            timer.start();
                        }

                        @Override
                        public void onError(Activity activity, AppError e) {
                            wjToast.showWithIcon(e.getMsg(), R.drawable.status_alert);
                            sendVCodeTextView.setEnabled(true);
                        }
                    }, null);
                }
            }
        });

        phoneEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_phone, 0, 0, 0);

        phoneEditText.setPadding(((int) CommonUtils.dip2px(getContext(), 8)), 0, 0, 0);

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // Worked example: typing the fourth digit of 1381 gives "138 1", with the space
                // inserted at index 3; the ninth character gets a space at index 8, so 13812345678
                // shows as "138 1234 5678". Each setText re-enters this watcher, which finds the
                // spaces in place and changes nothing more.
                if (s.length() > 3) {
                    StringBuilder builder = new StringBuilder(s);
                    if (builder.charAt(3) != ' ') {
                        builder.insert(3, ' ');

                        phoneEditText.setText(builder);
                        phoneEditText.setSelection(phoneEditText.getText().length());
                    }

                    if (builder.length() > 8 && builder.charAt(8) != ' ') {
                        builder.insert(8, ' ');

                        phoneEditText.setText(builder);
                        phoneEditText.setSelection(phoneEditText.getText().length());
                    }

                    // When a deletion leaves a trailing space, e.g. "138 ", the text is trimmed to
                    // "138".
                    if (builder.charAt(builder.length() - 1) == ' ') {
                        phoneEditText.setText(builder.toString().trim());
                        phoneEditText.setSelection(phoneEditText.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getPhone returns realPhone when one is set, so with a default phone the checks
                // below ignore the field's text.
                String phoneNumber = getPhone();

                if (timer == null) {
                    // Eleven digits, counted with spaces stripped, enable the button, and fewer
                    // keep it disabled; while a countdown runs, the button keeps the state the
                    // timer gave it.
                    if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
                        sendVCodeTextView.setEnabled(false);
                    } else {
                        sendVCodeTextView.setEnabled(true);
                    }
                }

                // The clear icon shows only while there is text.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ic_del.setVisibility(GONE);
                } else {
                    ic_del.setVisibility(VISIBLE);
                }
            }
        });

        ic_del.setOnClickListener(view1 -> {
            VdsAgent.lambdaOnClick(view1);
            // Clearing the text runs the watcher, which hides this icon and, when no countdown
            // runs, disables the send button.
            phoneEditText.setText("");
        });

        phoneEditText.setOnFocusChangeListener(this);
        vCodeEditText.setOnFocusChangeListener(this);
    }

    public EditText getvCodeEditText() {
        return vCodeEditText;
    }

    public EditText getPhoneEditText() {
        return phoneEditText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        VdsAgent.onFocusChange(this, v, hasFocus);
        // For focus styling, the code field restyles its own background, while the phone field
        // restyles its container phoneEditL.
        if (v.getId() == R.id.vCodeEditText) {
            if (hasFocus) {
                vCodeEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_verify_code_highlight, 0, 0, 0);
                vCodeEditText.setBackgroundResource(R.drawable.xml_rounded_view_grey_light_with_border);

            } else {
                // On losing focus, the plain icon returns only when the field is empty; a filled
                // field keeps the highlighted icon.
                if (TextUtils.isEmpty(vCodeEditText.getText())) {
                    vCodeEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_verify_code, 0, 0, 0);
                }
                vCodeEditText.setBackgroundResource(R.drawable.xml_rounded_view_grey_light);
            }
        } else if (v.getId() == R.id.phoneEditText) {
            if (hasFocus) {
                if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    ic_del.setVisibility(GONE);
                } else {
                    ic_del.setVisibility(VISIBLE);
                }
                phoneEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_phone_highlight, 0, 0, 0);
                phoneEditL.setBackgroundResource(R.drawable.xml_rounded_view_grey_light_with_border);

            } else {
                if (TextUtils.isEmpty(phoneEditText.getText())) {
                    phoneEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_phone, 0, 0, 0);
                }
                // The clear icon is hidden whenever the phone field loses focus, and on focus it
                // shows again only if there is text.
                ic_del.setVisibility(GONE);
                phoneEditL.setBackgroundResource(R.drawable.xml_rounded_view_grey_light);
            }
        }
    }

    private String realPhone = null;

    public String getPhone() {
        // realPhone takes priority; otherwise the formatting spaces are removed, e.g. "138 1234
        // 5678" becomes 13812345678.
        if (TextUtils.isEmpty(realPhone)) {
            return phoneEditText.getText().toString().trim().replace(" ", "");
        }
        return realPhone;
    }

    public String getRealPhone() {
        return realPhone;
    }

    public String getVCode() {
        return vCodeEditText.getText().toString().trim();
    }

    public boolean checkValid(Context context) {
        // Checks run in order and stop at the first failure, showing its toast: empty phone, phone
        // format, empty code, then agreement.
        String phoneNumber = getPhone();

        if (TextUtils.isEmpty(phoneNumber)) {
            wjToast.showWithIcon(context.getString(R.string.tip_phone_empty), R.drawable.status_alert);

            return false;
        }

        // Only values without four asterisks in a row must pass isPhoneNumber.
        if (phoneNumber.contains("****")) {
            // 显示的手机号码不进行验证
        } else {
            if (!CommonUtils.isPhoneNumber(phoneNumber)) {
                wjToast.showWithIcon(context.getString(R.string.tip_phone_format_error), R.drawable.status_alert);

                return false;
            }
        }

        String vCode = getVCode();

        if (TextUtils.isEmpty(vCode)) {
            wjToast.showWithIcon(context.getString(R.string.input_verify_code), R.drawable.status_alert);

            return false;
        }

        if (!checkAgreement) {
            wjToast.showWithIcon(context.getString(R.string.agreement_tip_check_err), R.drawable.status_alert);

            return false;
        }

        return true;
    }

    public void reset() {
        // Cancelling and clearing timer lets a new code request happen at once.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        sendVCodeTextView.setText(R.string.request_verify_code);
        sendVCodeTextView.setEnabled(false);
        // Clearing the phone text runs the watcher, which keeps the send button disabled and hides
        // the clear icon; a number set earlier by setDefaultPhone is dropped and the field unlocked.
        realPhone = null;
        phoneEditText.setEnabled(true);
        phoneEditText.setText("");
        vCodeEditText.setText("");
        phoneEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_phone, 0, 0, 0);
        vCodeEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_verify_code, 0, 0, 0);

        dismissSuccessUI();
        phoneEditText.clearFocus();
        vCodeEditText.clearFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A countdown left running would keep updating this view after its screen has gone.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 填入默认手机号
     *
     * @param phone 手机号
     */
    public void setDefaultPhone(String phone) {
        if (phoneEditText != null) {
            // The full number is kept in realPhone for getPhone, while the field shows the display
            // form and is locked against editing.
            realPhone = phone;
            phoneEditText.setText(CommonUtils.getDisplayPhone(phone));
            phoneEditText.setEnabled(false);
            ic_del.setVisibility(GONE);
            phoneEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_phone_highlight, 0, 0, 0);
        }
    }

    private void showSuccessUI() {
        // Hides the code row, shows tv_ok and closes the soft keyboard; the phone field's window
        // token serves for the whole window.
        tv_ok.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(tv_ok, VISIBLE);
        phoneEditText.clearFocus();

        vCodeLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(vCodeLayout, GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
    }

    private void dismissSuccessUI() {
        // Reverses showSuccessUI and empties the code field, so an earlier code is not left in
        // place.
        tv_ok.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tv_ok, GONE);
        vCodeLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(vCodeLayout, VISIBLE);
        vCodeEditText.setText("");
    }
}
