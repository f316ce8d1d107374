/*
 * Tests LoginActivity's phone-and-code login against StandInApp.server. It covers sending a code
 * and its countdown, refusing bad phones and wrong codes with toasts, storing a known member's
 * session and consent in Hawk, and the three agreement links. Each test gets a fresh activity from
 * openLogin. sendCode must run before logIn, because logIn submits the phone number left in the
 * field by sendCode and only fills in the code, ticks consent and taps login.
 */
package com.aldaza.teacheredition.ui.login;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.MainActivity;
import com.aldaza.teacheredition.ui.widget.PhoneCodeInputLayout;
import com.aldaza.teacheredition.utils.Constants;
import com.orhanobut.hawk.Hawk;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Both fields are set again before every test by openLogin, and the helpers below act on them.
     */
    private LoginActivity login;
    private PhoneCodeInputLayout input;

    @Before
    public void openLogin() {
        login = Ui.open(LoginActivity.class);
        input = login.findViewById(R.id.phoneCodeInputLayout);
    }

    /**
     * Waits for the code-sent toast, so the server already holds the code when a test reads
     * lastCode.
     */
    private void sendCode(String phone) {
        input.getPhoneEditText().setText(phone);
        login.findViewById(R.id.sendVCodeTextView).performClick();
        Ui.waitForToast(login.getString(R.string.verify_code_send));
    }

    /**
     * Ticks the consent check box before tapping login, so the attempt is made with consent given.
     */
    private void logIn(String phone, String code) {
        input.getvCodeEditText().setText(code);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.loginTextView).performClick();
    }

    @Test
    public void aCodeIsSentAndTheCountdownShows() {
        // The number is typed with spaces, yet the server keeps the code under the digits alone.
        sendCode("138 0000 0001");
        assertNotNull(StandInApp.server.lastCode("13800000001"));
        // Advancing the main looper by 1100 ms lets the countdown tick once; the button stays
        // disabled and its label then starts with 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView send = login.findViewById(R.id.sendVCodeTextView);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().startsWith("5"));
    }

    @Test
    public void anEmptyOrMalformedPhoneIsRefused() {
        login.findViewById(R.id.loginTextView).performClick();
        // With no phone typed, login is refused with the empty-phone toast.
        assertEquals(login.getString(R.string.tip_phone_empty), Ui.toast());
        // Three malformed numbers: a wrong second digit, only ten digits, and a letter at the end.
        // Each must get the format-error toast, and the phone is passed as the assertion message
        // so a failure names it.
        for (String phone : new String[]{"12800000000", "1380000000", "1380000000a"}) {
            input.getPhoneEditText().setText(phone);
            login.findViewById(R.id.loginTextView).performClick();
            assertEquals(phone, login.getString(R.string.tip_phone_format_error), Ui.toast());
        }
    }

    @Test
    public void aKnownMemberLogsInAndTheSessionAndConsentAreStored() {
        Map<String, Object> member = StandInApp.server.addTeacher("13800000002", "王芳");
        // Cleared before login, so the final wait proves that this login ran the UMConfigure
        // setup.
        UMConfigure.initialized = false;
        sendCode("13800000002");
        // Types the code the server just issued, so this login succeeds.
        logIn("13800000002", StandInApp.server.lastCode("13800000002"));
        Ui.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(member.get("open_member_id"), Hawk.get(Constants.KEY_MEMBER_ID));
        assertEquals("王芳", Hawk.get(Constants.KEY_USER_NAME));
        assertNotNull(Hawk.get(Constants.KEY_TOKEN));
        assertNotNull(Hawk.get(Constants.KEY_REFRESH_TOKEN));
        // Consent was recorded, so the push, share and analytics setup runs.
        assertTrue(Hawk.get(Constants.KEY_AGREED, false));
        Ui.waitFor(() -> UMConfigure.initialized);
    }

    @Test
    public void aWrongCodeIsRefused() {
        sendCode("13800000003");
        // Picks whichever of two fixed codes differs from the issued one, so the typed code is
        // wrong in every case.
        logIn("13800000003", "000000".equals(StandInApp.server.lastCode("13800000003")) ? "111111" : "000000");
        Ui.waitForToast(login.getString(R.string.verify_code_wrong));
        // A refused login leaves no member id in Hawk.
        assertNull(Hawk.get(Constants.KEY_MEMBER_ID));
    }

    @Test
    public void theAgreementLinksOpenTheirPages() {
        TextView agree = login.findViewById(R.id.agreeTextView);
        // The agreement text carries its links as ClickableSpan spans; exactly three are expected,
        // in text order.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        // Each opened page's URL must end with the id at the same position as its span.
        String[] pages = {"773271", "773272", "773273"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(agree);
            Activity page = Ui.follow(login);
            // Each click opens a page screen, and its WebView's last loaded URL is checked.
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.endsWith(pages[i]));
        }
    }
}
