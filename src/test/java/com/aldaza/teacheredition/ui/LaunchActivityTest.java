/*
 * Checks which screen a cold start ends on: with nothing stored it is the login screen with its
 * phone-code input and login button, and after a sign-in it is MainActivity.
 */
package com.aldaza.teacheredition.ui;

import android.app.Activity;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.Start;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void freshInstallStartsOnTheLoginScreen() throws Exception {
        Activity screen = Start.firstScreen();
        assertTrue(screen instanceof LoginActivity);
        assertNotNull(screen.findViewById(R.id.phoneCodeInputLayout));
        assertNotNull(screen.findViewById(R.id.loginTextView));
    }

    @Test
    public void aStoredMemberStartsOnTheMainScreen() throws Exception {
        // Signing in first stores a member, which is what takes the start past the login screen.
        Ui.signIn("13700000002", "钱老师");
        assertTrue(Start.firstScreen() instanceof MainActivity);
    }
}
